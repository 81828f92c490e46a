package com.alnovia.roamingpay.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovia.auth.IdCardInfoStore;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.ui.widget.CardCaptureCover;
import com.alnovia.roamingpay.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import meizu.picker.ocr.BaiduOCRMessengerHelper;
import meizu.picker.ocr.OCRResult;
import meizu.picker.ocr.PickerOCRManager;

/**
 * Takes a photo of an ID card for IdCardPhotoPicker. The camera captures it, the photo shows
 * under the card frame that CardCaptureCover draws, and the part inside the frame comes back as
 * the result's data Uri. For the front side (photoType 1) the card's text is read through the
 * picker's OCR service, and name, id and fullText come back as extras.
 */
public class PhotoCaptureActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PhotoCaptureActivity";

    private static final int REQUEST_CAPTURE = 1;

    /**
     * Width over height of an ID card, 85.6 mm by 54 mm.
     */
    private static final float CARD_RATIO = 85.6f / 54f;

    /**
     * Share of the screen width that the card frame takes.
     */
    private static final float FRAME_WIDTH_SHARE = 0.85f;

    private static final long OCR_TIMEOUT = 10000;

    private static final Pattern ID_NUMBER = Pattern.compile("[0-9]{17}[0-9Xx]");

    private int photoType;
    private int cropWidth;
    private int captureWidth;
    private int captureHeight;

    private Uri captureUri;
    private Bitmap photo;

    private ImageView previewView;
    private CardCaptureCover coverView;

    private PickerOCRManager ocrManager;
    private Intent pendingResult;
    private final Handler handler = new Handler();
    private final Runnable ocrTimeout = new Runnable() {
        @Override
        public void run() {
            LogUtils.info(TAG, "no text recognized in time");
            finishWith(RESULT_OK, pendingResult);
        }
    };

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        super.loadContent(savedInstanceState);
        setContentView(R.layout.photo_capture_activity);

        Intent intent = getIntent();
        photoType = intent.getIntExtra("photoType", 1);
        cropWidth = intent.getIntExtra("cropWidth", 0);
        captureWidth = intent.getIntExtra("captureWidth", 0);
        captureHeight = intent.getIntExtra("captureHeight", 0);

        String hint = intent.getStringExtra("captureHintMsg");
        if (TextUtils.isEmpty(hint)) {
            hint = getString(photoType == 2 ? R.string.photo_capture_hint_back
                    : photoType == 3 ? R.string.photo_capture_hint_hand : R.string.photo_capture_hint_front);
        }
        ((TextView) findViewById(R.id.photo_capture_hint)).setText(hint);

        previewView = (ImageView) findViewById(R.id.photo_capture_preview);
        coverView = (CardCaptureCover) findViewById(R.id.photo_capture_cover);
        coverView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect frame = cardFrame(right - left, bottom - top, isCardSide());
                coverView.setBorderSize(frame.left, frame.top);
            }
        });
        findViewById(R.id.photo_capture_retake).setOnClickListener(this);
        findViewById(R.id.photo_capture_use).setOnClickListener(this);

        // The OCR service is bound now, so it is ready once the photo is taken.
        if (photoType == 1 && PickerOCRManager.isPickerOCRSupport(this)) {
            ocrManager = PickerOCRManager.Holder.getInstance();
            ocrManager.init(getApplicationContext());
            ocrManager.bindService();
        }

        startCapture();
    }

    private boolean isCardSide() {
        return photoType != 3;
    }

    /**
     * The card frame inside an area of the given size: centred, FRAME_WIDTH_SHARE of the width
     * and of a card's proportions, or the whole area for a hand-held photo.
     */
    static Rect cardFrame(int width, int height, boolean cardSide) {
        if (!cardSide) {
            return new Rect(0, 0, width, height);
        }
        int w = (int) (width * FRAME_WIDTH_SHARE);
        int h = (int) (w / CARD_RATIO);
        if (h > height) {
            h = height;
            w = (int) (h * CARD_RATIO);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    private void startCapture() {
        captureUri = IdCardInfoStore.createTempFileUri(photoType);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (RuntimeException e) {
            LogUtils.warn(TAG, "startCapture() " + e);
            finishWith(RESULT_FIRST_USER, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finishWith(RESULT_CANCELED, null);
            return;
        }
        photo = decode(captureUri.getPath());
        if (photo == null) {
            finishWith(RESULT_FIRST_USER, null);
            return;
        }
        previewView.setImageBitmap(photo);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.photo_capture_retake) {
            startCapture();
        } else if (v.getId() == R.id.photo_capture_use && photo != null) {
            usePhoto();
        }
    }

    /**
     * Decodes the captured file, halving its size while it stays at least captureWidth by
     * captureHeight.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        int sample = 1;
        while (captureWidth > 0 && options.outWidth / (sample * 2) >= captureWidth
                && options.outHeight / (sample * 2) >= captureHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decodeFile(path, options);
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The part of the photo under the frame the cover shows, scaled down to cropWidth if wider.
     */
    private Bitmap crop(Bitmap bitmap) {
        int viewWidth = coverView.getWidth();
        int viewHeight = coverView.getHeight();
        Rect area;
        if (viewWidth > 0 && viewHeight > 0) {
            Rect frame = cardFrame(viewWidth, viewHeight, isCardSide());
            float sx = (float) bitmap.getWidth() / viewWidth;
            float sy = (float) bitmap.getHeight() / viewHeight;
            area = new Rect((int) (frame.left * sx), (int) (frame.top * sy),
                    (int) (frame.right * sx), (int) (frame.bottom * sy));
        } else {
            area = cardFrame(bitmap.getWidth(), bitmap.getHeight(), isCardSide());
        }
        Bitmap card = Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        if (cropWidth > 0 && card.getWidth() > cropWidth) {
            int height = card.getHeight() * cropWidth / card.getWidth();
            card = Bitmap.createScaledBitmap(card, cropWidth, height, true);
        }
        return card;
    }

    private void usePhoto() {
        Uri cardUri = IdCardInfoStore.createTempFileUri(photoType);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cardUri.getPath());
            crop(photo).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtils.warn(TAG, "usePhoto() " + e);
            finishWith(RESULT_FIRST_USER, null);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        new File(captureUri.getPath()).delete();

        pendingResult = new Intent().setData(cardUri);
        if (ocrManager == null) {
            finishWith(RESULT_OK, pendingResult);
            return;
        }
        ocrManager.setRecognizedCallback(new BaiduOCRMessengerHelper.RecognizedCallback() {
            @Override
            public void onRecognizedResult(OCRResult result) {
                handler.removeCallbacks(ocrTimeout);
                putRecognizedText(pendingResult, result != null ? result.getRecognizedText() : null);
                finishWith(RESULT_OK, pendingResult);
            }

            @Override
            public void onRecognizedResultList(ArrayList<OCRResult> list) {
                onRecognizedResult(list == null || list.isEmpty() ? null : list.get(0));
            }
        });
        ocrManager.recognizeByPath(cardUri.getPath(), false);
        handler.postDelayed(ocrTimeout, OCR_TIMEOUT);
    }

    /**
     * Puts the card's text as fullText, the value after "姓名" on its line as name, and the first
     * 18-character ID number as id.
     */
    static void putRecognizedText(Intent result, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        result.putExtra("fullText", text);
        for (String line : text.split("\n")) {
            int index = line.indexOf("姓名");
            if (index >= 0) {
                String name = line.substring(index + 2).trim();
                if (!name.isEmpty()) {
                    result.putExtra("name", name);
                }
                break;
            }
        }
        Matcher matcher = ID_NUMBER.matcher(text.replace(" ", ""));
        if (matcher.find()) {
            result.putExtra("id", matcher.group().toUpperCase());
        }
    }

    private void finishWith(int resultCode, Intent data) {
        if (isFinishing()) {
            return;
        }
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(ocrTimeout);
        if (ocrManager != null) {
            ocrManager.destroy();
            ocrManager = null;
        }
        super.onDestroy();
    }
}
