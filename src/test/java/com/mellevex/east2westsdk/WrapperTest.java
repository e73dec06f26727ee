/*
 * Robolectric tests that drive the 4399 wrapper against OperateCenter and a local OrderServer.
 * Each test resets the Wrapper and OperateCenter singletons, signs an account into the center, and
 * records every game callback as a string in events. await then idles the main looper until enough
 * events arrive, and the assertions compare their order and content.
 */
package com.mellevex.east2westsdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import com.mellevex.orderserver.OrderServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    /**
     * A thread-safe list is needed because callbacks arrive on the main looper and, from
     * supplementPurchase, on a background thread while the test thread reads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Callback.CallbackListener listener = new Callback.CallbackListener() {
        public void onLoginSuccessCallBack(Const.GameUser user) { events.add("login " + user.uid + " " + user.uname); }
        public void onLoginFailedCallBack() { events.add("loginFailed"); }
        public void onPurchaseSuccessCallBack(Const.GameItem item) { events.add("paid " + item.index + " " + item.cpOrderID); }
        public void onPurchaseFailedCallBack(Const.GameItem item) { events.add("failed " + item.index); }
        public void onChannelAccountLogoutCallBack() { events.add("logout"); }
    };
    private OrderServer server;
    private OperateCenter center;
    private Activity activity;
    private BaseWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        server = new OrderServer();
        // Clears both static singletons so no listener, signed-in user or action queue carries
        // over from an earlier test.
        for (Field field : new Field[]{Wrapper.class.getDeclaredField("mInstance"), OperateCenter.class.getDeclaredField("sInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        center = OperateCenter.getInstance();
        center.setAccount(new User("u1", "Nick"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wrapper = Wrapper.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 15 s, idling the main looper so posted callbacks run. A
        // timeout does not fail here; the caller's assertion does. The last idle runs posts made
        // after the condition turned true.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
        }
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> await(int count) throws InterruptedException {
        await(() -> events.size() >= count);
        // Returns a copy, so events arriving later do not change what is asserted.
        return new ArrayList<>(events);
    }

    /**
     * failure is the result code of the next login, with 0 meaning success. The login is asked for
     * before InitSDK ends, so it runs only after initialisation ends the running action.
     */
    private List<String> signIn(int failure) throws InterruptedException {
        center.failNextLogin(failure);
        wrapper.Initialise(activity, listener);
        wrapper.login(Const.LoginType.LOGIN_HUAWEI_REQUIRED); // 初始化结束前请求的登录
        return await(1);
    }

    private void purchase(String index) {
        ConfigProducts.Item item = new ConfigProducts.Item();
        item.sProductIndex = index;
        item.sProductName = "gems";
        item.sProductPrice = "6";
        wrapper.purchaseAction(item);
    }

    private void assertTimersEnd() throws InterruptedException {
        Thread.sleep(1000);
        // java.util.Timer threads are named Timer- plus a number, so this checks that none
        // outlives the delayed answers.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
    }

    private Map<String, ?> pending() {
        // Mode 0 is MODE_PRIVATE, the same file that pendingOrders uses.
        return activity.getSharedPreferences("east2west_orders", 0).getAll();
    }

    @Test
    public void initialiseConfiguresSdkAndRunsLoginAskedBeforeInitEnds() throws Exception {
        // All four switches start true, so the check below proves that initialisation cleared
        // them.
        Const.AntiIsPaymentLimit = Const.AntiIsOnlineTime = Const.AntiIsRealName = Const.AntiIsAccountButton = true;
        assertEquals(asList("login u1 Nick"), signIn(0));
        assertFalse(Const.AntiIsPaymentLimit || Const.AntiIsOnlineTime || Const.AntiIsRealName || Const.AntiIsAccountButton);
        assertEquals("your-4399-game-key", center.getConfig().getGameKey());
    }

    @Test
    public void failedLoginLogsInAgain() throws Exception {
        signIn(5);
        // Result code 5 fails the first login, and a second login then succeeds.
        assertEquals(asList("loginFailed", "login u1 Nick"), await(2));
    }

    @Test
    public void refusedAgreementKillsProcess() throws Exception {
        // Result code 24 reports one failure and kills the process, with no second attempt.
        assertEquals(asList("loginFailed"), signIn(24));
        assertEquals(1, events.size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginWhenSignedInAnswersAfterDelay() throws Exception {
        signIn(0);
        long start = System.currentTimeMillis();
        wrapper.login(Const.LoginType.LOGIN_HUAWEI_REQUIRED);
        assertEquals(asList("login u1 Nick", "login u1 Nick"), await(2));
        // A login while already signed in answers with the same user no sooner than 8 s later.
        assertTrue(System.currentTimeMillis() - start >= 8000);
        assertTimersEnd();
    }

    @Test
    public void paidPurchaseDeliversServerOrder() throws Exception {
        signIn(0);
        center.setRechargeAnswer(true, 0, "ok");
        purchase("1");
        String paid = await(2).get(1);
        String order = paid.substring("paid 1 ".length());
        // The server's trade_no is 32 hex characters, so checking for more than 8 is enough; the
        // order must also have left the pending list.
        assertTrue(paid.startsWith("paid 1 ") && order.length() > 8);
        assertTrue(pending().isEmpty());
        String log = ShadowLog.getLogsForTag("East2West").toString();
        // Price "6" is logged as 6.0, and both statistics lines carry the server's order id.
        assertTrue(log.contains("statistics tryPay 1 gems 6.0 " + order));
        assertTrue(log.contains("statistics paysucess 1 gems 6.0 " + order));
    }

    @Test
    public void failedPurchases() throws Exception {
        wrapper.Initialise(activity, listener);
        idle();
        purchase("1"); // 未登录：失败并开始登录
        assertEquals(new HashSet<>(asList("failed 1", "login u1 Nick")), new HashSet<>(await(2)));
        purchase("1"); // 替身默认未支付
        assertEquals("failed 1", await(3).get(2));
        // A successful answer with result code 6001 still ends as a failed purchase.
        center.setRechargeAnswer(true, 6001, "cancel");
        purchase("1");
        assertEquals("failed 1", await(4).get(3));
        center.setRechargeAnswer(false, 606, "limit");
        purchase("1");
        assertEquals("failed 1", await(5).get(4));
        // The message of the refused recharge is shown as a toast.
        assertEquals("limit", ShadowToast.getTextOfLatestToast());
        assertTrue(pending().isEmpty());
        purchase(null); // 订单服务器答空的trade_no
        assertEquals("failed null", await(6).get(5));
        // With the server gone, no order id can be fetched, so the purchase fails.
        server.stop();
        purchase("1");
        assertEquals("failed 1", await(7).get(6));
    }

    @Test
    public void supplementDeliversPaidPendingOrderOnce() throws Exception {
        signIn(0);
        // Order old for product 2 is pending and marked paid on the server. The recharge answering
        // 9002 fails product 1 and leads to the delivery of old.
        wrapper.addRequestId("2", "old");
        server.markPaid("old");
        center.setRechargeAnswer(true, 9002, "supplement");
        purchase("1");
        // Also waits for the pending list to empty, since the order is removed only after its
        // callback.
        await(() -> events.size() >= 3 && pending().isEmpty());
        assertEquals(asList("login u1 Nick", "failed 1", "paid 2 old"), events);
        assertTrue(pending().isEmpty());
    }

    @Test
    public void userCentreLogoutSwitchAndKill() throws Exception {
        signIn(0);
        center.logoutFromUserCenter(true);
        center.switchAccount(new User("u2", "Other"));
        // A user-centre logout reports logout, and the account switch reports the new user twice.
        assertEquals(asList("login u1 Nick", "logout", "login u2 Other", "login u2 Other"), await(4));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTimersEnd();
        center.logoutFromUserCenter(false);
        // A logout from outside the user centre kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void messageExitAndDestroy() throws Exception {
        wrapper.Initialise(activity, listener);
        wrapper.Message("hello");
        center.setShouldQuit(false);
        wrapper.exitGame();
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // shouldQuit false keeps the activity open; true, below, finishes it.
        assertFalse(activity.isFinishing());
        center.setShouldQuit(true);
        wrapper.exitGame();
        idle();
        assertTrue(activity.isFinishing());
        wrapper.onDestroy();
    }

    @Test
    public void wrapperAppAnswersApplication4399() {
        assertTrue(WrapperApp.getInstance() instanceof ApplicationM4399);
    }
}
