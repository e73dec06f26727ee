/*
 * Adapts the BaseWrapper lifecycle to the OperateCenter SDK. Initialise fixes four Const
 * anti-addiction flags before delegating, InitSDK configures and starts the SDK, and loginAction
 * and purchaseAction then run login and recharge through it. The SDK callbacks update the
 * inherited mUser, mUUid and mLoginState fields and report each outcome to mCallback. Success
 * paths call excuteNextAction; failure paths such as a failed order fetch or recharge call
 * clearNextAction. A purchase first fetches an order number over HTTP on a background thread, then
 * recharges on the UI thread while Wrapper tracks the order as a pending request id.
 */
package com.mellevex.east2westsdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;

import com.mellevex.statistics.WrapperStatistics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Activity4399 extends BaseWrapper{

  /**
   * Created in InitSDK; loginAction, purchaseAction and exitGame use it, so InitSDK must run
   * before them.
   */
  private   OperateCenter mOpeCenter;
    /**
     * Set only in onInitFinished; until then loginAction returns without doing anything or calling
     * any callback.
     */
    private boolean isInitSucess=false;
    /**
     * Decides whether loginAction calls the SDK login or replays the cached mUser; cleared on a
     * user-center logout.
     */
    private boolean isLoginsucess=false;
    /**
     * Set from the login result's real-ID check flag on each successful SDK login.
     */
    private boolean isPassRealName;

    @Override
    public void Initialise(final Activity activity, final Callback.CallbackListener callback)
    {
        // These flags are written before super.Initialise, so they already hold these values when
        // the base initialisation runs.
        Const.AntiIsPaymentLimit = false;   //4399固定
        Const.AntiIsOnlineTime = false;
        Const.AntiIsRealName = false;
        Const.AntiIsAccountButton = false;  //4399固定
        super.Initialise(activity,callback);
    }


    @Override
    public void InitSDK()
    {
        super.InitSDK();
        mOpeCenter = OperateCenter.getInstance();

        /// 自定义悬浮按钮的样式 :
        OperateConfig config = new OperateConfig.Builder(mActivity)
                .setDebugEnabled(false)
                .setGameKey(ConfigParamEx.getInstance(mActivity).AppKey)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setPopLogoStyle(OperateConfig.PopLogoStyle.POPLOGOSTYLE_ONE)
                .setPopWinPosition(OperateConfig.PopWinPosition.POS_LEFT)
                .setSupportExcess(false)
                .compatNotch(true)
                .build();
        // The config is applied before init, so the init call runs with the landscape, game-key
        // and pop-logo settings above.
        mOpeCenter.setConfig(config);

        mOpeCenter.init(mActivity, new OperateCenter.OnInitGlobalListener() {

            @Override
            public void onInitFinished(boolean isLogin, User userInfo) {
                Logger.LOGD("[isLogin]" + isLogin, true);
                Logger.LOGD("[mOpeCenter.isLogin()]" + mOpeCenter.isLogin(), true);

                // Only checked when assertions are enabled; otherwise a mismatch shows up only in
                // the two log lines above.
                assert isLogin == mOpeCenter.isLogin();
                Logger.LOGD("onInitFinished",true);
                // Lets later loginAction calls go ahead, then advances any queued action.
                isInitSucess = true;
                excuteNextAction();

            }

                /*
                 * 账号注销回调 : fromUserCenter 是否来自个人中心的注销
                 */
                @Override
                public void onUserAccountLogout(boolean fromUserCenter) {
                    // A user-center logout clears the login state and requests a fresh login; any
                    // other logout ends the process.
                    if(fromUserCenter) {
                        Logger.LOGE("账号注销回调 true",true);
                        // 切换账号，可以在此回调中执行登录功能
                        mCallback.onChannelAccountLogoutCallBack();
                        isLoginsucess =false;
                        mUser = null;
                        mUUid = "";
                        mLoginState = LoginState.eNotLogin;

                        // One-shot timer: after 500 ms it requests login from the timer's thread,
                        // and cancel then stops that thread.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
                                timer.cancel();
                            }
                        }, 500);
                        Logger.LOGE("4399 onUserAccountLogout");

                        // Runs right after the relogin is scheduled, not after it completes.
                        excuteNextAction();

                    }
                    else
                    {   //不是来自个人中心的注销时结束进程
                        Logger.LOGE("账号注销回调 false",true);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }

                /*
                 * 切换账号结束回调 : fromUserCenter 是否来自个人中心的切换
                 */
                @Override
                public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
                    // Only switches made from the user center are handled; isLoginsucess is not
                    // changed here.
                    if(fromUserCenter)
                    {
                        // 切换账号，可以在此回调中执行登录功能
                        mUser = new Const.GameUser();
                        mUser.uid = userInfo.getUid();
                        mUser.uname = userInfo.getNick();
                        mCallback.onLoginSuccessCallBack(mUser);
                        mUUid = mUser.uid;
                        mLoginState = LoginState.eLogined;
                        excuteNextAction();
                        Logger.LOGE("4399 onSwitchUserAccountFinished- " + mUser.uid + mUser.uname);

                    }
                }
        });
    }

    @Override
    public void loginAction(Const.LoginType loginType)
  {        if(isInitSucess) {
              // Already logged in: the SDK is not called again; the cached mUser is reported after
              // 8000 ms from a Timer thread, so a repeat call reports the same user 8 seconds
              // later.
              if(isLoginsucess){
                  Logger.LOGD("excute time task result");
                  Timer timer = new Timer();
                  timer.schedule(new TimerTask() {
                      @Override
                      public void run() {
                          mCallback.onLoginSuccessCallBack(mUser);
                          excuteNextAction();
                          timer.cancel();
                      }
                  }, 8000);  //已登录时延迟8秒回调登录成功

              }
              else {
                  // The SDK login is started on the UI thread, since loginAction can be called
                  // from other threads.
                  mActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          mOpeCenter.login(mActivity, new OperateCenter.OnLoginFinishedListener() {
                              @Override
                              public void onLoginFinished(boolean success, int resultCode, User userInfo) {
                                  if (success) {
                                      mUser = new Const.GameUser();
                                      mUser.uid = userInfo.getUid();
                                      mUser.uname = userInfo.getNick();
                                      mCallback.onLoginSuccessCallBack(mUser);
                                      mUUid = mUser.uid;
                                      isPassRealName = userInfo.isIdCheckedReal();
                                      mLoginState = LoginState.eLogined;
                                      excuteNextAction();
                                      // Set after excuteNextAction, so a loginAction started from
                                      // within that call still sees false and calls the SDK login
                                      // again.
                                      isLoginsucess = true;
                                      Logger.LOGE("4399 login sucess " + mUser.uid + mUser.uname);
                                  } else {
                                      mCallback.onLoginFailedCallBack();
                                      clearNextAction();
                                      Logger.LOGE("4399 login err " + resultCode, true);
                                      // Code 24 ends the process; any other failure code requests
                                      // login again.
                                      if(resultCode ==24)  //用户拒绝
                                      {
                                          Logger.LOGE("用户拒绝同意账户协议！强制退出游戏！");
                                          android.os.Process.killProcess(android.os.Process.myPid());
                                      }
                                      else {
                                          login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
                                      }
                                  }
                              }
                          });
                      }
                  });
              }
          }
  }

    @Override
    public void purchaseAction(final ConfigProducts.Item item)
    {
        super.purchaseAction(item);
        // Utils.httpGet returns its response directly, so the order fetch and everything after it
        // run on this new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPurchaseItem = new Const.GameItem();
                mPurchaseItem.index = item.sProductIndex;
                mPurchaseItem.name = item.sProductName;
                // A price that is not a number throws here, outside the try block, before any
                // callback is made.
                mPurchaseItem.price = Float.parseFloat(item.sProductPrice);

                // Not logged in: a login is requested and failure is reported at once, without
                // clearNextAction.
                if(mLoginState == LoginState.eNotLogin)
                {
                    login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
                    Logger.LOGE("pay fail: [not logined]",true);
                    mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                }
                else
                {
                    //向服务器获取订单
                    ContentValues content = new ContentValues();
                    content.put("appid", ConfigParam.getInstance(mActivity).SKU);
                    content.put("productid", mPurchaseItem.index);
                    // Falls back to the logged-in uid or the device id when the item has no user
                    // id.
                    content.put("userid", getUserID(item.sUserId));
                    String strJson =  Utils.httpGet("http://api.example/cdkey/index.php/Callback/getPayOrder",content);
                    try {
                        Gson gson = new Gson();
                        // Gson returns null for a null response, and a missing trade_no gives a
                        // null reorder; both then throw a NullPointerException, which the catch
                        // below turns into a purchase failure.
                        Map<String, String> dataMap = gson.fromJson(strJson, new TypeToken<Map<String, String>>() {
                        }.getType());
                        String reorder = dataMap.get("trade_no");
                        if(reorder.isEmpty())
                        {
                            mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                            clearNextAction();
                            return;
                        }
                        // The order number is written to both objects; the recharge callback
                        // removes the request id through item.sCPOrderId.
                        mPurchaseItem.cpOrderID = item.sCPOrderId = reorder;
                    }catch (Exception ex)
                    {
                        Logger.LOGE("get order err-"+ex, true);
                        mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                        clearNextAction();
                        return;
                    }
                    Logger.LOGD("purchaseAction get order-"+mPurchaseItem.cpOrderID);

                    WrapperStatistics.getInstance().tryPay(mPurchaseItem.index, mPurchaseItem.name, String.valueOf(mPurchaseItem.price), mPurchaseItem.cpOrderID);

                    // Registers the order as pending; every outcome in the recharge callback below
                    // removes it again.
                    Wrapper.getInstance().addRequestId(mPurchaseItem.index, mPurchaseItem.cpOrderID);
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {

                            // The price is cast to int, so 6.0 becomes 6 and 6.5 is truncated to
                            // 6.
                            mOpeCenter.recharge(mActivity, (int) mPurchaseItem.price, mPurchaseItem.cpOrderID, mPurchaseItem.name, new OperateCenter.OnRechargeFinishedListener() {
                                @Override
                                public void onRechargeFinished(boolean success, int resultCode, String msg) {
                                    Logger.LOGE("onRechargeFinished： [" + success + "]" + msg + "[resultCode]" + resultCode);
                                    if (success) {
                                        // Even when success is true, the result code decides: only
                                        // 0, 58 and 9000 count as paid.
                                        switch (resultCode) {
                                            case 0:
                                            case 58:
                                            case 9000: // 以上结果码按支付成功处理
                                                mCallback.onPurchaseSuccessCallBack(mPurchaseItem);
                                                Wrapper.getInstance().removeRequestId(item.sCPOrderId);
                                                excuteNextAction();
                                                WrapperStatistics.getInstance().paysucess(mPurchaseItem.index, mPurchaseItem.name, String.valueOf(mPurchaseItem.price), mPurchaseItem.cpOrderID);
                                                Logger.LOGE("m4399 purchase sucess:");
                                                break;
                                            case 6001: // 取消充值
                                                Logger.LOGE("onRechargeFinished cannel ： [" + mPurchaseItem.index + "]");
                                                mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                                                clearNextAction();
                                                Wrapper.getInstance().removeRequestId(item.sCPOrderId);

                                                break;
                                            // Reports failure and drops the request id first, then
                                            // starts a supplement pass through the wrapper.
                                            case 9002: // 失败后发起补单
                                                mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                                                clearNextAction();
                                                Wrapper.getInstance().removeRequestId(item.sCPOrderId);
                                                Logger.LOGD("onRecharge finish-submit-start supplement");

                                                Wrapper.getInstance().supplementPurchase();
                                                break;
                                            default:
                                                Logger.LOGE("onRechargeFinished fail ： [" + mPurchaseItem.index + "]");
                                                mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                                                clearNextAction();
                                                Wrapper.getInstance().removeRequestId(item.sCPOrderId);
                                                break;
                                        }
                                    } else {
                                        Logger.LOGE("onRechargeFinished fail ： [" + mPurchaseItem.index + "]");
                                        // 结果码606时提示SDK返回的信息
                                        if (resultCode == 606) {
                                            // Message posts to the UI thread, so it can be called
                                            // from this callback.
                                            Message(msg);
                                        }
                                        mCallback.onPurchaseFailedCallBack(mPurchaseItem);
                                        clearNextAction();
                                        Wrapper.getInstance().removeRequestId(item.sCPOrderId);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void Message(final String news) {
        // Toasts must be shown on the UI thread; Message is also called from SDK callbacks.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, news, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void exitGame() {
        /*
         * 游戏退出提示
         * */
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK decides whether to quit; the activity is finished only when shouldQuit
                // is true.
                mOpeCenter.shouldQuitGame(mActivity, new OperateCenter.OnQuitGameListener() {
                    @Override
                    public void onQuitGame(boolean shouldQuit) {
                        if (shouldQuit) {
                            Logger.LOGD("exir game ---",true);
                            mActivity.finish();
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onDestroy() {
        // No SDK-specific cleanup; this only delegates.
        super.onDestroy();
    }

    /**
     * Order of precedence: the given id, then mUUid, then the device id. For example, null with
     * mUUid "123" gives "123", and "" with an empty mUUid gives the device id.
     */
    private String getUserID(String userID)
    {
        String _userID = userID;
        if(_userID ==null|| _userID.isEmpty())
        {
            if(mUUid != null&& !mUUid.isEmpty())
            {
                _userID = mUUid;
            }
            else
            {
                _userID = Utils.getDeviceId(mActivity);
            }
        }
        return _userID;
    }


    /**
     * Builds a timestamp plus a 5-digit random suffix. With the 12-hour "hh" pattern, 1 pm and 1
     * am write the same hour digits.
     */
    private String getCpOrderId(){
        /*
         * 订单号 : 时间戳加5位随机数
         */
        DateFormat df=new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // The remainder of nextInt() lies in -99999..99999; negating it leaves 0..99999, and %05d
        // pads it, so 42 becomes "00042".
        int i=new SecureRandom().nextInt() % 100000;
        if(i<0){
            i=-i;
        }
        return String.format("%s%05d",df.format(new Date()),i);
    }

}
