/*
 * Renders one order as a card with an area icon and title, a second row of two label/value cells,
 * a third row holding status and expiry date, and a bottom bar with up to two buttons. bindOrder
 * is the entry point that refreshes every part from an Order. Before binding, it swaps a package
 * order for the current order of the same subtype from HomeDataUtils, and package cards hide the
 * third row. Between binds the view keeps only the order id, roaming type and subtype. Clicks look
 * the order up again by that id and pass it to OrderActionListener. An area icon that is not ready
 * yet arrives later through a listener that is registered on the area and removed on rebind and on
 * detach.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.ui.OrderStateChecks;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;

import java.util.Calendar;
import java.util.List;

/**
 * Build instances with createItem so the listener is set before the first bind; with the plain
 * constructor the listener stays null and onClick ignores every click.
 */
public class RootOrderItemView extends LinearLayout implements View.OnClickListener {

	/**
	 * Each callback receives the order found by id in HistoryOrderManager at click time, not the
	 * object that was passed to bindOrder.
	 */
	public interface OrderActionListener {
		void onRightButtonClick(Order order);

		void onLeftButtonClick(Order order);

		void onItemClick(Order order);
	}

	/**
	 * Holds the bottom row: a left text button and a right OrderActionButton, each in its own
	 * container, with a divider between them. Both buttons report clicks to the outer view.
	 */
	private static class ButtonBar {

		private RelativeLayout container;
		private View leftContainer;
		private TextView leftButton;
		private View rightContainer;
		private OrderActionButton rightButton;
		private View divider;

		private ButtonBar(RelativeLayout buttonBarLayout,
				OnClickListener clickListener) {
			container = buttonBarLayout;

			leftContainer = container.findViewById(R.id.order_item_btn_left);
			leftButton = (TextView) leftContainer
					.findViewById(R.id.btn_left_text);
			leftButton.setOnClickListener(clickListener);

			rightContainer = container.findViewById(R.id.order_item_btn_right);
			rightButton = (OrderActionButton) rightContainer
					.findViewById(R.id.btn_right_text);
			rightButton.setOnClickListener(clickListener);

			divider = container.findViewById(R.id.order_item_buttons_divider);
		}

		private void setVisible(boolean visible) {
			container.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/**
		 * The divider shows only when both sides are visible. With exactly one side visible the
		 * bar stays shown without the divider, and with neither side visible the whole bar is set
		 * GONE. Each side's visibility setter calls this, so the bar always reflects the latest
		 * change.
		 */
		private void updateDivider() {
			boolean leftVisible = leftContainer.getVisibility() == View.VISIBLE;
			boolean rightVisible = rightContainer.getVisibility() == View.VISIBLE;
			if (leftVisible && rightVisible) // 左右都显示，显示分隔线
			{
				divider.setVisibility(View.VISIBLE);
			} else if (leftVisible) // 只有左边显示，隐藏分隔线
			{
				divider.setVisibility(View.GONE);
			} else if (rightVisible) // 只有右边显示，隐藏分隔线
			{
				divider.setVisibility(View.GONE);
			} else {
				// 左右都不显示，整个BottomButtons一起隐藏
				setVisible(false);
				return;
			}

			setVisible(true);
		}

		private void setLeftVisibility(int visibility) {
			leftContainer.setVisibility(visibility);
			updateDivider();
		}

		private void setLeftTextColor(int color) {
			leftButton.setTextColor(color);
		}

		private void setLeftText(CharSequence text) {
			leftButton.setText(text);
		}

		/**
		 * Sets both the container and the inner text view, so the enabled and clickable state is
		 * the same on the outer touch area and on the text.
		 */
		private void setLeftEnabled(boolean b) {
			leftContainer.setEnabled(b);
			leftContainer.setClickable(b);
			leftButton.setEnabled(b);
			leftButton.setClickable(b);
		}

		private void setRightVisibility(int visibility) {
			rightContainer.setVisibility(visibility);
			updateDivider();
		}

		private void setRightTextColor(int color) {
			rightButton.setTextColor(color);
		}

		private void setRightText(CharSequence text) {
			rightButton.setText(text);
		}

		private void setRightEnabled(boolean b) {
			rightContainer.setEnabled(b);
			rightContainer.setClickable(b);
			rightButton.setEnabled(b);
			rightButton.setClickable(b);
		}

		/**
		 * Turning on starts updates only if the button is not already running and reports idle, so
		 * a second call with true starts nothing new. Turning off cancels updates and refreshes
		 * the text once if the button still reports running afterwards.
		 */
		private void setRightActive(boolean active) {
			if (active) {
				if (rightButton.isRunning() || !canShowRightAction()) {
					return;
				}

				rightButton.startUpdates();
			} else {
				rightButton.cancelUpdates();
				if (rightButton.isRunning()) {
					rightButton.refreshText();
				}
			}
		}

		/**
		 * updateRightButton writes the static state text and binds the order only when this
		 * returns true.
		 */
		private boolean canShowRightAction() {
			return rightButton.isIdle();
		}

		private void bindRightAction(Order order) {
			rightButton.checkAndUpdateText(order);
		}

	}

	/**
	 * A single shared listener instance, so bindTitle and onDetachedFromWindow can remove exactly
	 * the listener that applyAreaIcon added. It redraws the icon only when the area now has a
	 * non-null bitmap.
	 */
	private ContentLoader.EmptyContentListener areaIconListener = new ContentLoader.EmptyContentListener() {

		@Override
		public void onAreaIconChange(RoamingArea area) {
			logDebug("onAreaIconChange " + area.name);
			if (area.icon != null) {
				applyAreaIcon(area);
			}
		}

	};

	/**
	 * Id of the area shown in the title. It is 0 until the first bind. It is used to unregister
	 * the icon listener before a new area is bound and on detach, and to find the area again on
	 * attach.
	 */
	private long areaId;
	/**
	 * Taken from the order's source type. It selects the HistoryOrderManager used in onClick, and
	 * the value 0 enables the fake-data icon and the icon refresh on attach.
	 */
	private int roamingType;
	private int suiteSubType;
	private String orderId;

	private View contentView;

	private ImageView iconView;
	private TextView titleView;

	private View row2Layout;
	private LabelValueRow row2Left;
	private LabelValueRow row2Right;

	private View row3Layout;
	private LabelValueRow row3Left;
	private LabelValueRow row3Right;

	private ButtonBar bottomButtons;

	private OrderActionListener listener;

	public RootOrderItemView(Context context) {
		super(context);

		contentView = inflate(context, R.layout.root_order_item_view, this);
		setBackgroundResource(R.drawable.order_item_bg);
		contentView.setClickable(true);
		contentView.setOnClickListener(this);

		// title layout
		iconView = (ImageView) contentView.findViewById(R.id.order_item_icon);
		titleView = (TextView) contentView
				.findViewById(R.id.order_item_title_primary);

		// row2 layout
		row2Layout = contentView.findViewById(R.id.row2_layout);
		row2Left = new LabelValueRow((ViewGroup) contentView
				.findViewById(R.id.row2_left));
		row2Left.setGravity(Gravity.START);

		row2Right = new LabelValueRow((ViewGroup) contentView
				.findViewById(R.id.row2_right));
		row2Right.setGravity(Gravity.END);

		// row3 layout
		row3Layout = contentView.findViewById(R.id.row3_layout);
		row3Left = new LabelValueRow((ViewGroup) contentView
				.findViewById(R.id.row3_left));
		row3Left.setGravity(Gravity.START);

		row3Right = new LabelValueRow((ViewGroup) contentView
				.findViewById(R.id.row3_right));
		row3Right.setGravity(Gravity.END);

		// Bottom button layout
		bottomButtons = new ButtonBar(
				(RelativeLayout) contentView
						.findViewById(R.id.bottom_buttons_layout), this);
	}

	/**
	 * Type and subtype are read before a package order is replaced, so they describe the passed
	 * order. If HomeDataUtils has no current order for the subtype, the method returns early, and
	 * orderId, the tag and every view keep the values from the previous bind.
	 */
	public void bindOrder(Order order) {
		roamingType = order.getSourceType();
		suiteSubType = order.getSubType();
		if (order.isPackage()) {
			order = HomeDataUtils.getCurrentOrder(order.getSubType());
		}

		if (order == null) {
			return;
		}

		orderId = order.orderId;
		setTag(orderId);

		bindTitle(order);

		bindRows(order);

		// Only non-package orders get the status and expiry row; package cards keep row 3 hidden.
		if (!order.isPackage()) {
			bindStatusRow(order);
			bindExpiryRow(order);
			row3Layout.setVisibility(VISIBLE);
		} else {
			row3Layout.setVisibility(GONE);
		}

		bindButtons(order);

	}
	
	public int getRoamingType() {
		return roamingType;
	}
	
	public int getSuiteSubType() {
		return suiteSubType;
	}
	
	public String getOrderId() {
		return orderId;
	}

	/**
	 * Before switching areas, the icon listener is removed from every area matching the previous
	 * areaId, so a reused view stops receiving icon callbacks for an area it no longer shows. When
	 * the order has no area, areaId and the icon keep their previous values.
	 */
	private void bindTitle(Order order) {
		final RoamingArea area = order.getRoamingArea();
		if (area != null) {
			List<RoamingArea> oldAreas = ContinentsList.getInstance().findAreas(areaId);
			if (oldAreas != null) {
				for (RoamingArea oldArea : oldAreas) {
					oldArea.removeIconListener(areaIconListener);
				}
			}
			areaId = area.id;
			applyAreaIcon(area);
		}

		final int titleColor = titleColor(order);
		titleView.setTextColor(titleColor);
		if (order.isPackage()) {
			titleView.setText(order.getDisplayName());
		} else {
			titleView.setText(UiUtils.buildOrderTitle(order, true));
		}
	}

	/**
	 * Row 2 is cleared first because several branches fill only some cells or return early.
	 * Package orders show home-data figures. For other orders the cycle type is checked in this
	 * order: unactivated, activated, usable. If none of these match, the visibility of row 2 is
	 * left as it was.
	 */
	private void bindRows(Order order) {
		final int cycleType = order.getSuiteCycleType();
		boolean isPackage = order.isPackage();

		// 重置数据
		row2Left.setLabel("");
		row2Left.setValue("");
		row2Right.setLabel("");
		row2Right.setValue("");

		if (isPackage) {
			row2Layout.setVisibility(VISIBLE);

			row2Left.setLabel(R.string.home_remaining_data);
			row2Left.setValue(formatLongValue(
					HomeDataInfo.getInstance(order.getSubType()).getUsed(),
					" M"));

			// Only the month and day of month are compared with the current time, not the year.
			// Example: on 10 March, an expiry of 10 March gives the today label and 25 March gives
			// the this-month label. An expiry of 3 April gives no label, and the right cell falls
			// through to the remaining-data figures below.
			long time = HomeDataInfo.getInstance(order.getSubType())
					.getOverTime();
			final Calendar c = Calendar.getInstance();
			int currentMonth = c.get(Calendar.MONTH);
			int currentDate = c.get(Calendar.DATE);
			c.setTimeInMillis(time);
			boolean isThisMonth = currentMonth == c.get(Calendar.MONTH);
			CharSequence label = "";
			if (isThisMonth) {
				if (currentDate == c.get(Calendar.DATE)) {
					label = "今天";
				} else {
					label = "本月有效";
				}
			}
			if (isThisMonth) {
				row2Right.setLabel("有效期");
				CharSequence value = UiUtils.styleKeywords(label
						.toString(), label.toString(), "", 0, 0,
						getResources().getDimensionPixelOffset(
								R.dimen.root_orders_item_title_textSize), 0,
						null, null);
				value = UiUtils.boldSubstring(value, label);
				row2Right.setValue(value);
				return;
			}
			// Outside the current month, the right cell shows the CN instance's quota when
			// remaining data is zero or less and the quota is positive, and shows the remaining
			// data otherwise. Example: data 0 and quota 200 shows "200 M"; data 0 and quota 0
			// shows "0 M".
			HomeDataInfo cnHomeDataInfo = HomeDataInfo.getCnInstance();
			long remainingData = cnHomeDataInfo.getRemainingData();
			long remainingQuota = cnHomeDataInfo.getRemainingQuota();
			if (remainingData <= 0 && remainingQuota > 0) {
				row2Right.setLabel(R.string.home_remaining_data_used);
				row2Right.setValue(formatLongValue(remainingQuota,
						" M"));
			} else {
				row2Right.setLabel(R.string.home_remaining_data_lastmonth);
				row2Right.setValue(formatLongValue(remainingData,
						" M"));
			}

			return;
		}

		// In this branch the right cell also checks isActivated, and shows a minutes value if it
		// is true or a megabyte value if it is false.
		if (OrderStateChecks.isUnactivated(cycleType)) {
			row2Layout.setVisibility(VISIBLE);

			row2Left.setLabel("剩余流量");
			row2Left.setValue(formatLongValue(order.getUsedAmount(),
					" M"));

			if (OrderStateChecks.isActivated(cycleType)) {
				row2Right.setLabel("剩余通话时长");
				row2Right.setValue(formatLongValue(order.getReservedQuota(),
						" 分钟"));
			} else {
				row2Right.setLabel("已使用流量");
				row2Right.setValue(formatLongValue(order.getRemainingAmount(),
						" M"));
			}
		} else if (OrderStateChecks.isActivated(cycleType)) {
			row2Layout.setVisibility(VISIBLE);

			row2Left.setLabel("剩余通话时长");
			row2Left.setValue(formatLongValue(order.getReservedQuota(),
					" 分钟"));

			row2Right.setLabel("已用通话时长");
			row2Right.setValue(formatLongValue(order.getRemainingQuota(),
					" 分钟"));
		} else if (OrderStateChecks.isUsable(cycleType)) {
			// Usable orders hide row 2 entirely.
			row2Layout.setVisibility(GONE);
		}
	}

	private CharSequence formatLongValue(long value, String unit) {
		return formatDigitValue(String.valueOf(value), unit);
	}

	/**
	 * Example: value "1024" with unit " M" gives "1024 M", where "1024" is bold at the digit text
	 * size and " M" is at 12sp.
	 */
	private CharSequence formatDigitValue(String value, String unit) {
		// 数值加粗，单位使用12sp字体
		CharSequence valueText = UiUtils.styleKeywords(value + unit, value,
				unit, 0, 0, getResources().getDimensionPixelOffset(
						R.dimen.root_orders_item_digit_textSize),
				getResources().getDimensionPixelOffset(R.dimen.text_size_12sp),
				null, null);
		valueText = UiUtils.boldSubstring(valueText, value);
		return valueText;
	}

	/**
	 * With fake data enabled and roaming type 0, a fixed picture replaces the area icon. Otherwise
	 * a ready bitmap is drawn on the area icon background. The listener is registered whenever
	 * iconReady is false, even after a bitmap was drawn, so a later icon change still reaches this
	 * view. A null area leaves the icon unchanged.
	 */
	private void applyAreaIcon(RoamingArea area) {
		if (DebugHelper.fakeDataEnabled && roamingType == 0) {
			iconView.setImageResource(R.drawable.pic_personal);
		} else {
			if (area != null && area.icon != null) {
				iconView.setImageBitmap(area.icon);
				iconView.setBackgroundResource(R.drawable.bg_area_icon);
			}

			if (area != null && !area.iconReady) {
				registerAreaIcon(area);
			}
		}
	}

	// 当前状态
	private void bindStatusRow(Order order) {
		row3Left.setLabel("");
		row3Left.setValue("");

		row3Left.setLabel("当前状态");
		row3Left.setValue(UiUtils.getOrderStatusResId(order));

		row3Left.setLabelColor(subTextColor(order));
		row3Left.setValueColor(statusColor(order));
	}

	// 激活截止日期/有效期至
	private void bindExpiryRow(Order order) {
		row3Right.setLabel("");
		row3Right.setValue("");

		// The order counts as waiting for activation if isWaitingActivation is true or one of the
		// listed server or local status codes matches. In that case the cell shows the activation
		// deadline from expirationTime; otherwise it shows the end date from endTime.
		boolean waitingForActivation = order.isWaitingActivation()
				|| order.getStatusInServer() == 4
				|| order.getStatus() == 7
				|| order.getStatus() == 8
				|| order.getStatus() == 3;

		String dateText = waitingForActivation ? UiUtils
				.formatDate(order.expirationTime) : UiUtils
				.formatDate(order.endTime);

		String labelText = waitingForActivation ? "激活截止日期" : "有效期至";

		row3Right.setLabel(labelText);
		// A null date leaves the empty value set above, so only the label shows.
		if (dateText != null)
			row3Right.setValue(dateText);

		row3Right.setLabelColor(subTextColor(order));
		row3Right.setValueColor(expiryColor(order));
	}

	private void bindButtons(Order order) {
		updateLeftButton(order);
		updateRightButton(order);
	}

	/**
	 * The listener is assigned before bindOrder, so it is in place for every click after creation.
	 */
	public static View createItem(Context context, Order order,
			OrderActionListener listener) {
		final RootOrderItemView item = new RootOrderItemView(context);
		item.listener = listener;
		item.bindOrder(order);
		return item;
	}

	@Override
	public void onClick(View view) {
		if (listener == null) {
			return;
		}

		final Order order = HistoryOrderManager.getManagerForType(roamingType)
				.findOrderById(orderId);

		if (order == null) {
			LogUtils.warn("RootOrderItemView", "onClick() order is null for " + orderId);
			return;
		}

		if (contentView == view) {
			listener.onItemClick(order);
		} else if (view.getId() == R.id.btn_left_text) {
			if (order.isPackage()) {
				HomeDataUtils.sendHomeTimeMessage(getContext(),
						order.suite != null ? order.suite.getId() : -1L);
			} else {
				listener.onLeftButtonClick(order);
			}
		} else if (view.getId() == R.id.btn_right_text) {
			listener.onRightButtonClick(order);
		} else {
			LogUtils.warn("RootOrderItemView", "onClick() " + view);
		}
	}

	private void registerAreaIcon(RoamingArea area) {
		if (area != null) {
			area.addIconListener(areaIconListener);
		}
	}

	/**
	 * For roaming type 0 only, re-applies the icon of the area found by areaId. When that icon is
	 * not ready, this re-registers the listener removed in onDetachedFromWindow.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (0 == roamingType) {
			applyAreaIcon(ContinentsList.getInstance().findArea(areaId));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters from every area sharing areaId, so detached views receive no icon callbacks.
		super.onDetachedFromWindow();

		List<RoamingArea> list = ContinentsList.getInstance().findAreas(areaId);
		if (list != null) {
			for (RoamingArea area : list) {
				area.removeIconListener(areaIconListener);
			}
		}
	}

	private static void logDebug(String msg) {
		if (LogUtils.verboseEnabled) {
			LogUtils.debug("RootOrderItemView", msg);
		}
	}

	private int statusColor(Order order) {
		int colorResId;
		if (8 == order.getStatus()) {
			colorResId = R.color.text_color_red;
		} else if (order.isInactive()) {
			colorResId = R.color.black_30;
		} else {
			colorResId = R.color.black;
		}
		return getResources().getColor(colorResId);
	}

	private int titleColor(Order order) {
		int colorResId;
		if (order.isInactive()) {
			colorResId = R.color.black_30;
		} else {
			colorResId = R.color.text_color_black;
		}

		return getResources().getColor(colorResId);
	}

	private int subTextColor(Order order) {
		int colorResId;
		if (order.isInactive()) {
			colorResId = R.color.black_30;
		} else {
			colorResId = R.color.black_40;
		}
		return getResources().getColor(colorResId);
	}

	private int expiryColor(Order order) {
		int colorResId;
		if (order.isInactive()) {
			colorResId = R.color.black_30;
		} else {
			colorResId = R.color.text_color_black;
		}
		return getResources().getColor(colorResId);
	}

	/**
	 * The button is greyed when the IMSI is missing, the order is inactive, or OrderManager
	 * reports any active order. Otherwise an order in use gets the 40% text colour, and every
	 * other order gets the theme colour.
	 */
	private int buttonColor(Order order) {
		int colorResId;
		if (order.isImsiMissed() || order.isInactive() || OrderManager.hasActiveOrder())
		{
			colorResId = R.color.black_30;
		} else if (order.isUsing()) {
			colorResId = R.color.text_color_black_40;
		} else {

			colorResId = R.color.current_theme_color;
		}
		return getResources().getColor(colorResId);
	}
	
	private int refundColor(Order order) {
		int colorResId;
		if( 8 == order.getStatus() ) {
			colorResId = R.color.text_color_red;
		}else {
			colorResId = R.color.text_color_black_40;
		}
		return getResources().getColor(colorResId);
	}

	/**
	 * For regular orders the left button is the refund action. It shows when the order is in use,
	 * not currently using, and not changing status. For packages it is the store action, shown
	 * when home data is low or expiring soon, the IMSI is present and the status is not changing.
	 * Text and colour are set only when the button is shown.
	 */
	private void updateLeftButton(final Order order) {
		boolean shouldShow;
		String leftBtnText;
		int textColor;

		if (!order.isPackage()) {
			shouldShow = order.inUse && !order.isUsing()
					&& !OrderManager.isStatusChanging(order);
			leftBtnText = getResources()
					.getString(R.string.request_refund);
			textColor = refundColor(order);
		} else {
			shouldShow = (HomeDataInfo.getInstance(order.getSubType())
					.isLowData() || HomeDataInfo.getInstance(order.getSubType())
					.isExpiringSoon())
					&& !order.isImsiMissed()
					&& !OrderManager.isStatusChanging(order);
			leftBtnText = getResources().getString(R.string.home_store_label);
			textColor = getResources().getColor(
					R.color.current_theme_color_green);
		}

		bottomButtons.setLeftVisibility(shouldShow ? View.VISIBLE : View.GONE);

		if (shouldShow) {
			bottomButtons.setLeftEnabled(true);
			bottomButtons.setLeftText(leftBtnText);
			bottomButtons.setLeftTextColor(textColor);
		}
	}

	/**
	 * The right button shows whenever the order is available. A special-subtype order with an
	 * unauthenticated user gets enabled fixed text and stopped updates, and the text depends on
	 * whether home data instances 1 and 8 are both active.
	 */
	private void updateRightButton(Order order) {
		boolean shouldShow = order.isAvailable();
		bottomButtons.setRightVisibility(shouldShow ? View.VISIBLE : View.GONE);

		if (shouldShow) {
			if (order.isSpecialSubType()
					&& !UserInfo.getInstance().isAuthenticated()) {
				bottomButtons.setRightEnabled(true);
				CharSequence text;
				int textColor = getResources().getColor(R.color.current_theme_color);
				if (HomeDataInfo.getInstance(1).isActive() 
						&& HomeDataInfo
						.getInstance(8).isActive()) {
					text = getContext().getString(R.string.home_auth_undo);
				} else {
					text = UiUtils.getStatusText(0);
				}
				bottomButtons.setRightText(text);
				bottomButtons.setRightTextColor(textColor);
				bottomButtons.setRightActive(false);
				return;
			}
			
			// Updates are started or stopped before the idle check below, so that check sees the
			// button's resulting state. The static state text is written only while the button is
			// idle, but the colour is always applied.
			final boolean active = order.isTransitioning();
			bottomButtons.setRightActive(active);
			
			boolean enabled = !order.isImsiMissed() && !OrderManager.hasActiveOrder();
			bottomButtons.setRightEnabled(enabled);
			
			if(bottomButtons.canShowRightAction()){
				bottomButtons.setRightText(getResources().getString(UiUtils.getOrderStateResId(order.getStatus())));
				bottomButtons.bindRightAction(order);
			}
			bottomButtons.setRightTextColor(buttonColor(order));			
		}
	}

}
