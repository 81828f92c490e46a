/*
 * Builds and shows the app's alert dialogs: SIM slot selection before enabling an order,
 * confirmations for off-site activation, activation and pausing, a retry and help prompt, and a
 * plain message. Each public method does nothing when given a null context. Otherwise it swaps a
 * non-activity context for the live current activity through getActivityContext, so the dialog
 * attaches to a visible screen when there is one. Before show() each dialog gets FLAG_DIM_BEHIND
 * and, through applyWindowType, a window type when no activity hosts it. Button presses reach
 * callers through ConfirmListener, HelpListener and SlotSelectListener.
 */
package com.alnovia.roamingpay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.ui.widget.SelectableSlotView;
import com.alnovia.roamingpay.util.AutoTester;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;

import flyme.support.v7.app.AlertDialog;

import java.util.List;

public class DialogBuilder {
    /**
     * Adapts a dialog button press to ConfirmListener.onConfirm and ignores which button fired; a
     * null listener makes the press call nothing.
     */
    private static class ConfirmClickListener implements DialogInterface.OnClickListener {
        private ConfirmListener listener;

        private ConfirmClickListener(ConfirmListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * Same bridge as ConfirmClickListener, but for HelpListener.onHelp, used by the retry dialog's
     * help button.
     */
    private static class HelpClickListener implements DialogInterface.OnClickListener {
        private HelpListener listener;

        private HelpClickListener(HelpListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onHelp();
            }
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface HelpListener {
        void onHelp();
    }

    /**
     * onSlotSelected gets 0 for the first SIM slot and 1 for the second, or the last registered
     * slot when showSelectSimDialog skips its dialog; onCancel fires on a dialog cancel or on the
     * layout's cancel button.
     */
    public interface SlotSelectListener {
        void onSlotSelected(int i);

        void onCancel();
    }

    // Dialogs shown from a non-activity context need a system overlay window type
    private static void applyWindowType(Context context, AlertDialog dialog) {
        // A dialog that an Activity context hosts keeps its default window type; any other context
        // gets a type chosen by API level, with 26 as the dividing line.
        if (!(context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= 26) {
                dialog.getWindow().setType(2038);
            } else {
                dialog.getWindow().setType(2003);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private static String getSlotDisplayName(Context context, int slotId) {
        // Label for a slot that has no active subscription. It is non-empty, so with no
        // subscription it is returned even in debug mode.
        String displayName = "无 SIM 卡";
        SubscriptionInfo subInfo = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slotId);
        if (subInfo != null) {
            displayName = subInfo.getDisplayName().toString();
        }
        // A non-empty real name always wins. Only an empty display name with the dual-SIM debug
        // switch on falls through to fixed per-slot names: slot 0 gets the first, and every other
        // slot gets the second.
        if (!TextUtils.isEmpty(displayName) || !DebugHelper.dualSimSlotEnabled) {
            return displayName;
        }
        return slotId == 0 ? "中国移动" : "中国联通";
    }

    /**
     * Gets the SIM slot an order should use, either silently or through a two-slot dialog. For a
     * running order of service type 1, the slot last registered for the order's SIM card is
     * reported at once when the skip check below allows it. Otherwise the dialog keeps at most one
     * slot checked and leaves OK disabled until one is. For service type 1 it pre-checks the
     * preferred slot and may ask for a second confirmation before reporting the choice.
     */
    public static void showSelectSimDialog(Context context, final SlotSelectListener listener, final Order order) {
        LogUtils.debug("DialogBuilder", "showSelectSimDialog()");
        if (context != null) {
            final Context ctx = getActivityContext(context);
            if (1 == order.serviceType && order.isRunning()) {
                int slotId = SoftSimUtils.getLastRegisteredSlot(ctx, order.getSimCardId());
                boolean hasSoftSimCard = SoftSimUtils.hasIccCard(slotId);
                // True only when the registered slot and the other slot (0 and 1 swap) both hold a
                // card. Example: slotId 1 with cards in both slots gives true, so the dialog is
                // skipped; a card in slot 1 only gives false with hasSoftSimCard true, so the
                // dialog is shown.
                boolean bothSlotsHaveCard = hasSoftSimCard && SoftSimUtils.hasIccCard(slotId == 0 ? 1 : 0);
                // Skip the selection dialog when the registered slot can be used directly
                if (SoftSimUtils.isValidSlot(slotId) && (bothSlotsHaveCard || !hasSoftSimCard)) {
                    listener.onSlotSelected(slotId);
                    return;
                }
            }
            // Trial orders get a fixed title and hint. Other orders put the source-type label in
            // the title. For service type 1 they get a hint whose wording and highlighted phrase
            // depend on whether the order is running.
            boolean isTrial = order.isTrial();
            View view = View.inflate(ctx, R.layout.dlg_select_slot, null);
            TextView title = (TextView) view.findViewById(R.id.select_slot_dlg_title);
            TextView hintMsg = (TextView) view.findViewById(R.id.select_slot_hint_msg);
            final String label = UiUtils.getLabel(order.getSourceType());
            if (isTrial) {
                title.setText(R.string.nnw_purchase_slot_select_title);
                hintMsg.setText(R.string.nnw_purchase_slot_select_msg);
            } else {
                title.setText(ctx.getString(R.string.home_select_slot_dlg_title, label));
                if (order.serviceType == 1) {
                    if (order.isRunning()) {
                        String highlightPart = ctx.getString(R.string.home_select_slot_hint_msg_fore_highlight_activated);
                        // The highlighted phrase is put into the format string and also passed on
                        // its own, so UiUtils.highlightText can find that span in the finished
                        // text and colour it.
                        hintMsg.setText(UiUtils.highlightText(ctx.getString(R.string.home_select_slot_hint_msg_fore_activated, highlightPart, label, label), highlightPart, -16776961));
                    } else {
                        String highlightPart = ctx.getString(R.string.home_select_slot_hint_msg_fore_highlight_unactivated);
                        hintMsg.setText(UiUtils.highlightText(ctx.getString(R.string.home_select_slot_hint_msg_fore_unactivated, highlightPart, label, label), highlightPart, -16776961));
                    }
                } else {
                    hintMsg.setText(ctx.getString(R.string.home_select_slot_hint_msg, label, label));
                }
            }
            final SelectableSlotView slotView1 = (SelectableSlotView) view.findViewById(R.id.slot_view_1);
            final SelectableSlotView slotView2 = (SelectableSlotView) view.findViewById(R.id.slot_view_2);
            final ImageView slotIcon1 = (ImageView) slotView1.findViewById(R.id.slot_icon);
            final TextView slotName1 = (TextView) slotView1.findViewById(R.id.slot_name);
            final ImageView slotIcon2 = (ImageView) slotView2.findViewById(R.id.slot_icon);
            final TextView slotName2 = (TextView) slotView2.findViewById(R.id.slot_name);
            slotIcon1.setBackgroundResource(R.drawable.btn_bg_sim_slot1);
            slotIcon2.setBackgroundResource(R.drawable.btn_bg_sim_slot2);
            // Slots start with their carrier names. The check listener later shows the order label
            // on a checked slot and restores the carrier name when it is unchecked.
            slotName1.setText(getSlotDisplayName(ctx, 0));
            slotName2.setText(getSlotDisplayName(ctx, 1));
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            final AlertDialog slotSelectDlg = builder.a(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Forwards a cancel of the selection dialog to the caller, skipping a null
                    // listener.
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }).b();
            ((TextView) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not run the dialog's OnCancelListener, so this button calls
                    // onCancel itself before closing the dialog.
                    if (listener != null) {
                        listener.onCancel();
                    }
                    slotSelectDlg.dismiss();
                }
            });
            // Read once when the dialog opens, so the OK handler and the pre-check at the end use
            // the same slot.
            final int preferredSlotForCurrentPlmn = SoftSimUtils.getPreferredSlot(ctx, order.getSimCardId());
            final TextView okButton = (TextView) view.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With neither slot checked, the press only dismisses. selectedSlot is 1 when
                    // the second view is checked and 0 otherwise.
                    if (slotView2.isActivated() || slotView1.isActivated()) {
                        final int selectedSlot = slotView2.isActivated() ? 1 : 0;
                        if (order.serviceType == 1 && SoftSimUtils.isValidSlot(preferredSlotForCurrentPlmn)) {
                            boolean hasSoftSimCard = SoftSimUtils.hasIccCard(preferredSlotForCurrentPlmn);
                            boolean hasOtherCard = hasSoftSimCard && SoftSimUtils.hasIccCard(preferredSlotForCurrentPlmn == 0 ? 1 : 0);
                            String preferredSlotName = preferredSlotForCurrentPlmn == 0 ? "一" : "二";
                            String showSlotName = selectedSlot == 0 ? "一" : "二";
                            String preferredCarrierName = hasSoftSimCard ? DialogBuilder.getSlotDisplayName(ctx, preferredSlotForCurrentPlmn) : "";
                            String msg;
                            // Example with preferred slot 0. Choosing slot 1 gives the mismatch
                            // message naming slot one as preferred and slot two as chosen.
                            // Choosing slot 0 with a card in slot 0 and none in slot 1 gives the
                            // with-SIM message naming slot 0's carrier and the label. With cards
                            // in both slots, or none in the preferred slot, msg stays null and the
                            // choice is reported at once.
                            if (selectedSlot != preferredSlotForCurrentPlmn) {
                                msg = ctx.getString(R.string.home_select_slot_hint_msg_fore_confirm, preferredSlotName, showSlotName);
                            } else if (!hasOtherCard && hasSoftSimCard) {
                                msg = ctx.getString(R.string.home_select_slot_hint_msg_fore_confirm_withsim, showSlotName, preferredCarrierName, label);
                            } else {
                                msg = null;
                            }
                            if (msg != null) {
                                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(ctx, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
                                confirmBuilder.b(msg);
                                confirmBuilder.a("继续启用", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reports the slot and then closes the selection dialog,
                                        // which stayed open behind this confirmation.
                                        listener.onSlotSelected(selectedSlot);
                                        slotSelectDlg.dismiss();
                                    }
                                });
                                confirmBuilder.b(R.string.mc_cancel, null);
                                AlertDialog askDlg = confirmBuilder.b();
                                askDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                DialogBuilder.applyWindowType(ctx, askDlg);
                                askDlg.show();
                                // Returning here leaves the selection dialog open, so backing out
                                // of the confirmation lets the user pick again.
                                return;
                            }
                        }
                        // No confirmation is needed, so the slot is reported and control falls
                        // through to the dismiss below.
                        listener.onSlotSelected(selectedSlot);
                    }
                    slotSelectDlg.dismiss();
                }
            });
            slotSelectDlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            applyWindowType(ctx, slotSelectDlg);
            slotSelectDlg.show();
            // Called after show(), once the dialog has built its own content, so the inflated slot
            // layout replaces it.
            slotSelectDlg.setContentView(view);
            // Stays disabled until the check listener sees a checked slot.
            okButton.setEnabled(false);
            // Checking one slot unchecks the other. The changed slot shows the order label while
            // checked and its carrier name when unchecked, and OK is enabled while either slot is
            // checked.
            SelectableSlotView.OnCheckStateListener checkStateListener = new SelectableSlotView.OnCheckStateListener() {
                @Override
                public void onCheckStateChanged(View view, boolean isChecked) {
                    if (isChecked) {
                        if (view == slotView1) {
                            slotView2.setActivated(false);
                        }
                        if (view == slotView2) {
                            slotView1.setActivated(false);
                        }
                    }
                    int newState = view == slotView2 ? 1 : 0;
                    String simName = isChecked ? label : DialogBuilder.getSlotDisplayName(view.getContext(), newState);
                    if (newState != 0) {
                        slotName2.setText(simName);
                    } else {
                        slotName1.setText(simName);
                    }
                    okButton.setEnabled(slotView2.isActivated() || slotView1.isActivated());
                }
            };
            slotView1.setOnCheckStateListener(checkStateListener);
            slotView2.setOnCheckStateListener(checkStateListener);
            // The label is set here directly as well, so the slot name is right whether or not
            // setActivated notifies the check listener. The return only skips the slot-2 branch.
            if (order.serviceType == 1 && SoftSimUtils.isValidSlot(preferredSlotForCurrentPlmn)) {
                if (preferredSlotForCurrentPlmn == 0) {
                    slotView1.setActivated(true);
                    slotName1.setText(label);
                    return;
                }
                slotView2.setActivated(true);
                slotName2.setText(label);
            }
        }
    }

    /**
     * Asks the user to confirm activating an order outside its area. The message names the area
     * only when the name is non-empty and the area list is null or has at most one entry. Example:
     * a name with 3 areas gives the generic available-region text; a name with a null list keeps
     * the name.
     */
    public static void showOffsiteActivateDialog(Context context, Order order, ConfirmListener confirmListener) {
        if (context != null) {
            context = getActivityContext(context);
            String areaName = order.getAreaName();
            List areas = order.getAreaList();
            LogUtils.debug("DialogBuilder", "showOffsiteActivateDialog(), offsite activate order, area " + areaName + ", mcc: " + areas);
            if (TextUtils.isEmpty(areaName)) {
                areaName = context.getString(R.string.enable_order_available_region);
            } else if (!(areas == null || areas.size() <= 1)) {
                areaName = context.getString(R.string.enable_order_available_region);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            AlertDialog dialog = builder.b(context.getString(R.string.enable_order_disallow_offsite, new Object[]{areaName})).a(R.string.enable_order_confirm, new ConfirmClickListener(confirmListener)).b(android.R.string.cancel, null).b();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            applyWindowType(context, dialog);
            dialog.show();
        }
    }

    /**
     * Confirms an activation. The hint switches to the roaming-while-using-home text when
     * SoftSimUtils.isLatestSoftSimFlagged() is true.
     */
    public static void showActivateDialog(Context context, ConfirmListener confirmListener, boolean pauseOrder) {
        if (context != null) {
            context = getActivityContext(context);
            int hintResId = R.string.activate_order_with_using_order;
            if (SoftSimUtils.isLatestSoftSimFlagged()) {
                hintResId = R.string.enable_roaming_with_using_home;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            AlertDialog dialog = builder.a(hintResId).a(R.string.activate_always, new ConfirmClickListener(confirmListener)).b(R.string.mc_cancel, null).b();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            applyWindowType(context, dialog);
            dialog.show();
        }
    }

    /**
     * pauseOrder picks both the text and the confirm button. True gives the home-pause hint with
     * the label for source type 1 (the ternary inside that branch always yields 1) and an OK
     * button; false gives the generic pause hint with a pause button.
     */
    public static void showPauseOrderDialog(Context context, ConfirmListener confirmListener, boolean pauseOrder) {
        if (context != null) {
            String msg;
            context = getActivityContext(context);
            if (pauseOrder) {
                msg = context.getString(R.string.home_pause_order_hint, new Object[]{UiUtils.getLabel(pauseOrder ? 1 : 0)});
            } else {
                msg = context.getString(R.string.pause_order_hint);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            AlertDialog dialog = builder.b(msg).a(pauseOrder ? android.R.string.ok : R.string.pause_order, new ConfirmClickListener(confirmListener)).b(R.string.mc_cancel, null).a(true).b();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            applyWindowType(context, dialog);
            dialog.show();
        }
    }

    /**
     * Retry goes to confirmListener and help to helpListener. When the app is not in the
     * foreground, the app name is set as the title.
     */
    public static void showRetryDialog(Context context, String msg, ConfirmListener confirmListener, HelpListener helpListener) {
        if (context != null) {
            context = getActivityContext(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            AlertDialog dialog = builder.b(msg).a("重试", new ConfirmClickListener(confirmListener)).c("帮助", new HelpClickListener(helpListener)).b(R.string.mc_cancel, null).a(true).b();
            if (!UiUtils.isAppForeground()) {
                dialog.setTitle(R.string.app_name);
            }
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            applyWindowType(context, dialog);
            dialog.show();
        }
    }

    /**
     * Shows msg with one OK button and returns the dialog, or null for a null context. While
     * AutoTester reports a run in progress, the dialog closes itself after 3000 ms. new Handler()
     * binds to the calling thread's Looper, so the caller's thread must have one.
     */
    public static AlertDialog showMessageDialog(Context context, String msg) {
        if (context == null) {
            return null;
        }
        context = getActivityContext(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        final AlertDialog toast = builder.a(android.R.string.ok, null).b(msg).b();
        toast.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        applyWindowType(context, toast);
        toast.show();
        if (AutoTester.isInProgress()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.dismiss();
                }
            }, 3000);
        }
        return toast;
    }

    /**
     * Returns an Activity context unchanged. Otherwise it returns BaseActivity's current activity,
     * unless that activity is absent, finishing or destroyed; then the original context is kept,
     * and applyWindowType gives the dialog its non-activity window type.
     */
    private static Context getActivityContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        Activity activity = BaseActivity.getCurrentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return context;
        }
        return activity;
    }
}
