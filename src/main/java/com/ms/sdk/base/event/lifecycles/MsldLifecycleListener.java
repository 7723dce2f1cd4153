/*
 * Fans application and Activity lifecycle callbacks out to every registered IMsldLifecycles
 * observer through one process-wide instance. Callers reach the dispatcher through
 * getLifecycles(), whose methods lock the observer collection from MsldObservable and call the
 * same method on each observer in iteration order. An Activity's onDestroy ends this flow: after
 * notifying observers it clears both this listener's observers and those of MsldNotifyListener, so
 * observers must register again to hear a later Activity.
 */
package com.ms.sdk.base.event.lifecycles;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ms.sdk.base.event.MsldObservable;
import com.ms.sdk.base.event.notify.MsldNotifyListener;

/**
 * 事件管理-监听具体实现类 <br>
 * 应用及 Activity 生命周期 <br>
 *
 */
public class MsldLifecycleListener extends
		MsldObservable<IMsldLifecycles> {

	/**
	 * One dispatcher per listener; because the listener is a singleton, every caller shares this
	 * dispatcher and the observer collection behind it.
	 */
	private MsldLifecyclesImpl lifecycles = new MsldLifecyclesImpl();

	/**
	 * Private so that the only instance is the one held by SingleTonFifthInner.
	 */
	private MsldLifecycleListener() {

	}

	/**
	 * The holder class is initialized on the first call, so the instance is created lazily, and
	 * JVM class initialization makes that creation happen once even with concurrent callers.
	 */
	public static MsldLifecycleListener get() {
		return SingleTonFifthInner.SINGLETON;
	}

	protected MsldLifecyclesImpl getLifecycles() {
		return lifecycles;
	}

	/**
	 * A non-static inner class so each method can reach getObservers() of the enclosing listener;
	 * every method has the same shape, holding the collection's lock for the whole loop.
	 */
	protected class MsldLifecyclesImpl implements
			IMsldLifecycles {

		@Override
		public void appOnCreate(Application app) {
			// Observers run while the lock is held, so an observer that blocks here stalls every
			// other dispatch on this listener.
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.appOnCreate(app);
				}
			}
		}

		@Override
		public void appAttachBaseContext(Application app,
				Context base) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.appAttachBaseContext(app, base);
				}
			}
		}

		@Override
		public void appOnLowMemory(Application app) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.appOnLowMemory(app);
				}
			}
		}

		@Override
		public void appOnTrimMemory(Application app, int level) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.appOnTrimMemory(app, level);
				}
			}
		}

		@Override
		public void appOnConfigurationChanged(Application app,
				Configuration newConfig) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.appOnConfigurationChanged(app, newConfig);
				}
			}
		}

		@Override
		public void onCreate(Activity activity, Bundle savedInstanceState) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onCreate(activity, savedInstanceState);
				}
			}
		}

		@Override
		public void onRestart(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onRestart(activity);
				}
			}
		}

		@Override
		public void onStart(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onStart(activity);
				}
			}
		}

		@Override
		public void onResume(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onResume(activity);
				}
			}
		}

		@Override
		public void onPause(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onPause(activity);
				}
			}
		}

		@Override
		public void onStop(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onStop(activity);
				}
			}
		}

		@Override
		public void onDestroy(Activity activity) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onDestroy(activity);
				}

				// 清除应用通知和App生命周期的监听
				MsldLifecycleListener.get().unregisterAll();
				// Both clears run only after every observer has seen onDestroy, and while the lock
				// is still held. MsldLifecycleListener.get() on the line above is the same
				// singleton whose observers were just notified.
				MsldNotifyListener.get().unregisterAll();
			}
		}

		@Override
		public void onSaveInstanceState(Activity activity,
				Bundle outState) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onSaveInstanceState(activity, outState);
				}
			}
		}

		@Override
		public void onNewIntent(Activity activity, Intent newIntent) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onNewIntent(activity, newIntent);
				}
			}
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent data) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onActivityResult(activity, requestCode,
							resultCode, data);
				}
			}
		}

		@Override
		public void onRequestPermissionsResult(Activity activity,
				int requestCode, String[] permissions, int[] grantResults) {
			synchronized (getObservers()) {
				for (IMsldLifecycles msldLifecycle : getObservers()) {
					msldLifecycle.onRequestPermissionsResult(activity,
							requestCode, permissions, grantResults);
				}
			}
		}

	}

	/**
	 * 单例的实现方式
	 *
	 */
	private static class SingleTonFifthInner {
		private static final MsldLifecycleListener SINGLETON = new MsldLifecycleListener();
	}
}
