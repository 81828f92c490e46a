package com.meizu.flyme.activeview.views;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packages made by the tests, and a wait for the work they start. */
public final class TestPackages {

    /**
     * A page of 1080 x 600 package units: two images side by side (the first fading to 0 and
     * moving to left 200 / top 100 in a 1 s tween) and a text below them.
     */
    public static final String DATA_JSON = "{\"version\": \"2.1.0\", \"content\": {\"pages\": [{"
            + "\"style\": {\"width\": \"1080\", \"height\": \"600\", \"backgroundColor\": \"#ffffff\"},"
            + "\"elements\": ["
            + "{\"id\": \"left\", \"type\": \"image\", \"url\": \"images/left.png\", \"rect\": [0, 0, 540, 400],"
            + " \"animations\": [{\"id\": \"fade\", \"duration\": 1000, \"startTime\": 0, \"opacity\": 0,"
            + " \"transform2d\": [\"200\", \"100\"]}]},"
            + "{\"id\": \"right\", \"type\": \"image\", \"url\": \"images/right.png\", \"rect\": [540, 0, 540, 400]},"
            + "{\"id\": \"title\", \"type\": \"text\", \"rect\": [0, 400, 1080, 200],"
            + " \"textAttrs\": {\"text\": \"Roaming\", \"textColor\": \"#202020\", \"textSize\": \"48\"}}"
            + "]}]}}";

    private TestPackages() {
    }

    /** A zip holding data.json (when not null) and the two images. */
    public static File writePackage(File dir, String name, String dataJson) throws IOException {
        File file = new File(dir, name);
        // The zip's central directory is written only when this block closes it, so the file is
        // complete only after writePackage returns.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // With null, data.json is left out and the zip holds only the two images.
            if (dataJson != null) {
                zip.putNextEntry(new ZipEntry("data.json"));
                zip.write(dataJson.getBytes(StandardCharsets.UTF_8));
            }
            // The entry names match the "url" values in DATA_JSON.
            zip.putNextEntry(new ZipEntry("images/left.png"));
            zip.write(png(Color.BLUE));
            zip.putNextEntry(new ZipEntry("images/right.png"));
            zip.write(png(Color.GREEN));
        }
        return file;
    }

    /** A 54 x 40 PNG of one colour. */
    public static byte[] png(int color) {
        // 54 x 40 is one tenth of the 540 x 400 image rects in DATA_JSON, so the aspect ratio is
        // the same.
        Bitmap bitmap = Bitmap.createBitmap(54, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper (frames included) until done is true or 10 s have passed. */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // The sleep lets background threads make progress between looper turns.
            Thread.sleep(5);
            // Each round advances the paused main looper by 16 ms, about one 60 Hz frame, so
            // animations and delayed posts run.
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
        }
        // done is checked once more at the end, so a timeout returns false instead of throwing.
        return done.call();
    }
}
