/*
 * Watches its own text and calls the listener with the whole text each time a change leaves it
 * exactly four characters long.
 */
package com.ms.sdk.plugin.policy.function.threeFactors;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input of an SMS code; reports the code once all its digits are typed.
 */
public class CodeEditText extends EditText {

    /**
     * Fires on reaching this length from either side: deleting from five characters to four fires
     * too, so one code can be reported more than once.
     */
    private static final int CODE_LENGTH = 4;
    private OnInputFinishListener onInputFinishListener;

    public interface OnInputFinishListener {
        void onInputFinish(String code);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Before a listener is set, changes are ignored.
                if (s.length() == CODE_LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        onInputFinishListener = listener;
    }
}
