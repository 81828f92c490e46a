/*
 * Lifecycle callback adapter whose methods are all empty, so a subclass overrides only the events
 * it needs; LifecycleManager forwards activity events to one such listener.
 */
package com.meizu.creator.commons.extend.module.base;

import android.content.Intent;

public abstract class LifecycleListener {

    public LifecycleListener(){
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPageChange(){
        
    }

}
