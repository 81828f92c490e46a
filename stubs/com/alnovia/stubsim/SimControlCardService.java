/*
 * Stand-in for the phone's SIM control service (package com.cainfoharbor.esim.service.control,
 * service com.cainfoharbor.esim.service.control.SoftSIMService; a device): a bound service that
 * answers SimControlService over the phone's card (SoftSimCard), each call as JSON text
 * {"statusCode", "message", ...}, 9000 meaning success. getInfo and getStatus describe a profile,
 * getConfig(imsi, slot) sets the slot to run the profile, getState gives the card's EID and its
 * profile list.
 */
package com.alnovia.stubsim;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.sim.control.service.ipc.SimControlService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimControlCardService extends Service {

    /** The component the phone serves it under (the app binds it by this name). */
    public static final ComponentName COMPONENT = new ComponentName("com.cainfoharbor.esim.service.control",
            "com.cainfoharbor.esim.service.control.SoftSIMService");

    static final int SUCCESS = 9000;
    static final int NO_PROFILE = 8001;
    static final int BAD_SLOT = 8002;
    static final int EXPIRED = 8003;

    private SimControlService.Stub binder;

    /** The intent the app binds the service with. */
    public static Intent bindIntent() {
        return new Intent().setComponent(COMPONENT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final SoftSimCard card = SoftSimCard.of(this);
        binder = new SimControlService.Stub() {
            @Override
            public String getStatus(String imsi) {
                SoftSimCard.Profile p = card.findProfile(imsi);
                if (p == null) {
                    return reply(NO_PROFILE, "no such profile", null).toString();
                }
                int slot = card.slotOf(p);
                return reply(SUCCESS, slot >= 0 ? "enabled" : "disabled", profile(p).put("slot", slot)).toString();
            }

            @Override
            public String getConfig(String imsi, int slot) {
                int ret = card.enableProfile(slot, imsi);
                if (ret == SoftSimCard.OK) {
                    return reply(SUCCESS, "enabled", profile(card.findProfile(imsi)).put("slot", slot)).toString();
                }
                return reply(ret == SoftSimCard.BAD_SLOT ? BAD_SLOT : ret == SoftSimCard.EXPIRED ? EXPIRED
                        : NO_PROFILE, "cannot enable", null).toString();
            }

            @Override
            public String getInfo(String imsi) {
                SoftSimCard.Profile p = card.findProfile(imsi);
                return (p == null ? reply(NO_PROFILE, "no such profile", null) : reply(SUCCESS, "ok", profile(p)))
                        .toString();
            }

            @Override
            public String getState() {
                JSONArray list = new JSONArray();
                for (SoftSimCard.Profile p : card.getProfiles()) {
                    list.put(profile(p).put("slot", card.slotOf(p)));
                }
                return reply(SUCCESS, "ok", null).put("eid", card.getEid()).put("profileList", list).toString();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static Json profile(SoftSimCard.Profile p) {
        return new Json().put("imsi", p.imsi).put("iccid", p.iccid);
    }

    private static Json reply(int code, String message, Json profile) {
        Json o = new Json().put("statusCode", code).put("message", message);
        return profile != null ? o.put("profile", profile) : o;
    }

    /** A JSONObject whose put throws no checked exception (keys here are never null). */
    private static final class Json extends JSONObject {
        @Override
        public Json put(String name, Object value) {
            try {
                super.put(name, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public Json put(String name, int value) {
            return put(name, (Object) value);
        }
    }
}
