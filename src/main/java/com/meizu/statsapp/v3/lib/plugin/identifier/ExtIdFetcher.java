/*
 * Fetches device identifiers asynchronously through IdFetchHelper and keeps the latest results in
 * instance fields. A getter that finds its field empty schedules a fetch on a Handler one second
 * later and returns the current, possibly null, value at once. The helper later reports back
 * through onIdsReceived, which overwrites all four fields and the supported flag. Several requests
 * made within the delay collapse into one pending message.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.statsapp.v3.lib.plugin.util.DeviceUtils;
import com.meizu.statsapp.v3.lib.plugin.util.IdFetchHelper;

public class ExtIdFetcher implements IdFetcher, IdFetchHelper.Callback {
    /**
     * The message what value that marks a pending fetch in this handler's queue.
     */
    private static int msgFetchIds = 153;
    private IdFetchHelper helper;
    private Handler handler;
    private String udid;
    private String vaid;
    private String oaid;
    private String aaid;
    private Context context;
    private boolean supported = false;

    public ExtIdFetcher(Context context) {
        this.context = context;
        this.helper = new IdFetchHelper(this);
        // A Handler built without a Looper binds to the calling thread's Looper, so this
        // constructor must run on a thread that has one, and handleMessage runs on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if(message.what == ExtIdFetcher.msgFetchIds) {
                    // When the boot guide check applies and has not been passed, the fetch is
                    // dropped rather than rescheduled; a later getter call that still finds an
                    // empty value schedules it again.
                    if(!DeviceUtils.isBootGuidePassed(ExtIdFetcher.this.context) && DeviceUtils.needsBootGuideCheck()) {
                        Log.d("ExtIdentifierFetcher", "Not yet through the boot guide ，so ignore it '[getDeviceIds]");
                        return;
                    }

                    ExtIdFetcher.this.helper.requestIds(ExtIdFetcher.this.context);
                }

            }
        };
    }

    private void scheduleFetch(int delayMillis) {
        // Removing the pending message restarts the one-second delay, so repeated calls keep
        // pushing the fetch back.
        if(this.handler.hasMessages(msgFetchIds)) {
            this.handler.removeMessages(msgFetchIds);
        }

        this.handler.sendEmptyMessageDelayed(msgFetchIds, delayMillis);
    }

    @Override
    public void onIdsReceived(boolean supported, String udid, String oaid, String vaid, String aaid) {
        this.supported = supported;
        this.udid = udid;
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
    }

    @Override
    public boolean isSupported() {
        return this.supported;
    }

    @Override
    public String getUdid() {
        if(TextUtils.isEmpty(this.udid)) {
            this.scheduleFetch(1000);
        }

        return this.udid;
    }

    @Override
    public String getOaid() {
        if(TextUtils.isEmpty(this.oaid)) {
            this.scheduleFetch(1000);
        }

        return this.oaid;
    }

    @Override
    public String getVaid() {
        if(TextUtils.isEmpty(this.vaid)) {
            this.scheduleFetch(1000);
        }

        return this.vaid;
    }

    @Override
    public String getAaid() {
        // Unlike the other getters, an empty aaid does not schedule a fetch; it is filled only
        // when a fetch started by another getter reports back.
        return this.aaid;
    }
}
