/*
 * Runs one payment-order poll loop on its own Android HandlerThread, with the schedule set by one
 * of four strategies. Once the looper is ready, the task registers with PollingNotifyImpl and
 * posts a delayed message whose what is the strategy number. Each delivered message bumps
 * pollingCount and calls the subclass's execute, which must then call onContinue to schedule the
 * next poll or onQuit to end. onContinue quits on its own once the strategy's count is used up.
 * Through the registry, a matching task can be switched to strategy 2 or stopped.
 */
package com.ms.sdk.plugin.payment.logic.polling.task.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.plugin.payment.logic.polling.notify.IPollingNotify;
import com.ms.sdk.plugin.payment.logic.polling.notify.PollingNotifyImpl;

import java.lang.ref.WeakReference;

public abstract class BasePollingTask extends HandlerThread implements IPollingNotify {


	public final static String TAG = BasePollingTask.class.getSimpleName();


	public final static int POLLING_STRATEGY_1 = 1;						//支付轮询策略1,每20秒轮询1次,共3次
	public final static int POLLING_STRATEGY_1_COUNT = 3;

	public final static int POLLING_STRATEGY_2 = 2;						//支付轮询策略2,间隔2秒 4秒 6秒 10秒 16秒 26秒,共6次
	public final static int POLLING_STRATEGY_2_COUNT = 6;

	public final static int POLLING_STRATEGY_3 = 3;						//支付轮询策略3,第一次立即轮询,第二次间隔20秒,共2次
	public final static int POLLING_STRATEGY_3_COUNT = 2;

	public final static int POLLING_STRATEGY_4 = 4;						//支付轮询策略4,20秒后轮询1次
	public final static int POLLING_STRATEGY_4_COUNT = 1;

	public String mName;
	private TaskHandler handler;
	private int pollingCount = 0;
	private int mCurrentTrategy = 0;

	/**
	 * The handler keeps only a weak reference to its task. Its no-argument Handler constructor
	 * binds it to the looper of the thread that creates it, which is this task's own thread when
	 * built in onLooperPrepared.
	 */
	static class TaskHandler extends Handler{
		WeakReference<BasePollingTask> payPollingTask;
		public TaskHandler(BasePollingTask pollingTask) {
			super();
			payPollingTask = new WeakReference<BasePollingTask>(pollingTask);
		}
		public BasePollingTask getTask(){
			return  payPollingTask.get();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getTask().addPollingCount();
			getTask().log("轮询策略" + getTask().mCurrentTrategy + "," + "已发起第" + getTask().pollingCount + "次轮询");
			getTask().execute();
		}
	}

	protected abstract void execute();

	public BasePollingTask(String name, int strategy) {
		super(name);
		mName = name;
		this.mCurrentTrategy = strategy;
	}

	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		//将当前任务注册到订单通知中
		PollingNotifyImpl.get().regist(this);
		handler = new TaskHandler(this);
		//发起第一次轮询
		handler.sendEmptyMessageDelayed(mCurrentTrategy, getDelayMillis(mCurrentTrategy, pollingCount));
		log("开始创建轮询任,当前策略:" + mCurrentTrategy);
	}

	/**
	 * 如果想终止循环，调用onQuit方法
	 * 发起下一次轮询，调用onContinue方法
	 */
	public void onContinue() {
		sendEmptyMessage();
	}

	public void onQuit() {
		quit();
	}

	/**
	 * pollingCount already includes the poll just run. Strategy 3 therefore polls at 0 s, is
	 * rescheduled 20 s later at count 1, and quits at count 2. An unknown strategy schedules
	 * nothing here.
	 */
	private void sendEmptyMessage(){
		switch (mCurrentTrategy){
			case POLLING_STRATEGY_1:
				if(pollingCount < POLLING_STRATEGY_1_COUNT){
					handler.sendEmptyMessageDelayed(POLLING_STRATEGY_1, getDelayMillis(mCurrentTrategy, pollingCount));
				} else {
					this.quit();
				}
				break;
			case POLLING_STRATEGY_2:
				if(pollingCount < POLLING_STRATEGY_2_COUNT){
					handler.sendEmptyMessageDelayed(POLLING_STRATEGY_2, getDelayMillis(mCurrentTrategy, pollingCount));
				} else {
					this.quit();
				}
				break;
			case POLLING_STRATEGY_3:
				if(pollingCount < POLLING_STRATEGY_3_COUNT){
					handler.sendEmptyMessageDelayed(POLLING_STRATEGY_3, getDelayMillis(mCurrentTrategy, pollingCount));
				} else {
					this.quit();
				}
				break;
			case POLLING_STRATEGY_4:
				if(pollingCount < POLLING_STRATEGY_4_COUNT){
					handler.sendEmptyMessageDelayed(POLLING_STRATEGY_4, getDelayMillis(mCurrentTrategy, pollingCount));
				} else {
					this.quit();
				}
				break;
		}
	}

	/**
	 *
	 * @param strategy 当前轮询策略枚举
	 * @param count 已执行轮询次数
	 * @return 下一次轮询的延迟毫秒数
	 */
	private long getDelayMillis(int strategy, int count){
			if(strategy == POLLING_STRATEGY_1){
				return 20000;
			} else if(strategy == POLLING_STRATEGY_2){
				return getStrategy2DelayMillis(count);
			} else if(strategy == POLLING_STRATEGY_3){
				return getStrategy3DelayMillis(count);
			} else if(strategy == POLLING_STRATEGY_4){
				return 20000;
			}
		return 0;
	}

	/**
	 * Each delay is the sum of the two before it, for example count 2 gives 4000 + 2000 = 6000.
	 */
	private long getStrategy2DelayMillis(int count){
		if(count == 0){
			return 2000;
		} else if (count == 1) {
			return 4000;
		} else {
			return getStrategy2DelayMillis(count - 1) + getStrategy2DelayMillis(count - 2);
		}
	}

	protected long getStrategy3DelayMillis(int count){
		if(count == 0){
			return 0;
		}
		return 20000;
	}

	private void addPollingCount(){
		pollingCount = pollingCount+1;
	}

	abstract protected boolean isCurrentTask(String orderId);

	@Override
	public boolean quit() {
		PollingNotifyImpl.get().unRegist(this);
		removeAllMessages();
		return super.quit();
	}

	private void removeAllMessages(){
		handler.removeMessages(BasePollingTask.POLLING_STRATEGY_1);
		handler.removeMessages(BasePollingTask.POLLING_STRATEGY_2);
		handler.removeMessages(BasePollingTask.POLLING_STRATEGY_3);
		handler.removeMessages(BasePollingTask.POLLING_STRATEGY_4);
	}

	private void setCurrentTrategy(int currentTrategy){
		mCurrentTrategy = currentTrategy;
	}

	private void setPollingCount(int pollingCount){
		this.pollingCount = pollingCount;
	}

	/**
	 * 切换策略2
	 */
	private void changeTaskStrategy2(){
		log("收到支付完成动作,停止轮询策略1,启动轮询策略2");
		removeAllMessages();
		//重置轮询策略
		setCurrentTrategy(BasePollingTask.POLLING_STRATEGY_2);
		//重置次数
		setPollingCount(0);
		//重新开始计算
		sendEmptyMessage();
	}

	/**
	 *
	 * @return 是否处理
	 */
	@Override
	public boolean changeStrategy(String orderId, int strategy) {
		// The strategy argument is not read; a matching task always moves to strategy 2.
		if(isCurrentTask(orderId)){
			changeTaskStrategy2();
			return true;
		}
		return false;
	}

	@Override
	public void stop(String orderId){
		// A null or empty orderId stops every task, while a given orderId stops only the task that
		// owns that order.
		if(!TextUtils.isEmpty(orderId) && !isCurrentTask(orderId)){
			return;
		}
		quit();
	}

	private void log(String msg){
		MSLog.d(TAG, "订单号:" +  mName + "," + msg);
	}
}
