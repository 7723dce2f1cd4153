/*
 * Holds one process-wide, synchronized list of polling listeners, created lazily through a holder
 * class, and passes strategy changes and stop requests on to those listeners. Both dispatch
 * methods iterate over a copy of the list, so listeners can unregister while being called.
 */
package com.ms.sdk.plugin.payment.logic.polling.notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PollingNotifyImpl {
	private List<IPollingNotify> notifis = Collections.synchronizedList(new ArrayList<IPollingNotify>());


	private static class SingleTonFifthInner{
		private final static PollingNotifyImpl SINGLETON = new PollingNotifyImpl();
	}


	public static PollingNotifyImpl get(){
		return SingleTonFifthInner.SINGLETON;
	}

	public void regist(IPollingNotify iPollingNotify) {
		if(iPollingNotify == null){
			return;
		}
		notifis.add(iPollingNotify);
	}

	public void unRegist(IPollingNotify iPollingNotify){
		if(notifis.contains(iPollingNotify)){
			notifis.remove(iPollingNotify);
		}
	}

	/**
	 *
	 * @return 是否处理
	 */
	public boolean changeStrategy(String orderId, int strategy) {
		// The loop stops at the first listener that accepts the order, so at most one task
		// switches strategy per call.
		for (IPollingNotify notify : new ArrayList<IPollingNotify>(notifis)){
			if(notify.changeStrategy(orderId, strategy)){
				return true;
			}
		}
		return false;
	}

	public void stop(String orderId){
		//遍历副本,stop可能会在回调中注销自身
		for (IPollingNotify notify : new ArrayList<IPollingNotify>(notifis)){
			notify.stop(orderId);
			// Every listener is dropped from the list after being told to stop, whether or not it
			// acted on orderId.
			notifis.remove(notify);
		}
	}
}
