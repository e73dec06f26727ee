/*
 * Stand-in for 4399's sign-in and payment SDK, which no registry serves: the members that
 * Activity4399 calls, and calls with which a test or an example plays the player's part.
 * It shows no UI; it answers on the main thread after the call returns.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OperateCenter {
    public interface OnInitGlobalListener {
        void onInitFinished(boolean isLogin, User userInfo);

        void onUserAccountLogout(boolean fromUserCenter);

        void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo);
    }

    public interface OnLoginFinishedListener {
        void onLoginFinished(boolean success, int resultCode, User userInfo);
    }

    public interface OnRechargeFinishedListener {
        void onRechargeFinished(boolean success, int resultCode, String msg);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean shouldQuit);
    }

    private static OperateCenter sInstance;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OperateConfig mConfig;
    private OnInitGlobalListener mGlobalListener;
    private User mAccount;
    private User mSignedIn;
    private int mNextLoginFailure;
    private boolean mRechargeSuccess;
    private int mRechargeCode;
    private String mRechargeMsg = "unpaid";
    private boolean mShouldQuit = true;

    public static synchronized OperateCenter getInstance() {
        if (sInstance == null) {
            sInstance = new OperateCenter();
        }
        return sInstance;
    }

    public void setConfig(OperateConfig config) {
        mConfig = config;
    }

    public OperateConfig getConfig() {
        return mConfig;
    }

    public boolean isLogin() {
        return mSignedIn != null;
    }

    public void init(Context context, OnInitGlobalListener listener) {
        mGlobalListener = listener;
        mMain.post(() -> listener.onInitFinished(isLogin(), mSignedIn));
    }

    /** Signs in the account that was set; with none set, the login stays open. */
    public void login(Activity activity, OnLoginFinishedListener listener) {
        int failure = mNextLoginFailure;
        mNextLoginFailure = 0;
        if (failure != 0) {
            mMain.post(() -> listener.onLoginFinished(false, failure, null));
        } else if (mAccount != null) {
            mSignedIn = mAccount;
            mMain.post(() -> listener.onLoginFinished(true, 0, mSignedIn));
        }
    }

    public void recharge(Activity activity, int price, String orderId, String name, OnRechargeFinishedListener listener) {
        boolean success = mRechargeSuccess;
        int code = mRechargeCode;
        String msg = mRechargeMsg;
        setRechargeAnswer(false, 0, "unpaid");
        mMain.post(() -> listener.onRechargeFinished(success, code, msg));
    }

    public void shouldQuitGame(Activity activity, OnQuitGameListener listener) {
        mMain.post(() -> listener.onQuitGame(mShouldQuit));
    }

    /** The account that the player types at the next logins. */
    public void setAccount(User account) {
        mAccount = account;
    }

    public void failNextLogin(int resultCode) {
        mNextLoginFailure = resultCode;
    }

    /** The next recharge's answer; the one after is unpaid again. */
    public void setRechargeAnswer(boolean success, int resultCode, String msg) {
        mRechargeSuccess = success;
        mRechargeCode = resultCode;
        mRechargeMsg = msg;
    }

    public void setShouldQuit(boolean shouldQuit) {
        mShouldQuit = shouldQuit;
    }

    /** The player logs out in 4399's user centre, or elsewhere when fromUserCenter is false. */
    public void logoutFromUserCenter(boolean fromUserCenter) {
        mSignedIn = null;
        mGlobalListener.onUserAccountLogout(fromUserCenter);
    }

    public void switchAccount(User account) {
        mSignedIn = mAccount = account;
        mGlobalListener.onSwitchUserAccountFinished(true, account);
    }
}
