/*
 * Loads assets/config.json once into a lazily created singleton. ConfigParamEx reads the same file
 * through read, so each class takes its own fields from one JSON object.
 */
package com.mellevex.east2westsdk;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

// 设置文件assets/config.json里的参数
public class ConfigParam {
    private static ConfigParam mInstance;
    public String SKU;

    public static synchronized ConfigParam getInstance(Context context)
    {
        if (mInstance == null) {
            mInstance = read(context, ConfigParam.class);
        }
        return mInstance;
    }

    /**
     * Gson fills the matching fields of type and ignores other keys. A missing file becomes an
     * IllegalStateException, and an empty file gives null, so getInstance reads again on its next
     * call.
     */
    static <T> T read(Context context, Class<T> type)
    {
        try (Reader reader = new InputStreamReader(context.getAssets().open("config.json"), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException("config.json", e);
        }
    }
}
