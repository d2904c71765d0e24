/*
 * Robolectric tests of three custom views, each built in code on a plain activity and driven
 * through its public methods, touch events and surface callbacks. They check the drawable tint of
 * the edit text, the clear button of the clearable edit text, and the camera view's preview life
 * cycle and surface layout. The camera test registers a back camera with ShadowCamera first,
 * because the view opens a camera when the preview starts.
 */
package com.selbetia.toolkit.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elmeza.driverconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ToolkitViewsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    private static void assertTinted(int color, Drawable drawable) {
        // Relies on PorterDuffColorFilter equality, which compares the colour and the mode.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), drawable.getColorFilter());
    }

    private static void layOut(View view, int width, int height) {
        // Measures with exact specs and then lays out, so the child views get their final sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void editTextAppliesItsAttributesAndTintsItsDrawables() {
        iM3EditText editText = new iM3EditText(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drawableTintColor, "#ff0000")
                .addAttribute(android.R.attr.drawableLeft, "@android:drawable/ic_delete")
                .build());
        // The tint attribute is applied to the left drawable set in the same attribute set.
        assertTinted(Color.RED, editText.getCompoundDrawables()[0]);

        // Drawables set later take the tint too, and a stateful tint follows the view's state
        editText.setDrawableTint(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
                new int[] { Color.BLUE, Color.GREEN }));
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_input_add, 0);
        assertTinted(Color.GREEN, editText.getCompoundDrawables()[2]);
        editText.setPressed(true);
        assertTinted(Color.BLUE, editText.getCompoundDrawables()[2]);
    }

    @Test
    public void clearableEditTextShowsItsButtonWhileThereIsTextAndClearsOnATap() {
        iM3ClearableEditText editText = new iM3ClearableEditText(mActivity);
        final iM3ClearableEditText[] cleared = new iM3ClearableEditText[1];
        editText.setOnClearClickListener(view -> cleared[0] = view);
        // The clear button, the right drawable, is shown only while there is text.
        assertNull(editText.getCompoundDrawables()[2]);

        editText.setText("abc");
        assertNotNull(editText.getCompoundDrawables()[2]);
        editText.layout(0, 0, 400, 100);
        // x = 399 is at the right edge of the 400-pixel-wide view, where the right drawable sits.
        float x = 399;
        long now = SystemClock.uptimeMillis();
        editText.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        // ACTION_DOWN alone does not clear; the text goes only on ACTION_UP.
        assertEquals("abc", editText.getText().toString());
        editText.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));

        assertEquals("", editText.getText().toString());
        // The listener receives the view that was cleared, and the button is hidden again now that
        // the text is empty.
        assertSame(editText, cleared[0]);
        assertNull(editText.getCompoundDrawables()[2]);
    }

    @Test
    public void cameraViewRunsThePreviewAndLaysItsSurfaceOutAtThePreviewRatio() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers camera 0 as back-facing at 90 degrees, so the view has a camera to open and an
        // orientation to apply.
        ShadowCamera.addCameraInfo(0, info);
        iM3CameraView cameraView = new iM3CameraView(mActivity);
        mActivity.setContentView(cameraView);

        assertTrue(cameraView.startPreview());
        Camera camera = cameraView.mCamera;
        layOut(cameraView, 480, 800);
        // Robolectric has no real surface, so the surface callbacks are called by hand, and only
        // after surfaceChanged is the preview running.
        cameraView.surfaceCreated(null);
        cameraView.surfaceChanged(null, 0, 480, 800);
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isPreviewing());

        // The portrait preview is laid out at its ratio, filling the height or, letterboxed, the width
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        layOut(cameraView, 480, 800);
        View surface = cameraView.getChildAt(0);
        // At 90 degrees the preview is portrait, so its width and height swap. With a 640×480
        // preview, for example, filling the height gives 800 × 480 / 640 = 600 wide, wider than
        // the 480 view. Letterboxed, the width stays 480 and the height is 480 × 640 / 480 = 640.
        assertEquals(800, surface.getHeight());
        assertEquals(800 * previewSize.height / previewSize.width, surface.getWidth());
        cameraView.setLetterboxed(true);
        layOut(cameraView, 480, 800);
        assertEquals(480, surface.getWidth());
        assertEquals(480 * previewSize.width / previewSize.height, surface.getHeight());

        // Pausing stops the preview but keeps the camera, and a restart reuses the same camera
        // object.
        cameraView.pausePreview();
        assertFalse(((ShadowCamera) Shadow.extract(camera)).isPreviewing());
        assertFalse(cameraView.isPreviewShowing());
        assertTrue(cameraView.startPreview());
        assertSame(camera, cameraView.mCamera);

        // Stopping releases the camera and hides the surface.
        cameraView.stopPreview();
        assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());
        assertEquals(View.INVISIBLE, surface.getVisibility());

        // Restarted on the surface that is still there, as a 180 degree turn does, the new camera
        // gets the surface and the display's orientation
        assertTrue(cameraView.startPreview());
        ShadowCamera reopened = Shadow.extract(cameraView.mCamera);
        assertNotNull(reopened.getPreviewDisplay());
        assertEquals(90, reopened.getDisplayOrientation());
        assertTrue(reopened.isPreviewing());
    }
}
