/*
 * Lazily reads the channel SDK's AppKey from the same assets/config.json through ConfigParam.read,
 * cached apart from ConfigParam's singleton.
 */
package com.mellevex.east2westsdk;

import android.content.Context;

// 设置文件assets/config.json里渠道SDK的参数
public class ConfigParamEx {
    private static ConfigParamEx mInstance;
    public String AppKey;

    public static synchronized ConfigParamEx getInstance(Context context)
    {
        if (mInstance == null) {
            mInstance = ConfigParam.read(context, ConfigParamEx.class);
        }
        return mInstance;
    }
}
