/*
 * Base for channel SDK wrappers. It keeps the activity, the game callback and the login state, and
 * runs initialisation and login strictly one after another. A queued action starts only after the
 * one before it has been ended by excuteNextAction or clearNextAction, so a subclass must call one
 * of them when its action finishes. Orders that are not yet confirmed wait in SharedPreferences
 * until supplementPurchase finds them paid.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.Map;

// SDK封装的基类：各渠道子类实现登录、提示与退出；初始化与登录按顺序逐个执行
public abstract class BaseWrapper {
    public enum LoginState { eNotLogin, eLogined }

    protected Activity mActivity;
    protected Callback.CallbackListener mCallback;
    protected Const.GameUser mUser;
    protected String mUUid = "";
    protected LoginState mLoginState = LoginState.eNotLogin;
    protected Const.GameItem mPurchaseItem;

    private final LinkedList<Runnable> mWaitingActions = new LinkedList<Runnable>();
    private boolean mActionRunning = false;

    public void Initialise(Activity activity, Callback.CallbackListener callback)
    {
        mActivity = activity;
        mCallback = callback;
        addAction(new Runnable() {
            @Override
            public void run() {
                InitSDK();
            }
        });
    }

    public void InitSDK()
    {
        Logger.LOGD("InitSDK");
    }

    public void login(final Const.LoginType loginType)
    {
        addAction(new Runnable() {
            @Override
            public void run() {
                loginAction(loginType);
            }
        });
    }

    public abstract void loginAction(Const.LoginType loginType);

    public void purchaseAction(ConfigProducts.Item item)
    {
        Logger.LOGD("purchaseAction " + item.sProductIndex);
    }

    public abstract void Message(String news);

    public abstract void exitGame();

    public void onDestroy()
    {
        Logger.LOGD("onDestroy");
    }

    // 前一个动作未结束时排队
    private void addAction(Runnable action)
    {
        synchronized (this) {
            mWaitingActions.add(action);
            if (mActionRunning) {
                return;
            }
            mActionRunning = true;
        }
        // The first action runs now, on the calling thread and outside the lock. For example, with
        // Initialise followed by login before init ends, InitSDK runs at once and loginAction
        // waits in the list.
        excuteNextAction();
    }

    // 结束当前动作，开始下一个等待的动作
    public void excuteNextAction()
    {
        Runnable next;
        synchronized (this) {
            next = mWaitingActions.poll();
            // With the queue empty the flag drops, so the next addAction starts its action at once
            // instead of waiting.
            mActionRunning = next != null;
        }
        if (next != null) {
            // The action runs outside the lock, so other threads calling addAction are not blocked
            // while it works.
            next.run();
        }
    }

    // 结束当前动作，丢弃等待的动作
    public synchronized void clearNextAction()
    {
        mWaitingActions.clear();
        mActionRunning = false;
    }

    // 未完成的订单：订单号 -> 商品编号
    private SharedPreferences pendingOrders()
    {
        // Needs mActivity, so Initialise must come before any order call.
        return mActivity.getSharedPreferences("east2west_orders", Context.MODE_PRIVATE);
    }

    public void addRequestId(String productIndex, String orderId)
    {
        // An order id stored twice keeps only the latest product index.
        pendingOrders().edit().putString(orderId, productIndex).apply();
    }

    public void removeRequestId(String orderId)
    {
        pendingOrders().edit().remove(orderId).apply();
    }

    // 补单：向订单服务器查询每个未完成的订单，已支付的发货
    public void supplementPurchase()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, ?> order : pendingOrders().getAll().entrySet()) {
                    ContentValues content = new ContentValues();
                    content.put("appid", ConfigParam.getInstance(mActivity).SKU);
                    content.put("trade_no", order.getKey());
                    String strJson = Utils.httpGet("http://api.example/cdkey/index.php/Callback/getPayState", content);
                    try {
                        // Only a state that is the JSON string "1" delivers, because a numeric 1
                        // would parse as a Double and not match. A null body from httpGet makes
                        // fromJson return null and get throw; the catch logs this and moves on, so
                        // the order stays pending.
                        if ("1".equals(new Gson().fromJson(strJson, Map.class).get("state"))) {
                            Const.GameItem item = new Const.GameItem();
                            item.index = (String) order.getValue();
                            item.cpOrderID = order.getKey();
                            // The callback runs on this background thread. The order is removed
                            // only after it returns, so a throwing callback leaves the order for
                            // the next run.
                            mCallback.onPurchaseSuccessCallBack(item);
                            removeRequestId(item.cpOrderID);
                        }
                    } catch (Exception ex) {
                        Logger.LOGE("supplement err-" + ex, true);
                    }
                }
            }
        }).start();
    }
}
