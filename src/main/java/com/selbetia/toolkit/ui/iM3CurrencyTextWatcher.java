/*
 * A TextWatcher that rewrites the field's text as a currency amount after every change, placing
 * the caret at the end.
 */
package com.selbetia.toolkit.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Keeps an amount formatted as currency while it is typed: the digits fill in from the right, so
 * typing 1, 2, 5 in dollars shows $0.01, $0.12, then $1.25.
 */
public class iM3CurrencyTextWatcher implements TextWatcher
{
    private final EditText     mEditText;
    private final NumberFormat mCurrencyFormat;
    /**
     * Set while this watcher writes the text itself, because that write fires afterTextChanged
     * again.
     */
    private boolean            mIsFormatting;

    public iM3CurrencyTextWatcher(EditText editText, Locale locale)
    {
        mEditText = editText;
        mCurrencyFormat = NumberFormat.getCurrencyInstance(locale);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {}

    @Override
    public void afterTextChanged(Editable s)
    {
        if(mIsFormatting)
        {
            return;
        }

        // Removes everything but digits, such as symbols and separators, so the number is read
        // only from the digits typed.
        String digits = s.toString().replaceAll("\\D", "");
        // The digits are read as minor units: with two fraction digits, "12" becomes 0.12. For
        // example, deleting the last character of "$1.25" leaves "$1.2", whose digits "12" give
        // "$0.12". No digits clear the field.
        String formatted = digits.isEmpty() ? "" :
            mCurrencyFormat.format(new BigDecimal(digits).movePointLeft(mCurrencyFormat.getMaximumFractionDigits()));
        // When the text already matches, nothing is written, which ends the round of calls.
        if(!formatted.equals(s.toString()))
        {
            mIsFormatting = true;
            mEditText.setText(formatted);
            // The caret goes to the end, so new digits keep filling in from the right.
            mEditText.setSelection(formatted.length());
            mIsFormatting = false;
        }
    }
}
