/*
 * Interface the game implements to receive login, purchase and logout results; supplementPurchase
 * calls it from a background thread.
 */
package com.mellevex.east2westsdk;

// 游戏实现的回调
public class Callback {
    public interface CallbackListener {
        void onLoginSuccessCallBack(Const.GameUser user);

        void onLoginFailedCallBack();

        void onPurchaseSuccessCallBack(Const.GameItem item);

        void onPurchaseFailedCallBack(Const.GameItem item);

        void onChannelAccountLogoutCallBack();
    }
}
