package com.meizu.flyme.activeview.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.activeview.elements.ActiveTextView;
import com.meizu.flyme.activeview.listener.OnUpdateListener;
import com.meizu.flyme.activeview.utils.CacheUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * An ActiveView on screen plays a package from a local file: extracted, parsed, its element views
 * built and its tween played; broken packages end in a failure told to the update listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private ActiveView activeView;
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() {
        // Animation frames come only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activeView = new ActiveView(activity);
        root.addView(activeView, new FrameLayout.LayoutParams(540, 300));
        activity.setContentView(root);
        activeView.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onUpdateFinished(int type, int result, String info) {
                updates.add(type + ":" + result);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsPackageFromLocalFileAndPlaysItsTween() throws Exception {
        File zip = TestPackages.writePackage(folder.getRoot(), "scene.act", TestPackages.DATA_JSON);

        activeView.loadResourceFile(zip.getAbsolutePath());

        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("7:1")));
        assertEquals("[3:1, 4:1, 5:1, 7:1]", updates.toString());

        ViewGroup page = (ViewGroup) activeView.getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(3, page.getChildCount());
        // Package units are halved: the page is 1080 units shown 540 pixels wide.
        ImageView left = (ImageView) activeView.getItemViewById("left");
        ImageView right = (ImageView) activeView.getItemViewById("right");
        assertNotNull(left.getDrawable());
        assertNotNull(right.getDrawable());
        assertEquals(270, left.getLayoutParams().width);
        assertEquals(270f, right.getTranslationX(), 0.01f);
        TextView title = (TextView) activeView.getItemViewById("title");
        assertTrue(title instanceof ActiveTextView);
        assertEquals("Roaming", title.getText().toString());
        assertEquals(24f, title.getTextSize(), 0.01f);
        assertEquals(1000, activeView.getTimelineDuration());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(left.getAlpha() > 0f && left.getAlpha() < 1f);
        assertTrue(left.getTranslationX() > 0f && left.getTranslationX() < 100f);

        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        assertEquals(0f, left.getAlpha(), 0.001f);
        assertEquals(100f, left.getTranslationX(), 0.001f);
        assertEquals(50f, left.getTranslationY(), 0.001f);
        assertEquals(1f, right.getAlpha(), 0.001f);

        // Going back to the start puts the tweened view where it began.
        activeView.gotoAnimStart();
        assertEquals(1f, left.getAlpha(), 0.001f);
        assertEquals(0f, left.getTranslationX(), 0.001f);
    }

    @Test
    public void fileThatIsNoZipIsAnExtractionError() throws Exception {
        File broken = folder.newFile("broken.act");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a package".getBytes("UTF-8"));
        }

        activeView.loadResourceFile(broken.getAbsolutePath());

        assertTrue(updates.toString(), TestPackages.waitFor(() -> !updates.isEmpty()));
        assertEquals("[3:0]", updates.toString());
        assertNull(CacheUtils.getInstance(activity).getSharePreferenceValue(broken.getAbsolutePath()));
        assertFalse(activeView.getChildCount() > 0 && activeView.getItemViewById("left") != null);
    }

    @Test
    public void packageWithBadDescriptionIsALoadError() throws Exception {
        File zip = TestPackages.writePackage(folder.getRoot(), "bad.act", "{\"content\": [");

        activeView.loadResourceFile(zip.getAbsolutePath());

        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("4:0")));
        assertEquals("[3:1, 4:0]", updates.toString());
        // The extraction is forgotten, so the next load extracts the package again.
        assertNull(CacheUtils.getInstance(activity).getSharePreferenceValue(zip.getAbsolutePath()));
        assertNull(activeView.getItemViewById("left"));
    }
}
