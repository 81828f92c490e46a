/*
 * Forwards activity lifecycle events to a single registered listener, skipping each call when none
 * is set. Only one listener is held at a time, so adding one replaces the previous.
 */
package com.meizu.creator.commons.extend.module.base;

import android.app.Activity;
import android.content.Intent;

public class LifecycleManager {

    private Activity mActivity;

    private LifecycleListener mListeners = null;

    public LifecycleManager(Activity activity) {
        mActivity = activity;
    }

    public void addLifecycleListener(LifecycleListener listener) {
      // Replaces any listener already held.
      mListeners = listener;
    }

    public void removeLifecycleListener(LifecycleListener listener) {
      // Clears the listener whatever argument is passed, even a listener other than the current
      // one.
      mListeners = null;
    }

    public void onStart() {
        if(mListeners !=null)mListeners.onStart();
    }

    public void onResume() {
        if(mListeners !=null)mListeners.onResume();
    }

    public void onPause() {
        if(mListeners !=null)mListeners.onPause();
    }

    public void onStop() {
        if(mListeners !=null)mListeners.onStop();
    }

    public void onDestroy() {
        if(mListeners !=null)mListeners.onDestroy();
        // Both references are cleared, so later events reach no listener until a new one is added.
        mListeners = null;
        mActivity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mListeners !=null)mListeners.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mListeners !=null)mListeners.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
