package com.alnovia.roamingpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alnovia.roamingpay.area.Continent;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.userintent.EntranceActivity;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.stubsim.SoftSimPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README: {@code mvn -B test -Dtest=AppStart}). Robolectric plays the phone; this
 * class does the host's part and no more: it serves the soft-SIM card services (SoftSimPhone),
 * starts the store's server stand-in on this machine and points the app at it, launches the launcher activity (EntranceActivity, which hands on to
 * RootActivity) with the real RoamingPayApplication, answers the first-run consent dialog, prints
 * what the screen shows and saves it to target/app-start.png. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phone: set up, on a network.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        // Its soft-SIM card services, served for the intents the app binds them with.
        SoftSimPhone.install(RuntimeEnvironment.getApplication());
        // The server runs on this machine. Its address must be in the property before any activity
        // starts, or the app's first requests go elsewhere.
        StoreServer server = StoreServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();
            // EntranceActivity only forwards, and Robolectric does not start the next screen
            // itself. Its intent names the class that is built next.
            Intent forwarded = shadowOf(entrance).getNextStartedActivity();
            System.out.println("launcher forwards to " + forwarded.getComponent().getClassName());

            Activity root = Robolectric.buildActivity(
                    Class.forName(forwarded.getComponent().getClassName()).asSubclass(Activity.class), forwarded)
                    .setup().get();
            // The dialog shows only on a first run; null or hidden means there is nothing to
            // answer.
            Dialog consent = ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                System.out.println("first run: the consent dialog asks, the user agrees");
                // Ticks every checkbox in the dialog before the positive button is pressed.
                checkAll(consent.getWindow().getDecorView());
                ((android.app.AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // Lets the root screen's first loads finish before the screen is printed.
            settle();

            View screen = root.getWindow().getDecorView();
            System.out.println("screen of " + root.getClass().getSimpleName() + ", title \"" + root.getTitle() + "\":");
            print(screen);
            save(screen, new File("target/app-start.png"));
            System.out.println("screenshot: target/app-start.png");

            // The store page's script would fetch the destinations; no JS runs here, so the app's
            // own loader asks the server for them.
            ContinentsList continents = ContinentsList.getInstance();
            continents.refresh(null);
            // At most five settle passes, about 10 s of wall time. After that, whatever has loaded
            // is printed, possibly nothing.
            for (int i = 0; i < 5 && (continents.isEmpty() || continents.isLoading()); i++) {
                settle();
            }
            System.out.println("store destinations from the server:");
            for (Continent continent : continents.getContinents()) {
                System.out.println("  " + continent.getName() + ": " + continent.getAreaCount() + " destinations");
            }
        } finally {
            // Cleared even on failure, so later tests in the same JVM do not inherit this server's
            // address.
            System.clearProperty(ServerAddress.PROPERTY);
            server.stop();
        }
    }

    /**
     * Lets the page loads on other threads finish and their results reach the main thread.
     */
    private static void settle() throws InterruptedException {
        // 50 rounds of 40 ms sleep take about 2 s. The sleep lets worker threads post their
        // results, and each idle runs what they posted.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    /**
     * Recurses through groups and ticks every CheckBox found at any depth.
     */
    private static void checkAll(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                checkAll(group.getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        // A hidden or fully clipped view is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println("  pages: " + ((ViewPager) view).getAdapter().getCount() + ", showing page "
                    + ((ViewPager) view).getCurrentItem());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // The size is at least 1 × 1 because createBitmap refuses a zero width or height, as an
        // unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ if it is missing.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
