/*
 * Places a 540 by 300 ActiveView in an activity with the choreographer paused and records every
 * update-listener report as "type:result". It then loads packages built by TestPackages and
 * advances the main looper clock to step the animations. Tests wait with TestPackages.waitFor
 * until the expected reports arrive. A good package reports 3:1, 4:1, 5:1, 7:1 in order, a file
 * that is not a zip reports only 3:0, and a bad description reports 3:1 then 4:0. The built
 * element views are then inspected by id for scaled layout, tween values at set times,
 * battery-bound rotations, click handling and texture clock behavior.
 */
package com.meizu.flyme.activeview.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meizu.flyme.activeview.elements.ActiveTextView;
import com.meizu.flyme.activeview.elements.GLTextureView;
import com.meizu.flyme.activeview.listener.OnUpdateListener;
import com.meizu.flyme.activeview.texture.GLBaseRender;
import com.meizu.flyme.activeview.texture.GLDrawThread;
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
    /**
     * Each test writes its packages and images into a fresh temporary folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private ActiveView activeView;
    /**
     * Listener reports in arrival order, each as "type:result".
     */
    private final List<String> updates = new ArrayList<>();

    @Before
    public void setUp() {
        // Animation frames come only as the test moves the clock on.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activeView = new ActiveView(activity);
        // A width of 540 pixels for pages 1080 units wide gives the one-half scale the layout
        // checks rely on.
        root.addView(activeView, new FrameLayout.LayoutParams(540, 300));
        activity.setContentView(root);
        activeView.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onUpdateFinished(int type, int result, String info) {
                updates.add(type + ":" + result);
            }
        });
        // Lets the view attach and lay out before any load starts.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void showsPackageFromLocalFileAndPlaysItsTween() throws Exception {
        File zip = TestPackages.writePackage(folder.getRoot(), "scene.act", TestPackages.DATA_JSON);

        activeView.loadResourceFile(zip.getAbsolutePath());

        // On failure, the message shows the reports received so far.
        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("7:1")));
        // Comparing the whole sequence also rules out a failure report or a repeated step.
        assertEquals("[3:1, 4:1, 5:1, 7:1]", updates.toString());

        ViewGroup page = (ViewGroup) activeView.getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        // One child view for each of the three elements: left, right and title.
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
        // The timeline lasts 1000 ms, so at 500 ms the left view is mid-tween, strictly between
        // its start and end values.
        assertEquals(1000, activeView.getTimelineDuration());
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(left.getAlpha() > 0f && left.getAlpha() < 1f);
        assertTrue(left.getTranslationX() > 0f && left.getTranslationX() < 100f);

        // At 1100 ms in all, past the 1000 ms end, the values are exactly final.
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
    public void showsSingleImageFromItsUrl() throws Exception {
        File image = new File(folder.getRoot(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(TestPackages.png(Color.RED));
        }

        activeView.updateResource(image.toURI().toString());

        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("7:1")));
        ImageView shown = (ImageView) activeView.getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(54, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void secondViewShowsTheImageAlreadyLoaded() throws Exception {
        File image = new File(folder.getRoot(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(TestPackages.png(Color.RED));
        }
        activeView.updateResource(image.toURI().toString());
        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("7:1")));

        // A second view loading the same URI after the first has finished must also reach 7:1 and
        // show the same bitmap.
        ActiveView second = new ActiveView(activity);
        ((ViewGroup) activeView.getParent()).addView(second, new FrameLayout.LayoutParams(540, 300));
        final List<String> secondUpdates = new ArrayList<>();
        second.setOnUpdateListener((type, result, info) -> secondUpdates.add(type + ":" + result));
        second.updateResource(image.toURI().toString());

        assertTrue(secondUpdates.toString(), TestPackages.waitFor(() -> secondUpdates.contains("7:1")));
        ImageView shown = (ImageView) second.getChildAt(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(54, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    /** The package of one page (1080 units wide) holding the elements, shown and ready. */
    private void show(String elements) throws Exception {
        // Wraps the given elements in a version 2.1.0 description holding a single page 1080 by
        // 600 units.
        File zip = TestPackages.writePackage(folder.getRoot(), "page.act", "{\"version\": \"2.1.0\","
                + " \"content\": {\"pages\": [{\"style\": {\"width\": \"1080\", \"height\": \"600\"},"
                + " \"elements\": [" + elements + "]}]}}");
        activeView.loadResourceFile(zip.getAbsolutePath());
        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("7:1")));
    }

    @Test
    public void repeatingTweenReversesAfterItsPause() throws Exception {
        show("{\"id\": \"pulse\", \"type\": \"group\", \"rect\": [0, 0, 100, 100],"
                + " \"animations\": [{\"id\": \"pulse\", \"duration\": 400, \"repeat\": true,"
                + " \"repeatCount\": 3, \"repeatMode\": 2, \"repeatDelay\": 0.2, \"scale2d\": [2, 2]}]}");
        View pulse = activeView.getItemViewById("pulse");
        // Expected false here even though this tween repeats in mode 2.
        assertFalse(activeView.canAnimationReverse());

        // 400 ms growing to twice its size, 200 ms held, then the same backwards,
        // three repeats in all.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(2f, pulse.getScaleX(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // The wide tolerance leaves room for frame timing while the scale is partway back toward
        // 1.
        assertEquals(1.5f, pulse.getScaleX(), 0.1f);
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS);
        // After a further 700 ms the scale is 2 again, on the Y axis too.
        assertEquals(2f, pulse.getScaleY(), 0.001f);
    }

    @Test
    public void boundRotationFollowsTheBatteryState() throws Exception {
        // The sticky broadcast is sent before the package loads, so the bindings read the battery
        // state when the views are built; battery() sets the level to 100.
        activity.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING));
        show("{\"id\": \"level\", \"type\": \"image\", \"url\": \"images/left.png\", \"rect\": [0, 0, 100, 100],"
                + " \"dataBinding\": {\"bindingAttrs\": [\"rotate3d\"],"
                + " \"rotate3d\": [\"0\", \"0\", \"ifelse(gt(#{batteryLevel}, 50), 30, 0)\"]}},"
                + " {\"id\": \"gauge\", \"type\": \"group\", \"rect\": [0, 0, 100, 100],"
                + " \"dataBinding\": {\"bindingAttrs\": [\"rotate3d\"],"
                + " \"rotate3d\": [\"0\", \"0\", \"(#{batteryState} == 'FULL') * 90\"]}}");
        View gauge = activeView.getItemViewById("gauge");
        // Charging is not FULL, so the gauge expression gives 0 * 90; level 100 is above 50, so
        // the level element gets 30.
        assertEquals(0f, gauge.getRotation(), 0.001f);
        assertEquals(30f, activeView.getItemViewById("level").getRotation(), 0.001f);

        activity.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        // After the FULL broadcast is delivered, the gauge expression gives 1 * 90.
        assertEquals(90f, gauge.getRotation(), 0.001f);
    }

    @Test
    public void boundRotationFollowsTheBatteryLevel() throws Exception {
        activity.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra("level", 80));
        show("{\"id\": \"level\", \"type\": \"group\", \"rect\": [0, 0, 100, 100],"
                + " \"dataBinding\": {\"bindingAttrs\": [\"rotate3d\"],"
                + " \"rotate3d\": [\"0\", \"0\", \"ifelse(gt(#{batteryLevel}, 50), 30, 0)\"]}}");
        View level = activeView.getItemViewById("level");
        // Level 80 is above 50, so ifelse picks 30.
        assertEquals(30f, level.getRotation(), 0.001f);

        activity.sendStickyBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra("level", 20));
        shadowOf(Looper.getMainLooper()).idle();
        // Level 20 is not above 50, so ifelse picks 0.
        assertEquals(0f, level.getRotation(), 0.001f);
    }

    @Test
    public void seekBarWithoutItsImagesIsShownPlain() throws Exception {
        show("{\"id\": \"bar\", \"type\": \"seekBar\", \"rect\": [0, 0, 200, 40]}");
        // With no images given, the seekBar element is still built as a SeekBar.
        assertTrue(activeView.getItemViewById("bar") instanceof SeekBar);
    }

    private static Intent battery(int status) {
        // Level 100 unless a caller overrides the extra, plus the given status.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("status", status);
    }

    @Test
    public void clickedElementStartsItsIntentUnlessTheHostTakesIt() throws Exception {
        final List<String> taken = new ArrayList<>();
        // Records each event and returns true only for "promo"; a true return means the host takes
        // the event and no intent is started.
        activeView.setOnEventListener((view, elementId, event) ->
                taken.add(elementId + ":" + event.getType()) && elementId.equals("promo"));
        // Both elements share this click event: a startActivity action whose intent URI names a
        // component and a string extra named source.
        String click = " \"events\": [{\"type\": \"click\", \"action\": \"startActivity\", \"uri\":"
                + " \"intent:#Intent;component=com.alnovia.roamingpay/sdk.meizu.traffic.ui.SellerActivity;"
                + "S.source=activeview;end\"}]";
        show("{\"id\": \"shop\", \"type\": \"image\", \"url\": \"images/left.png\", \"rect\": [0, 0, 100, 100],"
                + click + "}, {\"id\": \"promo\", \"type\": \"image\", \"url\": \"images/right.png\","
                + " \"rect\": [0, 100, 100, 100]," + click + "}");

        activeView.getItemViewById("shop").performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("sdk.meizu.traffic.ui.SellerActivity", started.getComponent().getClassName());
        assertEquals("activeview", started.getStringExtra("source"));

        activeView.getItemViewById("promo").performClick();
        assertEquals("[shop:click, promo:click]", taken.toString());
        // Null means no activity started for the click the host took.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void textureViewStopsItsOwnClockWhenAnotherViewIsBuilt() throws Exception {
        // Starting the animation advances GLDrawThread.TIME, a static clock; after another view is
        // built and the first is stopped, three more seconds must leave TIME unchanged.
        GLTextureView first = new GLTextureView(activity);
        first.setInnnerSurfaceChangedListener(new GLBaseRender(activity, "vertex", "fragment", "noise"));
        first.startAnimation();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        new GLTextureView(activity);

        first.stopAnimation();
        float time = GLDrawThread.TIME;
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(time, GLDrawThread.TIME, 0f);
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
        // A failed extraction leaves no cache entry under the file's path.
        assertNull(CacheUtils.getInstance(activity).getSharePreferenceValue(broken.getAbsolutePath()));
        // Passes when either no child view was built or no "left" element exists.
        assertFalse(activeView.getChildCount() > 0 && activeView.getItemViewById("left") != null);
    }

    @Test
    public void packageWithBadDescriptionIsALoadError() throws Exception {
        // Truncated JSON: extraction succeeds (3:1) but parsing fails (4:0).
        File zip = TestPackages.writePackage(folder.getRoot(), "bad.act", "{\"content\": [");

        activeView.loadResourceFile(zip.getAbsolutePath());

        assertTrue(updates.toString(), TestPackages.waitFor(() -> updates.contains("4:0")));
        assertEquals("[3:1, 4:0]", updates.toString());
        // The extraction is forgotten, so the next load extracts the package again.
        assertNull(CacheUtils.getInstance(activity).getSharePreferenceValue(zip.getAbsolutePath()));
        // No element views were built from the bad description.
        assertNull(activeView.getItemViewById("left"));
    }
}
