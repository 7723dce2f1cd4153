/*
 * Downloads a file over HTTP on its own thread into a .tmp file and renames it to its final name
 * once every byte has arrived. An existing .tmp file is resumed from its current length with a
 * Range request. The worker thread reports each stage by posting integer codes to a main-looper
 * Handler, which drives an UpdateDialog and calls the overridable onSuccess, onFail and onCancel
 * hooks on the UI thread. On an exception the worker blocks on a lock condition while the main
 * thread shows a retry dialog; a retry runs the download again from the current .tmp length.
 * cancelDownload sets a volatile flag that the read loop polls.
 */
package com.ms.sdk.plugin.update.utils;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ms.sdk.base.callback.MsCallBack;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.plugin.update.dialog.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadThread extends Thread {
    private UpdateDialog mProgressDialog;
    private Context mContext;
    /**
     * Expected total size in bytes, including any bytes already in the .tmp file when resuming;
     * both the progress percentage and the completion check compare against it.
     */
    private long mFileSize;
    /**
     * Written by the worker thread and read by the main-thread handler to compute progress.
     */
    private long mDownLoadedSize;
    private String mDownloadUrl;
    /**
     * Points at the .tmp file while downloading and at the renamed final file after success.
     */
    private File mFile;

    private String mTargetDirPath;
    private String mTargetFileName;
    private boolean mIsCancelable = true;

    private boolean mForeground;

    private static final String TAG = "UPDATE:DownloadThread";

    private final MsCallBack mCallBack;
    private final boolean force;
    Lock lock;
    /**
     * Signalled by the retry dialog's buttons to wake the worker blocked in the exception path of
     * downFile.
     */
    Condition condition;
    /**
     * Only the retry button sets this to true; the worker consumes it with getAndSet(false) to
     * decide between downloading again and ending.
     */
    AtomicBoolean isContinue = new AtomicBoolean(false);


    static final int FILE_CAN_NOT_CREATE = 1;
    static final int NET_ERROR = 2;
    static final int NOT_ENOUGH_SPACE = 3;
    static final int NO_SDCARD = 4;

    /**
     * Runs on the main looper, so every dialog and hook call happens on the UI thread. Codes: 3
     * builds the progress dialog, 0 shows it, 1 updates progress, 2 is success, -1 is cancel, -2
     * is failure with obj as the tip, and -3 is the retry prompt after an exception.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            switch (message.what) {
                // Replaces the progress dialog with a retry prompt; the retry button sets the flag
                // before signalling so that the woken worker sees it.
                case -3:
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    final UpdateDialog dialog = UpdateDialog.create(mContext);
                    dialog.setTips("当前资源下载中断，请点击重试继续下载！").setConfirmListener("重试下载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                lock.lock();
                                //重试下载
                                isContinue.compareAndSet(false, true);
                                condition.signalAll();
                            } finally {
                                lock.unlock();
                            }
                            dialog.dismiss();
                        }
                    });
                    // Forced updates get no cancel button, so the worker can only be woken by a
                    // retry.
                    if (!force) {
                        dialog.setCancelListener("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Signals without setting the retry flag, so the woken worker
                                // leaves downFile and the thread ends; the callback then receives
                                // -22002.
                                try {
                                    lock.lock();
                                    condition.signalAll();
                                } finally {
                                    lock.unlock();
                                }
                                mCallBack.onFail(-22002,"用户取消更新", null);
                            }
                        });
                    }
                    dialog.show();
                    break;
                case -1:
                    MSLog.d(TAG, "download canceled");
                    if (mForeground) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                            MSLog.d(TAG, e.toString());
                        }
                    }
                    onCancel();
                    break;
                case -2:
                    MSLog.d(TAG, "download failed");
                    if (mForeground) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {
                            MSLog.d(TAG, e.toString());
                        }
                    }
                    String tip = (String) message.obj;
                    onFail(tip);
                    break;
                case 0:
                    MSLog.d(TAG, "download start...");
                    if (-1 != mFileSize) {
                        if (mForeground) {
                            try {
                                mProgressDialog.show();
                            } catch (Exception e) {
                                MSLog.d(TAG, e.toString());
                            }
                        }
                    }
                    break;
                case 1:
                    if (-1 != mFileSize) {
                        // Multiplying before dividing keeps the integer percentage from collapsing
                        // to zero: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                        // 25.
                        int result = (int) (mDownLoadedSize * 100 / mFileSize);
                        mProgressDialog.setProgress(result);
                        MSLog.d(TAG, "download progress..." + result);
                    }
                    break;
                case 2:
                    MSLog.d(TAG, "download success");
                    // By the time this message is posted, mFile already holds the renamed path.
                    onSuccess(mFile.getAbsolutePath());
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        MSLog.d(TAG, e.toString());
                    }
                    break;
                case 3:
                    initProgress();
                    break;
            }
        }
    };

    private volatile boolean mCanceled = false;

    public DownloadThread(Context context,
                          String downloadUrl,
                          String targetDirPath,
                          String targetFileName,
                          boolean force,
                          boolean isCancelable,
                          boolean foreground,
                          MsCallBack callBack) {
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.mContext = context;
        this.mDownloadUrl = downloadUrl;
        this.mTargetDirPath = targetDirPath;
        this.mTargetFileName = targetFileName;
        this.mForeground = foreground;
        this.mIsCancelable = isCancelable;
        this.force = force;
        this.mCallBack = callBack;
        // Posting code 3 from the constructor, before the thread can post code 0, puts the
        // dialog's creation ahead of its show on the shared main-thread queue.
        mHandler.removeMessages(3);
        mHandler.sendEmptyMessage(3);
    }

    private void initProgress() {
        mProgressDialog = UpdateDialog.create(mContext)
                .setTitle("正在下载")
                .showProgressBar();
    }

    /**
     * Posts -2 with a fixed tip string, dropping any still-pending -2 so that queued failures
     * collapse into one report.
     */
    private void onFail(int errCode) {
        Message message = Message.obtain();
        message.obj = "erro";
        message.what = -2;
        mHandler.removeMessages(-2);
        mHandler.sendMessage(message);
    }


    /**
     * Exceptions that escape downFile, such as the RuntimeException thrown when the retry wait is
     * interrupted, end as a failure report.
     */
    public void run() {
        try {
            downFile();
        } catch (Exception e) {
            onFail(NET_ERROR);
            MSLog.d(TAG, e.toString());
        }
    }

    protected File getFile() {
        return mFile;
    }

    /**
     * Streams the URL into the .tmp file; on any exception it waits for the user's retry or cancel
     * and may call itself again.
     */
    private void downFile() {
        URLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean rangeAvailable = true;
        int startLen = 0;
        try {
            File file = new File(mTargetDirPath, mTargetFileName + ".tmp");
            mFile = file;
            // A new file starts at byte zero. An existing .tmp file is resumed from its length, so
            // 1,048,576 bytes on disk yields the header Range: bytes=1048576-.
            if (!file.exists()) {
                file.createNewFile();
                rangeAvailable = false;
            } else {
                startLen = (int) file.length();
                MSLog.d(TAG, "fileName:" + mTargetFileName + " exist startLen:" + startLen);
                rangeAvailable = true;
            }
            mHandler.sendEmptyMessage(0);
            URL url = new URL(mDownloadUrl);
            // Routes the request through the system HTTP proxy when both a host and a port are
            // configured.
            String host = Proxy.getHost(mContext);
            int port = Proxy.getPort(mContext);
            if (host != null && port != -1) {
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port));
                urlConnection = url.openConnection(proxy);
            } else {
                urlConnection = url.openConnection();
            }

            urlConnection.setConnectTimeout(10 * 1000);
            // Asks for an unencoded body so that the reported length matches the bytes that are
            // written.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            if (startLen != -1 && startLen != 0 && rangeAvailable) {
                urlConnection.addRequestProperty("Range", "bytes=" + startLen + "-");
            }
            long len = 0;
            // Android API 24 后推荐使用 getContentLengthLong
            if (Build.VERSION.SDK_INT >= 24) {
                len = urlConnection.getContentLengthLong();
                MSLog.d(TAG, "getContentLengthLong len:" + len);
            } else {
                len = getContentLengthFromHeader(urlConnection);
                MSLog.d(TAG, "getContentLengthFromHeader len:" + len);
            }
            // Without a usable length the download can be neither sized nor verified, so it fails
            // at once.
            if (len == -1 || len == 0) {
                mCanceled = true;
                onFail(NET_ERROR);
                return;
            }
            // a server that ignores Range answers 200 with the whole file: start the file over
            if (rangeAvailable && urlConnection instanceof HttpURLConnection
                    && ((HttpURLConnection) urlConnection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                rangeAvailable = false;
                mDownLoadedSize = 0;
            }
            // When resuming, the kept prefix is added: 1,048,576 bytes on disk plus a 206 body of
            // 4,000,000 gives 5,048,576. A fresh or restarted download uses len alone.
            mFileSize = len + (!rangeAvailable ? 0 : startLen);

            is = urlConnection.getInputStream();
            if (is == null) {
                onFail(NET_ERROR);
                return;
            }

            // Appends when resuming and truncates otherwise, so a 200 reply overwrites the old
            // partial data.
            fos = new FileOutputStream(mFile, rangeAvailable);
            byte[] buf = new byte[4096];
            int read = -1;
            int count = 0;
            if (rangeAvailable) {
                mDownLoadedSize = startLen;
            }
            while ((read = is.read(buf)) != -1) {
                fos.write(buf, 0, read);
                mDownLoadedSize += read;
                count += read;
                // Progress is posted about every 128 KiB, and removing any pending code 1 stops
                // stale updates from piling up in the queue.
                if (count >= 128 * 1024) {
                    if (!mCanceled) {
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(1);
                        count = 0;
                    }
                }
                // Checked after each buffer, so a cancel stops within one 4096-byte read; bytes
                // already written stay in the .tmp file.
                if (mCanceled) {
                    break;
                }
            }

            // Only an exact byte match counts as complete. A short stream that was not cancelled
            // is a failure, and a cancelled one reports nothing here because cancelDownload
            // already posted -1.
            if (mFileSize == mDownLoadedSize) {
                String fileName = mFile.getAbsolutePath();
                // Dropping .tmp gives the final name, which is the path onSuccess receives.
                if (fileName.contains(".tmp")) {
                    File downloadedFile = new File(fileName.replace(".tmp", ""));
                    mFile.renameTo(downloadedFile);
                    mFile = downloadedFile;
                }
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessage(2);
            } else if (!mCanceled) {
                onFail(NET_ERROR);
            }
        } catch (Exception e) {
            // Network and file errors do not fail outright: the worker posts -3 and blocks until a
            // dialog button signals the condition.
            MSLog.e(TAG, "后台下载异常，e:" + e.getClass().getName()+", "+e.getMessage());
            mHandler.removeMessages(-3);
            mHandler.sendEmptyMessage(-3);
            try {
                lock.lock();
                condition.await();
            } catch (InterruptedException e1) {
                throw new RuntimeException(e1);
            } finally {
                lock.unlock();
            }
            // reset the retry flag so a later cancel is not taken as a retry
            if (isContinue.getAndSet(false)) {
                // The recursive call reopens the .tmp file and resumes from its current length.
                downFile();
            }
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads Content-Length by hand for API levels below 24 and returns -1 when the header is
     * absent. A non-numeric value throws NumberFormatException, which downFile turns into the
     * retry dialog.
     */
    private long getContentLengthFromHeader(URLConnection conn) {
        long result = -1;
        String contentLengthstr = null;
        List<String> list = conn.getHeaderFields().get("content-Length");
        if (list != null && !list.isEmpty()) {
            contentLengthstr = list.get(0);
            if (contentLengthstr != null) {
                result = Long.parseLong(contentLengthstr);
            }
        }
        return result;
    }


    /**
     * Callable from any thread: the volatile flag stops the read loop after its current buffer,
     * and the -1 message dismisses the dialog and calls onCancel on the main thread.
     */
    public void cancelDownload() {
        mCanceled = true;
        mHandler.removeMessages(-1);
        mHandler.sendEmptyMessage(-1);
    }

    /**
     * This hook and the two below are invoked by the main-thread handler.
     */
    public void onCancel() {
        // can be overriden by host
    }

    protected void onFail(String failTip) {
        //implement this in your own onFail
    }

    public void onSuccess(String path) {
        // may be overriden by host
    }
}
