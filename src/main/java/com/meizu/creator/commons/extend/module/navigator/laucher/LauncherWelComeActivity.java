/*
 * Shows a loading screen while its presenter does the work. The layout views are looked up, then
 * the presenter is started with the intent's data. The presenter answers through showLoading,
 * showErrorView or onFinish, and it is destroyed together with the activity.
 */
package com.meizu.creator.commons.extend.module.navigator.laucher;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.creator.commons.R;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;

/**
 * The welcome screen of a mini app (a creator:// page): shows the app's name and icon while its
 * presenter fetches the package, and an error when that fails. Extras: "extra_launcher_app_data"
 * (the launch JSON) and "launcher_type".
 */
public class LauncherWelComeActivity extends BaseMVPActivity<LauncherWelComePresenter>
        implements LauncherWelComeContract.View {
    private ImageView mIcon;
    private TextView mName;
    private ProgressBar mProgress;
    private TextView mError;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.creator_launcher_welcome;
    }

    @Override
    protected void requestFeature() {
    }

    @Override
    protected void initViewsAndEvents() {
        mIcon = (ImageView) findViewById(R.id.creator_launcher_icon);
        mName = (TextView) findViewById(R.id.creator_launcher_name);
        mProgress = (ProgressBar) findViewById(R.id.creator_launcher_progress);
        mError = (TextView) findViewById(R.id.creator_launcher_error);
        // The views are looked up first because the presenter's callbacks use them. launcher_type
        // falls back to 0 when the extra is missing.
        mPresenter.init(this, getIntent().getStringExtra("extra_launcher_app_data"),
                getIntent().getIntExtra("launcher_type", 0));
    }

    @Override
    public void showErrorView(int errorCode) {
        // Hides the spinner and shows the message. Code -10 picks the
        // mz_wif_setting_dialog_message string, and any other code picks
        // navigator_loading_exception_text.
        mProgress.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
        mError.setText(errorCode == -10 ? R.string.mz_wif_setting_dialog_message
                : R.string.navigator_loading_exception_text);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showLoading(String appName, Bitmap icon) {
        mName.setText(appName);
        // A null icon leaves whatever the layout already shows.
        if (icon != null) {
            mIcon.setImageBitmap(icon);
        }
    }

    @Override
    protected void onDestroy() {
        // Guarded because mPresenter comes from the base class, not from this class. The presenter
        // is released before the activity's own teardown.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroy();
    }
}
