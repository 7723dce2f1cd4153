/*
 * Loads a player's saved payment orders, deletes expired ones, splits the rest into strategy 3 and
 * strategy 4 groups, and starts polling tasks for them in batches. OrderPollingStart passes the
 * MD5 of the player id to startTaskFromDB. startTaskFromDB writes query bookkeeping back to the
 * database, then runTask hands batches of at most QUREY_ORDER_MAX ids to OrderPollingTask.
 * stopAllPollingTask ends registered tasks through the shared PollingNotifyImpl registry.
 */
package com.ms.sdk.plugin.payment.logic.polling;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.payment.db.action.OrderAction;
import com.ms.sdk.plugin.payment.db.action.base.DataBase;
import com.ms.sdk.plugin.payment.logic.polling.notify.PollingNotifyImpl;
import com.ms.sdk.plugin.payment.logic.polling.task.OrderPollingTask;
import com.ms.sdk.plugin.payment.logic.polling.task.base.BasePollingTask;
import com.ms.sdk.plugin.payment.model.QueryOrder;
import com.ms.sdk.utils.EncryptUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PollingHelper {

	public static final String TAG = PollingHelper.class.getSimpleName();

	private static final int ORDER_VALID_DAY = 7;    //订单有效期(天)
	private static final int QUREY_ORDER_MAX = 5;    //单个任务最多查询的订单数量


	private static final int STRATEGY4_INTERVAL_DAY = 1;    // 策略4,轮询间隔天数
	private static final int STRATEGY4_POLLING_MAX = 3;        //策略4,轮询次数

	/**
	 * 从本地数据库读取订单并启动轮询任务
	 *  @param playerId
	 */
	public static void OrderPollingStart(String playerId){
		// Orders are stored under the MD5 string of playerId, not under the raw id.
		startTaskFromDB(new OrderAction(DataBase.getInstance(ApplicationCache.get()).mSQLiteDatabase), EncryptUtils.encryptMD5ToString(playerId));
	}

	/**
	 * 停止所有任务
	 */
	public static void stopAllPollingTask(){
		//停止所有订单轮询信息
		PollingNotifyImpl.get().stop(null);
	}

	/**
	 * An order with a zero or over-7-day creation time is deleted. Orders on strategies 1 to 3
	 * join the strategy 3 group with their strategy 4 count reset to 0. Any other strategy is
	 * polled under strategy 4 until it has been queried STRATEGY4_POLLING_MAX times, and is then
	 * deleted.
	 */
	private static void startTaskFromDB(OrderAction sqAction, String userId){
		int payStragety3 = BasePollingTask.POLLING_STRATEGY_3;//策略3集合
		List<String> strategy3List = new ArrayList<>();
		int payStrategy4 = BasePollingTask.POLLING_STRATEGY_4;//策略4集合
		List<String> strategy4List = new ArrayList<>();

		List<QueryOrder> allOrders = sqAction.getAllOrder(userId);
		if(allOrders.size() == 0){
			return;
		}

		for(QueryOrder order : allOrders){
			long currenTime = System.currentTimeMillis();
			if (order.creatTime == 0 || isTimeout(order.creatTime, currenTime, ORDER_VALID_DAY)){		//判断创建时间距离现在是否已经超过7天
				MSLog.d(TAG, "订单:" + order.orderId + "创建时间已经超过7天,属于无效订单，不再进行查询并从本地删除");
				sqAction.deleteOrder(order.orderId);
			}
			else {
				if (order.currentStrategy != BasePollingTask.POLLING_STRATEGY_1 && order.currentStrategy != BasePollingTask.POLLING_STRATEGY_2 && order.currentStrategy != BasePollingTask.POLLING_STRATEGY_3){
					if (order.strategy4QueryCount < STRATEGY4_POLLING_MAX){		//策略4查询次数已经达到最大轮询次数也属于无效订单,从数据库剔除
						boolean isDoPoll = true;
						// An order with no last query time, or one queried within the last day, is
						// skipped this round but kept in the database.
						if (order.lastQueryTime == 0 || !isTimeout(order.lastQueryTime, currenTime, STRATEGY4_INTERVAL_DAY)){		//有上一次查询时间且距今超过STRATEGY4_INTERVAL_DAY天才进行查询
							isDoPoll = false;
							MSLog.d(TAG, "订单:" + order.orderId + "策略4距离上一次查询时间未超过24小时，本次不进行查询");
						}

						if (isDoPoll){
							//加入策略4轮询数组
							strategy4List.add(order.orderId);
							MSLog.d(TAG, "订单:" + order.orderId + "策略4已查询次数为" + order.strategy4QueryCount);

							// The new count is saved before polling runs, so an order at count 2
							// is polled, stored as 3, and deleted on the next start instead of
							// polled again.
							order.strategy4QueryCount += 1;
							//更新订单信息
							sqAction.updataQueryOrderStrategy4(order.orderId, order.strategy4QueryCount, System.currentTimeMillis());
						}
					}else {
						MSLog.d(TAG, "订单:" + order.orderId + "策略4查询次数已达3次,属于无效订单,不再进行查询并从本地删除");
						sqAction.deleteOrder(order.orderId);
					}
				}
				else {
					//策略1、2、3的订单加入策略3的订单集合
					strategy3List.add(order.orderId);
					// This gives the order a last query time, which a later strategy 4 check
					// measures its one-day gap from.
					sqAction.updataQueryOrderStrategy4(order.orderId, 0, System.currentTimeMillis());		//初始化策略4信息
				}
			}
		}

		runTask(strategy3List, payStragety3);
		runTask(strategy4List, payStrategy4);
	}

	/**
	 * 执行任务
	 * @param orderList
	 * @param strategy
	 */
	private static void runTask(List<String> orderList, int strategy){
		// For example, 11 ids give runTimes 3 with index ranges 0-4, 5-9 and 10-10; the last range
		// always ends at size-1, so it may be short.
		if(orderList.size() > QUREY_ORDER_MAX){
			int runTimes = (int)Math.ceil((double)orderList.size()/(double)QUREY_ORDER_MAX);
			for(int i=0; i < runTimes; i++){
				try{
					int min = i*QUREY_ORDER_MAX;
					int max = min+QUREY_ORDER_MAX-1;
					if(i == runTimes-1){
						max = orderList.size()-1;
					}
					List<String> select = new ArrayList<>();
					// A one-id range such as 10-10 is read with get instead of subList.
					if(min == max){
						select.add(orderList.get(max));
					}else {
						select.addAll(orderList.subList(min, max+1));
					}
					OrderPollingTask.getInstance().createTask(select, strategy);
				} catch (Exception e){
					e.printStackTrace();
				}
			}

		} else {
			// Five or fewer ids, even an empty list, become a single task.
			OrderPollingTask.getInstance().createTask(orderList, strategy);
		}
	}

	/**
	 *  判读是否已经超时
	 * @param startTime
	 * @param endTime
	 * @param day 只做天计算
	 */
	private static boolean isTimeout (long startTime, long endTime, int day){
		try{
			// Formatting and then parsing back at second precision drops the milliseconds from
			// both times before they are compared.
			SimpleDateFormat simple = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

			Date start = simple.parse(simple.format(new Date(startTime)));
			long end =simple.parse(simple.format(new Date(endTime))).getTime();

			long interval=end-start.getTime();


			// This value is in hours: times 169 hours apart exceed 7*24 = 168, while exactly 168
			// hours is not a timeout.
			double dayDifference = ((double) interval *1.0/ (1000 * 60 * 60));


			if ((dayDifference) > day*24){
				return true;
			}
			else {
				return false;
			}

		} catch (Exception e){
			e.printStackTrace();
		}

		// A formatting or parsing failure counts as not timed out.
		return false;
	}
}
