/*
 * Joins the rights into one HTML string, a bold title over its text per paragraph, and shows it in
 * a RichTextDialog whose close reports success to the given callback.
 */
package com.ms.sdk.plugin.policy.function.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.bean.PrivacyRightBean;
import com.ms.sdk.plugin.policy.function.common.RichTextDialog;

import java.util.List;

/**
 * The player's privacy rights, one titled paragraph each, in a rich-text dialog.
 */
public class PrivacyRightDialog {

    private final Context context;
    private final SDKRouterCallBack callBack;

    public PrivacyRightDialog(Context context, SDKRouterCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void show(List<PrivacyRightBean.ValueBean> rights) {
        StringBuilder content = new StringBuilder();
        for (PrivacyRightBean.ValueBean right : rights) {
            // Titles are HTML-escaped and a null title becomes "null"; the text is appended as is,
            // so its markup stays. Example: title "A&B" with text "x" gives
            // <p><b>A&amp;B</b><br>x</p>.
            content.append("<p><b>").append(TextUtils.htmlEncode(String.valueOf(right.getTitle())))
                    .append("</b><br>").append(right.getContext()).append("</p>");
        }
        new RichTextDialog.Builder(context)
                .setTitle(ResourceToolsUtils.getString("ms_sdk_policy_ledou_privacy_right_title"))
                .setContent(content.toString())
                .setCallBack(callBack)
                .build().show();
    }
}
