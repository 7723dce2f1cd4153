/*
 * Built only through Builder, which collects the context, title, HTML content and callback; build
 * passes the builder to the private constructor, which inflates the layout and wires the close
 * button. The dialog cannot be cancelled, so the close button is the only way out, and build does
 * not show the dialog.
 */
package com.ms.sdk.plugin.policy.function.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.ms.sdk.base.router.sdk.SDKRouterCallBack;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.policy.function.authentication.AuthenticationDialog;

/**
 * A title over a scrolling rich (HTML) text; closing reports success to the callback.
 */
public class RichTextDialog extends Dialog {

    private RichTextDialog(Builder builder) {
        super(builder.context, ResourceToolsUtils.getStyle("MsSdkStyleLoginDialog"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        AuthenticationDialog.setResourcesConfig(builder.context);
        setContentView(ResourceToolsUtils.getLayout("ms_sdk_policy_ledou_ui_dialog_rich_text"));
        setCancelable(false);
        ((TextView) findViewById(ResourceToolsUtils.getid("tv_rich_text_title"))).setText(builder.title);
        TextView content = findViewById(ResourceToolsUtils.getid("tv_rich_text_content"));
        // Null content becomes an empty text instead of reaching Html.fromHtml.
        content.setText(Html.fromHtml(builder.content == null ? "" : builder.content));
        // Makes links inside the HTML tappable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(ResourceToolsUtils.getid("btn_rich_text_close")).setOnClickListener(v -> {
            // Dismissed first; the callback then gets onSuccess with "close" and an empty string.
            dismiss();
            // Without a callback, closing only dismisses.
            if (builder.callBack != null) {
                builder.callBack.onSuccess("close", "");
            }
        });
    }

    public static class Builder {
        /**
         * Fixed at construction; the other fields stay null until set, and a null title shows as
         * empty text.
         */
        private final Context context;
        private String title;
        private String content;
        private SDKRouterCallBack callBack;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCallBack(SDKRouterCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public RichTextDialog build() {
            return new RichTextDialog(this);
        }
    }
}
