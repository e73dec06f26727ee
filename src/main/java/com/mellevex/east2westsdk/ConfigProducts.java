/*
 * Item is what purchaseAction takes; all its fields, price included, are strings.
 */
package com.mellevex.east2westsdk;

public class ConfigProducts {
    // 游戏要购买的商品
    public static class Item {
        public String sProductIndex;
        public String sProductName;
        public String sProductPrice;
        public String sUserId;
        public String sCPOrderId;
    }
}
