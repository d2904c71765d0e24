package com.elmeza.driverconnect.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.driverconnect.R;
import com.selbetia.toolkit.ui.iM3CurrencyTextWatcher;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Calculates the monthly payment of a loan from its amount, interest rate and term.
 */
public class LoanCalculatorFragment extends BaseFragment {
    private TextView mTxtResult;

    private EditText mEtxLoanAmount;
    private EditText mEtxInterestRate;
    private EditText mEtxMonths;

    private double mAmount;
    private double mRate;
    private double mMonths;

    private NumberFormat mCurrencyFormatter = NumberFormat.getCurrencyInstance();

    /**
     * Creates a new loan calculator fragment.
     */
    public static LoanCalculatorFragment newInstance() {
        LoanCalculatorFragment fragment = new LoanCalculatorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loan_calculator_fragment, container, false);

        mTxtResult = (TextView) view.findViewById(R.id.result);
        mEtxLoanAmount = (EditText)view.findViewById(R.id.loan_amount);
        mEtxInterestRate = (EditText)view.findViewById(R.id.interest_rate);
        mEtxMonths = (EditText)view.findViewById(R.id.months);
        iM3CurrencyTextWatcher currencyTextWatcher =
                new iM3CurrencyTextWatcher(mEtxLoanAmount, Locale.getDefault());
        mEtxLoanAmount.addTextChangedListener(currencyTextWatcher);

        mEtxInterestRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Zeroed while the field is being edited; Calculate rereads the field anyway.
                    mRate = 0;
                } else {
                    if (!TextUtils.isEmpty(mEtxInterestRate.getText())) {
                        String rateText = mEtxInterestRate.getText().toString().replace("%", "");
                        // Stored as a fraction, so an entry of 6 becomes 0.06; the field then
                        // shows "6%".
                        mRate = Double.valueOf(rateText) / 100;
                        mEtxInterestRate.setText(rateText + "%");
                    }
                }
            }
        });

        mEtxMonths.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Zeroed during editing; calculateLoan() reparses the field anyway, so this
                    // value only matters until the button is pressed.
                    mMonths = 0;
                } else {
                    if (mEtxMonths.getText().toString().length() > 0) {
                        mMonths = Double.valueOf(mEtxMonths.getText().toString());
                    }
                }
            }
        });

        Button btnCalculate = (Button) view.findViewById(R.id.btn_calculate);
        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areAllFieldsFilled()) {
                    // Must run before calculateLoan(): it reads the rate from the field, with or
                    // without its "%", since mRate is not reread from the field there.
                    checkFormatting();
                    calculateLoan();
                    hideSoftKeyboard(v);
                } else {
                    showToast(getString(R.string.loan_missing_criteria));
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(APP.getModuleTitle("Calculator"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restore the Tools title
        setActionBarTitle(APP.getModuleTitle("Tools"));
    }

    /**
     * Check to make sure all of the fields are filled.
     * @return Whether all of the fields have values.
     */
    private boolean areAllFieldsFilled() {
        return ((mEtxLoanAmount.getText().length() > 0) &&
                (mEtxInterestRate.getText().length() > 0) &&
                (mEtxMonths.getText().length() > 0));
    }

    /**
     * Format the interest rate, if necessary.
     */
    private void checkFormatting() {
        // The rate is parsed from the field, with or without its "%"; the sign is appended if
        // it is missing.
        mRate = Double.valueOf(mEtxInterestRate.getText().toString().replace("%", ""))/100.00;
        if (!mEtxInterestRate.getText().toString().contains("%")) {
            mEtxInterestRate.setText(mEtxInterestRate.getText() + "%");
        }
    }

    /**
     * Formula is
     * M = P[r(1+r)^n]/[(1+r)^n-1]
     * M = Total monthly Payment
     * P = Amount Borrowed
     * r = Monthly interest rate. Calculated by taking your annual interest rate and dividing by 12 months in year.
     * n = Number of months (term)
     *
     * With a zero interest rate the payment is simply P / n.
     */
    private void calculateLoan() {
        // Reads the amount as the currency watcher wrote it, in the locale's format: its digits,
        // with the locale's fraction digits; "$12,500.00" and "12.500,00 €" both parse as 12500.0.
        mAmount = new BigDecimal(mEtxLoanAmount.getText().toString().replaceAll("\\D", ""))
                .movePointLeft(mCurrencyFormatter.getMaximumFractionDigits()).doubleValue();
        mMonths = Double.parseDouble(mEtxMonths.getText().toString());

        if (mMonths > 0 && mRate > 0 && mAmount > 0) {
            // Same formula with the annual rate split per month; 12000 at 0.06 over 12 months
            // gives 12000*0.005/(1-1.005^-12), about 1032.80.
            double result = (mAmount*(mRate/12))/(1-Math.pow((1 + (mRate/12)),-mMonths));
            mTxtResult.setText(mCurrencyFormatter.format(result) + " per month" );
        } else if (mRate == 0 && mMonths > 0 && mAmount > 0) {
            double result = mAmount / mMonths;
            mTxtResult.setText(mCurrencyFormatter.format(result) + " per month" );
        } else if (mAmount == 0) {
            showToast(getString(R.string.loan_amount_minimum_error), Toast.LENGTH_LONG);
        } else if (mMonths == 0) {
            showToast(getString(R.string.loan_amount_duration_error), Toast.LENGTH_LONG);
        }
    }

    @Override
    public String getScreenName() {
        return "Tools - Loan Calculator";
    }
}
