/*
 * A process-wide singleton that picks one identifier source at construction and routes every
 * lookup to it. If the boot guide is passed, it uses the FlymeIdentifier-backed fetcher when that
 * is available and not blocked, and otherwise the Ext fetcher when supported, each wrapped in
 * CachedIdFetcher; in all other cases it holds no fetcher. The choice is made once, so a device
 * that passes the boot guide later keeps a null fetcher for the life of the process.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

import android.content.Context;

import com.meizu.statsapp.v3.utils.logging.Logger;
import com.meizu.statsapp.v3.lib.plugin.util.DeviceUtils;
import com.meizu.statsapp.v3.lib.plugin.util.ExtSupportUtils;

public class IdentifierController {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile IdentifierController sInstance;
    private IdFetcher fetcher;
    private Context context;

    /**
     * The context is used only on the first call; later calls ignore their argument and return the
     * existing instance.
     */
    public static IdentifierController getInstance(Context context) {
        if(sInstance == null) {
            synchronized(IdentifierController.class) {
                if(sInstance == null) {
                    sInstance = new IdentifierController(context);
                }
            }
        }

        return sInstance;
    }

    private IdentifierController(Context context) {
        this.context = context;
        if(DeviceUtils.isBootGuidePassed(context)) {
            if(DeviceUtils.isSafeIdentifierAvailable() && !DeviceUtils.isSafeIdentifierBlocked()) {
                Logger.info("IdentifierController", "SafeIdentifierFetcher init");
                FlymeIdFetcher flymeFetcher = new FlymeIdFetcher(context);
                this.fetcher = new CachedIdFetcher(context, flymeFetcher);
            } else if(ExtSupportUtils.isExtSupported()) {
                Logger.info("IdentifierController", "ExtIdentifierFetcher init");
                ExtIdFetcher extFetcher = new ExtIdFetcher(context);
                this.fetcher = new CachedIdFetcher(context, extFetcher);
            } else {
                Logger.info("IdentifierController", "ExtIdentifierFetcher not init.");
                this.fetcher = null;
            }
        } else {
            this.fetcher = null;
        }

    }

    /**
     * With no fetcher, isSupported returns false and every getter returns null.
     */
    public boolean isSupported() {
        return this.fetcher != null?this.fetcher.isSupported():false;
    }

    public String getUdid() {
        return this.fetcher != null?this.fetcher.getUdid():null;
    }

    public String getOaid() {
        return this.fetcher != null?this.fetcher.getOaid():null;
    }

    public String getVaid() {
        return this.fetcher != null?this.fetcher.getVaid():null;
    }

    public String getAaid() {
        return this.fetcher != null?this.fetcher.getAaid():null;
    }
}
