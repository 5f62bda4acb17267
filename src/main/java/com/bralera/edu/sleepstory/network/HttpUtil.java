/*
 * Performs a blocking HTTP GET and returns the response body as one string, or an empty string
 * when the request fails early. Response headers are printed to standard error before the body is
 * read, and the body is logged afterward. It must run off the main thread, as its caller does.
 */
package com.bralera.edu.sleepstory.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpUtil {


    public static String httpGet(Context context, String httpUrl) {
        String result = "";
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // Each header name and its values go to standard error. The status line appears with a
            // null key.
            Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
            Set<String> headerFieldsSet = headerFields.keySet();
            Iterator<String> headerFieldsIter = headerFieldsSet.iterator();
            while (headerFieldsIter.hasNext()) {
                String headerFieldKey = headerFieldsIter.next();
                List<String> headerFieldValue = headerFields.get(headerFieldKey);
                System.err.println(headerFieldKey + "--->" + headerFieldValue);
            }
            // getInputStream throws for error statuses such as 404, so those responses land in the
            // catch block instead of being read.
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the body are dropped. For
                // example, the lines "a" and "b" become "ab".
                result += line;
            }
            Log.i("HttpUtil", "response is " + result);
        } catch (Exception e) {
            Log.e("HttpUtil", "Exception is " + e.toString());
        }
        return result;
    }

}
