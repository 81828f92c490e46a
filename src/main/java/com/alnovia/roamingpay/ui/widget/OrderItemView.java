/*
 * Renders one order from the history list as a card with an area icon, titles, remaining, status
 * and expiration rows, and up to two footer buttons. create builds the view, stores the listener
 * and calls bind, which records the order id and source type and then fills each section in turn.
 * Clicks do not reuse the bound order object: onClick and onLongClick look the order up again by
 * the stored id, so a click reaches the listener only while a history manager still holds that id.
 * The area icon may load later, so the view registers an icon listener on the area and removes it
 * on rebind and on detach.
 */
package com.alnovia.roamingpay.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.softsim.SimStateManager;
import com.alnovia.roamingpay.ui.OrderStateChecks;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;

import java.util.List;

/**
 * item view for history order list
 */
public class OrderItemView extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Callbacks fired from onClick and onLongClick with the order freshly looked up by id. The
	 * stop, left and right callbacks come from the two footer text views, not from the whole card.
	 */
	public static interface OrderItemListener {

		public void onItemClick(Order order);

		public void onStopClick(Order order);

		public void onLeftButtonClick(Order order);

		public void onRightButtonClick(Order order);

		public void onItemLongClick(Order order);

	}

	/**
	 * Null until create sets it. While it is null, clicks are ignored and long clicks are consumed
	 * without any callback.
	 */
	private OrderItemListener listener;

	private View rootView;

	private ImageView iconView;

	private TextView primaryTitleView, secondaryTitleView;

	// ------------------------status_row_layout
	private TextView statusLabelView, statusValueView;
	// ------------------------remaining_row_layout
	private TextView remainingLabelView, remainingValueView;
	// -------------------------expiration_row_layout
	private TextView expirationLabelView, expirationValueView;

	private ButtonPanel buttonPanel;

	/**
	 * Wraps the footer layout that holds the left and right buttons. The panel hides itself
	 * whenever neither button is visible, so callers only toggle single buttons and the panel
	 * follows.
	 */
	private static class ButtonPanel {

		private RelativeLayout layout;
		private View leftButton;
		private TextView leftText;
		private View rightButton;
		private TextView rightText;
		private View divider;

		/**
		 * Click listeners go on the inner text views, so onClick receives the ids btn_left_text
		 * and btn_right_text rather than the ids of the button containers.
		 */
		private ButtonPanel(RelativeLayout layout, View.OnClickListener clicker) {
			this.layout = layout;
			leftButton = layout.findViewById(R.id.order_item_btn_left);
			leftText = (TextView) leftButton.findViewById(R.id.btn_left_text);
			leftText.setOnClickListener(clicker);
			rightButton = layout.findViewById(R.id.order_item_btn_right);
			rightText = (TextView) rightButton.findViewById(R.id.btn_right_text);
			rightText.setOnClickListener(clicker);
			divider = layout.findViewById(R.id.order_item_buttons_divider);
		}

		private void setVisible(boolean value) {
			layout.setVisibility(value ? View.VISIBLE : View.GONE);
		}

		/**
		 * Recomputes the panel from the current button visibility. For example, left VISIBLE and
		 * right GONE hides the divider but keeps the panel, and both GONE hides the whole panel.
		 * INVISIBLE counts as not visible here.
		 */
		private void updateDivider() {
			boolean leftVisible = (leftButton.getVisibility() == View.VISIBLE);
			boolean rightVisible = (rightButton.getVisibility() == View.VISIBLE);
			if (leftVisible && rightVisible) {
				divider.setVisibility(View.VISIBLE);
				setVisible(true);
			} else if (leftVisible) {
				divider.setVisibility(View.GONE);
				setVisible(true);
			} else if (rightVisible) {
				divider.setVisibility(View.GONE);
				setVisible(true);
			} else {
				setVisible(false);
			}
		}

		private void setLeftVisibility(int visibility) {
			leftButton.setVisibility(visibility);
			updateDivider();
		}

		private void setLeftTextColor(int color) {
			leftText.setTextColor(color);
		}

		private void setLeftText(CharSequence text) {
			leftText.setText(text);
		}

		/**
		 * Sets both the container and its text, because the text view is the one that carries the
		 * click listener.
		 */
		private void setLeftEnabled(boolean enable) {
			leftButton.setEnabled(enable);
			leftButton.setClickable(enable);
			leftText.setEnabled(enable);
			leftText.setClickable(enable);
		}

		private void setRightVisibility(int visibility) {
			rightButton.setVisibility(visibility);
			updateDivider();
		}

		private void setRightTextColor(int color) {
			rightText.setTextColor(color);
		}

		private void setRightText(CharSequence text) {
			rightText.setText(text);
		}

		private void setRightEnabled(boolean enable) {
			rightButton.setEnabled(enable);
			rightButton.setClickable(enable);
			rightText.setEnabled(enable);
			rightText.setClickable(enable);
		}

	}

	/**
	 * Inflates the layout into this view itself and caches each child the bind methods need. The
	 * root click and long-click listeners feed onClick and onLongClick.
	 */
	public OrderItemView(Context context) {
		super(context);
		rootView = View.inflate(context, R.layout.order_item_view, this);
		setBackgroundResource(R.drawable.order_item_bg);
		rootView.setClickable(true);
		rootView.setOnClickListener(this);
		rootView.setOnLongClickListener(this);

		iconView = (ImageView) rootView
				.findViewById(R.id.order_item_icon);

		primaryTitleView = (TextView) rootView
				.findViewById(R.id.order_item_title_primary);
		secondaryTitleView = (TextView) rootView
				.findViewById(R.id.order_item_title_secondary);
		statusLabelView = (TextView) rootView
				.findViewById(R.id.order_item_status_label);
		statusValueView = (TextView) rootView
				.findViewById(R.id.order_item_status_value);
		expirationLabelView = (TextView) rootView
				.findViewById(R.id.order_item_expiration_date_label);
		expirationValueView = (TextView) rootView
				.findViewById(R.id.order_item_expiration_date_value);
		remainingLabelView = (TextView) rootView
				.findViewById(R.id.order_item_remaining_label);
		remainingValueView = (TextView) rootView
				.findViewById(R.id.order_item_remaining_value);

		buttonPanel = new ButtonPanel(
				(RelativeLayout) rootView.findViewById(R.id.order_item_buttons),
				this);
	}

	/**
	 * Hides the remaining row together with the divider that follows it, so a hidden row leaves no
	 * stray separator. The status row below does the same with its own divider.
	 */
	private void setRemainingRowVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.remaining_row_layout).setVisibility(
				visibility);
		rootView.findViewById(R.id.divider_row2_row3).setVisibility(visibility);
	}

	private void setStatusRowVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.status_row_layout).setVisibility(visibility);
		rootView.findViewById(R.id.divider_row3_row4).setVisibility(visibility);
	}

	private void setExpirationRowVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		rootView.findViewById(R.id.expiration_row_layout).setVisibility(
				visibility);
	}

	/**
	 * orderId and orderType are this view's only link back to its order. The click handlers use
	 * them to fetch the current order from HistoryOrderManager.
	 */
	private String orderId;

	private int orderType;

	/**
	 * orderType must be set before bindTitle runs, because applyAreaIcon checks it. The order is
	 * also stored as the view tag.
	 */
	public void bind(Order order) {
		orderId = order.orderId;
		orderType = order.getSourceType();
		setTag(order);

		bindTitle(order);
		bindRemaining(order);
		bindStatus(order);
		bindExpiration(order);
		bindFooter(order);
	}

	/**
	 * Id of the area whose icon listener this view may be registered on, used to find and
	 * unregister that listener on rebind and on detach. It stays 0 until an order with a roaming
	 * area is bound.
	 */
	private long areaId;

	private void bindTitle(Order order) {
		RoamingArea roamingArea = order.getRoamingArea();
		if (roamingArea != null) {
			// Before switching areas, unregisters from every area matching the previous id, so a
			// reused view is not repainted by an old area's icon load.
			List<RoamingArea> oldAreas = ContinentsList.getInstance().findAreas(areaId);
			if (oldAreas != null) {
				for (RoamingArea oldArea : oldAreas) {
					oldArea.removeIconListener(areaListener);
				}
			}
			areaId = roamingArea.id;
			applyAreaIcon(roamingArea);
		}

		int primaryTitleColor = getTitleColor(order);
		primaryTitleView.setTextColor(primaryTitleColor);
		primaryTitleView.setText(UiUtils.buildOrderTitle(order, true));
		primaryTitleView.setTextColor(getSecondaryColor(order));

		// The secondary title line collapses when the suite name is null or empty.
		String suiteName = order.getSuiteName();
		if (!TextUtils.isEmpty(suiteName)) {
			secondaryTitleView.setText(suiteName);
			secondaryTitleView.setVisibility(View.VISIBLE);
		} else {
			secondaryTitleView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the row only for orders active on the server in a matching cycle state. A trial order
	 * that is unactivated shows usedAmount, and an activated one shows its reserved quota, both
	 * followed by the cycle's time unit. Any other case hides the row and skips the coloring.
	 */
	private void bindRemaining(Order order) {
		if (!order.isServerActive()) {
			setRemainingRowVisible(false);
			return;
		}

		int cycleType = order.getSuiteCycleType();
		if (order.isTrialAllowed() && OrderStateChecks.isUnactivated(cycleType)) {
			remainingLabelView.setText(R.string.rest_flow);
			remainingValueView.setText(order.usedAmount
					+ UiUtils.getTimeUnit(cycleType));
		} else if (OrderStateChecks.isActivated(cycleType)) {
			// remaining
			remainingLabelView.setText("剩余通话时长:");
			remainingValueView.setText(order.getReservedQuota()
					+ UiUtils.getTimeUnit(cycleType));
		} else {
			setRemainingRowVisible(false);
			return;
		}

		remainingLabelView.setTextColor(getSecondaryColor(order));
		remainingValueView.setTextColor(getSecondaryColor(order));

		setRemainingRowVisible(true);
	}

	/**
	 * With fake data enabled, type 0 orders get a fixed picture instead of the area icon.
	 * Otherwise a bitmap that is already loaded is shown, and an icon that is not ready registers
	 * the listener so onAreaIconChange can apply it later.
	 */
	private void applyAreaIcon(RoamingArea area) {
		if (DebugHelper.fakeDataEnabled && orderType == 0) {
			iconView.setImageResource(R.drawable.pic_personal);
			return;
		}

		if (area != null) {
			if (area.icon != null) {
				iconView.setImageBitmap(area.icon);
				iconView.setBackgroundResource(R.drawable.bg_area_icon);
			}
			if (!area.iconReady) {
				registerAreaListener(area);
			}
		}
	}

	private void bindStatus(Order order) {
		statusLabelView.setText(R.string.history_order_status);
		statusLabelView.setTextColor(getSecondaryColor(order));

		statusValueView.setText(UiUtils.getOrderStatusResId(order));
		statusValueView.setTextColor(getStatusColor(order));

		setStatusRowVisible(true);
	}

	/**
	 * Orders that are waiting for activation or carry the listed server or local status codes show
	 * their activation expiry (expirationTime). Others show endTime. When formatDate returns null,
	 * the value text keeps whatever it held before.
	 */
	private void bindExpiration(Order order) {
		boolean unactivate = order.isWaitingActivation()
				|| order.getStatusInServer() == 4
				|| order.getStatus() == 7
				|| order.getStatus() == 8
				|| order.getStatus() == 3;
		String date = unactivate ? UiUtils.formatDate(order.expirationTime)
				: UiUtils.formatDate(order.endTime);
		int labelRes = unactivate ? R.string.history_order_activate_expired_time
				: R.string.history_order_end_time;

		expirationLabelView.setText(labelRes);
		if (date != null) {
			expirationValueView.setText(date);
		}

		int color = getSecondaryColor(order);
		expirationLabelView.setTextColor(color);
		expirationValueView.setTextColor(color);

		setExpirationRowVisible(true);
	}

	private void bindFooter(Order order) {
		bindLeftButton(order);
		bindRightButton(order);
	}

	/**
	 * Returns null for a null context or order. The listener is set before bind so the view is
	 * complete when it is returned.
	 */
	public static View create(Context context, Order order, OrderItemListener l) {
		if (context == null || order == null) {
			return null;
		}
		OrderItemView view = new OrderItemView(context);
		view.listener = l;
		view.bind(order);
		return view;
	}

	// re-enables the right button some time after it was clicked
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Fires 3500 ms after a right-button tap (message 1). The button comes back enabled only
		// if no order is active, the same rule bindRightButton uses.
		@Override
		public void handleMessage(Message msg) {
			buttonPanel.setRightEnabled(!OrderManager
					.hasActiveOrder());
		}
	};

	/**
	 * A missing order only logs a warning. The left text acts as force-stop when the order is
	 * activating on the default slot with that slot loaded, mirroring bindLeftButton, and
	 * otherwise as stop for orders with inUse set. The right text fires its callback and then
	 * disables itself until the delayed message, which blocks repeated taps.
	 */
	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}

		Order order = HistoryOrderManager.getManagerForType(orderType)
				.findOrderById(orderId);
		if (order == null) {
			LogUtils.warn("OrderItemView", "onClick() order is null for " + orderId);
			return;
		}

		if (rootView == v) {
			listener.onItemClick(order);
		} else if (v.getId() == R.id.btn_left_text) {
			if (OrderManager.isStatusActivating(order) && OrderManager.isOrderOnDefaultSlot(order)
					&& SimStateManager.getInstance().isSlotLoaded(order.activatedSlotId)) {
				listener.onLeftButtonClick(order);
			} else if (order.inUse) {
				listener.onStopClick(order);
			}
		} else if (v.getId() == R.id.btn_right_text) {
			listener.onRightButtonClick(order);
			buttonPanel.setRightEnabled(false);
			handler.sendEmptyMessageDelayed(1, 3500);
		} else {
			LogUtils.warn("OrderItemView", "onClick() " + v);
		}

	}

	/**
	 * Always returns true, so the long press is consumed. Unlike onClick, it ignores orderType and
	 * searches the main manager first, then the overseas manager.
	 */
	@Override
	public boolean onLongClick(View v) {
		logDebug("onLongClick() " + v);
		if (listener == null) {
			return true;
		}

		Order order = HistoryOrderManager.getMain().findOrderById(orderId);
		if(order == null) {
			order = HistoryOrderManager.getOverseas().findOrderById(orderId);
		}
		if (order != null) {
			listener.onItemLongClick(order);
		}

		return true;
	}

	/**
	 * For type 0 orders, reapplies the icon on attach. This also adds the icon listener again,
	 * which detach removed, if the icon is still not ready.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (orderType == 0) {
			RoamingArea roamongArea = ContinentsList.getInstance().findArea(
					areaId);
			applyAreaIcon(roamongArea);
		}
	}

	/**
	 * Undoes both asynchronous hooks: the icon listeners on every area with the current id, and
	 * any pending re-enable message for the right button.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		List<RoamingArea> areas = ContinentsList.getInstance().findAreas(areaId);
		if (areas != null) {
			for (RoamingArea roaminArea : areas) {
				roaminArea.removeIconListener(areaListener);
			}
		}
		handler.removeMessages(1);
	}

	/**
	 * A single listener instance is shared by the add and remove calls, so removeIconListener gets
	 * the same object that addIconListener received.
	 */
	private ContentLoader.EmptyContentListener areaListener = new ContentLoader.EmptyContentListener() {

		// The icon is applied only once a bitmap exists.
		@Override
		public void onAreaIconChange(RoamingArea area) {
			logDebug("onAreaIconChange " + area.name);
			if (area.icon != null) {
				applyAreaIcon(area);
			}
		}

	};

	private void registerAreaListener(RoamingArea roaminArea) {
		if (roaminArea != null) {
			roaminArea.addIconListener(areaListener);
		}
	}

	private static void logDebug(String m) {
		if (LogUtils.verboseEnabled) {
			LogUtils.debug("OrderItemView", m);
		}
	}

	/**
	 * The first matching case wins. isUsing gives black 40, status 8 gives red, an inactive order
	 * gives black 30, and anything else gets the theme color.
	 */
	private int getStatusColor(Order order) {
		int colorId = order.isUsing() ? R.color.black_40
				: 8 == order.getStatus() ? R.color.text_color_red
						: order.isInactive() ? R.color.black_30
								: R.color.current_theme_color;
		return getResources().getColor(colorId);
	}

	private int getTitleColor(Order order) {
		int colorId = order.isInactive() ? R.color.black_30
				: R.color.text_color_black;
		return getResources().getColor(colorId);
	}

	private int getSecondaryColor(Order order) {
		int colorId = order.isInactive() ? R.color.black_30
				: R.color.text_color_black_60;
		return getResources().getColor(colorId);
	}

	/**
	 * Greys out the status button text when the IMSI is missing, the order is inactive or any
	 * order is active. These are the same cases in which bindRightButton disables that button.
	 */
	private int getValueColor(Order order) {
		int colorId = order.isImsiMissed() || order.isInactive()
				|| OrderManager.hasActiveOrder() ? R.color.black_30
				: order.isUsing() ? R.color.text_color_black_40
						: R.color.current_theme_color;
		return getResources().getColor(colorId);
	}

	private int getRefundButtonColor(Order order) {
		int colorId = 8 == order.getStatus() ? R.color.text_color_red
				: R.color.text_color_black_40;
		return getResources().getColor(colorId);
	}

	private void bindLeftButton(Order order) {
		// Shows the left button as a force-stop button and returns early.
		if (OrderManager.isStatusActivating(order) && OrderManager.isOrderOnDefaultSlot(order)
				&& SimStateManager.getInstance().isSlotLoaded(order.activatedSlotId)) {
			buttonPanel.setLeftVisibility(View.VISIBLE);
			buttonPanel.setLeftEnabled(true);
			buttonPanel.setLeftText("强制停用");
			buttonPanel.setLeftTextColor(getRefundButtonColor(order));

			return;
		}

		// Otherwise the button is a refund request, shown only when inUse is set, isUsing is false
		// and the status is not changing. In every other case it is hidden.
		boolean visible = order.inUse && !order.isUsing() && !OrderManager.isStatusChanging(order);
		buttonPanel.setLeftVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			buttonPanel.setLeftEnabled(true);
			buttonPanel.setLeftText(getResources().getString(
					R.string.request_refund));
			buttonPanel.setLeftTextColor(getRefundButtonColor(order));
		}
	}

	/**
	 * Three cases are checked in order: activate, authentication, then status. Activation applies
	 * when the order is neither activating nor deactivating and sits on the default slot. An
	 * inactive order also needs its manager to hold no active order of the same subtype. The
	 * button is visible when activation applies or the order is available.
	 */
	private void bindRightButton(Order order) {
		Resources resources = getResources();

		// activate
		boolean activateEnabled = !order.isActivating()
				&& !order.isDeactivating()
				&& OrderManager.isOrderOnDefaultSlot(order);
		if (activateEnabled && order.isInactive()) {
			activateEnabled = !HistoryOrderManager
		            .getManagerForType(order.getSourceType())
					.hasActiveOrderOfType(order.getSubType());
		}
		boolean visible = activateEnabled || order.isAvailable();
		buttonPanel.setRightVisibility(visible ? View.VISIBLE : View.GONE);
		// The activate button can be tapped only while no order is active anywhere.
		if (activateEnabled) {
			buttonPanel.setRightEnabled(!OrderManager.hasActiveOrder());
			buttonPanel.setRightText(resources
					.getString(R.string.history_order_state_enabled));
			buttonPanel.setRightTextColor(resources
					.getColor(R.color.text_color_black_40));
			return;
		}

		// auth
		if (order.isSpecialSubType()
				&& !UserInfo.getInstance().isAuthenticated()) {
			// Reached only when activation does not apply. The visibility set above then equals
			// isAvailable, so the auth prompt appears only for available orders.
			buttonPanel.setRightEnabled(true);
			buttonPanel.setRightText(resources
					.getString(R.string.home_auth_undo));
			buttonPanel.setRightTextColor(resources
					.getColor(R.color.current_theme_color));
			return;
		}

		// status
		if (visible) {
		    // Disabled when the IMSI is missing or another order is active.
		    buttonPanel.setRightEnabled(
		            !order.isImsiMissed() && !OrderManager.hasActiveOrder());
		    buttonPanel.setRightText(UiUtils.getStatusText(order.getStatus()));
		    buttonPanel.setRightTextColor(getValueColor(order));
		}
	}
}
