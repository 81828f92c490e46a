/*
 * Drives DecorActionBar against a hand-built decor hierarchy in four areas: title and display
 * options reaching the Toolbar, tab selection through listeners and callbacks, the selected tab
 * kept across navigation modes, and the hide animation. Every tab listener appends a line to the
 * shared events list, so assertions compare the exact order of select, unselect and reselect
 * calls.
 */
package flyme.support.v7.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import flyme.support.v7.appcompat.R;
import flyme.support.v7.widget.ActionBarContainer;
import flyme.support.v7.widget.ActionBarContextView;
import flyme.support.v7.widget.ActionBarOverlayLayout;
import flyme.support.v7.widget.MzActionBarTabContainer;
import flyme.support.v7.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DecorActionBarTest {
    private FragmentActivity activity;
    private Toolbar toolbar;
    private ActionBarContainer container;
    private DecorActionBar bar;
    /**
     * Listener calls in the order they happened. Selections also record the tab's position after
     * "@".
     */
    private final List<String> events = new ArrayList<>();

    /** An activity whose content holds the decor views the bar runs on. */
    @Before
    public void setUp() {
        // The bar is built last, after setContentView, so the whole hierarchy is already attached
        // to the activity when its constructor runs.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionBarOverlayLayout overlay = new ActionBarOverlayLayout(activity);
        overlay.setId(R.id.decor_content_parent);
        container = new ActionBarContainer(activity);
        container.setId(R.id.action_bar_container);
        toolbar = new Toolbar(activity);
        toolbar.setId(R.id.action_bar);
        container.addView(toolbar);
        ActionBarContextView contextView = new ActionBarContextView(activity);
        contextView.setId(R.id.action_context_bar);
        container.addView(contextView);
        overlay.addView(container);
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.custom);
        // -1 for both dimensions is MATCH_PARENT, so the content frame fills the overlay.
        overlay.addView(content, new ViewGroup.LayoutParams(-1, -1));
        activity.setContentView(overlay);
        bar = new DecorActionBar(activity, false);
    }

    private ActionBar.Tab tab(final String name) {
        // Every tab built here has a listener; the refusal test shows that addTab rejects a tab
        // without one.
        return bar.newTab().setText(name).setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab) {
                events.add("selected " + tab.getText() + "@" + tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab) {
                events.add("unselected " + tab.getText());
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab) {
                events.add("reselected " + tab.getText());
            }
        });
    }

    @Test
    public void titleGoesToToolbarAndHidesWithShowTitleOption() {
        bar.setTitle("Orders");
        assertEquals("Orders", toolbar.getTitle().toString());

        // Turning the title option off clears the Toolbar's title while the bar keeps its own
        // copy. That copy comes back when the option is turned on again.
        bar.setDisplayShowTitleEnabled(false);
        assertNull(toolbar.getTitle());
        assertEquals("Orders", bar.getTitle().toString());

        bar.setDisplayShowTitleEnabled(true);
        assertEquals("Orders", toolbar.getTitle().toString());
    }

    @Test
    public void displayOptionsChangeOnlyMaskedBits() {
        // 10 is bits 8 and 2. Setting mask 4 to 4 adds bit 4 without touching them, giving 14.
        // Clearing home-as-up removes bit 4 again, back to 10, and leaves no navigation icon.
        bar.setDisplayOptions(10);
        bar.setDisplayOptions(4, 4);
        assertEquals(14, bar.getDisplayOptions());
        bar.setDisplayHomeAsUpEnabled(false);
        assertEquals(10, bar.getDisplayOptions());
        assertNull(toolbar.getNavigationIcon());
    }

    @Test
    public void tabsSelectUnselectAndReselectThroughListeners() {
        // In mode 2, the tab mode, the first tab added is selected at once and the second is not.
        bar.setNavigationMode(2);
        bar.addTab(tab("A"));
        bar.addTab(tab("B"));
        assertEquals("[selected A@0]", events.toString());

        bar.selectTab(bar.getTabAt(1));
        // Selecting the tab that is already selected reports reselected, not a second selected.
        bar.getTabAt(1).select();
        assertEquals("[selected A@0, unselected A, selected B@1, reselected B]", events.toString());
        assertEquals(1, bar.getSelectedTabPosition());

        MzActionBarTabContainer strip = bar.getTabContainer();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("B", ((TextView) strip.getTabView(1)).getText().toString());
        assertTrue(strip.getTabView(1).isSelected());
    }

    @Test
    public void leavingTabModeSavesSelectionAndReturningRestoresIt() {
        bar.setNavigationMode(2);
        bar.addTab(tab("A"));
        bar.addTab(tab("B"));
        bar.selectTab(bar.getTabAt(1));
        events.clear();

        // Mode 0 unselects the current tab and hides the strip. Returning to mode 2 selects the
        // saved tab again, reported as selected rather than reselected.
        bar.setNavigationMode(0);
        assertEquals("[unselected B]", events.toString());
        assertEquals(View.GONE, bar.getTabContainer().getVisibility());

        bar.setNavigationMode(2);
        assertEquals("[unselected B, selected B@1]", events.toString());
    }

    @Test
    public void selectingOutsideTabModeOnlyRecordsPosition() {
        // Outside tab mode, addTab and selectTab fire no listener. The position is kept and
        // delivered as a selection on entering mode 2.
        bar.addTab(tab("A"));
        bar.addTab(tab("B"));
        bar.selectTab(bar.getTabAt(1));
        assertTrue(events.isEmpty());

        bar.setNavigationMode(2);
        assertEquals("[selected B@1]", events.toString());
    }

    @Test
    public void tabWithoutListenerIsRefused() {
        try {
            bar.addTab(bar.newTab().setText("A"));
            fail();
        } catch (IllegalStateException expected) {
            // The message names the missing Callback.
            assertTrue(expected.getMessage().contains("Callback"));
        }
    }

    @Test
    public void supportCallbackGetsTransactionThatIsCommitted() {
        final Fragment page = new Fragment();
        bar.setNavigationMode(2);
        // Uses the ActionBar.i callback form instead of a TabListener; its a method receives a
        // FragmentTransaction. Finding the fragment by tag after idling shows the bar committed
        // that transaction.
        bar.addTab(bar.newTab().setText("A").setCallback(new ActionBar.i() {
            @Override
            public void a(ActionBar.h tab, FragmentTransaction ft) {
                ft.add(page, "page");
            }

            @Override
            public void b(ActionBar.h tab, FragmentTransaction ft) {
            }

            @Override
            public void c(ActionBar.h tab, FragmentTransaction ft) {
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("page"));
    }

    @Test
    public void hideSlidesTheBarAwayAndGoesGone() {
        assertEquals(View.VISIBLE, container.getVisibility());
        bar.hide();
        // 600 ms of looper time lets the hide animation run to its end, when the container becomes
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, container.getVisibility());
    }
}
