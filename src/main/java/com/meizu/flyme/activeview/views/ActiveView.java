/*
 * Shows animated content described by parsed ActiveData, or a single image, video or web page
 * taken from a URL, inside one FrameLayout. Package loading goes through GetActManager requests
 * that are shared by every ActiveView waiting on the same string; the callbacks of GetActInterface
 * end in setData, which builds one frame per page and one child view per element through
 * createViewsFromActiveData and createElements. Each element is sized and placed by dividing its
 * design units by mScaleRate. Its tweens go onto Timeline objects in mTimelineMap, and its images
 * and Lottie files load on AsyncTasks tracked in mLoadResTaskMap, whose last completion starts the
 * first animation. Views are only built once onMeasure has recorded a width, and progress is
 * reported to OnUpdateListener on the main looper and, for package URLs, to usage statistics.
 */
package com.meizu.flyme.activeview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.PathInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.meizu.flyme.activeview.databinding.BindingContainer;
import com.meizu.flyme.activeview.databinding.VariableContainer;
import com.meizu.flyme.activeview.databinding.model.DataBindingWrapper;
import com.meizu.flyme.activeview.download.GetActInterface;
import com.meizu.flyme.activeview.download.GetActManager;
import com.meizu.flyme.activeview.elements.ActiveAnimation;
import com.meizu.flyme.activeview.elements.ActiveTextView;
import com.meizu.flyme.activeview.elements.GLImageView;
import com.meizu.flyme.activeview.elements.GLTextureView;
import com.meizu.flyme.activeview.elements.GifMovieView;
import com.meizu.flyme.activeview.elements.LottieView;
import com.meizu.flyme.activeview.elements.ParticleView;
import com.meizu.flyme.activeview.elements.StatesImageView;
import com.meizu.flyme.activeview.elements.TextureVideoView;
import com.meizu.flyme.activeview.graphicsanim.renderable.ParticleSystem;
import com.meizu.flyme.activeview.handler.EventHandler;
import com.meizu.flyme.activeview.json.ActiveData;
import com.meizu.flyme.activeview.json.ApertureData;
import com.meizu.flyme.activeview.json.Args;
import com.meizu.flyme.activeview.json.ButtonState;
import com.meizu.flyme.activeview.json.CustomEvent;
import com.meizu.flyme.activeview.json.Element;
import com.meizu.flyme.activeview.json.Event;
import com.meizu.flyme.activeview.json.Interpolator;
import com.meizu.flyme.activeview.json.LayerAni;
import com.meizu.flyme.activeview.json.Orientation;
import com.meizu.flyme.activeview.json.Page;
import com.meizu.flyme.activeview.json.Parallax;
import com.meizu.flyme.activeview.json.Parameter;
import com.meizu.flyme.activeview.json.Particle2DAttr;
import com.meizu.flyme.activeview.json.SeekBarAttrs;
import com.meizu.flyme.activeview.json.StatesButtonAttrs;
import com.meizu.flyme.activeview.json.Style;
import com.meizu.flyme.activeview.json.TextAttrs;
import com.meizu.flyme.activeview.json.VideoAttr;
import com.meizu.flyme.activeview.json.WaveData;
import com.meizu.flyme.activeview.listener.OnAsyncTaskListener;
import com.meizu.flyme.activeview.listener.OnEventListener;
import com.meizu.flyme.activeview.listener.OnLayerAniListener;
import com.meizu.flyme.activeview.listener.OnLoadImageListener;
import com.meizu.flyme.activeview.listener.OnOrientationAnimationListener;
import com.meizu.flyme.activeview.listener.OnParallaxListener;
import com.meizu.flyme.activeview.listener.OnUpdateListener;
import com.meizu.flyme.activeview.listener.OnVersionListener;
import com.meizu.flyme.activeview.moveline.AnimationListener;
import com.meizu.flyme.activeview.moveline.Timeline;
import com.meizu.flyme.activeview.moveline.TimelineTicker;
import com.meizu.flyme.activeview.moveline.item.FrameStyle;
import com.meizu.flyme.activeview.moveline.item.GLImageViewTweenItem;
import com.meizu.flyme.activeview.moveline.item.ViewTweenItem;
import com.meizu.flyme.activeview.task.LoadImageTask;
import com.meizu.flyme.activeview.task.LoadLottieAnimationTask;
import com.meizu.flyme.activeview.texture.GLBaseRender;
import com.meizu.flyme.activeview.texture.GLImageRender;
import com.meizu.flyme.activeview.utils.ActiveUsageStatsUtils;
import com.meizu.flyme.activeview.utils.CacheUtils;
import com.meizu.flyme.activeview.utils.FileUtil;
import com.meizu.flyme.activeview.utils.ImageCache;
import com.meizu.flyme.activeview.utils.ImageCacheUtils;
import com.meizu.flyme.activeview.utils.LogUtil;
import com.meizu.flyme.activeview.utils.UpdaterUtils;
import com.meizu.flyme.activeview.utils.Utility;
import com.meizu.flyme.activeview.version.Version;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the download, extract and load-data results of GetActManager requests through
 * GetActInterface. Its callbacks hand the extracted directory and the parsed data back into the
 * element-building path.
 */
public class ActiveView extends FrameLayout implements GetActInterface {
    private static final String LOG_TAG = "activeview.ActiveView";
    /**
     * Key under which the shared timeline mTimeline is stored in mTimelineMap, so the loops that
     * start, stop, pause and resume every timeline also reach it.
     */
    private static final String ACTIVE_TIMELINE_KEY = "active_view_timeline";
    /**
     * Compared with the data's version by String.compareTo in setElementProperties. For example,
     * "2.5.0" compares greater and the text element gets its fixed height, while "2.0.0" compares
     * equal and the text view uses WRAP_CONTENT for its height.
     */
    private static final String TEXT_HEIGHT_WRACONTENT_VERSION = "2.0.0";

    //element type
    static final String ELEMENT_GLIMAGE = "glimage";
    /**
     * The element type strings are the case labels of the switch in createElements. A type not
     * listed there is skipped, and "button" only logs, so it produces no view.
     */
    static final String ELEMENT_IMAGE = "image";
    static final String ELEMENT_TEXTURE = "texture";
    static final String ELEMENT_GIF = "gif";
    static final String ELEMENT_LOTTIE = "lottie";
    static final String ELEMENT_BUTTON = "button";
    static final String ELEMENT_VIDEO = "video";
    static final String ELEMENT_TEXT = "text";
    static final String ELEMENT_GROUP = "group";
    static final String ELEMENT_PARTICLE2D = "particle2D";
    static final String ELEMENT_SEEKBAR = "seekBar";
    static final String ELEMENT_STATES_BUTTON = "statesButton";

    //interpolator type
    private static final String INTERPOLATOR_TYPE_SHAKE = "shake";
    /**
     * putTween acts on two interpolator names, shake and this one; with any other name, putTween
     * adds no tween to the timeline for that animation.
     */
    private static final String INTERPOLATOR_TYPE_LINEAR = "linear";

    //view type of cached elements
    private static final String VIEW_IMAGEVIEW = "imageview";
    /**
     * Tag stored in ViewElementData. Every view that is not a TextView, including groups, seek
     * bars and video, gets the image-view tag, and setTextContent only writes text when the tag is
     * the text-view one.
     */
    private static final String VIEW_TEXTVIEW = "textview";

    /**
     * Repeating animations each get their own timeline here, keyed by the animation id, next to
     * the shared one. startAnimation, stopAnimation, pauseAnimation, resumeAnimation,
     * gotoAnimStart and gotoAnimEnd all iterate these values.
     */
    private HashMap<String, Timeline> mTimelineMap = new HashMap<>();  //不重复的动画共用一个timeline，key是ACTIVE_TIMELINE_KEY
    /**
     * Filled lazily by activeCustomEvent the first time a key is triggered, and reused on later
     * triggers until reset clears it.
     */
    private HashMap<String, ArrayList<Timeline>> mCustomEventMap = new HashMap<>(); //key=customEvent key   value= timeline array
    /**
     * Element views that run their own animation (gif, Lottie, video, texture, particle) plus the
     * URL video, keyed by element id or LOAD_VIDEO_FROM_URL. The animation controls forward start,
     * stop, pause and resume to each of them.
     */
    private HashMap<String, ActiveAnimation> mAnimations = new HashMap<>();
    /**
     * One tween item per view. activeCustomEvent looks a view up here, so custom-event tweens
     * drive the same item that setElementAnimation created for that view.
     */
    private HashMap<View, ViewTweenItem> mTweenItemMap = new HashMap<>();

    /**
     * Shared timeline for all non-repeating element animations. It is created by the first element
     * that has any animation and is dropped by reset.
     */
    private Timeline mTimeline;
    /**
     * setLoadResFinished flips an entry to true and treats "no false value left" as "all resources
     * loaded". cancelLoadImage cancels every key and empties the map.
     */
    private HashMap<AsyncTask, Boolean> mLoadResTaskMap = new HashMap<>();  //记录根据json文件异步加载图片的每个线程任务的完成情况，true:完成；false:未完成

    //百分比相关
    private float mScaleRate = 1.0f;
    /**
     * Width last seen by onMeasure, in pixels, and the divisor in calScaleRate once it is
     * non-zero.
     */
    private int mMeasuredWidth = 0;
    /**
     * Set by the first onMeasure that sees a new width. Until then createViewsFromActiveData adds
     * only an empty page frame and stops, and setLoadResFinished does not start animations.
     */
    private boolean mMeasured = false;

    //Parallax
    private ArrayList<ParallaxData> mParallaxData;
    private OnParallaxListener mOnParallaxListener;

    //LayerAni
    private ArrayList<LayerAniData> mLayerAniData;
    private OnLayerAniListener mOnLayerAniListener;

    /**
     * Read by startFirstAnimation and by the fade-in end listener; when false, loaded content is
     * shown but its timelines stay idle until startAnimation is called.
     */
    private boolean mAutoRunAnim = true;
    /**
     * When true, startFirstAnimation fades the content in with mAutpAlphaAnimation instead of the
     * default branches.
     */
    private boolean mAutoGradientDisplay = false;

    /**
     * Gate checked first in updateParallaxData; when false, no parallax ranges reach the listener
     * even if elements declare them.
     */
    private boolean mUseParallax = true;
    /**
     * Gate checked first in updateLayerAniData, the same way as the parallax gate.
     */
    private boolean mUseLayerAni = true;
    /**
     * Read at build time by setElementAnimation, which attaches the inner end listener, and at
     * call time by updateOrientationData. Changing it after the data is built only affects the
     * second use.
     */
    private boolean mEnableOrientationAnim = false;

    /**
     * Set true by loadImage and loadLottie during element creation. When it is still false at the
     * end of createViewsFromActiveData, nothing is pending and the first animation starts right
     * away.
     */
    private boolean mShowAfterImagesLoaded = false;
    /**
     * True once the first animation has been started for the current data. downloadPackage uses it
     * to skip reloading an unchanged URL, and onDetachedFromWindow uses it to decide whether the
     * default image can be removed.
     */
    private boolean mResourceLoaded = false;
    private VariableContainer mVariableContainer;
    private BindingContainer mBindingContainer;
    /**
     * Set when any element carries a data binding. It gates every start, stop and clear call on
     * the two binding containers.
     */
    private boolean mHasDataBinding;

    /**
     * Application context taken from the constructor's context; it is used to create every child
     * view and to reach system services and caches.
     */
    private Context mContext;

    /**
     * Directory that every relative element resource is joined to with "/": images, gifs, video,
     * texture shaders, particle bitmaps and Lottie json. It must be set before setData builds the
     * elements.
     */
    private String mZipExtractedDir;
    private ActiveData mActiveData;
    private OnUpdateListener mOnUpdateListener;

    private OnEventListener mOnEventListener;

    private OnLoadImageListener mOnLoadImageListener;
    /**
     * Created on first use with the main looper, so listener callbacks run on the UI thread
     * whichever thread reported the result.
     */
    private Handler mMsgHandler;
    /**
     * Reused across downloadVideo calls. While it is attached, a new URL only changes its video
     * URI.
     */
    private TextureVideoView mSimpleVideoView;

    private WebView mWebView;
    /**
     * Cleared when any element has orientation data or any animation repeats; reverseAnimation
     * then does nothing. reset sets it back to true.
     */
    protected boolean mCanReverseAnimaion = true;

    /**
     * Size given to the default image when downloadPackage adds it. With -1 for either dimension,
     * that side matches the parent.
     */
    private FrameLayout.LayoutParams mDefaultImageLayoutParams;
    private OnOrientationAnimationListener mOnOrientationAnimationListener;
    private ArrayList<OrientationData> mOrientationData;
    /**
     * Set when the orientation animation is enabled and a non-repeating tween attaches the inner
     * listener. startAnimation then leaves updateOrientationData to the end of the shared timeline
     * instead of calling it at once.
     */
    private boolean mHasApproachAnim = false;
    private AnimationListener mInnerAnimationListener;

    private boolean mAutoDeleteFolder = true;
    /**
     * Age threshold in hours passed to CacheUtils.clearCacheFolder; the default is 7 * 24 = 168.
     */
    private int mFolderHours = 7 * 24;  //默认转换成1周
    /**
     * Set once a default drawable has been installed. clearActiveView, downloadPackage and
     * startFirstAnimation consult it to show and later fade out mDefaultImageView.
     */
    private boolean mHasDefaultImage = false;
    private AlphaAnimation mAutpAlphaAnimation;
    /**
     * When true, the default image is not added or faded. It is set by downloadImage,
     * downloadVideo, a cache hit in hasCacheDir, the end of the fade-in and detaching.
     */
    private boolean isLoadFromCache = false;
    private ImageView mImageView;
    private Animation.AnimationListener mDefaultImgAnimListener = null;
    private ImageView mDefaultImageView;
    /**
     * Current request string. cancelDownload, cancelExtract and reset look up the shared
     * GetActManager request by it, and the stats in notifyListenerInMainThread are keyed on it.
     */
    private String mUrl;
    /**
     * Taken from each page style in setStyleProperties, so with several pages the last one
     * processed wins.
     */
    private int mColorPrimary;  //全局主色调

    /**
     * Holds the view only weakly, so a timeline keeping this listener does not keep the ActiveView
     * reachable. On the end of the shared timeline it pushes orientation data to the listener.
     */
    private static class InnerAnimationListener implements AnimationListener {
        private WeakReference<ActiveView> ref;

        public InnerAnimationListener(ActiveView activeView) {
            // A null view leaves ref null, and onAnimationEnd then does nothing.
            if (activeView != null) {
                ref = new WeakReference<>(activeView);
            }
        }

        @Override
        public void onAnimationStart(com.meizu.flyme.activeview.moveline.Animation animation) {

        }

        @Override
        public void onAnimationStopped(com.meizu.flyme.activeview.moveline.Animation animation) {

        }

        @Override
        public void onAnimationEnd(com.meizu.flyme.activeview.moveline.Animation animation) {
            if (ref != null) {
                ActiveView activeView = ref.get();
                if (activeView != null) {
                    // Runs when the shared non-repeating timeline ends, so orientation updates
                    // start after the entrance tweens finish.
                    activeView.updateOrientationData();
                }
            }
        }
    }

    /**
     * View paired with the range from its Parameter, or null when the parallax has no parameter.
     * updateParallaxData passes the null on to the listener as it is.
     */
    private class ParallaxData {
        View mView;
        Float[] mRange;
    }

    private class LayerAniData {
        View mView;
        Float[] mRange;
    }

    /**
     * Captured per element in setOrientationData and replayed to OnOrientationAnimationListener
     * each time updateOrientationData runs. The range and angles stay null when the orientation
     * has no parameter.
     */
    private class OrientationData {
        View mView;
        String mType;
        Float mMaxEndAngle;
        Float[] mRange;
        Float[] mAngles;
    }

    public ActiveView(Context context) {
        super(context);
        init(context);
    }

    public ActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Cache entry per element id that links the created view, its text or image tag, and the
     * Element it was built from.
     */
    private class ViewElementData {
        View mView;
        String mViewType;
        Element mElementData;
    }

    /**
     * The default image is installed right after init, so it is already set when a later download
     * adds it as a placeholder.
     */
    public ActiveView(Context context, int errorImgW, int errorImgH, int errorImgId) {
        this(context);
        setDefaultImage(errorImgW, errorImgH, errorImgId);
    }

    /**
     * Written in createElements after each view is made. A repeated element id overwrites the
     * earlier entry, so lookups by id return the last view built with it.
     */
    private HashMap<String, ViewElementData> mViewElementCacheMap = new HashMap<>();  //根据元素id来索引

    private void init(Context context) {
        // The statistics helper is initialised only when no instance exists yet; the events below
        // need it in place.
        if (ActiveUsageStatsUtils.getInstance() == null) {
            ActiveUsageStatsUtils.initialize(context);
        }

        mContext = context.getApplicationContext();
        mVariableContainer = new VariableContainer(mContext);
        // The binding container keeps both this view and the variable container;
        // setElementProperties registers bindings on it.
        mBindingContainer = new BindingContainer(this, mVariableContainer);

        //统计包信息和版本号记录
        Map<String, String> appMap = new HashMap<>();
        appMap.put("_app_package_name_", Utility.getAppPackageName(mContext));
        appMap.put("_app_package_version_name_", Utility.getAppVersionName(mContext));
        ActiveUsageStatsUtils.getInstance().recordEvent("event_app_package_info", "",
                appMap);

        Map<String, String> map2 = new HashMap<>();
        map2.put("_version_number_", Version.sRealVersion);
        ActiveUsageStatsUtils.getInstance().recordEvent("version_frequency", "",
                map2);
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     * 自定义view宽度和高度,图片尺寸不要超过此宽高，否者会增大内存消耗；
     *
     * @param errorImgW -1为默认宽度
     * @param errorImgH -1为默认高度
     * @param resId     图片资源id
     */
    public void setDefaultImage(int errorImgW, int errorImgH, @DrawableRes int resId) {
        // From Lollipop on, the drawable is used directly. Older versions decode a bitmap instead,
        // and a resource that does not decode to a bitmap yields null, which the Bitmap overload
        // ignores.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable errorDrawable = mContext.getDrawable(resId);
            setDefaultImageDrawable(errorImgW, errorImgH, errorDrawable);
        } else {
            setDefaultImage(errorImgW, errorImgH, BitmapFactory.decodeResource(mContext.getResources()
                    , resId));
        }
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     *
     * @param resId 图片资源id
     */
    public void setDefaultImage(@DrawableRes int resId) {
        // -1 equals LayoutParams.MATCH_PARENT, so this default image fills the view in both
        // directions.
        setDefaultImage(-1, -1, resId);
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     * 自定义view宽度和高度,图片尺寸不要超过此宽高，否者会增大内存消耗；
     *
     * @param errorImgW    -1为默认宽度
     * @param errorImgH    -1为默认高度
     * @param errorBitmap  默认图片，为null时不设置
     */
    public void setDefaultImage(int errorImgW, int errorImgH, Bitmap errorBitmap) {
        // A null bitmap is ignored, and any default image installed earlier stays in place.
        if (errorBitmap != null) {
            setDefaultImageDrawable(errorImgW, errorImgH, new BitmapDrawable(mContext.getResources(), errorBitmap));
        }
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     *
     * @param errorBitmap 默认图片
     */
    public void setDefaultImage(Bitmap errorBitmap) {
        setDefaultImage(-1, -1, errorBitmap);
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     *
     * @param errorDrawable 默认图片
     */
    public void setDefaultImage(Drawable errorDrawable) {
        setDefaultImage(-1, -1, errorDrawable);
    }

    /**
     * 异步任务加载图片失败或者没有加载时显示的默认图片，一般进行设置网络失败等处理.
     *
     * @param errorImgW     -1为默认宽度
     * @param errorImgH     -1为默认高度
     * @param errorDrawable 默认图片
     */
    public void setDefaultImage(int errorImgW, int errorImgH, Drawable errorDrawable) {
        setDefaultImageDrawable(errorImgW, errorImgH, errorDrawable);
    }

    public void removeDefaultImage() {
        // Only clears the flag. A default image view already attached stays on screen until
        // something removes it.
        mHasDefaultImage = false;
    }

    public boolean hasDefaultImage() {
        return mHasDefaultImage;
    }

    /**
     * 设置默认图片的底图.
     *
     * @param errorImgW 宽度
     * @param errorImgH 高度
     * @param drawable  底图
     */
    private void setDefaultImageDrawable(int errorImgW, int errorImgH, Drawable drawable) {
        // The background is swapped on every call. Only when the image view is not attached does
        // it clear the current content and record new layout params; otherwise the earlier size is
        // kept.
        if (mDefaultImageView == null) {
            mDefaultImageView = new ImageView(mContext);
        }
        mDefaultImageView.setBackground(drawable);
        if (mDefaultImageView.getParent() == null) {
            // clearActiveView runs before mHasDefaultImage becomes true, so on the first
            // installation the default view is not added here; downloadPackage or a later clear
            // adds it.
            clearActiveView();
            mDefaultImageLayoutParams = new FrameLayout.LayoutParams(errorImgW, errorImgH);
            mHasDefaultImage = true;
        }
    }

    /**
     * Order matters: pending tasks and timelines are stopped and all maps emptied before the
     * children go, so no callback touches a removed view. The default image is re-added only while
     * content has not come from a cache.
     */
    private void clearActiveView() {
        cancelAllRunningTasks();
        stopAnimation();
        reset();
        removeAllViews();

        // With isLoadFromCache true, the default image stays off, so cached content appears with
        // no placeholder.
        if (!isLoadFromCache) {
            if (mHasDefaultImage) {
                addView(mDefaultImageView); //it will keep showing until the active view is loaded
            }
        }
        if (mViewElementCacheMap != null) {
            mViewElementCacheMap.clear();
        }
    }

    /**
     * 清空数据并移除当前显示的内容
     */
    public void clear() {
        // Dropping the data first means a later onMeasure has nothing to rebuild.
        this.mActiveData = null;  //清空ActInfo
        clearActiveView();
    }

    /**
     * Stops and forgets every timeline, tween item, sensor, parallax and layer entry and element
     * cache. It also withdraws this view from the shared request for mUrl and restores the reverse
     * and approach flags to their defaults.
     */
    private void reset() {
        if (mTimeline != null) {
            mTimeline.stop();
            mTimeline = null;
        }

        if (mTimelineMap != null) {
            for (Timeline timeLine : this.mTimelineMap.values()) {
                if (timeLine != null) {
                    timeLine.stop();
                }
            }
            this.mTimelineMap.clear();
        }


        if (mCustomEventMap != null) {
            for (ArrayList<Timeline> timelineList : this.mCustomEventMap.values()) {
                if (timelineList != null) {
                    for (Timeline timeline : timelineList) {
                        timeline.stop();
                    }
                }
            }
            this.mCustomEventMap.clear();
        }

        if (mTweenItemMap != null) {
            this.mTweenItemMap.clear();
        }

        if (mParallaxData != null) {
            mParallaxData.clear();
            mParallaxData = null;
        }

        if (mOrientationData != null) {
            mOrientationData.clear();
            mOrientationData = null;
        }

        if (mLayerAniData != null) {
            mLayerAniData.clear();
            mLayerAniData = null;
        }

        if (mViewElementCacheMap != null) {
            mViewElementCacheMap.clear();
        }

        mAnimations.clear();

        // Drops this view from the waiters of the request for mUrl. When no other view waits
        // (count 0), the request is removed from the manager.
        GetActManager.GetActRequest actRequest = GetActManager.getInstance().getRequest(mUrl);
        if (actRequest != null) {
            int num = actRequest.removeWaitActiveView(ActiveView.this);
            if (num == 0) {
                GetActManager.getInstance().removeRequest(mUrl);
            }
        }

        // Bindings are cleared only if any were registered, and the flag is then reset for the
        // next data set.
        if (mHasDataBinding) {
            mBindingContainer.clearDataBinding();
        }

        mHasDataBinding = false;
        mCanReverseAnimaion = true;
        mHasApproachAnim = false;
    }

    public int getColorPrimary() {
        return mColorPrimary;
    }

    /**
     * 外部调用接口，更新资源接口。
     *
     * @param url http、assets目录文件路径
     */
    public void updateResource(String url) {
        if (null == url) {
            LogUtil.e(LOG_TAG, "updateResource is NULL !!!");
            return;
        }
        LogUtil.i(LOG_TAG, "updateResource url=" + url);

        if (url.endsWith(".zip")
                || url.endsWith(".act")) {
            downloadPackage(url);
        } else if (isVideoURL(url)) {
            downloadVideo(url, getMeasuredWidth(), getMeasuredHeight());
        } else {
            downloadImage(url);
        }
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mOnUpdateListener = listener;
    }

    public void setParallaxListener(OnParallaxListener listener) {
        mOnParallaxListener = listener;
    }

    public void setLayerAnimListener(OnLayerAniListener listener) {
        mOnLayerAniListener = listener;
    }

    /**
     * 设置是否支持Parallax，false，将忽略Parallax标志；true，支持，和用户设置有关
     *
     * @param enable 是否支持
     */
    public void setParallaxEnable(Boolean enable) {
        mUseParallax = enable;
    }

    /**
     * 设置是否支持layeranim，false，将忽略layeranim标志；true，支持，和用户设置有关
     *
     * @param enable 是否支持
     */
    public void setLayerAnimEnable(Boolean enable) {
        mUseLayerAni = enable;
    }

    /**
     * Suffix test only, and String.endsWith is case-sensitive, so "PIC.PNG" does not match.
     */
    private boolean isImageURL(String url) {
        return url != null && (url.endsWith(".png") || url.endsWith(".jpg")
                || url.endsWith(".jpeg") || url.endsWith(".psd"));
    }


    /**
     * Used by notifyListenerInMainThread to record load statistics only for package URLs.
     */
    private boolean isActiveURL(String url) {
        return url != null && (url.endsWith(".act") || url.endsWith(".zip"));
    }

    private boolean isVideoURL(String url) {
        return url != null && (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".webm")
                || url.endsWith(".mkv") || url.endsWith(".mov"));
    }

    /**
     * 异步下载显示图片
     *
     * @param downloadUrl 图片的http地址
     */
    public void downloadImage(final String downloadUrl) {
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            LogUtil.e(LOG_TAG, "Illegal RUL !!! url = " + downloadUrl);
            return;
        }

        // Only a new URL cancels running work and hides the old image. Repeating the same URL
        // skips this and loads again.
        if (!downloadUrl.equals(mUrl)) {
            cancelAllRunningTasks();
            mUrl = downloadUrl;
            // Created once and reused; it always fills the view and is center-cropped.
            if (mImageView == null) {
                mImageView = new ImageView(mContext);
                mImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//强制占满整个控件
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if (mImageView.getParent() != null) { //不然有时候会显示原来的图片
                mImageView.setVisibility(INVISIBLE);
            }
        }

        // A cache hit is applied to the view directly without loading it again.
        isLoadFromCache = true;
        Bitmap bitmap = ImageCacheUtils.getInstance().getBitmapFromImageCache(downloadUrl);

        if (bitmap == null) {
            // Width and height 0 are passed to UpdaterUtils.loadImage. In the callback, response
            // code 1 is the only value treated as success.
            UpdaterUtils.getInstance(mContext).loadImage(mImageView, downloadUrl, 0, 0,
                    new UpdaterUtils.OnLoadListener() {
                        @Override
                        public void onLoadFinished(int responseCode, Bitmap bitmap) {
                            if (responseCode == 1) {
                                // The content is replaced only if the image view is not already a
                                // child, so a repeat load of the same URL keeps the current
                                // children.
                                if (mImageView.getParent() == null) {
                                    clearActiveView();
                                    addView(mImageView);
                                }
                                mImageView.setVisibility(VISIBLE);
                                ActiveUsageStatsUtils.recordUseEvent("load_image_file", mUrl, "state_success");
                            } else {
                                ActiveUsageStatsUtils.recordUseEvent("load_image_file", mUrl, "state_fail");
                            }
                            if (mOnLoadImageListener != null) {
                                mOnLoadImageListener.onLoadFinished(responseCode, bitmap);
                            }
                            notifyListenerInMainThread(7, 1,
                                    "load image success, url=" + mUrl);
                        }

                        @Override
                        public void onLoadError(int responseCode, String error) {
                            ActiveUsageStatsUtils.recordUseEvent("load_image_file", mUrl, "state_fail");
                            notifyListenerInMainThread(7, 0, error);
                        }
                    });
        } else {
            // Cache hit: the content is swapped immediately and the listener receives code 1 with
            // the cached bitmap.
            if (mImageView.getParent() == null) {
                clearActiveView();
                addView(mImageView);
            }
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(VISIBLE);
            if (mOnLoadImageListener != null) {
                mOnLoadImageListener.onLoadFinished(1, bitmap);
            }
            notifyListenerInMainThread(7, 1, "load image success, url=" + mUrl);
        }
    }

    /**
     * The listener is stored before loading and stays set for later downloadImage calls.
     */
    public void downloadImage(final String downloadUrl, final OnLoadImageListener listener) {
        setOnLoadImageListener(listener);
        downloadImage(downloadUrl);
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        mOnLoadImageListener = listener;
    }

    /**
     * Key under which the URL video view joins mAnimations, so the animation controls also play,
     * stop and pause it.
     */
    private static final String LOAD_VIDEO_FROM_URL = "load_video_from_url";

    /**
     * @param downloadUrl mp4的网络地址
     */
    public void downloadVideo(final String downloadUrl, int width, int height) {
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            LogUtil.e(LOG_TAG, "mUrl == url, don't update Video.");
            return;
        }

        // The same URL again is ignored entirely; no restart happens.
        if (mUrl != null && mUrl.equals(downloadUrl)) {
            LogUtil.e(LOG_TAG, "mUrl == url, don't update Video.");
            return;
        }

        cancelAllRunningTasks();
        mUrl = downloadUrl;
        // Marks cached state so clearActiveView below does not add the default image over the
        // video.
        isLoadFromCache = true;

        // The four MediaPlayer listeners are wired only once, on creation; they forward to
        // notification types 10, 9, 11 and 12, each with code 1.
        if (mSimpleVideoView == null) {
            mSimpleVideoView = new TextureVideoView(mContext);
            mSimpleVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    notifyListenerInMainThread(10,
                            1,
                            "Play video is completion, VideoFile=" + mUrl);
                }
            });

            mSimpleVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    notifyListenerInMainThread(9,
                            1,
                            "Video is prepared, Url=" + mUrl
                                    + ", VideoFile=" + mUrl);
                }
            });

            mSimpleVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    notifyListenerInMainThread(11,
                            1,
                            "MediaPlayer Error, what=" + what + ", extra=" + extra
                                    + ", VideoFile=" + mUrl);
                    return false;
                }
            });

            mSimpleVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    notifyListenerInMainThread(12,
                            1,
                            "MediaPlayer Info, what=" + what + ", extra=" + extra
                                    + ", VideoFile=" + mUrl);
                    return false;
                }
            });
        } else if (mSimpleVideoView.getParent() != null) {
            mSimpleVideoView.setVideoURI(Uri.parse(downloadUrl));
            return;
        }
        LayoutParams params;
        // For example, (url, 0, 300) ignores the 300 and uses the measured size, or WRAP_CONTENT
        // for both sides while the view is unmeasured.
        if (width == 0 || height == 0) {
            if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                params = new LayoutParams(getMeasuredWidth(), getMeasuredHeight());
            }
        } else {
            params = new LayoutParams(width, height);
        }
        mSimpleVideoView.setLayoutParams(params);
        // clearActiveView runs reset, which empties mAnimations, so the video is registered
        // afterwards.
        clearActiveView();
        addView(mSimpleVideoView);
        mSimpleVideoView.setVideoURI(Uri.parse(downloadUrl));
        mAnimations.put(LOAD_VIDEO_FROM_URL, mSimpleVideoView);
    }

    /**
     * 外部调用接口, 异步下载、解压、加载和显示动态图片的资源包.
     *
     * @param downloadUrl zip的网络地址
     */
    public void downloadPackage(String downloadUrl) {
        // Passing null keeps any load listener set earlier.
        downloadPackage(downloadUrl, null);
    }

    public void downloadPackage(String downloadUrl, OnLoadImageListener listener) {
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            LogUtil.e(LOG_TAG, "Illegal RUL !!! url = " + downloadUrl);
            return;
        }

        // Same URL already loaded: it reports type 7 "Url Not Changed" and restarts the animations
        // without reloading. The stats code in notifyListenerInMainThread skips this message.
        if (mUrl != null && mUrl.equals(downloadUrl) && mResourceLoaded) {
            notifyListenerInMainThread(7, 1,
                    "Url Not Changed:" + mUrl);
            startAnimation();
            return;
        }

        cancelAllRunningTasks();
        mUrl = downloadUrl;

        // A null listener keeps the one set earlier rather than clearing it.
        if (listener != null) {
            mOnLoadImageListener = listener;
        }

        // A cached extracted directory for this URL short-circuits the download; hasCacheDir has
        // already started the load from that directory.
        if (hasCacheDir()) {
            return;
        }

        // The placeholder is added only when content did not come from a cache and a default image
        // exists. It is sized by the params recorded in setDefaultImageDrawable.
        if (!isLoadFromCache && mHasDefaultImage) {
            if (mDefaultImageView.getParent() == null) {
                addView(mDefaultImageView, mDefaultImageLayoutParams);
            }
        }

        // Another ActiveView is already fetching this URL, so this one joins its waiters instead
        // of starting a second download.
        if (GetActManager.getInstance().isRequestInFlight(mUrl)) { //另外一个ActiveView已经开始下载请求
            GetActManager.getInstance().getRequest(mUrl).addWaitActiveViews(this);
        } else {
            // Request kind 1 keyed by the URL. It is registered before starting, so a second view
            // asking in the meantime finds it in flight.
            GetActManager.GetActRequest request = GetActManager.getInstance().createRequest(mUrl,
                    1, this);
            GetActManager.getInstance().putRequest(request);
            request.startGetData();
            LogUtil.i(LOG_TAG, "Begin download :" + downloadUrl);

            Map<String, String> map = new HashMap<>();
            map.put("_file_url_", mUrl);
            ActiveUsageStatsUtils.getInstance().recordEvent("download_resource_file"
                    , "", map);
        }
    }

    /**
     * Sends each recorded view and range to the parallax listener. It does nothing when the
     * feature is disabled, no listener is set or no element declared parallax, and a null range is
     * passed through as null.
     */
    private void updateParallaxData() {
        if (!mUseParallax) {
            return;
        }
        if (mOnParallaxListener == null) {
            return;
        }
        if (mParallaxData == null) {
            return;
        }
        for (int i = 0; i < mParallaxData.size(); i++) {
            ParallaxData data = mParallaxData.get(i);
            if (data.mRange == null) {
                mOnParallaxListener.onUpdateParallaxData(data.mView, null);
            } else {
                mOnParallaxListener.onUpdateParallaxData(data.mView, data.mRange);
            }
        }
    }

    /**
     * Same flow as updateParallaxData for layer animation: three gates, then one callback per
     * recorded view.
     */
    private void updateLayerAniData() {
        if (!mUseLayerAni) {
            return;
        }
        if (mOnLayerAniListener == null) {
            return;
        }
        if (mLayerAniData == null) {
            return;
        }

        for (int i = 0; i < mLayerAniData.size(); i++) {
            LayerAniData data = mLayerAniData.get(i);
            if (data.mRange == null) {
                mOnLayerAniListener.onUpdateLayerAniData(data.mView, null);
            } else {
                mOnLayerAniListener.onUpdateLayerAniData(data.mView, data.mRange);
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 解压并加载和显示动态图片的资源包
     *
     * @param filePath     资源包路径
     * @param isFromAssets 是否来自assets目录
     */
    private void extractZipFile(final String filePath, final boolean isFromAssets) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }

        mUrl = filePath;
        if (hasCacheDir()) {
            return;
        }

        if (GetActManager.getInstance().isRequestInFlight(filePath)) { //另外一个ActiveView已经开始请求
            GetActManager.getInstance().getRequest(filePath).addWaitActiveViews(this);
        } else {
            // Assets use request kind 3 and other files kind 2, both keyed by the file path.
            if (isFromAssets == true) {
                GetActManager.GetActRequest request = GetActManager.getInstance().createRequest(filePath, 3, this);
                GetActManager.getInstance().putRequest(request);
                request.startGetData();
            } else {
                GetActManager.GetActRequest request = GetActManager.getInstance().createRequest(mUrl, 2, this);
                GetActManager.getInstance().putRequest(request);
                request.startGetData();
            }
        }
    }

    /**
     * Looks up mUrl in the CacheUtils preferences. A non-empty directory that still exists counts
     * as a hit: the data then loads with request kind 4 keyed by the directory, not by mUrl, which
     * is why cancelLoadData uses mZipExtractedDir.
     */
    private boolean hasCacheDir() {
        //需要从缓存中读取
        String extractedDir = CacheUtils.getInstance(mContext).getSharePreferenceValue(mUrl);

        LogUtil.i(LOG_TAG, "mUrl=" + mUrl + ", cachedDir =" + extractedDir);
        if (extractedDir != null && !extractedDir.isEmpty() && new File(extractedDir).exists()) {
            isLoadFromCache = true;
            //如果指定的缓存路径存在文件，则不下载和解压
            LogUtil.i(LOG_TAG, "Don't download or extract the same file. Load data from cachedDir=" + extractedDir);

            mZipExtractedDir = extractedDir;

            if (GetActManager.getInstance().isRequestInFlight(extractedDir)) { //另外一个ActiveView已经开始请求
                GetActManager.getInstance().getRequest(extractedDir).addWaitActiveViews(this);
            } else {
                GetActManager.GetActRequest request = GetActManager.getInstance().createRequest(extractedDir, 4, this);
                GetActManager.getInstance().putRequest(request);
                request.startGetData();
            }
            return true;
        }
        return false;
    }

    /**
     * 在后台线程清理过期的缓存文件夹
     */
    protected void clearCacheFolder() {
        if (mContext == null || !mAutoDeleteFolder) {
            LogUtil.e(LOG_TAG, "clearCacheFolder ==mCacheDir=, mContext=" + mContext + ", mAutoDeleteFolder=" + mAutoDeleteFolder);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheUtils.getInstance(mContext).clearCacheFolder(FileUtil.getActiveViewCachesDir(mContext), mFolderHours);
                CacheUtils.getInstance(mContext).clearCacheFolder(FileUtil.getVollyCacheDir(mContext), mFolderHours);
            }
        }).start();
    }

    /**
     * @param autoDeleteFolder 控制是否删除缓存文件
     * @param hours            删除缓存文件，时间最小值
     */
    public void setAutoDeleteFolder(boolean autoDeleteFolder, int hours) {
        // Both values are read when clearCacheFolder next runs.
        mAutoDeleteFolder = autoDeleteFolder;
        mFolderHours = hours;
    }

    /**
     * 加载和显示动态图片的资源包(SD TF卡上的文件)
     *
     * @param filePath 资源包路径
     */
    public void loadResourceFile(String filePath) {
        extractZipFile(filePath, false);
    }

    /**
     * 加载和显示动态图片的资源包(assets里面的文件)
     *
     * @param filePath 资源包路径
     */
    public void loadResourceFileFromAssets(String filePath) {
        extractZipFile(filePath, true);
    }

    /**
     * 加载压缩包中解压后的文件
     *
     * @param zipExtractedPath 解压后的文件夹
     */
    public void loadData(String zipExtractedPath) {
        if (zipExtractedPath != null) {
            mUrl = zipExtractedPath;
            mZipExtractedDir = zipExtractedPath;
            if (GetActManager.getInstance().isRequestInFlight(mUrl)) { //另外一个ActiveView已经开始请求
                GetActManager.getInstance().getRequest(mUrl).addWaitActiveViews(this);
            } else {
                GetActManager.GetActRequest request = GetActManager.getInstance().createRequest(mUrl,
                        4, this);
                GetActManager.getInstance().putRequest(request);
                request.startGetData();
            }
        } else {
            LogUtil.e(LOG_TAG, "loadData zipExtractedPath is NULL");
        }
    }

    /**
     * 设置解析后的数据并创建视图
     *
     * @param activeData 解析后的数据
     */
    public void setData(ActiveData activeData) {
        if (activeData == null) {
            LogUtil.i(LOG_TAG, "setData activeData is NULL!");
            return;
        }

        // The data itself decides whether info logging is on.
        LogUtil.enableInfoLog(activeData.isDebugLog());
        mActiveData = activeData;
        createViewsFromActiveData();
    }

    /**
     * 有一个默认大小的webview
     *
     * @param webUrl 网页地址
     */
    public void loadFromWeb(String webUrl) {
        // 0 and 0 make loadFromWeb use MATCH_PARENT for both sides.
        loadFromWeb(webUrl, 0, 0);
    }

    /**
     * 如果WebView已经添加，直接加载新的url；
     *
     * @param webUrl 网页地址
     */
    public void loadFromWeb(String webUrl, int webViewWidth, int webViewHeight) {
        if (webUrl == null || webUrl.isEmpty()) {
            LogUtil.e(LOG_TAG, "webUrl");
            return;
        }

        LayoutParams params;
        // JavaScript is enabled once, when the WebView is first created.
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            mWebView.getSettings().setJavaScriptEnabled(true);
        } else if (mWebView.getParent() != null) {
            mWebView.loadUrl(webUrl);
            return;
        }

        // MATCH_PARENT is chosen only when both sizes are 0; for example (0, 400) builds a view 0
        // pixels wide and 400 high.
        if (webViewWidth == 0 && webViewHeight == 0) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            params = new LayoutParams(webViewWidth, webViewHeight);
        }

        mWebView.setLayoutParams(params);
        clearActiveView();
        addView(mWebView);

        LogUtil.i(LOG_TAG, "webUrl=" + webUrl);
        mWebView.loadUrl(webUrl);
    }

    /**
     * Builds the whole view tree from mActiveData. Each page gets a frame sized by its style, page
     * events and element views are added, and the first animation starts now or after pending
     * resources finish.
     */
    private void createViewsFromActiveData() {
        if (mActiveData == null || mActiveData.getContent() == null) {
            LogUtil.e(LOG_TAG, "mActiveInfo = " + mActiveData + ", mActiveInfo.getContent()=" +
                    (mActiveData != null ? mActiveData.getContent() : null));
            return;
        }

        List<Page> pageList = mActiveData.getContent().getPages();
        if (pageList == null) {
            LogUtil.e(LOG_TAG, "pageList is NULL!");
            return;
        }

        int pageSize = pageList.size();
        // Old content is torn down only when at least one page exists; an empty page list leaves
        // the current views in place.
        if (pageSize > 0) {
            cancelLoadImage();
            mScaleRate = 1.0f;
            clearActiveView();

            mResourceLoaded = false;
            mShowAfterImagesLoaded = false;
        }

        FrameLayout frameLayout = null;
        // The frameLayout variable is overwritten for every page, so only the frame of the last
        // non-null page is added to this view after the loop.
        for (int i = 0; i < pageSize; ++i) {
            Page page = pageList.get(i);
            if (page == null) {
                continue;
            }

            frameLayout = new FrameLayout(mContext);
            // Design width divided by the measured width. For example, a 1080 design on a
            // 540-pixel view gives 2.0, so a 200-unit element becomes 100 pixels.
            mScaleRate = calScaleRate(page.getStyle().getWidthValue(mContext));
            LogUtil.i(LOG_TAG, "mMeasured = " + mMeasured + ", mScaleRate = " + mScaleRate);
            setStyleProperties(frameLayout, page.getStyle());

            // Before the first measurement, an empty frame is added and building stops; onMeasure
            // later reposts setData to rebuild with the real width.
            if (!mMeasured) {
                removeAllViews();
                addView(frameLayout);
                notifyListenerInMainThread(8,
                        1,
                        "ActiveView is ready, but not added to a View. Url=" + mUrl);
                return;
            }

            // Page-level events are registered with a null element id.
            setEvent(frameLayout, null, page.getEvents());
            List<Element> elementsList = page.getElements();
            if (elementsList == null) {
                LogUtil.e(LOG_TAG, "elementsList is NULL!");
                return;
            }

            createElements(frameLayout, elementsList);
        }

        if (frameLayout != null) {
            // The page starts invisible. startFirstAnimation or the fade-in end listener makes it
            // visible. Those rely on child order: default image at index 0 when present, content
            // after it.
            frameLayout.setVisibility(INVISIBLE);
            addView(frameLayout);

            // No async resources were requested, so the content is started now; otherwise
            // setLoadResFinished does this once the last task reports.
            if (!mShowAfterImagesLoaded) {
                startFirstAnimation();
                mResourceLoaded = true;
                notifyListenerInMainThread(7,
                        1,
                        "ActiveView is ready, no need load image. Url=" + mUrl);
            }
        } else {
            LogUtil.e(LOG_TAG, "ActiveView has no content!");
        }

        // The bindings registered during element creation start applying as soon as the tree
        // exists.
        if (mHasDataBinding) {
            mVariableContainer.startApplying();
            mBindingContainer.startApplying();
        }
    }

    /**
     * Creates one view per element by type, caches it by id, applies layout, events, resources and
     * tweens, and adds it to the parent frame. It recurses into groups, so nested elements are
     * placed relative to their group.
     */
    private void createElements(View parent, List<Element> elements) {
        if (elements == null) {
            LogUtil.e(LOG_TAG, "elementsList is NULL!");
            return;
        }

        int elementSize = elements.size();
        LogUtil.i(LOG_TAG, "elementSize = " + elementSize);

        for (int k = 0; k < elementSize; ++k) {
            Element element = elements.get(k);
            if (element == null) {
                LogUtil.e(LOG_TAG, "element == null");
                continue;
            }

            String elementType = element.getType();
            if (elementType == null) {
                LogUtil.e(LOG_TAG, "elementType == null");
                continue;
            }
            LogUtil.i(LOG_TAG, "elementType =" + elementType);

            View view = null;
            switch (elementType) {
                case ELEMENT_GLIMAGE:
                    LogUtil.i(LOG_TAG, "Element[" + k + "]: ImageView is Created ! Id=" + element.getId() + ", url=" + element.getUrl());
                    // A transparent GL surface that carries the scale rate and an image renderer;
                    // its aperture and wave effects start at the element's values.
                    final GLImageView imageView = new GLImageView(mContext);
                    view = imageView;
                    imageView.setOpaque(false);
                    imageView.setScalRate(mScaleRate);
                    imageView.setSurfaceTextureListener(new GLImageRender());
                    setGLImageViewAttrs(imageView, element);
                    break;
                case ELEMENT_IMAGE:
                    view = new ImageView(mContext);
                    break;
                case ELEMENT_GIF:
                    view = new GifMovieView(mContext);
                    // Gif views join mAnimations so the animation controls drive their playback.
                    mAnimations.put(element.getId(), (GifMovieView) view);
                    break;
                case ELEMENT_LOTTIE:
                    // Lottie elements are created only on API 16 and above; on older versions the
                    // element is logged and skipped with no view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        LottieView lottieView = new LottieView(mContext);
                        view = lottieView;
                        mAnimations.put(element.getId(), lottieView);
                        //此处的路径是指json文件地址
                        loadLottie(element.getJsonPath(), new OnAsyncTaskListener() {
                            @Override
                            public void onLoadFinished(AsyncTask task, Object object) {
                                // The task is marked finished even when the composition is null,
                                // so one failed json does not hold back the other resources.
                                LottieComposition composition = (LottieComposition) object;
                                if (composition != null && lottieView != null) {
                                    lottieView.setContentComposition(composition);
                                    lottieView.loop(true);
                                }
                                setLoadResFinished(task);
                            }
                        });
                    } else {
                        LogUtil.e(LOG_TAG,
                                "Lottie only supports Jellybean (API 16) and above, now it's " + Build.VERSION.SDK_INT);
                    }
                    break;
                case ELEMENT_BUTTON:
                    // No view is created, so the element is not cached, laid out or added.
                    LogUtil.i(LOG_TAG, "Element[" + k + "]: Button is Created ! elementSize");
                    break;
                case ELEMENT_VIDEO:
                    TextureVideoView videoView = new TextureVideoView(mContext);
                    view = videoView;
                    setVideoViewAttrs(videoView, element);
                    mAnimations.put(element.getId(), videoView);
                    break;
                case ELEMENT_TEXT:
                    view = new ActiveTextView(mContext);
                    setTextAttrs((TextView) view, element);
                    break;
                case ELEMENT_TEXTURE:
                    GLTextureView textureView = new GLTextureView(mContext);
                    view = textureView;
                    // The shader and noise files are fixed names under the extracted directory;
                    // the element itself does not choose them.
                    textureView.setInnnerSurfaceChangedListener(new GLBaseRender(mContext,
                            mZipExtractedDir + "/texture/vertex2.sh", mZipExtractedDir + "/texture/star.glsl"
                            , mZipExtractedDir + "/texture/noise.png"));
                    textureView.requestFocus();
                    textureView.setFocusableInTouchMode(true);
                    mAnimations.put(element.getId(), textureView);
                    break;
                case ELEMENT_PARTICLE2D:
                    Particle2DAttr particle2DAttr = element.getParticle2DAttr();
                    if (particle2DAttr != null) {
                        // Without particle attributes the view stays null and the element is
                        // skipped.
                        view = create2DParticleView(particle2DAttr);
                        mAnimations.put(element.getId(), (ActiveAnimation) view);
                    } else {
                        LogUtil.e(LOG_TAG, "particle2DAttr is NULL !");
                    }
                    break;
                case ELEMENT_GROUP:
                    view = new FrameLayout(mContext);
                    break;
                case ELEMENT_SEEKBAR:
                    final SeekBar seekBar = new SeekBar(mContext);
                    view = seekBar;
                    final SeekBarAttrs seekBarAttrs = element.getSeekBarAttrs();
                    // Without seek bar attributes, the seek bar is still laid out and added, with
                    // its default drawables.
                    if (seekBarAttrs == null) {
                        break;
                    }
                    // The rect is read as x, y, width, height, in the same order
                    // setElementProperties uses for translation and size.
                    float[] rect = element.getRectRegion(mContext);

                    // The stock progress drawable is cast to LayerDrawable, so its background and
                    // progress layers can be replaced by id.
                    final LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();

                    // -1 and -1 are passed as the size for the background and progress images, and
                    // the element's thumb height for the thumb.
                    loadImage(seekBarAttrs.getBackground(), -1, -1, new OnAsyncTaskListener() {
                        @Override
                        public void onLoadFinished(AsyncTask task, Object object) {
                            if (object instanceof Bitmap) {
                                final Bitmap errorBitmap = (Bitmap) object;
                                final BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), errorBitmap);
                                drawable.setTargetDensity(errorBitmap.getDensity());
                                progressDrawable.setDrawableByLayerId(android.R.id.background, drawable);

                                // The progress drawable is set again after a layer changes. A new
                                // instance from the constant state is used when one exists;
                                // otherwise the edited object itself is passed.
                                Drawable.ConstantState state = progressDrawable.getConstantState();
                                if (state == null) {
                                    seekBar.setProgressDrawable(progressDrawable);
                                } else {
                                    seekBar.setProgressDrawable(state.newDrawable(getResources()));
                                }
                            }

                            setLoadResFinished(task);
                        }
                    });
                    loadImage(seekBarAttrs.getProgressBackground(), -1, -1, new OnAsyncTaskListener() {
                        @Override
                        public void onLoadFinished(AsyncTask task, Object object) {
                            if (object instanceof Bitmap) {
                                final Bitmap errorBitmap = (Bitmap) object;
                                final BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), errorBitmap);
                                drawable.setTargetDensity(errorBitmap.getDensity());

                                // The progress image is clipped horizontally from the start edge,
                                // so the seek bar's progress level decides how much of it shows.
                                final ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
                                progressDrawable.setDrawableByLayerId(android.R.id.progress, clipDrawable);

                                Drawable.ConstantState state = progressDrawable.getConstantState();
                                if (state == null) {
                                    seekBar.setProgressDrawable(progressDrawable);
                                } else {
                                    seekBar.setProgressDrawable(state.newDrawable(getResources()));
                                }
                            }
                            setLoadResFinished(task);
                        }
                    });
                    // The thumb is requested square, with both sides taken from the element
                    // height; for example, a height of 60 at rate 2 gives a 30 by 30 thumb.
                    loadImage(seekBarAttrs.getThumb(), rect[3] / mScaleRate, rect[3] / mScaleRate, new OnAsyncTaskListener() {
                        @Override
                        public void onLoadFinished(AsyncTask task, Object object) {
                            if (object instanceof Bitmap) {
                                final Bitmap errorBitmap = (Bitmap) object;
                                final BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), errorBitmap);
                                drawable.setTargetDensity(errorBitmap.getDensity());
                                seekBar.setThumb(drawable);
                            }
                            setLoadResFinished(task);
                        }
                    });
                    break;
                case ELEMENT_STATES_BUTTON:
                    final StatesImageView button = new StatesImageView(mContext);
                    view = button;
                    final StatesButtonAttrs statesButtonAttrs = element.getStatesButtonAttrs();
                    if (statesButtonAttrs != null) {
                        List<ButtonState> statesList = statesButtonAttrs.getStates();
                        // One slot per state. index pins each result to its slot, so backgrounds
                        // line up with states whatever order the loads finish in.
                        final String[] states = new String[statesList.size()];
                        final Drawable[] backgrounds = new Drawable[statesList.size()];
                        float[] rect2 = element.getRectRegion(mContext);
                        // A one-element array lets the callbacks share a mutable counter.
                        // setStates runs only when the count reaches the number of states, so with
                        // no states it is never called.
                        final int[] loadCount = {0};
                        for (int j = 0; j < statesList.size(); j++) {
                            states[j] = statesList.get(j).getState();
                            final int index = j;
                            loadImage(statesList.get(j).getIcon(), rect2[2] / mScaleRate, rect2[3] / mScaleRate, new OnAsyncTaskListener() {
                                @Override
                                public void onLoadFinished(AsyncTask task, Object object) {
                                    final Bitmap errorBitmap = (Bitmap) object;
                                    final BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(),
                                            errorBitmap);
                                    backgrounds[index] = drawable;
                                    loadCount[0]++;
                                    setLoadResFinished(task);
                                    if (loadCount[0] == statesList.size()) {
                                        button.setStates(states, backgrounds);
                                    }
                                }
                            });
                        }
                    }
                    break;
                default:
                    // Unknown types skip the caching and layout below.
                    continue;
            }

            //目前支持content element group层级
            if (view != null) {
                ViewElementData viewData = new ViewElementData();
                viewData.mView = view;
                // Any view that is not a TextView gets the image tag.
                viewData.mViewType = view instanceof TextView ? VIEW_TEXTVIEW : VIEW_IMAGEVIEW;
                viewData.mElementData = element;
                mViewElementCacheMap.put(element.getId(), viewData);
            }
            if (view != null) {
                // true here means events and the image, gif or GL image resource are also applied.
                setElementProperties(view, element, true);
                setElementAnimation(view, element.getAnimations());

                // Only FrameLayout parents, which are the page frames and group views, receive
                // children.
                if (parent != null && parent instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) parent;
                    if (frameLayout != null) {
                        frameLayout.addView(view);
                    }
                }
                if (elementType.equals(ELEMENT_GROUP)) {
                    List<Element> elementsList = element.getElements();
                    if (elementsList == null || elementsList.isEmpty()) {
                        return;
                    }
                    // Children are built into the group view, so their translations are relative
                    // to the group.
                    createElements(view, elementsList);
                }
            }
        }
    }

    /**
     * Describes a single particle renderer in a Bundle and hands it to ParticleView. Every length
     * (position, offset, speed, radius and particle sizes) is divided by mScaleRate; for example,
     * an x of 300 at rate 2 becomes 150.
     */
    private ParticleView create2DParticleView(Particle2DAttr particle2DAttr) {
        if (particle2DAttr == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("className", ParticleSystem.CLASS_NAME);
        List<Bundle> rendererList = new ArrayList<>();
        // The bundle is added to the list before it is filled; the list keeps the same object, so
        // the keys written below reach ParticleView.
        rendererList.add(bundle);

        bundle.putString("id", particle2DAttr.getId());
        Float[] pos = particle2DAttr.getPositionValue(mContext);
        if (pos != null) {
            bundle.putFloat("x", pos[0] / mScaleRate);
            bundle.putFloat("y", pos[1] / mScaleRate);
        }
        Float[] offset = particle2DAttr.getOffsetValue(mContext);
        if (offset != null) {
            bundle.putFloat("randomOutsetX", offset[0] / mScaleRate);
            bundle.putFloat("randomOutsetY", offset[1] / mScaleRate);
        }
        Float[] speed = particle2DAttr.getSpeedValue(mContext);
        if (speed != null) {
            bundle.putFloat("speedX", speed[0] / mScaleRate);
            bundle.putFloat("speedY", speed[1] / mScaleRate);
        }
        Float[] speedRandom = particle2DAttr.getRandomSpeedValue(mContext);
        if (speedRandom != null) {
            bundle.putFloat("randomSpeedX", speedRandom[0] / mScaleRate);
            bundle.putFloat("randomSpeedY", speedRandom[1] / mScaleRate);
        }

        if (particle2DAttr.getTransmitCycle() != null) {
            bundle.putInt("transmitCycle", particle2DAttr.getTransmitCycle());
        }
        if (particle2DAttr.getTransmitNum() != null) {
            bundle.putInt("transmitNum", particle2DAttr.getTransmitNum());
        }

        if (particle2DAttr.getRegionRadiusValue(mContext) != null) {
            bundle.putFloat("regionRadius", particle2DAttr.getRegionRadiusValue(mContext) / mScaleRate);
        }

        if (particle2DAttr.getColors() != null) {
            bundle.putIntArray("colorList", particle2DAttr.getColors());
        }

        switch (particle2DAttr.getType()) {
            case "circle":
                bundle.putString("particleType", "circle");
                break;
            case "rect":
                bundle.putString("particleType", "rect");
                break;
            case "image":
                bundle.putString("particleType", "image");
                // Image particles load their bitmap from a path relative to the extracted
                // directory. Types other than circle, rect and image leave particleType unset.
                String fullPath = mZipExtractedDir + "/" + particle2DAttr.getBitmapPath();
                LogUtil.i(LOG_TAG, "paticle image path = " + fullPath);
                bundle.putString("bitmapPath", fullPath);
                break;
        }

        if (particle2DAttr.getWidthValues(mContext) != null) {
            float[] widths = particle2DAttr.getWidthValues(mContext);
            // The width and height arrays are scaled in place before they are stored.
            for (int i = 0, length = widths.length; i < length; i++) {
                widths[i] /= mScaleRate;
            }
            bundle.putFloatArray("particleWidth", widths);
        }

        if (particle2DAttr.getHeightValues(mContext) != null) {
            float[] heights = particle2DAttr.getHeightValues(mContext);
            for (int i = 0, length = heights.length; i < length; i++) {
                heights[i] /= mScaleRate;
            }
            bundle.putFloatArray("particleHeight", heights);
        }
        return new ParticleView(getContext(), null, rendererList);
    }

    /**
     * Sizes a page frame from its style, rounds its corners on Lollipop and above, paints its
     * background and records the primary color.
     */
    private void setStyleProperties(View view, Style style) {
        if (view == null || style == null) {
            LogUtil.e(LOG_TAG, "view or style is NULL!");
            return;
        }
        // For example, a 1080x1920 style at rate 2.0 gives a 540x960 frame; the int cast drops
        // fractions.
        LayoutParams params = new LayoutParams(
                (int) (style.getWidthValue(mContext) / mScaleRate),
                (int) (style.getHeightValue(mContext) / mScaleRate));

        view.setLayoutParams(params);
        LogUtil.i(LOG_TAG, "mScaleRate =" + mScaleRate + ", Style width=" + style.getWidthValue(mContext)
                + ", Style height" + style.getHeightValue(mContext) + "; Real width=" +
                (int) (style.getWidthValue(mContext) / mScaleRate) +
                ", Real height=" + (int) (style.getHeightValue(mContext) / mScaleRate));

        float radius = style.getRadiusValue();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRoundCorner(view, radius);
        }

        view.setBackgroundColor(style.getBackgroundColorValue());
        mColorPrimary = style.getColorPrimary();
    }

    /**
     * Design-to-pixel ratio. The measured width is used when both it and the style width are
     * non-zero; otherwise the screen width is. For example, an unmeasured view with style width
     * 1080 on a 1440-pixel screen gives 0.75.
     */
    private float calScaleRate(float styleBoundWidth) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        if (mMeasuredWidth != 0 && styleBoundWidth != 0) {
            return styleBoundWidth / mMeasuredWidth;
        }
        return styleBoundWidth / width;
    }

    /**
     * Each change of measured width, including the first, marks the view measured and reposts
     * setData. The whole tree is then rebuilt at the new scale outside the measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();

        LogUtil.i(LOG_TAG, "onMeasure  getMeasuredWidth =" + measuredWidth
                + ", mMeasuredWidth =" + mMeasuredWidth);
        if (mMeasuredWidth != measuredWidth) {
            mMeasured = true;
            mMeasuredWidth = measuredWidth;

            post(new Runnable() {
                @Override
                public void run() {
                    if (mActiveData != null) {
                        setData(mActiveData);
                    }
                }
            });
        }
    }

    /**
     * Applies one element's geometry, transforms, sensor and parallax registration, events and
     * image resource. Sizes, offsets and pivots are divided by mScaleRate, and the element's own
     * layout params are replaced.
     */
    private void setElementProperties(View view, Element element, boolean has3DProperties) {
        if (view == null || element == null) {
            LogUtil.e(LOG_TAG, "view or element is NULL!");
            return;
        }
        // Elements with a binding register it under their id, and the binding containers start
        // only once any binding exists.
        if (element.getDataBinding() != null) {
            mHasDataBinding = true;
            DataBindingWrapper binding = new DataBindingWrapper(element);
            mBindingContainer.addDataBinding(element.getId(), binding);
        }

        String elementType = element.getType();
        LayoutParams params = null;
        float[] rectRegion = element.getRectRegion(mContext);

        //文本View在版本不高于2.0.0时高度为wrap_content
        if (element.getType().equals(ELEMENT_TEXT)) {
            // mActiveData is read here, so this path needs data set through setData.
            String versionCode = mActiveData.getVersion();
            if (versionCode != null && versionCode.compareTo(TEXT_HEIGHT_WRACONTENT_VERSION) > 0) {
                params = new LayoutParams((int) (rectRegion[2] / mScaleRate),
                        (int) (rectRegion[3] / mScaleRate));
            } else {
                params = new LayoutParams((int) (rectRegion[2] / mScaleRate), LayoutParams.WRAP_CONTENT);
            }
        } else {
            params = new LayoutParams((int) (rectRegion[2] / mScaleRate),
                    (int) (rectRegion[3] / mScaleRate));
        }

        view.setLayoutParams(params);

        // Position is applied as translation, not margins, so the layout origin of every child in
        // a frame is the top-left corner.
        view.setTranslationX(rectRegion[0] / mScaleRate);
        view.setTranslationY(rectRegion[1] / mScaleRate);

        //parallax
        Parallax parallax = element.getParallax();
        if (parallax != null) {
            setParallax(view, parallax);
        } else {
            LogUtil.i(LOG_TAG, element.getId() + " don't set parallax!");
        }

        //layerAni
        LayerAni layerAni = element.getLayerAni();
        if (layerAni != null) {
            setLayerAni(view, layerAni);
        } else {
            LogUtil.i(LOG_TAG, element.getId() + " don't set layerAni!");
        }

        //orientation
        Orientation orientation = element.getOrientation();
        if (orientation != null) {
            setOrientationData(view, orientation);
            // Any element with orientation data turns off reverseAnimation for the whole view.
            mCanReverseAnimaion = false;
        } else {
            LogUtil.i(LOG_TAG, element.getId() + " don't set gravity anim!");
        }

        float radius = element.getRadiusValue(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setRoundCorner(view, radius);
        }

        Integer color = element.getBackgroundColorValue();
        if (color != null) {
            view.setBackgroundColor(color);
        }

        // Scale and rotation come from the element unscaled, since they are ratios and degrees,
        // not lengths.
        view.setScaleX(element.getScale2d()[0]);
        view.setScaleY(element.getScale2d()[1]);
        view.setRotationX(element.getRotate3d()[0]);
        view.setRotationY(element.getRotate3d()[1]);
        view.setRotation(element.getRotate3d()[2]);

        float[] anchor = element.getRotateCenterValue(mContext);
        view.setPivotX(anchor[0] / mScaleRate);
        view.setPivotY(anchor[1] / mScaleRate);
        // Opacity runs from 0 to 255; for example, 128 becomes about 0.502.
        view.setAlpha(element.getOpacity() / 255.0f);

        // createElements, the only caller, passes true, so events and resources are always
        // applied.
        if (!has3DProperties) {
            return;
        }

        //register event
        setEvent(view, element.getId(), element.getEvents());

        //set resources for view
        switch (elementType) {
            case ELEMENT_IMAGE:
                String imgPath = element.getUrl();
                // Images are decoded at the element's on-screen size, and the task counts toward
                // mLoadResTaskMap.
                loadImage(imgPath, rectRegion[2] / mScaleRate, rectRegion[3] / mScaleRate, new OnAsyncTaskListener() {
                    @Override
                    public void onLoadFinished(AsyncTask task, Object object) {
                        final Bitmap bitmap = (Bitmap) object;
                        ((ImageView) view).setImageBitmap(bitmap);
                        setLoadResFinished(task);
                    }
                });
                break;
            case ELEMENT_GIF:
                if (view instanceof GifMovieView) {
                    ((GifMovieView) view).setMovieResource(mZipExtractedDir + "/" + element.getUrl());
                }
                break;
            case ELEMENT_GLIMAGE:
                imgPath = element.getUrl();
                loadImage(imgPath, rectRegion[2] / mScaleRate, rectRegion[3] / mScaleRate, new OnAsyncTaskListener() {
                    @Override
                    public void onLoadFinished(AsyncTask task, Object object) {
                        final Bitmap bitmap = (Bitmap) object;
                        ((GLImageView) view).setImageBitmap(bitmap);
                        setLoadResFinished(task);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void setGLImageViewAttrs(GLImageView view, Element element) {
        // Start and end effect values are the same with a third argument of 0, which makes the
        // element's aperture and wave its resting state.
        view.setStartEndApertureData(element.getAperture(), element.getAperture(), 0);
        view.setStartEndWaveData(element.getWave(), element.getWave(), 0);
    }

    /**
     * Applies text attributes. Sizes and spacings are divided by mScaleRate and set in pixels,
     * string options map to Android constants, and unknown strings keep the defaults.
     */
    private void setTextAttrs(TextView view, Element element) {
        if (view == null || element == null || element.getTextAttrs() == null) {
            LogUtil.e(LOG_TAG, "Don't set TextAttrs.");
            return;
        }

        view.setIncludeFontPadding(false);

        TextAttrs textAttrs = element.getTextAttrs();

        if (textAttrs.getTextSizeValue(mContext) != null) {
            // For example, a design size of 48 at rate 2.0 becomes a 24-pixel text size.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAttrs.getTextSizeValue(mContext)
                    / mScaleRate);  //以px为单位设置，避免按默认单位转换
        }

        if (textAttrs.getTextColor() != null) {
            view.setTextColor(textAttrs.getTextColor());
        }

        if (textAttrs.getBackground() != null) {
            view.setBackgroundColor(textAttrs.getBackground());
        }

        if (textAttrs.getOpacity() != null) {
            view.setAlpha(textAttrs.getOpacity() / 255.0f);
        }

        if (textAttrs.getMaxLines() != null) {
            view.setMaxLines(textAttrs.getMaxLines());
        }

        if (textAttrs.getMaxLength() != null) {
            // Caps the number of characters kept through an InputFilter.
            view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textAttrs.getMaxLength())});
        }

        if (textAttrs.getSingleLine() != null && textAttrs.getSingleLine() == true) {
            view.setSingleLine();
        }

        // Unrecognised gravity names leave the TextView's default gravity.
        String gravity = textAttrs.getGravity();
        if (gravity != null) {
            switch (gravity) {
                case "left":
                    view.setGravity(Gravity.LEFT);
                    break;
                case "right":
                    view.setGravity(Gravity.RIGHT);
                    break;
                case "center":
                    view.setGravity(Gravity.CENTER);
                    break;
                case "top":
                    view.setGravity(Gravity.TOP);
                    break;
                case "bottom":
                    view.setGravity(Gravity.BOTTOM);
                    break;
                case "center_vertical":
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case "center_horizontal":
                    view.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                default:
                    break;
            }
        }
        String style = textAttrs.getTextStyle();

        // Unknown or missing style names keep Typeface.NORMAL.
        int convertStylle = Typeface.NORMAL;
        if (style != null) {
            switch (style) {
                case "normal":
                    convertStylle = Typeface.NORMAL;
                    break;
                case "bold":
                    convertStylle = Typeface.BOLD;
                    break;
                case "italic":
                    convertStylle = Typeface.ITALIC;
                    break;
                case "bold_italic":
                    convertStylle = Typeface.BOLD_ITALIC;
                    break;
                default:
                    break;
            }
        }

        Typeface typeface = null;
        String fontFamily = textAttrs.getFontFamily();
        // Only this one family value picks a sans-serif variant by font style; any other family
        // uses the default typeface with the chosen style.
        if (fontFamily != null && fontFamily.equals("Flyme")) {

            String fontStyle = textAttrs.getFontStyle();
            if (fontStyle != null) {
                try {
                    switch (fontStyle) {
                        case "Light":
                            typeface = Typeface.create("sans-serif-light", convertStylle);
                            break;
                        case "Medium":
                            typeface = Typeface.create("sans-serif-medium", convertStylle);
                            break;
                        case "Bold":
                            // "Bold" maps to the sans-serif-black family.
                            typeface = Typeface.create("sans-serif-black", convertStylle);
                            break;
                        case "Normal":
                            typeface = Typeface.create("sans-serif", convertStylle);
                            break;
                        default:
                            typeface = Typeface.create("sans-serif", convertStylle); //默认
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (typeface != null) {
                view.setTypeface(typeface, convertStylle);
            } else {
                view.setTypeface(Typeface.DEFAULT, convertStylle);
            }
        } else {
            view.setTypeface(Typeface.DEFAULT, convertStylle);
        }

        String ellipsize = textAttrs.getEllipsize();
        if (ellipsize != null) {
            // Any ellipsize value other than start, end and marquee falls back to MIDDLE.
            TextUtils.TruncateAt convertType = TextUtils.TruncateAt.MIDDLE;
            switch (ellipsize) {
                case "start":
                    convertType = TextUtils.TruncateAt.START;
                    break;
                case "end":
                    convertType = TextUtils.TruncateAt.END;
                    break;
                case "marquee":
                    convertType = TextUtils.TruncateAt.MARQUEE;
                    break;
            }
            view.setEllipsize(convertType);
        }

        if (textAttrs.getLineSpacingExtraValue(mContext) != null) {
            // Adds scaled extra pixels between lines and keeps the multiplier at 1.0.
            view.setLineSpacing(textAttrs.getLineSpacingExtraValue(mContext) / mScaleRate, 1.0f);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && textAttrs.getLetterSpacingValue(mContext) != null) {
            // Letter spacing is in ems, so scaled pixels are divided by the text size; for
            // example, 4 design units at rate 2 with 24-pixel text gives 2 / 24, about 0.083 em.
            view.setLetterSpacing(textAttrs.getLetterSpacingValue(mContext) / mScaleRate
                    / view.getTextSize());
        }

        if (textAttrs.getUnderline() != null && textAttrs.getUnderline()) {
            view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        view.setIncludeFontPadding(false);
        // Text is set last, after the filters, ellipsize and spacing are in place.
        view.setText(textAttrs.getText());
    }

    /**
     * 1、外部调用接口 给指定元素（文本）设置文字；
     * 2、此接口调用过程中需调用者保证文本元素存在，否则文字设置没有效果
     *
     * @param elementId 元素Id，文本的唯一标示
     * @param content   文字内容
     */
    public void setTextContent(String elementId, String content) {
        // Unknown ids and elements without the text tag are ignored silently.
        if (mViewElementCacheMap.containsKey(elementId)) {
            ViewElementData data = mViewElementCacheMap.get(elementId);

            if (data.mViewType.equals(VIEW_TEXTVIEW)) {
                ((TextView) (data.mView)).setText(content);
            }
        }
    }

    public int getTimelineDuration() {
        // Covers only the shared timeline; repeating and custom-event timelines are not counted,
        // and with no data the result is 0.
        return (mTimeline == null ? 0 : mTimeline.getDuration());
    }

    private void setRoundCorner(final View view, final float radius) {
        if (view == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The outline reads the view's size each time it is queried, so the rounded rectangle
            // follows later resizes. The view is clipped to it.
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                }
            });

            view.setClipToOutline(true);
        }
    }

    /**
     * Records a view and its range for updateParallaxData; the list is created on first use and
     * emptied by reset.
     */
    private void setParallax(View mView, Parallax parallax) {
        if (mParallaxData == null) {
            mParallaxData = new ArrayList<>();
        }

        //为了更新range
        ParallaxData parallaxData = new ParallaxData();
        parallaxData.mView = mView;

        Parameter parameter = parallax.getParameter();
        if (parameter != null) {
            parallaxData.mRange = parameter.getRangeValue(mContext);
        }

        mParallaxData.add(parallaxData);
    }

    /**
     * Same as setParallax for layer animation data.
     */
    private void setLayerAni(View mView, LayerAni layerAni) {
        if (mLayerAniData == null) {
            mLayerAniData = new ArrayList<>();
        }

        //为了更新range
        LayerAniData layerAniData = new LayerAniData();
        layerAniData.mView = mView;

        Parameter parameter = layerAni.getParameter();
        if (parameter != null) {
            layerAniData.mRange = parameter.getRangeValue(mContext);
        }
        mLayerAniData.add(layerAniData);
    }

    /**
     * Keeps the orientation type, end angle, range and angles for updateOrientationData; range and
     * angles stay null when there is no parameter.
     */
    private void setOrientationData(View mView, Orientation orientation) {
        if (mOrientationData == null) {
            mOrientationData = new ArrayList<>();
        }

        //为了更新range
        OrientationData orientationData = new OrientationData();
        orientationData.mView = mView;
        orientationData.mType = orientation.getType();
        orientationData.mMaxEndAngle = orientation.getOriEnd();
        Parameter parameter = orientation.getParameter();
        if (parameter != null) {
            orientationData.mRange = parameter.getOrientationRangeValue(getContext());
            orientationData.mAngles = parameter.getAngle();
        }

        mOrientationData.add(orientationData);
    }

    /**
     * Applies only the video settings present in the data; the source is a file under the
     * extracted directory.
     */
    private void setVideoViewAttrs(TextureVideoView videoView, Element element) {
        if (videoView == null || element == null || element.getVideoAttr() == null) {
            LogUtil.e(LOG_TAG, "Don't set VideoAttrs.");
            return;
        }

        VideoAttr videoAttr = element.getVideoAttr();

        if (videoAttr.getSrc() != null) {
            videoView.setVideoPath(mZipExtractedDir + "/" + videoAttr.getSrc());
        }

        if (videoAttr.getAudio() != null) {
            videoView.setPlayAudio(videoAttr.getAudio());
        }

        if (videoAttr.getAutoPlay() != null) {
            videoView.setAutoPlay(videoAttr.getAutoPlay());
        }

        if (videoAttr.getLoop() != null) {
            videoView.setLooping(videoAttr.getLoop());
        }

        if (videoAttr.getStartTime() != null) {
            videoView.setStartPlayTime(videoAttr.getStartTime());
        }

        if (videoAttr.getIntervalDelay() != null) {
            videoView.setIntervalDelay(videoAttr.getIntervalDelay());
        }

        // The URI is read after setVideoPath, so the listener messages below name the file being
        // played.
        final String fileUri = videoView.getUri();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyListenerInMainThread(10,
                        1,
                        "Play video is completion, VideoFile=" + fileUri);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                notifyListenerInMainThread(9,
                        1,
                        "Video is prepared, Url=" + mUrl
                                + ", VideoFile=" + fileUri);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.i(LOG_TAG, "VideoAttrs onError what= " + what + ", extra=" + extra);
                notifyListenerInMainThread(11,
                        1,
                        "MediaPlayer Error, what=" + what + ", extra=" + extra
                                + ", VideoFile=" + fileUri);
                return false;
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                notifyListenerInMainThread(12,
                        1,
                        "MediaPlayer Info, what=" + what + ", extra=" + extra
                                + ", VideoFile=" + fileUri);
                return false;
            }
        });
    }

    /**
     * Copies only non-null animation values into the frame style, so properties an animation
     * leaves out keep their current value. Positions and track points are divided by mScaleRate
     * and opacity is mapped from 0 to 255 onto 0 to 1.
     */
    private void initFrameStyle(FrameStyle frameStyle, com.meizu.flyme.activeview.json.Animation animationData, View view) {
        if (null != animationData.getTransform2dValue(mContext)[0]) {
            frameStyle.setPropertyValue("left", animationData.getTransform2dValue(mContext)[0] / mScaleRate);
        }
        if (null != animationData.getTransform2dValue(mContext)[1]) {
            frameStyle.setPropertyValue("top", animationData.getTransform2dValue(mContext)[1] / mScaleRate);
        }
        if (null != animationData.getScale2d()[0]) {
            frameStyle.setPropertyValue("scaleX", animationData.getScale2d()[0]);
        }
        if (null != animationData.getScale2d()[1]) {
            frameStyle.setPropertyValue("scaleY", animationData.getScale2d()[1]);
        }
        if (null != animationData.getRotate3d()[0]) {
            frameStyle.setPropertyValue("rotationX", animationData.getRotate3d()[0]);
        }
        if (null != animationData.getRotate3d()[1]) {
            frameStyle.setPropertyValue("rotationY", animationData.getRotate3d()[1]);
        }
        if (null != animationData.getRotate3d()[2]) {
            frameStyle.setPropertyValue("rotation", animationData.getRotate3d()[2]);
        }
        if (null != animationData.getOpacity()) {
            frameStyle.setPropertyValue("alpha", animationData.getOpacity() / 255.0f);
        }

        if (null != animationData.getTrackPathValue(mContext)) {
            //set normalized track path
            List<float[]> trackPathList = animationData.getTrackPathValue(mContext);
            // Track points are scaled in place in the list returned by getTrackPathValue; for
            // example, (400, 200) at rate 2 becomes (200, 100).
            for (int i = 0, length = trackPathList.size(); i < length; i++) {
                trackPathList.get(i)[0] = trackPathList.get(i)[0] / mScaleRate;
                trackPathList.get(i)[1] = trackPathList.get(i)[1] / mScaleRate;
            }
            frameStyle.setPropertyValue("trackPath", trackPathList);
        }
        // Wave and aperture are applied only to GL image views.
        if (view instanceof GLImageView) {
            WaveData waveData = animationData.getWave();
            ApertureData apertureData = animationData.getAperture();
            if (null != waveData) {
                frameStyle.setPropertyValue("wave", waveData);
            }

            if (null != apertureData) {
                frameStyle.setPropertyValue("aperture", apertureData);
            }
        }
    }

    //向timeline添加tween动画
    private void putTween(Timeline timeline, com.meizu.flyme.activeview.json.Animation animationData, ViewTweenItem tweenItem,
                          FrameStyle frameStyle) {
        Interpolator interpolator = animationData.getInterpolator();

        if (null != interpolator) {
            String interpolatorType = interpolator.getName();
            if (interpolatorType.equals(INTERPOLATOR_TYPE_SHAKE)) {
                Args args = interpolator.getArgs();

                // A shake interpolator without args adds no tween.
                if (null != args) {
                    LogUtil.i(LOG_TAG, "Use Shake Frequency =" + args.getFrequency());
                    if (animationData.isRepeat()) {
                        timeline.to(tweenItem, animationData.getDuration(), frameStyle,
                                new CycleInterpolator(args.getFrequency()), 0, 0,
                                (int) (1000 * animationData.getRepeatDelay()));
                    } else {
                        timeline.to(tweenItem, animationData.getDuration(), frameStyle, new CycleInterpolator(args.getFrequency()),
                                animationData.getStartTime(), 0, 0);
                    }
                }
            } else {
                if (interpolatorType.equals(INTERPOLATOR_TYPE_LINEAR)) {
                    //低于21时不使用PathInterpolator
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        PathInterpolator pathInterpolator;
                        Args args = interpolator.getArgs();
                        // Four path values become the control points of a cubic PathInterpolator;
                        // otherwise (0, 0, 1, 1) is used, which runs at a constant rate.
                        if (null != args && args.getPath().length == 4) {
                            float[] data = args.getPath();
                            LogUtil.i(LOG_TAG, "Use PathInterpolator path =" + data[0]
                                    + ", " + data[1] + ", " + data[2] + ", " + data[3]);
                            pathInterpolator = new PathInterpolator(data[0], data[1], data[2], data[3]);
                        } else {
                            pathInterpolator = new PathInterpolator(0f, 0f, 1f, 1f);
                        }

                        if (animationData.isRepeat()) {
                            timeline.to(tweenItem, animationData.getDuration(), frameStyle,
                                    pathInterpolator, 0, 0, (int) (1000 * animationData.getRepeatDelay()));
                        } else {
                            timeline.to(tweenItem, animationData.getDuration(),
                                    frameStyle, pathInterpolator, animationData.getStartTime(), 0, 0);
                        }
                    } else {
                        LogUtil.i(LOG_TAG, "Can't Use PathInterpolator, Build.VERSION.SDK_INT = "
                                + Build.VERSION.SDK_INT);
                        // Before Lollipop a null interpolator is passed in place of the path one.
                        if (animationData.isRepeat()) {
                            timeline.to(tweenItem, animationData.getDuration(), frameStyle, null, 0, 0,
                                    (int) (1000 * animationData.getRepeatDelay()));
                        } else {
                            timeline.to(tweenItem, animationData.getDuration(), frameStyle, null,
                                    animationData.getStartTime(), 0, 0);
                        }
                    }
                }
            }
        } else {
            LogUtil.i(LOG_TAG, "Use no Interpolator.");
            // Without an interpolator, the shorter overload is used, with the start time as the
            // delay.
            timeline.to(tweenItem, animationData.getDuration(), frameStyle, animationData.getStartTime(), 0);
        }
    }

    /**
     * Gives a view one tween item and adds a tween per animation. One-shot animations share
     * mTimeline; each repeating one gets its own timeline keyed by its id, with repeat count,
     * mode, start delay and repeat delay.
     */
    private void setElementAnimation(View mView, List<com.meizu.flyme.activeview.json.Animation> animationsList) {
        if (animationsList == null) {
            return;
        }
        ViewTweenItem tweenItem = null;

        int animationSize = animationsList.size();

        //无动画时不创建tweenItem；不重复的动画放到同一个timeline里面
        if (animationSize > 0) {
            if (mTimeline == null) {
                mTimeline = new Timeline();
                mTimelineMap.put(ACTIVE_TIMELINE_KEY, mTimeline);
            }

            // Every view type gets the GL-capable tween item, not only GL image views.
            tweenItem = new GLImageViewTweenItem(mView); //tweenItem对象管理Tween动画
            mTweenItemMap.put(mView, tweenItem);
        }

        if (tweenItem == null) {
            return;
        }

        for (int i = 0; i < animationSize; i++) {
            FrameStyle frameStyle = tweenItem.buildFrameStyle(); //FrameStyle管理Tween动画参数

            Timeline timeline;
            com.meizu.flyme.activeview.json.Animation animationData = animationsList.get(i);
            if (animationData.isRepeat()) {
                timeline = new Timeline();
                // A repeating animation whose id is already in the map replaces the earlier entry.
                mTimelineMap.put(animationData.getId(), timeline);

                timeline.setRepeatCount(animationData.getRepeatCount());
                timeline.setRepeatMode(animationData.getRepeatMode());
                timeline.setDelayTime(animationData.getStartTime());  //start time指的是刚进入时的延迟
                timeline.setRepeatDelay(animationData.getRepeatDelay());
                // Any repeating animation turns off reverseAnimation for the whole view.
                mCanReverseAnimaion = false;
            } else {
                timeline = mTimeline;

                //set inner listener
                if (mEnableOrientationAnim) {
                    if (mInnerAnimationListener == null) {
                        mInnerAnimationListener = new InnerAnimationListener(this);
                    }
                    timeline.setAnimationListener(mInnerAnimationListener);
                    mHasApproachAnim = true;
                }
            }

            // The frame style is filled before the tween is added, so the tween captures the
            // target values.
            initFrameStyle(frameStyle, animationData, mView);

            //添加Tween动画
            putTween(timeline, animationData, tweenItem, frameStyle);
        }
    }

    /**
     * Builds the timelines for a custom event the first time its key fires and caches them, so
     * later triggers replay the same timelines. One-shot tweens share one main timeline and each
     * repeating tween gets its own; every timeline in the list is then played.
     */
    private void activeCustomEvent(CustomEvent customEvent) {
        ArrayList<Timeline> timelineList = mCustomEventMap.get(customEvent.getKey());
        if (timelineList == null) {
            timelineList = new ArrayList<>();

            Timeline mainTimeline = new Timeline();
            timelineList.add(mainTimeline);

            List<com.meizu.flyme.activeview.json.Animation> animList = customEvent.getAnimations();
            for (com.meizu.flyme.activeview.json.Animation animData : animList) {
                String elementId = animData.getElementId();
                // An elementId that has no created view is skipped.
                ViewElementData data = mViewElementCacheMap.get(elementId);
                if (data == null) {
                    continue;
                }
                View view = data.mView;
                // Reuses the view's existing tween item when one exists, so custom-event tweens
                // and element tweens act on the same item.
                ViewTweenItem tweenItem = mTweenItemMap.get(view);
                if (tweenItem == null) {
                    tweenItem = new GLImageViewTweenItem(view);
                    mTweenItemMap.put(view, tweenItem);
                }
                FrameStyle frameStyle = tweenItem.buildFrameStyle();
                initFrameStyle(frameStyle, animData, view);
                if (animData.isRepeat()) {
                    // Repeat delay is not set on this timeline; putTween passes it to the tween
                    // instead.
                    Timeline repeatTimeline = new Timeline();
                    repeatTimeline.setRepeatCount(animData.getRepeatCount());
                    repeatTimeline.setRepeatMode(animData.getRepeatMode());
                    repeatTimeline.setDelayTime(animData.getStartTime());
                    putTween(repeatTimeline, animData, tweenItem, frameStyle);
                    timelineList.add(repeatTimeline);
                } else {
                    putTween(mainTimeline, animData, tweenItem, frameStyle);
                }
            }

            mCustomEventMap.put(customEvent.getKey(), timelineList);
        }

        for (Timeline timeline : timelineList) {
            timeline.play();
        }
    }

    /**
     * Searches the pages in order and returns the first custom event whose key matches; null keys
     * and missing data return null.
     */
    private CustomEvent findCustomEvent(String customEventKey) {
        if (customEventKey != null) {
            if (mActiveData == null || mActiveData.getContent() == null) {
                return null;
            }

            List<Page> pageList = mActiveData.getContent().getPages();
            if (pageList == null) {
                LogUtil.e(LOG_TAG, "pageList is NULL!");
                return null;
            }

            int pageSize = pageList.size();
            for (int i = 0; i < pageSize; ++i) {
                List<CustomEvent> customEvents = pageList.get(i).getCustomEvents();
                if (customEvents == null) {
                    continue;
                }

                for (CustomEvent customEvent : customEvents) {
                    if (customEventKey.equals(customEvent.getKey())) {
                        return customEvent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when the current data defines the key, whether or not it has been triggered yet.
     */
    public boolean haveCustomAnimation(String customEventKey) {
        CustomEvent customEvent = findCustomEvent(customEventKey);

        if (customEvent != null) {
            return true;
        }
        return false;
    }

    /**
     * An unknown key does nothing.
     */
    public void startCustomAnimation(String customEventKey) {
        CustomEvent customEvent = findCustomEvent(customEventKey);

        if (customEvent != null) {
            activeCustomEvent(customEvent);
        }
    }

    /**
     * True if any timeline built for this key is running; keys never triggered return false.
     */
    public boolean isCustomAnimationRunning(String customEventKey) {
        ArrayList<Timeline> timelineList = mCustomEventMap.get(customEventKey);
        if (timelineList != null) {
            for (Timeline timeline : timelineList) {
                if (timeline.isRunning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only keys already triggered have timelines, so pausing, resuming or stopping an untriggered
     * key does nothing.
     */
    public void pauseCustomAnimation(String customEventKey) {
        ArrayList<Timeline> timelineList = mCustomEventMap.get(customEventKey);
        if (timelineList != null) {
            for (Timeline timeline : timelineList) {
                timeline.pause();
            }
        }
    }

    public void resumeCustomAnimation(String customEventKey) {
        ArrayList<Timeline> timelineList = mCustomEventMap.get(customEventKey);
        if (timelineList != null) {
            for (Timeline timeline : timelineList) {
                timeline.resume();
            }
        }
    }

    public void stopCustomAnimation(String customEventKey) {
        ArrayList<Timeline> timelineList = mCustomEventMap.get(customEventKey);
        if (timelineList != null) {
            for (Timeline timeline : timelineList) {
                timeline.stop();
            }
        }
    }

    /**
     * Returns the last view cached under this id, or null before the data is built.
     */
    public View findViewByEleId(String elementId) {
        ViewElementData data = mViewElementCacheMap.get(elementId);
        if (data != null) {
            return data.mView;
        } else {
            return null;
        }
    }

    /**
     * Paths are relative to the extracted directory. The task is tracked as unfinished, and the
     * flag tells createViewsFromActiveData to wait for it.
     */
    protected void loadImage(String url, float width, float height, OnAsyncTaskListener listener) {
        mShowAfterImagesLoaded = true;
        LoadImageTask task = new LoadImageTask(mZipExtractedDir + "/" + url, listener, width, height);

        task.execute();
        mLoadResTaskMap.put(task, false);
    }

    /**
     * Same tracking as loadImage; the path points to a Lottie json file inside the extracted
     * directory.
     */
    private void loadLottie(String url, OnAsyncTaskListener listener) {
        mShowAfterImagesLoaded = true;
        LoadLottieAnimationTask task =
                new LoadLottieAnimationTask(mContext.getApplicationContext(), mZipExtractedDir + "/" + url, listener);

        task.execute();
        mLoadResTaskMap.put(task, false);
    }

    /**
     * Marks one resource task done. When none is pending any more, it reports type 5, forgets the
     * tasks and, if measured, starts the first animation, hands the listener a snapshot and sets
     * mResourceLoaded.
     */
    private void setLoadResFinished(AsyncTask task)
    {
        // A cancelled task reports type 5 with code 0 and is not marked done.
        if (task.isCancelled()) {
            LoadImageTask loadImageTask = (LoadImageTask) task;
            LogUtil.e(LOG_TAG, "LoadImageTask is cancelled.image=" + loadImageTask.getImagePath());
            notifyListenerInMainThread(5,
                    0, "LoadImageTask is cancelled. image=" + loadImageTask.getImagePath());
            return;
        }

        mLoadResTaskMap.put(task, true);

        if (!mLoadResTaskMap.containsValue(false)) {
            notifyListenerInMainThread(5,
                    1, "url=" + mUrl);
            mLoadResTaskMap.clear();

            if (mMeasured) {
                startFirstAnimation();

                if (mOnLoadImageListener != null) {
                    // The listener gets a drawing-cache snapshot of this whole view, not the
                    // individual image.
                    Bitmap bitmap = getActiveViewBitmap();
                    mOnLoadImageListener.onLoadFinished(1, bitmap);
                }

                notifyListenerInMainThread(7,
                        1, "ActiveView is ready, and is" +
                                " added to a View. Url=" + mUrl);
                mResourceLoaded = true;
            } else {
                notifyListenerInMainThread(8,
                        1, "ActiveView is ready, but not" +
                                " added to a View. Url=" + mUrl);
            }
        }
    }

    /**
     * Reveals newly built content in one of three ways: a custom fade when gradient display is on,
     * an 800 ms fade over the default image, or showing it at once. Animations start at the end of
     * a fade, or immediately in the last case, when auto run is on.
     */
    private void startFirstAnimation() {
        if (mAutoGradientDisplay && mAutpAlphaAnimation != null) {
            mDefaultImgAnimListener = getAnimationListener();
            mAutpAlphaAnimation.setAnimationListener(mDefaultImgAnimListener);
            if (!isLoadFromCache && mHasDefaultImage) {
                // With the default image at index 0, the new content is the child at index 1.
                if (getChildAt(1) != null) {
                    getChildAt(1).startAnimation(mAutpAlphaAnimation);
                }
            } else {
                getChildAt(0).startAnimation(mAutpAlphaAnimation);
            }
        } else if (!isLoadFromCache && mHasDefaultImage) {
            mDefaultImgAnimListener = getAnimationListener();
            AlphaAnimation alphaAnimation = getAlphaAnimation(800);
            alphaAnimation.setAnimationListener(mDefaultImgAnimListener);
            if (getChildAt(1) != null) {
                getChildAt(1).startAnimation(alphaAnimation);
            }
        } else {
            if (getChildAt(0) != null) {
                getChildAt(0).setVisibility(VISIBLE);
            }
            if (mAutoRunAnim) {
                startAnimation();
            }
        }
    }

    /**
     * Built fresh for each fade. At the end it removes the default image if it is still a child,
     * shows the content, marks cached state so later clears do not bring back the placeholder, and
     * starts the animations when auto run is on.
     */
    private Animation.AnimationListener getAnimationListener() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mHasDefaultImage) {
                    if (mDefaultImageView != null && mDefaultImageView.getParent() == ActiveView.this) {
                        removeView(mDefaultImageView);
                    }
                }

                if (getChildAt(0) != null) {
                    getChildAt(0).setVisibility(VISIBLE);
                }

                isLoadFromCache = true;

                if (mAutoRunAnim) {
                    startAnimation();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }

    /**
     * Read only when content is first revealed; changing it later does not start or stop running
     * animations.
     */
    public void setAutoRunAnimation(boolean autoRun) {
        mAutoRunAnim = autoRun;
    }

    public void setAutoGradientDisplay(boolean autoGradient) {
        setAutoGradientDisplay(autoGradient, 800);
    }

    private AlphaAnimation getAlphaAnimation(int animationDuration) {
        // Fades from fully transparent to opaque, and fill-after keeps the end alpha after the
        // animation stops.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(animationDuration);
        return alphaAnimation;
    }

    /**
     * Rebuilds the fade for each call, and false drops the fade entirely.
     */
    public void setAutoGradientDisplay(boolean autoGradient, int animationDuration) {
        mAutoGradientDisplay = autoGradient;
        mAutpAlphaAnimation = null;

        if (mAutoGradientDisplay) {
            mAutpAlphaAnimation = getAlphaAnimation(animationDuration);
        }
    }

    /**
     * 获取ActiveView当前绘制内容的Bitmap
     *
     * @return drawing cache
     */
    public Bitmap getActiveViewBitmap() {
        // Turns on the drawing cache and leaves it on, so later calls reuse the same mechanism.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        return getDrawingCache();
    }

    public void gotoAnimEnd() {
        // Stops every timeline in mTimelineMap; custom-event timelines and self-animating element
        // views are not touched.
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.stop();
            }
        }
    }

    public void gotoAnimStart() {
        // Stops everything, then seeks each main timeline to 0.
        stopAnimation();
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.setCurrentPlayTime(0);
            }
        }
    }

    public void setImageCache(ImageCache imageCache) {
        ImageCacheUtils.getInstance().setImageCache(imageCache);
    }

    public void clearImageCache() {
        // Runs reset before clearing the shared image cache, so no timeline keeps running with its
        // bitmaps gone.
        reset();

        ImageCacheUtils.getInstance().clearCache();
    }

    /**
     * Registers each non-null event on the view. The listener set at this moment is copied into
     * each handler, so a later setOnEventListener does not reach handlers already registered.
     */
    private void setEvent(final View view, final String id, List<Event> eventsList) {
        if (view == null || eventsList == null) {
            return;
        }

        int eventSize = eventsList.size();
        if (eventSize == 0) {
            return;
        }

        for (int i = 0; i < eventSize; ++i) {
            Event event = eventsList.get(i);
            if (event != null) {
                EventHandler eventHandler = EventHandler.registerEventHandler(view, id, event);
                if (eventHandler != null) {
                    eventHandler.setOnEventListener(mOnEventListener);
                    eventHandler.setCallback(new EventHandler.Callback() {
                        @Override
                        public void clickCallback() {
                            ActiveUsageStatsUtils.recordClickEvent(mUrl);
                        }
                    });
                }
            }
        }
    }

    /**
     * Affects only handlers registered after this call, that is the next time the data is built.
     */
    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public boolean isShowing() {
        return isShown();
    }

    public void reverseAnimation() {
        // Disabled once any element has orientation data or any animation repeats.
        if (!mCanReverseAnimaion) {
            return;
        }

        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.reverse();
            }
        }
    }

    /**
     * Plays every main timeline and self-animating view, starts bindings, then pushes parallax and
     * layer data. Orientation data goes out now only when no shared-timeline listener will do it
     * at the end.
     */
    public void startAnimation() {
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.play();
            }
        }

        for (ActiveAnimation view : this.mAnimations.values()) {
            if (view != null) {
                view.startAnimation();
            }
        }

        startDataBinding();
        updateParallaxData();
        updateLayerAniData();

        if (!mHasApproachAnim) {
            updateOrientationData();
        }
    }

    /**
     * Stops the main timelines, the element animations and the bindings; custom-event timelines
     * keep running.
     */
    public void stopAnimation() {
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.stop();
            }
        }

        for (ActiveAnimation view : this.mAnimations.values()) {
            if (view != null) {
                view.stopAnimation();
            }
        }

        stopDataBinding();
    }

    /**
     * Data bindings keep applying while paused.
     */
    public void pauseAnimation() {
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null) {
                timeline.pause();
            }
        }

        for (ActiveAnimation view : this.mAnimations.values()) {
            if (view != null) {
                view.pauseAnimation();
            }
        }
    }

    /**
     * Only timelines that report paused are resumed, so stopped ones stay stopped.
     */
    public void resumeAnimation() {
        for (Timeline timeline : this.mTimelineMap.values()) {
            if (timeline != null && timeline.isPaused()) {
                timeline.resume();
            }
        }

        for (ActiveAnimation view : this.mAnimations.values()) {
            if (view != null) {
                view.resumeAnimation();
            }
        }
    }

    public boolean hasSensorAnim() {
        if (mOrientationData != null && !mOrientationData.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The download and extract paths leave the request for mUrl, and the load-data path leaves the
     * request for the extracted directory. For mUrl only the first one finds it, unless re-added.
     */
    public void cancelAllRunningTasks() {
        cancelDownload();
        cancelExtract();
        cancelLoadData();
        cancelLoadImage();
    }

    /**
     * Cancels every tracked resource task and forgets them; their callbacks then see isCancelled
     * and report failure.
     */
    public void cancelLoadImage() {
        for (AsyncTask task : mLoadResTaskMap.keySet()) {
            if (task != null) {
                task.cancel(true);
            }
        }
        mLoadResTaskMap.clear();
    }

    /**
     * The load-data request is keyed by the extracted directory. This view leaves its waiters, and
     * when none remain (count 0) the request is removed.
     */
    private void cancelLoadData() {
        GetActManager.GetActRequest actRequest = GetActManager.getInstance().getRequest(mZipExtractedDir);
        if (actRequest != null) {
            int count = actRequest.removeWaitActiveView(this);
            if (count == 0) {  //没有其他等待的ActiveView，则删除该Request
                GetActManager.getInstance().removeRequest(actRequest.getRequestString());
            }
        }
    }

    public void cancelDownload() {
        // Leaves the waiters of the request for mUrl and removes the request when no other view
        // waits.
        GetActManager.GetActRequest actRequest = GetActManager.getInstance().getRequest(mUrl);
        if (actRequest != null) {
            int count = actRequest.removeWaitActiveView(this);
            if (count == 0) {  //没有其他等待的ActiveView，则删除该Request
                GetActManager.getInstance().removeRequest(actRequest.getRequestString());
            }
        }
    }

    public void cancelExtract() {
        GetActManager.GetActRequest actRequest = GetActManager.getInstance().getRequest(mUrl);
        if (actRequest != null) {
            int count = actRequest.removeWaitActiveView(this);
            if (count == 0) {  //没有其他等待的ActiveView，则删除该Request
                GetActManager.getInstance().removeRequest(actRequest.getRequestString());
            }
        }
    }

    /**
     * Posts the result to OnUpdateListener on the main thread when one is set. Load statistics
     * follow only for package URLs and skip type 2 and the "Url Not Changed" message.
     */
    private void notifyListenerInMainThread(final int type, final int responseCode, final String error) {
        if (mOnUpdateListener != null) {
            if (mMsgHandler == null) {
                mMsgHandler = new Handler(Looper.getMainLooper());
            }

            mMsgHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read again when the post runs, so clearing it in between
                    // drops the pending callback.
                    if (mOnUpdateListener != null) {
                        mOnUpdateListener.onUpdateFinished(type, responseCode, error);
                    }
                }
            });
        }

        //统计接口
        if (!isActiveURL(mUrl) || type == 2
                || error.contains("Url Not Changed")) {
            return;
        }

        // Type 7 with code 1 counts as a success; code 0 of any type counts as a failure, and
        // other combinations record nothing.
        if (type == 7 && responseCode == 1) {
            ActiveUsageStatsUtils.recordUseEvent("load_act_file", mUrl, "state_success");
        } else if (responseCode == 0) {
            ActiveUsageStatsUtils.recordUseEvent("load_act_file", mUrl, "state_fail");
        }
    }

    public void setFrameDelay(long frameDelay) {
        // Handed to TimelineTicker's static setter rather than to this view's timelines.
        TimelineTicker.setFrameDelay(frameDelay);
    }

    /**
     * Same lookup as findViewByEleId.
     */
    public View getItemViewById(String elementId) {
        View view = null;
        if (mViewElementCacheMap.containsKey(elementId)) {
            ViewElementData data = mViewElementCacheMap.get(elementId);
            return data.mView;
        }
        return view;
    }

    /**
     * Stops bindings. When loaded content is still in its fade over the default image, with
     * exactly two children and the default at index 0, it forces the content fully visible and
     * removes the placeholder. It then marks cached state and makes the first child visible.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopDataBinding();
        if (mHasDefaultImage && mResourceLoaded) {  //如果mResourceLoaded==false 没必要操作
            if (!isLoadFromCache) {
                if (getChildCount() == 2) {
                    if (getChildAt(0) == mDefaultImageView) {
                        getChildAt(1).setAlpha(1);  //以防动画没有执行完
                        getChildAt(1).setVisibility(View.VISIBLE); //以防动画没有执行完
                    }
                    removeView(mDefaultImageView);
                }
            }
            isLoadFromCache = true;
        }

        if (getChildAt(0) != null) {
            getChildAt(0).setVisibility(VISIBLE);
        }
    }

    /**
     * Starts both containers, guarded by the binding flag so views without bindings skip it.
     */
    private void startDataBinding() {
        if (mHasDataBinding) {
            mVariableContainer.startApplying();
            mBindingContainer.startApplying();
        }
    }

    private void stopDataBinding() {
        if (mHasDataBinding) {
            mVariableContainer.stopApplying();
            mBindingContainer.stopApplying();
        }
    }

    /**
     * Only the variable container follows visibility; the binding container keeps its state.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (mHasDataBinding) {
            if (visibility == VISIBLE) {
                mVariableContainer.startApplying();
            } else {
                mVariableContainer.stopApplying();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Pushes each recorded view with its type, end angle, range and angles to the orientation
     * listener. It needs the feature enabled, a listener and recorded data, and skips null
     * entries.
     */
    private void updateOrientationData() {
        if (!mEnableOrientationAnim || mOnOrientationAnimationListener == null) {
            return;
        }

        if (mOrientationData == null) {  //无设置项
            return;
        }

        for (int i = 0; i < mOrientationData.size(); i++) {
            OrientationData data = mOrientationData.get(i);
            if (data == null) {
                continue;
            }

            //传到外部执行属性更新
            mOnOrientationAnimationListener.onUpdateOrientationData(data.mView, data.mType, data.mMaxEndAngle,
                    data.mRange, data.mAngles);
        }
    }

    //外部监听属性更新
    public void setOrientationAnimListener(OnOrientationAnimationListener listener) {
        mOnOrientationAnimationListener = listener;
    }

    /**
     * Read later by setElementAnimation and updateOrientationData, so it should be set before the
     * data is built for the end-of-timeline listener to be attached.
     */
    public void setSensorAnimEnable(boolean enable) {
        mEnableOrientationAnim = enable;
    }

    /**
     * Sends the orientation data at once, with the same gates as updateOrientationData.
     */
    public void startOrientationAnim() {
        updateOrientationData();
    }

    public boolean canAnimationReverse() {
        return mCanReverseAnimaion;
    }

    @Override
    public void onDownloadError() {
        // Download results are reported as type 2, which the stats code in
        // notifyListenerInMainThread skips.
        notifyListenerInMainThread(2,
                0, "Download file error!");
    }

    @Override
    public void onDownloadSuccess(String filePath) {
        notifyListenerInMainThread(2,
                1,
                "Downloaded file=" + filePath);
    }

    @Override
    public void onExtractError(String msg) {
        notifyListenerInMainThread(3,
                0, msg);
    }

    @Override
    public void onExtractSuccess(String dstDir) {
        notifyListenerInMainThread(3,
                1,
                "extracted dir=" + dstDir);

        // The extracted directory is stored after the notification, and element resource paths
        // resolve against it once the data loads.
        mZipExtractedDir = dstDir;
    }

    @Override
    public void onLoadDataError() {
        notifyListenerInMainThread(4,
                0, "load and parse json file FAIL");
    }

    @Override
    public void onLoadDataSuccess(ActiveData activeData) {
        notifyListenerInMainThread(4,
                1, "load and parse json file success");

        // Parsed data goes straight into setData, which builds the views.
        setData(activeData);
    }

    @Override
    public Context getContextForTask() {
        // The view's own context, not the application context held in mContext.
        return getContext();
    }

    private static final String VERSION = "2.5.0";
    public String getVersion() {
        return VERSION;
    }

    /**
     * The listener is ignored and not stored.
     */
    public void setOnVersionListener(OnVersionListener listener) {
        //预留，暂时不支持
    }
}
