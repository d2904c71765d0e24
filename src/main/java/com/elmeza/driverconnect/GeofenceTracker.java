/*
 * Keeps the device's registered geofences in step with a list held in preferences. The static
 * refreshGeofences methods only queue work for GeofenceRefreshService. An instance's
 * updateGeofences clears the stored list, cancels the refresh alarm, removes the registered
 * fences, stores the new list as JSON, adds it, and sets a daily refresh alarm whose broadcast
 * goes to GeofenceRefreshRequestReceiver. Adding and removing are asynchronous: each registers a
 * callback on the app's shared GoogleApiClient and connects, and the callback unregisters itself
 * once Play services answers. areGeofencesModified compares a new list against the stored JSON
 * copy.
 */
package com.elmeza.driverconnect;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.elmeza.driverconnect.domainobjects.Geofence;
import com.elmeza.driverconnect.receivers.GeofenceRefreshRequestReceiver;
import com.elmeza.driverconnect.services.GeofenceRefreshService;
import com.elmeza.driverconnect.services.GeofencesTransitionService;
import com.elmeza.driverconnect.utils.MiscUtils;
import com.elmeza.driverconnect.utils.PrefHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbetia.toolkit.utils.iM3Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class GeofenceTracker {

    private static final String TAG = "GEOFENCE";

    /**
     * A refresh with no store id; the service receives a null STORE_ID extra.
     */
    public static void refreshGeofences(Context context) {
        sContext = context;
        refreshGeofences(context, null);
    }

    /**
     * Shared by all instances and read only by AddGeofencesConnectionCallback for its permission
     * check.
     */
    private static Context sContext = MainApp.getInstance();

    public static void refreshGeofences(Context context, String storeId) {
        sContext = context;
        Intent intent = new Intent(context, GeofenceRefreshService.class);
        intent.setAction(GeofenceRefreshService.ACTION_REFRESH_GEOFENCES);
        intent.putExtra(GeofenceRefreshService.STORE_ID, storeId);
        // JobIntentService expects one job id per service class, so every refresh for
        // GeofenceRefreshService uses 100.
        JobIntentService.enqueueWork(context, GeofenceRefreshService.class, 100, intent);
    }

    /**
     * Built once per instance, so the add and remove requests of one tracker use the same
     * PendingIntent, and the removal matches the fences added with it.
     */
    private PendingIntent mGeofenceEventPendingIntent;

    /**
     * A null list changes nothing, not even the alarm. An empty list clears, stores "[]", adds
     * nothing and still schedules the refresh. clear must run before storeGeofences, because clear
     * writes an empty list over the stored one.
     */
    public void updateGeofences(List<Geofence> geofences) {
        if(geofences == null) {
            return;
        }

        clear();
        storeGeofences(geofences);
        if(!MiscUtils.isEmpty(geofences)) {
            addGeofences(geofences);
        }

        // Scheduled even for an empty list, so the next day's refresh can still fetch fences.
        scheduleGeofencesRefresh(MainApp.getInstance());
    }

    /**
     * When nothing is stored, this returns before cancelling the alarm or removing any registered
     * fences.
     */
    public void clear() {
        List<Geofence> storedGeofences = getStoredGeofences();
        if(MiscUtils.isEmpty(storedGeofences)) {
            return;
        }

        // After this, the stored list is "[]", so a second clear returns at the early check.
        storedGeofences.clear();
        storeGeofences(storedGeofences);

        // The refresh alarm is cancelled together with the geofences, before updateGeofences
        // schedules it again.
        AlarmManager alarmManager = (AlarmManager) MainApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            alarmManager.cancel(getGeofenceRefreshPendingIntent());
        }

        // Removal happens later in RemoveGeofencesConnectionCallback, so clear returns before the
        // fences are gone.
        GoogleApiClient apiClient = MainApp.getInstance().getApiClient();
        apiClient.registerConnectionCallbacks(new RemoveGeofencesConnectionCallback());
        apiClient.connect();
    }

    /**
     * A null list is skipped and the preference keeps its previous JSON. The key must match the
     * one read in getStoredGeofences.
     */
    private void storeGeofences(List<Geofence> geofences) {
        if(geofences == null) {
            return;
        }

        Gson gson = new Gson();
        String geofencesJson = gson.toJson(geofences);
        PrefHelper.putString("storeGeofences", geofencesJson);
    }

    private void addGeofences(List<Geofence> geofences)  {
        if(geofences == null) {
            return;
        }

        // Nothing is registered until the client connects and AddGeofencesConnectionCallback runs.
        GoogleApiClient apiClient = MainApp.getInstance().getApiClient();
        apiClient.registerConnectionCallbacks(new AddGeofencesConnectionCallback(geofences));
        apiClient.connect();
    }

    private class AddGeofencesConnectionCallback extends BaseApiClientConnectionCallback {
        /**
         * The same list object that updateGeofences stored.
         */
        private List<Geofence> mGeofences;
        AddGeofencesConnectionCallback(List<Geofence> geofences) {
            super();
            mGeofences = geofences;
        }
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // sContext is the application until the static refreshGeofences methods set it, so a
            // refresh that the alarm starts in a new process adds its fences too.
            if(sContext !=null) {
                // Without fine location permission nothing is added, and the callback unregisters
                // itself so it does not run again on later connects.
                if (ActivityCompat.checkSelfPermission(sContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    cleanUpConnection();
                    return;
                }
                // Transitions of these fences are delivered through the cached PendingIntent to
                // GeofencesTransitionService.
                LocationServices.GeofencingApi.addGeofences(
                        MainApp.getInstance().getApiClient(),
                        buildGeofencingRequest(mGeofences),
                        getGeofencingPendingIntent()).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        if (!status.isSuccess()) {
                            iM3Logger.d(TAG, "Failed to add new geofences:" + status.getStatusMessage() + ", Error code: " + status.getStatusCode());
                        }
                        // Unregisters on success and on failure alike. A failure is only logged,
                        // and the stored JSON still lists the fences.
                        cleanUpConnection();
                    }
                });
            }
        }

        /**
         * A suspension leaves the callback registered, so it still runs on the next onConnected.
         */
        @Override
        public void onConnectionSuspended(int i) {}
    }

    private class RemoveGeofencesConnectionCallback extends BaseApiClientConnectionCallback {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            // remove the current registered geofences
            LocationServices.GeofencingApi.removeGeofences(
                    MainApp.getInstance().getApiClient(),
                    getGeofencingPendingIntent()
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (!status.isSuccess()) {
                        iM3Logger.d(TAG,
                                "Failed to remove geofences: " + status.getStatusMessage() + ", Error code: " + status.getStatusCode());
                    }

                    cleanUpConnection();
                }
            });
        }

        @Override
        public void onConnectionSuspended(int i) {

        }
    }

    abstract class BaseApiClientConnectionCallback implements GoogleApiClient.ConnectionCallbacks {
        /**
         * Only the callback is detached; the shared client stays connected for other callers.
         */
        void cleanUpConnection() {
            MainApp.getInstance().getApiClient().unregisterConnectionCallbacks(this);
        }
    }

    private void scheduleGeofencesRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            // Cancelling first leaves at most one pending refresh alarm. The PendingIntent from
            // getGeofenceRefreshPendingIntent matches the one set earlier.
            alarmManager.cancel(getGeofenceRefreshPendingIntent());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
                // From KitKat, set is inexact, so setExact keeps the chosen time. AlarmManager.RTC
                // does not wake the device; the alarm fires once it is awake.
                alarmManager.setExact(AlarmManager.RTC,
                        getNextGeofencesRefreshTime().getTimeInMillis(),
                        getGeofenceRefreshPendingIntent());
            } else {
                alarmManager.set(AlarmManager.RTC,
                        getNextGeofencesRefreshTime().getTimeInMillis(),
                        getGeofenceRefreshPendingIntent());
            }
        }
    }

    private List<Geofence> getStoredGeofences() {
        String geofencesJson = PrefHelper.getString("storeGeofences");
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Geofence>>(){}.getType();
        // Gson returns null for null or empty JSON, so callers must cope with a null list.
        return  gson.fromJson(geofencesJson, listType);
    }

    /**
     * Rebuilt on every call, but the same action, request code 109 and FLAG_UPDATE_CURRENT give a
     * PendingIntent that matches the earlier one, so cancel finds the alarm set before.
     */
    private static PendingIntent getGeofenceRefreshPendingIntent() {
        Intent refreshIntent = new Intent(GeofenceRefreshRequestReceiver.ACTION_REQUEST_GEOFENCES_REFRESH);
        return PendingIntent.getBroadcast(
                MainApp.getInstance(),
                109,
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Calendar getNextGeofencesRefreshTime() {
        // next midnight plus a random offset within that day, seeded by the current day of year
        Calendar nowCalendar = Calendar.getInstance();
        Calendar nextCalendar = Calendar.getInstance();

        nextCalendar.set(Calendar.MINUTE, 0);
        nextCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nextCalendar.set(Calendar.MILLISECOND, 0);
        nextCalendar.set(Calendar.SECOND, 0);

        nextCalendar.add(Calendar.DAY_OF_YEAR, 1);

        // now plus interval is the coming midnight; the random offset is added on top of it.
        long interval = (nextCalendar.getTimeInMillis()) - nowCalendar.getTimeInMillis();
        // Unseeded, so that installs refreshing on the same day are spread across it.
        Random random = new Random();
        // Example: at 22:30 on day N the interval is 1.5 hours, so now + interval is midnight. An
        // offset of 9 hours then gives 09:00 on day N+1.
        long nextAttemptTime = nowCalendar.getTimeInMillis() + interval + (Math.abs(random.nextLong()) % DateUtils.DAY_IN_MILLIS);

        nextCalendar = Calendar.getInstance();
        nextCalendar.setTimeInMillis(nextAttemptTime);

        return nextCalendar;
    }

    // Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
    // Also specifies how the geofence notifications are initially triggered.
    private GeofencingRequest buildGeofencingRequest(List<Geofence> geofences) {
        // addGeofences is only reached with a non-empty list, so the null return for an empty one
        // does not arise here.
        List<com.google.android.gms.location.Geofence> gmsGeofences = convertToGmsGeofences(geofences);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // A device already inside a fence gets an enter event as soon as the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(gmsGeofences);

        return builder.build();
    }

    // Helper that converts a list of Geofence objects into Google Play services Geofence objects
    private  List<com.google.android.gms.location.Geofence> convertToGmsGeofences(List<Geofence> geofences) {
        if(MiscUtils.isEmpty(geofences)) {
            return null;
        }

        List<com.google.android.gms.location.Geofence> gmsgeofences = new ArrayList<>();
        Iterator<Geofence> iterator = geofences.iterator();
        while (iterator.hasNext()) {
            Geofence geofence = iterator.next();
            // Each domain Geofence builds its own Play services fence, and the list keeps their
            // order.
            gmsgeofences.add(geofence.toGmsGeofence());
        }
        return gmsgeofences;
    }

    private PendingIntent getGeofencingPendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofenceEventPendingIntent == null) {
            // An explicit intent to GeofencesTransitionService with request code 0.
            // FLAG_UPDATE_CURRENT makes repeated builds resolve to the same PendingIntent.
            Intent intent = new Intent(MainApp.getInstance(), GeofencesTransitionService.class);
            mGeofenceEventPendingIntent = PendingIntent.getService(
                    MainApp.getInstance(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return mGeofenceEventPendingIntent;
    }

    /**
     * Returns true when either list is null or empty (both empty included) or the sizes differ.
     * With equal sizes, it checks each stored fence. It also returns true if the fence's id is
     * empty, if no new fence has that id, or if the matching new fence is not equal. It returns
     * false only when every stored fence has an equal new fence with the same id.
     */
    boolean areGeofencesModified(List<Geofence> newGeofences) {
        List<Geofence> storedGeofences = getStoredGeofences();
        if(!MiscUtils.isEmpty(newGeofences) && !MiscUtils.isEmpty(storedGeofences)) {
            if(storedGeofences.size() != newGeofences.size()) {
                return true;
            }
        } else {
            return true;
        }

        for(Geofence storedGeofence:storedGeofences) {
            boolean existInNewGeofences = false;
            for(Geofence newGeofence:newGeofences) {
                // The first new fence with the same id decides; break skips the rest of the new
                // list.
                if(!TextUtils.isEmpty(storedGeofence.getId()) && storedGeofence.getId().equals(newGeofence.getId())) {
                    existInNewGeofences = true;
                    if(!storedGeofence.equals(newGeofence)) {
                        return true;
                    }
                    break;
                }
            }

            if(!existInNewGeofences) {
                return true;
            }
        }

        return false;
    }
}
