/*
 * Tracks whether one order's soft SIM becomes active, gets data service or goes away, and reports
 * this through empty protected hooks for subclasses. startListen stores the expected ICCID, IMSI,
 * slot and a bitmask of goals, and registers telephony, connectivity and soft SIM service
 * listeners; stopListen clears all of it. Callbacks pass through a main-looper Handler into
 * checkSoftSimState, which finds the matching subscription, and then into
 * notifyOrderActivateState, which drops repeats of the last reported type. onInService then starts
 * activation for a first-time order, waiting on a timer while there is no data connection.
 */
package com.alnovia.roamingpay.softsim;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.alnovia.auth.OrdersActivation;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.ContentLoader.EmptyContentListener;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceBase;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.OrderStatusStore;
import com.alnovia.roamingpay.util.TimeoutConstants;

import java.util.List;

public abstract class SoftSimWatcher extends EmptyContentListener implements LogUtils.DebugLoggable, LogUtils.VerboseLoggable {

	/**
	 * Handler message codes; each is cleared or checked before it is posted, so at most one of
	 * each is ever pending.
	 */
	private static final int MSG_SERVICE_STATE_CHANGE = 1;
	private static final int MSG_SUB_INFO_CHANGE = 2;
	private static final int MSG_WAIT_DATA_CONNECTED = 3;
	/**
	 * Debounce window for subscription-change callbacks, in milliseconds.
	 */
	private static final long DELAY_RETRY_SUB_STATE = 3000;

	/**
	 * Bits of checkFlags and values of notifyType: Active means a matching subscription is active
	 * and its SIM is loaded, DATA means data service on that slot, and Inactive means no loaded
	 * matching subscription.
	 */
	private static final int FLAG_Active = 1;
	private static final int FLAG_DATA = 2;
	private static final int FLAG_Inactive = 4;

	protected String orderId;

	protected String iccid;
	protected String imsi;

	// 激活数据所在卡槽
	protected int slotId;

	// 检测开始时间
	public long startTime;

	// 检测的目的类型组合
	private int checkFlags;

	// 最近一次通知的状态类型（对应checkFlags中的Data、Active或Inactive位）
	private int notifyType;

	private SimStateManager.SimStateListener simStateListener;
	private SubscriptionManager.OnSubscriptionsChangedListener subscriptionsListener;
	private ServiceStateCache.ServiceStateListener serviceStateListener;
	private ConnectivityMonitor.ConnectivityListener dataConnectedListener;

	/**
	 * Bound to the main looper, so every check and hook call made from a message runs on the main
	 * thread, whatever thread delivered the callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SERVICE_STATE_CHANGE:
				logInfo("handleMessage: MSG_SUB_INFO_CHANGE");
				ServiceState ss = (ServiceState) msg.obj;
				handleServiceState(ss);
				break;
			case MSG_SUB_INFO_CHANGE:
				logInfo("handleMessage: MSG_SUB_INFO_CHANGE");
				handleSubscriptionsChange();
				break;
			// Timeout posted by onInService while it waits for a data connection; it reports a
			// failed activation only if the data goal is still being checked.
			case MSG_WAIT_DATA_CONNECTED:
				logDebug("handleMessage: for MSG_WAIT_DATA_CONNECTED");
				if ((checkFlags & FLAG_DATA) != 0) {
					UseErrorLog.addActivateLog(orderId, "DATA_CONNECTED timeout");
					UsageLog.setFailureCause("cannot_connect_data");
					onActivatedChanged(getSlotId(), false);
				}
				break;
			}
		}
	};

	private SubscriptionManager subscriptionManager;

	/**
	 * Set on the first subscription match and used only so that the match is logged once.
	 */
	private boolean slotMatched = false;
	private int phoneId;

	@Override
	public boolean isVerbose() {
		return LogUtils.verboseEnabled;
	}

	/**
	 * Combining hashCode and toString tells several watchers apart in the log.
	 */
	@Override
	public String getTag() {
		return "[ASL@" + hashCode() + "-" + toString() + "]";
	}

	public SoftSimWatcher(String orderId, int phoneId) {

		this.orderId = orderId;
		this.phoneId = phoneId;
		subscriptionManager = SubscriptionManager.from(FlymeEnvironment.getAppContext());
	}

	/**
	 * Looks the order up by id in the history for phoneId and falls back to the current order that
	 * NnwData holds for that phoneId; the result may be null.
	 */
	protected Order getCurrentCard() {
		Order order = HistoryOrderManager.getManagerForType(phoneId).findOrderById(orderId);
		if (order == null) {
			order = NnwData.getInstance(phoneId).getCurrentImsi();
		}
		return order;
	}

	/**
	 * Returns -1 when no order is found.
	 */
	private int getSlotId() {
		Order order = getCurrentCard();
		if (order == null) {
			return -1;
		}
		return order.activatedSlotId;
	}

	/**
	 * A repeat call for the same ICCID or IMSI (compared with SoftSimUtils.isSameOrPrefixed) and
	 * unchanged flags returns early, which keeps startTime and the last notification. Otherwise
	 * state is replaced and notifyType is reset to 0, so the next check reports again. A negative
	 * slotId is replaced by the current soft SIM slot.
	 */
	public void startListen(String iccid, String imsi, int slotId, int checkFlags) {

		if (SoftSimUtils.isSameOrPrefixed(this.iccid, iccid) && this.checkFlags == checkFlags) {
			return;
		}

		if (SoftSimUtils.isSameOrPrefixed(imsi, this.imsi) && this.checkFlags == checkFlags) {
			return;
		}

		startTime = System.currentTimeMillis();
		this.checkFlags = checkFlags;

		this.iccid = iccid;
		this.imsi = imsi;
		this.slotId = slotId;
		this.notifyType = 0;

		if (this.slotId < 0) {
			this.slotId = SoftSimUtils.getSoftSimSlot();
		}
		String msg = "startListen() iccid=" + iccid + ", imsi=" + imsi + ", mSlotId: " + this.slotId;
		LogUtils.debug(getTag(), msg);

		// SubscriptionsChange监听的是订阅信息的状态

		if (subscriptionsListener == null) {
			// Only the first start, or the first one after stopListen, registers the subscription,
			// SIM-state and service-state listeners; later calls reuse them together with the
			// updated fields.
			subscriptionsListener = new SubscriptionManager.OnSubscriptionsChangedListener() {
				@Override
				public void onSubscriptionsChanged() {
					// 多次回调合并为延迟后的一次处理
					handler.removeMessages(MSG_SUB_INFO_CHANGE);
					// Removing and then re-posting folds a burst of callbacks into a single check
					// DELAY_RETRY_SUB_STATE ms after the last one.
					handler.sendEmptyMessageDelayed(MSG_SUB_INFO_CHANGE, DELAY_RETRY_SUB_STATE);

				}
			};

			subscriptionManager.addOnSubscriptionsChangedListener(subscriptionsListener);

			simStateListener = new SimStateManager.SimStateListener() {
				@Override
				public void onIccStateChanged(String simStatus, int slotId) {
					handleSimStateChange(simStatus, slotId);
				}
			};
			SimStateManager.getInstance().addListener(simStateListener);

			// 卡槽有效时才监听网络服务状态
			if (this.slotId >= 0) {
				registerServiceListener();
			}
		}

		// The data listener is added only when a data goal is set and a slot is known;
		// registerDataListener ignores repeat calls.
		if (this.slotId >= 0 && (this.checkFlags & FLAG_DATA) != 0) {
			registerDataListener();
		}

		// Connects to the soft SIM service for the order's suite type, so that a lost connection
		// reaches onSoftSimOff.
		Order item = getCurrentCard();
		if (item != null) {
			initSoftSimManager(item.getSuiteType());
		}
	}

	private SoftSimServiceProxy.ConnectionListener softSimListener = new SoftSimServiceProxy.ConnectionListener() {
		@Override
		public void onConnectionChanged(boolean connected) {
			if (!connected) {
				onSoftSimOff();
			}
		}
	};

	private SoftSimServiceProxy simManager;

	private void registerDataListener() {
		if (dataConnectedListener == null) {
			dataConnectedListener = new ConnectivityMonitor.ConnectivityListenerAdapter() {
				@Override
				public void onConnected() {
					onDataConnected();
				}
			};
			ConnectivityMonitor.getInstance().addListenerAndNotify(dataConnectedListener);
		}

	}

	private void registerServiceListener() {
		serviceStateListener = new ServiceStateCache.ServiceStateListener() {
			@Override
			public void onServiceStateChanged(ServiceState ss, int slotIdTmp) {

				// When the soft SIM slot is valid and differs from the tracked one, the tracked
				// slot moves to the latest enabled slot, or to the soft SIM slot if that one is
				// not valid.
				int cosSlotId = SoftSimUtils.getSoftSimSlot();
				if (SoftSimUtils.isValidSlot(cosSlotId) && slotId != cosSlotId) {
					slotId = SoftSimUtils.getLatestEnabledSlot();
					String msg = "onServiceStateChanged() slot " + slotIdTmp + " ss = " + ss + ", cosSlotId=" + cosSlotId + ", newSlotId: " + slotId;
					LogUtils.info(getTag(), msg);
					if (!SoftSimUtils.isValidSlot(slotId)) {
						slotId = cosSlotId;
					}
				} else {
					logInfo("onServiceStateChanged() slot " + slotIdTmp + " ss = " + ss + ", mSlotId=" + slotId);
				}

				// Events from other slots are ignored.
				if (slotIdTmp == slotId) {
					if (ServiceStateCache.isDataInService(ss)) {
						// Replaces any pending state message, so only the newest data-in-service
						// state is handled, 50 ms later on the handler.
						handler.removeMessages(MSG_SERVICE_STATE_CHANGE);
						Message msgChg = handler.obtainMessage(MSG_SERVICE_STATE_CHANGE, ss);
						handler.sendMessageDelayed(msgChg, 50);
						if (isNetworkReady()) {
							logDebug("onServiceStateChanged() isDataInService");
						}
					} else {
						// Only matters while waiting for data. Losing service entirely cancels the
						// wait, and resetting notifyType lets the next activation be reported
						// again instead of being dropped as a repeat.
						if (handler.hasMessages(MSG_WAIT_DATA_CONNECTED)) {
							logDebug("onServiceStateChanged() is waiting data connected but network dropped, remove MSG_WAIT_DATA_CONNECTED");
							if (!ServiceStateCache.isInService(ss)) {
								notifyType = 0; // 重置类型为初始状态
								handler.removeMessages(MSG_WAIT_DATA_CONNECTED);
								onNetworkDropped();
							}
						}
					}
				}
			}
		};
		ServiceStateCache.getInstance().addListener(serviceStateListener);
	}
	
	private void handleSimStateChange(String simStatus, int slotIdTmp) {
		String msg = "handleSimStateChange() slot " + slotIdTmp + " " + simStatus;
		logInfo(msg);
		// Only a LOADED state on the soft SIM slot triggers a check, and it runs at once, without
		// the debounce.
		if (SoftSimUtils.isValidSlot(slotIdTmp) && slotIdTmp == SoftSimUtils.getSoftSimSlot()) {
			if ("LOADED".equals(simStatus)) {
				handleSubscriptionsChange();
			}
		}
	}

	private void handleSubscriptionsChange() {
		logInfo("handleSubscriptionsChange()");
		// Masks out DATA; checkSoftSimState switches back to DATA by itself when the SIM is loaded
		// and data is wanted.
		checkSoftSimState(checkFlags & (FLAG_Active | FLAG_Inactive));
	}

	private void handleServiceState(ServiceState ss) {
		if (ss != null && ServiceStateCache.isDataInService(ss)) {
			if ((checkFlags & FLAG_DATA) != 0) {
				checkSoftSimState(FLAG_DATA);
			}
		}
	}

	@SuppressLint("MissingPermission")
	private void checkSoftSimState(int flags) {

		SubscriptionInfo mSubInfo = null;

		List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
		if (list != null) {
			logInfo("checkSoftSimState(), active info size = " + list.size());

			for (SubscriptionInfo info : list) {

				if (info == null) {
					continue;
				}

				if (!TextUtils.isEmpty(this.iccid)) {
					if (SoftSimUtils.isSameOrPrefixed(this.iccid, info.getIccId())) {
						if (!slotMatched) {
							slotMatched = true;
							LogUtils.debug(getTag(), "checkSoftSimState(), mIccid: " + this.iccid + ", active info: " + info);
						}
						mSubInfo = info;
						break;
					}
				} else {
					Order order = getCurrentCard();
					if (order != null) {
						if (info.getSimSlotIndex() == OrderManager.getActiveSlotIdForOrder(order)) {
							if (!slotMatched) {
								slotMatched = true;
								LogUtils.debug(getTag(), "checkSoftSimState() without ICCID, mIccid: " + this.iccid + ", info: " + info);
							}
							mSubInfo = info;
							break;
						}
					}
				}
			}
		}

		boolean simLoaded = false;
		if (mSubInfo != null) {
			simLoaded = SimStateManager.getInstance().isSlotLoaded(mSubInfo.getSimSlotIndex());

			if (!simLoaded) {
				LogUtils.debug(getTag(), "checkSoftSimState() subInfo ACTIVE but skip, SIM NOT LOADED, reinit");
				SimStateManager.getInstance().resetStates();
				simLoaded = SimStateManager.getInstance().isSlotLoaded(mSubInfo.getSimSlotIndex());
			}
		}

		if (simLoaded && (checkFlags & FLAG_DATA) != 0) {
			flags = FLAG_DATA;
		}

		logInfo("checkSoftSimState(), simLoaded: " + simLoaded + ", checkingType=" + flags);

		if (simLoaded) {

			if ((flags & FLAG_DATA) != 0 || (flags & FLAG_Active) != 0) {
				notifyOrderActivateState(mSubInfo, flags);
			}
		} else {
			if ((flags & FLAG_Inactive) != 0) {
				notifyOrderActivateState(null, flags);
			}
		}
	}

	/**
	 * Picks one type: Active wins over DATA when both bits are set, and Inactive applies when
	 * nothing is active. It acts only when the type differs from notifyType, so repeated events
	 * give one callback. Active after DATA only updates notifyType, since service was already
	 * reported. Active on a slot that already has data goes straight to onInService. A computed
	 * type of 0 just clears notifyType.
	 */
	private void notifyOrderActivateState(SubscriptionInfo subInfo, int checkTypes) {

		boolean active = (subInfo != null);
		logInfo("notifyOrderActivateState  active: " + active);
		int slotIdTmp = 0;
		int notifyTypeTmp = 0;
		if (active) {
			slotIdTmp = subInfo.getSimSlotIndex();
			if ((checkTypes & FLAG_Active) != 0) {
				notifyTypeTmp = FLAG_Active;
			} else if ((checkTypes & FLAG_DATA) != 0) {
				notifyTypeTmp = FLAG_DATA;
			}
		} else {
			if ((checkTypes & FLAG_Inactive) != 0) {
				notifyTypeTmp = FLAG_Inactive;
			}
		}

		if (notifyType != notifyTypeTmp) {
			String msg = "notifyOrderActivateState active=" + active + ", flags=" + checkTypes + ", mNotifyType=" + notifyType + ", notifyType="
					+ notifyTypeTmp;
			logDebug(msg);
			switch (notifyTypeTmp) {
			case FLAG_Active:
				if (notifyType != FLAG_DATA) {
					if (ServiceStateCache.getInstance().isDataInService(slotIdTmp)) {
						onInService(slotIdTmp);
					} else {
						onSubscriptionInfoActivated(slotIdTmp);
					}
				}
				break;
			case FLAG_DATA:
				onInService(slotIdTmp);
				break;
			case FLAG_Inactive:
				onSimAbsent();
				break;
			}
			// 记录本次通知的类型
			notifyType = notifyTypeTmp;
		}
	}

	/**
	 * If the wait timer is pending, cancels it and continues in onInService with the order's slot.
	 * Then, for a valid slot, lets the order retry activation if it needs to.
	 */
	protected void onDataConnected() {
		int slotId = getSlotId();
		if (isNetworkReady()) {
			logDebug("onDataConnected() ... slotId: " + slotId + ", waiting: " + handler.hasMessages(MSG_WAIT_DATA_CONNECTED));
		}
		if (handler.hasMessages(MSG_WAIT_DATA_CONNECTED)) {
			handler.removeMessages(MSG_WAIT_DATA_CONNECTED);
			onInService(getSlotId());
		}

		if (SoftSimUtils.isValidSlot(slotId)) {
			Order item = getCurrentCard();
			if (item != null) {
				item.retryActivateIfNeeded();
			}
		}
	}

	protected void onSoftSimOff() {

	}

	/**
	 * 确定设备已经入网注册。
	 */
	private void onInService(int slotId) {

		// A cached order is given the slot and reported activated at once. An order with server
		// status 0 and no recorded activation is a first activation: it takes the slot, and when
		// connected this watcher listens to it and calls activate(). Otherwise onWaiting runs and
		// the timeout is posted only once, so the limit counts from the first wait. Every other
		// order, a null one included, is reported activated.
		Order order = getCurrentCard();
		boolean isFirstActivated = order != null && (order.getStatusInServer() == 0)//
				&& !OrderStatusStore.ActivationStore.isActivationRecorded(order.orderId);

		if (order != null && order.isFromCache()) {
			OrdersActivation.assignSlotToOrders(order, slotId);
			logDebug("onInService slot " + slotId + ", Home onActivated to " + order);
			onActivatedChanged(slotId, true);
		} else if (isFirstActivated) {
			order.activatedSlotId = slotId;
			if (ConnectivityMonitor.getInstance().isConnected()) {
				UseErrorLog.addActivateLog(orderId, "DATA_CONNECTED, isFirstActivated: " + isFirstActivated + ", isHome: " + order.isFromCache());
				logDebug("onInService slot " + slotId + " CONNECTED, activate");
				order.addListener(this);
				order.activate();
			} else {
				logDebug("onInService slot " + slotId + " wait(60 secs) for network CONNECTED");
				UseErrorLog.addActivateLog(orderId, "wait for DATA_CONNECTED");
				if (!isWaitingDataConnected()) {
					onWaiting();
					handler.sendEmptyMessageDelayed(MSG_WAIT_DATA_CONNECTED, TimeoutConstants.twoMinuteDelay);
				}
			}
		} else {
			logDebug("onInService slot " + slotId + " onActivated to " + order);
			onActivatedChanged(slotId, true);
		}
	}

	/**
	 * True while the order is activating or deactivating; used only to decide whether to log.
	 */
	private boolean isNetworkReady() {
		Order order = getCurrentCard();
		return order != null && (order.isActivating() || order.isDeactivating());
	}

	public boolean isWaitingDataConnected() {
		return handler.hasMessages(MSG_WAIT_DATA_CONNECTED);
	}

	protected void onActivatedChanged(int slotId, boolean activated) {

	}

	protected void onWaiting() {

	}

	protected void onNetworkDropped() {

	}

	/**
	 * 卡槽状态发生变化
	 */
	protected void onSubscriptionInfoActivated(int slotId) {
		// With DebugHelper.fakeDataEnabled set, continues as if data service were already present.
		logDebug("slot " + slotId + " onSubscriptionInfoActivated/onActivating()");
		onSlotActivated(slotId);
		if (DebugHelper.fakeDataEnabled) {
			onInService(getSlotId());
		}
	}

	protected void onSlotActivated(int slotId) {

	}

	/**
	 * 确定设备停止入网注册。
	 */
	private void onSimAbsent() {
		logInfo("onSimAbsent/onDeactivated()");
		onDeactivated();
	}

	protected void onDeactivated() {

	}

	/**
	 * Switch results are reported as activation changes only while the data goal is set.
	 */
	@Override
	public void onSwitch(String orderId, boolean on) {
		if ((checkFlags & FLAG_DATA) != 0) {
			onActivatedChanged(getSlotId(), on);
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Returns at once when already stopped. Clearing iccid, imsi and checkFlags lets the next
	 * startListen pass its repeat check, and removing pending messages stops late callbacks after
	 * the stop.
	 */
	public void stopListen() {
		if (iccid == null && imsi == null && checkFlags == 0) {
			return;
		}

		LogUtils.debug(getTag(), "stopListen()...");
		iccid = null;
		imsi = null;
		slotId = -1;
		checkFlags = 0;
		notifyType = 0;
		startTime = 0;

		handler.removeMessages(MSG_WAIT_DATA_CONNECTED);
		handler.removeMessages(MSG_SERVICE_STATE_CHANGE);
		handler.removeMessages(MSG_SUB_INFO_CHANGE);

		Order currentCard = getCurrentCard();
		if (currentCard != null) {
			currentCard.removeListener(this);
		}

		if (subscriptionsListener != null) {
			subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionsListener);
			subscriptionsListener = null;

		}
		if (simStateListener != null) {
			SimStateManager.getInstance().removeListener(simStateListener);
			simStateListener = null;
		}

		if (serviceStateListener != null) {
			ServiceStateCache.getInstance().removeListener(serviceStateListener);
			serviceStateListener = null;
		}

		if (dataConnectedListener != null) {
			ConnectivityMonitor.getInstance().removeListener(dataConnectedListener);
			dataConnectedListener = null;
		}

		if (simManager != null) {
			simManager.removeConnectionListener(softSimListener);
			simManager = null;
		}
	}

	/**
	 * Resolves the CP type from the suite type, replaces the service proxy only when that type has
	 * changed, and then adds the connection listener.
	 */
	private void initSoftSimManager(int cosType) {

		int cpType = SoftSimServiceBase.resolveCpType(cosType);
		if (simManager == null || cpType != simManager.getCpType()) {
			simManager = SoftSimServiceProxy.getInstance(cpType);
		}

		if (softSimListener != null) {
			simManager.addConnectionListener(softSimListener);
		}
	}
	
	private void logInfo(String msg) {
		LogUtils.verboseFor(this, msg);
	}

	private void logDebug(String msg) {
		LogUtils.debugFor(this, msg);
	}

}
