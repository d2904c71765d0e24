/*
 * Shows the preview of the device's first camera in a SurfaceView child, sized to the preview's
 * aspect ratio so that it either fills the view or fits inside it with bars. Callers drive the
 * camera through startPreview, pausePreview and stopPreview. The SurfaceHolder callbacks attach
 * the camera to the surface and pick the display rotation, preview size and focus mode once per
 * surface. mCamera, mSurfaceReady and mIsPreviewShowing are shared by both paths and decide which
 * one actually starts the preview. An orientation listener restarts the preview on 180 degree
 * turns, and an inner loop repeats auto-focus where the camera has no continuous focus mode.
 */
package com.selbetia.toolkit.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3VersionHelper;

import java.io.IOException;
import java.util.List;

/**
 * The view is its own SurfaceHolder callback, so surface creation, change and destruction drive
 * the camera setup below.
 */
public class iM3CameraView extends ViewGroup implements SurfaceHolder.Callback
{
    //-------------------------------------------------------------------------------------
    // Defines
    //-------------------------------------------------------------------------------------
    private static final int       ORIENTATION_PORTRAIT          = 90;
    /**
     * Degrees that surfaceChanged maps Surface rotation constants to; onLayout and the
     * preview-size choice test for 90 and 270 to decide whether width and height swap.
     */
    private static final int       ORIENTATION_LANDSCAPE         = 0;
    private static final int       ORIENTATION_PORTRAIT_REVERSE  = 270;
    private static final int       ORIENTATION_LANDSCAPE_REVERSE = 180;

    /**
     * Any attribute whose value resolves in this namespace must be one that init handles,
     * otherwise init throws.
     */
    private static final String    NAMESPACE                    = "http://schemas.android.com/apk/lib/com.selbetia.toolkit";
    private static final String    LETTERBOX_PROPERTY           = "letterbox";
    private static final boolean   LETTERBOX_DEFAULT            = false;

    //-------------------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------------------
    protected Camera                 mCamera;
    private SurfaceView              mSurfaceView;
	private PreviewCallback          mPreviewCallback;
	private boolean                  mLetterbox;
    /**
     * True only between a finished configuration in surfaceChanged and the next surfaceCreated or
     * surfaceDestroyed; while it is false, starting the preview is left to surfaceChanged.
     */
    private boolean                  mSurfaceReady                = false;
    /**
     * Records that a preview is wanted, so that surfaceChanged can start a preview requested
     * before the surface was ready.
     */
    protected boolean                mIsPreviewShowing            = false;
    /**
     * Chooses which callback setter initCamera uses each time a camera is opened again.
     */
    private boolean                  mPreviewCallbackOneShot;
    /**
     * The last value passed to setDisplayOrientation; onLayout swaps the preview's width and
     * height when it is 90 or 270.
     */
    private int                      mDisplayOrientation          = 0;
    private OrientationEventListener mOrientationEventListener;
    /**
     * The display rotation constant (0..3) last seen by the orientation listener, compared on each
     * sensor event.
     */
    private int                      mScreenOrientation;
    /**
     * Stays null when the camera supports a continuous focus mode; otherwise surfaceChanged
     * creates it.
     */
    private AutoFocuser              mAutoFocuser;

    //-------------------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------------------
    public iM3CameraView(Context context)
    {
        super(context);
        init(context, null);
    }

    public iM3CameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public iM3CameraView(Context context, AttributeSet attrs, int defStyleAttr) 
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    //-------------------------------------------------------------------------------------
    // Helpers
    //-------------------------------------------------------------------------------------
    private void init(Context context, AttributeSet attrs)
    {
        // Skip initialization if we are in Designer mode
        if (isInEditMode())
        {
            // In the layout editor no surface, camera or listener is created.
            return;
        }

        // Setup the surface view & holder
        mSurfaceView = new SurfaceView(context);
        // The surface view is the only child, and onLayout positions it as child 0.
        addView(mSurfaceView);
        SurfaceHolder holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        if(!iM3VersionHelper.isAtLeastSdkVersion(Build.VERSION_CODES.HONEYCOMB))
        {
            // Before Honeycomb a camera preview surface must be of the push-buffer type; later
            // versions set this on their own.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // Track the screen orientation
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The starting value for the comparison in the orientation listener.
        mScreenOrientation = windowManager.getDefaultDisplay().getRotation();
        mOrientationEventListener = new OrientationEventListener(context)
        {
            @Override
            public void onOrientationChanged(int orientation)
            {
                WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenOrientation = windowManager.getDefaultDisplay().getRotation();
                // Returns when there is no open camera or the display rotation has not changed; a
                // 90 degree turn skips the restart below and only updates the stored rotation.
                if(mCamera == null || mScreenOrientation == screenOrientation)
                {
                    return;
                }

                // Rotation constants 0..3 run in 90 degree steps, so equal parity means the
                // display turned 180 degrees. The surface is not recreated in that case, so the
                // preview is reopened here, and startPreview redoes the display orientation.
                if(mScreenOrientation % 2 == screenOrientation % 2)
                {
                    // Restart the preview
                    boolean isPaused = !mIsPreviewShowing;
                    stopPreview();
                    startPreview();
                    // The restart leaves the preview showing, so a preview that was paused before
                    // the turn is paused again.
                    if(isPaused)
                    {
                        pausePreview();
                    }
                }

                // Stored on every change, so the next sensor event compares against the rotation
                // now in effect.
                mScreenOrientation = screenOrientation;
            }
        };

        // Check for properties
        boolean backgroundSet = false;
        if(attrs != null)
        {
            // Resolves to the attribute name "background", so a background set in the layout is
            // kept instead of the default black.
            String background = getResources().getResourceEntryName(android.R.attr.background);
            for(int i = 0; i < attrs.getAttributeCount(); i++)
            {
                String name = attrs.getAttributeName(i);
                if(background.equals(name))
                {
                    backgroundSet = true;
                }

                // Check for the letterboxing property
                boolean handled = false;
                if(LETTERBOX_PROPERTY.equals(name))
                {
                    // Read from this view's namespace, with false as the default.
                    mLetterbox = attrs.getAttributeBooleanValue(NAMESPACE, name, LETTERBOX_DEFAULT);
                    handled = true;
                }

                // Check if the attribute is from this namespace - and if it is be sure we handled it
                if(!handled && attrs.getAttributeValue(NAMESPACE, name) != null)
                {
                    throw new RuntimeException("Unrecognized property \"" + name + "\".");
                }
            }
        }

        // Set the default background
        if(!backgroundSet)
        {
            setBackgroundColor(Color.BLACK);
        }
    }

    public boolean startPreview()
    {
        // Must be read before initCamera sets mCamera. It is true, for example, after stopPreview
        // on a surface that still exists, where mCamera is null and mSurfaceReady is still true.
        boolean reopened = mCamera == null && mSurfaceReady;
        if(initCamera())
        {
            // Enable the camera view
            mSurfaceView.setVisibility(View.VISIBLE);
            // A camera opened again on a surface that is still there gets the surface and the
            // display orientation here, since surfaceCreated and surfaceChanged do not run again.
            if(reopened)
            {
                // surfaceCreated clears mSurfaceReady and attaches the holder, then surfaceChanged
                // configures the camera and sets the flag again. Because mIsPreviewShowing is
                // still false at this point, surfaceChanged does not start the preview itself.
                surfaceCreated(mSurfaceView.getHolder());
                surfaceChanged(mSurfaceView.getHolder(), 0, getWidth(), getHeight());
            }
            // When the surface is not ready yet, setting mIsPreviewShowing below lets
            // surfaceChanged start the preview once it is.
            if(mSurfaceReady)
            {
                mCamera.startPreview();
                if(mAutoFocuser != null)
                {
                    mAutoFocuser.start();
                }
            }

            // The listener runs only while a preview is requested; stopPreview disables it.
            mOrientationEventListener.enable();
            mIsPreviewShowing = true;
            return true;
        }

        // No flag changes when the camera could not be opened.
        return false;
    }

    public void pausePreview()
    {
        // Unlike stopPreview, this keeps the camera open, the surface visible and the orientation
        // listener enabled, so startPreview resumes without configuring the camera again.
        mIsPreviewShowing = false;
        if(mCamera != null)
        {
            mCamera.stopPreview();
        }

        if(mAutoFocuser != null)
        {
            mAutoFocuser.stop();
        }
    }

    public void stopPreview()
    {
        mIsPreviewShowing = false;
        mOrientationEventListener.disable();
        if(mCamera != null)
        {
            mCamera.stopPreview();
            // Detaches the preview callback before the camera is released; initCamera sets it
            // again on the next open.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;

            // Disable the camera view
            mSurfaceView.setVisibility(View.INVISIBLE);
        }

        if(mAutoFocuser != null)
        {
            mAutoFocuser.stop();
        }
    }

    public boolean isPreviewShowing()
    {
        return mIsPreviewShowing;
    }

    public boolean isLetterboxed()
    {
        return mLetterbox;
    }

    public void setLetterboxed(boolean letterbox)
    {
        mLetterbox = letterbox;
        // Layout runs again so that onLayout applies the new fit or fill rule.
        requestLayout();
    }

    private boolean initCamera()
    {
        // An open camera is reused as is, so repeated calls do not reopen it.
        if(mCamera != null)
        {
            return true;
        }

        // Try to open the camera
        try
        {
            // Camera.open without an id opens the first back-facing camera.
            mCamera = Camera.open();
            // A newly opened camera has no preview callback, so the stored one is set again in the
            // mode last chosen.
            if(mPreviewCallbackOneShot)
            {
                mCamera.setOneShotPreviewCallback(mPreviewCallback);
            }
            else
            {
                mCamera.setPreviewCallback(mPreviewCallback);
            }
        }
        catch(Exception e)
        {
            iM3Logger.e(e);
            // Releases a camera that opened but failed afterwards, so that a later call can try
            // again.
            if(mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }

            return false;
        }
        return true;
    }

    public void setPreviewCallback(PreviewCallback previewCallback)
    {
        // Stored so that a camera opened later gets it too; it is applied at once if a camera is
        // already open.
        mPreviewCallback = previewCallback;
        mPreviewCallbackOneShot = false;
        if(mCamera != null)
        {
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    public void setOneShotPreviewCallback(PreviewCallback previewCallback)
    {
        // The one-shot mode is remembered as well, so initCamera registers the callback the same
        // way on each reopen.
        mPreviewCallback = previewCallback;
        mPreviewCallbackOneShot = true;
        if(mCamera != null)
        {
            mCamera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void takePicture(ShutterCallback shutterCallback, PictureCallback rawCallback, PictureCallback postviewCallback, PictureCallback jpegCallback)
    {
        // Does nothing unless a preview is running, since a capture needs a started preview.
        if(mCamera != null && mIsPreviewShowing)
        {
            // The camera stops its preview after a capture, so the flag is cleared and
            // startPreview is needed to resume.
            mIsPreviewShowing = false;
            if(mAutoFocuser != null)
            {
                mAutoFocuser.stop();
            }

            try
            {
                mCamera.takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
            }
            catch(RuntimeException e)
            {
                iM3Logger.e(e);
                // On failure each supplied picture callback is still called, with null data, so a
                // caller waiting for the result learns of the failure.
                if(rawCallback != null)
                {
                    rawCallback.onPictureTaken(null, mCamera);
                }

                if(postviewCallback != null)
                {
                    postviewCallback.onPictureTaken(null, mCamera);
                }

                if(jpegCallback != null)
                {
                    jpegCallback.onPictureTaken(null, mCamera);
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // ViewGroup Overrides
    //-------------------------------------------------------------------------------------
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if(getChildCount() > 0)
        {
            final View child = getChildAt(0);

            final int width = r - l;
            final int height = b - t;

            int previewWidth = width;
            int previewHeight = height;
            // Without a camera the preview size defaults to the view's size, so the child fills
            // the view exactly.
            if(mCamera != null)
            {
                try
                {
                    Size previewSize = mCamera.getParameters().getPreviewSize();
                    // Preview sizes are given in sensor orientation, so at a display orientation
                    // of 90 or 270 they are swapped; for example, 1280x720 is laid out as
                    // 720x1280.
                    if(mDisplayOrientation == ORIENTATION_PORTRAIT || mDisplayOrientation == ORIENTATION_PORTRAIT_REVERSE)
                    {
                        previewWidth = previewSize.height;
                        previewHeight = previewSize.width;
                    }
                    else
                    {
                        previewWidth = previewSize.width;
                        previewHeight = previewSize.height;
                    }
                }
                catch(RuntimeException e)
                {
                    iM3Logger.e(e);
                    // A failed parameter read closes the camera, and the view's own size is used
                    // instead.
                    stopPreview();
                }
            }

            // Scale the child to the preview's aspect ratio; letterboxing decides whether it fits inside or fills the area
            if(width * previewHeight > height * previewWidth ? mLetterbox : !mLetterbox)
            { // Fill the height and center the child horizontally
                // Reached when the view is wider than the preview and letterboxing is on, or
                // narrower and it is off. For example, a 1080x1800 view with a 720x1280
                // letterboxed preview gives 720*1800/1280 = 1012, so the child spans 34..1046.
                final int scaledChildWidth = previewWidth * height / previewHeight;
                child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
            }
            else
            { // Fill the width and center the child vertically
                // For example, the same 1080x1800 view and 720x1280 preview without letterboxing
                // give 1280*1080/720 = 1920, so the child spans -60..1860 and the view crops 60
                // pixels at the top and bottom.
                final int scaledChildHeight = previewHeight * width / previewWidth;
                child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
            }
        }
    }

    //-------------------------------------------------------------------------------------
    // SurfaceHolder.Callback Implementations
    //-------------------------------------------------------------------------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // Cleared first, so the surfaceChanged call that follows a new surface configures the
        // camera again.
        mSurfaceReady = false;
        if(initCamera())
        {
            try
            {
                // Binds the preview output to this surface; a failure here is only logged.
                mCamera.setPreviewDisplay(holder);
            }
            catch(IOException e)
            {
                iM3Logger.e(e);
            }
        }
    }

    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        // Configures the camera only once per surface and camera. The flag is reset by
        // surfaceCreated and surfaceDestroyed.
        if(mCamera != null && !mSurfaceReady)
        {
            // Rotate the camera preview based on display
            int angle = 0;
            // ROTATION_0 maps to 0, ROTATION_90 to 90, ROTATION_180 to 180 and ROTATION_270 to 270
            // degrees.
            switch(((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation())
            {
                case Surface.ROTATION_0:
                    angle = ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    angle = ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    angle = ORIENTATION_LANDSCAPE_REVERSE;
                    break;
                case Surface.ROTATION_270:
                    angle = ORIENTATION_PORTRAIT_REVERSE;
                    break;
            }

            // Get the rotation of the camera from the screen's "natural" orientation
            int rotation = ORIENTATION_PORTRAIT; // Assume portrait device
            boolean backfacing = true;
            if(iM3VersionHelper.isAtLeastSdkVersion(Build.VERSION_CODES.GINGERBREAD))
            {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(0, cameraInfo); // Always use the first camera
                // The sensor's mounting angle relative to the display's natural orientation, in
                // degrees.
                rotation = cameraInfo.orientation;
                backfacing = (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK);
            }

            // Back-facing cameras are rotated against the display, front-facing ones are mirrored
            if(backfacing)
            {
                // Adding 360 keeps the difference non-negative. A sensor at 90 with ROTATION_0
                // gives 450 - 0 = 450, which % 360 makes 90; with ROTATION_90 it gives 450 - 90 =
                // 360, which becomes 0.
                rotation += 360;
                mDisplayOrientation = (rotation - angle) % 360;
            }
            else
            {
                // In the mirrored case, a front sensor at 270 with ROTATION_0 gives (360 - 270) %
                // 360 = 90, and with ROTATION_90 it gives (360 - 0) % 360 = 0.
                mDisplayOrientation =  (360 - (rotation + angle) % 360) % 360;
            }

            // Rotates only the on-screen preview; onLayout and the size choice below read the
            // stored value.
            mCamera.setDisplayOrientation(mDisplayOrientation);

            Camera.Parameters parameters = mCamera.getParameters();

            // Set preview width/height to be closest to the screen's aspect ratio, and closest to screen dimensions
            List<Size> list = parameters.getSupportedPreviewSizes();
            int screenSize = getWidth() * getHeight();
            // Each preview ratio below is the camera size's width over its height, so in a
            // portrait orientation the view's ratio is inverted to compare like with like; for
            // example, a 1080x1920 view gives 1920/1080 = 1.78.
            float screenRatio = (mDisplayOrientation == ORIENTATION_PORTRAIT || mDisplayOrientation == ORIENTATION_PORTRAIT_REVERSE) ?
                (float)getHeight() / getWidth() : (float)getWidth() / getHeight();
            float selectedRatioDiff = Float.MAX_VALUE;
            // The first size wins the first pass, because its difference is below Float.MAX_VALUE;
            // this needs a non-empty list.
            Size selectedSize = list.get(0);
            for(Size size : list)
            {
                // Get how much this preview size differs from the screen's aspect ratio
                float previewRatio = (float)size.width / size.height;
                float ratioDiff = Math.abs(previewRatio - screenRatio);

                // Difference between the tested size and the screen's ratio is too much to ignore
                if(ratioDiff > selectedRatioDiff)
                {
                    continue;
                }

                // Take a closer ratio; on an equal ratio, take the size whose area is closer to the screen's
                if(ratioDiff < selectedRatioDiff)
                {
                    selectedSize = size;
                }
                else if(Math.abs(selectedSize.width * selectedSize.height - screenSize) > Math.abs(size.width * size.height - screenSize))
                {
                    selectedSize = size;
                }
                // On an equal ratio this assignment leaves the threshold unchanged. For example,
                // 1280x720 and 1920x1080 tie at 1.78, and for a 1080x1920 view (2,073,600 pixels)
                // 1920x1080 wins because its area matches exactly.
                selectedRatioDiff = ratioDiff;
            }

            parameters.setPreviewSize(selectedSize.width, selectedSize.height);
            // Triggers a new layout, so that onLayout sizes the child to the newly chosen preview
            // ratio.
            requestLayout();

            // Setup the auto-focus mechanism
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is preferred, then continuous video. With either one the
            // camera focuses on its own, so no AutoFocuser is created.
            if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            else if(focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
            {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            else
            {
                // Without a continuous mode, focus comes from repeated autoFocus calls made by
                // AutoFocuser.
                mAutoFocuser = new AutoFocuser();
            }
            // Applies the preview size and the focus mode together in one call.
            mCamera.setParameters(parameters);

            // Marks the configuration as done, so later surfaceChanged calls for this surface skip
            // it.
            mSurfaceReady = true;
            // Starts a preview that startPreview requested before the surface was ready.
            if(mIsPreviewShowing)
            {
                mCamera.startPreview();
                if(mAutoFocuser != null)
                {
                    mAutoFocuser.start();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared before the camera is released, so a later startPreview does not start a preview
        // without a surface; the next surface opens and configures the camera again.
        mSurfaceReady = false;
        stopPreview();
    }

    //-------------------------------------------------------------------------------------
    // Private Classes
    //-------------------------------------------------------------------------------------
    private class AutoFocuser implements AutoFocusCallback
    {
        //--------------------------------------------------------------
        // Defines
        //--------------------------------------------------------------
        private static final long AUTO_FOCUS_INTERVAL = 2000L;

        //--------------------------------------------------------------
        // Members
        //--------------------------------------------------------------
        private final Handler mHandler = new Handler(getContext().getMainLooper());
        /**
         * Posted to a handler on the main looper, it runs the next focus pass, closing the loop
         * start → autoFocus → onAutoFocus → delay → start.
         */
        private final Runnable mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                start();
            }
        };
        /**
         * False after stop, so a focus result that arrives late does not schedule another pass.
         */
        private boolean mIsRunning = false;

        //--------------------------------------------------------------
        // Implementations
        //--------------------------------------------------------------
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            // Removed first, so that at most one delayed pass is pending.
            mHandler.removeCallbacks(mRunnable);
            if(mIsRunning)
            {
                // The next pass runs 2000 ms after each focus result, whether the focus succeeded
                // or not.
                mHandler.postDelayed(mRunnable, AUTO_FOCUS_INTERVAL);
            }
        }

        public void start()
        {
            mIsRunning = true;
            if(mCamera != null)
            {
                mCamera.autoFocus(this);
            }
            else
            {
                // With no camera open, the loop retries every 2000 ms until a camera exists or
                // stop is called.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, AUTO_FOCUS_INTERVAL);
            }
        }

        public void stop()
        {
            mIsRunning = false;
            // Drops any pending pass; an autoFocus call still in progress calls back later but
            // finds mIsRunning false.
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
