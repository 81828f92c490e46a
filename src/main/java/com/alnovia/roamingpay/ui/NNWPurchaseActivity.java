/*
 * Shows the page for starting NNW activation and keeps it in step with the shared NnwData
 * singleton. loadContent first calls setDecorFlag(true). That call either sends the user to the
 * suites page and finishes, or registers activationCallback so the page can react when activation
 * becomes unavailable. While the page is resumed, activationListener receives progress and results
 * and drives the button text, the enabled state and a clip-drawable progress background. Taps go
 * through a delayed handler message that calls NnwData.activate, and NNW notifications stay off
 * from onResume until onStop.
 */
package com.alnovia.roamingpay.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.ui.widget.ProgressBarBtn;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;

import flyme.support.v7.app.ActionBar;

public class NNWPurchaseActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBarBtn purchaseButton;
    private TextView activatingMsgView;
    /**
     * Created lazily on the first progress update and reused for every later one.
     */
    private ClipDrawable progressDrawable;

    /**
     * Opens the home page when NNW is neither activating nor ready to activate.
     *
     * @return true if finished
     */
    private boolean setDecorFlag(boolean force) {
        // loadContent passes force=true, so the IMSI branch is skipped before any views exist.
        // activationCallback passes false, so an IMSI already in use is shown on the page as a
        // successful activation.
        if (!isFinishing()) {
            NnwData nnwData = NnwData.getInstance();
            if (nnwData.isUsingImsi() && !force)
                activationListener.onActivateResult(true);
            else if (nnwData.isActivatingNow() || nnwData.isOkToActivate())
                LogUtils.verbose("NNWPurchaseActivity", "launchHomeActivityIfNeed() skip");
            else {
                // Neither activating nor ready, so the page hands over to the suites page and
                // returns true, which stops loadContent before it inflates the layout.
                startActivity(RootActivity.buildSuitesIntent());
                finish();
                LogUtils.verbose("NNWPurchaseActivity", "launchHomeActivityIfNeed() launch HomeActivity...");
                return true;
            }
            // Reached on both branches that keep the page, so each such call adds the state
            // listener; onDestroy removes it when contentReady is set.
            nnwData.addStateListener(activationCallback);
        }
        return false;
    }


    private NnwData.ActivatableListener activationCallback = new NnwData.ActivatableListener() {

        @Override
        public void onActivatableChanged(boolean available) {
            // Only a loss of availability matters here; setDecorFlag(false) then decides whether
            // to report success, stay, or leave for the suites page.
            if (!available)
                setDecorFlag(false);
        }

    };

    private NnwData.ActivateListenerAdapter activationListener = new NnwData.ActivateListenerAdapter() {

        @Override
        public void onActivateResult(boolean succeeded) {
            LogUtils.debug(NNWPurchaseActivity.class.getSimpleName(), "onNNWImsiActivate() " + succeeded);
            // Re-enabled for every outcome. On success the button stays on the page with a success
            // message. On failure while activation is still possible, it offers a retry and the
            // whole message turns red, because the full string is passed as both text and
            // highlight. Otherwise the page gives way to the suites page.
            purchaseButton.setEnabled(true);
            purchaseButton.setClickable(true);
            if (succeeded) {
                purchaseButton.setText(R.string.suite_item_button_text);
                activatingMsgView.setText(R.string.nnw_purchase_activating_success_msg);
            } else if (NnwData.getInstance().isOkToActivate()) {
                purchaseButton.setText(R.string.nnw_purchase_activating_retry);
                String msg = getString(R.string.nnw_purchase_activating_failure_msg);
                activatingMsgView.setText(UiUtils.highlightText(msg, msg, getResources().getColor(R.color.text_color_red)));
            } else {
                startActivity(RootActivity.buildSuitesIntent());
                finish();
            }
        }

        @Override
        public void onActivateProgress(int p) {
            // Disabled while progress arrives; the message shows NnwData.activateElapsed as it
            // stands at each callback.
            purchaseButton.setEnabled(false);
            purchaseButton.setClickable(false);
            purchaseButton.setText(R.string.nnw_purchase_activating);
            activatingMsgView.setText(getString(R.string.nnw_purchase_activating_msg, NnwData.getInstance().activateElapsed));
            activatingMsgView.setVisibility(View.VISIBLE);
            updateProgress(p);
        }

        @Override
        public void onActivateEnded() {
            purchaseButton.setEnabled(true);
            purchaseButton.setClickable(true);
            purchaseButton.setText(R.string.nnw_purchase_goto);
            activatingMsgView.setVisibility(View.GONE);
            // Level 0 empties the clip drawable, so the progress fill disappears from the
            // background.
            updateProgress(0);
        }

    };

    /**
     * A Handler built without a Looper binds to the thread that initialises the activity's fields,
     * the main thread, so activate runs there once the delay set in onClick expires.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                NnwData.getInstance().activate(activationListener);
        }

    };


    @Override
    protected boolean needsPermissions() {
        return true;
    }

    @Override
    protected boolean hasLightBackground() {
        return false;
    }

    @Override
    protected void loadContent(Bundle savedInstanceState) {
        super.loadContent(savedInstanceState);
        // On true the activity has already finished and started the suites page, so nothing else
        // is set up.
        if (setDecorFlag(true))
            return;

        setContentView(R.layout.nnw_purchase_page);

        final View purchase = findViewById(R.id.nnw_purchase_btn);
        purchase.setOnClickListener(this);
        this.purchaseButton = (ProgressBarBtn) purchase;

        this.activatingMsgView = (TextView) findViewById(R.id.nnw_purchase_activating_msg);
        // Visible only if activation was already running when the page opened, for example when
        // the user returns during an activation.
        this.activatingMsgView.setVisibility(NnwData.getInstance().isActivatingNow() ? View.VISIBLE : View.GONE);
        this.activatingMsgView.setText(getString(R.string.nnw_purchase_activating_msg, NnwData.getInstance().activateElapsed));

        ((TextView) findViewById(R.id.nnw_purchase_msg_third)).setText(getString(R.string.nnw_purchase_msg_third, NnwData.getImsiUseMinutes()));

        NotificationMgr.getInstance().onRpBuyNotificationDeleted(true);
        NotificationMgr.getInstance().cancelActivateOrderNotification();
    }

    @Override
    protected void onDestroy() {
        // Removes the state listener that setDecorFlag added; guarded the same way as the other
        // lifecycle steps.
        if (contentReady)
            NnwData.getInstance().removeStateListener(activationCallback);
        super.onDestroy();
    }

    @Override
    protected void applyTitleStyle(boolean statusBarInverted) {
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.e(true);
            bar.b(16);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 需要判断是否处于未开通状态
        if (contentReady) {
            final NnwData nnwData = NnwData.getInstance();
            // Activation may have ended while the page was hidden; leaving here avoids registering
            // a listener for a state that no longer applies.
            if (!nnwData.isActivatingNow() && !nnwData.isOkToActivate()) {
                if (!isFinishing())
                    finish();
                return;
            }
            // Paired with the removal in onPause, so only a resumed page receives activation
            // callbacks; onStop turns notifications back on.
            nnwData.addActivateListener(activationListener);
            NotificationMgr.getInstance().setNnwNotifyEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentReady)
            NnwData.getInstance().removeActivateListener(activationListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (contentReady)
            NotificationMgr.getInstance().setNnwNotifyEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // An IMSI already in use needs no activation, so the tap goes straight to the suites page.
        if (R.id.nnw_purchase_btn == v.getId())
            if (NnwData.getInstance().isUsingImsi()) {
                startActivity(RootActivity.buildSuitesIntent());
                finish();
            } else {
                // Dropping any pending message before posting means only the last tap within the
                // delay triggers activate.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 350);
            }
    }


    /**
     * ClipDrawable levels use Android's 0–10000 scale, and the same value is passed to the
     * button's own progress.
     */
    private void updateProgress(final int value) {
        if (progressDrawable == null) {
            final ClipDrawable drawable = (ClipDrawable) getResources().getDrawable(R.drawable.progressbar_activating);
            progressDrawable = drawable;
        }
        progressDrawable.setLevel(value);
        // The drawable becomes the background of the button's parent view, so the fill spans that
        // container rather than the button alone.
        purchaseButton.setProgress(value);
        ((View) purchaseButton.getParent()).setBackground(progressDrawable);
    }

}
