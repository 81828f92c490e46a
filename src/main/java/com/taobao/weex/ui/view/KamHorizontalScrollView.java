/*
 * Pages a horizontally scrolling strip one panel at a time, keeping three panels in the single
 * child ViewGroup and showing the middle one. On release, onTouchEvent first tests for a quick
 * flick using a small ring buffer of recent x positions, then falls back to drag distance.
 * nextPage or prevPage adds a panel on one side and drops one from the other, moving the scroll
 * offset so the panels on screen do not jump. After each re-layout of the child group, the
 * listener scrolls back to child index 1. init runs from onFinishInflate because it needs the
 * inflated child.
 */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.meizu.logging.LogUtil;

public class KamHorizontalScrollView extends HorizontalScrollView{
    private static String tag = "KamHorizontalScrollView";

    /**
     * X position of the ACTION_DOWN, used for the distance fallback when no flick is detected.
     */
    private int startpos;
    /**
     * Number of the middle panel; it starts at 0 to match the initial panels -1, 0 and 1.
     */
    private int PageNo = 0;
    private ViewGroup childGroup = null;
    // poscache[0] is the ring index, the remaining slots hold recent touch x positions
    private int []poscache = new int[4];
    private Context context;
    public KamHorizontalScrollView(Context context) {
        super(context);
        this.context=context;
    }

    public KamHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public KamHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                startpos = (int)ev.getX();
                initSpeedChange((int)ev.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A positive result means the finger moved left faster than the threshold, so the
                // next page is shown.
                int dir = releaseSpeedChange((int)ev.getX());
                if (dir > 0) {
                    nextPage();
                    return true;
                }else if (dir < 0) {
                    prevPage();
                    return true;
                }
                // With no flick, a drag longer than a quarter of the view width turns the page:
                // dragging right goes back, dragging left goes forward.
                if(Math.abs(ev.getX() - startpos) > getWidth() / 4){
                    if(ev.getX() - startpos > 0) {
                        prevPage();
                    }else {
                        nextPage();
                    }
                }else {
                    // A short drag snaps back to the middle panel.
                    scrollToPage(1);
                }
                // Returning true here keeps HorizontalScrollView from handling the release, so its
                // own fling does not fight the paging.
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                movingSpeedChange((int)ev.getX());
                break;
        }
        return super.onTouchEvent(ev);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.i(tag, "onFinishInflate Called!");
        init();
    }

    private void init(){
        // Assumes the layout declares a ViewGroup as the only child; the cast fails otherwise.
        childGroup = (ViewGroup)getChildAt(0);
        LogUtil.info("s2dw", "ss " + childGroup.getChildCount());
        childGroup.addOnLayoutChangeListener(listener);
        addRight(createExampleView(-1));
        addRight(createExampleView(0));
        addRight(createExampleView(1));
    }

    View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            Log.i(tag, "onLayoutChanged Called!");
            // Re-centers on index 1 after panels are added or removed, since the child list has
            // shifted.
            scrollToPage(1);
        }

    };

    public void prevPage(){
        PageNo -= 1;
        // Inserting on the left before removing on the right keeps three panels, with the new
        // middle at index 1.
        addLeft(createExampleView(PageNo - 1));
        removeRight();
    }

    public void nextPage(){
        PageNo += 1;
        addRight(createExampleView(PageNo + 1));
        removeLeft();
    }

    /**
     * Returns 0 for an index outside the child list.
     */
    private int getChildLeft(int id){
        if (id >= 0 && null != childGroup && id < childGroup.getChildCount()){
            return (childGroup.getChildAt(id)).getLeft();
        }
        return 0;
    }

    public boolean addRight(View rightView){
        if (null == rightView || null == childGroup){
            return false;
        }
        childGroup.addView(rightView);
        return true;
    }

    public boolean removeRight(){
        if (null == childGroup || childGroup.getChildCount() <= 0){
            return false;
        }
        childGroup.removeViewAt(childGroup.getChildCount() - 1);
        return true;
    }

    public boolean addLeft(View leftView){
        if (null == leftView || null == childGroup){
            return false;
        }
        childGroup.addView(leftView, 0);
        // A width of 0 falls back to the screen width; panels from createExampleView are 300 wide.
        int width = leftView.getLayoutParams().width;
        if(width == 0) {
            width = getWinWidth();
        }
        Log.i(tag, "the new view's width = "+leftView.getLayoutParams().width);
        // Shifts the scroll right by the inserted width so the panels already on screen stay where
        // they were.
        scrollTo(getScrollX() + width, 0);
        return true;
    }

    public boolean removeLeft(){
        if (null == childGroup || childGroup.getChildCount() <= 0){
            return false;
        }
        View firstView = childGroup.getChildAt(0);

        int removewidth = firstView.getWidth();

        childGroup.removeViewAt(0);
        // Shifts the scroll left by the removed width to keep the view steady.
        scrollTo(getScrollX() - removewidth, 0);

        return true;
    }

    public boolean scrollToPage(int Id){
        if ( null == childGroup || Id < 0 ||Id >= childGroup.getChildCount()){
            return false;
        }
        smoothScrollTo(getChildLeft(Id), 0);
        return true;
    }

    private int getWinWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getWinHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }


    private View createExampleView(int id){

        FrameLayout.LayoutParams layoutParams = null;
        layoutParams = new FrameLayout.LayoutParams(300, getWinHeight());

        int bgColorArray[] = new int[]{
            Color.rgb(240, 180, 180),
            Color.rgb(240, 240, 180),
            Color.rgb(180, 240, 240),
            Color.rgb(180, 240, 180),

        };

        TextView view = new TextView(context);

        // Wraps negative ids into 0..3: for id -1, -1 % 4 is -1, plus 4 gives 3, and 3 % 4 is 3.
        view.setBackgroundColor(bgColorArray[((id % 4) + 4) % 4]);
        view.setText(id +"");
        view.setTextSize(40);
        view.setGravity(Gravity.CENTER);

        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Resets the ring index to 1 and fills every sample slot with the down position, so a release
     * with no moves compares against the start point.
     */
    private void initSpeedChange(int x){
        if(poscache.length <= 1)
            return;
        poscache[0] = 1;
        for(int i = 1;i < poscache.length; ++i){
            poscache[i] = x;
        }
    }

    private void movingSpeedChange(int x){
        // Index cycles 1, 2, 3, 1, and each move overwrites the oldest sample.
        poscache[0] %= (poscache.length - 1) ;
        ++poscache[0];
        poscache[poscache[0]] = x;
    }

    private int releaseSpeedChange(int x){
        return releaseSpeedChange(x, 30);
    }

    private int releaseSpeedChange(int x, int threshold){
        // Stepping the index moves it to the oldest stored sample. Example: down 500, moves 480,
        // 450, 400, release 380. The index lands on the slot holding 480, and 480 - 380 = 100 > 30
        // gives 1.
        poscache[0] %= (poscache.length - 1) ;
        ++poscache[0];
        if(poscache[poscache[0]] - x > threshold){
            return 1;
        }else if(x - poscache[poscache[0]] > threshold){
            return -1;
        }
        return 0;
    }

}
