/*
 * Lazily creates the single shared BaseWrapper as an Activity4399, then returns that same object
 * on later calls.
 */
package com.mellevex.east2westsdk;

/**
 * Wrapper
 * 规范子类SDK的引用区分
 */

// 提供BaseWrapper子类的实例
public class Wrapper {
    private static BaseWrapper mInstance;

    public static BaseWrapper getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new Activity4399();
        }
        return mInstance;
    }
}
