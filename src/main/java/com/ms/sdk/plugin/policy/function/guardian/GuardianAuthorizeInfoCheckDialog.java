/*
 * Collects the guardian's name and ID number and passes them on without validating them. Next
 * trims both fields and sends event 2, with a map keyed realName and identificationNumber, to the
 * shared GuardianGlobalListener, which decides whether to continue. Back only dismisses this
 * dialog.
 */
package com.ms.sdk.plugin.policy.function.guardian;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ms.sdk.base.utils.ResourceToolsUtils;

import java.util.HashMap;
import java.util.Map;

public class GuardianAuthorizeInfoCheckDialog extends Dialog implements View.OnClickListener{

    private EditText edtGuardianName;
    private EditText edtGuardianIdCard;

    private final GuardianGlobalListener listener;

    public GuardianAuthorizeInfoCheckDialog(Context context, GuardianGlobalListener listener) {
        // The theme id is resolved by resource name from the context's own package.
        super(context, context.getResources().getIdentifier(
                "MsSdkStyleLoginDialog", "style", context.getPackageName()));
        this.listener = listener;

        //开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //关闭系统字体篡改
        setResourcesConfig(context);
        // Views are built in the constructor, so the dialog can be shown any time after creation
        // and the edit fields are set before any click.
        initView();
    }

    /**
     * Same font-scale pinning as in the verification dialog: a non-default fontScale on the
     * context's Resources is reset to 1.
     */
    public void setResourcesConfig(Context context) {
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

    private void initView() {
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_guardian_authorization_info"));
        setCancelable(false);

        View btnBack = findViewById(ResourceToolsUtils.getid("ib_banner_back"));
        btnBack.setOnClickListener(this);

        View btnNext = findViewById(ResourceToolsUtils.getid("btn_next"));
        btnNext.setOnClickListener(this);

        edtGuardianName = findViewById(ResourceToolsUtils.getid("edt_guardian_name"));
        edtGuardianIdCard = findViewById(ResourceToolsUtils.getid("edt_guardian_id_card"));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceToolsUtils.getid("ib_banner_back")) {
            // Back sends no event, so the listener learns nothing and only this dialog closes.
            dismiss();
        } else if (v.getId() == ResourceToolsUtils.getid("btn_next")) {
            Map<String, String> map = new HashMap<>();
            String name = edtGuardianName.getText().toString().trim();
            String idCard = edtGuardianIdCard.getText().toString().trim();
            map.put("realName", name);
            map.put("identificationNumber", idCard);
            listener.onEvent(2,map);
        }
    }
}
