/*
 * Stand-in for the phone's soft-SIM card service (package com.alnovia.virtual.softsim, service
 * com.alnovia.virtual.softsim.SoftSimService; a device): a bound service that answers the app's
 * contract FlymeSoftSimService over the phone's card (SoftSimCard). Add, find, enable, disable and
 * delete profile return 0 on success and the card's code otherwise; the public-key calls write the
 * card's X.509 RSA public key into the buffer and return its length.
 */
package com.alnovia.stubsim;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.alnovia.softsim.aidl.FlymeSoftSimService;

import java.util.List;

public class SoftSimCardService extends Service {

    /** The component the phone serves it under (the app binds it by this name). */
    public static final ComponentName COMPONENT = new ComponentName("com.alnovia.virtual.softsim",
            "com.alnovia.virtual.softsim.SoftSimService");

    private FlymeSoftSimService.Stub binder;

    /** The intent the app binds the service with. */
    public static Intent bindIntent() {
        return new Intent().setComponent(COMPONENT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final SoftSimCard card = SoftSimCard.of(this);
        binder = new FlymeSoftSimService.Stub() {
            @Override
            public int addProfile(String imsi, String ki, String opc, String iccid, String acc, String spn,
                    String apn, int rat, String hplmn, List<String> ehplmnList, String rplmn,
                    List<String> oplmnList, List<String> fplmnList, int simType, int securityMode,
                    boolean isPilot, long expirationTime) {
                return card.addProfile(imsi, ki, opc, iccid, spn, apn, hplmn, rplmn, simType, expirationTime);
            }

            @Override
            public int deleteProfile(String imsi) {
                return card.deleteProfile(imsi);
            }

            @Override
            public int findProfile(String imsi) {
                return card.findProfile(imsi) != null ? SoftSimCard.OK : SoftSimCard.NOT_FOUND;
            }

            @Override
            public int enableProfile(int slot, String imsi) {
                return card.enableProfile(slot, imsi);
            }

            @Override
            public int disableProfile(int slot) {
                return card.disableProfile(slot);
            }

            @Override
            public int getPublicKey(int simType, byte[] keyBuffer) {
                return card.writePublicKey(keyBuffer);
            }

            @Override
            public int getEncryptPublicKey(int simType, byte[] keyBuffer) {
                return card.writePublicKey(keyBuffer);
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
