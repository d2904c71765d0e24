package com.selbetia.toolkit.ui.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The items of a form, validated together.
 */
public class iM3Form
{
    /**
     * A form item: a value that its validators check.
     */
    public interface Item
    {
        void addValidator(iM3FormValidator validator);

        /**
         * Checks the value against the validators in order, and shows the first failing one's
         * message on the item, or clears the message.
         *
         * @return Whether every validator passed.
         */
        boolean validate();
    }

    private final List<Item> mItems = new ArrayList<>();

    public void addItem(Item item, iM3FormValidator... validators)
    {
        for(iM3FormValidator validator : validators)
        {
            item.addValidator(validator);
        }
        mItems.add(item);
    }

    public void addItems(Collection<? extends Item> items)
    {
        // These items get no validators from the form and keep whatever they already have.
        mItems.addAll(items);
    }

    /**
     * Validates every item, so that each shows its own message.
     *
     * @return Whether all are valid.
     */
    public boolean validateAll()
    {
        // An empty form is valid.
        boolean valid = true;
        for(Item item : mItems)
        {
            // &= rather than && so that every item validates and shows its message even after one
            // fails.
            valid &= item.validate();
        }
        return valid;
    }

    /**
     * @return The message of the first validator that the value fails, or null.
     */
    public static String firstFailure(List<iM3FormValidator> validators, String value)
    {
        for(iM3FormValidator validator : validators)
        {
            // Validators run in order and stop at the first failure, so their order decides which
            // message shows.
            if(!validator.isValid(value))
            {
                return validator.getMessage();
            }
        }
        return null;
    }
}
