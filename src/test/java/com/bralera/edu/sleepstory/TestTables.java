/*
 * Helpers for the tests' local table store. fresh() makes a temp folder and sets the bmob.dir
 * property to it. put replaces a whole <table>.json there with the given text, and read parses it
 * back. Call fresh() first, because put and read both use whatever bmob.dir holds at that moment.
 */
package com.bralera.edu.sleepstory;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The tests' cloud data: each test points bmob.dir at a fresh folder, seeds tables as JSON and
 * reads them back.
 */
public final class TestTables {
    private TestTables() {
    }

    public static File fresh() throws Exception {
        File dir = Files.createTempDirectory("bmob").toFile();
        System.setProperty("bmob.dir", dir.getPath());
        return dir;
    }

    public static void put(String table, String rows) throws Exception {
        Files.write(new File(System.getProperty("bmob.dir"), table + ".json").toPath(), rows.getBytes(StandardCharsets.UTF_8));
    }

    public static JSONArray read(String table) throws Exception {
        File file = new File(System.getProperty("bmob.dir"), table + ".json");
        // A table that was never written reads as an empty array instead of failing.
        return file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    /** Runs what is due on the main looper: the data service answers there. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
