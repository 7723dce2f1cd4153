/*
 * Provides the shared base for the plugin's dialogs. Each constructor turns on hardware
 * acceleration, removes the title bar and resets the app's font scale to 1.0, all before any
 * content view is set. Dialogs are linked into a chain through lastDialog and nextDialog and hold
 * an assembler that finishes the flow. Subclasses receive work in beginTask, and safeLast and
 * safeNext pass the same task object along the chain, calling assembler.finish at either end.
 */
package com.ms.sdk.plugin.protocol.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

import com.ms.sdk.base.utils.ResourceToolsUtils;

/**
 * 所有dialog的基类
 */
public abstract class BaseDialog<T extends BaseTask> extends Dialog {

    protected BaseDialog lastDialog;    //上一个dialog


    protected BaseDialog nextDialog;    //下一个dialog


    protected BaseAssembler assembler;  //创建其的组装处理器

    public BaseDialog(Context context) {
        super(context , ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResourcesConfig(context);
    }

    public BaseDialog(Context context , int themeResId) {
        super(context , themeResId);
        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //去除title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setResourcesConfig(context);
    }

    /**
     * This is the only way a dialog receives its task. The chain methods call it on the
     * neighbouring dialog.
     */
    public abstract void beginTask(T task);

    /**
     *  设置下一个对话框
     */
    public void setNextDialog(BaseDialog nextDialog) {
        this.nextDialog = nextDialog;
    }

    /**
     *  设置上一个对话框
     */
    public void setLastDialog(BaseDialog lastDialog) {
        this.lastDialog = lastDialog;
    }

    /**
     *  设置组件装配器
     */
    public void setAssembler(BaseAssembler assembler) {
        this.assembler = assembler;
    }

    /**
     *  安全的显示上一个对话框
     *  如果上一个对话框不存在，就调用finish
     */
    public void safeLast(T task) {
        // When no previous dialog is linked, the assembler must already be set, because finish is
        // called on it. safeNext below has the same rule.
        if (lastDialog == null) {
            assembler.finish(task);
        } else {
            lastDialog.beginTask(task);
        }
    }

    /**
     *  安全的显示下一个对话框
     *  如果下一个对话框不存在，就调用finish
     */
    public void safeNext(T task) {
        if (nextDialog == null) {
            assembler.finish(task);
        } else {
            nextDialog.beginTask(task);
        }
    }

    /**
     * Forces fontScale back to 1.0 on the context's Resources so dialog text ignores the system
     * font size. For example, a scale of 1.3 becomes 1.0. updateConfiguration runs only when the
     * scale differs from 1.0.
     */
    public static void setResourcesConfig(Context context){
        Resources resources = context.getResources();
        if (resources != null){
            Configuration config = resources.getConfiguration();
            if (config != null && config.fontScale != 1.0f){
                config.fontScale = 1.0f;
                resources.updateConfiguration(config,resources.getDisplayMetrics());
            }
        }
    }
}
