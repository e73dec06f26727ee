/*
 * Lazily creates the single shared BaseApplication as an ApplicationM4399, then returns that same
 * object afterwards.
 */
package com.mellevex.east2westsdk;

// 提供BaseApplication子类的实例
public class WrapperApp {
    private static BaseApplication mInstance;

    public static BaseApplication getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ApplicationM4399();
        }
        return mInstance;
    }
}
