/*
 * Runs one capture session. It checks the camera permission, opens the first back-facing camera
 * and shows its preview under the card frame; the shutter or a detected face then takes a JPEG
 * picture. onPictureTaken rotates the picture, crops it to the frame and saves it, then either
 * returns it at once or shows it with retake and use buttons. When an OCR manager was bound in
 * onCreate, deliver waits for whichever comes first, onRecognizedResult or the timeout, before
 * finishWithPhoto parses a name and an ID number from the text. The camera opens in onResume and
 * is released in onPause, and the preview starts only once both the camera and the surface exist.
 */
package com.alnovia.roamingpay.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.ui.widget.CardCaptureCover;
import com.alnovia.roamingpay.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meizu.picker.ocr.BaiduOCRMessengerHelper;
import meizu.picker.ocr.LineResult;
import meizu.picker.ocr.OCRResult;
import meizu.picker.ocr.PickerOCRManager;

/**
 * Takes one ID-card photo for IdCardPhotoPicker: the camera preview with the card frame of
 * CardCaptureCover over it. The picture is cut to that frame, saved to IdCardInfoStore's temp
 * file and, for the front side, read by the picker's OCR service when the device has one. The
 * result carries the file Uri as data and the recognised name, id and fullText as extras; an error
 * ends with RESULT_FIRST_USER, backing out with RESULT_CANCELED.
 */
public class PhotoCaptureActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, Camera.PictureCallback, BaiduOCRMessengerHelper.RecognizedCallback {
    private static final String TAG = "PhotoCaptureActivity";

    /**
     * Width to height of an ID-1 card (85.6 × 54 mm), the shape of the frame.
     */
    private static final float CARD_RATIO = 85.6f / 54f;
    /**
     * Milliseconds deliver waits for OCR text before returning the photo without it.
     */
    private static final int OCR_TIMEOUT_MS = 5000;
    private static final int REQUEST_CAMERA = 1;
    /**
     * Seventeen digits followed by a digit or an X of either case; findIdNumber upper-cases the
     * match.
     */
    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");

    /**
     * 1 selects the front hint and OCR, 2 selects the back hint, and any other value the in-hand
     * hint; the value also picks the temp file.
     */
    private int photoType;
    /**
     * Target width in pixels of the saved crop; 0 keeps the crop's own width.
     */
    private int cropWidth;
    /**
     * Together with captureHeight, the minimum picture size asked of the camera, as applied in
     * choosePictureSize.
     */
    private int captureWidth;
    private int captureHeight;
    /**
     * True returns the photo as soon as it is saved; false first shows it with retake and use.
     */
    private boolean directReturn;
    /**
     * Makes startPreview shoot automatically on the first face the camera reports.
     */
    private boolean detectFace;

    private SurfaceView previewView;
    private CardCaptureCover coverView;
    private ImageView resultView;
    private View shutterButton;
    private View confirmBar;
    private TextView hintView;

    private Camera camera;
    /**
     * Degrees the camera image must turn to match the screen. It sets the preview orientation and
     * also rotates the taken picture in cropToFrame.
     */
    private int pictureRotation;
    /**
     * Lets the preview start from whichever of openCamera or surfaceCreated happens last.
     */
    private boolean surfaceReady;
    /**
     * Keeps a second trigger, such as a face event and a shutter tap together, from calling
     * takePicture before onPictureTaken has run.
     */
    private boolean taking;
    /**
     * Uri of the saved crop; null before a picture is saved and after a retake.
     */
    private Uri photoUri;

    /**
     * Set only for the front side on a device whose picker offers OCR; otherwise the photo comes
     * back without text.
     */
    private PickerOCRManager ocrManager;
    /**
     * True only from deliver until the first OCR result or the timeout, so any later result is
     * ignored.
     */
    private boolean waitingOcr;
    /**
     * Created during field initialisation on the main thread, so the timeout runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable ocrTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtils.warn(TAG, "no OCR result");
            // The timeout takes the same path as having no OCR: the photo is returned with no text
            // extras.
            finishWithPhoto(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults: front photo, no scaling of the crop, no minimum picture size, direct return
        // on, face detection off.
        photoType = intent.getIntExtra("photoType", 1);
        cropWidth = intent.getIntExtra("cropWidth", 0);
        captureWidth = intent.getIntExtra("captureWidth", 0);
        captureHeight = intent.getIntExtra("captureHeight", 0);
        // Int extras, where any nonzero value means true.
        directReturn = intent.getIntExtra("directReturn", 1) != 0;
        detectFace = intent.getIntExtra("captureDetectFace", 0) != 0;

        setContentView(R.layout.photo_capture_activity);
        previewView = (SurfaceView) findViewById(R.id.photo_capture_preview);
        coverView = (CardCaptureCover) findViewById(R.id.photo_capture_cover);
        resultView = (ImageView) findViewById(R.id.photo_capture_result);
        shutterButton = findViewById(R.id.photo_capture_shutter);
        confirmBar = findViewById(R.id.photo_capture_confirm_bar);
        hintView = (TextView) findViewById(R.id.photo_capture_hint);

        String hint = intent.getStringExtra("captureHintMsg");
        if (!TextUtils.isEmpty(hint)) {
            hintView.setText(hint);
        } else {
            hintView.setText(photoType == 1 ? R.string.photo_capture_hint_front
                    : photoType == 2 ? R.string.photo_capture_hint_back : R.string.photo_capture_hint_hand);
        }
        previewView.getHolder().addCallback(this);
        shutterButton.setOnClickListener(this);
        findViewById(R.id.photo_capture_retake).setOnClickListener(this);
        findViewById(R.id.photo_capture_use).setOnClickListener(this);
        // The frame depends on the cover's measured size, so it is placed again on every layout
        // change.
        coverView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeFrame(right - left, bottom - top);
            }
        });

        // OCR is set up only for the front side, and the bind starts here, well before deliver
        // asks for text.
        if (photoType == 1 && PickerOCRManager.isPickerOCRSupport(this)) {
            ocrManager = PickerOCRManager.Holder.getInstance();
            ocrManager.init(this);
            ocrManager.setRecognizedCallback(this);
            ocrManager.bindService();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A finishing activity, for example after a denied permission, must not reopen the camera.
        if (isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission dialog pauses the activity, so after a grant onResume runs again and
            // opens the camera then.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result from a cancelled request, ends with RESULT_CANCELED.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is freed while paused; onResume opens it again.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending timeout is removed so that it cannot call finishWithPhoto after destruction.
        handler.removeCallbacks(ocrTimeout);
        if (ocrManager != null) {
            ocrManager.destroy();
        }
    }

    /**
     * The frame keeps the card's shape and the largest size that leaves the margin free on every
     * side; CardCaptureCover dims the rest.
     */
    private void placeFrame(int width, int height) {
        float margin = getResources().getDimension(R.dimen.photo_capture_card_margin);
        // Either side can limit the width. For example, a 1080×1920 view with margin 40 gives
        // min(1000, 1840×1.585) = 1000, so the frame is 1000×631, with borders of 40 beside it and
        // about 645 above and below.
        float frameWidth = Math.min(width - 2 * margin, (height - 2 * margin) * CARD_RATIO);
        // Passed as the horizontal border first, then the vertical one: the space left beside and
        // above the frame.
        coverView.setBorderSize((width - frameWidth) / 2, (height - frameWidth / CARD_RATIO) / 2);
    }

    private void openCamera() {
        // Keeps a second call from opening the device twice.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // The loop stops at the first back-facing camera, so info still holds that camera's data
        // for the rotation below.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        try {
            if (cameraId < 0) {
                // Thrown so that it shares the failure path below with errors from opening or
                // configuring the camera.
                throw new RuntimeException("no back camera");
            }
            camera = Camera.open(cameraId);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePictureSize(params.getSupportedPictureSizes());
            if (size != null) {
                params.setPictureSize(size.width, size.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);
            // For example, a sensor orientation of 90 at display rotation 0 gives 90; at rotation
            // 270 it gives (90 − 270 + 360) % 360 = 180.
            pictureRotation = (info.orientation - displayDegrees() + 360) % 360;
            camera.setDisplayOrientation(pictureRotation);
        } catch (RuntimeException e) {
            LogUtils.warn(TAG, "openCamera() " + LogUtils.describeError(e));
            releaseCamera();
            // Any failure to open or configure the camera ends the activity with
            // RESULT_FIRST_USER.
            setResult(RESULT_FIRST_USER);
            finish();
            return;
        }
        // The preview starts here only if the surface already exists and no taken photo is on
        // show; otherwise surfaceCreated or retake starts it.
        if (surfaceReady && confirmBar.getVisibility() != View.VISIBLE) {
            startPreview(previewView.getHolder());
        }
    }

    private int displayDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The smallest size that holds captureWidth × captureHeight (0 leaves a side free), else the
     * largest one.
     */
    private Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        Camera.Size largest = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // Areas are computed as long so that width × height cannot overflow int.
            long area = (long) size.width * size.height;
            if (largest == null || area > (long) largest.width * largest.height) {
                largest = size;
            }
            // With both capture sides at 0, every size qualifies and best would become the
            // smallest, so the return below picks the largest in that case instead.
            if (size.width >= captureWidth && size.height >= captureHeight
                    && (best == null || area < (long) best.width * best.height)) {
                best = size;
            }
        }
        // For example, a request for 1920×1080 among 4000×3000, 2048×1536 and 1280×720 picks
        // 2048×1536, while a request for 5000×4000 finds none and falls back to 4000×3000.
        return captureWidth <= 0 && captureHeight <= 0 || best == null ? largest : best;
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // The holder must be set before startPreview, or the preview has nowhere to draw.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtils.warn(TAG, "startPreview() " + LogUtils.describeError(e));
            return;
        }
        // The camera's own face detection, where it has one, takes the picture once a face shows.
        if (detectFace && camera.getParameters().getMaxNumDetectedFaces() > 0) {
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera camera) {
                    if (faces != null && faces.length > 0) {
                        // The taking flag in takePicture makes a run of face events take only one
                        // picture.
                        takePicture();
                    }
                }
            });
            camera.startFaceDetection();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // A released camera must not be used again, so the field is cleared; every camera use
            // checks it for null.
            camera.release();
            camera = null;
        }
        // Reset so that takePicture works again once the camera is reopened.
        taking = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The confirm bar is visible while a taken photo waits for retake or use, and the preview
        // stays stopped during that time.
        if (camera != null && confirmBar.getVisibility() != View.VISIBLE) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // openCamera and retake check this flag, so neither starts a preview on a destroyed
        // surface.
        surfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_capture_shutter) {
            takePicture();
        } else if (id == R.id.photo_capture_retake) {
            // The rejected file is deleted while photoUri still holds its path.
            new File(photoUri.getPath()).delete();
            photoUri = null;
            // Taking a picture stops the camera preview, so it has to be started again.
            showPreview(true);
            if (camera != null && surfaceReady) {
                startPreview(previewView.getHolder());
            }
        } else if (id == R.id.photo_capture_use) {
            deliver();
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        // Only the JPEG callback is given, so onPictureTaken receives compressed bytes.
        camera.takePicture(null, null, this);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Cleared first, so another shot is possible whatever the outcome below.
        taking = false;
        Bitmap card = cropToFrame(data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
        photoUri = card == null ? null : save(card);
        // A failed decode, crop or save ends the activity with RESULT_FIRST_USER.
        if (photoUri == null) {
            setResult(RESULT_FIRST_USER);
            finish();
        } else if (directReturn) {
            deliver();
        } else {
            resultView.setImageBitmap(card);
            showPreview(false);
        }
    }

    /**
     * Turns the picture as the preview shows it and cuts out the part under the frame, which is at
     * the same place relative to the picture as to the cover; then scales it to cropWidth.
     */
    private Bitmap cropToFrame(Bitmap picture) {
        // The cover's size is the reference because placeFrame laid the frame out on it.
        int viewWidth = coverView.getWidth();
        int viewHeight = coverView.getHeight();
        if (picture == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        if (pictureRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(pictureRotation);
            // Turning by pictureRotation gives the picture the orientation that the preview
            // showed.
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
        }
        // Only the horizontal border is read; the frame height is derived from its width and
        // CARD_RATIO, just as in placeFrame.
        float border = coverView.getHorizontalBorderWidth();
        float frameWidth = viewWidth - 2 * border;
        float frameHeight = frameWidth / CARD_RATIO;
        float scaleX = picture.getWidth() / (float) viewWidth;
        float scaleY = picture.getHeight() / (float) viewHeight;
        // For example, view 1080×1920, border 40 and picture 3000×4000 give a frame of 1000×631
        // and scales of about 2.778 and 2.083, so left 111, top 1343, width 2778, height 1314.
        int left = Math.round(border * scaleX);
        int top = Math.round((viewHeight - frameHeight) / 2 * scaleY);
        // The min keeps the crop inside the picture when rounding would push it past an edge.
        int width = Math.min(Math.round(frameWidth * scaleX), picture.getWidth() - left);
        int height = Math.min(Math.round(frameHeight * scaleY), picture.getHeight() - top);
        Bitmap card = Bitmap.createBitmap(picture, left, top, width, height);
        if (cropWidth > 0 && cropWidth != width) {
            // The height keeps the crop's aspect ratio: for example, cropWidth 800 on a 2778×1314
            // crop gives 800×378.
            card = Bitmap.createScaledBitmap(card, cropWidth, Math.round(cropWidth * height / (float) width), true);
        }
        return card;
    }

    private Uri save(Bitmap card) {
        // The Uri's path is opened as a plain file, so the store's temp Uri must be a file Uri.
        Uri uri = IdCardInfoStore.createTempFileUri(photoType);
        OutputStream out = null;
        try {
            out = new FileOutputStream(uri.getPath());
            card.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return uri;
        } catch (IOException e) {
            LogUtils.warn(TAG, "save() " + LogUtils.describeError(e));
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void showPreview(boolean preview) {
        // Preview mode shows the cover and the shutter; result mode shows the taken image and the
        // confirm bar; exactly one of these pairs is visible.
        resultView.setVisibility(preview ? View.GONE : View.VISIBLE);
        confirmBar.setVisibility(preview ? View.GONE : View.VISIBLE);
        coverView.setVisibility(preview ? View.VISIBLE : View.GONE);
        shutterButton.setVisibility(preview ? View.VISIBLE : View.GONE);
    }

    /**
     * Without an OCR service the photo is returned at once; with one it waits for the text, at
     * most OCR_TIMEOUT_MS (a request made before the service is bound is dropped by the helper).
     */
    private void deliver() {
        if (ocrManager == null) {
            finishWithPhoto(null);
            return;
        }
        // Both button groups are hidden, so neither retake nor a second deliver can happen while
        // waiting.
        waitingOcr = true;
        shutterButton.setVisibility(View.GONE);
        confirmBar.setVisibility(View.GONE);
        hintView.setText(R.string.photo_capture_recognizing);
        // The timeout is armed before the request, so an immediate result can still cancel it.
        handler.postDelayed(ocrTimeout, OCR_TIMEOUT_MS);
        ocrManager.recognizeByPath(photoUri.getPath(), false);
    }

    @Override
    public void onRecognizedResult(OCRResult result) {
        // A result after the timeout, or a second result, is ignored because finishWithPhoto has
        // already cleared waitingOcr.
        if (waitingOcr) {
            handler.removeCallbacks(ocrTimeout);
            finishWithPhoto(result);
        }
    }

    @Override
    public void onRecognizedResultList(ArrayList<OCRResult> list) {
    }

    private void finishWithPhoto(OCRResult result) {
        waitingOcr = false;
        Intent data = new Intent();
        // Every RESULT_OK carries the photo Uri. The name, id and fullText extras are added only
        // when OCR produced non-empty text, and name or id may still be null within them.
        data.setData(photoUri);
        String text = result == null ? null : fullText(result);
        if (!TextUtils.isEmpty(text)) {
            data.putExtra("fullText", text);
            data.putExtra("name", findName(text));
            data.putExtra("id", findIdNumber(text));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static String fullText(OCRResult result) {
        // Prefers the engine's whole text. Otherwise it joins the line results with newlines, and
        // it returns null when neither exists.
        if (result.getRecognizedText() != null || result.getLineResults() == null) {
            return result.getRecognizedText();
        }
        StringBuilder text = new StringBuilder();
        for (LineResult line : result.getLineResults()) {
            text.append(line.getText()).append('\n');
        }
        return text.toString().trim();
    }

    /**
     * The words after the label 姓名 on its line, or the next line when the label stands alone.
     */
    private static String findName(String text) {
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Whitespace is removed first, so a label printed with spaces between its characters
            // is still found.
            String line = lines[i].replaceAll("\\s", "");
            int at = line.indexOf("姓名");
            if (at >= 0) {
                // The label is two characters long, so a line "姓名 AB" becomes "姓名AB" and yields
                // "AB".
                String name = line.substring(at + 2);
                if (name.isEmpty() && i + 1 < lines.length) {
                    name = lines[i + 1].replaceAll("\\s", "");
                }
                // Only the first line with the label is used. If both the rest of that line and
                // the next line are empty, the result is null.
                return name.isEmpty() ? null : name;
            }
        }
        return null;
    }

    private static String findIdNumber(String text) {
        // Whitespace is removed so that a number split by spaces still matches; the first
        // 18-character run wins.
        Matcher matcher = ID_NUMBER.matcher(text.replaceAll("\\s", ""));
        return matcher.find() ? matcher.group().toUpperCase() : null;
    }
}
