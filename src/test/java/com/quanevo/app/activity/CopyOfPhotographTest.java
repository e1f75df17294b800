/*
 * Robolectric tests for the photo activity. They open the camera by replaying surface creation and
 * drive the shutter button through the camera shadow. They then feed a JPEG to the saving callback
 * and check the saved file, the chosen camera sizes and the rotation helper.
 */
package com.quanevo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.gxgranary.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CopyOfPhotographTest {

    /**
     * Set when the replacement picture callback fires, so the test can see whether a photo was
     * taken.
     */
    private boolean taken;

    /** Plays the preview surface's creation, which opens the camera, and returns that camera. */
    private static Camera openCamera(CopyOfPhotograph activity) throws Exception {
        SurfaceView preview = activity.findViewById(R.id.previewSV);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // Each registered holder callback gets surfaceCreated, as when the real surface
            // appears.
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera is read from the activity's private field by reflection.
        Field cameraField = CopyOfPhotograph.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        return (Camera) cameraField.get(activity);
    }

    @Test
    public void shutterFocusesTakesAndSavesFramedPhoto() throws Exception {
        StartupTest.mountStorage();
        CopyOfPhotograph activity = Robolectric.buildActivity(CopyOfPhotograph.class, new Intent().putExtra("take_type", "身份证")).setup().get();
        // The take_type extra is shown as the caption text.
        assertEquals("身份证", ((TextView) activity.findViewById(R.id.text)).getText().toString());

        Camera camera = openCamera(activity);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());

        // The activity's own callback is kept aside for the save check at the end. A recording
        // lambda replaces it, so shutter clicks write no files.
        Camera.PictureCallback save = activity.pictureCallback;
        activity.pictureCallback = (data, c) -> taken = true;
        activity.findViewById(R.id.takephoto).performClick();
        assertTrue(shadowCamera.hasRequestedAutoFocus());
        // A failed focus takes no picture. The next click asks for focus again, and a successful
        // focus then takes the picture.
        shadowCamera.invokeAutoFocusCallback(false, camera);
        assertFalse(taken);
        activity.findViewById(R.id.takephoto).performClick();
        shadowCamera.invokeAutoFocusCallback(true, camera);
        assertTrue(taken);
        activity.findViewById(R.id.takephoto).performClick();
        // Once a picture is taken, a further click requests no new focus.
        assertFalse(shadowCamera.hasRequestedAutoFocus());

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 640x480 JPEG goes to the kept callback, which must finish with RESULT_OK and a path in
        // the app folder on external storage.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        save.onPictureTaken(jpeg.toByteArray(), camera);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File photo = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "app"), photo.getParentFile());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // The saved photo is 800x500 even though the input was 640x480.
        assertEquals(800, size.outWidth);
        assertEquals(500, size.outHeight);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // The first two bytes must be the JPEG start-of-image marker 0xFFD8.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
    }

    @Test
    public void singlePreviewSizeIsUsedAndPictureSizeOnlyWhenListed() throws Exception {
        // Sets the size lists in the back camera's parameters before the activity opens the
        // camera. The activity must then use the only preview size and the listed picture size.
        Camera.Parameters listed = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK).getParameters();
        listed.set("preview-size-values", "640x480");
        listed.set("picture-size-values", "1280x960");
        Camera.Parameters used = openCamera(Robolectric.setupActivity(CopyOfPhotograph.class)).getParameters();
        assertEquals("640x480", used.get("preview-size"));
        assertEquals("1280x960", used.get("picture-size"));
    }

    @Test
    public void rotateTurnsBitmap() {
        // Rotating a 40x20 bitmap by 90 degrees swaps its sides to 20x40.
        Bitmap turned = CopyOfPhotograph.rotateBitmapByDegree(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }
}
