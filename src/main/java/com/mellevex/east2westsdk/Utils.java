/*
 * Helpers for a blocking HTTP GET that returns the whole response body as text, and for reading
 * the device's Android ID.
 */
package com.mellevex.east2westsdk;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class Utils {
    // GET请求，参数编码为查询串；失败时返回null
    public static String httpGet(String url, ContentValues params)
    {
        StringBuilder query = new StringBuilder();
        try {
            // Keys with null values are skipped. Each pair is URL-encoded as UTF-8, the first
            // after ? and the rest after &, so {trade_no: "x 1"} gives ?trade_no=x+1. Key order
            // follows ContentValues.
            for (String key : params.keySet()) {
                String value = params.getAsString(key);
                if (value != null) {
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // The query is appended as is, so url must not already carry one.
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8")) {
                // \A matches only at the start of the input, so next returns the whole body as one
                // token. An empty body makes next throw, which the catch turns into null.
                return body.useDelimiter("\\A").next();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.LOGE("httpGet err-" + e, true);
            return null;
        }
    }

    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
