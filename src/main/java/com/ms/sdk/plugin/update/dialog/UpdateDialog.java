/*
 * Shows a non-cancelable update prompt whose views come from a layout looked up by name at
 * runtime. BaseDialog's constructor inflates that layout and calls initViews(), which stores the
 * title, tips, button and progress views and sends both button clicks to onClick. Callers chain
 * setTips, setConfirmListener and setCancelListener on the result of create(), which works because
 * the views already exist once construction returns. onClick dispatches on the view id: confirm
 * only forwards to its listener, while cancel forwards and then dismisses. showProgressBar reveals
 * the progress row and setProgress fills it in.
 */
package com.ms.sdk.plugin.update.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ms.sdk.base.router.compiler.utils.TextUtils;
import com.ms.sdk.base.utils.ResourceToolsUtils;
import com.ms.sdk.plugin.update.dialog.base.BaseDialog;

public class UpdateDialog extends BaseDialog implements View.OnClickListener {
	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;
	private TextView mTvTitle;
	private TextView mTvTips;
	private TextView mTvCancel;
	private TextView mTvConfirm;

	private LinearLayout mLlProgress;
	private ProgressBar mProgressBar;
	private TextView mTvProgress1;
	private TextView mTvProgress2;

	public static UpdateDialog create(Context context) {
		return new UpdateDialog(context);
	}

	public UpdateDialog(Context context) {
		super(context);
		// With cancelable false, neither the back key nor an outside touch closes the dialog, so
		// it closes only through dismiss() calls such as the one in onClick.
		setCancelable(false);
	}

	@Override
	protected int layout() {
		// The base constructor calls this before initViews(), so it must not depend on any field
		// of this class.
		return ResourceToolsUtils.getLayout("ms_sdk_update_ui_dialog_update");

	}

	@Override
	protected void initViews() {
		// This runs inside the BaseDialog constructor, before this class's field initializers
		// would run; the fields have no initializers, so these assignments survive, and adding one
		// such as "= null" would erase them.
		this.mTvTitle = findViewById(ResourceToolsUtils.getid("ms_tv_update_title"));
		this.mTvTips = findViewById(ResourceToolsUtils.getid("ms_tv_update_tips"));
		this.mTvCancel = findViewById(ResourceToolsUtils.getid("ms_tv_update_cancel"));
		this.mTvCancel.setOnClickListener(this);
		this.mTvConfirm = findViewById(ResourceToolsUtils.getid("ms_tv_update_confirm"));
		this.mTvConfirm.setOnClickListener(this);

		this.mLlProgress = findViewById(ResourceToolsUtils.getid("ms_ll_update_progress"));
		this.mProgressBar = findViewById(
				ResourceToolsUtils.getid("ms_progress_bar_update_progress"));
		this.mTvProgress1 = findViewById(ResourceToolsUtils.getid("ms_tv_update_progress1"));
		this.mTvProgress2 = findViewById(ResourceToolsUtils.getid("ms_tv_update_progress2"));

	}

	public UpdateDialog setTitle(String title) {
		this.mTvTitle.setText(title);
		return this;
	}

	public UpdateDialog setTips(String tips) {
		// The tips view becomes visible even for empty or null tips, in which case it keeps
		// whatever text the layout gives it.
		this.mTvTips.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(tips)) {
			this.mTvTips.setText(tips);
		}
		return this;
	}

	public UpdateDialog setConfirmListener(View.OnClickListener onClickListener) {
		return setConfirmListener(null, onClickListener);
	}

	public UpdateDialog setConfirmListener(String text, View.OnClickListener onClickListener) {
		// A null or empty text, as passed by the one-argument overload, leaves the button's text
		// and visibility as the layout defines them and only stores the listener.
		if (!TextUtils.isEmpty(text)) {
			this.mTvConfirm.setText(text);
			this.mTvConfirm.setVisibility(View.VISIBLE);
		}
		this.mConfirmListener = onClickListener;
		return this;
	}

	public UpdateDialog showProgressBar() {
		this.mLlProgress.setVisibility(View.VISIBLE);
		return this;
	}

	public void setProgress(int progress) {

		this.mProgressBar.setProgress(progress);
		// The same value goes to the bar and both labels, for example 42 gives "42%" and "42/100";
		// nothing clamps it, so callers keep it within 0 to 100.
		this.mTvProgress1.setText(progress + "%");

		this.mTvProgress2.setText(progress + "/100");
	}

	public UpdateDialog setCancelListener(View.OnClickListener onClickListener) {
		return setCancelListener(null, onClickListener);
	}

	public UpdateDialog setCancelListener(String text, View.OnClickListener onClickListener) {
		if (!TextUtils.isEmpty(text)) {
			this.mTvCancel.setText(text);
			this.mTvCancel.setVisibility(View.VISIBLE);
		}
		this.mCancelListener = onClickListener;

		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Ids are compared against ids resolved by name, the same way initViews found the views. A
		// confirm click never dismisses, so a confirm listener must call dismiss() itself if the
		// dialog should close.
		if (id == ResourceToolsUtils.getid("ms_tv_update_confirm")) {
			if (this.mConfirmListener != null) {
				this.mConfirmListener.onClick(v);
			}
		} else if (id == ResourceToolsUtils.getid("ms_tv_update_cancel")) {
			//点击取消的时候关闭弹窗，处理相关逻辑
			if (this.mCancelListener != null) {
				this.mCancelListener.onClick(v);
			}
			// dismiss() runs after the listener, so the cancel listener still sees the dialog
			// showing, and the dialog closes even when no listener was set.
			dismiss();
		}
	}
}
