package com.selbetia.toolkit.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right compound drawable acts as a clear button, shown only while the text is
 * non-empty.
 */
public class iM3ClearableEditText extends EditText
{
    //----------------------------------------------
    // Interfaces
    //----------------------------------------------
    public interface OnClearClickListener
    {
        //-------------------------------------------
        // Public Function Declarations
        //----------------------------------------------
        public void onClearClicked(iM3ClearableEditText clearableEditText);
    }

    //----------------------------------------------
    // Members
    //----------------------------------------------
    private boolean              mIsClearButtonPressed;
    private Drawable             mClearButtonDrawable;
    private OnClearClickListener mOnClearClickListener;

    //-------------------------------------------
    // Constructors
    //----------------------------------------------
    public iM3ClearableEditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public iM3ClearableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public iM3ClearableEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //----------------------------------------------
    // Helpers
    //----------------------------------------------
    private void init(Context context, AttributeSet attrs)
    {
        // Get the button drawable
        Drawable d = getCompoundDrawables()[2];
        if(d != null)
        {
            setClearButtonDrawable(d);
        }
        else
        {
            setClearButtonDrawableResId(android.R.drawable.presence_offline);
        }
    }

    private void setClearButtonVisible(boolean visible)
    {
        if(mClearButtonDrawable == null)
        {
            return;
        }

        // Show or hide the drawable
        final Drawable[] compounds = getCompoundDrawables();
        // Calls super directly, bypassing any override in a subclass, and keeps the other three
        // drawables unchanged.
        super.setCompoundDrawables(compounds[0], compounds[1], visible ? mClearButtonDrawable : null, compounds[3]);
    }

    
    //----------------------------------------------
    // View Overrides
    //----------------------------------------------
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event)
    {
        // Any touch within the right compound padding is consumed while text exists, so it never
        // moves the cursor. A clear needs both a DOWN and an UP in that area.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Every press starts unpressed, so one released outside the area clears nothing later
            mIsClearButtonPressed = false;
        }
        if(this.getText().length() > 0 && event.getX() >= this.getWidth() - this.getCompoundPaddingRight())
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mIsClearButtonPressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if(mIsClearButtonPressed)
                    {
                        mIsClearButtonPressed = false;
                        setText("");
                        if(mOnClearClickListener != null)
                        {
                            mOnClearClickListener.onClearClicked(this);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mIsClearButtonPressed = false;
                    break;
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Does not call super. The button is shown or hidden on every text change, including the
        // setText("") from a clear.
        setClearButtonVisible(text.length() > 0);
    }

    //----------------------------------------------
    // Public Function Implementations
    //----------------------------------------------
    /**
     * Set the drawable shown for the "clear" button within the text box
     * @param drawableResId - The id of the drawable resource
     */
    public void setClearButtonDrawableResId(int drawableResId)
    {
        setClearButtonDrawable(getResources().getDrawable(drawableResId));
    }

    /**
     * Set the drawable shown for the "clear" button within the text box
     * @param drawable - The drawable to display
     */
    public void setClearButtonDrawable(Drawable drawable)
    {
        mClearButtonDrawable = drawable;
        // The bounds are required because setCompoundDrawables draws nothing for a drawable with
        // empty bounds.
        mClearButtonDrawable.setBounds(0, 0, mClearButtonDrawable.getIntrinsicWidth(), mClearButtonDrawable.getIntrinsicHeight());
        setClearButtonVisible(getText().length() > 0);
    }

    /**
     * Set the callback called when the "clear" button is clicked 
     * @param onClearClickListener - The callback to call when the "clear" button is clicked
     */
    public void setOnClearClickListener(OnClearClickListener onClearClickListener)
    {
        mOnClearClickListener = onClearClickListener;
    }
}
