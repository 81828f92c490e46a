/*
 * Routes network requests by slot id: slot 11 goes to a local area-icon loader, and every other
 * slot goes to HttpDataRequester. The icon loader downloads from a URL only when a refresh or a
 * missing cache calls for it, stores fresh downloads in ContinentsLocalCache, and otherwise
 * answers from the cache. isOnline checks reachability by running the system ping command against
 * several hosts in turn, through ping; pingDetailed runs the same probe and also returns the
 * resolved-host text.
 */
package com.alnovia.roamingpay.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.ContinentsLocalCache;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetworkRequester {

  public static ResponseData request(NetworkRequest request) {
    if (request == null) {
      Logger.debug("NetworkDataRequester", "requestData()... params is NULL");
      return null;
    }

    // Only slot 11 returns early; slots 9 and 31 and every other id fall through to
    // HttpDataRequester below.
    switch (request.slotId) {
    case 9:
      if (DebugHelper.fakeDataEnabled) {
      }
      break;

    case 11:
      return requestAreaIcon(request);

    case 31:
      if (DebugHelper.fakeDataEnabled) {
      }
      break;
    }

    return HttpDataRequester.request(request.networkArgs, request.slotId);
  }

  public static ResponseData requestAreaIcon(NetworkRequest request) {
    String areaId = request.networkArgs.areaId;
    Bitmap icon = null;
    String url = null;
    boolean isFromServer = false;

    // The URL must arrive as a non-empty String in request.target; otherwise no download is tried
    // and the icon comes from the fallback further down.
    if (request != null && request.target instanceof String) {
      url = (String) request.target;
      if (TextUtils.isEmpty(url)) {
        url = null;
      }

      if (url != null) {
        try {
          if (DebugHelper.areaIconEnabled) {
            Thread.sleep(500);
          }

          if (ConnectivityMonitor.getInstance().isConnected()) {
            // Downloads when a forced refresh happens over Wi-Fi, or when no icon is cached; e.g.
            // forceRefresh over mobile data with a cached icon skips the download.
            boolean isWifiConnected = request.networkArgs.forceRefresh && RoamingPayUtils.isWifiConnected();
            boolean isIconCached = ContinentsLocalCache.hasAreaIcon(areaId);
            if (isWifiConnected | !isIconCached) {
              icon = MediaUtils.loadBitmap(url);
              isFromServer = icon != null;

              if (DebugHelper.areaIconEnabled) {
                Logger.debug("NetworkDataRequester",
                    "requestAreaIcon() for area#" + areaId
                        + " loadedFromServer: " + isFromServer);
              }
            }
          }

          // Only a download can make icon non-null at this point, so only server data is written
          // to the cache.
          if (icon != null) {
            ContinentsLocalCache.cacheAreaIcon(areaId, icon);
          }

        } catch (Exception ex) {
          // Errors are logged and swallowed; if the download produced no icon, the cache fallback
          // below still runs.
          ex.printStackTrace();
          Logger.warn("NetworkDataRequester", "Exception in loadIcon"
            + ", " + ex.getMessage());
        }
      }
    }

    // Falls back to a fake debug icon when fake data is on, and otherwise to the cached copy,
    // which may also be null.
    if (icon == null) {
      if (DebugHelper.fakeDataEnabled) {
        icon = DebugHelper.getAreaIcon();
      } else {
        icon = ContinentsLocalCache.getAreaIcon(areaId);
      }

      if (DebugHelper.areaIconEnabled) {
        Logger.debug("NetworkDataRequester",
            "requestAreaIcon() for area#" + areaId + " cache: " + icon);
      }
    }

    ResponseData response;
    // Success is reported even with no icon, so callers must check for a null payload and can read
    // icon_loaded_from_server to tell a fresh download from a cached one.
    if (icon != null) {
      response = ResponseData.success(icon);
    } else {
      response = ResponseData.success(null);
    }
    response.extras.put("icon_loaded_from_server", isFromServer);
    return response;
  }

  /**
   * Tries the app's server host first and then two public hosts, stopping at the first reply. Each
   * host can take about 19 s when it fails (two 8 s attempts plus two 1.5 s pauses), so this must
   * run off the main thread.
   */
  public static boolean isOnline() {
    boolean isConnected = ping(Uri.parse(ServerAddress.resolve("https://roam.example/")).getHost());
    if (!isConnected) {
      isConnected = ping("www.google.com");
    }
    if (!isConnected) {
      isConnected = ping("www.baidu.com");
    }
    return isConnected;
  }

  public static class PingResult {
    public boolean success;
    public String output = "";
  }

  /**
   * Sends one packet with an 8-second deadline and retries once. Success depends only on the first
   * line of standard output being non-empty; the exit status is logged but not checked.
   */
  public static boolean ping(String url) {
    final String TAG = "NetworkDataRequester";
    boolean isConnected = true;
    String result = null;
    Process p;

    Logger.debug(TAG, "p()... " + url);
    // Each attempt blocks in waitFor, so callers must not be on the main thread.
    ThreadUtils.assertNotMainThread();

    for (int t = 0; t < 2; t++) {
      BufferedReader buf = null;
      try {
        Logger.debug(TAG, "p() go " + t);
        p = Runtime.getRuntime()
            .exec(new String[] {"ping", "-c", "1", "-w", "8", url});

        int status = p.waitFor();
        Logger.debug(TAG, "p() get status: " + status);
        buf = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        Logger.debug(TAG, "p() get buf");
        result = buf.readLine();
        Logger.debug(TAG, "p() readLine: " + result);

      } catch (Exception ex) {
        Logger.info(TAG, "Cannot connect server, error: " + ex.getMessage());
      } finally {
        if (buf != null) {
          try {
            buf.close();
          } catch (IOException ex2) {
            // ignore
          }
        }
      }

      // Stops at the first non-empty line; otherwise it sleeps 1.5 s, even after the final
      // attempt.
      if (!TextUtils.isEmpty(result)) {
        break;
      } else {
        try {
          Thread.currentThread();
          Thread.sleep(1500);
        } catch (InterruptedException ex) {
          //do nothing.
        }
      }
    }

    isConnected = !TextUtils.isEmpty(result);
    return isConnected;
  }

  /**
   * Runs the same two-attempt probe as ping, but returns the host text from the header line
   * instead of a plain boolean.
   */
  public static PingResult pingDetailed(String url) {
    final String TAG = "NetworkDataRequester";
    String result = "";
    Process p;
    PingResult rs = new PingResult();

    Logger.debug(TAG, "p2()... " + url);
    ThreadUtils.assertNotMainThread();

    for (int t = 0; t < 2; t++) {
      BufferedReader buf = null;
      try {
        Logger.debug(TAG, "p2() go " + t);
        p = Runtime.getRuntime()
            .exec(new String[] {"ping", "-c", "1", "-w", "8", url});

        int status = p.waitFor();
        Logger.debug(TAG, "p2() get status: " + status);
        buf = new BufferedReader(
            new InputStreamReader(p.getInputStream()));

        Logger.debug(TAG, "p2() get buf");
        result = buf.readLine();
        Logger.debug(TAG, "p2() readLine: " + result);

      } catch (Exception ex) {
        Logger.info(TAG, "Cannot connect server, error: " + ex.getMessage());
      } finally {
        if (buf != null) {
          try {
            buf.close();
          } catch (IOException ex2) {
            // ignore
          }
        }
      }

      if (!TextUtils.isEmpty(result)) {
        break;
      } else {
        try {
          Thread.currentThread();
          Thread.sleep(1500);
        } catch (InterruptedException ex) {
          //do nothing.
        }
      }
    }

    // Takes the text after "PING " up to and including the first ')', e.g. "PING host (ip) 56(84)
    // bytes" gives "host (ip)"; without both markers, success stays false and output stays empty.
    if (!MediaUtils.isEmpty(result)) {
      if (result.contains("PING ") && result.contains(")")) {
        rs.success = true;
        rs.output = result.substring(5, result.indexOf(")") + 1);
      }
    }

    return rs;
  }

}
