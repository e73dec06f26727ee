/*
 * Eager singleton that writes each payment event as one debug line with its arguments joined by
 * spaces; tryPay("1","gems","6.0","ab") logs "statistics tryPay 1 gems 6.0 ab".
 */
package com.mellevex.statistics;

import com.mellevex.east2westsdk.Logger;

// 支付统计：把事件记入日志
public class WrapperStatistics {
    private static final WrapperStatistics mInstance = new WrapperStatistics();

    public static WrapperStatistics getInstance()
    {
        return mInstance;
    }

    public void tryPay(String index, String name, String price, String orderId)
    {
        Logger.LOGD("statistics tryPay " + index + " " + name + " " + price + " " + orderId);
    }

    public void paysucess(String index, String name, String price, String orderId)
    {
        Logger.LOGD("statistics paysucess " + index + " " + name + " " + price + " " + orderId);
    }
}
