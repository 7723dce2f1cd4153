/*
 * Adjusts a web dialog's window. setFullScreen hides the status and navigation bars and lets
 * content fill a display cutout, and adapterBar brings the status bar back. softInputProc keeps
 * content above the soft keyboard by padding its container.
 */
package com.ms.sdk.baseview.help;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 网页弹窗的窗口适配：全屏或显示状态栏，软键盘弹出时把内容抬到键盘之上
 */
public class MsUIAdapterHelp {
    private final Activity mActivity;

    public MsUIAdapterHelp(Activity activity) {
        this.mActivity = activity;
    }

    /** Pads the container's bottom by the keyboard's height while the keyboard covers it. */
    public void softInputProc(final FrameLayout container) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                container.getWindowVisibleDisplayFrame(visible);
                int rootHeight = container.getRootView().getHeight();
                // Example: root 2000 px with the visible frame ending at 1200 leaves 800 covered.
                int covered = rootHeight - visible.bottom;
                // Only a cover larger than a quarter of the root counts as the keyboard. 800 > 500
                // pads by 800, while a 120 px navigation bar pads nothing.
                int padding = covered > rootHeight / 4 ? covered : 0;
                // Setting padding triggers another layout and so this listener again; the check
                // stops that from repeating.
                if (container.getPaddingBottom() != padding) {
                    // Left, top and right padding are reset to 0.
                    container.setPadding(0, 0, 0, padding);
                }
            }
        });
    }

    public void setFullScreen(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // From Android 9, content may extend into the display cutout along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // With immersive sticky, the bars show briefly after a swipe from the edge and then hide
        // again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /** Keeps the status bar shown and the content below it. */
    public void adapterBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
