/*
 * Banner carousel that turns a list of URI strings into pages of a BannerViewPager. setData copies
 * the strings, sizes the per-page view and color arrays, and installs a fresh adapter; the
 * adapter's createView goes through getView into the private createView, which builds an
 * ActiveView for each page and shows either it or a plain ImageView for "local" URIs. Every
 * ActiveView built is kept in mActiveViews so the pause/start/stop/resume, cancel and cache
 * methods can reach all of them. When a page's bitmap becomes ready, its color is stored per
 * position and the gradient background elsewhere in the window is tinted for the current page.
 */
package com.meizu.creator.commons.extend.component.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.meizu.logging.LogUtil;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.utils.PrimaryColorUtil;
import com.meizu.flyme.activeview.listener.OnLayerAniListener;
import com.meizu.flyme.activeview.listener.OnUpdateListener;
import com.meizu.flyme.activeview.utils.ActiveViewHelper;
import com.meizu.flyme.activeview.views.ActiveView;
import com.taobao.weex.utils.ImgURIUtil;

import flyme.support.v4.view.BannerViewPager;
import flyme.support.v4.view.ViewTint;

import java.util.ArrayList;
import java.util.List;

public class FmSliderView extends LinearLayout {
    public interface PageClickListener {
        void onItemClick(int position);
    }

    private BannerViewPager mBannerView;
    /**
     * Recreated on every setData call, so the pager always counts the latest data list.
     */
    BannerViewPager.BannerAdapter mBannerViewAdapter;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Private copy of the caller's URI list; positions index into this, mItemViews and
     * mGradentBgColors alike.
     */
    private ArrayList<String> mBannerViewItemDataList;
    /**
     * Last view built for each position, same length as the data list; the adapter's getCount
     * reads its length.
     */
    private View[] mItemViews;
    /**
     * Every ActiveView built so far, whether shown or backing a local-image page.
     */
    private List<ActiveView> mActiveViews = new ArrayList<ActiveView>();
    private PageClickListener mPageClickListener;
    private ViewOutlineProvider mViewOutlineProvider;
    /**
     * Per-position background tint; a slot stays 0 until that page's bitmap finishes loading.
     */
    private int[] mGradentBgColors;

    public static final int MIN_COUNT = 5;
    public static final int MAX_COUNT = 5040;
    public static final float ROUND_CORNER_RADIUS = 10;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FmSliderView(Context context) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate(context, R.layout.view_banner, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Outline that rounds the whole view's bounds using the banner corner dimension;
            // created only on Lollipop and later, where ViewOutlineProvider exists.
            mViewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            getResources().getDimension(R.dimen.mz_banner_viewpager_item_round_corner));
                }
            };
        }
        mContext=context;

    }

    /**
     * Cancels and forgets the previous ActiveViews before rebuilding, so tasks from old pages do
     * not outlive the data they were started for. Copies the list element by element, so later
     * changes to the caller's list do not affect the banner.
     */
    public void setData(ArrayList<String> uris) {
        cancelAllTasks();
        mActiveViews.clear();
        mBannerViewItemDataList = new ArrayList<String>();
        for (int i = 0; i < uris.size(); i++) {
            mBannerViewItemDataList.add(uris.get(i));
        }
        initData();
        initUI();
    }

    private void initData() {
        // Both arrays are sized from the new list, so with 4 URIs positions 0 to 3 are valid
        // everywhere.
        mGradentBgColors = new int[mBannerViewItemDataList.size()];
        mItemViews = new View[mBannerViewItemDataList.size()];
        for (int i = 0; i < mGradentBgColors.length; i++) {
            mGradentBgColors[i] = 0;
        }
    }

    /**
     * Looks up the pager from the inflated layout, turns off automatic flinging, enables layer
     * animation, and attaches a new adapter, which makes the pager request pages again.
     */
    private void initUI() {

        mBannerView = (BannerViewPager) findViewById(R.id.view_home_head_viewpage);
        mBannerView.setFocusable(true);
        mBannerView.setAutoFling(false);
        mBannerView.setEnableLayerAni(true);
        mBannerViewAdapter = new BannerViewAdapter();
        mBannerView.setBannerAdapter(mBannerViewAdapter);
    }

    public BannerViewPager getBannerView() {
        return mBannerView;
    }

    private class BannerViewAdapter extends BannerViewPager.BannerAdapter {
        @Override
        public int getCount() {
            return mItemViews.length;
        }

        @Override
        public View createView(int position) {
            View view = getView(position);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.info("position", "position " + position);
                        if (mPageClickListener != null) {
                            mPageClickListener.onItemClick(position);
                        }
                    }
                });
            }
            return view;
        }

    }

    /**
     * 暂停banner动画和activeview动画
     */
    public void pauseAnim() {
        // Pausing keeps the ActiveViews' animation state for resumeAnim, whereas stopAnim calls
        // their stop method instead; both halt the pager's timer.
        if (mBannerView != null) {
            mBannerView.stopTimer();
        }

        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            ActiveView activeView = mActiveViews.get(i);
            if (activeView != null) {
                activeView.pauseAnimation();
            }
        }
    }

    /**
     * 开始banner动画和activeview动画
     */
    public void startAnim() {
        if (mBannerView != null) {
            mBannerView.startTimer();
        }
        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            ActiveView activeView = mActiveViews.get(i);
            if (activeView != null) {
                activeView.startAnimation();
            }
        }
    }

    /**
     * 停止banner动画和activeview动画
     */
    public void stopAnim() {
        if (mBannerView != null) {
            mBannerView.stopTimer();
        }
        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            ActiveView activeView = mActiveViews.get(i);
            if (activeView != null) {
                activeView.stopAnimation();
            }
        }
    }

    /**
     * 重启banner动画和activeview动画
     */
    public void resumeAnim() {
        if (mBannerView != null) {
            mBannerView.startTimer();
        }

        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            ActiveView activeView = mActiveViews.get(i);
            if (activeView != null) {
                activeView.resumeAnimation();
            }
        }
    }

    /**
     * 取消activeview的下载和解压任务
     */
    public void cancelAllTasks() {
        // Stops pending download and extraction work on every recorded ActiveView; setData and
        // destroy both call this before the list is emptied.
        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            final ActiveView activeView = mActiveViews.get(i);
            if (activeView != null) {
                activeView.cancelDownload();
                activeView.cancelExtract();
            }
        }
    }

    /**
     * activeview清楚缓存
     */
    public void clearImageCache() {
        // Clears only the caches of views currently showing.
        int size = mActiveViews.size();
        for (int i = 0; i < size; ++i) {
            final ActiveView activeView = mActiveViews.get(i);
            if (activeView != null && activeView.isShowing()) {
                activeView.clearImageCache();
            }
        }
    }

    /**
     * Returns null for a position outside the data list. An ActiveView is built for every
     * position, even when a local ImageView is what gets returned, and it receives the rounded
     * corners, the listeners and a place in mActiveViews either way.
     */
    private View createView(final int position) {
        View itemView = null;
        if (position < 0 || position >= mBannerViewItemDataList.size()) {
            return null;
        }
        final ActiveView activeView = new ActiveView(mContext);
        activeView.setTag(position);
        String uri = mBannerViewItemDataList.get(position);
        Uri data = Uri.parse(uri);
        // A URI with the "local" scheme is drawn from local resources through ImgURIUtil into a
        // center-cropped full-size ImageView; if no drawable is found the image stays empty. Any
        // other scheme is handed to the ActiveView to load.
        if (TextUtils.equals(data.getScheme(), "local")) {//本地
            ImageView imageView = new ImageView(mContext);
            itemView = imageView;
            imageView.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Drawable drawable = ImgURIUtil.getDrawableFromLoaclSrc(mContext, data);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        } else {
            itemView = activeView;
            activeView.updateResource(uri);
        }

        ActiveViewHelper.setBackgroundRoundCorner(activeView, ROUND_CORNER_RADIUS);
        activeView.setOnUpdateListener(new OnUpdateListener() {
            @Override
            public void onUpdateFinished(int type, int result, String info) {
                // A result of 0 is shown to the user as a long toast that includes the type and
                // info text.
                if (result == 0) {
                    Toast.makeText(mContext, "错误:type=" + type
                            + ", result=" + info, Toast.LENGTH_LONG).show();
                }
                // On type 7 with result 1, the loaded bitmap's derived color is stored for this
                // page and the background tint is refreshed for whichever page is current.
                if (type == 7 && result == 1) {
                    mGradentBgColors[position] = getColorForBitmap(activeView.getActiveViewBitmap());
                    refreshGradientBgColor();
                }
            }
        });

        activeView.setLayerAnimEnable(true);
        activeView.setLayerAnimListener(new OnLayerAniListener() {

            @Override
            public void onUpdateLayerAniData(View targetView, Float[] data) {
                // Null data means the layer animation should be reset; otherwise the first two
                // values are passed to the pager as the layer offsets for this ActiveView.
                if (data == null) {
                    if (mBannerView != null) {
                        mBannerView.resetLayerAnimation(targetView, activeView);
                    }
                } else {
                    if (mBannerView != null) {
                        mBannerView.updateLayerAnimation(targetView, activeView, data[0], data[1]);
                    }
                }
            }
        });
        // The list grows with each page created until setData or destroy cancels and empties it;
        // a position shown by several pages has an entry for each.
        mActiveViews.add(activeView);
        return itemView;

    }

    /**
     * Builds the page and overwrites the cached view for that slot, so only the latest view per
     * position is kept in mItemViews.
     */
    private View getView(int itemPosition) {
        View view = null;
        if (itemPosition < 0 || itemPosition >= mBannerViewItemDataList.size()) {
            return view;
        }

        view = createView(itemPosition);
        mItemViews[itemPosition] = view;

        return view;
    }

    /**
     * True when any cached page view equals the given view.
     */
    private boolean isViewInCache(View view) {
        for (int i = 0; i < mItemViews.length; i++) {
            if (view.equals(mItemViews[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * banner tab渐变色
     */
    private int getColorForBitmap(Bitmap bitmap) {
        // Derives a primary color from the bitmap with PrimaryColorUtil and then adjusts it for
        // use as the banner gradient.
        int transformColor = PrimaryColorUtil.adjustBannerGradentBgColor(new PrimaryColorUtil()
                .generate(bitmap));
        return transformColor;
    }

    private void refreshGradientBgColor() {
        // The gradient view is searched from the window's root view, not inside this layout.
        View gradiengBgView = getRootView().findViewById(R.id.mz_banner_view_gradient_bg);
        ViewTint.setBackgroundTint(gradiengBgView,
                mGradentBgColors[mBannerView.getCurrentItem() % mBannerViewItemDataList.size()]);
    }

    public void setPageClickListener(PageClickListener pageClickListener) {
        mPageClickListener = pageClickListener;
    }

    /**
     * Releases the pager, then cancels and drops every ActiveView; unlike setData, nothing is
     * rebuilt.
     */
    public void destroy() {
        if (mBannerView != null) {
            mBannerView.release();
        }
        cancelAllTasks();
        mActiveViews.clear();

    }

}
