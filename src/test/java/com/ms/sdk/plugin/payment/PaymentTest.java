/*
 * Drives payments through the game activity and the router, then checks what reaches the backend
 * and the order table kept per player. Orders are read back with OrderAction under the MD5 of the
 * player id, and requests are picked by path substring from BackendServer.requests. Channel orders
 * paid through PaidMiCommplatform start a polling task; advance() steps the main looper one second
 * at a time, and pay notices with code 3 from MsldNotifyListener show when polling found an order
 * paid. The After method clears the installed platform and stops all polling tasks, so no task
 * outlives its test.
 */
package com.ms.sdk.plugin.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ms.sdk.api.MSLDSDK;
import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyListener;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsRsaUtil;
import com.ms.sdk.core.callback.MSLDCallback;
import com.ms.sdk.core.callback.MSLDPayCallback;
import com.ms.sdk.plugin.payment.db.action.OrderAction;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.polling.PollingHelper;
import com.ms.sdk.plugin.payment.manager.ProductManager;
import com.ms.sdk.plugin.payment.model.QueryOrder;
import com.ms.sdk.utils.EncryptUtils;
import com.solravik.androidplayer.SolravikAndroidPlayer;
import com.solravik.testsupport.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

public class PaymentTest extends AppTestBase {
    private SolravikAndroidPlayer game;
    /**
     * Each router answer is stored as {code, message, data}, where code 0 marks success.
     */
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Only notices with code 3 are kept, and the polled paid result arrives as one of them.
     */
    private final List<MsldMessage> payNotices = new ArrayList<>();

    @Before
    public void launch() {
        game = launchGame();
        MsldNotifyListener.get().register(m -> {
            if (m.code == 3) payNotices.add(m);
        });
    }

    @After
    public void stopPolling() {
        // install(false) clears the platform instance so a later test does not receive a paid
        // result.
        PaidMiCommplatform.install(false);
        PollingHelper.stopAllPollingTask();
    }

    @Test
    public void channelChargeAfterLoginHearsTheCancelAndClosesTheOrder() {
        // With the player logged in, the charge below is pre-created with the channel's
        // payIdentify.
        SolravikAndroidPlayer.ShowSkynetLoginView(game);
        idleUntilQuiet();
        SolravikAndroidPlayer.ShowChargeView(game, "p-channel", "Gems", 6f, "60 gems", "extra", "s1");
        idleUntilQuiet();

        assertTrue(sent("/order/pre/create/common").get(0).body.contains("\"payIdentify\":\"xiaomi\""));
        // The stored row supplies the order number that the close request must carry.
        String orderNo = stored("p-channel").get(0).orderId;
        assertEquals(1, sent("/order/close").size());
        assertTrue(sent("/order/close").get(0).body.contains(orderNo));
        // The cancel reaches the game as a charge failure logged under the SolravikAndroidPlayer
        // tag.
        assertTrue(ShadowLog.getLogsForTag("SolravikAndroidPlayer").stream().anyMatch(l -> l.msg.equals("qingtainzhu charge onFail")));
    }

    @Test
    public void cashierChargeStoresTheOrderAndAnswersCancel() {
        List<String> result = pay("PluginPay/showChargePage", "p-juhe", "6.0", null);

        // The cashier answers only cancel, and the order stays stored after being closed.
        assertEquals(List.of("cancel"), result);
        List<QueryOrder> rows = stored("p-juhe");
        assertEquals(1, rows.size());
        assertTrue(sent("/order/close").get(0).body.contains(rows.get(0).orderId));
    }

    @Test
    public void productIdsComeFromTheCatalogue() {
        // An unknown product id fails with -15007 before any pre-create request of either kind is
        // sent, since sent() matches by substring.
        assertEquals(List.of("fail -15007"), pay("PluginPay/showChargePage", "p-x", "6.0", "nope"));
        assertTrue(sent("/order/pre/create").isEmpty());
        // An empty productId answers -11005.
        call("PluginPay/isProductPaid", "productId", "", "playerId", "p-x");
        assertEquals(-11005, answers.get(0)[0]);

        // A catalogue product overrides the given price and subject: the request carries the
        // catalogue's 30 and Gems x300 in place of 1.0 and Gems.
        pay("PluginPay/startPayByMethodId", "p-x", "1.0", "gem_300");
        String body = sent("/order/pre/create/product").get(0).body;
        assertTrue(body, body.contains("\"pay_price\":\"30\"") && body.contains("\"subject\":\"Gems x300\""));
    }

    @Test
    public void paidOrderIsPolledDeliveredAndConsumed() throws Exception {
        String orderNo = paidChannelOrder("p-paid");
        // Paying commits the order once, and no pay notice arrives until polling runs.
        assertEquals(1, sent("/order/commit").size());
        assertTrue(payNotices.isEmpty());

        // Two seconds of main-looper time let the polling task query the order and find it paid.
        advance(2);
        assertEquals(1, payNotices.size());
        // The notice data is RSA-encrypted JSON, and the first entry of its response array
        // describes the paid order.
        JSONObject paid = new JSONObject(MsRsaUtil.decrypt((String) payNotices.get(0).data)).getJSONArray("response").getJSONObject(0);
        assertEquals(orderNo, paid.getString("orderNo"));
        assertEquals("p-paid", paid.getString("playerId"));

        // answers.get(0) is this call's answer because paidChannelOrder removed its own; consuming
        // deletes the stored row and sends the order number to the backend.
        call("PluginPay/reportComsumed", "orderNo", orderNo);
        assertEquals(0, answers.get(0)[0]);
        assertTrue(stored("p-paid").isEmpty());
        assertTrue(sent("/order/notice/product").get(0).body.contains(orderNo));
    }

    @Test
    public void pollingStopsAndStartsAgainFromTheStoredOrders() {
        paidChannelOrder("p-restart");
        call("PluginPay/stopOrderResultPollin");
        // After stopping, thirty seconds pass without a single order-state query.
        advance(30);
        assertTrue(sent("/order/query/state").isEmpty());

        // Restarting from the stored orders finds the paid order again, raising one notice and
        // moving the row's currentStrategy to 4.
        call("PluginPay/startOrderPollin", "playerId", "p-restart");
        assertEquals(1, payNotices.size());
        assertEquals(4, stored("p-restart").get(0).currentStrategy);
    }

    @Test
    public void productsReloadOnInitWithTheCachedMd5() throws Exception {
        // The game launch loaded the product list once, and gem_60 is known from that load.
        List<BackendServer.Request> loads = sent("/products/list");
        assertEquals(1, loads.size());
        assertNotNull(ProductManager.getProductInfo("gem_60"));

        // Posting 4097 with an init message reloads the products, and this time the request sends
        // the cached list's MD5 as productsJsonMd5.
        MsldNotifyUpdata.get().post(new MsldMessage(4097, "init success", null));
        idleUntilQuiet();
        assertEquals(2, sent("/products/list").size());
        assertNotNull(sent("/products/list").get(1).query.get("productsJsonMd5"));
    }

    /** A gem_60 channel order paid through the Xiaomi stand-in; its number. */
    private String paidChannelOrder(String playerId) {
        // PaidMiCommplatform's payResult returns 0 only once the polling thread has joined the
        // polling notices, so polling is already set up when the answer arrives.
        PaidMiCommplatform.install(true);
        call("channelProxy/pay", "playerId", playerId, "pay_price", "6.0", "productList", "[{\"productId\":\"gem_60\"}]");
        // The answer is removed so callers can index answers from 0; its data at index 2 is the
        // order number.
        Object[] answer = answers.remove(answers.size() - 1);
        assertEquals(0, answer[0]);
        return (String) answer[2];
    }

    private List<String> pay(String path, String playerId, String price, String productId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("playerId", playerId);
        params.put("pay_price", price);
        params.put("subject", "Gems");
        // productList is a JSON array holding one productId and is added only when a product is
        // given.
        if (productId != null) params.put("productList", "[{\"productId\":\"" + productId + "\"}]");
        List<String> result = new ArrayList<>();
        MSLDSDK.action(game, path, params, new MSLDPayCallback() {
            @Override
            public void onComplete() {
                result.add("complete");
            }

            @Override
            public void onCancel() {
                result.add("cancel");
            }

            @Override
            public void onFail(int code, String msg) {
                result.add("fail " + code);
            }
        });
        // The list is returned after idling, so answers that have not come by then are missing
        // from it.
        idleUntilQuiet();
        return result;
    }

    private void call(String path, String... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        // Pairs keys with the values that follow them; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        MSLDSDK.action(game, path, params, new MSLDCallback<Object>() {
            @Override
            public void onSuccess(String msg, Object data) {
                answers.add(new Object[]{0, msg, data});
            }

            @Override
            public void onFail(int code, String msg, Object data) {
                answers.add(new Object[]{code, msg, data});
            }
        });
        idleUntilQuiet();
    }

    private static void advance(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // Advances virtual time in one-second steps and idles after each, so work released by
            // one step runs before the next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleUntilQuiet();
        }
    }

    private static List<BackendServer.Request> sent(String path) {
        // Matches by substring, so "/order/pre/create" also matches "/order/pre/create/common" and
        // "/order/pre/create/product".
        return BackendServer.requests.stream().filter(r -> r.path.contains(path)).collect(Collectors.toList());
    }

    private static List<QueryOrder> stored(String playerId) {
        // Orders are stored under the MD5 string of the player id.
        return new OrderAction(DataBase.getInstance(ApplicationCache.get()).mSQLiteDatabase)
                .getAllOrder(EncryptUtils.encryptMD5ToString(playerId));
    }
}
