/*
 * Makes sure the APK described by an UpdateInfo exists at a target directory and file name, then
 * reports its absolute path through the callback. start() requires a connected network, reuses an
 * existing file unless its CRC fails, creates the directory, and asks the user first when
 * trafficTips is 1 and the network is not wifi. download() hands the transfer to DownloadThread
 * and checks the CRC again before reporting success. Failures use -22003 for no connection, -22002
 * for a user cancel, -22001 for a dialog error, -22004 for a CRC mismatch and -11001 for a
 * download error.
 */
package com.ms.sdk.plugin.update.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.plugin.update.bean.UpdateInfo;
import com.ms.sdk.plugin.update.dialog.UpdateDialog;
import com.ms.sdk.plugin.update.helper.RequestHelper;
import com.ms.sdk.plugin.update.utils.DownloadThread;
import com.ms.sdk.plugin.update.utils.PermissionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class DownLoadTask {
	private Context mContext;
	private UpdateInfo mUpdateInfo;
	private String mTargetDirPath;
	private String mTargetFileName;
	private MsCallBack mCallBack;

	public DownLoadTask(final Context context, UpdateInfo updateInfo, String targetDirPath, String targetFileName,
	                    MsCallBack callBack) {
		this.mContext = context;
		this.mUpdateInfo = updateInfo;
		this.mTargetDirPath = targetDirPath;
		this.mTargetFileName = targetFileName;
		this.mCallBack = callBack;
	}

	public void start() {
		if (!this.isServerReachable(this.mContext)) {
			this.mCallBack.onFail(-22003, "网络异常", null);
			return;
		}
		File targetFile = new File(this.mTargetDirPath, this.mTargetFileName);
		if (targetFile.exists()) {
			// With no crcValue, an existing file is accepted as-is. With one, a file whose
			// checksum does not match is deleted and downloaded again.
			if (!TextUtils.isEmpty(this.mUpdateInfo.crcValue) && !this.checkCRC(targetFile.getAbsolutePath())) {
				targetFile.delete();
			} else {
				this.mCallBack.onSuccess("文件已存在", targetFile.getAbsolutePath());
				return;
			}
		}

		File dir = new File(this.mTargetDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Without ACCESS_NETWORK_STATE, getNetworkType returns "unknown", which is not "wifi", so
		// the traffic prompt appears.
		if (this.mUpdateInfo.trafficTips == 1) {
			String networkType = this.getNetworkType(this.mContext.getApplicationContext());
			if (!"wifi".equals(networkType)) {
				this.netWorkHint(this.mContext);
				return;
			}
		}

		this.download();

	}

	private void netWorkHint(final Context context) {
		MsThreadUtil.postMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// 显示下载弹窗
					UpdateDialog dialog = UpdateDialog.create(context).setTips("您当前处于非wifi网络环境下,继续更新可能产生流量").setConfirmListener("继续更新", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							download();
						}
					});
					// For forced updates no cancel text or listener is set, so only the continue
					// action is offered.
					if (!mUpdateInfo.isForce()) {
						dialog.setCancelListener("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// UpdateTask treats -22002 as a final cancel rather than offering
								// a retry.
								mCallBack.onFail(-22002, "用户取消下载", null);
							}
						});
					}
					dialog.show();
				} catch (Exception e) {
					// Any exception thrown while building or showing the prompt is reported as
					// -22001 with the exception text.
					mCallBack.onFail(-22001, e.toString(), null);
				}
			}
		});
	}

	private void download() {
		(new DownloadThread(mContext, mUpdateInfo.url, mTargetDirPath, mTargetFileName, this.mUpdateInfo.isForce(),
				false, true, mCallBack) {
			@Override
			public void onSuccess(String targetFilePath) {
				super.onSuccess(targetFilePath);
				// After a mismatch the file stays on disk, and the next start() deletes it through
				// the same CRC check.
				if ((!TextUtils.isEmpty(DownLoadTask.this.mUpdateInfo.crcValue) &&
						!DownLoadTask.this.checkCRC(targetFilePath))) {
					DownLoadTask.this.mCallBack.onFail(-22004, "下载出错", null);
					return;
				}
				// 上报下载成功
				RequestHelper.report();

				DownLoadTask.this.mCallBack.onSuccess("下载成功", targetFilePath);
			}

			@Override
			protected void onFail(String debugInfo) {
				// The debug info is dropped and every transfer failure is reported as -11001.
				DownLoadTask.this.mCallBack.onFail(-11001, "下载出错", null);
			}
		}).start();
	}

	private boolean checkCRC(String path) {
		String crcString = "";
		InputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(path));
			CRC32 crc = new CRC32();
			int read;
			byte[] buffer = new byte[1024];
			while ((read = inputStream.read(buffer)) != -1) {
				crc.update(buffer, 0, read);
			}
			// Long.toHexString gives lowercase hex without leading zeros, for example 0x0A1B2C3D
			// gives "a1b2c3d", so crcValue must use that exact form to match.
			crcString = Long.toHexString(crc.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// If reading fails, crcString stays empty and cannot equal the non-empty crcValue that
		// callers check against, so an unreadable file counts as a mismatch.
		return crcString.equals(this.mUpdateInfo.crcValue);
	}

	private String getNetworkType(Context context) {
		if (!PermissionUtil.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			return "unknown";
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return "unknown";
		}

		// Type 0 is ConnectivityManager.TYPE_MOBILE. For it the network's extra info is returned,
		// cut to 10 characters. Any other connected type counts as "wifi".
		if (activeNetworkInfo.getType() == 0) {
			String subTypeName = cm.getNetworkInfo(0).getExtraInfo();
			if (TextUtils.isEmpty(subTypeName)) {
				return "unknown";
			}
			if (subTypeName.length() > 10) {
				subTypeName = subTypeName.substring(0, 10);
			}
			return subTypeName;
		}

		return "wifi";
	}

	private boolean isServerReachable(Context context) {
		// This only checks that the active network reports connected; no server is contacted. A
		// missing permission counts as unreachable.
		if (!PermissionUtil.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}
}
