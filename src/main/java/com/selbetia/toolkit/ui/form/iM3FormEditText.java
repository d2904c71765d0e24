/*
 * A text field that is also a form item. Its string value is checked against its validators, and
 * the first failing message is shown as the field's error.
 */
package com.selbetia.toolkit.ui.form;

import android.content.Context;
import android.util.AttributeSet;

import com.selbetia.toolkit.views.iM3EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field of an iM3Form. Its error shows the first failing validator's message.
 */
public class iM3FormEditText extends iM3EditText implements iM3Form.Item
{
    /**
     * Kept in the order they were added, and checked in that order.
     */
    private final List<iM3FormValidator> mValidators = new ArrayList<>();

    public iM3FormEditText(Context context)
    {
        super(context);
    }

    public iM3FormEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public iM3FormEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public String getValue()
    {
        // The value is the field's current text, "" when empty.
        return getText().toString();
    }

    public void setValue(String value)
    {
        setText(value);
    }

    @Override
    public void addValidator(iM3FormValidator validator)
    {
        mValidators.add(validator);
    }

    @Override
    public boolean validate()
    {
        // Suppose a field has an empty value and one non-empty validator: its message is returned
        // and shown. When all validators pass, null comes back and clears the error.
        String message = iM3Form.firstFailure(mValidators, getValue());
        setError(message);
        return message == null;
    }
}
