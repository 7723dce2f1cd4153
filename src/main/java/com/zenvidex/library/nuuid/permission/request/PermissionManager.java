/*
 * Singleton that keeps track of runtime permission requests by request code and sends the system's
 * results back to the matching callback. request stores a PermissionRequestBean under its code and
 * asks the Activity for the permissions. The host then passes the system result to
 * onRequestPermissionsResult, which looks the code up. A result with an empty array parks the bean
 * in a second list. A later result whose code is not registered is matched against the parked
 * beans by their first permission, and if none matches, each parked bean that has not yet been
 * called back is requested again.
 */
package com.zenvidex.library.nuuid.permission.request;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.zenvidex.library.nuuid.helper.ULog;

import java.util.ArrayList;

/**
 * description: 权限管理对象(可管理同一页面下的多次权限请求)<br>
 */
public class PermissionManager implements IPermissionCore {
	/**
	 * Created lazily in getInstance while holding the class lock, so all callers share one map and
	 * one parked list.
	 */
	private static PermissionManager mPermissionManager;
	private final String TAG = "PermissionManager";
	/**
	 * Keyed by requestCode, so a second request with the same code replaces the first bean and its
	 * callback.
	 */
	private SparseArray<PermissionRequestBean> mPermissionCallbackArray = new SparseArray<>();
	/**
	 * Beans whose result came back with an empty array; entries are only flagged isCallbacked
	 * here, never removed.
	 */
	private ArrayList<PermissionRequestBean> mdirectlyFailReuqestBeanArray = new ArrayList<>();

	private PermissionManager() {
	}


	public static IPermissionCore getInstance() {
		synchronized (PermissionManager.class) {
			if (null == mPermissionManager) {
				mPermissionManager = new PermissionManager();
			}
			return mPermissionManager;
		}
	}


	@Override
	public void request(Activity context, int requestCode, PermissionCallback callback, String[] permissions) {

		ULog.i(TAG, "== requestPermissions ==>\u3000" + requestCode);

		if (mPermissionCallbackArray != null) {
			PermissionRequestBean b = new PermissionRequestBean(requestCode, permissions, callback);
			mPermissionCallbackArray.put(requestCode, b);
		}
		// Activity.requestPermissions needs API 23 or later; the outcome only reaches this class
		// if the host forwards it to onRequestPermissionsResult.
		context.requestPermissions(permissions, requestCode);

	}

	@Override
	public void remove(int requestCode) {
		if (mPermissionCallbackArray != null) {
			mPermissionCallbackArray.remove(requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
		ULog.i(TAG, "onRequestPermissionsResult  requestCode:" + requestCode + "  " + (permissions.length == 0));

		// With an empty map even parked beans are not examined; the result is only logged.
		if (null != mPermissionCallbackArray && mPermissionCallbackArray.size() != 0) {
			//通过requestCode找到本次申请权限所存储的callback
			PermissionRequestBean b = mPermissionCallbackArray.get(requestCode);
			// Either array being empty counts as a direct failure; the bean is parked but also
			// stays in the map under its code.
			boolean directlyFail = permissions.length == 0 || grantResults.length == 0;

			if (b != null && directlyFail) {
				//如果b不null，且被直接拒绝
				ULog.i(TAG, "== directlyFail ==>\u3000" + requestCode);
				cacheDirectlyFailReuqest(context, b);

			} else if (b != null) {
				//如果没被直接拒绝，且不为null
				ULog.i(TAG, "== requestPermissions Done:\u3000" + requestCode);
				// 如果找到就将结果消息发出去
				callbackRequestPermissionsResult(context, permissions, grantResults, b);

			} else {
				//找不到该requestCode，说明是被拒接的请求
				ULog.i(TAG, "== callbackDirectlyFailReuqestResult:\u3000" + requestCode);

				// The code is not in the map, so the result is offered to the parked beans
				// instead.
				callbackDirectlyFailReuqestResult(context, requestCode, permissions, grantResults);
			}

		} else {
			ULog.i(TAG, "== onRequestPermissionsResult ==> requestCode:" + requestCode + ", permissions:" + permissions.toString() + ", grantResults:" + grantResults);
		}
	}


	/**
	 * Only the entry equal to the bean's first permission is reported, for example a bean for
	 * [CAMERA, RECORD_AUDIO] with both granted gets one callback, for CAMERA. context must be an
	 * Activity or the cast throws. The bean leaves the map after its callback.
	 */
	private void callbackRequestPermissionsResult(Context context, String[] permissions, int[] grantResults, PermissionRequestBean b) {

		for (int i = 0; i < permissions.length; i++) {
			if (b.permisssions[0].equals(permissions[i])) {
				boolean shouldShowRequestPermissionRationale = ((Activity) context).shouldShowRequestPermissionRationale(permissions[i]);

				b.callback.permissionCallBack(context, Permission.builder(permissions[i], grantResults[i], shouldShowRequestPermissionRationale));
				mPermissionCallbackArray.remove(b.requestCode);
			}
		}
	}

	/**
	 * context is not used; the bean is only appended.
	 */
	private void cacheDirectlyFailReuqest(Context context, PermissionRequestBean b) {
		mdirectlyFailReuqestBeanArray.add(b);
		ULog.i(TAG, "mdirectlyFailReuqestBeanArray.count == " + mdirectlyFailReuqestBeanArray.size());
	}


	/**
	 * Scans the parked beans newest first; the first one not yet called back whose first
	 * permission appears in the result gets the callback, is flagged and ends the search.
	 */
	private void callbackDirectlyFailReuqestResult(Context context, int requestCode, String[] permissions, int[] grantResults) {

		if (null == mdirectlyFailReuqestBeanArray || mdirectlyFailReuqestBeanArray.size() == 0 || permissions.length == 0) {
			ULog.i(TAG, "mdirectlyFailCallbackArray为空， 或permissions.legth==0");
			return;
		}


		try {
			for (int i = mdirectlyFailReuqestBeanArray.size() - 1; i >= 0; i--) {
				PermissionRequestBean b = mdirectlyFailReuqestBeanArray.get(i);
				if (!b.isCallbacked) {

					for (int j = 0; j < permissions.length; j++) {
						String permission = permissions[j];
						if (b.permisssions[0].equals(permission)) {
							ULog.i(TAG, "callbackDirectlyFailReuqest ==> " + b.requestCode + ", permission:" + permission);
							boolean shouldShowRequestPermissionRationale = ((Activity) context).shouldShowRequestPermissionRationale(permissions[j]);

							b.callback.permissionCallBack(context, Permission.builder(permissions[j], grantResults[j], shouldShowRequestPermissionRationale));

							b.isCallbacked = true;

							ULog.i(TAG, "bean.permisssions[0].equals(permission) ==> true " + permission);

							return;
						} else {
							ULog.i(TAG, "bean.permisssions[0].equals(permission) ==> false " + permission);
						}
					}
				}
			}

			// Reached only when no parked bean matched any returned permission.
			if (mdirectlyFailReuqestBeanArray.size() > 0) {
				repeatRequestPermission(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests each parked, not yet called back bean again, newest first, under its original code;
	 * since that code is still in the map, a non-empty result then goes through
	 * callbackRequestPermissionsResult.
	 */
	private void repeatRequestPermission(Context context) {
		ULog.i(TAG, "repeat RequestPermission: " + mdirectlyFailReuqestBeanArray.size());
		try {

			// A non-Activity context throws ClassCastException here, which the catch below only
			// prints.
			Activity c = (Activity) context;
			for (int i = mdirectlyFailReuqestBeanArray.size() - 1; i >= 0; i--) {
				PermissionRequestBean b = mdirectlyFailReuqestBeanArray.get(i);
				if (!b.isCallbacked) {
					ULog.i(TAG, "repeat RequestPermission: " + b.permisssions[0]);
					c.requestPermissions(b.permisssions, b.requestCode);
				} else {
					ULog.i(TAG, "repeat isCallbacked: " + b.permisssions[0]);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
