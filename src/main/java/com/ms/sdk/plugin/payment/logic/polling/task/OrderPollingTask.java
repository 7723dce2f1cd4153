/*
 * Polls the server for the payment state of a batch of order numbers and removes each order that
 * comes back paid with noticeState 0. Polling stops once no orders are left. The singleton's
 * create builds one Task per list of order tags. getOrderTable opens the order table on first use,
 * and deleteOrder reuses that table. Each Task run sends one query for the whole list, then
 * decrypts the reply with RSA and parses it as JSON. It then updates the list, posts a type-3
 * message through MsldNotifyUpdata and calls the reported orderSuccess hook.
 */
package com.ms.sdk.plugin.payment.logic.polling.task;

import android.os.HandlerThread;

import com.ms.sdk.base.event.notify.MsldMessage;
import com.ms.sdk.base.event.notify.MsldNotifyUpdata;
import com.google.gson.Gson;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.net.ms.callback.MsRequestCallback;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.base.utils.MsRsaUtil;
import com.ms.sdk.plugin.payment.db.action.OrderAction;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.pay.MsPayRequest;
import com.ms.sdk.plugin.payment.logic.polling.task.base.BasePollingTask;
import com.ms.sdk.plugin.payment.logic.polling.task.impl.PollingImpl;
import com.ms.sdk.plugin.payment.model.OrderQuery;
import com.ms.sdk.plugin.payment.model.OrderQueryResult;
import com.ms.sdk.plugin.payment.report.pay.PayReport;

import java.util.List;

public class OrderPollingTask extends PollingImpl {

    /**
     * Obtain the single instance object of OrderPollingTask
     *
     * @return OrderPollingTask single instance object
     */
    public static OrderPollingTask getInstance() {
        // The holder class is initialized on the first call, so the instance is built lazily and
        // only once, by Java class-initialization rules.
        return SingleTonFifthInner.SINGLETON;
    }

    private OrderPollingTask() {

    }

    /**
     * Built by the first getOrderTable call and reused afterwards.
     */
    private OrderAction action;

    @Override
    protected HandlerThread create(List<String> tag, int strategy) {
        // The Task keeps the caller's list itself, not a copy, so orders it removes also disappear
        // from the list passed in.
        return new Task(tag, strategy);
    }


    @Override
    protected OrderAction getOrderTable() {
        if (action == null) {
            action = new OrderAction(DataBase.getInstance(ApplicationCache.get()).mSQLiteDatabase);
        }
        return action;
    }

    public void deleteOrder(String orderNo){
        // Goes through getOrderTable, so the table is opened even if no poll has run yet.
        getOrderTable().deleteOrder(orderNo);
    }

    class Task extends BasePollingTask {

        List<String> orderList;
        private static final int PAY_SUCCESS_CODE = 1;

        public Task(List<String> tag, int strategy) {
            // The base class receives the list's string form, such as "[A1, B2]", while the list
            // itself is kept for matching and querying.
            super(tag.toString(), strategy);
            orderList = tag;
        }

        @Override
        protected boolean isCurrentTask(String tag) {
            // A tag matches this task if it equals any order number still being polled.
            if (orderList.contains(tag)) {
                return true;
            }
            return false;
        }

        @Override
        protected void execute() {
            queryOrderState();
        }

        @PayReport(eventId = "mssdk_pay", eventParam = "pay_order_query", eventParamValue = "order_query_success")
        final void orderSuccess(String result) {
            //订单查询成功
        }

        /**
         * Call the order polling interface
         */
        @PayReport(eventId = "mssdk_pay", eventParam = "pay_order_query")
        private void queryOrderState() {

            // Each round sends every order still in orderList, so orders removed in earlier rounds
            // are no longer queried.
            MsPayRequest.queryOrderState(ApplicationCache.get(), orderList,
                    new MsRequestCallback<String>() {

                        @Override
                        @PayReport(eventId = "mssdk_pay", eventParam = "pay_order_query", eventParamValue = "order_query_failed")
                        public void onFailure(int code, String msg, Object object) {
                            MSLog.d(Task.TAG, "query order onFailure result:" + msg);
                            // A failed request leaves orderList unchanged and hands control back
                            // to the base class to keep polling.
                            onContinue();
                        }

                        @Override
                        public void onSuccess(int code, String msg, String responseStr) {

                            // The callback's decrypt override passes the body through unchanged,
                            // so RSA decryption happens only here.
                            String decrypt = decryptRSA(responseStr);

                            OrderQueryResult orderQueryResult = new Gson().fromJson(decrypt, OrderQueryResult.class);

                            // An empty or missing response list is handled like a failure:
                            // polling continues and no message is posted.
                            if (orderQueryResult != null && orderQueryResult.response != null && orderQueryResult.response.size() > 0) {

                                for (OrderQuery orderQuery : orderQueryResult.response) {
                                    // For example, with list [A, B] and a reply where A has
                                    // success 1 and noticeState 0 while B has success 0, the list
                                    // becomes [B] and polling is not quit.
                                    if (orderQuery.success == PAY_SUCCESS_CODE) {
                                        // Already paid status

                                        if (orderQuery.noticeState == 0) {
                                            // 0. The game side has not yet processed the callback,
                                            // 1. the platform side has completed the callback processing
                                            // Remove the order from the polling list
                                            orderList.remove(orderQuery.orderNo);

                                        }
                                    }
                                }

                                // Polling quits only when every order has been removed, and the
                                // message below is still posted in that round.
                                if (orderList.size() == 0) {
                                    onQuit();
                                }
                                // The message carries the raw response string, not the decrypted
                                // one.
                                MsldNotifyUpdata.get().post(new MsldMessage(3, msg, responseStr));
                                //  callback
                                orderSuccess(responseStr);

                            } else {
                                onContinue();
                            }

                        }

                        /**
                         * The response is decrypted in onSuccess, so it is passed through unchanged here
                         */
                        @Override
                        protected String decrypt(String key, String responseStr) {
                            return responseStr;
                        }

                    }
            );
        }

        /**
         * Decrypt with RSA
         *
         * @param str encrypted string
         * @return decrypted string
         */
        final String decryptRSA(String str) {
            return MsRsaUtil.decrypt(str);
        }

    }

    private static class SingleTonFifthInner {
        private static final OrderPollingTask SINGLETON = new OrderPollingTask();
    }
}
