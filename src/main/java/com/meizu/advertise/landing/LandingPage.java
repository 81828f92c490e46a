/*
 * Hosts a landing screen inside an Activity that it does not own: the activity forwards its
 * lifecycle and key callbacks here. In this base class those callbacks only log, and onCreate
 * fills the window with a plain red ImageView. Subclasses override the callbacks and use the
 * stored activity and intent fields.
 */
package com.meizu.advertise.landing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

public class LandingPage {

	protected Intent intent = null;
	protected Activity activity = null;
	
	public LandingPage(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.i("zklog_LandingPage", "onCreate");
		
		ImageView view = new ImageView(activity);
		view.setBackgroundColor(Color.RED);
		activity.setContentView(view);
	}

	public void onNewIntent(Intent intent) {
		Log.i("zklog_LandingPage", "onNewIntent");
	}

	public void onResume() {
		Log.i("zklog_LandingPage", "onResume");
	}

	public void onPause() {
		Log.i("zklog_LandingPage", "onPause");
	}

	public void onStop() {
		Log.i("zklog_LandingPage", "onStop");
	}

	public void onDestroy() {
		Log.i("zklog_LandingPage", "onDestroy");
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("zklog_LandingPage", "onKeyDown");
		// Returning false reports the key as not consumed, so the activity's default handling
		// still runs.
		return false;
	}
}
