/*
 * Base for the update dialogs. Its constructor applies a style looked up by name, turns on
 * hardware acceleration, removes the title, forces font scale 1, inflates layout() as the content
 * view and finally calls initViews(). Subclass hooks therefore run before the subclass constructor
 * body. The dialog width is fixed in a task posted to the content view.
 */
package com.ms.sdk.plugin.update.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ms.sdk.base.utils.ResourceToolsUtils;

public abstract class BaseDialog extends Dialog {
  protected abstract int layout();

  protected abstract void initViews();

  public BaseDialog(final Context context) {
	  super(context, ResourceToolsUtils.getStyle("MsSdkStyleUpdateDialog"));
	  getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


    // 去掉标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The font scale is forced before inflation so that the text sizes in the inflated views use
    // scale 1.
    this.setResourcesConfig(context);
    final int layout = layout();
    final View contentView = LayoutInflater.from(context).inflate(layout, null);
    // 布置好界面之后，再设置弹框宽度
    setContentView(contentView);
    // The runnable runs later on the view's thread, after the constructor and therefore after
    // initViews() have finished.
    contentView.post(new Runnable() {
      @Override
      public void run() {
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int width = 1260;
        int baseWidth = 1440;
        // Screens at least 1440 px wide get 1260 px, and narrower screens get the same ratio, for
        // example 1080 / 1440 * 1260 = 945 px.
        if (screenWidth < baseWidth) {
          width = (int) ((float) screenWidth / baseWidth * width);
        }
        layoutParams.width = width;
        contentView.setLayoutParams(layoutParams);
      }
    });

    initViews();
  }

  public int dip2px(float dpValue) {
    final float scale = this.getContext().getResources().getDisplayMetrics().density;
    // Adding 0.5 rounds to the nearest pixel, for example 10 dp at density 2.75 gives 27.5 + 0.5,
    // which truncates to 28.
    return (int) (dpValue * scale + 0.5f);
  }

  // 将字体缩放比例固定为1
  public static void setResourcesConfig(Context context){
    Resources resources = context.getResources();
    if(resources != null){
      Configuration configuration = resources.getConfiguration();
      // This changes the configuration of the given context's Resources, so other views that share
      // those Resources also get scale 1, and nothing restores the previous value.
      if(configuration != null && configuration.fontScale != 1.0f){
        configuration.fontScale = 1;
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
      }
    }
  }



}
