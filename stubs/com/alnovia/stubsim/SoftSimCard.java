/*
 * Stand-in for the phone's soft-SIM card (a device): the store of SIM profiles behind the two
 * soft-SIM card services (SoftSimCardService and SimControlCardService are its fronts), and the
 * phone's two SIM slots that an enabled profile runs in. One card per process (the device), its
 * profiles kept in memory. The card keeps an RSA key pair: the public key goes out as X.509, and
 * Ki/OPc come back encrypted under it (RSA, PKCS#1 v1.5) and are decrypted when a profile is added.
 *
 * When a slot changes, the card does what the phone would: it sets the soft-SIM slot property,
 * hands the change to the Listener (which applies it to the telephony that the host keeps: the
 * subscription list and the SIM state), and then sends the SIM-state and service-state broadcasts.
 */
package com.alnovia.stubsim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.ServiceState;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public final class SoftSimCard {

    /** Return codes of the card: 0 is success. */
    public static final int OK = 0;
    public static final int NOT_FOUND = 1;
    public static final int BAD_KEYS = 2;
    public static final int EXPIRED = 3;
    public static final int BAD_SLOT = 4;
    public static final int BAD_BUFFER = -2;

    public static final int SLOT_COUNT = 2;

    /** Told of each slot change, on the main thread, before the broadcasts go out. */
    public interface Listener {
        /** profile is the one now running in slot, or null when the slot has no soft SIM. */
        void onSlotChanged(int slot, Profile profile);
    }

    /** One profile as the card holds it; ki and opc are the decrypted key material. */
    public static final class Profile {
        public String imsi;
        public String iccid;
        public String spn;
        public String apn;
        public String hplmn;
        public String rplmn;
        public int simType;
        public long expirationTime;
        public int subId;
        byte[] ki;
        byte[] opc;

        /** The network the profile registers on: its registered PLMN, else its home PLMN. */
        public String network() {
            return rplmn != null && rplmn.length() >= 5 ? rplmn : hplmn;
        }

        boolean isExpired() {
            return expirationTime > 0 && expirationTime <= System.currentTimeMillis();
        }
    }

    private static final SoftSimCard CARD = new SoftSimCard();

    private Context context;
    private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
    private final Profile[] slots = new Profile[SLOT_COUNT];
    private final String eid;
    private KeyPair keyPair;
    private int nextSubId = 1;
    private Listener listener;

    private SoftSimCard() {
        StringBuilder sb = new StringBuilder("8904");
        for (int i = sb.length(); i < 32; i++) {
            sb.append((int) (Math.random() * 10));
        }
        eid = sb.toString();
    }

    /** The card of this device; a card service started in context sends its broadcasts there. */
    public static SoftSimCard of(Context context) {
        synchronized (CARD) {
            CARD.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return CARD;
    }

    /** The card put in a new phone: no profiles, both slots empty (its key pair stays). */
    public synchronized void reset(Listener listener) {
        profiles.clear();
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = null;
        }
        this.listener = listener;
    }

    public String getEid() {
        return eid;
    }

    // ---- profiles ----

    /**
     * Adds (or replaces) a profile. ki is the encrypted Ki as hex, opc the encrypted OPc as Base64
     * (hex is read too); both must decrypt with the card's private key to 16 bytes.
     */
    public synchronized int addProfile(String imsi, String ki, String opc, String iccid, String spn, String apn,
            String hplmn, String rplmn, int simType, long expirationTime) {
        if (imsi == null || !imsi.matches("\\d{6,15}") || iccid == null || iccid.isEmpty()) {
            return NOT_FOUND;
        }
        if (expirationTime > 0 && expirationTime <= System.currentTimeMillis()) {
            return EXPIRED;
        }
        byte[] plainKi = decrypt(ki);
        byte[] plainOpc = decrypt(opc);
        if (plainKi == null || plainKi.length != 16 || plainOpc == null || plainOpc.length != 16) {
            return BAD_KEYS;
        }
        Profile p = profiles.get(imsi);
        if (p == null) {
            p = new Profile();
            p.imsi = imsi;
            p.subId = nextSubId++;
            profiles.put(imsi, p);
        }
        p.iccid = iccid;
        p.spn = spn;
        p.apn = apn;
        p.hplmn = hplmn != null && !hplmn.isEmpty() ? hplmn : imsi.substring(0, 5);
        p.rplmn = rplmn;
        p.simType = simType;
        p.expirationTime = expirationTime;
        p.ki = plainKi;
        p.opc = plainOpc;
        return OK;
    }

    public synchronized Profile findProfile(String imsi) {
        return imsi == null ? null : profiles.get(imsi);
    }

    public synchronized List<Profile> getProfiles() {
        return new ArrayList<Profile>(profiles.values());
    }

    /** Removes a profile; one that runs in a slot leaves the slot first. */
    public synchronized int deleteProfile(String imsi) {
        Profile p = findProfile(imsi);
        if (p == null) {
            return NOT_FOUND;
        }
        int slot = slotOf(p);
        if (slot >= 0) {
            setSlot(slot, null);
        }
        profiles.remove(imsi);
        return OK;
    }

    // ---- slots ----

    /** Runs the profile in the slot (in place of any other soft SIM there). */
    public synchronized int enableProfile(int slot, String imsi) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return BAD_SLOT;
        }
        Profile p = findProfile(imsi);
        if (p == null) {
            return NOT_FOUND;
        }
        if (p.isExpired()) {
            return EXPIRED;
        }
        int old = slotOf(p);
        if (old == slot) {
            return OK;
        }
        if (old >= 0) {
            setSlot(old, null);
        }
        setSlot(slot, p);
        return OK;
    }

    /** Takes the soft SIM out of the slot; a slot without one is left as it is. */
    public synchronized int disableProfile(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return BAD_SLOT;
        }
        if (slots[slot] != null) {
            setSlot(slot, null);
        }
        return OK;
    }

    public synchronized int slotOf(Profile p) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] == p) {
                return i;
            }
        }
        return -1;
    }

    private void setSlot(final int slot, final Profile p) {
        slots[slot] = p;
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < SLOT_COUNT; i++) {
            flags.append(i == 0 ? "" : ",").append(slots[i] != null ? 1 : 0);
        }
        SystemProperties.set("vendor.soft.sim.enabled", flags.toString());
        final Listener l = listener;
        final Context target = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onSlotChanged(slot, p);
                }
                broadcastSlot(target, slot, p);
            }
        });
    }

    private static void broadcastSlot(Context context, int slot, Profile p) {
        Intent sim = new Intent("android.intent.action.SIM_STATE_CHANGED");
        sim.putExtra("ss", p != null ? "LOADED" : "ABSENT");
        putSlot(sim, slot, p);
        context.sendBroadcast(sim);

        ServiceState ss = new ServiceState();
        if (p != null) {
            ss.setState(ServiceState.STATE_IN_SERVICE);
            ss.setDataRegState(ServiceState.STATE_IN_SERVICE);
            ss.setOperatorName(p.spn, p.spn, p.network());
        } else {
            ss.setStateOutOfService();
        }
        Bundle extras = new Bundle();
        ss.fillInNotifierBundle(extras);
        Intent service = new Intent("android.intent.action.SERVICE_STATE");
        service.putExtras(extras);
        putSlot(service, slot, p);
        context.sendBroadcast(service);
    }

    private static void putSlot(Intent intent, int slot, Profile p) {
        intent.putExtra("slot", slot);
        intent.putExtra("phone", slot);
        if (p != null) {
            intent.putExtra("subscription", p.subId);
        }
    }

    // ---- keys ----

    /** The card's RSA public key, X.509 encoded. */
    public synchronized byte[] getPublicKey() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair.getPublic().getEncoded();
    }

    /** Writes the public key into buffer; its length, or BAD_BUFFER when it doesn't fit. */
    public int writePublicKey(byte[] buffer) {
        byte[] key = getPublicKey();
        if (buffer == null || buffer.length < key.length) {
            return BAD_BUFFER;
        }
        System.arraycopy(key, 0, buffer, 0, key.length);
        return key.length;
    }

    /** Decrypts hex or Base64 cipher text block by block; null when it isn't for this card. */
    private byte[] decrypt(String text) {
        if (text == null || text.isEmpty() || keyPair == null) {
            return null;
        }
        try {
            byte[] data;
            if (text.length() % 2 == 0 && text.matches("[0-9A-Fa-f]+")) {
                data = new byte[text.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                }
            } else {
                data = Base64.getMimeDecoder().decode(text);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            int block = ((RSAPrivateKey) keyPair.getPrivate()).getModulus().bitLength() / 8;
            if (data.length == 0 || data.length % block != 0) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += block) {
                byte[] part = cipher.doFinal(data, off, block);
                out.write(part, 0, part.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
