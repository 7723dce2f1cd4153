/*
 * Runs one update from check to installer. start() asks UpdateHelper.checkUpdate; an empty url
 * reports "no update" as success, otherwise the info is kept and the update dialog is posted to
 * the main thread. Confirming starts a DownLoadTask, whose success launches the package installer,
 * while any failure except a user cancel opens a retry dialog. goToInstall records that the
 * installer was launched, and updateContinue, called from UpdateManager.onResume, turns a return
 * from the installer into an "install failed" retry prompt. resultCallBack resets goToInstall
 * before forwarding each result.
 */
package com.ms.sdk.plugin.update.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.plugin.update.bean.UpdateInfo;
import com.ms.sdk.plugin.update.dialog.UpdateDialog;
import com.ms.sdk.plugin.update.helper.UpdateHelper;
import com.ms.sdk.plugin.update.report.normal.UpdateReport;
import com.ms.sdk.utils.MsFileProvider;

import java.io.File;

public class UpdateTask {
	private UpdateInfo mUpdateInfo;
	private String mApkPath;
	private Context mContext;
	/**
	 * This is set only after startActivity returns without throwing, and it is cleared by
	 * updateContinue or by any result passing through resultCallBack.
	 */
	private boolean goToInstall = false;
	public static final String TAG = "UPDATE:UpdateTask";


	private MsCallBack resultCallBack;

	public UpdateTask(final Context context,final MsCallBack callBack) {
		this.mContext = context;
		resultCallBack = new MsCallBack() {
			@Override
			public void onSuccess(String msg, Object value) {
				goToInstall = false;
				callBack.onSuccess(msg,value);
			}

			@Override
			public void onFail(int errCode, String msg, Object value) {
				goToInstall = false;
				callBack.onFail(errCode,msg,value);
			}
		};
	}

	public void start() {
		UpdateHelper.checkUpdate(new MsCallBack<UpdateInfo>() {
			@Override
			public void onSuccess(String msg, UpdateInfo value) {
				//url为空，就提示为最新版本
				if(TextUtils.isEmpty(value.url)){
					MSLog.d(TAG,"没有可更新版本");
					resultCallBack.onSuccess("没有可更新版本","");
					return;
				}
				// showUpdateDialog, downloadApk and downloadFailRetry all read mUpdateInfo and
				// depend on its being set here first.
				mUpdateInfo = value;
				showUpdateDialog();
			}

			@Override
			public void onFail(int errCode, String msg, Object value) {
				resultCallBack.onFail(errCode, msg, value);
			}
		});
	}

	private void showUpdateDialog() {
		// Building the dialog touches views, so the work is posted to the main thread.
		MsThreadUtil.postMainThread(new Runnable() {
			@Override
			public void run() {
				final UpdateDialog dialog = UpdateDialog.create(mContext).setTips(mUpdateInfo.updateTips);
				dialog.setConfirmListener("更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed here because UpdateDialog closes itself only on
						// cancel.
						dialog.dismiss();
						downloadApk();
					}
				});
				// 强制更新不显示取消按钮
				if (!mUpdateInfo.isForce()) {
					dialog.setCancelListener("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							resultCallBack.onFail(-22002, "用户取消更新", null);
						}
					});
				}
				dialog.show();
			}
		});
	}

	private void downloadApk() {
		DownLoadTask downLoadTask =
				new DownLoadTask(mContext, mUpdateInfo, UpdateHelper.UPDATE_DIR, UpdateHelper.generateApkName(mUpdateInfo.updateVersion), new MsCallBack<String>
						() {
					@Override
					public void onSuccess(String msg, String value) {
						mApkPath = value;
						install();
					}

					@UpdateReport(eventId = "update", eventParam = "download", eventParamValue = "fail")
					@Override
					public void onFail(int errCode, String msg, Object value) {
						//取消更新代码
						if (-22002 == errCode) {
							// Only the user-cancel code ends the update here. Every other code,
							// such as -22003 for no connection or -22004 for a CRC mismatch, falls
							// through to the retry dialog.
							resultCallBack.onFail(errCode, msg, value);
							return;
						}
						//再次下载提醒
						downloadFailRetry(msg);

					}
				});
		downLoadTask.start();
	}

	private void downloadFailRetry(final String failMsg) {
		MsThreadUtil.postMainThread(new Runnable() {
			@Override
			public void run() {
				final UpdateDialog dialog = UpdateDialog.create(mContext).setTips("更新失败,请重试");
				dialog.setConfirmListener("重试", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Retrying builds a new DownLoadTask, which reuses a downloaded file that
						// passes its CRC check instead of fetching it again.
						downloadApk();
					}
				});
				// 强制更新不显示取消按钮
				if (!mUpdateInfo.isForce()) {
					dialog.setCancelListener("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling a retry reports the cancel code with the original failure
							// message, for example "安装失败" when the dialog came from
							// updateContinue.
							resultCallBack.onFail(-22002, failMsg, null);
						}
					});
				}
				dialog.show();
			}
		});
	}

	private void install() {
		File apkFile = new File(mApkPath);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			Uri uri = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				String authority = mContext.getPackageName() + ".ms.update.fileProvider";
				uri = MsFileProvider.getUriForFile(mContext, authority, apkFile);
			} else {
				uri = Uri.fromFile(apkFile);
			}
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			mContext.startActivity(intent);
			goToInstall = true;
		} catch (Exception e) {
			resultCallBack.onFail(-22001, e.toString(), null);
			e.printStackTrace();
			// Deleting the package after a launch failure makes the next attempt download it
			// again.
			apkFile.delete();
		}
	}

	public void updateContinue() {
		// The flag is cleared before prompting, so one resume shows only one retry dialog. For
		// example, a user who leaves the installer gets "安装失败"; choosing retry reuses the file and
		// opens the installer again.
		if (goToInstall) {
			goToInstall = false;
			downloadFailRetry("安装失败");
		}
	}
}
