/*
 * Stand-in for Urban Airship's push SDK, which no registry serves. It is not a push service: it
 * only answers a channel id, made once per install and kept in the app's private preferences.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UAirship {
    private static final UAirship INSTANCE = new UAirship();

    private final PushManager mPushManager = new PushManager();
    private Application mApplication;

    public static void takeOff(Application application) {
        INSTANCE.mApplication = application;
    }

    public static UAirship shared() {
        return INSTANCE;
    }

    public PushManager getPushManager() {
        return mPushManager;
    }

    public class PushManager {
        private static final String CHANNEL_ID_KEY = "channelId";

        /**
         * Makes an id at once; Urban Airship gives null until its channel is created.
         */
        public String getChannelId() {
            SharedPreferences preferences = mApplication.getSharedPreferences("com.urbanairship", Context.MODE_PRIVATE);
            String channelId = preferences.getString(CHANNEL_ID_KEY, null);
            if (channelId == null) {
                channelId = UUID.randomUUID().toString();
                preferences.edit().putString(CHANNEL_ID_KEY, channelId).apply();
            }
            return channelId;
        }
    }
}
