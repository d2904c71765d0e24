/*
 * Extends EditText with a font setting and a tint for its compound drawables, and hands the work
 * to TextViewHelper. The chosen tint is kept in mDrawableTintColor. Every compound-drawable setter
 * passes the new drawables through TextViewHelper.tintDrawables before the base class gets them,
 * so drawables set after the tint still receive it. Layout attributes and text appearances are
 * read through the iM3TextView styleable, and drawable state changes apply a stateful tint again.
 */
package com.selbetia.toolkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selbetia.toolkit.R;

public class iM3EditText extends EditText implements iM3TextViewExtension
{
    //-------------------------------------------------------------------------------------
    // Private Members
    //-------------------------------------------------------------------------------------
    private ColorStateList mDrawableTintColor;

    //-------------------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------------------
    public iM3EditText(Context context)
    {
        super(context);
        init(context, null);
    }

    public iM3EditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public iM3EditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    //-------------------------------------------------------------------------------------
    // Helper Functions
    //-------------------------------------------------------------------------------------
    private void init(Context context, AttributeSet attrs)
    {
        // Apply styles
        if(attrs != null)
        {
            // Uses the platform editTextStyle as the default style attribute, so iM3TextView
            // values can also come from the theme's edit text style; views built in code without
            // attributes skip this step.
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.iM3TextView, android.R.attr.editTextStyle, 0);
            TextViewHelper.applyStyles(this, styles);
            // A TypedArray must be recycled once its values have been read.
            styles.recycle();
        }
    }

    //-------------------------------------------------------------------------------------
    // TextView Overrides
    //-------------------------------------------------------------------------------------
    @Override
    public void setFont(int fontNameResId)
    {
        // Resolves the string resource to a font name, then takes the same path as the String
        // overload.
        TextViewHelper.setFont(this, getContext().getString(fontNameResId));
    }

    @Override
    public void setFont(String fontName)
    {
        TextViewHelper.setFont(this, fontName);
    }

    @Override
    public void setDrawableTint(int color)
    {
        // A single color becomes a list without state variants, so drawableStateChanged never
        // re-tints for it.
        mDrawableTintColor = ColorStateList.valueOf(color);
        // Tints the drawables already shown and sets them through super, bypassing this class's
        // setCompoundDrawables, which would tint them a second time.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, getCompoundDrawables());
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setDrawableTint(ColorStateList drawableTint)
    {
        // Stored for all later drawable setters before the current drawables are tinted.
        mDrawableTintColor = drawableTint;
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, getCompoundDrawables());
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setTextAppearance(@NonNull Context context, int resid)
    {
        // The base appearance is applied first, then this class's own attributes are read from the
        // same style resource.
        super.setTextAppearance(context, resid);
        TypedArray s = context.obtainStyledAttributes(resid, R.styleable.iM3TextView);
        TextViewHelper.applyStyles(this, s);
        s.recycle();
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        // Each setter tints with the stored tint before the base class receives the drawables, so
        // a newly set drawable matches the chosen tint.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new Drawable[] { left, top, right, bottom });
        super.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new Drawable[] { left, top, right, bottom });
        super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom)
    {
        // Resource ids go to a tintDrawables overload that returns Drawables, so the base class's
        // Drawable variant is called here.
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new int[] { left, top, right, bottom });
        super.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelative(Drawable start, Drawable top, Drawable end, Drawable bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new Drawable[] { start, top, end, bottom });
        // In the relative variants start and end take the places of left and right, and are passed
        // to TextViewHelper as positions 0 to 3 in the same order.
        super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new Drawable[] { start, top, end, bottom });
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom)
    {
        Drawable[] drawables = TextViewHelper.tintDrawables(this, mDrawableTintColor, new int[] { start, top, end, bottom });
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Only a stateful list changes with pressed, focused or similar states, so other tints are
        // not applied again.
        if(mDrawableTintColor != null && mDrawableTintColor.isStateful())
        {
            // Called for its effect on the drawables already set; the returned array is not passed
            // back to the base class.
            TextViewHelper.tintDrawables(this, mDrawableTintColor, getCompoundDrawables());
        }
    }
}
