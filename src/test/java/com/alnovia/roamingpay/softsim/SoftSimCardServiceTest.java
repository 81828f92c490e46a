/*
 * Drives the soft-SIM card service through SoftSimServiceProxy under Robolectric. Each test first
 * fetches the card's public key through SecurityKeyProvider and builds a SimInfo whose Ki and OPc
 * are encrypted with that key. It then adds, enables, disables or removes the profile by IMSI,
 * reading int results where 0 means success and any other value a refusal. Activation and
 * deactivation arrive asynchronously through a SoftSimWatcher subclass, and waitFor pumps the main
 * looper while other threads do their work. setUp must run first so the phone stub, a reset key
 * provider and the default proxy exist before any call.
 */
package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.ui.RoamingPayApplication;
import com.alnovia.stubsim.SoftSimPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The soft-SIM layer of activation and deactivation, as the phone serves the card service: the
 * app binds it for the card's key, adds a profile whose Ki/OPc were encrypted under that key,
 * enables it on a slot and sees it come into service, then disables it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class SoftSimCardServiceTest {

    /**
     * Slot used for every enable and disable; the tests also check that SoftSimUtils reports this
     * same slot back.
     */
    private static final int SLOT = 1;

    private SoftSimServiceProxy proxy;

    @Before
    public void setUp() {
        CoreTestEnv.start();
        SoftSimPhone.install(RuntimeEnvironment.getApplication());
        // Resetting drops any key an earlier test fetched, so fetchCardKey has to request a fresh
        // one from the card service.
        SecurityKeyProvider.getInstance().reset();
        proxy = SoftSimServiceProxy.getDefaultInstance();
    }

    @Test
    public void profileTakenWithTheCardsKeyComesIntoServiceAndGoesWhenDisabled() throws Exception {
        // The key is fetched before the profile is built, because the second test shows addSimInfo
        // refuses Ki/OPc encrypted with any other key.
        SimInfo sim = profile("454001234567890", "8985454000000012345", fetchCardKey());
        assertEquals(0, proxy.addSimInfo(sim));
        assertEquals(0, proxy.enableCard(SLOT, sim.imsi));

        // Listening starts after enableCard has returned, yet the watcher must still see the slot
        // come into service; inServiceSlot stays -1 until an activated callback arrives.
        Tracker on = new Tracker();
        on.startListen(sim.iccid, sim.imsi, SLOT, 3);
        assertTrue(waitFor(() -> on.inServiceSlot == SLOT));
        assertEquals(SLOT, SoftSimUtils.getSoftSimSlot());
        assertTrue(SimStateManager.getInstance().isSlotLoaded(SLOT));
        on.stopListen();

        // A second watcher is registered before disableCard, so the deactivation callback cannot
        // fire before anyone listens.
        Tracker off = new Tracker();
        off.startListen(sim.iccid, sim.imsi, SLOT, 4);
        assertEquals(0, proxy.disableCard(SLOT));
        assertTrue(waitFor(() -> off.deactivated));
        assertFalse(SoftSimUtils.isSoftSimEnabled());
        off.stopListen();

        assertEquals(0, proxy.removeSimInfo(sim.imsi));
        // After removal findImsi no longer returns 0, so the card no longer holds this IMSI.
        assertNotEquals(0, proxy.findImsi(sim.imsi));
    }

    @Test
    public void profileNotEncryptedForThisCardIsRefusedAndCannotBeEnabled() throws Exception {
        // Called only so the service is bound and the card has issued its own key; the returned
        // key is deliberately ignored.
        fetchCardKey();
        // A fresh 1024-bit RSA public key that the card never issued, encoded the same way as the
        // card's own key string.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String otherCardsKey = CryptoUtil.bytesToKeyString(generator.generateKeyPair().getPublic().getEncoded());
        SimInfo sim = profile("454001234567891", "8985454000000012346", otherCardsKey);

        // Every step refuses: the profile is not stored, so findImsi misses, enableCard fails and
        // no soft SIM ends up enabled.
        assertNotEquals(0, proxy.addSimInfo(sim));
        assertNotEquals(0, proxy.findImsi(sim.imsi));
        assertNotEquals(0, proxy.enableCard(SLOT, sim.imsi));
        assertFalse(SoftSimUtils.isSoftSimEnabled());
    }

    @Test
    public void simControlServiceFindsAndEnablesAProfileTheCardHolds() throws Exception {
        SimInfo sim = profile("454001234567892", "8985454000000012347", fetchCardKey());
        assertEquals(0, proxy.addSimInfo(sim));

        // Key 6 is the proxy for the SIM control service, bound by its own intent.
        SoftSimServiceProxy control = SoftSimServiceProxy.getInstance(6);
        // One-element array so the anonymous listener can set a flag that the waitFor lambda
        // reads.
        final boolean[] ready = {false};
        control.checkServiceReady(RuntimeEnvironment.getApplication(), new SoftSimServiceProxy.ReadyListener() {
            @Override
            public void onServiceReady() {
                ready[0] = true;
            }

            @Override
            public void onServiceError(int reason) {
            }
        });
        assertTrue(waitFor(() -> ready[0]));
        assertEquals(0, control.findImsi(sim.imsi));
        // An IMSI that was never added serves as the negative case for both findImsi and
        // enableCard.
        assertNotEquals(0, control.findImsi("454009999999999"));
        assertEquals(0, control.enableCard(SLOT, sim.imsi));
        assertEquals(SLOT, SoftSimUtils.getSoftSimSlot());
        assertNotEquals(0, control.enableCard(SLOT, "454009999999999"));
    }

    /** The key as a SIM-info request gets it: through SecurityKeyProvider, which binds the card service. */
    private String fetchCardKey() throws Exception {
        // null means still waiting; either callback stores a non-null value so waitFor stops.
        final String[] key = {null};
        SecurityKeyProvider.getInstance().requestEncryptKey(new SecurityKeyProvider.KeyRequester() {
            @Override
            public int getDuration() {
                return 1000;
            }

            @Override
            public void onKeyReceived(SecurityKeyProvider.EncryptKey k) {
                key[0] = k.key;
            }

            @Override
            public int getType() {
                return TYPE_ROAMING;
            }

            @Override
            public void onKeyFailed() {
                // A failure stores a non-null value to end the wait early; the check on the next
                // line then decides the test.
                key[0] = "";
            }
        });
        assertTrue(waitFor(() -> key[0] != null));
        assertNotNull(CryptoUtil.keyStringToBytes(key[0]));
        // Confirms the provider's key request left the default proxy bound and ready.
        assertTrue(proxy.isServiceReady());
        return key[0];
    }

    /** A profile as the store's server sends it: Ki and OPc RSA-encrypted, Ki as hex, OPc as Base64. */
    private static SimInfo profile(String imsi, String iccid, String key) {
        // Fresh random 16-byte Ki and OPc on every call, so each profile carries its own secrets.
        SecureRandom random = new SecureRandom();
        byte[] ki = new byte[16];
        byte[] opc = new byte[16];
        random.nextBytes(ki);
        random.nextBytes(opc);
        SimInfo sim = new SimInfo();
        sim.imsi = imsi;
        sim.iccid = iccid;
        sim.apn = "roam";
        // Home and registered PLMN both take the first five IMSI digits; for example,
        // 454001234567890 gives 45400.
        sim.setHplmn(imsi.substring(0, 5));
        sim.setRplmn(imsi.substring(0, 5));
        sim.ki = CryptoUtil.toHex(CryptoUtil.encryptWithPublicKey(ki, key));
        sim.opc = CryptoUtil.bytesToKeyString(CryptoUtil.encryptWithPublicKey(opc, key));
        return sim;
    }

    /** Runs the main looper (and the binder and key threads) until the condition holds or 60 s pass. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // 600 rounds of 100 ms looper time make the 60 s bound; the 5 ms real sleep lets binder
        // and key threads progress between rounds.
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One last check after the final idle, so a condition that became true in the last round
        // still passes.
        return condition.call();
    }

    private static class Tracker extends SoftSimWatcher {
        /**
         * Volatile because the watcher's callbacks may run on a thread other than the test's
         * polling thread.
         */
        volatile int inServiceSlot = -1;
        volatile boolean deactivated;

        Tracker() {
            // Both trackers use the same fixed arguments here; they differ only in what
            // startListen is given.
            super("order-1", 0);
        }

        @Override
        protected void onActivatedChanged(int slotId, boolean activated) {
            // Only an activation records a slot; a deactivated report is ignored here, and
            // onDeactivated is watched instead.
            if (activated) {
                inServiceSlot = slotId;
            }
        }

        @Override
        protected void onDeactivated() {
            deactivated = true;
        }
    }
}
