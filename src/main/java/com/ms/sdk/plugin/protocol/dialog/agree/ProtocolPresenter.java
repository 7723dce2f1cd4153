/*
 * Turns a string resource into clickable consent text. start finds every bracketed agreement name,
 * styles it and attaches a click that asks the view to open the aggregation dialog, then hands the
 * finished text to the view. Every link opens the same dialog, and the view is only used after
 * construction.
 */
package com.ms.sdk.plugin.protocol.dialog.agree;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.ms.sdk.base.utils.ResourceToolsUtils;

/**
 * Builds the consent text: each 《name》 in ms_sdk_protocol_tv_protocol_content becomes a link to
 * the agreement viewer.
 */
public class ProtocolPresenter implements IProtocolContract.ProtocolPresenter {
    private final IProtocolContract.ProtocolView view;

    public ProtocolPresenter(IProtocolContract.ProtocolView view, int code) {
        view.setPresenter(this);
        this.view = view;
    }

    @Override
    public void start() {
        String text = ResourceToolsUtils.getString("ms_sdk_protocol_tv_protocol_content");
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        // Each search resumes one past the last 《, so brackets are visited left to right; end
        // includes the closing 》 because span ends are exclusive, e.g. in "Read 《A》" the 《 sits at
        // 5 and the span runs from 5 to 8.
        for (int start = text.indexOf('《'); start >= 0; start = text.indexOf('《', start + 1)) {
            int end = text.indexOf('》', start) + 1;
            ssb.setSpan(new TextAppearanceSpan(view.getTVContext(), ResourceToolsUtils.getStyle("MsSdk_Protocol_SpanTextStyle")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    view.gotoProtocolAggregationDialog();
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setProtocol(ssb);
    }
}
