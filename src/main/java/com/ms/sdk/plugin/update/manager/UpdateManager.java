/*
 * Holds one lazily created UpdateManager that runs at most one UpdateTask at a time. update()
 * rejects a call while a task is held, wraps the caller's callback so that either result clears
 * the task before forwarding, starts the task, and then deletes the stored APK named after the
 * running app version. onResume passes activity resumes to the active task so it can react to a
 * return from the installer.
 */
package com.ms.sdk.plugin.update.manager;

import android.app.Activity;
import android.content.Context;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.ApplicationCache;
import com.ms.sdk.plugin.update.helper.UpdateHelper;
import com.ms.sdk.plugin.update.report.normal.UpdateReport;
import com.ms.sdk.plugin.update.task.UpdateTask;

import java.io.File;

public class UpdateManager {
  private UpdateTask mUpdateTask;
  public static final String TAG = "UPDATE:UpdataManager";

  /**
   * The holder class is loaded on the first get(), so JVM class initialization creates the
   * instance lazily and only once.
   */
  private static class SingleTonFifthInner {
    private static final UpdateManager SINGLETON = new UpdateManager();
  }

  public static UpdateManager get() {
    return SingleTonFifthInner.SINGLETON;
  }

  private UpdateManager() {
  }

  public synchronized void update(final Context context, final MsCallBack callBack) {
    if (mUpdateTask != null) {
      // A second update() while one is running fails at once with -11001; callBack must not be
      // null.
      callBack.onFail(-11001, "正在更新中", null);
      return;
    }
    mUpdateTask = new UpdateTask(context, new MsCallBack() {
      @Override
      public void onSuccess(String msg, Object value) {
        // Clearing the task before forwarding lets the caller start a new update from inside its
        // own callback.
        mUpdateTask = null;
        callBack.onSuccess(msg, value);
      }

      @UpdateReport(eventId = "update", eventParam = "update", eventParamValue = "fail")
      @Override
      public void onFail(int errCode, String msg, Object value) {
        mUpdateTask = null;
        callBack.onFail(errCode, msg, value);
      }
    });
    mUpdateTask.start();
    deleteOldApkFile();
  }

  /**
   * 删除当前版本的APK包
   */
  public void deleteOldApkFile(){
    // The router result is cast to String, and a null result skips deletion.
    Object appVersion = SDKRouter.getInstance().syncAction(ApplicationCache.get(), "coreData/getAppVersion",null);
    if(appVersion != null){
      String version = (String) appVersion;
      // The name uses the same generateApkName scheme that UpdateTask uses when it downloads, so
      // this removes a package for the version now running.
      File targetFile = new File(UpdateHelper.UPDATE_DIR, UpdateHelper.generateApkName(version));
      if(targetFile.exists()){
        targetFile.delete();
      }
    }
  }

  public void onResume(Activity activity) {
    // Only an active task receives the resume.
    if (mUpdateTask != null) {
      mUpdateTask.updateContinue();
    }
  }
}
