/*
 * Answers a WebView file-chooser request. onShowFileChooser keeps the page's callback and params
 * and, on Android 6 and later, asks for read-storage permission when it is missing before opening
 * the chooser intent. The host Activity must forward onRequestPermissionsResult and
 * onActivityResult here. answer then delivers the picked Uris, or null to cancel, and forgets the
 * callback.
 */
package com.ms.sdk.baseview.help;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件：需要时先申请读存储权限，再打开系统文件选择，结果交回网页
 */
public class MsWebFileChooserHelp {
    /**
     * Request codes that must not clash with the host Activity's own.
     */
    public static final int REQUEST_CHOOSE_FILE = 10086;
    public static final int REQUEST_PERMISSION = 10087;

    private final Activity mActivity;
    private ValueCallback<Uri[]> mFilePathCallback;
    private WebChromeClient.FileChooserParams mParams;

    public MsWebFileChooserHelp(Activity activity) {
        this.mActivity = activity;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        mFilePathCallback = filePathCallback;
        mParams = fileChooserParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            openChooser();
        }
        // true tells WebView this object takes the callback, which must later get the Uris or
        // null.
        return true;
    }

    private void openChooser() {
        try {
            mActivity.startActivityForResult(mParams.createIntent(), REQUEST_CHOOSE_FILE);
        } catch (Exception e) {
            // If the intent can't be started, the page gets null instead of waiting.
            answer(null);
        }
    }

    private void answer(Uri[] uris) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(uris);
            // Cleared so a second answer can't reach the same callback.
            mFilePathCallback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_FILE) {
            // parseResult gives null when the pick was canceled.
            answer(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        // An empty grantResults counts as a denial and cancels the pick.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openChooser();
        } else {
            answer(null);
        }
    }
}
