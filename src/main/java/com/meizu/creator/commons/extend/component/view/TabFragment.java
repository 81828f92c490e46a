/*
 * Hosts one prebuilt View inside a fragment: newInstance stores the view, and onCreateView
 * inflates view_container and adds the view to its container LinearLayout.
 */
package com.meizu.creator.commons.extend.component.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.module.base.BaseFragment;

public class TabFragment extends BaseFragment {

    private LinearLayout mContainer;

    /**
     * Kept only as an instance field, not in the fragment arguments, so an instance recreated by
     * the system has none and shows an empty container.
     */
    private View mView;


    public static TabFragment newInstance(View view) {
        TabFragment fragment = new TabFragment();
        fragment.setValue(view);
        return fragment;
    }

    public void setValue(View view) {
        mView = view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_container, container, false);
        mContainer = (LinearLayout) root.findViewById(R.id.container);
        if (mView != null) {
            ViewGroup oldParent = (ViewGroup) mView.getParent();
            // detach from the previous container before re-adding
            if (oldParent != null) {
                // This also drops any sibling views of the old parent; without the detach, addView
                // would throw because a view can have only one parent.
                oldParent.removeAllViews();
            }
            mContainer.addView(mView);
        }
        return root;
    }
}
