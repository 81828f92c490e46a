/*
 * Shows a looping banner carousel. A LoopPagerAdapter wraps the BannerAdapter and reports 5040
 * pages when there is more than one item, so scrolling seems endless, and it reuses a small pool
 * of views keyed by position modulo a cache size. A PageOffsetTransformer sets each page's
 * translationX by piecewise-linear interpolation of its scroll position, so neighbouring pages
 * peek in; when auto-fling is off and there are more than two items, it uses special curves for
 * the first, second, second-last and last items. Auto-fling uses a java.util.Timer that posts
 * message 1 to a Handler every 4500 ms; the handler advances one page or jumps back to 2520. The
 * timer starts on attach, when the window becomes visible, or on setAutoFling(true), and stops in
 * the opposite cases.
 */
package flyme.support.v4.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import flyme.support.v4.res.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BannerViewPager extends LayerAniViewPager {
    /**
     * Cubic-bezier easing that setupPager installs for every scroll animation.
     */
    private static final Interpolator scrollInterpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.2f, 1.0f);
    /**
     * Exact measured height in single-item mode; bannerHeight is used instead when there is more
     * than one item.
     */
    private int pageHeight = 0;
    private int bannerHeight = 0;
    /**
     * Side padding in single-item mode, and also the resting translationX of a page at position 0
     * in the transformer.
     */
    private int leftOffset;
    private int pagerWidth;
    private int pagerSpacing;
    private PageOffsetTransformer transformer;
    private boolean autoFlingEnabled = false;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * True while no timer exists. startTimer only builds a timer when this is true, so repeated
     * start calls never stack timers.
     */
    private boolean timerStopped = true;
    private final AutoFlingHandler handler = new AutoFlingHandler(this);
    private boolean scrolling = false;

    private LoopPagerAdapter loopAdapter = null;
    private BannerAdapter bannerAdapter = null;

    /**
     * Both objects are cancelled and dropped because a cancelled java.util.Timer cannot be
     * scheduled again, so the next startTimer must create fresh ones.
     */
    public void stopTimer() {
        timerStopped = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Does nothing unless the timer is stopped and auto-fling is enabled.
     */
    public void startTimer() {
        final int internal = 4500;
        if (timerStopped && autoFlingEnabled) {
            timerStopped = false;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread, so it only posts a
                    // message and lets the handler move the pager on its looper thread.
                    handler.sendEmptyMessage(1);
                }
            };
            // The first tick comes after 4500 ms, then one every 4500 ms.
            timer.schedule(timerTask, internal, internal);
        }

    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.ViewPagerStyleable.BannerViewPager);
        // Width and spacing are read as plain integers; the resource dimensions serve only as
        // defaults.
        pagerWidth = typedArray.getInteger(ResourceIds.ViewPagerStyleable.BannerViewPager_mzPagerWidth, context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.mz_banner_view_pager_width));
        pagerSpacing = typedArray.getInteger(ResourceIds.ViewPagerStyleable.BannerViewPager_mzPagerSpacing, context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.mz_banner_view_pager_spacing));
        setupPager();
    }

    private void setupPager() {
        setFlipMode(ViewPager.FlipMode.FLIP_MODE_DEFAULT);
        setInterpolator(scrollInterpolator);
        transformer = new PageOffsetTransformer();
        setPageTransformer(true, transformer);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
        leftOffset = getContext().getResources().getDimensionPixelOffset(ResourceIds.DimenIds.mz_banner_viewpager_left_offset);
        setMinAutoFlingDistance(0.2f);
        pageHeight = getContext().getResources().getDimensionPixelOffset(ResourceIds.DimenIds.mz_banner_viewpager_on_page_height);
        bannerHeight = getContext().getResources().getDimensionPixelOffset(ResourceIds.DimenIds.mz_banner_viewpager_height);
        // Keeps two pages on each side alive, so at most five consecutive positions are attached.
        // A cache size of at least five gives each of them its own view slot.
        setOffscreenPageLimit(2);
    }

    /**
     * While the first item is in its 0.8–1 transition, drag deltas are scaled by transitionFactor
     * (position − 0.5). At position 0.9 that is 0.4, so the page moves at 40% of the finger's
     * speed.
     */
    @Override
    protected float scaleDistance(float delta) {
        if (bannerAdapter != null && bannerAdapter.getCount() > 0 && transformer.isInTransition()) {
            return delta * transformer.transitionFactor;
        }

        return delta;
    }

    /**
     * Returns false only when the current item maps to the last real item. For example, with 4
     * items, current item 7 gives 7 % 4 = 3, so there is no next item.
     */
    @Override
    protected boolean hasNextItem() {
        return !(bannerAdapter != null && bannerAdapter.getCount() > 0
                && getCurrentItem() % bannerAdapter.getCount() == bannerAdapter.getCount() - 1);
    }

    /**
     * With more than one item, each page is exactly pagerWidth wide so neighbours stay visible;
     * the height still follows the parent spec.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec,
                                int parentHeightMeasureSpec) {
        if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
            child.measure(MeasureSpec.makeMeasureSpec(pagerWidth, MeasureSpec.EXACTLY), parentHeightMeasureSpec);

        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }

    /**
     * Padding is changed before super.onMeasure so that this pass already sees it. Multi-item mode
     * has no padding and uses bannerHeight; single-item mode pads by leftOffset on both sides and
     * uses pageHeight.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
            setPadding(0, 0, 0, 0);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bannerHeight, MeasureSpec.EXACTLY));
        } else {
            setPadding(leftOffset, 0, leftOffset, 0);
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Every call builds a new LoopPagerAdapter, so both view maps start empty for the new data.
     */
    public void setBannerAdapter(BannerAdapter adapter) {
        bannerAdapter = adapter;
        loopAdapter = new LoopPagerAdapter();
        setAdapter(loopAdapter);
    }


    public BannerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Re-runs the transformer after layout, because its offsets depend on getMeasuredWidth().
        refreshPageTransforms();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopTimer();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // A hidden window stops auto-fling ticks; becoming visible restarts them, subject to
        // autoFlingEnabled.
        if (visibility != VISIBLE) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * The same flag also turns off the transformer's special edge-item curves and makes the
     * handler ignore ticks that are already queued.
     */
    public void setAutoFling(boolean autoFling) {
        autoFlingEnabled = autoFling;
        if (!autoFling) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    /**
     * createView receives a real index from 0 to getCount() − 1. It is called only when a cache
     * slot has no view yet.
     */
    public static abstract class BannerAdapter {

        public abstract View createView(int position);

        public abstract int getCount();

    }

    /**
     * createdViews maps a cache slot (position % cache size) to the view built for it and keeps it
     * for reuse. cachedViews maps a pager position to the view currently attached there, which
     * drives destroyItem and getItemPosition.
     */
    class LoopPagerAdapter extends PagerAdapter {
        private HashMap<Integer, View> cachedViews = new HashMap<Integer, View>();
        private HashMap<Integer, View> createdViews = new HashMap<Integer, View>();
        final private int minCacheCount = 5;

        /**
         * Returns 0 with no adapter, 1 for zero or one items, and 5040 otherwise. 5040 divides
         * evenly by every count from 1 to 10.
         */
        @Override
        public int getCount() {

            if (bannerAdapter != null) {
                if (bannerAdapter.getCount() <= 1) {
                    return 1;
                } else {
                    // 多于一项时使用固定的大页数来模拟循环滚动
                    return 5040;
                }
            }
            return 0;
        }

        /**
         * 缓存区大小：真实数量为 1 时直接返回 1，否则不断翻倍直到不小于 minCacheCount
         */
        private int getCacheSize() {

            if (bannerAdapter != null) {
                int count = bannerAdapter.getCount();
                if (count == 1) {
                    return count;
                }
                while (count < minCacheCount) {
                    count *= 2;
                }
                return count;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Looks up the view by position and ignores the object argument.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View cachedView = cachedViews.get(position);
            if (cachedView != null) {
                container.removeView(cachedView);
                cachedViews.remove(position);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
                // Example with 3 items: the cache size is 6, so position 2525 goes to slot 5 and
                // real item 5 % 3 = 2.
                int cachePosition = position % getCacheSize();
                View view = getCachedView(cachePosition);

                if (view == null) {
                    int realPos = position % bannerAdapter.getCount();
                    view = (View) bannerAdapter.createView(realPos);
                    createdViews.put(cachePosition, view);
                }

                // A reused view may still be attached at another position that shares its slot, so
                // it is detached from that position first.
                if (view.getParent() != null) {
                    int pos = getItemPosition(view);
                    destroyItem(container, pos, view);
                }

                if (container.getChildCount() == 0) {
                    container.addView(view);
                } else {
                    // Appends when this position follows the last child's position modulo the
                    // cache size, otherwise inserts at the front. With cache size 8, last child 10
                    // and new position 11, both sides are 3, so the view is appended; a new
                    // position of 9 would go to index 0.
                    if ((getItemPosition(container.getChildAt(container.getChildCount() - 1)) + 1) % getCacheSize() == position % getCacheSize()) {
                        container.addView(view);
                    } else {
                        container.addView(view, 0);
                    }

                }
                cachedViews.put(position, view);
                return view;
            } else {
                return null;
            }
        }

        /**
         * Clears both maps and removes all children, so every later instantiateItem builds views
         * again through createView. It does nothing while transformer is null.
         */
        public void reset() {
            if (transformer != null) {
                transformer.reset();
                cachedViews.clear();
                createdViews.clear();
                removeAllViews();
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // The caches are cleared before the base notification, so the pager re-instantiates
            // pages from fresh views.
            reset();
            super.notifyDataSetChanged();
        }

        /**
         * Identity search through the attached views that returns the view's pager position, or
         * POSITION_NONE when it is not attached.
         */
        @Override
        public int getItemPosition(Object object) {
            for (Map.Entry<Integer, View> entry :
                    cachedViews.entrySet()) {
                if (object == entry.getValue()) {
                    return entry.getKey();
                }
            }

            return POSITION_NONE;
        }


        private View getCachedView(int position) {
            if (bannerAdapter != null) {
                View view = createdViews.get(position);
                return view;
            } else {
                return null;
            }
        }

        /**
         * Gives the cache slot of an attached view; callers then reduce it modulo the real count.
         */
        private int getRealPosition(View view) {
            if (bannerAdapter.getCount() >= 1) {
                return getItemPosition(view) % getCacheSize();
            }
            return -1;
        }

    }

    private class PageOffsetTransformer implements PageTransformer {
        private boolean firstPass = true;
        private float lastPosition = 0.0f;
        private boolean inTransition = false;
        /**
         * Multiplier used by scaleDistance; it is only meaningful while inTransition is true.
         */
        private float transitionFactor = 1.0f;

        public PageOffsetTransformer() {
            reset();
        }

        /**
         * Resets only lastPosition; firstPass, inTransition and transitionFactor keep their
         * values.
         */
        public void reset() {
            lastPosition = 0.0f;
            lastPosition = 0f;
        }

        private boolean isFirstItem(View page) {

            if (bannerAdapter != null && bannerAdapter.getCount() > 0) {
                return loopAdapter.getRealPosition(page) % bannerAdapter.getCount() == 0;
            } else {
                return false;
            }
        }

        private boolean isLastItem(View page) {
            if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
                return loopAdapter.getRealPosition(page) % bannerAdapter.getCount() == bannerAdapter.getCount() - 1;
            } else {
                return false;
            }
        }

        private boolean isSecondLastItem(View page) {
            if (bannerAdapter != null && bannerAdapter.getCount() > 2) {
                return loopAdapter.getRealPosition(page) % bannerAdapter.getCount() == bannerAdapter.getCount() - 2;
            } else {
                return false;
            }
        }

        private boolean isSecondItem(View page) {
            if (bannerAdapter != null && bannerAdapter.getCount() > 2) {
                return loopAdapter.getRealPosition(page) % bannerAdapter.getCount() == 1;
            } else {
                return false;
            }
        }

        /**
         * Finds the segment of xArr that contains x. Values outside the range extrapolate along
         * the first or last segment. With xArr {-1,0,1} and x = 0.5, it uses points 1 and 2.
         */
        private int interpolate(float[] xArr, float[] yArr, float x) {
            int i = 0;
            int j = 1;
            if (x <= xArr[0]) {
                i = 0;
                j = 1;
            } else if (x >= xArr[xArr.length - 1]) {
                i = xArr.length - 2;
                j = xArr.length - 1;
            } else {
                for (int k = 0; k < yArr.length - 1; k++) {
                    if (x <= xArr[k + 1] && x >= xArr[k]) {
                        i = k;
                        j = (k + 1);
                        break;
                    }
                }
            }
            return computeOffset(xArr[i], xArr[j], yArr[i], yArr[j], x);
        }


        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void transformPage(View page, float position) {
            if (bannerAdapter != null && bannerAdapter.getCount() == 1) {
                page.setTranslationX(0);
                return;
            }
            // Example: width 1080, pagerWidth 900, spacing 40 and leftOffset 60 give leftRight 140
            // and rightLeft −80. A page at −1 is shifted 140, at 0 it is shifted 60, and at 1 it
            // is shifted −80.
            float leftRight = (getMeasuredWidth() - pagerWidth - pagerSpacing);
            float rightLeft = -(getMeasuredWidth() - pagerWidth - pagerSpacing - leftOffset);
            final int leftMargin = leftOffset;
            float[] xArr = new float[]{-1, 0, 1};
            float[] yArr = new float[]{leftRight, leftMargin, rightLeft};
            // The special edge curves apply only when auto-fling is off and there are more than
            // two items; otherwise the three-point curve stays.
            if (!autoFlingEnabled && bannerAdapter != null && bannerAdapter.getCount() > 2) {
                if (isSecondLastItem(page)) {

                    // With exactly 3 items the second-last item is also the second item, so its
                    // curve is extended out to position 2.
                    if (bannerAdapter.getCount() == 3) {
                        xArr = new float[]{-2, -1, 0, 1, 2};
                        float middle = (getMeasuredWidth() * 2 - pagerSpacing - pagerWidth * 2);
                        float left = leftRight * 2;
                        float right = leftMargin;
                        float rightRight = rightLeft;
                        yArr = new float[]{middle, left, right, rightRight, rightRight};
                    } else {
                        xArr = new float[]{-2, -1, 0, 1};
                        float middle = (getMeasuredWidth() * 2 - pagerSpacing - pagerWidth * 2);
                        float left = leftRight * 2;
                        float right = leftMargin;
                        float rightRight = rightLeft;
                        yArr = new float[]{middle, left, right, rightRight};
                    }

                } else if (isLastItem(page)) {
                    xArr = new float[]{-1, 0, 1, 2};
                    float middle = (leftRight);
                    float left = leftRight;
                    float right = rightLeft;
                    // Equals 2·rightLeft − leftOffset, which is −220 in the example above.
                    float rightRight = right + rightLeft - leftMargin;
                    yArr = new float[]{middle, left, right, rightRight};
                } else if (isFirstItem(page)) {
                    // When the first item was last resting at 1 and is now between 0.8 and 1, it
                    // holds at leftRight and turns on the drag scaling used by scaleDistance.
                    if (lastPosition == 1 && position > 0.8f && position < 1) {
                        xArr = new float[]{0.8f, 1.0f};
                        float middle = (leftRight);
                        float left = leftRight;
                        yArr = new float[]{middle, left};
                        inTransition = true;
                        transitionFactor = (position - 0.5f);
                    } else {
                        inTransition = false;
                        xArr = new float[]{-1, 0, 0.7f, 0.8f};
                        float middle = (leftRight);
                        float left = leftMargin;
                        float rightMiddle = leftMargin;
                        float right = leftRight;
                        yArr = new float[]{middle, left, rightMiddle, right};
                    }
                    // lastPosition changes only at whole positions: 1.0 is stored, while 0.93
                    // keeps the previous value.
                    lastPosition = (int) position == position ? position : lastPosition;
                } else if (isSecondItem(page)) {
                    xArr = new float[]{-1, 0, 1, 2};
                    float middle = (leftRight);
                    float left = leftMargin;
                    float right = rightLeft;
                    float rightRight = rightLeft;
                    yArr = new float[]{middle, left, right, rightRight};
                }
            } else {
                if (isLastItem(page)) {
                    if (firstPass) {

                        yArr[0] = leftRight;
                        if (position > 1) {
                            firstPass = false;
                        }
                    }

                }
            }

            // The result is already truncated to whole pixels by computeOffset.
            page.setTranslationX(interpolate(xArr, yArr, position));

        }

        public boolean isInTransition() {
            return inTransition;
        }
    }

    /**
     * Linear interpolation through (x0,y0) and (x1,y1), truncated toward zero. For example, from
     * (0,60) to (1,−80) at x = 0.5 it gives −10.
     */
    private int computeOffset(float x0, float x1, float y0, float y1, float x) {

        int retval = (int) (y0 + (y1 - y0) * (x - x0) / (x1 - x0));
        return retval;
    }

    /**
     * The handler's looper comes from the thread that constructs the pager. It also reads the
     * outer autoFlingEnabled field directly.
     */
    private class AutoFlingHandler extends Handler {
        private WeakReference<BannerViewPager> pagerRef;

        public AutoFlingHandler(BannerViewPager pager) {
            super();
            pagerRef = new WeakReference<BannerViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerViewPager pager = pagerRef.get();
            // Ticks that were already queued are dropped once auto-fling is turned off.
            if (pager != null && autoFlingEnabled && msg.what == 1) {
                int i = pager.getCurrentItem();
                i++;
                // 到达最后一页时跳回中间位置
                if (i == 5040) {
                    // The last page cannot advance, so the pager jumps without animation to 2520.
                    // For counts from 1 to 10, 2520 is a multiple of the count, so this lands on
                    // real item 0, the item after the one shown at 5039.
                    pager.switchToItem(2520, false);
                } else {
                    pager.scrollToItem(i, 448);
                }
            }
        }
    }

}
