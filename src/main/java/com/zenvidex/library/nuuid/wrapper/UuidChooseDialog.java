/*
 * Wraps AlertDialog.Builder in a fluent builder whose two buttons report through one listener
 * type: confirm passes true and cancel passes false, so one listener can tell them apart. Nothing
 * here shows the dialog; create returns it for the caller to show.
 */
package com.zenvidex.library.nuuid.wrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 存储权限说明弹窗：标题、内容、确认与取消两个按钮
 */
public class UuidChooseDialog {

    /**
     * isChecked tells which button fired, not the state of a checkbox.
     */
    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, boolean isChecked);
    }

    public static class Builder {
        private final AlertDialog.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            mBuilder.setTitle(title);
            // Each setter returns this so calls can be chained.
            return this;
        }

        public Builder setMessage(String message) {
            mBuilder.setMessage(message);
            return this;
        }

        public Builder setConfirmButton(String text, final OnDialogClickListener listener) {
            mBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener is captured when the button is set, so a null listener fails
                    // only when that button is clicked.
                    listener.onClick(dialog, true);
                }
            });
            return this;
        }

        public Builder setCancelButton(String text, final OnDialogClickListener listener) {
            mBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(dialog, false);
                }
            });
            return this;
        }

        /** @param cancelable whether back or a touch outside closes the dialog */
        public AlertDialog create(boolean cancelable) {
            // Must be set before create(), which applies the builder's settings to the new dialog.
            mBuilder.setCancelable(cancelable);
            return mBuilder.create();
        }
    }
}
