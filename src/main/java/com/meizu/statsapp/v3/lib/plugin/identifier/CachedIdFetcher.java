/*
 * Wraps another IdFetcher and caches the four identifiers in two layers: static fields shared by
 * every instance in the process, and a SharedPreferences file named sp_id_identifier. Each getter
 * checks the static field, then the stored preference, and asks the delegate only when both are
 * empty, saving any non-empty answer to both layers. Empty results are never stored, so the
 * delegate is asked again on the next call. isSupported is not overridden and passes straight
 * through to the delegate.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CachedIdFetcher extends DelegatingIdFetcher {
    /**
     * These fields are static, so a value cached by one instance is seen by every instance, even
     * ones with a different delegate.
     */
    private static String cachedUdid;
    private static String cachedVaid;
    private static String cachedOaid;
    private static String cachedAaid;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;

    public CachedIdFetcher(Context context, IdFetcher delegate) {
        super(delegate);
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE; the editor is created once here and reused for every
        // save.
        this.preferences = this.context.getSharedPreferences("sp_id_identifier", 0);
        this.editor = this.preferences.edit();
    }

    @Override
    public String getUdid() {
        String udid = readUdid();
        if(TextUtils.isEmpty(udid)) {
            udid = super.getUdid();
            this.saveUdid(udid);
        }

        return udid;
    }

    private String readUdid() {
        if(!TextUtils.isEmpty(cachedUdid)) {
            return cachedUdid;
        } else {
            // A missing key yields "", which makes getUdid fall through to the delegate; the empty
            // value put in the static field fails the next isEmpty check, so the preference is
            // read again.
            cachedUdid = this.preferences.getString("udid", "");
            return cachedUdid;
        }
    }

    private void saveUdid(String udid) {
        if(!TextUtils.isEmpty(udid)) {
            cachedUdid = udid;
            // commit writes synchronously, blocking the caller until the write finishes; its
            // boolean result is ignored.
            this.editor.putString("udid", udid).commit();
        }

    }

    @Override
    public String getVaid() {
        String vaid = readVaid();
        if(TextUtils.isEmpty(vaid)) {
            vaid = super.getVaid();
            this.saveVaid(vaid);
        }

        return vaid;
    }

    private String readVaid() {
        if(!TextUtils.isEmpty(cachedVaid)) {
            return cachedVaid;
        } else {
            cachedVaid = this.preferences.getString("vaid", "");
            return cachedVaid;
        }
    }

    private void saveVaid(String vaid) {
        if(!TextUtils.isEmpty(vaid)) {
            cachedVaid = vaid;
            this.editor.putString("vaid", vaid).commit();
        }

    }

    @Override
    public String getOaid() {
        String oaid = readOaid();
        if(TextUtils.isEmpty(oaid)) {
            oaid = super.getOaid();
            this.saveOaid(oaid);
        }

        return oaid;
    }

    private String readOaid() {
        if(!TextUtils.isEmpty(cachedOaid)) {
            return cachedOaid;
        } else {
            cachedOaid = this.preferences.getString("oaid", "");
            return cachedOaid;
        }
    }

    private void saveOaid(String oaid) {
        if(!TextUtils.isEmpty(oaid)) {
            cachedOaid = oaid;
            this.editor.putString("oaid", oaid).commit();
        }

    }

    @Override
    public String getAaid() {
        String aaid = readAaid();
        if(TextUtils.isEmpty(aaid)) {
            aaid = super.getAaid();
            this.saveAaid(aaid);
        }

        return aaid;
    }

    private String readAaid() {
        if(!TextUtils.isEmpty(cachedAaid)) {
            return cachedAaid;
        } else {
            cachedAaid = this.preferences.getString("aaid", "");
            return cachedAaid;
        }
    }

    private void saveAaid(String aaid) {
        if(!TextUtils.isEmpty(aaid)) {
            cachedAaid = aaid;
            this.editor.putString("aaid", aaid).commit();
        }

    }
}
