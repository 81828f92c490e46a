/*
 * Runs the ID-card capture flow end to end under Robolectric in landscape. A page activity asks
 * IdCardPhotoPicker for a photo, and startCapture launches the PhotoCaptureActivity it requested.
 * shootCard draws a synthetic card where the on-screen frame is and presses the shutter, and
 * returnToPage hands the capture result back to the page so the picker's JSCallback fills answer.
 * The PictureCamera shadow returns the test's JPEG, installOcrService fakes an OCR messenger
 * service whose Handler replies in place of recognition, and native graphics mode makes bitmaps
 * hold real pixels. Static camera state and answer are reset before each use because tests share
 * them.
 */
package com.alnovia.roamingpay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.auth.IdCardPhotoPicker;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.ui.widget.CardCaptureCover;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import meizu.picker.ocr.OCRResult;

/**
 * The ID-card photo job as the auth page runs it: IdCardPhotoPicker starts PhotoCaptureActivity
 * with its extras, the camera hands back a picture, and the picker reads the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = PhotoCaptureActivityTest.PictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCaptureActivityTest {

    /**
     * Text the fake OCR service returns; the front-side test expects the picker to extract the
     * name and id number from it and also pass the whole text through.
     */
    private static final String FRONT_TEXT = "中华人民共和国居民身份证\n姓名 张三\n性别 男 民族 汉\n"
            + "出生 1949年12月31日\n住址 北京市朝阳区\n公民身份号码 11010519491231002X";

    /**
     * Robolectric's camera takes empty pictures; this one hands back the JPEG the test made.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instance itself; shootCard sets picture
         * before the shutter is pressed, and setUp clears both fields.
         */
        static byte[] picture;
        static Camera.Size pictureSize;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // Records the size the activity configured, so a test can check it followed
            // captureWidth, then answers the JPEG callback at once; the shutter and raw callbacks
            // are never called.
            pictureSize = getParameters().getPictureSize();
            jpeg.onPictureTaken(picture, null);
        }
    }

    /**
     * The page activity IdCardPhotoPicker needs: a BaseMVPActivity, whose lifecycle manager hands
     * on activity results.
     */
    public static class PageActivity extends BaseMVPActivity {
        @Override
        protected int getContentViewLayoutID() {
            // Any stock layout will do; the page only has to exist and receive activity results.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViewsAndEvents() {
        }

        @Override
        protected void requestFeature() {
        }
    }

    private Application app;
    private PageActivity page;
    private Object answer;
    private Intent captureIntent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Registers one back camera, id 0, mounted at 90 degrees, so the activity finds a camera
        // to open; one test clears it to cover the no-camera case.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        PictureCamera.picture = null;
        PictureCamera.pictureSize = null;
        // Built through setup so it is resumed and able to start activities for a result.
        page = Robolectric.buildActivity(PageActivity.class).setup().get();
    }

    @Test
    public void backSideIsCutToTheFrameAndReturnedWithoutText() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Type 2 is the back side here: a 400 px wide crop from a 640 px wide capture, with a
        // custom hint text.
        params.put("photoType", "2");
        params.put("cropWidth", "400");
        params.put("captureWidth", "640");
        params.put("captureHintMsg", "请拍摄国徽面");
        PhotoCaptureActivity capture = startCapture(params);
        assertEquals("请拍摄国徽面", ((TextView) capture.findViewById(R.id.photo_capture_hint)).getText().toString());

        // A 640×480 picture; the returned rectangle is where the red card sits in it.
        Rect cardInPicture = shootCard(capture, 640, 480);
        assertEquals(640, PictureCamera.pictureSize.width);
        Map<?, ?> response = returnToPage(capture);

        Uri uri = IdCardInfoStore.getInstance().getPhotoUri(2);
        assertTrue(new File(uri.getPath()).getName().startsWith("12"));
        byte[] jpeg = Files.readAllBytes(new File(uri.getPath()).toPath());
        Bitmap card = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, card.getWidth());
        // The crop keeps the card's aspect ratio at cropWidth; for example, a 480×300 card in the
        // picture gives a 400×250 result, with 1 px allowed for rounding.
        assertEquals(400f * cardInPicture.height() / cardInPicture.width(), card.getHeight(), 1f);
        // Points 3 px inside each corner and at the centre must all be card red, which shows the
        // crop lies inside the card; the loose thresholds tolerate JPEG colour shifts.
        int[][] points = {{3, 3}, {396, 3}, {3, card.getHeight() - 4}, {396, card.getHeight() - 4}, {200, card.getHeight() / 2}};
        for (int[] p : points) {
            int pixel = card.getPixel(p[0], p[1]);
            assertTrue("card pixel at " + p[0] + "," + p[1], Color.red(pixel) > 200 && Color.blue(pixel) < 60);
        }
        // The response carries the saved photo's path, and no OCR fields because the back side is
        // not read.
        assertTrue(response.toString().contains(uri.getPath()));
        assertNull(response.get("name"));
        assertNull(response.get("fullText"));
    }

    @Test
    public void frontSideIsReadByThePickerOcrService() throws Exception {
        final String[] readPath = new String[1];
        // Plays the OCR service on the main looper: what 1 stores the client's replyTo messenger,
        // and what 4 is a read request whose key_path is recorded and answered with what 4 and an
        // OCRResult.
        installOcrService(new Handler(Looper.getMainLooper()) {
            private Messenger client;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    client = msg.replyTo;
                } else if (msg.what == 4) {
                    readPath[0] = msg.getData().getString("key_path");
                    Message reply = Message.obtain(null, 4);
                    Bundle data = new Bundle();
                    data.putParcelable("key_ocr_result", new OCRResult(readPath[0], FRONT_TEXT));
                    reply.setData(data);
                    try {
                        // client was set by the earlier what-1 message; a failed send fails the
                        // test.
                        client.send(reply);
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        params.put("photoType", "1");
        PhotoCaptureActivity capture = startCapture(params);
        // Without a captureHintMsg the activity shows its own front-side hint string.
        assertEquals(capture.getString(R.string.photo_capture_hint_front),
                ((TextView) capture.findViewById(R.id.photo_capture_hint)).getText().toString());
        shootCard(capture, 800, 600);
        Map<?, ?> response = returnToPage(capture);

        // The service was asked to read the very file saved for photo type 1.
        assertEquals(IdCardInfoStore.getInstance().getPhotoUri(1).getPath(), readPath[0]);
        // name and id are taken from the text the service sent, and fullText is that text
        // unchanged.
        assertEquals("张三", response.get("name"));
        assertEquals("11010519491231002X", response.get("id"));
        assertEquals(FRONT_TEXT, response.get("fullText"));
    }

    @Test
    public void ocrDegradesToThePhotoAlone() {
        Map<String, String> params = new HashMap<>();
        params.put("photoType", "1");
        // No picker on the device: the photo comes back at once.
        PhotoCaptureActivity capture = startCapture(params);
        shootCard(capture, 640, 480);
        // With nothing to bind, the activity finishes right after the shot and returns the photo
        // URI without any OCR field.
        assertTrue(capture.isFinishing());
        Intent data = shadowOf(capture).getResultIntent();
        assertNotNull(data.getData());
        assertNull(data.getStringExtra("fullText"));

        // A picker whose service never answers: the photo comes back after the wait.
        installOcrService(new Handler(Looper.getMainLooper()));
        capture = startCapture(params);
        shootCard(capture, 640, 480);
        // A bound service that never replies keeps the screen open while the activity waits.
        assertFalse(capture.isFinishing());
        // Five seconds of main-looper time are enough for the wait to run out, after which the
        // photo alone is returned.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(capture.isFinishing());
        data = shadowOf(capture).getResultIntent();
        assertNotNull(data.getData());
        assertNull(data.getStringExtra("name"));
    }

    @Test
    public void confirmStepRetakesOrUsesThePhoto() {
        Map<String, String> params = new HashMap<>();
        params.put("photoType", "3");
        // directReturn 0 asks for the confirm step instead of finishing after the shot.
        params.put("directReturn", "0");
        PhotoCaptureActivity capture = startCapture(params);
        shootCard(capture, 640, 480);
        assertFalse(capture.isFinishing());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.photo_capture_confirm_bar).getVisibility());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.photo_capture_result).getVisibility());

        // Retake hides the confirm step and brings the shutter back, so a second shot can be
        // taken.
        capture.findViewById(R.id.photo_capture_retake).performClick();
        assertEquals(View.VISIBLE, capture.findViewById(R.id.photo_capture_shutter).getVisibility());
        shootCard(capture, 640, 480);
        capture.findViewById(R.id.photo_capture_use).performClick();
        assertTrue(capture.isFinishing());
        // Use returns RESULT_OK with the URI of a file that exists on disk.
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertTrue(new File(shadowOf(capture).getResultIntent().getData().getPath()).isFile());
    }

    @Test
    public void noCameraPermissionCancelsAndNoCameraFails() {
        Map<String, String> params = new HashMap<>();
        params.put("photoType", "1");
        // Permission is denied before the activity starts, so it must ask for CAMERA instead of
        // opening the camera.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoCaptureActivity capture = startCapture(params);
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric does not answer the request itself, so the denial is delivered by calling
        // the callback directly.
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        // The picker reports a declined permission to the page as the value cancel under data.
        assertEquals("cancel", returnToPage(capture).get("data"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With permission granted but no camera registered, the activity gives up as soon as it
        // starts and the page receives error.
        ShadowCamera.clearCameraInfo();
        capture = startCapture(params);
        assertTrue(capture.isFinishing());
        assertEquals("error", returnToPage(capture).get("data"));
    }

    @Test
    public void aLaterResultOfAnotherScreenDoesNotAnswerThePageAgain() {
        Map<String, String> params = new HashMap<>();
        params.put("photoType", "1");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        PhotoCaptureActivity capture = startCapture(params);
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        capture.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("cancel", returnToPage(capture).get("data"));

        // The page then gets back a screen it started for something else.
        answer = null;
        Intent other = new Intent(Intent.ACTION_PICK);
        // The page receives a result for its own request code 7; the picker has already answered
        // once and must not invoke its callback for this unrelated result.
        page.startActivityForResult(other, 7);
        shadowOf(page).receiveResult(other, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer);
    }

    private PhotoCaptureActivity startCapture(Map<String, String> params) {
        // Cleared first so a test cannot read an answer left over from an earlier capture.
        answer = null;
        new IdCardPhotoPicker(page).getPhoto(params, new JSCallback() {
            @Override
            public void invoke(Object data) {
                answer = data;
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                answer = data;
            }
        });
        // Takes the intent the picker started for a result from the page; keeping it lets
        // returnToPage deliver the result under the same request.
        captureIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        ActivityController<PhotoCaptureActivity> controller =
                Robolectric.buildActivity(PhotoCaptureActivity.class, captureIntent).setup();
        // Runs work the activity posted during start-up before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Finds the frame where the cover draws its corner marks, has the camera take a blue picture
     * with a red card under that frame and presses the shutter. Returns the card's place in the
     * picture.
     */
    public static Rect shootCard(PhotoCaptureActivity capture, int width, int height) {
        CardCaptureCover cover = (CardCaptureCover) capture.findViewById(R.id.photo_capture_cover);
        // Renders the cover at its laid-out size to find, in view pixels, where it draws the frame
        // marks.
        Bitmap shot = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shot));
        int mark = capture.getResources().getColor(R.color.photo_capture_preview_border);
        // x is one pixel past the cover's horizontal border width; scanning that column from each
        // end finds the first and last marked rows.
        int x = Math.round(cover.getHorizontalBorderWidth()) + 1;
        Rect frame = new Rect(0, 0, shot.getWidth(), shot.getHeight());
        // Each loop moves an edge inward until it meets the mark colour; if the mark is never
        // drawn, getPixel throws once the scan leaves the bitmap.
        while (shot.getPixel(x, frame.top) != mark) {
            frame.top++;
        }
        while (shot.getPixel(x, frame.bottom - 1) != mark) {
            frame.bottom--;
        }
        // Left and right are found on the row just below the top edge, by scanning inward from
        // each side.
        while (shot.getPixel(frame.left, frame.top + 1) != mark) {
            frame.left++;
        }
        while (shot.getPixel(frame.right - 1, frame.top + 1) != mark) {
            frame.right--;
        }

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Maps view pixels to picture pixels per axis; for example, with a 1280-wide cover and a
        // 640-wide picture, scaleX is 0.5 and a frame left of 200 becomes 100.
        float scaleX = width / (float) shot.getWidth();
        float scaleY = height / (float) shot.getHeight();
        Rect card = new Rect(Math.round(frame.left * scaleX), Math.round(frame.top * scaleY),
                Math.round(frame.right * scaleX), Math.round(frame.bottom * scaleY));
        canvas.drawRect(card, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the red and blue close to pure after decoding, which the pixel checks
        // rely on.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // Handed to the camera shadow before the shutter is pressed, so takePicture returns this
        // picture.
        PictureCamera.picture = out.toByteArray();

        capture.findViewById(R.id.photo_capture_shutter).performClick();
        // Idling lets the activity process the picture and finish or show its confirm step before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    private Map<?, ?> returnToPage(PhotoCaptureActivity capture) {
        // Replays the capture's result code and intent to the page as the answer to captureIntent,
        // which is how the picker's callback gets invoked.
        shadowOf(page).receiveResult(captureIntent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects the callback to have been given a Map; answer stays null if the
        // callback never ran.
        return (Map<?, ?>) answer;
    }

    /**
     * Puts the picker with remote OCR on the device, its messenger service answered by handler.
     */
    private void installOcrService(Handler handler) {
        PackageInfo picker = new PackageInfo();
        picker.packageName = "com.meizu.picker";
        picker.versionCode = 1002025;
        // Registers the picker package with this version code, so the package manager reports it
        // as installed.
        shadowOf(app.getPackageManager()).installPackage(picker);
        // Any bindService with this action and package resolves to the given component and
        // receives the handler's Messenger binder, so client messages land in handler.
        Intent bind = new Intent("com.meizu.picker.action.service.MESSENGER_OCR").setPackage("com.meizu.picker");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.meizu.picker", "com.meizu.picker.OcrService"), new Messenger(handler).getBinder());
    }
}
