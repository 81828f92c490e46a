/*
 * Checks BannerViewPager under Robolectric in three areas: how its looping adapter maps many pages
 * onto a few real items and reuses their views, how padding and height change between one item and
 * several, and how timer ticks advance or wrap the current page. Each test attaches a new pager to
 * a new activity and installs items through show. The pager's timer is stopped after every test.
 */
package flyme.support.v4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.TextView;

import flyme.support.v4.res.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerViewPagerTest {
    private Activity activity;
    private BannerViewPager pager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The pager is attached as the activity's content so that idling measures and lays it out,
        // which the height assertions depend on.
        pager = new BannerViewPager(activity, null);
        activity.setContentView(pager);
    }

    @After
    public void tearDown() {
        // Stops the pager's timer so it does not keep running past the test.
        pager.stopTimer();
    }

    private void show(final int count) {
        pager.setBannerAdapter(new BannerViewPager.BannerAdapter() {
            @Override
            public View createView(int position) {
                TextView view = new TextView(activity);
                view.setText("item " + position);
                return view;
            }

            @Override
            public int getCount() {
                return count;
            }
        });
        // Running pending main-looper work lets the new adapter's layout pass finish before any
        // assertion reads padding, height or pages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the timer thread posts each interval. */
    private void timerTick() throws Exception {
        // Reaches the private handler by reflection and sends it message 1 directly, so a tick
        // happens at once instead of after the real interval. Idling a second then lets the
        // resulting page change settle.
        Field field = BannerViewPager.class.getDeclaredField("handler");
        field.setAccessible(true);
        ((Handler) field.get(pager)).sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loopsRealItemsOverManyPagesAndReusesViewsByCacheSlot() {
        show(4);
        PagerAdapter adapter = pager.getAdapter();
        // With four items the adapter reports 5040 pages, not four.
        assertEquals(5040, adapter.getCount());

        // Page 9 shows item 1 because 9 mod 4 is 1.
        View page9 = (View) adapter.instantiateItem(pager, 9);
        assertEquals("item 1", ((TextView) page9).getText().toString());
        // Four items double to a cache of eight, so page 17 takes page 9's view.
        assertSame(page9, adapter.instantiateItem(pager, 17));

        pager.setCurrentItem(7, false);
        assertFalse(pager.hasNextItem());
        pager.setCurrentItem(6, false);
        assertTrue(pager.hasNextItem());
    }

    @Test
    public void oneItemIsOneInsetPageAndSeveralFillTheBannerHeight() {
        int leftOffset = activity.getResources().getDimensionPixelOffset(
                ResourceIds.DimenIds.mz_banner_viewpager_left_offset);
        // A single item gets an adapter of exactly one page with no looping, inset by the left
        // offset and sized to the one-page height.
        show(1);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(leftOffset, pager.getPaddingLeft());
        assertEquals(activity.getResources().getDimensionPixelOffset(
                ResourceIds.DimenIds.mz_banner_viewpager_on_page_height), pager.getMeasuredHeight());

        // Replacing the adapter with three items removes the inset and switches to the full banner
        // height.
        show(3);
        assertEquals(0, pager.getPaddingLeft());
        assertEquals(activity.getResources().getDimensionPixelOffset(
                ResourceIds.DimenIds.mz_banner_viewpager_height), pager.getMeasuredHeight());
    }

    @Test
    public void autoFlingAdvancesOnePageAndWrapsFromTheLastToTheMiddle() throws Exception {
        show(3);
        // Until setAutoFling(true) is called, a tick leaves the pager on page 0.
        timerTick();
        assertEquals(0, pager.getCurrentItem());

        pager.setAutoFling(true);
        timerTick();
        assertEquals(1, pager.getCurrentItem());

        // From the last page, 5039, the next tick jumps to 2520, half of 5040. As 5039 mod 3 is 2
        // and 2520 mod 3 is 0, the shown item still steps from item 2 to item 0.
        pager.setCurrentItem(5039, false);
        timerTick();
        assertEquals(2520, pager.getCurrentItem());
    }
}
