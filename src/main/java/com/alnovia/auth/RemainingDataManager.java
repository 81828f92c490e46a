/*
 * Keeps one shared record of remaining data (home, last month's home carry-over, IoT month and IoT
 * day) and refreshes it from the network through the loader base class. init first loads the last
 * saved values from shared preferences, using -1 when none exist. Each server response in
 * parseResponse then replaces the record and saves the parts that changed. A Handler paces queries
 * with two messages: message 1 is a queued refresh that calls queryRemaining, and message 2 marks
 * a waiting window during which queries are answered from the cached record. Two NotificationState
 * objects persist whether the low-data and expiry notices were already shown.
 */
package com.alnovia.auth;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Message;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.LoginContentLoader;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RemainingData;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

public class RemainingDataManager extends LoginContentLoader implements Suite.SuiteTypes,
		LogUtils.DebugLoggable, LogUtils.VerboseLoggable {

	private static final RemainingDataManager INSTANCE = new RemainingDataManager();

	/**
	 * Each balance in this record uses -1 for unknown; isEmpty and init both test for that marker.
	 */
	private RemainingData remainingData = new RemainingData();
	/**
	 * This field and the three below hold the values the matching getters last returned, so a
	 * change can be logged only when it happens.
	 */
	private long remainingLastMonthSize;
	private long remainingIotMonthSize = 0L;
	private long remainingIotDaySize;
	private long remainingHomeDataSize;
	private Handler handler;
	private String logTag = "HomeRemainingData";
	private boolean initialized;
  /**
   * Registered by loadWithListener with the order manager, and with UserInfo when a query is
   * allowed. Whichever event arrives starts a fresh query and removes the callback from that
   * source, so each registration fires at most once.
   */
  private EmptyContentListener remainingCallback = new EmptyContentListener() {

    @Override
    public void onStatus(HistoryOrderManager manager) {
      queryRemaining(null);
      HistoryOrderManager.getOverseas().removeListener(RemainingDataManager.this.remainingCallback);
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
      queryRemaining(null);
      UserInfo.getInstance().unregisterListener(RemainingDataManager.this.remainingCallback);
    }
  };

	/**
	 * Tracks per order type whether the data-over and time-over notices were already shown. The
	 * flags are mirrored as 0 or 1 in global settings, so they survive restarts.
	 */
	public class NotificationState {
		private boolean timeNotified;
		private boolean dataNotified;
		private String timeOverKey = "rp_time_over_notified";
		private String dataOverKey = "rp_data_over_notified";
		private int type;
		private String tag;

		private NotificationState(int type) {
			this.type = type;
			this.tag = "Notification";
			// Type 1 uses separate "_iot" keys, so the IoT and home flags never overwrite each
			// other.
			if (this.type == 1) {
				this.timeOverKey = this.timeOverKey + "_iot";
				this.dataOverKey = this.dataOverKey + "_iot";
				this.tag = "NotificationIot";
			}
		}

		private void initState() {

			if (!HistoryOrderManager.getOverseas().hasActiveOrderOfType(this.type)) {
				this.timeNotified = true;
				this.dataNotified = true;
			}
			// The stored settings decide both flags; a missing key reads as 0, meaning not yet
			// notified.
			this.dataNotified = 1 == SettingsHelper.GlobalSettings.getInt(RemainingDataManager.this.getContentResolver(),
					this.dataOverKey, 0);
			this.timeNotified = (1 == SettingsHelper.GlobalSettings.getInt(RemainingDataManager.this.getContentResolver(),
					this.timeOverKey, 0));
			Logger.logVerboseIfEnabled(RemainingDataManager.this.logTag, this.tag + ".init() dataNotified: " + this.dataNotified
					+ ", timeNotifed: " + this.timeNotified);
		}

		private void resetTimeOver() {
			SettingsHelper.GlobalSettings.putInt(RemainingDataManager.this.getContentResolver(), this.timeOverKey, 0);
			this.timeNotified = false;
			Logger.logVerboseIfEnabled(RemainingDataManager.this.logTag, this.tag + ".resetTimeOver() dataNotified: " + this.dataNotified);
		}

		private void resetDataOver() {
			SettingsHelper.GlobalSettings.putInt(RemainingDataManager.this.getContentResolver(), this.dataOverKey, 0);
			this.dataNotified = false;
			Logger.logVerboseIfEnabled(RemainingDataManager.this.logTag, this.tag + ".resetDataSizeOver() timeNotifed: " + this.timeNotified);
		}

		public void notifyDataOverComplete() {
			SettingsHelper.GlobalSettings.putInt(RemainingDataManager.this.getContentResolver(), this.dataOverKey, 1);
			this.dataNotified = true;
			Logger.logVerboseIfEnabled(RemainingDataManager.this.logTag, this.tag + ".onDataSizeOverNotifyComplete()");
		}

		public void notifyTimeOverComplete() {
			SettingsHelper.GlobalSettings.putInt(RemainingDataManager.this.getContentResolver(), this.timeOverKey, 1);
			this.timeNotified = true;
			Logger.logVerboseIfEnabled(RemainingDataManager.this.logTag, this.tag + ".onTimeOverNotifyComplete()");
		}
	}

	/**
	 * Type 2 drives the home notices and type 1 the IoT ones; the mark and needs methods select
	 * iotNotification only when originMonth is 1.
	 */
	public final NotificationState homeNotification = new NotificationState(2);
	public final NotificationState iotNotification = new NotificationState(1);

	private RemainingDataManager() {
		// The request id is a field of the loader base class.
		this.mRequestId = 28;
	}

	public static RemainingDataManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The first call loads the saved balances, restores both notification states and starts a
	 * query. Every call then fills any balance still at -1 with a positive total from
	 * HomeDataInfo.
	 */
	public void init() {
		if (!this.initialized) {
			this.initialized = true;
			this.remainingData.setAll(loadLastMonthRemaining(), loadTotalRemaining(), loadTotalRemainingIotMonth(),loadTotalRemainingIotDay());
			Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "init() getPersistentRemaining: " + this.remainingData);
			this.homeNotification.initState();
			this.iotNotification.initState();
			queryRemaining(null);
		}
		Logger.logDebugIfEnabled(this.logTag, "init -> setRemaining");
		for (int type : HomeDataInfo.TYPES) {
			if ((this.remainingData.getByType(type) != -1L)) {
				continue;
			}
			long total = HomeDataInfo.getTotalByType(type);
			if ((total > 0L)) {
				this.remainingData.setByType(type, total);
			}
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Adds the order's amount to the matching balance, treating -1 as 0: a home balance of -1 and
	 * an amount of 300 give 300. It then clears both home notice flags and notifies listeners.
	 */
	public void onOrderCreated(Order order) {
		long dataSize = order.amount;
		Logger.logDebugIfEnabled(this.logTag, "onOrderCreated() dataSize: " + dataSize);
		if (dataSize > 0L) {
			if (order.isIotDay()) {
				long currentRemaining = this.remainingData.getIotDay();
				currentRemaining = currentRemaining >= 0L ? currentRemaining : 0L;
				currentRemaining = currentRemaining + dataSize;
				setRemainingIotDayDataSize((int) currentRemaining);
			} else if (order.isIotMonth()) {
				long currentRemaining = this.remainingData.getIotMonth();
				currentRemaining = currentRemaining >= 0L ? currentRemaining : 0L;
				currentRemaining = currentRemaining + dataSize;
				setRemainingIotMonthDataSize((int) currentRemaining);
			} else {
				long currentRemaining = this.remainingData.getHome();
				currentRemaining = currentRemaining >= 0L ? currentRemaining : 0L;
				currentRemaining = currentRemaining + dataSize;
				setRemainingHomeDataSize((int) currentRemaining);
			}

			this.homeNotification.resetTimeOver();
			this.homeNotification.resetDataOver();
			notifyListeners();
		}

		// Runs even for a zero or negative amount and opens a two-minute waiting window, during
		// which queryRemaining answers from the cached record.
		scheduleWaitingQuery(120000);
	}

	@Override
	public boolean isEmpty() {
		// True while the combined total still holds the -1 unknown marker.
		return this.remainingData.getTotalRemaining() == -1L;
	}

	/**
	 * Message 1 is a refresh queued by scheduleRefresh.
	 */
	private boolean hasPendingQuery() {
		return getHandler().hasMessages(1);
	}

	/**
	 * Without an active type-2 order the balance reads as 0 and the cached field is reset.
	 * Otherwise init makes sure the saved values are loaded before the record is read.
	 */
	public long getRemainingHomeDataSize() {
		if (!HistoryOrderManager.getOverseas().hasActiveOrderOfType(2)) {
			if (this.remainingHomeDataSize != 0L) {
				Logger.logDebugIfEnabled(this.logTag, "getRemainingHomeDataSize() update to 0");
			}

			this.remainingHomeDataSize = 0;
			return this.remainingHomeDataSize;
		}

		init();
		if (this.remainingHomeDataSize != this.remainingData.getHome()) {
			Logger.logDebugIfEnabled(this.logTag, "getRemainingHomeDataSize() " + this.remainingData);
		}
		this.remainingHomeDataSize = this.remainingData.getHome();
		return this.remainingHomeDataSize;
	}

	/**
	 * Same pattern for the IoT-day balance, gated on an active type-8 order.
	 */
	public long getRemainingIotDayDataSize() {
		if (!HistoryOrderManager.getOverseas().hasActiveOrderOfType(8)) {
			if (this.remainingIotDaySize != 0L) {
				Logger.logDebugIfEnabled(this.logTag, "getRemainingIotDayDataSize() update to 0");
			}

			this.remainingIotDaySize = 0;
			return this.remainingIotDaySize;
		}

		init();

		if (this.remainingIotDaySize != this.remainingData.getIotDay()) {
			Logger.logDebugIfEnabled(this.logTag, "getRemainingIotDayDataSize() " + this.remainingData);
		}
		this.remainingIotDaySize = this.remainingData.getIotDay();
		return this.remainingIotDaySize;
	}

	/**
	 * The remaining IoT-month data (order type 1), with the same zero rule as the other getters.
	 */
	public long getRemainingIotMonthDataSize() {
		if (!HistoryOrderManager.getOverseas().hasActiveOrderOfType(1)) {
			if (this.remainingIotMonthSize != 0L) {
				Logger.logDebugIfEnabled(this.logTag, "getRemainingIotMonthDataSize() update to 0");
			}

			this.remainingIotMonthSize = 0;
			return this.remainingIotMonthSize;
		}

		init();

		if (this.remainingIotMonthSize != this.remainingData.getIotMonth()) {
			Logger.logDebugIfEnabled(this.logTag, "getRemainingIotMonthDataSize() " + this.remainingData);
		}
		this.remainingIotMonthSize = this.remainingData.getIotMonth();
		return this.remainingIotMonthSize;
	}

	/**
	 * init runs first so the comparison uses the loaded value. Only a changed value is saved,
	 * checked against the data-over rules and sent to listeners.
	 */
	public void setRemainingHomeDataSize(int remainingSize) {
		init();
		Logger.logDebugIfEnabled(this.logTag, "setRemainingHomeDataSize() from " + this.remainingData.getHome() + " to " + remainingSize);

		if (remainingSize != this.remainingData.getHome()) {
			this.remainingData.setHome(remainingSize);
			updateRemainingData();
			notifyListeners();
		}
	}

	/**
	 * Same flow for the IoT-day balance; saving it also restarts the 30-second waiting window.
	 */
	public void setRemainingIotDayDataSize(int dayDataSize) {
		init();
		Logger.logDebugIfEnabled(this.logTag, "setRemainingIotDayDataSize() from " + this.remainingData.getIotDay() + " to " + dayDataSize);

		if (dayDataSize != this.remainingData.getIotDay()) {
			this.remainingData.setIotDay(dayDataSize);
			updateRemainingIotDayData();
			notifyListeners();
		}
	}

	public void setRemainingIotMonthDataSize(int monthDataSize) {
		init();
		Logger.logDebugIfEnabled(this.logTag, "setRemainingIotMonthDataSize() from " + this.remainingData.getIotMonth() + " to " + monthDataSize);

		if (monthDataSize != this.remainingData.getIotMonth()) {
			this.remainingData.setIotMonth(monthDataSize);
			updateRemainingIotMonthData();
			notifyListeners();
		}
	}

	/**
	 * Last month's remaining home data, clamped so the -1 "unknown" marker reads as 0.
	 */
	public long getRemainingLastMonthDataSize() {
		if (!HistoryOrderManager.getOverseas().hasActiveOrderOfType(2)) {
			if (this.remainingLastMonthSize != 0L) {
				Logger.logDebugIfEnabled(this.logTag, "getRemainingLastMonthDataSize() update to 0");
			}

			this.remainingLastMonthSize = 0;
			return this.remainingLastMonthSize;
		}

		init();

		if (this.remainingLastMonthSize != this.remainingData.getLastMonth()) {
			Logger.logDebugIfEnabled(this.logTag, "getRemainingLastMonthDataSize() " + this.remainingData);
		}

		this.remainingLastMonthSize = this.remainingData.getLastMonth();

		return this.remainingLastMonthSize < 0 ? 0 : this.remainingLastMonthSize;
	}

	@Override
	protected void notifyListener(ContentListener l) {
		if (l == null) {
			return;
		}
		// Listeners always receive the whole record, not a single balance.
		l.onItem(this.remainingData);
	}

	@Override
	protected TaskRequest createRequest() {
		// The base request is extended with the area id and with the order name of type 1 as
		// esimId.
		NetworkRequest request = (NetworkRequest) super.createRequest();
		request.networkArgs = new HttpDataRequester.RequestArgs();
		request.networkArgs.areaId = HomeDataInfo.getAreaId();
		request.networkArgs.esimId = HistoryOrderManager.getOverseas().getOrderNameOf(1);
		return request;
	}

	// While message 2 is pending, new queries are throttled.
	public void scheduleWaitingQuery(int delayMs) {
		// Removing first restarts the window instead of stacking it: a 30-second window followed
		// by a 120-second call ends 120 seconds after the second call.
		getHandler().removeMessages(2);
		getHandler().sendEmptyMessageDelayed(2, delayMs);
	}

	public void queryRemaining(ContentLoader.ContentListener l) {
		// Inside the window the caller gets the cached record at once, and one refresh is queued
		// for 60 seconds later unless a refresh is already queued.
		if (getHandler().hasMessages(2)) {
			Logger.logDebugIfEnabled(this.logTag, "queryRemaining(), query too frequent, skip!");
			notifyListener(l);
			scheduleRefresh(60000);
			return;
		}
		load(l);
	}

	/**
	 * Drops any queued refresh and loads at once, skipping the waiting-window check in
	 * queryRemaining.
	 */
	public void forceQueryRemaining(ContentListener l) {
		getHandler().removeMessages(1);
		load(l);
	}

	public void scheduleRefresh(int delayMs) {
		// At most one refresh is queued; a later call with a shorter delay does not replace it.
		if (getHandler().hasMessages(1)) {
			return;
		}
		getHandler().sendEmptyMessageDelayed(1, delayMs);
	}

	@Override
	protected void loadWithListener(ContentListener l) {
		// The listener is registered first, and each skip path below also answers it directly with
		// the cached record.
		addListener(l);

		// On a test device, fake sizes from DataFaker go straight into the result path and no
		// request is made.
		if (RoamingPayUtils.testDeviceEnabled) {
			onTaskResult(ResponseData.success(DataFaker.loadFakeDataSize()));
			return;
		}

		boolean skip = false;
		// With no active home, type-1 or type-8 info, no request is sent. The one-shot callback is
		// attached so that a later order status or user-info event retries the query.
		if ((!HomeDataInfo.getCnInstance().isActive())
				&& (!HomeDataInfo.getInstance(1).isActive())
				&& (!HomeDataInfo.getInstance(8).isActive())) {
			if (UserInfo.getInstance().canQueryAuth()) {
				skip = true;
				UserInfo.getInstance().registerListener(this.remainingCallback);
				Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "loadContentInternal(), No available UserInfo, skip");
			} else {
				skip = true;
				Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "loadContentInternal(), No available orders, skip");
			}
			HistoryOrderManager.getOverseas().addListener(this.remainingCallback);
		}

		// A queued refresh (message 1) also suppresses this load, because that refresh will query
		// later.
		if ((!skip) && (hasPendingQuery())) {
			skip = true;
			Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "loadContentInternal(), isWaiting, skip");
		}

		if ((!skip) && (!RoamingPayUtils.isSoftSimNetworkReady())) {
			skip = true;
			Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "loadContentInternal(), Network disconnected, skip");
		}

		if (skip) {
			notifyListener(l);
			return;
		}

		super.loadWithListener(l);
	}

	@Override
	protected void parseResponse(ResponseData result) {
		boolean shouldUpdate = false;
		boolean needsUpdateIotDay = false;
		boolean needsUpdateIotMonth = false;
		RemainingData newData = null;
		if ((result.obj instanceof RemainingData)) {
			// Every response that carries a record opens a 30-second waiting window.
			scheduleWaitingQuery(30000);

			// A refresh queued while the request ran takes precedence: this response is discarded
			// and the record is left as it was.
			if (!hasPendingQuery()) {
				Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "parseResponseData() " + this.remainingData + " -> " + result.obj);

				RemainingData other = (RemainingData) result.obj;
				// Home and last-month changes share one save path, while each IoT balance is saved
				// on its own.
				if ((this.remainingData.getHome() != other.getHome()) || (this.remainingData.getLastMonth() != other.getLastMonth())) {
					shouldUpdate = true;
				}

				if (this.remainingData.getIotMonth() != other.getIotMonth()) {
					needsUpdateIotMonth = true;
				}

				if (this.remainingData.getIotDay() != other.getIotDay()) {
					needsUpdateIotDay = true;
				}

				newData = other;
			} else {
				Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "parseResponseData() skip, waiting...");
			}
		} else {
			Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "parseResponseData() excepted obj: " + result.obj);
		}

		if ((shouldUpdate) || (needsUpdateIotDay) || (needsUpdateIotMonth)) {
			// The whole record is replaced, so fields that already matched are taken from the
			// response too. Nothing is saved when no field changed.
			this.remainingData = newData;
			if (shouldUpdate) {
				updateRemainingData();
			}
			if (needsUpdateIotMonth) {
				updateRemainingIotMonthData();
			}
			if (needsUpdateIotDay) {
				updateRemainingIotDayData();
			}
		}
	}

	@Override
	public String getTag() {
		return this.logTag;
	}

	private ContentResolver getContentResolver() {
		return FlymeEnvironment.getAppContext().getContentResolver();
	}

	/**
	 * originMonth 1 selects the IoT state; any other value selects the home state.
	 */
	public void markDataOverNotified(int originMonth) {
		if (originMonth == 1) {
			this.iotNotification.notifyDataOverComplete();
			return;
		}
		this.homeNotification.notifyDataOverComplete();
	}

	public void markTimeOverNotified(int originMonth) {
		if (originMonth == 1) {
			this.iotNotification.notifyTimeOverComplete();
			return;
		}
		this.homeNotification.notifyTimeOverComplete();
	}

	/**
	 * Resets all four flags in memory and in settings, so both kinds of notice can be shown again.
	 */
	public void clearNotificationStatus() {
		Logger.logVerboseIfEnabled(this.logTag, "clearTimeAndDataOverNotificationStatus()");
		this.homeNotification.resetTimeOver();
		this.homeNotification.resetDataOver();

		this.iotNotification.resetTimeOver();
		this.iotNotification.resetDataOver();
	}

	/**
	 * True only when this type's notice has not been shown yet and HomeDataInfo for the same type
	 * reports low data.
	 */
	public boolean needsDataOverNotify(int originMonth) {
		NotificationState notification = this.homeNotification;
		if (originMonth == 1) {
			notification = this.iotNotification;
		}

		if (notification.dataNotified) {
			return false;
		}

		HomeDataInfo info = HomeDataInfo.getInstance(originMonth);

		boolean lowData = info.isLowData();

		return lowData;
	}

	/**
	 * Same rule for the time-over notice, using isExpiringSoon.
	 */
	public boolean needsTimeOverNotify(int originMonth) {
		NotificationState notification = this.homeNotification;
		if (originMonth == 1) {
			notification = this.iotNotification;
		}

		if (notification.timeNotified) {
			return false;
		}

		HomeDataInfo info = HomeDataInfo.getInstance(originMonth);
		boolean expiringSoon = info.isExpiringSoon();

		return expiringSoon;
	}

	/**
	 * Saving any balance also restarts the 30-second waiting window.
	 */
	private void saveTotalRemainingIotDay(long totalRemainingIotDay) {
		scheduleWaitingQuery(30000);
		RoamingPayUtils.getRpSharedPreferences()
				.edit()
				.putLong("total_remaining_iot_day", totalRemainingIotDay)
				.apply();
	}

	/**
	 * -1 when no value has been saved yet.
	 */
	private long loadTotalRemainingIotDay() {
		return RoamingPayUtils.getRpSharedPreferences()
				.getLong("total_remaining_iot_day", -1L);
	}

	private void saveTotalRemainingIotMonth(long totalRemainingIotMonth) {
		scheduleWaitingQuery(30000);
		RoamingPayUtils.getRpSharedPreferences()
				.edit()
				.putLong("total_remaining_iot_month", totalRemainingIotMonth)
				.apply();
	}

	private long loadTotalRemainingIotMonth() {
		return RoamingPayUtils.getRpSharedPreferences()
				.getLong("total_remaining_iot_month", -1L);
	}

	private void saveTotalRemaining(long totalRemaining) {
		scheduleWaitingQuery(30000);
		RoamingPayUtils.getRpSharedPreferences()
				.edit()
				.putLong("total_remaining", totalRemaining)
				.apply();
	}

	private long loadTotalRemaining() {
		return RoamingPayUtils.getRpSharedPreferences()
				.getLong("total_remaining", -1L);
	}

	private void saveLastMonthRemaining(long lastMonthRemaining) {
		scheduleWaitingQuery(30000);
		RoamingPayUtils.getRpSharedPreferences()
				.edit()
				.putLong("lastmonth_month_remaining", lastMonthRemaining)
				.apply();
	}

	private long loadLastMonthRemaining() {
		return RoamingPayUtils.getRpSharedPreferences()
				.getLong("lastmonth_month_remaining", -1L);
	}

	private void updateRemainingData() {
		Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "updateRemainingData() " + this.remainingData);

		saveTotalRemaining(this.remainingData.getHome());
		saveLastMonthRemaining(this.remainingData.getLastMonth());
		// A combined total of 0 tells the order manager the data is used up. Otherwise a home
		// balance above 50 clears the data-over flag, so a later drop can notify again.
		if (this.remainingData.getTotalRemaining() == 0L) {
			HistoryOrderManager.getOverseas().onHomeDataSizeOver();
		} else if (this.remainingData.getHome() > 50L) {
			this.homeNotification.resetDataOver();
		}
	}

	private void updateRemainingIotMonthData() {
		Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "updateRemainingIotMonthData() " + this.remainingData);

		saveTotalRemainingIotMonth(this.remainingData.getIotMonth());

		// Same rule for the IoT-month balance, clearing the IoT flag; the zero check still uses
		// the combined total.
		if (this.remainingData.getTotalRemaining() == 0L) {
			HistoryOrderManager.getOverseas().onHomeDataSizeOver();
		} else if (this.remainingData.getIotMonth() > 50L) {
			this.iotNotification.resetDataOver();
		}
	}

	private void updateRemainingIotDayData() {
		Logger.logDebugIfOn((LogUtils.DebugLoggable) this, "updateRemainingIotDayData() " + this.remainingData);

		saveTotalRemainingIotDay(this.remainingData.getIotDay());

		if (this.remainingData.getTotalRemaining() == 0L) {
			HistoryOrderManager.getOverseas().onHomeDataSizeOver();
		} else if (this.remainingData.getIotDay() > 50L) {
			this.iotNotification.resetDataOver();
		}
	}

	/**
	 * Created lazily on the first call and bound to that thread's looper. Message 1 runs
	 * queryRemaining with no listener; message 2 has no action, and only its presence is checked.
	 */
	private Handler getHandler() {
		Handler h = this.handler;
		if (h == null) {
			h = this.handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1)
						RemainingDataManager.this.queryRemaining(null);
				}
			};
		}
		return h;
	}
}
