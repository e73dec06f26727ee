/*
 * Holds static anti-addiction switches that channel code sets, the login type passed to login, and
 * the user and item records that callbacks carry.
 */
package com.mellevex.east2westsdk;

public class Const {
    // 防沉迷相关开关，由各渠道设置
    public static boolean AntiIsPaymentLimit;
    public static boolean AntiIsOnlineTime;
    public static boolean AntiIsRealName;
    public static boolean AntiIsAccountButton;

    public enum LoginType { LOGIN_HUAWEI_REQUIRED }

    public static class GameUser {
        public String uid;
        public String uname;
    }

    public static class GameItem {
        public String index;
        public String name;
        public float price;
        public String cpOrderID;
    }
}
