package com.selbetia.toolkit.views;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.selbetia.toolkit.R;
import com.selbetia.toolkit.utils.iM3Logger;

/**
 * The work shared by the toolkit's text views.
 */
public final class TextViewHelper
{
    /**
     * Font names are paths under this assets folder, so "a.ttf" is read from fonts/a.ttf.
     */
    private static final String FONTS_FOLDER = "fonts/";

    private TextViewHelper()
    {}

    /**
     * Applies the iM3TextView attributes found in the styles: the font, then the drawable tint.
     */
    public static void applyStyles(TextView textView, TypedArray styles)
    {
        String fontName = styles.getString(R.styleable.iM3TextView_fontName);
        // Without a fontName attribute the view keeps its typeface.
        if(fontName != null)
        {
            setFont(textView, fontName);
        }

        ColorStateList tint = styles.getColorStateList(R.styleable.iM3TextView_drawableTintColor);
        // Only views that implement iM3TextViewExtension can keep a tint; on a plain TextView it
        // is dropped.
        if(tint != null && textView instanceof iM3TextViewExtension)
        {
            ((iM3TextViewExtension)textView).setDrawableTint(tint);
        }
    }

    /**
     * Sets the typeface from the font file of that name in the assets' fonts folder; a missing
     * file leaves the typeface as it is.
     */
    public static void setFont(TextView textView, String fontName)
    {
        try
        {
            textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), FONTS_FOLDER + fontName));
        }
        catch(RuntimeException e)
        {
            // createFromAsset throws an unchecked exception for a missing file, and catching it
            // keeps a bad font name from failing the view's setup.
            iM3Logger.w(e);
        }
    }

    /**
     * Tints the given drawables themselves with the tint's color for the view's current state, and
     * returns them. A null tint leaves them untouched.
     */
    public static Drawable[] tintDrawables(TextView textView, ColorStateList tint, Drawable[] drawables)
    {
        if(tint != null)
        {
            // One color, for the state at the time of the call; a later state change does not
            // recolor the drawables.
            int color = tint.getColorForState(textView.getDrawableState(), tint.getDefaultColor());
            for(int i = 0; i < drawables.length; i++)
            {
                if(drawables[i] != null)
                {
                    // mutate keeps the filter off other drawables loaded from the same resource,
                    // which share their state by default.
                    drawables[i] = drawables[i].mutate();
                    // SRC_IN keeps each drawable's shape and paints all of it in the one color.
                    drawables[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
        // The same array that was passed in, changed in place.
        return drawables;
    }

    /**
     * Loads the drawables of the given resource ids (0 for none) and tints them.
     */
    public static Drawable[] tintDrawables(TextView textView, ColorStateList tint, int[] drawableResIds)
    {
        Drawable[] drawables = new Drawable[drawableResIds.length];
        for(int i = 0; i < drawableResIds.length; i++)
        {
            // An id of 0 leaves a null in its place, so the positions still match the given ids.
            drawables[i] = drawableResIds[i] == 0 ? null : ContextCompat.getDrawable(textView.getContext(), drawableResIds[i]);
        }
        return tintDrawables(textView, tint, drawables);
    }
}
