/*
 * Shows a dialog that collects search criteria for store locations and reports them to one
 * EventListener. newInstance stores the starting criteria in the argument Bundle. onCreateView
 * wires the listeners, sets the seek bar's range, then copies those arguments into the views
 * through populateFields. The radius exists only as the seek bar's progress, converted both ways
 * by getSearchRadius and setSearchRadius. Search reports either a keyword search or a location
 * search, depending on the toggle, and closes the dialog shortly after; Clear resets every field
 * and tells the listener.
 */
package com.elmeza.driverconnect.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmeza.driverconnect.R;

/**
 * Displays the search dialog in Store Locations.
 */
public class LocationSearchDialog extends BaseDialogFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    public static final String TAG = "LocationSearchDialogFragment";

    /**
     * Radius restored by Clear; with the constants below it maps to seek bar progress 1, since (20
     * - 10) / 10 = 1.
     */
    public static final int DEFAULT_SEARCH_RADIUS = 20;
    /**
     * The radius runs from 10 to 200 in steps of 10, which gives 20 positions, seek bar progress 0
     * to 19.
     */
    private static final int MIN_SEARCH_RADIUS = 10;
    private static final int MAX_SEARCH_RADIUS = 200;
    private static final int SEARCH_RADIUS_INCREMENT = 10;

    /**
     * Argument keys shared by newInstance, which writes them, and populateFields, which reads them
     * back.
     */
    private static final String IS_LOCATION_SEARCH_KEY = "isLocationSearch";
    private static final String LOCATION_NAME_KEY = "locationName";
    private static final String SEARCH_RADIUS_KEY = "radius";
    private static final String KEYWORDS_KEY = "keywords";

    private Button mBtnClear;
    private Button mBtnSearch;
    private CompoundButton mLocationSearchToggle;
    private EditText mLocationName;
    private EditText mKeywords;
    private TextView mSearchRadius;
    private SeekBar mRadiusSeekBar;
    private ViewGroup mLocationSearchContainer;

    /**
     * Receives search and clear events and may be null; Clear still resets the fields then, but
     * Search does nothing.
     */
    private EventListener mEventListener;

    private SeekBar.OnSeekBarChangeListener mSearchRadiusChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Runs for user drags and for setProgress calls from setSearchRadius alike, so the
            // label shows the radius, not the raw progress; progress 3 shows 40.
            mSearchRadius.setText(Integer.toString(getSearchRadius()));
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar)
        {}

        @Override public void onStopTrackingTouch(SeekBar seekBar)
        {}
    };


    //===========================================================================
    // Constructor
    //===========================================================================

    /**
     * Creates a new search dialog pre-filled with the given search criteria.
     */
    public static LocationSearchDialog newInstance(boolean isLocationSearch, String locationName,
                                                   int searchRadius, String keywords)
    {
        LocationSearchDialog fragment = new LocationSearchDialog();
        Bundle args = new Bundle();
        args.putBoolean(IS_LOCATION_SEARCH_KEY, isLocationSearch);
        args.putString(LOCATION_NAME_KEY, locationName);
        // Any int is accepted here; populateFields turns it into a seek bar position, so a radius
        // of 25 shows as 20, and values outside 10 to 200 end up at an end of the bar.
        args.putInt(SEARCH_RADIUS_KEY, searchRadius);
        args.putString(KEYWORDS_KEY, keywords);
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
        View view = inflater.inflate(R.layout.location_search_dialog_fragment, container, false);

        mLocationName = (EditText) view.findViewById(R.id.location_name);
        mKeywords = (EditText) view.findViewById(R.id.keywords);
        mSearchRadius = (TextView) view.findViewById(R.id.search_radius);
        mRadiusSeekBar = (SeekBar) view.findViewById(R.id.search_radius_seekbar);
        mBtnClear = (Button) view.findViewById(R.id.btn_clear);
        mBtnSearch = (Button) view.findViewById(R.id.btn_search);
        mLocationSearchToggle = (CompoundButton) view.findViewById(R.id.search_by_location_toggle);
        mLocationSearchContainer = (ViewGroup) view.findViewById(R.id.location_search_container);

        // Register event listeners
        mBtnClear.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        // Listeners are attached before populateFields, so the state changes it makes reach the
        // location container and the radius label.
        mLocationSearchToggle.setOnCheckedChangeListener(this);
        mRadiusSeekBar.setOnSeekBarChangeListener(mSearchRadiusChangeListener);

        // Configure UI controls
        // Setting progress after setMax() will clamp the value appropriately.
        mRadiusSeekBar.setMax((MAX_SEARCH_RADIUS - MIN_SEARCH_RADIUS) / SEARCH_RADIUS_INCREMENT);

        // Must follow setMax: a stored radius above 200 computes a progress above 19 and is
        // clamped to the top position.
        populateFields();

        return view;
    }


    //===========================================================================
    // View.OnClickListener Overrides
    //===========================================================================

    @Override
    public void onClick(View v)
    {
        // The buttons are told apart by identity, since this fragment is the click listener for
        // both.
        if (v == mBtnClear)
        {
            handleClearClick();
        }
        else if (v == mBtnSearch)
        {
            handleSearchClick();
        }
    }


    //===========================================================================
    // CompoundButton.OnCheckedChangeListener Overrides
    //===========================================================================

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == mLocationSearchToggle)
        {
            // The location search container is visible only while the toggle is checked; GONE
            // removes it from the layout rather than just hiding it.
            if (isChecked)
            {
                mLocationSearchContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                mLocationSearchContainer.setVisibility(View.GONE);
            }
        }
    }


    //===========================================================================
    // Private Helper Methods
    //===========================================================================

    private void populateFields()
    {
        // The arguments Bundle set in newInstance is the only source of the starting state.
        mLocationSearchToggle.setChecked(getArguments().getBoolean(IS_LOCATION_SEARCH_KEY));
        setSearchRadius(getArguments().getInt(SEARCH_RADIUS_KEY));

        // A null location name or null keywords leave the field as the layout defined it; non-null
        // text is set and the cursor is placed after its last character.
        String locationName = getArguments().getString(LOCATION_NAME_KEY);
        if (locationName != null)
        {
            mLocationName.setText(locationName);
            mLocationName.setSelection(mLocationName.length());
        }

        String keywords = getArguments().getString(KEYWORDS_KEY);
        if (keywords != null)
        {
            mKeywords.setText(keywords);
            mKeywords.setSelection(mKeywords.length());
        }
    }

    private void handleClearClick()
    {
        // If the toggle was checked, unchecking it fires onCheckedChanged and hides the location
        // container before the fields are emptied and the radius returns to 20.
        mLocationSearchToggle.setChecked(false);
        mLocationName.setText("");
        mKeywords.setText("");
        setSearchRadius(DEFAULT_SEARCH_RADIUS);

        // The fields are reset even without a listener; only the notification is skipped.
        if (mEventListener != null)
        {
            mEventListener.onClearClick();
        }
    }

    private void handleSearchClick()
    {
        if (mEventListener != null)
        {
            // An unchecked toggle sends the keywords alone; a checked one sends name, radius and
            // keywords, so the name and radius are ignored while location search is off.
            if (!mLocationSearchToggle.isChecked())
            {
                mEventListener.onKeywordSearch(mKeywords.getText().toString());
            }
            else
            {
                mEventListener.onLocationSearch(mLocationName.getText().toString(),
                                                getSearchRadius(),
                                                mKeywords.getText().toString());
            }

            // Dismiss after a short delay
            dismiss(150);
        }
    }

    /**
     * Posts the no-argument dismiss() to a Handler bound to the calling thread's Looper, here the
     * UI thread, so the dialog closes after delay milliseconds; handleSearchClick calls it with
     * 150, and only when a listener is set.
     */
    private void dismiss(int delay)
    {
        new Handler().postDelayed(new Runnable()
                                  {
                                      @Override
                                      public void run()
                                      {
                                          dismiss();
                                      }
                                  },
                                  delay);
    }

    private int getSearchRadius()
    {
        // Maps progress to radius: progress 0 gives 10 and 19 gives 200.
        return (mRadiusSeekBar.getProgress() * SEARCH_RADIUS_INCREMENT) + MIN_SEARCH_RADIUS;
    }

    private void setSearchRadius(int radius)
    {
        // Inverse of getSearchRadius using integer division, so 20 and 25 both give progress 1;
        // results outside 0 to 19 are clamped by the seek bar.
        mRadiusSeekBar.setProgress((radius - MIN_SEARCH_RADIUS) / SEARCH_RADIUS_INCREMENT);
    }


    //===========================================================================
    // Public Methods
    //===========================================================================

    public void setEventListener(EventListener eventListener)
    {
        // Kept only in this field, not in the arguments, so a recreated dialog has no listener
        // until this is called again.
        mEventListener = eventListener;
    }


    //===========================================================================
    // BaseDialogFragment Overrides
    //===========================================================================

    @Override
    public String getScreenName()
    {
        return "Store Locations - Search";
    }


    //===========================================================================
    // Event Listener Interface
    //===========================================================================

    public interface EventListener
    {
        /**
         * Called by Search when the toggle is checked; the radius is already on the 10 to 200
         * scale.
         */
        void onLocationSearch(String locationName, int radius, String keywords);

        /**
         * Called by Search when the toggle is unchecked, with the keywords field's text, which may
         * be empty.
         */
        void onKeywordSearch(String keywords);

        /**
         * Called after Clear has reset the fields.
         */
        void onClearClick();
    }
}
