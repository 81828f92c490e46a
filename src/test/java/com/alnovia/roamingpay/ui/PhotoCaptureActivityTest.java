package com.alnovia.roamingpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnovia.roamingpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The ID-card photo as IdCardPhotoPicker asks for it: the camera's upright picture comes back cut
 * to the card frame, a card wider than tall, scaled to the asked width.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureActivityTest {

    private static Intent request() {
        return new Intent().putExtra("photoType", 2).putExtra("cropWidth", 200)
                .putExtra("captureWidth", 0).putExtra("captureHeight", 0);
    }

    @Test
    public void theCardInsideTheFrameComesBackAsTheResult() throws Exception {
        PhotoCaptureActivity activity = Robolectric.buildActivity(PhotoCaptureActivity.class, request())
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photoUri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photoUri.getPath());
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        activity.findViewById(R.id.photo_capture_use).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri card = shadow.getResultIntent().getData();
        FileInputStream in = new FileInputStream(card.getPath());
        Bitmap cropped = BitmapFactory.decodeStream(in);
        in.close();
        assertNotNull(cropped);
        assertEquals(200, cropped.getWidth());
        assertTrue(cropped.getHeight() < cropped.getWidth());
        assertFalse(new File(photoUri.getPath()).exists());
    }

    @Test
    public void aCancelledCaptureCancelsThePick() {
        PhotoCaptureActivity activity = Robolectric.buildActivity(PhotoCaptureActivity.class, request())
                .setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;

        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
