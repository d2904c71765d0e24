package com.selbetia.toolkit.ui.form;

/**
 * A rule that a form item's value must keep, and the message shown when it does not.
 */
public interface iM3FormValidator
{
    /**
     * Gets the raw text of the item; a false answer makes getMessage the item's error.
     */
    boolean isValid(String value);

    String getMessage();
}
