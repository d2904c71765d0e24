package com.selbetia.toolkit.views;

import android.content.res.ColorStateList;

/**
 * What the toolkit's text views add to a TextView: a font from the app's assets and a tint for the
 * compound drawables.
 */
public interface iM3TextViewExtension
{
    void setFont(int fontNameResId);

    void setFont(String fontName);

    void setDrawableTint(int color);

    /**
     * A ColorStateList picks the color by the view's state; the int form gives one color for every
     * state.
     */
    void setDrawableTint(ColorStateList drawableTint);
}
