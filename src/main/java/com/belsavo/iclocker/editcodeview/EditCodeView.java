/*
 * An EditText with a number keyboard, capped at six characters by a length filter, and centred and
 * letter-spaced. A TextWatcher checks the length after each edit and passes the text to the
 * listener when it is exactly six.
 */
package com.belsavo.iclocker.editcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * A one-time-code entry field of CODE_LENGTH digits. When the last digit is typed it hands the
 * whole code to its EditCodeListener.
 */
public class EditCodeView extends EditText {

    private static final int CODE_LENGTH = 6;
    private EditCodeListener editCodeListener;

    public EditCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit that leaves six characters, so replacing one digit in a full
                // field reports the code again. A listener set after the field is already full
                // hears nothing until the next edit. Pasting more than six characters is cut to
                // six by the filter before this check runs.
                if (s.length() == CODE_LENGTH && editCodeListener != null) {
                    editCodeListener.onCodeReady(s.toString());
                }
            }
        });
    }

    public void setEditCodeListener(EditCodeListener editCodeListener) {
        this.editCodeListener = editCodeListener;
    }
}
