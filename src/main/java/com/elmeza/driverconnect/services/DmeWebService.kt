/*
 * Runs the app's web-service calls on the IntentService worker thread, one intent at a time, and
 * puts the service in the foreground before each one. onHandleIntent reads the intent's action and
 * sends it to one routine. Each routine writes its results to the shared MainApp instance, shared
 * preferences or SessionManager. Initialize, refresh and version check then send a local broadcast
 * that reuses the incoming action string, so listeners filter on the same constants.
 */
package com.elmeza.driverconnect.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Parcelable
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager

import com.elmeza.driverconnect.GeofenceTracker
import com.elmeza.driverconnect.MainApp
import com.elmeza.driverconnect.PrivacyPolicyManager
import com.elmeza.driverconnect.R
import com.elmeza.driverconnect.SessionManager
import com.elmeza.driverconnect.domainobjects.DeviceInfo
import com.elmeza.driverconnect.network.ModulesResponse
import com.elmeza.driverconnect.network.WebServices
import com.elmeza.driverconnect.utils.NetHelper
import com.elmeza.driverconnect.utils.PrefHelper
import com.selbetia.toolkit.utils.iM3Logger
import com.selbetia.toolkit.utils.iM3VersionHelper

class DmeWebService : IntentService(DmeWebService::class.java.simpleName)
{
    companion object
    {
        // Read once when the companion is first used; every routine below writes to this same
        // application object.
        private val APP = MainApp.getInstance()

        const val ACTION_INITIALIZE_APP = "intent.action.INITIALIZE_APP"
        const val ACTION_REFRESH_CACHED_DATA = "intent.action.REFRESH_CACHED_DATA"
        const val ACTION_DEVICE_UPDATE = "intent.action.DEVICE_UPDATE"
        const val ACTION_VERSION_CHECK = "intent.action.VERSION_CHECK"
    }

    /**
     * The channel uses IMPORTANCE_NONE, so the notification that startForeground needs is not
     * shown to the user. The channel id is returned unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun createNotificationChannel(channelId: String, channelName: String) : String
    {
        val chan = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(chan)

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification = notificationBuilder.build()

        // Both branches of onHandleIntent pass id 1, so each new intent replaces the same
        // foreground notification instead of adding another.
        startForeground(1, notification)

        return channelId
    }

    override fun onHandleIntent(intent: Intent?)
    {
        // Notification channels exist only from API 26, so older devices build the notification
        // without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel("com.example.dealerapp.channel", "Driver Connect")
        }
        else
        {
            val notificationBuilder = NotificationCompat.Builder(this)
            val notification = notificationBuilder.build()

            startForeground(1, notification)
        }

        // The service is already in the foreground here, so an intent with a null action still
        // leaves its notification in place before the method returns.
        val action = intent!!.action
        if (action == null)
        {
            iM3Logger.w(": Intent action is null, no action will be taken.")
            return
        }

        // An action that is not listed does no work and sends no broadcast.
        when (action)
        {
            ACTION_INITIALIZE_APP                   -> initializeApp()
            ACTION_REFRESH_CACHED_DATA              -> refreshCachedData()
            // The "deviceInfo" extra must hold a DeviceInfo, or the cast throws.
            ACTION_DEVICE_UPDATE                    -> sendDeviceUpdate(intent.getParcelableExtra<Parcelable>("deviceInfo") as DeviceInfo)
            ACTION_VERSION_CHECK                    -> doVersionCheck()
        }
    }


////////////////////////////////////
//     Web Service Methods
////////////////////////////////////

    private fun doVersionCheck()
    {
        // Only a successful response is broadcast; a failure is just logged, so listeners receive
        // nothing in that case.
        val response = WebServices.isMinimumVersion(iM3VersionHelper.getAppVersionName(MainApp.getInstance()))

        if (response.isSuccessful)
        {
            sendBroadcast(ACTION_VERSION_CHECK, "statusMessage", response.statusMessage)
        }
        else
        {
            iM3Logger.d("Error in version number check: " + response.errorMessage)
        }
    }

    private fun initializeApp()
    {
        // These results are stored as returned, with no isSuccessful check, unlike
        // fetchAppModules.
        val deviceRegistrationResponse = WebServices.deviceRegister()
        APP.deviceId = deviceRegistrationResponse.deviceId

        val configurationResponse  = WebServices.getPasswordComplexity()
        APP.setPasswordComplexity(configurationResponse.message)

        // In single-store mode the store id comes from a string resource instead of a user choice.
        if (APP.isSingleStoreMode)
        {
            val response = WebServices.getStoreDetails(getString(R.string.storeId))
            APP.preferredStore = response.storeDetails
        }

        // The store logo bitmap is loaded from the bundled resources (R.drawable.logo).
        APP.storeLogo = BitmapFactory.decodeResource(resources, R.drawable.logo)

        fetchAppModules()
        PrivacyPolicyManager.getInstance().loadSettings()
        // The broadcast goes last, so receivers see modules, privacy settings and store data
        // already loaded.
        sendBroadcast(ACTION_INITIALIZE_APP)
    }

    private fun refreshCachedData()
    {
        fetchAppModules()
        PrivacyPolicyManager.getInstance().loadSettings()

        // The store is refreshed only when one has been chosen, and geofences are rebuilt only
        // after its details arrive.
        if (APP.isPreferredStoreSet)
        {
            refreshPreferredStore()
        }

        sendBroadcast(ACTION_REFRESH_CACHED_DATA)
    }

    private fun sendDeviceUpdate(deviceInfo: DeviceInfo)
    {
        // With no connection the update is dropped, with no retry and no broadcast.
        if (NetHelper.hasConnection())
        {
            WebServices.deviceUpdate(deviceInfo)
        }
    }

    private fun sendBroadcast(action: String)
    {
        val intent = Intent()
        intent.action = action
        // A LocalBroadcastManager broadcast reaches only receivers registered inside this app
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendBroadcast(action: String, dataKey: String, data: Parcelable)
    {
        val intent = Intent()
        intent.action = action
        intent.putExtra(dataKey, data)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }


////////////////////////////////////
//     Private Web Service Methods
////////////////////////////////////

    private fun fetchAppModules()
    {
        val response: ModulesResponse = WebServices.getModules()

        // If the call fails or returns no modules, the previous modules, preference flags and
        // token endpoint stay in place.
        if (response.isSuccessful && response.appModules != null)
        {
            val modules = response.appModules
            APP.modules = modules.modules
            val editor = PrefHelper.getSharedPreferences().edit()
            editor.putBoolean("showPoweredByFooter", modules.displayDCBrandedMessage())
            editor.putBoolean("displayRecalls", modules.displayRecall())
            // apply() writes to disk in the background, so the new flags can be read right away
            // but are not yet saved when this returns.
            editor.apply()
            SessionManager.getInstance().oAuthTokenEndpointUrl = modules.oAuthTokenEndpointUrl
        }
    }

    private fun refreshPreferredStore()
    {
        val storeResponse = WebServices.getStoreDetails(APP.preferredStoreId)
        val storeData = storeResponse.storeDetails

        // Null details keep the earlier store and leave the geofences as they were.
        if (storeData != null)
        {
            APP.preferredStore = storeData
            GeofenceTracker.refreshGeofences(this)
        }
    }
}
