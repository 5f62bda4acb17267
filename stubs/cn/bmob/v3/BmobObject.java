// Stand-in for the Bmob cloud data service: the base of stored rows. Table = JSON array file
// <bmob.dir>/<SimpleName>.json (default dir java.io.tmpdir/bmob); row = non-static, non-transient
// fields by name. Files are used at once under one lock; listeners then run on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BmobObject {
    static final Object LOCK = new Object();
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /** Adds a new row with a new random objectId and createdAt = updatedAt = now. */
    public void save(final SaveListener<String> listener) {
        BmobException error = null;
        try {
            synchronized (LOCK) {
                JSONArray rows = readTable(getClass());
                // Bmob's server assigns objectId, createdAt and updatedAt. Here the id is ten
                // random letters and digits, and both times come from this machine's clock in its
                // default time zone.
                String id = "";
                for (int i = 0; i < 10; i++) id += CHARS.charAt(RANDOM.nextInt(CHARS.length()));
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                rows.put(toRow(this).put("objectId", id).put("createdAt", now).put("updatedAt", now));
                writeTable(getClass(), rows);
                objectId = id;
                createdAt = now;
                updatedAt = now;
            }
        } catch (Exception e) {
            error = failure(e);
        }
        final String id = error == null ? objectId : null;
        final BmobException e = error;
        post(() -> listener.done(id, e));
    }

    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    public void delete(String objectId, final UpdateListener listener) {
        BmobException error = null;
        try {
            synchronized (LOCK) {
                JSONArray rows = readTable(getClass());
                int i = indexOf(rows, objectId);
                if (i < 0) {
                    error = notFound(objectId);
                } else {
                    rows.remove(i);
                    writeTable(getClass(), rows);
                }
            }
        } catch (Exception e) {
            error = failure(e);
        }
        final BmobException e = error;
        post(() -> listener.done(e));
    }

    static File tableFile(Class<?> type) {
        String dir = System.getProperty("bmob.dir", "");
        if (dir.isEmpty()) dir = new File(System.getProperty("java.io.tmpdir"), "bmob").getPath();
        return new File(dir, type.getSimpleName() + ".json");
    }

    /** No file, or an empty one, is an empty table. */
    static JSONArray readTable(Class<?> type) throws Exception {
        File file = tableFile(type);
        String text = file.exists()
                ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        return text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
    }

    static void writeTable(Class<?> type, JSONArray rows) throws Exception {
        File file = tableFile(type);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
    }

    static int indexOf(JSONArray rows, String objectId) throws Exception {
        for (int i = 0; objectId != null && i < rows.length(); i++) {
            if (objectId.equals(rows.getJSONObject(i).opt("objectId"))) return i;
        }
        return -1;
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    static JSONObject toRow(Object object) throws Exception {
        JSONObject row = new JSONObject();
        for (Field f : fields(object.getClass())) row.put(f.getName(), f.get(object));
        return row;
    }

    /** Fields the row lacks keep their defaults. */
    static <T> T fromRow(Class<T> type, JSONObject row) throws Exception {
        T object = type.getConstructor().newInstance();
        for (Field f : fields(type)) {
            String key = f.getName();
            Class<?> t = f.getType();
            if (row.isNull(key)) continue;
            if (t == String.class) f.set(object, row.getString(key));
            else if (t == int.class || t == Integer.class) f.set(object, row.getInt(key));
            else if (t == long.class || t == Long.class) f.set(object, row.getLong(key));
            else if (t == double.class || t == Double.class) f.set(object, row.getDouble(key));
            else if (t == boolean.class || t == Boolean.class) f.set(object, row.getBoolean(key));
            else f.set(object, row.get(key));
        }
        return object;
    }

    static BmobException notFound(String objectId) {
        return new BmobException(101, "object not found for " + objectId);
    }

    static BmobException failure(Exception e) {
        return new BmobException(500, "failed: " + e);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
