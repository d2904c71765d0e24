package com.selbetia.toolkit.threading;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.selbetia.toolkit.utils.iM3Logger;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that works for an activity, without keeping it from being collected.
 */
public abstract class iM3AsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
    /**
     * Weak, so a task that outlives its activity does not keep it in memory; from then on
     * getActivity answers null.
     */
    private final WeakReference<FragmentActivity> mActivity;
    private final String                          mTag;

    public iM3AsyncTask(FragmentActivity activity, String tag)
    {
        mActivity = new WeakReference<>(activity);
        mTag = tag;
    }

    /**
     * @return The activity, or null once it is gone.
     */
    public FragmentActivity getActivity()
    {
        return mActivity.get();
    }

    @Override
    protected void onCancelled()
    {
        // A cancelled task gets this instead of onPostExecute, and here it only logs under the
        // task's tag.
        iM3Logger.d(mTag, "Cancelled");
    }
}
