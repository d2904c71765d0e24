/*
 * Shows a dialog with three sort choices for store locations, each marked by a checkmark inside
 * its row, plus a Done button. newInstance stores the current SortOrder in the argument Bundle,
 * and onCreateView reads it back to show its checkmark. Tapping a row moves the checkmark at once
 * and reports the choice to the EventListener, if one is set, but leaves the dialog open; only
 * Done dismisses it. Apart from the checkmarks' visibility, the dialog keeps no record of the
 * chosen order.
 */
package com.elmeza.driverconnect.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elmeza.driverconnect.R;

/**
 * Displays the sort dialog in Store Locations
 *
 */
public class LocationSortDialog extends BaseDialogFragment implements View.OnClickListener
{
    public static final String TAG = "LocationSortDialogFragment";

    /**
     * Argument key written by newInstance and read once in onCreateView.
     */
    private static final String CURR_SORT_ORDER_KEY = "currentSortOrder";


    /**
     * The rows are LinearLayouts clicked as a whole; each holds its own checkmark view, which
     * setCurrentSortOrder finds through the row.
     */
    private LinearLayout mBtnAlphaAscending;
    private LinearLayout mBtnAlphaDescending;
    private LinearLayout mBtnDistanceAscending;
    private Button mBtnDone;

    /**
     * Null until setEventListener is called; until then a selection only moves the checkmark.
     */
    private EventListener mEventListener;

    //===========================================================================
    // Constructor
    //===========================================================================

    /**
     * Creates a new sort dialog showing the given sort order as selected.
     */
    public static LocationSortDialog newInstance(SortOrder currentSortOrder)
    {
        LocationSortDialog fragment = new LocationSortDialog();
        Bundle args = new Bundle();
        // Enum constants are Serializable, so the value survives in the Bundle and is cast back to
        // SortOrder in onCreateView.
        args.putSerializable(CURR_SORT_ORDER_KEY, currentSortOrder);
        fragment.setArguments(args);
        return fragment;
    }


    //===========================================================================
    // Fragment Overrides
    //===========================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.location_sort_dialog_fragment, container, false);

        mBtnDistanceAscending = (LinearLayout) view.findViewById(R.id.btn_distance_ascending);
        mBtnAlphaAscending = (LinearLayout) view.findViewById(R.id.btn_alphabetically_ascending);
        mBtnAlphaDescending = (LinearLayout) view.findViewById(R.id.btn_alphabetically_descending);
        mBtnDone = (Button) view.findViewById(R.id.btn_done);

        // Register event listeners
        mBtnDistanceAscending.setOnClickListener(this);
        mBtnAlphaAscending.setOnClickListener(this);
        mBtnAlphaDescending.setOnClickListener(this);
        mBtnDone.setOnClickListener(this);

        // Runs after the rows are found, since setCurrentSortOrder looks up the checkmarks through
        // them.
        setCurrentSortOrder((SortOrder) getArguments().getSerializable(CURR_SORT_ORDER_KEY));

        return view;
    }


    @Override
    public void onClick(View v)
    {
        // The rows and the Done button are told apart by identity, since this fragment is the
        // click listener for all four.
        if (v == mBtnDistanceAscending)
        {
            onSortOrderSelected(SortOrder.DISTANCE_ASCENDING);
        }
        else if (v == mBtnAlphaAscending)
        {
            onSortOrderSelected(SortOrder.ALPHABETICALLY_ASCENDING);
        }
        else if (v == mBtnAlphaDescending)
        {
            onSortOrderSelected(SortOrder.ALPHABETICALLY_DESCENDING);
        }
        else if (v == mBtnDone)
        {
            dismiss();
        }
    }


    //===========================================================================
    // Private helper methods
    //===========================================================================

    private void setCurrentSortOrder(SortOrder sortOrder)
    {
        // Each case shows one checkmark and hides the other two, so exactly one row is marked; for
        // example, ALPHABETICALLY_DESCENDING hides the distance and ascending marks and shows only
        // its own.
        switch (sortOrder)
        {
            case DISTANCE_ASCENDING:
                mBtnDistanceAscending.findViewById(R.id.distance_ascending_checkmark)
                                     .setVisibility(View.VISIBLE);
                mBtnAlphaAscending.findViewById(R.id.alphabetically_ascending_checkmark)
                                  .setVisibility(View.GONE);
                mBtnAlphaDescending.findViewById(R.id.alphabetically_descending_checkmark)
                                   .setVisibility(View.GONE);
                break;

            case ALPHABETICALLY_ASCENDING:
                mBtnDistanceAscending.findViewById(R.id.distance_ascending_checkmark)
                                     .setVisibility(View.GONE);
                mBtnAlphaAscending.findViewById(R.id.alphabetically_ascending_checkmark)
                                  .setVisibility(View.VISIBLE);
                mBtnAlphaDescending.findViewById(R.id.alphabetically_descending_checkmark)
                                   .setVisibility(View.GONE);
                break;

            case ALPHABETICALLY_DESCENDING:
                mBtnDistanceAscending.findViewById(R.id.distance_ascending_checkmark)
                                     .setVisibility(View.GONE);
                mBtnAlphaAscending.findViewById(R.id.alphabetically_ascending_checkmark)
                                  .setVisibility(View.GONE);
                mBtnAlphaDescending.findViewById(R.id.alphabetically_descending_checkmark)
                                   .setVisibility(View.VISIBLE);
                break;

            // Every current SortOrder constant has its own case, so this branch, which hides all
            // three checkmarks, is reached only by a constant added without a case.
            default:
                mBtnDistanceAscending.findViewById(R.id.distance_ascending_checkmark)
                                     .setVisibility(View.GONE);
                mBtnAlphaAscending.findViewById(R.id.alphabetically_ascending_checkmark)
                                  .setVisibility(View.GONE);
                mBtnAlphaDescending.findViewById(R.id.alphabetically_descending_checkmark)
                                   .setVisibility(View.GONE);
                break;
        }
    }


    //===========================================================================
    // Public methods
    //===========================================================================

    public void setEventListener(EventListener eventListener)
    {
        // Kept only in this field, not in the arguments, so a recreated dialog has no listener
        // until this is called again.
        mEventListener = eventListener;
    }

    //===========================================================================
    // Private Methods
    //===========================================================================

    private void onSortOrderSelected(SortOrder sortOrder)
    {
        // The checkmark moves before the listener is told, so the row shows the new choice even
        // with no listener; picking the order that is already selected still notifies the
        // listener.
        setCurrentSortOrder(sortOrder);
        if (mEventListener != null)
        {
            mEventListener.onSortOrderSelected(sortOrder);
        }
    }

    //===========================================================================
    // BaseDialogFragment Overrides
    //===========================================================================

    @Override
    public String getScreenName()
    {
        return "Store Locations - Sort";
    }


    //===========================================================================
    // Supplementary Classes
    //===========================================================================

    public enum SortOrder
    {
        /**
         * Each constant needs its own row, checkmark and case in setCurrentSortOrder; a constant
         * without a case falls to the switch's default and shows no checkmark.
         */
        DISTANCE_ASCENDING,
        ALPHABETICALLY_ASCENDING,
        ALPHABETICALLY_DESCENDING
    }

    //===========================================================================
    // Event Listener Interface
    //===========================================================================

    public interface EventListener
    {
        /**
         * Called on every row tap, including a tap on the row already selected, while the dialog
         * stays open.
         */
        void onSortOrderSelected(SortOrder sortOrder);
    }
}
