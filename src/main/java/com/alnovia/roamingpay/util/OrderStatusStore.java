/*
 * Persists per-order notification and activation states. OverStore keeps the ids of orders already
 * notified of time-over as a comma-separated string in a secure system setting, written on a
 * background thread through SettingsHelper. ActivationStore keeps one integer per order id in a
 * private preferences file, 0 for locally activated and 1 for reported to the server, while a
 * missing key reads as -1.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.account.FlymeEnvironment;

public class OrderStatusStore {

  public static class OverStore {
    private static String NOTIFIED = "rp_o_time_over_notified";

    public static boolean isOverNotified(String orderId) {
      String states = SettingsHelper.SecureSettings.getString(
          FlymeEnvironment.getAppContext().getContentResolver(), NOTIFIED);

      // Matches by substring of the stored list, so "12" counts as notified when "3125" is stored.
      return !TextUtils.isEmpty(states) && states.contains(orderId);
    }

    /**
     * Rewrites the list with the new id first and keeps only earlier ids whose orders are still
     * found and server-active; e.g. stored "a,b" with only b active becomes "new,b". An id that is
     * already stored and still active appears twice. The write happens on another thread, so an
     * immediate isOverNotified call may still see the old value.
     */
    public static void markOverNotified(String orderId) {
      Logger.debug("OrderStatusNotificationStore.Over"
          , "onRead() for Order@" + orderId);

      Context context = FlymeEnvironment.getAppContext();
      String states = SettingsHelper.SecureSettings.getString(
          context.getContentResolver(), NOTIFIED);
      if (!TextUtils.isEmpty(states)) {
        String[] ids = states.split(",");
        StringBuilder sb = new StringBuilder(orderId);
        Order order;

        if (ids != null) {
          for (String id : ids) {
            order = HistoryOrderManager.getMain().findOrderById(id);
            if (order != null && order.isServerActive()) {
              sb.append(",");
              sb.append(id);
            }
          }
        }

        orderId = sb.toString();
      }

      SettingsHelper.SecureSettings.putString(
          context.getContentResolver(), NOTIFIED, orderId);
    }
  }

  public static class ActivationStore {
    private static SharedPreferences getPrefs() {
      return FlymeEnvironment.getAppContext()
          .getSharedPreferences("orders_activation_status", Context.MODE_PRIVATE);
    }

    /**
     * True only while the state is 0; once markNotifiedToServer stores 1, this returns false.
     */
    public static boolean isActivatedLocally(String orderId) {
      return getPrefs().getInt(orderId, -1) == 0;
    }

    public static boolean isNotifiedToServer(String orderId) {
      return 1 == getPrefs().getInt(orderId, -1);
    }

    public static boolean isLocalActivationRecorded(String orderId) {
      return getPrefs().getInt(orderId, -1) == 0;
    }

    /**
     * True for either recorded state, 0 or 1; a missing key reads as -1 and gives false.
     */
    public static boolean isActivationRecorded(String orderId) {
      int state = getPrefs().getInt(orderId, -1);

      return state == 0 || 1 == state;
    }

    /**
     * Overwrites any local-activation mark, because both states share the order's single key.
     */
    public static void markNotifiedToServer(String orderId) {
      Logger.debug("OrderStatusNotificationStore.Activation"
          , "onNotifiedServer() for Order@" + orderId);

      SharedPreferences.Editor editor = getPrefs().edit();

      // 1: activation notified to server.
      editor.putInt(orderId, 1);

      editor.apply();
    }

    /**
     * Records that the order was activated locally.
     * @param orderId The order id.
     */
    public static void markLocallyActivated(String orderId) {
      Logger.debug("OrderStatusNotificationStore.Activation"
          , "onLocalActivated() for Order@" + orderId);

      SharedPreferences.Editor editor = getPrefs().edit();

      // 0: only local activation recorded.
      editor.putInt(orderId, 0);

      editor.apply();
    }
  }
}
