/*
 * Shows a permission-explanation page with protocol links and accept and decline buttons before
 * the app continues. onCreate first hides system bars and allows drawing into the cutout. It then
 * closes duplicate launches that are not the task root. If the protocol was already accepted, it
 * skips ahead. Otherwise it picks a full-page or dialog layout, depending on whether a background
 * image exists in assets, and then fills the text and the permission grid. Accept calls
 * ExplainUtils.saveAndNext. Decline opens ExplainConfirmDialog.
 */
package com.ms.sdk.plugin.explain;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixlavik.zenvidex.utilities.basic.utils.ContextUtil;
import com.ms.sdk.base.event.lifecycles.MsldLifecycleUpdata;
import com.ms.sdk.base.log.MSLog;
import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.utils.MsThreadUtil;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.explain.notch.NotchScreenManager;
import com.ms.sdk.plugin.explain.util.ExplainUtils;
import com.ms.sdk.utils.ReflectUtils;
import com.ms.sdk.utils.ScreenUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明页面
 *
 * 展示权限说明及协议入口
 */
public class ExplainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "ExplainActivity";

    private ImageView ivBg;
    /**
     * Set by setWindowStyle when a background image is found. It picks the dialog layouts and the
     * narrower grid column widths.
     */
    private boolean isDialog = false;

    private TextView tvDescribe;
    private GridView gridView;
    private SimpleAdapter simpleAdapter;
    private List<Map<String, String>> gridViewDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ResourceToolsUtils.getStyle("ms_sdk_explain_style_window"));
        ExplainUtils.setSystemUiVisibility(getWindow().getDecorView());
        //允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The WindowInsetsController path exists only from API 30. Bars hidden here come back
        // briefly on a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getWindow().getDecorView().getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.statusBars());
            insetsController.hide(WindowInsets.Type.navigationBars());
            insetsController.hide(WindowInsets.Type.systemBars());
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));

        // 非任务根页面时:从桌面启动直接关闭,YSDK渠道转发onNewIntent后关闭
        if (!isTaskRoot()) {
            MSLog.i(TAG,"!isTaskRoot()");
            // Source bounds are set when a launcher starts the activity, so a non-null value marks
            // a launcher start. That duplicate page is closed.
            boolean fromLauncher = getIntent().getSourceBounds() != null;
            MSLog.i(TAG,"fromLauncher:" + fromLauncher);
            if (fromLauncher) {
                finish();
                return;
            } else {
                if (isYSDK()) {
                    MSLog.i(TAG,"isYSDK:true");
                    // Forwards the intent as onNewIntent to the lifecycle listeners before
                    // closing, so the channel code still receives it.
                    MsldLifecycleUpdata.get().onNewIntent(this, getIntent());
                    finish();
                    return;
                }
            }
        }

        // After acceptance no layout is built. The next step runs after 300 ms on the main thread.
        if(ExplainUtils.isCheckProtocal(this)) {
            MsThreadUtil.postDelayedMainThread(new Runnable() {
                @Override
                public void run() {
                    ExplainUtils.toNext(ExplainActivity.this);
                }
            },300L);
            return;
        }
        // Order matters: setWindowStyle sets the content view and isDialog. initView needs that
        // content view for its findViewById calls, and initGirdView needs isDialog for its column
        // widths.
        setWindowStyle();
        initView();
        initGirdView();
    }

    /**
     * Detects the channel by class presence. Any failure to load the class by reflection counts as
     * not YSDK.
     */
    private boolean isYSDK(){
        try{
            ReflectUtils.reflect("com.ms.sdk.plugin.channel.ysdk.MsYsdkProvider");
            return true;
        }catch (Exception e){
            MSLog.d(TAG,e.getMessage());
            return false;
        }
    }

    private void initView() {
        MSLog.i(TAG, "init");

        tvDescribe = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_tv_describe"));
        // LinkMovementMethod is needed for the ClickableSpans in the text to get taps.
        tvDescribe.setMovementMethod(LinkMovementMethod.getInstance());
        tvDescribe.setText(getTvContent());

        //确定、取消
        View btnYes = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_btn_yes"));
        View btnNo = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_btn_no"));
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);

        ExplainUtils.setResourcesConfig(this);

        // 初始化刘海屏
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        ExplainUtils.initEnv(getApplication());

        // Asks the protocol module through the router to set up its configuration. No parameters
        // and no callback are passed.
        SDKRouter.getInstance().action(this, "protocol/initConfig",null, null);
    }

    private void setWindowStyle() {
        long t = System.currentTimeMillis();
        MSLog.d(TAG, "setWindowStyle start:" + t);
        try {
            // bg.png is tried first and bg.jpg second, both under msld/res in assets. Any bitmap
            // found switches to the dialog layouts.
            Bitmap bgBitmap = getBgBitmap("bg.png");
            if (bgBitmap == null) {
                bgBitmap = getBgBitmap("bg.jpg");
            }
            MSLog.d(TAG, "setWindowStyle --> bitmap:" + bgBitmap);
            if (bgBitmap == null) {
                //横竖屏
                boolean isLandscape = ScreenUtils.isLandscape();
                int layoutId = ResourceToolsUtils.getLayout(isLandscape ? "ms_sdk_explain_main_l" : "ms_sdk_explain_main_p");
                setContentView(layoutId);
            } else {
                isDialog = true;
                //横竖屏
                boolean isLandscape = ScreenUtils.isLandscape();
                int layoutId = ResourceToolsUtils.getLayout(isLandscape ? "ms_sdk_explain_main_dialog_l" : "ms_sdk_explain_main_dialog_p");
                setContentView(layoutId);
                ivBg = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_iv_bg"));
                ivBg.setImageBitmap(bgBitmap);
            }
        } catch (Exception e){
            MSLog.i(TAG, "setWindowStyle e:" + e.getMessage());
        }
        MSLog.d(TAG, "setWindowStyle time:" + (System.currentTimeMillis() - t));
    }

    private Bitmap getBgBitmap(String name) {
        try (InputStream is = getResources().getAssets().open("msld/res/"  + name)) {
            // Returns null when the asset is missing or the open fails. The caller reads null as
            // no background.
            return BitmapFactory.decodeStream(is);
        }catch (Exception e){
            MSLog.i(TAG, name + " no exist, e:" + e.getMessage());
        }
        return null;
    }

    private void initGirdView() {
        // Lays all entries out in a single row, one column per entry, with no stretching. The grid
        // width is n columns plus n-1 gaps of 8dp. For example, three entries in portrait
        // full-page mode give 3*153 + 2*8 = 475dp, converted to pixels.
        gridViewDataList = ExplainUtils.getExplainDataList(this);

        gridView = findViewById(ResourceToolsUtils.getid("ms_sdk_explain_gv_permission"));
        int horizontalSpacing = ContextUtil.dip2px(this, 8);
        int columnWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnWidth = isDialog ? ContextUtil.dip2px(this, 240) : ContextUtil.dip2px(this, 288);
        } else {
            columnWidth = isDialog ? ContextUtil.dip2px(this, 144) : ContextUtil.dip2px(this, 153);
        }

        int gridViewWidth = gridViewDataList.size() * columnWidth + (gridViewDataList.size() - 1) * horizontalSpacing;
        gridView.getLayoutParams().width = gridViewWidth;
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(gridViewDataList.size());

        // The map keys name and des fill the item's name and description views in that order.
        String[] from = {"name", "des"};
        int[] to = {
                ResourceToolsUtils.getid("ms_sdk_explain_tv_item_name"),
                ResourceToolsUtils.getid("ms_sdk_explain_tv_item_des")};
        simpleAdapter = new SimpleAdapter(
                this,
                gridViewDataList,
                ResourceToolsUtils.getLayout(isDialog ?
                        "ms_sdk_explain_permission_dialog_item" : "ms_sdk_explain_permission_item"),
                from,
                to);

        gridView.setAdapter(simpleAdapter);
    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by resource name at runtime, so both buttons are compared with getid
        // rather than with constants.
        final int id = v.getId();
        if (id == ResourceToolsUtils.getid("ms_sdk_explain_btn_yes")) {
            ExplainUtils.saveAndNext(this);
        } else if (id == ResourceToolsUtils.getid("ms_sdk_explain_btn_no")) {

            // The empty agree callback means agreeing in the dialog only closes it, and this page
            // stays on screen.
            new ExplainConfirmDialog(this, isDialog, new ExplainConfirmDialog.CallBack() {
                @Override
                public void agree() {
                }
            }).beginTask();
        }
    }

    /**
     * All span ranges are fixed character offsets into the string resource. Editing or translating
     * the text needs these offsets updated. A string shorter than 710 characters makes setSpan
     * throw IndexOutOfBoundsException. The span at 424 to 431 only makes text bold and is not
     * clickable.
     */
    private SpannableStringBuilder getTvContent() {
        String str = ResourceToolsUtils.getString("ms_sdk_explain_text_tv_describe");
        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        ss.setSpan(new TextAppearanceSpan(this, ResourceToolsUtils.getStyle("ms_sdk_explain_style_span")), 108, 112, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview的样式
        ss.setSpan(new TextAppearanceSpan(this, ResourceToolsUtils.getStyle("ms_sdk_explain_style_span")), 113, 117, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview的样式
        ss.setSpan(new TextAppearanceSpan(this, ResourceToolsUtils.getStyle("ms_sdk_explain_style_span")), 118, 124, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview的样式
        ss.setSpan(new TextAppearanceSpan(this, ResourceToolsUtils.getStyle("ms_sdk_explain_style_span")), 706, 710, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview的样式
        ss.setSpan(new StyleSpan(Typeface.BOLD), 424, 431, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview的样式

        ClickableSpan clickableSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showProtocol("2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the default link color from super but removes the underline and the
                // shadow. The same is done in the three spans below.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpanService = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showProtocol("1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpanChild = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showProtocol("3");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        ClickableSpan clickableSpanPrivacy2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showProtocol("2");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Each clickable range opens the protocol page with the type string given in its onClick:
        // "2" for the first and last ranges, "1" and "3" for the middle two.
        ss.setSpan(clickableSpanPrivacy, 108, 112, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview可点击
        ss.setSpan(clickableSpanService, 113, 117, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview可点击
        ss.setSpan(clickableSpanChild, 118, 124, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview可点击
        ss.setSpan(clickableSpanPrivacy2, 706, 710, Spannable.SPAN_INCLUSIVE_INCLUSIVE);//设置指定位置textview可点击
        return ss;
    }

    private void showProtocol(String protocolType) {
        MSLog.d(TAG, "showProtocol");
        // The router takes a map of parameters. Only protocolType is sent, so the capacity is 1.
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("protocolType", protocolType);
        SDKRouter.getInstance().action(this, "protocol/showProtocol", map, null);
        // A transparent highlight color stops the tapped range from staying highlighted after the
        // link opens.
        tvDescribe.setHighlightColor(Color.TRANSPARENT);
    }

    private void showPrivacySpecificationThirdPartyShare() {
        MSLog.d(TAG, "showPrivacySpecificationThirdPartyShare");
        SDKRouter.getInstance().action(this, "policy/showThirdInfoShare", null, null);
        tvDescribe.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the page can only be left through its buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //屏蔽返回按钮
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
