/*
 * Shows the real-name verification form and hands its actions to an AuthenticationPresenter, which
 * reads the entered name and ID back through the IAuthenticationView methods. beginTask builds the
 * views, shows the dialog and only then creates the presenter and gives it the caller's
 * SDKRouterCallBack. Typing in either field toggles the start button, and a consent checkbox gates
 * submission. The close button asks the presenter to report a cancel and dismiss. Loading, toasts
 * and dismissal are driven back from the presenter through the view methods.
 */
package com.ms.sdk.plugin.policy.function.authentication;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ms.sdk.base.router.sdk.SDKRouter;
import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.base.view.loading.LoadingDialogUtil;
import com.ms.sdk.utils.ToastUtils;

/**
 * Description: 实名认证界面
 */

public class AuthenticationDialog extends Dialog implements

        IAuthenticationContract.IAuthenticationView, View.OnClickListener {
    private static final String TAG = "d5g-AuthenticationDialog";
    private Context mContext;

    private Button btnStartAuthentication;
    private EditText etName;
    private EditText etIDCode;
    private TextView tvTip;
    private TextView tvTitle;
    private ImageButton ibBack;
    private ImageButton ibClose;

    /**
     * Mirrors the consent checkbox through the listener set in initView; it starts false, so
     * submission is refused until the box is ticked.
     */
    private boolean isChecked;//实名认证协议是否点击

    /**
     * Null until beginTask runs; onClick and niceClose call it directly, so the dialog must be
     * opened through beginTask and not with show alone.
     */
    private IAuthenticationContract.IAuthenticationPresenter mPresenter;

    public AuthenticationDialog(final Context context) {
        super(context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //关闭系统字体篡改
        setResourcesConfig(context);

        this.mContext = context;
    }

    //关闭系统字体篡改
    public static void setResourcesConfig(Context context) {
        // Pins fontScale to 1 so the system font-size setting does not enlarge this layout; for
        // example, 1.3 becomes 1. The change is made on the given context's Resources object, so
        // anything else using it is affected too. updateConfiguration is skipped when the scale is
        // already 1.
        Resources res = context.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1) { //非默认值
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == ResourceToolsUtils.getid("btn_authentication_start")) {
            startAuthentication();

        }

        if (vId == ResourceToolsUtils.getid("ib_banner_back")) {
            mPresenter.tryToBack();
        }

        // Close makes the presenter report a cancel to the callback before the dialog dismisses.
        if (vId == ResourceToolsUtils.getid("ib_banner_close")) {
            mPresenter.tryToClose();
        }
    }

    /**
     * 点击开始实名认证
     */
    private void startAuthentication() {
        // Consent is checked here rather than in the presenter; without it a toast is shown and
        // nothing is sent.
        if (!isChecked) {
            ToastUtils.showShort(ResourceToolsUtils.getString("ms_sdk_policy_ledou_authorization_tips2"));
            return;
        }
        mPresenter.startAuthentication();
    }

    /**
     * 显示界面
     */
    public void beginTask(SDKRouterCallBack routerCallBack) {

        // initView sets the content and listeners before show, and the presenter and callback are
        // attached right after; start returns the presenter itself so creation can be chained.
        initView();

        show();

        mPresenter = new AuthenticationPresenter(mContext, this).start();
        mPresenter.setListener(routerCallBack);
    }

    /**
     * 初始化view
     */
    private void initView() {

        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_authentication"));

        // Not cancelable, so the back key and outside taps cannot close the dialog; dismissal only
        // happens through presenter paths that report to the callback or pass it on.
        setCancelable(false);

        tvTip = findViewById(ResourceToolsUtils.getid("tv_authentication_tips"));
        tvTip.setMovementMethod(new ScrollingMovementMethod());// 设置滑动
        // The tip text comes from online config via the router and is cast to String; when it is
        // null or empty, the layout's own text is kept.
        String realNameTips = (String) SDKRouter.getInstance().syncAction(
                mContext, "onlineconfig/getRealNameContent", null);
        if (!TextUtils.isEmpty(realNameTips))
            tvTip.setText(realNameTips);

        tvTitle = findViewById(ResourceToolsUtils.getid("tv_banner_title"));
        tvTitle.setText(ResourceToolsUtils.getString("ms_sdk_policy_ledou_tv_verfied"));

        ibBack = findViewById(ResourceToolsUtils.getid("ib_banner_back"));
        ibClose = findViewById(ResourceToolsUtils.getid("ib_banner_close"));
        ibBack.setOnClickListener(this);
        ibClose.setOnClickListener(this);
        // Back is hidden because verification offers no back step; its listener is still
        // registered.
        ibBack.setVisibility(View.GONE);//实名不支持返回

        btnStartAuthentication = findViewById(ResourceToolsUtils.getid("btn_authentication_start"));
        btnStartAuthentication.setOnClickListener(this);
        etName = findViewById(ResourceToolsUtils.getid("tv_authentication_real_name"));
        etIDCode = findViewById(ResourceToolsUtils.getid("tv_authentication_id_card"));

        CheckBox cbAgree = findViewById(ResourceToolsUtils.getid("cb_agree"));
        cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AuthenticationDialog.this.isChecked = isChecked;

            }
        });

        // Both fields use the same watcher, which re-evaluates the button after every edit in
        // either field.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //不需要
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setButtonClickable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etIDCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //不需要
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setButtonClickable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 设置开始认证按钮是否可用
     */

    private void setButtonClickable() {
        // The button is enabled only when both fields are non-empty; for example, a name with an
        // empty ID keeps it disabled. Whitespace counts as content because nothing is trimmed.
        // Clickability and background are switched together.
        String name = getName();
        String idCard = getIDCard();
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idCard)) {
            btnStartAuthentication.setClickable(true);
            btnStartAuthentication.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_policy_ledou_ui_selector_btn_blue"));
        } else {
            btnStartAuthentication.setClickable(false);
            btnStartAuthentication.setBackgroundResource(ResourceToolsUtils.getDrawable("ms_sdk_policy_ledou_ui_bg_btn_blue_disable"));
        }
    }

    @Override
    public void dismissSelf() {
        dismiss();
    }

    /**
     * Closes the same way as the close button: the caller receives the cancel result, then the
     * dialog dismisses.
     */
    public void niceClose() {
        mPresenter.tryToClose();

    }

    @Override
    public void showLoadingBar() {
        LoadingDialogUtil.getInstance().showLoadingBar(mContext);
    }

    @Override
    public void closeLoadingBar() {
        LoadingDialogUtil.getInstance().closeLoadingBar();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showShort(message);
    }

    @Override
    public String getName() {
        // Returns the raw text without trimming; the presenter does its own empty checks and
        // uppercases the ID.
        return etName.getText().toString();

    }

    @Override
    public String getIDCard() {
        return etIDCode.getText().toString();
    }

}
