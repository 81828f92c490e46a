/*
 * Loading indicator that inflates a loading layout into itself, makes its animation, message and
 * container visible, and shows a default message until setText supplies another.
 */
package com.meizu.creator.commons.extend.component.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.common.widget.LoadingAnimotionView;
import com.meizu.creator.commons.R;

public class FmWaitingView extends LinearLayout {

    private View mView;
    private TextView mMessageView;
    private Context mContext;
    private LoadingAnimotionView mLoadingAnimationView;

    public FmWaitingView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public void setText(String text){
        // Null or empty text is ignored, so the current message stays.
        if(!TextUtils.isEmpty(text)){
            mMessageView.setText(text);
        }

    }

    protected void initView() {
        // The layout is attached to this view, so mView is this view rather than the inflated
        // child.
        mView=LayoutInflater.from(mContext).inflate(R.layout.loading_alert_dialog,this);
        mView.findViewById(R.id.relativeLayout).setVisibility(VISIBLE);
        mMessageView = (TextView)mView.findViewById(R.id.applyAnimTitle);
        mLoadingAnimationView = (LoadingAnimotionView) mView.findViewById(R.id.applyAnimView);
        mMessageView.setText("加载");
        mView.setVisibility(VISIBLE);
        mMessageView.setVisibility(VISIBLE);
        mLoadingAnimationView.setVisibility(VISIBLE);
    }

    /**
     * Hides the animation and drops the view and context references; the message view stays
     * reachable, so setText still works afterward.
     */
    public void destroy() {
        mLoadingAnimationView.setVisibility(GONE);
        mView=null;
        mContext=null;
    }

}
