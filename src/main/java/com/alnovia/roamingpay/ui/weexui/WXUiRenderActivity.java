/*
 * Hosts a Weex navigator page chosen by the int extra "page" and adds handling around it: taps on
 * buy notifications, resets on resume, and for page 14 an auth listener that lets the page close
 * after authentication. Each incoming intent sets intentPending and onPause clears it, so onResume
 * on page 14 can tell a first show from a return. Back navigation and the page 14 exit open the
 * suites screen when this activity is the only one in the front task.
 */
package com.alnovia.roamingpay.ui.weexui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.OrderPayHelper;
import com.alnovia.roamingpay.softsim.AbnormalSimList;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.meizu.creator.commons.extend.module.navigator.NavigatorActivity;
import com.meizu.creator.commons.extend.module.navigator.NavigatorPresenter;

public class WXUiRenderActivity extends NavigatorActivity<NavigatorPresenter> {

	/**
	 * A new intent without the page extra keeps the current value, because the current value is
	 * the default.
	 */
	private int page = 0;

	private boolean intentPending = true;
	private boolean authOk = false;

	private Window window;
	private UserInfo.StatusListener authListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().a((Drawable) null);
		FlymeEnvironment.getInstance().init(getApplicationContext(), false);
		handleIntent(getIntent());
		window = getWindow();
		window.setNavigationBarColor(0xffffffff);
		LogUtils.debug("WXUiRenderActivity", "onCreate ");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			intentPending = true;
			page = intent.getIntExtra("page",page);
			LogUtils.debug("WXUiRenderActivity", "enter page " + page);
			handleToBuyIntent(intent);

			if(page == 14) {
			    // Any earlier listener is removed first, so only one stays registered, and authOk
			    // keeps the latest reported value.
			    UserInfo.getInstance().removeListener(authListener);
			    authListener = new UserInfo.StatusListener() {
                    @Override
                    public void onAuthChanged(boolean auth) {
                        LogUtils.debug("WXUiRenderActivity", "onAuthComplete " + auth);
                        authOk = auth;
                    }
                };
			    UserInfo.getInstance().addListener(authListener);
            }
		}
	}

	private void handleToBuyIntent(Intent intent) {
		// A "to_buy" tap from a notification cancels the data-over notification for the intent's
		// sub type, 2 when absent, and logs the click.
		if (isFromNotification(intent)) {
			if ("to_buy".equals(intent.getStringExtra("todo"))) {
				NotificationMgr.getInstance()
						.cancelDataOverNotification(intent.getIntExtra("suite_sub_type", 2));

				UsageLog.logBuyNotificationClick();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (page){
			case 2:
			case 3:
				// Pages 2 and 3 clear the buying state of OrderPayHelper on every resume.
				OrderPayHelper.resetBuying();
				break;
			case 14:{
				// After a pause since the last intent, with auth reported true, the page leaves,
				// opening the suites screen first when nothing else is in the task. The return
				// skips the counter reset below.
				if(!intentPending && authOk) {
					LogUtils.debug("WXUiRenderActivity", "onResume exit.");
					if(UiUtils.isTopActivity(this)) {
						startActivity(RootActivity.buildSuitesIntent());
					}
					finish();
					return;
				}
				// An already authenticated user also closes the page, but the abnormal-SIM counter
				// is still reset.
				if(UserInfo.getInstance().isAuthenticated()) {
				    finish();
                }
			}
				break;
		}
		AbnormalSimList.resetForceCheckCounter();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets the next onResume on page 14 act on the auth result.
		intentPending = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is only registered for page 14, so it is removed under the same check.
		if(page == 14) {
            UserInfo.getInstance().removeListener(authListener);
        }
	}

	@Override
	public void onBackPressed() {
		// The suites screen is started first when this is the only activity in its task, so
		// backing out lands on it.
		if (UiUtils.isTopActivity(this)) {
			startActivity(RootActivity.buildSuitesIntent());
		}
		super.onBackPressed();
	}

	private boolean isFromNotification(Intent intent) {
		return intent != null && "notification".equals(intent.getStringExtra("from"));
	}

}
