/*
 * Drives a window's action bar through the views of its decor layout. It looks up the overlay
 * layout, toolbar, context bar and bar containers once, then routes title, display-option, tab and
 * action-mode calls to them. Showing and hiding go through updateBarVisibility, which combines the
 * hideForced, showForced and actionModeShowing flags and then calls showBar or hideBar. Each of
 * those either jumps straight to the end state or runs a 288 ms translation animation whose end
 * listener settles the views. Action modes are ActionModeImpl objects that own a MenuBuilder and
 * swap the toolbar for the context bar, and only one is held in actionMode at a time. Tabs are
 * DecorTab objects kept in an ordered list whose positions match a ScrollingTabContainerView, and
 * tab changes reach their listeners inside fragment transactions that are committed afterwards.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.support.v7.view.ViewPropertyAnimatorCompatSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.meizu.common.util.CommonUtils;

import flyme.support.v7.appcompat.R;
import flyme.support.v7.view.ActionBarPolicy;
import flyme.support.v7.view.ActionMode;
import flyme.support.v7.view.SupportMenuInflater;
import flyme.support.v7.view.menu.MenuBuilder;
import flyme.support.v7.widget.ActionBarContainer;
import flyme.support.v7.widget.ActionBarContextView;
import flyme.support.v7.widget.ActionBarOverlayLayout;
import flyme.support.v7.widget.DecorToolbar;
import flyme.support.v7.widget.MzActionBarTabContainer;
import flyme.support.v7.widget.ScrollingTabContainerView;
import flyme.support.v7.widget.Toolbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * initDecorViews registers an instance with the overlay layout as its ActionBarVisibilityCallback,
 * so window-visibility, content-animation and content-scroll events from the layout arrive through
 * the overrides below.
 */
public class DecorActionBar extends ActionBar implements ActionBarOverlayLayout.ActionBarVisibilityCallback {
  private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
  
  private static final Interpolator decelerateInterpolator;
  
  /**
   * The mode currently attached to the context bar, or null. ActionModeImpl.finish and invalidate
   * ignore any mode that is no longer this one.
   */
  ActionModeImpl actionMode;
  
  /**
   * True between enterActionModeOverlay and exitActionModeOverlay. While it is true,
   * isBarVisibilityDesired wants the bar shown whatever the forced flags say.
   */
  private boolean actionModeShowing;
  
  private ActionBarContainer actionBarContainer;
  
  private boolean animateContent;
  
  /**
   * Milliseconds, set to 288 by both constructors and used for both show and hide animations.
   */
  private int animationDuration;
  
  /**
   * Set by enableContentAnimations. When it is false, showBar and hideBar animate only if their
   * allowAnimate argument is true.
   */
  private boolean animationsEnabled;
  
  private Activity activity;
  
  private boolean customTitle;
  
  private boolean titleOptional;
  
  private boolean embeddedTabsAllowed;
  
  private ActionBarContextView contextView;
  
  private Context context;
  
  private int contentStart;
  
  private int contentEnd;
  
  /**
   * The window's android.R.id.content view. Only the Activity constructor sets it, and only when
   * not in overlay mode; while animateContent is true it slides together with the bar.
   */
  private View contentView;
  
  private ViewPropertyAnimatorCompatSet currentAnimation;
  
  private DecorToolbar decorToolbar;
  
  /**
   * Holds a finished mode whose onDestroyActionMode has been put off until hideListener calls
   * finishActiveActionMode; it is set together with activeActionModeCallback.
   */
  ActionMode activeActionMode;
  
  ActionMode.Callback activeActionModeCallback;
  
  private ActionBarOverlayLayout overlayLayout;
  
  /**
   * Stores the last window visibility passed to onWindowVisibilityChanged. Any value other than
   * View.VISIBLE (0) makes showBar and hideBar skip the animation.
   */
  private int hideOffset;
  
  boolean hideOnContentScroll;
  
  /**
   * Set to true when updateBarVisibility calls showBar and to false when it calls hideBar. It
   * starts as true, so the first update that finds the bar unwanted hides it.
   */
  private boolean hidden;
  
  private boolean hideForced;
  
  private boolean homeAsUpSet;
  
  private Dialog dialog;
  
  private boolean menuVisible;
  
  private ArrayList<ActionBar.OnMenuVisibilityListener> menuVisibilityListeners;
  
  private boolean logoEnabled;
  
  /**
   * Applies the final hidden state, either when a hide animation ends or directly from hideBar
   * when it skips animating. Translations are reset to 0 so the next show starts from a known
   * position.
   */
  final ViewPropertyAnimatorListener hideListener = (new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        if (DecorActionBar.this.animateContent && DecorActionBar.this.contentView != null) {
          ViewCompat.setTranslationY(DecorActionBar.this.contentView, 0.0F);
          ViewCompat.setTranslationY(DecorActionBar.this.actionBarContainer, 0.0F);
        } 
        if (DecorActionBar.this.splitContainer != null)
          DecorActionBar.this.splitContainer.setVisibility(View.GONE); 
        DecorActionBar.this.actionBarContainer.setVisibility(View.GONE);
        DecorActionBar.this.actionBarContainer.setTransitioning(false);
        DecorActionBar.this.currentAnimation = null;
        DecorActionBar.this.splitBarVisible = false;
        // Completes an ActionModeImpl.finish that put off its onDestroyActionMode until the bar
        // had hidden.
        DecorActionBar.this.finishActiveActionMode();
        if (DecorActionBar.this.overlayLayout != null)
          ViewCompat.requestApplyInsets(DecorActionBar.this.overlayLayout); 
      }
    });
  
  /**
   * Applies the final shown state, either when a show animation ends or directly from showBar when
   * it skips animating.
   */
  final ViewPropertyAnimatorListener showListener = (new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        DecorActionBar.this.currentAnimation = null;
        DecorActionBar.this.splitBarVisible = true;
        ViewCompat.setTranslationY(DecorActionBar.this.actionBarContainer, 0.0F);
        if (DecorActionBar.this.splitContainer != null)
          ViewCompat.setTranslationY(DecorActionBar.this.splitContainer, 0.0F); 
        // Requests a fresh layout once the container is back at translation 0.
        DecorActionBar.this.actionBarContainer.requestLayout();
      }
    });
  
  private boolean showForced;
  
  private boolean splitBarVisible;
  
  private ActionBarContainer splitContainer;
  
  /**
   * Invalidates the container's parent on every animation frame so the parent redraws while the
   * container moves.
   */
  final ViewPropertyAnimatorUpdateListener updateListener = (new ViewPropertyAnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(View view) {
        ((View)DecorActionBar.this.actionBarContainer.getParent()).invalidate();
      }
    });
  
  /**
   * Kept in display order. addTabAt keeps each tab's position equal to its index in this list.
   */
  private ArrayList<DecorTab> tabs;
  
  private DecorTab selectedTab;
  
  /**
   * -1 means no saved position. It holds a tab position recorded outside tab mode, which
   * setNavigationMode reapplies when switching to tabs.
   */
  private int savedTabPosition;
  
  final ViewPropertyAnimatorListener splitHideListener = (new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        if (DecorActionBar.this.splitContainer != null)
          DecorActionBar.this.splitContainer.setVisibility(View.GONE); 
        DecorActionBar.this.splitBarVisible = false;
        DecorActionBar.this.currentAnimation = null;
      }
    });
  
  final ViewPropertyAnimatorListener splitShowListener = (new ViewPropertyAnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(View view) {
        if (DecorActionBar.this.splitContainer != null) {
          ViewCompat.setTranslationY(DecorActionBar.this.splitContainer, 0.0F);
          DecorActionBar.this.splitBarVisible = true;
        } 
        DecorActionBar.this.currentAnimation = null;
      }
    });
  
  private ScrollingTabContainerView tabContainer;
  
  /**
   * Passed to the tab title container only once tabsGravitySet is true.
   */
  private int tabsGravity;
  
  private Context themedContext;
  
  /**
   * True when the tab container sits inside the toolbar instead of actionBarContainer;
   * getTabContainer reads from whichever of the two holds it.
   */
  private boolean tabsEmbedded;
  
  private boolean tabsGravitySet;
  
  /**
   * Given to each new tab through configureTab, together with contentStart and contentEnd. All
   * three default to -1.
   */
  private int tabStyleFlags;
  
  /**
   * Returns 0 before the container has been laid out, which shouldHideBar treats as a special
   * case.
   */
  public int getContainerHeight() {
    return this.actionBarContainer.getHeight();
  }
  
  static {
    decelerateInterpolator = new DecelerateInterpolator();
    animate = Build.VERSION.SDK_INT >= 14;
  }
  
  // Show/hide animations are only run on API 14 and later.
  private static final boolean animate;
  
  /**
   * Examples: actionModeShowing true gives true whatever the other flags are; hideForced true and
   * no mode gives false; all three false gives true. showForced counts the same as hideForced.
   */
  private static boolean isBarVisibilityDesired(boolean hideForced, boolean showForced, boolean actionModeShowing) {
    if (actionModeShowing)
      return true; 
    if (hideForced || showForced)
      return false; 
    return true;
  }
  
  /**
   * The guard makes repeated calls do nothing. updateBarVisibility then shows the bar, because
   * actionModeShowing now outweighs the forced flags.
   */
  private void enterActionModeOverlay() {
    if (!this.actionModeShowing) {
      this.actionModeShowing = true;
      if (this.overlayLayout != null)
        this.overlayLayout.setShowingForActionMode(true); 
      updateBarVisibility(false);
    } 
  }
  
  /**
   * Does nothing unless a finish was put off. Clearing both fields ensures onDestroyActionMode
   * runs only once for that mode.
   */
  void finishActiveActionMode() {
    if (this.activeActionModeCallback != null) {
      this.activeActionModeCallback.onDestroyActionMode(this.activeActionMode);
      this.activeActionMode = null;
      this.activeActionModeCallback = null;
    } 
  }
  
  /**
   * An action mode shown in the context bar. The menu it owns reports item clicks and mode changes
   * back through the MenuBuilder.Callback methods, which forward them to the client's
   * ActionMode.Callback until finish clears it.
   */
  public class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    private final Context context;
    
    private ActionMode.Callback callback;
    
    private final MenuBuilder menuBuilder;
    
    private ActionMode.Condition defaultCallback;
    
    private boolean finished;
    
    private boolean focusable;
    
    private WeakReference<View> customViewRef;
    
    @Override
    public MenuInflater getMenuInflater() {
      // Builds a new inflater on each call, bound to the context the mode was created with, which
      // is the context bar's context.
      return new SupportMenuInflater(this.context);
    }
    
    @Override
    public Menu getMenu() {
      return this.menuBuilder;
    }
    
    @Override
    public void finish() {
      // Ignores a mode that already finished or has been replaced, so each mode is torn down only
      // once.
      if (DecorActionBar.this.actionMode != this)
        return; 
      // Keep the mode alive until the bar has finished hiding.
      if (!DecorActionBar.isBarVisibilityDesired(DecorActionBar.this.hideForced, DecorActionBar.this.showForced, false) && isUiFocusable()) {
        DecorActionBar.this.activeActionMode = this;
        DecorActionBar.this.activeActionModeCallback = this.callback;
      } else {
        this.callback.onDestroyActionMode(this);
      } 
      // With callback cleared, later menu clicks return false and onMenuModeChange returns early.
      this.callback = null;
      // Leaves the overlay and fades the toolbar back in, which may run hideBar and, through
      // hideListener, the put-off destroy.
      DecorActionBar.this.animateActionModeVisibility(false);
      DecorActionBar.this.contextView.closeMode();
      DecorActionBar.this.decorToolbar.getView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      // Restores the hide-on-content-scroll setting that startActionMode and startSplitActionMode
      // switched off.
      DecorActionBar.this.overlayLayout.setHideOnContentScrollEnabled(DecorActionBar.this.hideOnContentScroll);
      DecorActionBar.this.actionMode = null;
    }
    
    @Override
    public void invalidate() {
      if (DecorActionBar.this.actionMode != this)
        return; 
      // Holds back menu-change notifications while the callback edits the menu; the finally block
      // resumes them even if the callback throws.
      this.menuBuilder.stopDispatchingItemsChanged();
      try {
        this.callback.onPrepareActionMode(this, this.menuBuilder);
      } finally {
        this.menuBuilder.startDispatchingItemsChanged();
      } 
    }
    
    /**
     * Returns the callback's answer. false makes startActionMode and startSplitActionMode drop the
     * mode and return null.
     */
    public boolean dispatchOnCreate() {
      this.menuBuilder.stopDispatchingItemsChanged();
      try {
        return this.callback.onCreateActionMode(this, this.menuBuilder);
      } finally {
        this.menuBuilder.startDispatchingItemsChanged();
      } 
    }
    
    @Override
    public void setCustomView(View view) {
      DecorActionBar.this.contextView.setCustomView(view);
      // A weak reference, so the mode does not keep the view reachable; getCustomView returns null
      // once the view has been collected.
      this.customViewRef = new WeakReference<>(view);
    }
    
    @Override
    public void setSubtitle(CharSequence subtitle) {
      DecorActionBar.this.contextView.setSubtitle(subtitle);
    }
    
    @Override
    public void setTitle(CharSequence title) {
      DecorActionBar.this.contextView.setTitle(title);
    }
    
    @Override
    public void setTitle(int resId) {
      // Resolves the resource through the outer bar's context, not the mode's context.
      setTitle(DecorActionBar.this.context.getResources().getString(resId));
    }
    
    @Override
    public void setSubtitle(int resId) {
      setSubtitle(DecorActionBar.this.context.getResources().getString(resId));
    }
    
    @Override
    public CharSequence getTitle() {
      return DecorActionBar.this.contextView.getTitle();
    }
    
    @Override
    public CharSequence getSubtitle() {
      return DecorActionBar.this.contextView.getSubtitle();
    }
    
    @Override
    public void setTitleOptionalHint(boolean titleOptional) {
      // Keeps the hint in the superclass and also passes it to the context view, which
      // isTitleOptional reads it back from.
      super.setTitleOptionalHint(titleOptional);
      DecorActionBar.this.contextView.setTitleOptional(titleOptional);
    }
    
    @Override
    public boolean isTitleOptional() {
      return DecorActionBar.this.contextView.isTitleOptional();
    }
    
    @Override
    public View getCustomView() {
      return (this.customViewRef != null) ? this.customViewRef.get() : null;
    }
    
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      // Forwards the click only while the mode is unfinished; after finish this returns false.
      if (this.callback != null)
        return this.callback.onActionItemClicked(this, item); 
      return false;
    }
    
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
      // Re-prepares the menu through invalidate before opening the context bar's overflow menu, so
      // the overflow shows the refreshed items.
      if (this.callback == null)
        return; 
      invalidate();
      DecorActionBar.this.contextView.showOverflowMenu();
    }
    
    public void setFinished(boolean finished) {
      this.finished = finished;
    }
    
    @Override
    public boolean isUiFocusable() {
      return this.focusable;
    }
    
    /**
     * The default condition always passes. Default show-as-action 1 is
     * MenuItem.SHOW_AS_ACTION_IF_ROOM, and focusable starts as true, which lets finish put off its
     * destroy.
     */
    public ActionModeImpl(Context context, ActionMode.Callback callback) {
      this.defaultCallback = new ActionMode.Condition() {
          @Override
          public boolean check() {
            return true;
          }
        };
      this.focusable = true;
      this.context = context;
      this.callback = callback;
      this.menuBuilder = (new MenuBuilder(context)).setDefaultShowAsAction(1);
      // Sends item selection and menu mode changes from the menu back to this mode.
      this.menuBuilder.setCallback(this);
      setCondition(this.defaultCallback);
    }
  }
  
  /**
   * Every field default is set before initDecorViews runs, because that method already calls
   * setTabsEmbedded and reads hidden through shouldHideBar.
   */
  public DecorActionBar(Activity activity, boolean overlayMode) {
    this.tabs = new ArrayList<>();
    this.savedTabPosition = -1;
    this.menuVisibilityListeners = new ArrayList<>();
    this.hideOffset = 0;
    this.animateContent = true;
    this.hidden = true;
    this.embeddedTabsAllowed = true;
    this.animationDuration = 288;
    this.customTitle = false;
    this.titleOptional = false;
    this.contentStart = -1;
    this.contentEnd = -1;
    this.tabStyleFlags = -1;
    this.activity = activity;
    View decor = activity.getWindow().getDecorView();
    // Throws IllegalStateException if the decor lacks the toolbar, context bar or bar container.
    initDecorViews(decor);
    // In overlay mode the content is left unset, so it stays in place while the bar moves over it.
    if (!overlayMode)
      this.contentView = decor.findViewById(android.R.id.content); 
  }
  
  /**
   * For dialogs, contentView is never set, so only the bar containers animate. activity stays
   * null, so selectTab hands the tab listeners null transactions.
   */
  public DecorActionBar(Dialog dialog) {
    this.tabs = new ArrayList<>();
    this.savedTabPosition = -1;
    this.menuVisibilityListeners = new ArrayList<>();
    this.hideOffset = 0;
    this.animateContent = true;
    this.hidden = true;
    this.embeddedTabsAllowed = true;
    this.animationDuration = 288;
    this.customTitle = false;
    this.titleOptional = false;
    this.contentStart = -1;
    this.contentEnd = -1;
    this.tabStyleFlags = -1;
    this.dialog = dialog;
    View decor = dialog.getWindow().getDecorView();
    initDecorViews(decor);
  }
  
  private void initDecorViews(View decor) {
    this.overlayLayout = (ActionBarOverlayLayout)decor.findViewById(R.id.decor_content_parent);
    if (this.overlayLayout != null)
      this.overlayLayout.setActionBarVisibilityCallback(this); 
    this.decorToolbar = wrapDecorToolbar(decor.findViewById(R.id.action_bar));
    this.contextView = (ActionBarContextView)decor.findViewById(R.id.action_context_bar);
    this.actionBarContainer = (ActionBarContainer)decor.findViewById(R.id.action_bar_container);
    this.splitContainer = (ActionBarContainer)decor.findViewById(R.id.split_action_bar);
    // These three views are required. overlayLayout and splitContainer may be missing, which later
    // code checks for in many places.
    if (this.decorToolbar == null || this.contextView == null || this.actionBarContainer == null)
      throw new IllegalStateException(getClass().getSimpleName() + " can only be used " + "with a compatible window decor layout"); 
    this.context = this.decorToolbar.getContext();
    int current = this.decorToolbar.getDisplayOptions();
    // Bit 0x4 is the home-as-up bit that setDisplayHomeAsUpEnabled uses. If it is already set, it
    // counts as set explicitly, so setDefaultDisplayHomeAsUpEnabled will not override it.
    boolean homeAsUp = ((current & 0x4) != 0);
    if (homeAsUp)
      this.homeAsUpSet = true; 
    ActionBarPolicy abp = ActionBarPolicy.get(this.context);
    setHomeButtonEnabled((abp.enableHomeButtonByDefault() || homeAsUp));
    // Bit 0x20 of the toolbar's display options decides logoEnabled, and logoEnabled forces
    // embedded tabs on the next line.
    if ((current & 0x20) != 0) {
      this.logoEnabled = true;
    } else {
      this.logoEnabled = false;
    } 
    // Tabs are embedded when the policy allows them and embedding is allowed, or whenever
    // logoEnabled is true.
    setTabsEmbedded(((this.embeddedTabsAllowed && abp.hasEmbeddedTabs()) || this.logoEnabled));
    // The default style attribute depends on the full-display check; both are read through the
    // R.styleable.ActionBar attributes.
    int defStyleAttr = CommonUtils.hasFullDisplay() ? R.attr.mzActionBarStyleFullScreen : R.attr.actionBarStyle;
    TypedArray array = this.context.obtainStyledAttributes(null, R.styleable.ActionBar, defStyleAttr, 0);
    // setHideOnContentScrollEnabled(true) throws IllegalStateException unless the overlay layout
    // is in overlay mode, so a style that turns it on needs an overlay window.
    if (array.getBoolean(R.styleable.ActionBar_hideOnContentScroll, false))
      setHideOnContentScrollEnabled(true); 
    int elevation = array.getDimensionPixelSize(R.styleable.ActionBar_elevation, 0);
    if (elevation != 0)
      setElevation((float) elevation); 
    // Recycles the TypedArray once both values have been read.
    array.recycle();
    // hidden is still true here, so this yields true when the container height is 0 or the hide
    // offset is below that height.
    this.splitBarVisible = shouldHideBar();
  }
  
  /**
   * Accepts a DecorToolbar as is, or the wrapper of a Toolbar. Any other view, or null, throws an
   * exception naming the class or "null".
   */
  private DecorToolbar wrapDecorToolbar(View view) {
    if (view instanceof DecorToolbar)
      return (DecorToolbar)view; 
    if (view instanceof Toolbar)
      return ((Toolbar)view).getToolbarWrapper(); 
    throw new IllegalStateException("Can't make a decor toolbar out of " + ((view != null) ? view.getClass().getSimpleName() : "null"));
  }
  
  @Override
  public void setElevation(float elevation) {
    // Applied to the split container as well, when there is one, so both bars cast the same shadow
    // depth.
    ViewCompat.setElevation(this.actionBarContainer, elevation);
    if (this.splitContainer != null)
      ViewCompat.setElevation(this.splitContainer, elevation); 
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Re-runs the embedding rule from initDecorViews, using the policy looked up for the current
    // context.
    ActionBarPolicy abp = ActionBarPolicy.get(this.context);
    setTabsEmbedded(((this.embeddedTabsAllowed && abp.hasEmbeddedTabs()) || this.logoEnabled));
  }
  
  private void setTabsEmbedded(boolean isTabsEmbedded) {
    this.tabsEmbedded = isTabsEmbedded;
    // Detaches the tab container from one holder before attaching it to the other.
    if (!this.tabsEmbedded) {
      this.decorToolbar.setEmbeddedTabView(null);
      this.actionBarContainer.setTabContainer(this.tabContainer);
    } else {
      this.actionBarContainer.setTabContainer(null);
      this.decorToolbar.setEmbeddedTabView(this.tabContainer);
    } 
    // Navigation mode 2 is tab mode, as setSelectedNavigationItem and selectTab also treat it.
    boolean isInTabMode = (getNavigationMode() == 2);
    View tabContainer = getTabContainer();
    if (tabContainer != null)
      if (isInTabMode) {
        tabContainer.setVisibility(View.VISIBLE);
        if (this.overlayLayout != null)
          ViewCompat.requestApplyInsets(this.overlayLayout); 
      } else {
        tabContainer.setVisibility(View.GONE);
      }  
    // The toolbar is collapsible, and the overlay has non-embedded tabs, only when tabs show in
    // the container: not embedded, and in tab mode.
    this.decorToolbar.setCollapsible(!(this.tabsEmbedded || !isInTabMode));
    boolean hasTabs = !(this.tabsEmbedded || !isInTabMode);
    this.overlayLayout.setHasNonEmbeddedTabs(hasTabs);
  }
  
  /**
   * Creates the tab container only on the first call. Later calls return at once, so the
   * container, its placement and its tabs persist.
   */
  private void ensureTabContainer() {
    if (this.tabContainer != null)
      return; 
    ScrollingTabContainerView tabContainer = new ScrollingTabContainerView(this.context);
    tabContainer.setId(R.id.mz_action_bar_tab_scroll_view);
    if (this.tabsEmbedded) {
      tabContainer.setVisibility(View.VISIBLE);
      this.decorToolbar.setEmbeddedTabView(tabContainer);
    } else {
      if (getNavigationMode() == 2) {
        tabContainer.setVisibility(View.VISIBLE);
        if (this.overlayLayout != null)
          ViewCompat.requestApplyInsets(this.overlayLayout); 
      } else {
        tabContainer.setVisibility(View.GONE);
      } 
      this.actionBarContainer.setTabContainer(tabContainer);
    } 
    this.tabContainer = tabContainer;
    // The scroll view itself ends up visible; the visibility that depends on the mode is applied
    // to the tab title container returned by getTabContainer.
    tabContainer.setVisibility(View.VISIBLE);
    MzActionBarTabContainer tabTitleContainer = getTabContainer();
    if (tabTitleContainer != null) {
      if (getNavigationMode() == 2) {
        tabTitleContainer.setVisibility(View.VISIBLE);
      } else {
        tabTitleContainer.setVisibility(View.GONE);
      } 
      // Gravity is applied only once tabsGravitySet is true.
      if (this.tabsGravitySet)
        tabTitleContainer.setTabsGravity(this.tabsGravity); 
    } 
  }
  
  @Override
  public void onWindowVisibilityChanged(int visibility) {
    // Stores the window visibility; showBar and hideBar read it as hideOffset.
    this.hideOffset = visibility;
  }
  
  @Override
  public void enableContentAnimations(boolean enabled) {
    // Switching animations off also cancels any running show or hide animation.
    this.animationsEnabled = enabled;
    if (!enabled && this.currentAnimation != null)
      this.currentAnimation.cancel(); 
  }
  
  @Override
  public void dispatchMenuVisibilityChanged(boolean visible) {
    // Listeners hear only real changes: two calls with true in a row notify once.
    if (visible == this.menuVisible)
      return; 
    this.menuVisible = visible;
    int count = this.menuVisibilityListeners.size();
    for (int i = 0; i < count; i++)
      this.menuVisibilityListeners.get(i).onMenuVisibilityChanged(visible); 
  }
  
  @Override
  public void setDisplayShowHomeEnabled(boolean showHome) {
    // Each of these setters passes the same bit as both options and mask, so only that bit
    // changes.
    setDisplayOptions(showHome ? 2 : 0, 2);
  }
  
  @Override
  public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    setDisplayOptions(showHomeAsUp ? 4 : 0, 4);
  }
  
  @Override
  public void setDisplayShowTitleEnabled(boolean showTitle) {
    setDisplayOptions(showTitle ? 8 : 0, 8);
  }
  
  @Override
  public void setLogoEnabled(boolean showLogo) {
    // Embeds tabs exactly when showLogo is true, without asking the policy. The next
    // onConfigurationChanged reapplies the combined policy-or-logo rule.
    this.logoEnabled = showLogo;
    setTabsEmbedded(showLogo);
  }
  
  @Override
  public void setDisplayShowCustomEnabled(boolean showCustom) {
    setDisplayOptions(showCustom ? 16 : 0, 16);
  }
  
  @Override
  public void setHomeButtonEnabled(boolean enabled) {
    this.decorToolbar.setHomeButtonEnabled(enabled);
  }
  
  @Override
  public void setTitle(int resId) {
    setTitle(this.context.getString(resId));
  }
  
  /**
   * Tab mode selects tabs.get(position), which throws IndexOutOfBoundsException for a bad index.
   * Dropdown mode 1 sets the dropdown position; any other mode throws IllegalStateException.
   */
  public void setSelectedNavigationItem(int position) {
    switch (this.decorToolbar.getNavigationMode()) {
      case 2:
        selectTab(this.tabs.get(position));
        return;
      case 1:
        this.decorToolbar.setDropdownSelectedPosition(position);
        return;
    } 
    throw new IllegalStateException("setSelectedNavigationIndex not valid for current navigation mode");
  }
  
  @Override
  public void setTitle(CharSequence title) {
    this.decorToolbar.setTitle(title);
  }
  
  @Override
  public void setSubtitle(CharSequence subtitle) {
    this.decorToolbar.setSubtitle(subtitle);
  }
  
  @Override
  public void setDisplayOptions(int options) {
    if ((options & 0x4) != 0)
      this.homeAsUpSet = true; 
    this.decorToolbar.setDisplayOptions(options);
  }
  
  public void setDisplayOptions(int options, int mask) {
    int current = this.decorToolbar.getDisplayOptions();
    if ((mask & 0x4) != 0)
      this.homeAsUpSet = true; 
    // Keeps current bits outside the mask. Example: current 10 (bits 8 and 2), options 4, mask 4
    // gives 4 | (10 & ~4) = 14.
    this.decorToolbar.setDisplayOptions(options & mask | ~mask & current);
  }
  
  @Override
  public void setBackgroundDrawable(Drawable d) {
    this.actionBarContainer.setPrimaryBackground(d);
  }
  
  @Override
  public CharSequence getTitle() {
    return this.decorToolbar.getTitle();
  }
  
  public int getNavigationMode() {
    return this.decorToolbar.getNavigationMode();
  }
  
  @Override
  public int getDisplayOptions() {
    return this.decorToolbar.getDisplayOptions();
  }
  
  @Override
  public ActionMode startActionMode(ActionMode.Callback callback) {
    if (this.actionMode != null)
      this.actionMode.finish(); 
    // Hide-on-scroll stays off while the mode is shown; ActionModeImpl.finish restores it.
    this.overlayLayout.setHideOnContentScrollEnabled(false);
    this.contextView.killMode();
    ActionModeImpl mode = new ActionModeImpl(this.contextView.getContext(), callback);
    if (mode.dispatchOnCreate()) {
      // Must be set before invalidate, which ignores a mode that is not the current actionMode;
      // without it onPrepareActionMode would never run.
      this.actionMode = mode;
      mode.invalidate();
      this.contextView.initForMode(mode);
      animateActionModeVisibility(true);
      // Makes the split container visible if it was not, and asks the overlay layout to re-apply
      // insets.
      if (this.splitContainer != null && this.splitContainer.getVisibility() != View.VISIBLE) {
        this.splitContainer.setVisibility(View.VISIBLE);
        if (this.overlayLayout != null)
          ViewCompat.requestApplyInsets(this.overlayLayout); 
      } 
      // Announces the context bar.
      this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      this.actionMode = mode;
      return mode;
    } 
    return null;
  }
  
  /**
   * Throws unless the tab has a support callback or a TabListener. Positions after the insertion
   * point are renumbered; for example, inserting at 1 into [A, B] moves B from 1 to 2.
   */
  private void addTabAt(ActionBar.Tab tab, int position) {
    DecorTab decorTab = (DecorTab)tab;
    ActionBar.SupportTabListener callback = decorTab.getCallback();
    ActionBar.TabListener tabListener = decorTab.getTabCallback();
    if (callback == null && tabListener == null)
      throw new IllegalStateException("Action Bar Tab must have a Callback"); 
    decorTab.setPosition(position);
    this.tabs.add(position, decorTab);
    int count = this.tabs.size();
    for (int i = position + 1; i < count; i++)
      this.tabs.get(i).setPosition(i); 
  }
  
  private void configureTab(ActionBar.Tab tab) {
    // Gives each new tab the bar's current tab padding and start and end padding.
    tab.setTabPadding(this.tabStyleFlags);
    tab.setPadding(this.contentStart, this.contentEnd);
  }
  
  @Override
  public void addTab(ActionBar.Tab tab) {
    // Only the first tab added is selected automatically.
    addTab(tab, this.tabs.isEmpty());
  }
  
  public void addTab(ActionBar.Tab tab, boolean setSelected) {
    // The container must exist before the tab view is added. addTabAt then appends the tab to the
    // list at the current size.
    ensureTabContainer();
    configureTab(tab);
    this.tabContainer.addTab(tab, setSelected);
    addTabAt(tab, this.tabs.size());
    if (setSelected)
      selectTab(tab); 
  }
  
  @Override
  public ActionBar.Tab newTab() {
    DecorTab decorTab = new DecorTab();
    return decorTab;
  }
  
  @Override
  public void selectTab(ActionBar.Tab tab) {
    selectTab(tab, false);
  }
  
  /**
   * Callbacks are tried in order: the support callback first, otherwise the TabListener, each with
   * its own kind of transaction.
   */
  public void selectTab(ActionBar.Tab tab, boolean animate) {
    if (getNavigationMode() != 2) {
      // Outside tab mode this only remembers the position; setNavigationMode selects it again on
      // entering tab mode.
      this.savedTabPosition = (tab != null) ? tab.getPosition() : -1;
      return;
    } 
    FragmentTransaction ft = null;
    android.support.v4.app.FragmentTransaction ft2 = null;
    // A support transaction is made only for a FragmentActivity, and never in the layout editor's
    // edit mode.
    if (this.activity instanceof FragmentActivity && !this.decorToolbar.getView().isInEditMode())
      ft2 = ((FragmentActivity)this.activity).getSupportFragmentManager().beginTransaction().disallowAddToBackStack(); 
    // A framework transaction is made whenever there is an activity. In a dialog both transactions
    // stay null.
    if (this.activity != null && !this.decorToolbar.getView().isInEditMode())
      ft = this.activity.getFragmentManager().beginTransaction().disallowAddToBackStack(); 
    // Selecting the current tab counts as a reselect: the tab is not deselected, and with animate
    // true the strip scrolls to it.
    if (this.selectedTab == tab) {
      if (this.selectedTab != null) {
        if (this.selectedTab.getCallback() != null) {
          this.selectedTab.getCallback().onTabReselected(this.selectedTab, ft2);
        } else {
          this.selectedTab.getTabCallback().onTabReselected(this.selectedTab, ft);
        } 
        if (animate)
          this.tabContainer.animateToTab(tab.getPosition()); 
      } 
    } else {
      // Passing a null tab marks no position, as -1.
      this.tabContainer.setTabSelected((tab != null) ? tab.getPosition() : -1, animate);
      if (this.selectedTab != null) {
        if (this.selectedTab.getCallback() != null) {
          this.selectedTab.getCallback().onTabUnselected(this.selectedTab, ft2);
        } else {
          this.selectedTab.getTabCallback().onTabUnselected(this.selectedTab, ft);
        } 
      } 
      // The tab must be a DecorTab, such as newTab creates.
      this.selectedTab = (DecorTab)tab;
      if (this.selectedTab != null) {
        if (this.selectedTab.getCallback() != null) {
          this.selectedTab.getCallback().onTabSelected(this.selectedTab, ft2);
        } else {
          this.selectedTab.getTabCallback().onTabSelected(this.selectedTab, ft);
        } 
      } 
    } 
    // Only transactions that the callbacks filled are committed.
    if (ft2 != null && !ft2.isEmpty())
      ft2.commit(); 
    if (ft != null && !ft.isEmpty())
      ft.commit(); 
  }
  
  @Override
  public void setAnimateContentView(boolean animateContent) {
    this.animateContent = animateContent;
  }
  
  @Override
  public void showForSystem() {
    if (this.showForced) {
      this.showForced = false;
      // allowAnimate is true here, so the show animates even while animationsEnabled is false.
      updateBarVisibility(true);
    } 
  }
  
  @Override
  public void hide() {
    if (!this.hideForced) {
      this.hideForced = true;
      // For example, with no action mode: desired becomes false, hidden is true, so hidden is set
      // to false and hideBar(false) runs.
      updateBarVisibility(false);
    } 
  }
  
  private void exitActionModeOverlay() {
    // The guard makes repeated calls do nothing. Afterwards the forced flags alone decide
    // visibility.
    if (this.actionModeShowing) {
      this.actionModeShowing = false;
      if (this.overlayLayout != null)
        this.overlayLayout.setShowingForActionMode(false); 
      updateBarVisibility(false);
    } 
  }
  
  @Override
  public void hideForSystem() {
    // Sets showForced, which isBarVisibilityDesired treats like hideForced, so the bar hides, with
    // allowAnimate true.
    if (!this.showForced) {
      this.showForced = true;
      updateBarVisibility(true);
    } 
  }
  
  @Override
  public void setHideOnContentScrollEnabled(boolean hideOnContentScroll) {
    // Turning it on outside overlay mode throws. Turning it off always works and is recorded for
    // ActionModeImpl.finish to restore.
    if (hideOnContentScroll && !this.overlayLayout.isInOverlayMode())
      throw new IllegalStateException("Action bar must be in overlay mode (Window.FEATURE_OVERLAY_ACTION_BAR) to enable hide on content scroll"); 
    this.hideOnContentScroll = hideOnContentScroll;
    this.overlayLayout.setHideOnContentScrollEnabled(hideOnContentScroll);
  }
  
  @Override
  public int getHideOffset() {
    // Reads the overlay layout's current hide offset; shouldHideBar compares it with the container
    // height.
    return this.overlayLayout.getActionBarHideOffset();
  }
  
  private void updateBarVisibility(boolean animate) {
    // showBar runs only on a change from hidden false, and hideBar only on a change from hidden
    // true, so repeated updates never restart an animation.
    if (isBarVisibilityDesired(this.hideForced, this.showForced, this.actionModeShowing)) {
      if (!this.hidden) {
        this.hidden = true;
        showBar(animate);
      } 
    } else if (this.hidden) {
      this.hidden = false;
      hideBar(animate);
    } 
  }
  
  public void showBar(boolean allowAnimate) {
    // A running animation is cancelled first, so show and hide never run at once.
    if (this.currentAnimation != null)
      this.currentAnimation.cancel(); 
    this.actionBarContainer.setVisibility(View.VISIBLE);
    // Jumps to the shown state when the window is not visible, the platform is below API 14, or
    // animations are off and this call does not allow them.
    if (this.hideOffset != 0 || !animate || (!this.animationsEnabled && !allowAnimate)) {
      ViewCompat.setAlpha(this.actionBarContainer, 1.0F);
      ViewCompat.setTranslationY(this.actionBarContainer, 0.0F);
      if (this.animateContent && this.contentView != null)
        ViewCompat.setTranslationY(this.contentView, 0.0F); 
      if (this.splitContainer != null) {
        ViewCompat.setAlpha(this.splitContainer, 1.0F);
        ViewCompat.setTranslationY(this.splitContainer, 0.0F);
        this.splitContainer.setVisibility(View.VISIBLE);
      } 
      // Calling the listener directly applies the same end state an animation would.
      this.showListener.onAnimationEnd(null);
    } else {
      ViewCompat.setTranslationY(this.actionBarContainer, 0.0F);
      // Starts the bar one container height above its place: for a height of 144 px, at -144.
      float startingY = -this.actionBarContainer.getHeight();
      if (allowAnimate) {
        int[] topLeft = { 0, 0 };
        this.actionBarContainer.getLocationInWindow(topLeft);
        // With allowAnimate, the window offset is also subtracted. A bar 144 px high at window top
        // 72 starts at -216, fully above the window.
        startingY -= topLeft[1];
      } 
      ViewCompat.setTranslationY(this.actionBarContainer, startingY);
      ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();
      ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.actionBarContainer).translationY(0.0F);
      animator.setUpdateListener(this.updateListener);
      anim.play(animator);
      if (this.animateContent && this.contentView != null) {
        ViewCompat.setTranslationY(this.contentView, startingY);
        anim.play(ViewCompat.animate(this.contentView).translationY(0.0F));
      } 
      // The split bar slides up from its measured height only if it is not already marked visible.
      if (this.splitContainer != null && !this.splitBarVisible) {
        this.splitContainer.setVisibility(View.VISIBLE);
        ViewCompat.setTranslationY(this.splitContainer, this.splitContainer.getMeasuredHeight());
        anim.play(ViewCompat.animate(this.splitContainer).translationY(0.0F));
      } 
      // Showing uses the cubic curve 0.2, 0.5, 0.05, 1.0; hiding uses 0.29, 0.5, 0.16, 1.0.
      anim.setInterpolator(PathInterpolatorCompat.create(0.2F, 0.5F, 0.05F, 1.0F));
      anim.setDuration(this.animationDuration);
      anim.setListener(this.showListener);
      // Kept so the next show or hide, enableContentAnimations(false) or onContentScrollStarted
      // can cancel it.
      this.currentAnimation = anim;
      anim.start();
    } 
    // Re-requests insets after every show, whether it animated or not.
    if (this.overlayLayout != null)
      ViewCompat.requestApplyInsets(this.overlayLayout); 
  }
  
  public void hideBar(boolean allowAnimate) {
    if (this.currentAnimation != null)
      this.currentAnimation.cancel(); 
    // When not animating, hideListener runs at once: the bar goes GONE and any put-off action mode
    // is destroyed right away.
    if (this.hideOffset != 0 || !animate || (!this.animationsEnabled && !allowAnimate)) {
      this.hideListener.onAnimationEnd(null);
      return;
    } 
    // Alpha is reset to 1 so the bar slides out instead of staying faded. setTransitioning(true)
    // lasts until hideListener clears it.
    ViewCompat.setAlpha(this.actionBarContainer, 1.0F);
    this.actionBarContainer.setTransitioning(true);
    ViewPropertyAnimatorCompatSet anim = new ViewPropertyAnimatorCompatSet();
    // Same target as showBar's start: minus the height, and minus the window top when allowAnimate
    // is true.
    float endingY = -this.actionBarContainer.getHeight();
    if (allowAnimate) {
      int[] topLeft = { 0, 0 };
      this.actionBarContainer.getLocationInWindow(topLeft);
      endingY -= topLeft[1];
    } 
    ViewPropertyAnimatorCompat animator = ViewCompat.animate(this.actionBarContainer).translationY(endingY);
    animator.setUpdateListener(this.updateListener);
    anim.play(animator);
    if (this.animateContent && this.contentView != null)
      anim.play(ViewCompat.animate(this.contentView).translationY(endingY)); 
    // The split bar slides down by its height only when it is both visible and marked visible.
    if (this.splitContainer != null && this.splitContainer.getVisibility() == View.VISIBLE && this.splitBarVisible) {
      ViewCompat.setAlpha(this.splitContainer, 1.0F);
      anim.play(ViewCompat.animate(this.splitContainer).translationY(this.splitContainer.getHeight()));
    } 
    anim.setInterpolator(PathInterpolatorCompat.create(0.29F, 0.5F, 0.16F, 1.0F));
    anim.setDuration(this.animationDuration);
    anim.setListener(this.hideListener);
    this.currentAnimation = anim;
    anim.start();
  }
  
  public boolean shouldHideBar() {
    int containerHeight = getContainerHeight();
    // Example: with hidden true and a container height of 144, this is true while the hide offset
    // is below 144, and also whenever the height is still 0.
    return (this.hidden && (containerHeight == 0 || getHideOffset() < containerHeight));
  }
  
  public void animateActionModeVisibility(boolean visible) {
    // No mode is passed, so the visible flag alone decides whether to enter or leave the overlay.
    animateActionModeOverlay(visible, null);
  }
  
  public void animateActionModeOverlay(boolean visible, ActionModeImpl mode) {
    // With a mode given, its focusability decides instead. A split mode that is not focusable
    // leaves the overlay even while it is being shown.
    if (mode != null ? mode.isUiFocusable() : visible) {
      enterActionModeOverlay();
    } else {
      exitActionModeOverlay();
    } 
    // The toolbar fades to INVISIBLE (4) over 100 ms as a mode appears, and back to VISIBLE (0)
    // over 200 ms as it leaves.
    ViewPropertyAnimatorCompat amc = visible ? this.decorToolbar.animateToVisibility(4, 100L) : this.decorToolbar.animateToVisibility(0, 200L);
    amc.start();
    this.contextView.animateToMode(visible, mode);
  }
  
  @Override
  public Context getThemedContext() {
    // Resolved once and cached. resourceId 0 means no widget theme, so the plain bar context is
    // used.
    if (this.themedContext == null) {
      TypedValue outValue = new TypedValue();
      Resources.Theme currentTheme = this.context.getTheme();
      currentTheme.resolveAttribute(R.attr.actionBarWidgetTheme, outValue, true);
      int targetThemeRes = outValue.resourceId;
      if (targetThemeRes != 0) {
        this.themedContext = new ContextThemeWrapper(this.context, targetThemeRes);
      } else {
        this.themedContext = this.context;
      } 
    } 
    return this.themedContext;
  }
  
  @Override
  public void setIcon(Drawable icon) {
    this.decorToolbar.setIcon(icon);
  }
  
  @Override
  public void setIcon(int iconRes) {
    this.decorToolbar.setIcon(iconRes);
  }
  
  @Override
  public void setProgressStyle(int progressStyle) {
    this.decorToolbar.setProgressStyle(progressStyle);
  }
  
  @Override
  public void onContentScrollStarted() {
    // Stops any show or hide in progress so it does not fight the scroll.
    if (this.currentAnimation != null) {
      this.currentAnimation.cancel();
      this.currentAnimation = null;
    } 
  }
  
  @Override
  public boolean collapseActionView() {
    // Returns true only when an expanded action view was collapsed.
    if (this.decorToolbar != null && this.decorToolbar.hasExpandedActionView()) {
      this.decorToolbar.collapseActionView();
      return true;
    } 
    return false;
  }
  
  @Override
  public void onContentScrollStopped() {}
  
  @Override
  public void setCustomView(View view) {
    this.decorToolbar.setCustomView(view);
  }
  
  public int getSelectedTabPosition() {
    // Returns -1 in any mode other than tabs or dropdown, and in tab mode when no tab is selected.
    switch (this.decorToolbar.getNavigationMode()) {
      case 2:
        return (this.selectedTab != null) ? this.selectedTab.getPosition() : -1;
      case 1:
        return this.decorToolbar.getDropdownSelectedPosition();
    } 
    return -1;
  }
  
  @Override
  public void setNavigationMode(int mode) {
    int oldMode = this.decorToolbar.getNavigationMode();
    switch (oldMode) {
      case 2:
        this.savedTabPosition = getSelectedTabPosition();
        // This must run before the toolbar mode changes, because selectTab would otherwise only
        // record -1 instead of firing onTabUnselected.
        selectTab((ActionBar.Tab)null);
        getTabContainer().setVisibility(View.GONE);
        break;
    } 
    // Insets are re-requested only when the mode really changes and the tabs are not embedded.
    if (oldMode != mode && !this.tabsEmbedded && 
      this.overlayLayout != null)
      ViewCompat.requestApplyInsets(this.overlayLayout); 
    this.decorToolbar.setNavigationMode(mode);
    switch (mode) {
      case 2:
        ensureTabContainer();
        getTabContainer().setVisibility(View.VISIBLE);
        // The toolbar is already in tab mode here, so setSelectedNavigationItem selects the saved
        // tab instead of throwing.
        if (this.savedTabPosition != -1) {
          setSelectedNavigationItem(this.savedTabPosition);
          this.savedTabPosition = -1;
        } 
        break;
    } 
    // The collapsible and non-embedded-tabs flags follow the same rule as in setTabsEmbedded.
    this.decorToolbar.setCollapsible((mode == 2 && !this.tabsEmbedded));
    this.overlayLayout.setHasNonEmbeddedTabs((mode == 2 && !this.tabsEmbedded));
  }
  
  @Override
  public ActionBar.Tab getTabAt(int index) {
    // Throws IndexOutOfBoundsException for an index outside the list.
    return this.tabs.get(index);
  }
  
  @Override
  public void setDefaultDisplayHomeAsUpEnabled(boolean addToHome) {
    // Applies only while home-as-up has never been set through the display options.
    if (!this.homeAsUpSet)
      setDisplayHomeAsUpEnabled(addToHome); 
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Passes pager scroll progress to the tab strip; this does nothing before the tab container
    // exists.
    if (this.tabContainer != null)
      this.tabContainer.setScrollPosition(position, positionOffset, true); 
  }
  
  @Override
  public ActionMode startSplitActionMode(ActionMode.Callback callback) {
    if (this.actionMode != null)
      this.actionMode.finish(); 
    this.overlayLayout.setHideOnContentScrollEnabled(false);
    this.contextView.killMode();
    ActionModeImpl mode = new ActionModeImpl(this.contextView.getContext(), callback);
    if (mode.dispatchOnCreate()) {
      this.actionMode = mode;
      mode.invalidate();
      // The split view must be set before initForSplitMode sets up the mode.
      this.contextView.setSplitView(this.splitContainer);
      this.contextView.initForSplitMode(mode);
      animateActionModeOverlay(true, mode);
      if (this.splitContainer != null && this.splitContainer.getVisibility() != View.VISIBLE) {
        this.splitContainer.setVisibility(View.VISIBLE);
        if (this.overlayLayout != null)
          ViewCompat.requestApplyInsets(this.overlayLayout); 
      } 
      this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
      // Marks the mode as finished right after it starts.
      mode.setFinished(true);
      this.actionMode = mode;
      return mode;
    } 
    return null;
  }
  
  @Override
  public void setTabIndicatorDrawable(Drawable indicator) {
    // An indicator set before the tab container exists is not kept.
    if (this.tabContainer != null)
      this.tabContainer.setIndicatorDrawable(indicator); 
  }
  
  @Override
  public MzActionBarTabContainer getTabContainer() {
    // Returns the title container from whichever holder currently owns the tabs.
    if (!this.tabsEmbedded)
      return this.actionBarContainer.getTabContainer(); 
    return this.decorToolbar.getTabContainer();
  }
  
  @Override
  public void setUiOptions(int uiOptions) {
    this.overlayLayout.setUiOptions(uiOptions);
  }
  
  /**
   * Holds the tab data that the tab strip reads. Setters redraw the tab through updateTab only
   * after addTabAt has assigned it a position.
   */
  public class DecorTab extends ActionBar.Tab {
    /**
     * -1 marks padding that has not been set. A tab's position also stays -1 until addTabAt
     * assigns it.
     */
    private int paddingStart = -1;
    
    private CharSequence subtitle;
    
    private int paddingEnd = -1;
    
    private View customView;
    
    private boolean enabled = true;
    
    private int position = -1;
    
    private ColorStateList tint;
    
    
    private CharSequence title;
    
    private Drawable icon;
    
    private ActionBar.SupportTabListener callback;
    
    private int tabPadding = -1;
    
    public ActionBar.SupportTabListener getCallback() {
      return this.callback;
    }
    
    @Override
    public ActionBar.Tab setCallback(ActionBar.SupportTabListener callback) {
      this.callback = callback;
      return this;
    }
    
    @Override
    public View getCustomView() {
      return this.customView;
    }
    
    @Override
    public Drawable getIcon() {
      return this.icon;
    }
    
    @Override
    public int getPosition() {
      return this.position;
    }
    
    public void setPosition(int position) {
      this.position = position;
    }
    
    @Override
    public CharSequence getText() {
      return this.title;
    }
    
    @Override
    public ColorStateList getTextColor() {
      // Returns the tint, or null when none has been set.
      if (this.tint != null)
        return this.tint; 
      return null;
    }
    
    @Override
    public ActionBar.Tab setText(CharSequence text) {
      this.title = text;
      // Redraws only once the tab has been added and has a position.
      if (this.position >= 0)
        DecorActionBar.this.tabContainer.updateTab(this.position); 
      return this;
    }
    
    @Override
    public ActionBar.Tab setTextColor(ColorStateList tint) {
      this.tint = tint;
      if (this.position >= 0)
        DecorActionBar.this.tabContainer.updateTab(this.position); 
      return this;
    }
    
    @Override
    public void select() {
      select(false);
    }
    
    @Override
    public void select(boolean smoothScroll) {
      // Goes through the bar's selectTab, so listeners fire as for any selection; smoothScroll
      // lets the strip animate to the tab.
      DecorActionBar.this.selectTab(this, smoothScroll);
    }
    
    @Override
    public CharSequence getSubtitle() {
      return this.subtitle;
    }
    
    /**
     * Returns the TabListener, the alternative to the support callback that addTabAt accepts.
     */
    public ActionBar.TabListener getTabCallback() {
      return this.tabListener;
    }
    
    @Override
    public boolean isEnabled() {
      return this.enabled;
    }
    
    @Override
    public void setPadding(int start, int end) {
      // Redraws only when a value actually changes, and only for tabs that have been added.
      if (this.paddingStart != start || this.paddingEnd != end) {
        this.paddingStart = start;
        this.paddingEnd = end;
        if (this.position >= 0)
          DecorActionBar.this.tabContainer.updateTab(this.position); 
      } 
    }
    
    @Override
    public int getPaddingStart() {
      return this.paddingStart;
    }
    
    @Override
    public int getPaddingEnd() {
      return this.paddingEnd;
    }
    
    @Override
    public void setTabPadding(int padding) {
      // Like setPadding, this skips unchanged values and tabs that have not been added.
      if (this.tabPadding != padding) {
        this.tabPadding = padding;
        if (this.position >= 0)
          DecorActionBar.this.tabContainer.updateTab(this.position); 
      } 
    }
    
    @Override
    public int getTabPadding() {
      return this.tabPadding;
    }
  }
}
