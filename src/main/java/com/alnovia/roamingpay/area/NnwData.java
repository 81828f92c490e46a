/*
 * Manages a downloaded pool of soft-SIM IMSI records. It checks a server version, loads the
 * records through a request that needs an encrypt key, stores their parameters in shared
 * preferences and global settings, caches each record under a key NNW@index, and installs or
 * removes the records in the soft SIM service. Activation picks one record by time slice, posts
 * MSG_ACTIVATE to a main-looper handler and drives an Imsi order through OrderManager, retrying up
 * to MAX_RETRY_COUNT times before reporting failure to ActivateListeners. Work that needs the soft
 * SIM service is queued as PendingAction entries and replayed one per onServiceReady callback.
 * Handler messages act as timers that deactivate the current record after leave, cancel or
 * purchase events, and one instance serves source type 1 while another serves every other type,
 * both using the same keys.
 */
package com.alnovia.roamingpay.area;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.HttpDataRequester.RequestArgs;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.softsim.SecurityKeyProvider;
import com.alnovia.roamingpay.softsim.ServiceStateCache;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.backgroundtask.CheckNnwUpdateTask.CheckNnwUpdateListener;
import com.alnovia.roamingpay.backgroundtask.TaskFactory;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.NetworkRequester;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 免空网络
 */
public class NnwData extends ContentLoader implements CheckNnwUpdateListener {

	/**
	 * Serializes the background threads of addSoftSim and removeSoftSim, so their loops over the
	 * soft SIM service and their writes to simInfos do not interleave.
	 */
	private static final byte[] syncLock = new byte[0];

	/**
	 * Prefix of every cache key this class creates. isImsiKey uses it to tell whether the latest
	 * soft SIM ID belongs to this pool, and imsiKeyAt appends the record index, giving NNW@0,
	 * NNW@1 and so on.
	 */
	private static final String KEY_PREFIX = "NNW@";
	/**
	 * Kept in global settings rather than in the shared preferences that hold the other keys. init
	 * reads it first to decide whether any saved data should be restored.
	 */
	private static final String KEY_LAST_NNW_UPDATE_VERSION = "last_nnw_update_version";
	private static final String KEY_NNW_IMSI_STORED = "nnw_imsi_stored";
	private static final String KEY_NNW_CP_ID = "nnw_cp_id";
	private static final String KEY_NNW_IMSI_LIST_SIZE = "nnw_imsi_list_size";
	private static final String KEY_IMSI_USE_DURATION = "imsi_use_duration";
	private static final String KEY_NNW_ACTIVATE_ELAPSED = "nnw_activate_elapsed";
	private static final String KEY_NNW_APP_WHITE_LIST = "nnw_app_white_list";
	private static final String KEY_NNW_PURCHASE_LIMIT = "nnw_purchase_limit";
	private static final String KEY_NNW_NO_IMSI_ON_SERVER = "nnw_no_imsi_on_server";
	private static final String KEY_NNW_SUPPORTED_AREAS = "nnw_support_ares";
	private static final String KEY_NNW_IMSI_EXPIRATION = "nnw_imsi_expiration";
	/**
	 * Holds the next time a version check may run, not the time of the last one;
	 * checkUpdateFromServer skips the check until this moment has passed.
	 */
	private static final String KEY_NNW_LAST_CHECK_VERSION_TIME = "nnw_last_check_version_time";
	/**
	 * Kept in secure settings. Both the purchase-limit window and the remaining use time are
	 * measured from this timestamp.
	 */
	private static final String KEY_LAST_ACTIVATED_TIME = "nnw_last_activated_time";

	private static final int DEFAULT_ACTIVATE_ELAPSED = 40;
	private static final int MAX_RETRY_COUNT = 2;

	/**
	 * Handler message codes. MSG_VALIDATE_SERVER and MSG_CHECK_VERSION_COMPLETED have no case in
	 * the handler and serve only as pending markers checked with hasMessages.
	 */
	private static final int MSG_USER_LEAVE = 1;
	private static final int MSG_DISABLE_SOFTSIM = 2;
	private static final int MSG_REMOVE_IMSI = 4;
	private static final int MSG_ADD_IMSI = 5;
	private static final int MSG_VERIFY_SOFTSIM_IMSI = 6;
	private static final int MSG_ACTIVATE_ORDER = 7;
	private static final int MSG_RELOAD = 8;
	private static final int MSG_ACTIVATE = 9;
	private static final int MSG_VALIDATE_SERVER = 10;
	private static final int MSG_PAYING_CANCEL = 11;
	private static final int MSG_NNW_DATA_READY = 12;
	private static final int MSG_CONFIRM_BUYED = 13;
	private static final int MSG_DISABLE_SOFTSIM_COMPLETED = 14;
	private static final int MSG_ENABLE_STATE_CHECK = 15;
	private static final int MSG_WAITING_SIM_INFO = 16;
	private static final int MSG_CHECK_VERSION_COMPLETED = 100;

	/**
	 * One lazily created instance for source type 1 and one for all other types, each created
	 * under the class lock with double-checked locking.
	 */
	private static volatile NnwData instance, secondaryInstance;

	private Context context;

	// from server
	public int version;
	public int cpId;
	public int imsiCount;
	/**
	 * Rebuilt in init from SimInfoCache and replaced by addSoftSim once the service has taken the
	 * records. Entries with no IMSI are dropped, so its size can be less than imsiCount.
	 */
	public List<SimInfo> simInfos;
	public String supportedAreas;
	public long expiration; // ms
	/** 使用时长，毫秒 */
	public long imsiUseDuration;
	public int activateElapsed = 40;
	/** 激活时间限制，毫秒 */
	public long purchaseLimit; // ms
	/** 服务器无IMSI可下载 */
	private boolean noImsiOnServer;
	/*
	 * 应用白名单
	 */
	public ArrayList<String> appWhiteList;

	/**
	 * imsiStoring is set while a downloaded list waits to be added to the service, and imsiStored
	 * is set once it has been added. reloadFromServerIfNeeded reloads a non-empty pool when
	 * neither flag is set.
	 */
	private volatile boolean imsiStored, imsiStoring;

	/**
	 * The order being activated or used. Activation, recovery and deactivation all replace or read
	 * it, and the handler sets it from MSG_ACTIVATE_ORDER.
	 */
	private Imsi currentImsi;
	/**
	 * Set to the slot of the failed attempt before each retry and reset to -1 by
	 * notifyActivateResult, so getSlot reports a slot only while a retry is under way.
	 */
	private int slot = -1; // for activate retry
	/** 上次激活时间，毫秒 */
	private long lastActivateTime;

	/**
	 * True from activateAsync until notifyActivateResult, onActivateEnded or a successful disable
	 * clears it. A second activate call during this time only registers its listener.
	 */
	private boolean activating;
	/**
	 * 激活失败重试次数
	 */
	private int retryCount;

	/**
	 * Key received from SecurityKeyProvider and sent with the next load request; it is null until
	 * the first key arrives.
	 */
	private SecurityKeyProvider.EncryptKey keyInfo;

	/**
	 * The last downloaded list, kept so the delayed MSG_ADD_IMSI handler can install it once the
	 * soft SIM service is ready.
	 */
	private List<SimInfo> pendingSimInfos;

	private SoftSimServiceProxy softSimManager;

	/**
	 * Each readiness callback consumes only the head of actionQueue and posts the matching
	 * message, so N queued actions need N callbacks. ACTION_ACTIVATE maps to no message and is
	 * simply dropped. Adding IMSIs waits 1000 ms, and the other actions are posted at once.
	 */
	private SoftSimServiceProxy.ReadyListener softSimListener = new SoftSimServiceProxy.ReadyListener() {
		@Override
		public void onServiceReady() {
			if (actionQueue != null) {
				int messageId = 0;
				int delay = 0;
				switch (actionQueue.action) {
					case ACTION_ADD_IMSI:
						messageId = MSG_ADD_IMSI;
						delay = 1000;
						break;
					case ACTION_DEACTIVATE:
						messageId = MSG_DISABLE_SOFTSIM;
						break;
					case ACTION_REMOVE_IMSI:
						messageId = MSG_REMOVE_IMSI;
						break;
					case ACTION_CHECK_IMSI_EXISTANCE:
						messageId = MSG_VERIFY_SOFTSIM_IMSI;
						break;
				}
				if (messageId != 0) {
					getHandler().sendEmptyMessageDelayed(messageId, delay);
				}
				actionQueue = actionQueue.next;
			} else {
				LogUtils.debugFor(NnwData.this, "onServiceReady() but no requester.");
			}
		}

		@Override
		public void onServiceError(int errorCode) {
		}
	};

	private Handler handler = null;
	/**
	 * Singly linked FIFO of work waiting for the soft SIM service. appendAction walks to the tail
	 * to add an entry, and the ready listener pops entries from the head.
	 */
	private PendingAction actionQueue = null;

	/**
	 * Created on the first addActivateListener, so every notifier checks it for null.
	 * Copy-on-write sets let listeners remove themselves while they are being notified.
	 */
	private CopyOnWriteArraySet<ActivateListener> activateListeners;
	private CopyOnWriteArraySet<ActivatableListener> stateListeners = new CopyOnWriteArraySet<ActivatableListener>();

	/**
	 * Network and content changes can flip isOkToActivate, so each change re-evaluates it for the
	 * state listeners.
	 */
	private ConnectivityMonitor.ConnectivityListener networkListener = new ConnectivityMonitor.ConnectivityListenerAdapter() {
		@Override
		public void onStateChanged(NetworkInfo.State state) {
			notifyStateListeners();
		}
	};

	private ContentListener nnwListener = new EmptyContentListener() {
		@Override
		public void onStatus(HistoryOrderManager orders) {
			notifyStateListeners();
		}

		@Override
		public void onContinents(ContinentsList continents) {
			notifyStateListeners();
		}
	};

	public static NnwData getInstance() {
		return getInstance(0);
	}

	public static NnwData getInstance(boolean isSecondarySlot) {
		return getInstance(isSecondarySlot ? 1 : 0);
	}

	/**
	 * sourceType 1 selects the secondary instance, and any other value selects the primary one.
	 * init runs on every call but returns early once a context is set, so a call made before the
	 * app context exists retries initialization later.
	 */
	public static NnwData getInstance(int sourceType) {
		if (isSecondarySlot(sourceType)) {
			if (secondaryInstance == null) {
				synchronized (NnwData.class) {
					if (secondaryInstance == null) {
						secondaryInstance = new NnwData(sourceType);
					}
				}
			}
			secondaryInstance.init();
			return secondaryInstance;
		} else {
			if (instance == null) {
				synchronized (NnwData.class) {
					if (instance == null) {
						instance = new NnwData(sourceType);
					}
				}
			}
			instance.init();
			return instance;
		}
	}

	/**
	 * Builds an instance through the no-argument constructor, which skips init, so it has no
	 * context, no registered listeners and no restored data.
	 */
	public static NnwData newInstance() {
		return new NnwData();
	}

	private NnwData() {
	}

	// 构造方法
	private NnwData(int sourceType) {
		this.sourceType = sourceType;
		mRequestId = isSecondarySlot(sourceType) ? 37 : 14;
		init();
	}

	/**
	 * Restores saved state only when a stored version above 0 exists. When a version exists but
	 * the stored flag is not set, it writes version 0 back, so the next request carries version 0.
	 * It then schedules a recovery check and subscribes to order, continent and connectivity
	 * changes.
	 */
	private void init() {
		if (context != null) {
			return;
		}
		// 【获取上下文】
		context = FlymeEnvironment.getAppContext();
		if (context == null) {
			LogUtils.warn(getTag(), "init() context is null.");
			return;
		}
		// 【取回上次更新版本】
		version = SettingsHelper.GlobalSettings.getInt(getResolver(), KEY_LAST_NNW_UPDATE_VERSION, 0);
		if (version > 0) {
			// 【获取已存储IMSI】
			SharedPreferences sp = RoamingPayUtils.getRpSharedPreferences();
			imsiStored = sp.getBoolean(KEY_NNW_IMSI_STORED, false);
			if (imsiStored) {
				cpId = sp.getInt(KEY_NNW_CP_ID, 0);
				imsiCount = sp.getInt(KEY_NNW_IMSI_LIST_SIZE, 0);
				imsiUseDuration = sp.getLong(KEY_IMSI_USE_DURATION, 0);
				activateElapsed = sp.getInt(KEY_NNW_ACTIVATE_ELAPSED, DEFAULT_ACTIVATE_ELAPSED);
				parseAppWhiteList(sp.getString(KEY_NNW_APP_WHITE_LIST, null));
				purchaseLimit = sp.getLong(KEY_NNW_PURCHASE_LIMIT, 0);
				noImsiOnServer = sp.getBoolean(KEY_NNW_NO_IMSI_ON_SERVER, false);
				supportedAreas = sp.getString(KEY_NNW_SUPPORTED_AREAS, null);
				expiration = sp.getLong(KEY_NNW_IMSI_EXPIRATION, 0);
				if (imsiCount > 0) {
					SimInfoCache cache = SimInfoCache.getInstance();
					simInfos = new ArrayList<SimInfo>();
					// Rebuilds the list from the per-index cache entries. An index without an IMSI
					// is logged and skipped rather than added empty.
					for (int i = 0; i < imsiCount; i++) {
						SimInfo simInfo = new SimInfo(sourceType);
						String orderId = imsiKeyAt(i);
						simInfo.imsi = cache.getImsi(orderId);
						simInfo.iccid = cache.getIccid(orderId);
						if (!TextUtils.isEmpty(simInfo.imsi)) {
							simInfos.add(simInfo);
						} else {
							LogUtils.debugFor(NnwData.this, "init() no imsi found for " + orderId);
						}
					}
				}
			} else {
				LogUtils.info(getTag(), "init() no imsi stored.");
				// 没有一个IMSI存储成功
				version = 0;
				SettingsHelper.GlobalSettings.putInt(getResolver(), KEY_LAST_NNW_UPDATE_VERSION, version);
			}
		}
		scheduleRecoverEnableState();
		// nnw and area
		HistoryOrderManager.getMain().addListener(nnwListener);
		ContinentsList.getInstance().addListener(nnwListener);
		ConnectivityMonitor.getInstance().addListener(networkListener);
		LogUtils.debugFor(this, "init() " + toString());
	}

	/**
	 * Joins the list as comma-space separated text by stripping the brackets from List.toString,
	 * so [a, b] becomes a, b. parseAppWhiteList splits on commas and trims, which reverses the
	 * conversion.
	 */
	private String appWhiteListToString() {
		if (appWhiteList != null) {
			String result = this.appWhiteList.toString();
			if (result != null) {
				return result.replace("[", "").replace("]", "");
			}
			return result;
		}
		return "";
	}

	/**
	 * A null value leaves appWhiteList unchanged. An empty string yields a list with one empty
	 * entry, because split returns one element.
	 */
	private void parseAppWhiteList(String raw) {
		if (raw == null) {
			return;
		}
		String[] apps = raw.split(",");
		if (apps != null) {
			appWhiteList = new ArrayList<String>();
			for (String app : apps) {
				appWhiteList.add(app.trim());
			}
		}
	}

	private ContentResolver getResolver() {
		return FlymeEnvironment.getAppContext().getContentResolver();
	}

	/**
	 * Writes the server parameters to shared preferences asynchronously with apply, then writes
	 * the version to global settings. The stored flag is not written here; only MSG_NNW_DATA_READY
	 * sets it, after the service holds the records.
	 */
	private void saveToPreferences() {
		SharedPreferences.Editor spe = RoamingPayUtils.getRpSharedPreferences().edit();
		spe.putInt(KEY_NNW_CP_ID, cpId);
		spe.putInt(KEY_NNW_IMSI_LIST_SIZE, imsiCount);
		spe.putInt(KEY_NNW_ACTIVATE_ELAPSED, activateElapsed);
		spe.putString(KEY_NNW_APP_WHITE_LIST, appWhiteListToString());
		spe.putLong(KEY_NNW_IMSI_EXPIRATION, expiration);
		spe.putLong(KEY_IMSI_USE_DURATION, imsiUseDuration);
		spe.putLong(KEY_NNW_PURCHASE_LIMIT, purchaseLimit);
		spe.putString(KEY_NNW_SUPPORTED_AREAS, supportedAreas);
		spe.putBoolean(KEY_NNW_NO_IMSI_ON_SERVER, noImsiOnServer);
		spe.apply();
		// 【存储版本号】
		SettingsHelper.GlobalSettings.putInt(getResolver(), KEY_LAST_NNW_UPDATE_VERSION, version);
	}

	/**
	 * 通过序号获取Key
	 * 
	 * @param index
	 *            用于查找的序号
	 * @return Key
	 *
	 */
	private String imsiKeyAt(int index) {
		// Clamps the index into 0..imsiCount-1 before building the key. With imsiCount 3, index 5
		// gives NNW@2; with imsiCount 0 the resulting -1 is raised to 0, giving NNW@0.
		if (index >= imsiCount) {
			index = imsiCount - 1;
		}
		if (index < 0) {
			index = 0;
		}
		return KEY_PREFIX + index;
	}

	/**
	 * 判断Key是否是通过该类添加到数据库中的
	 * 
	 * @param value
	 *            要判断 的值
	 * @return 是否是由该类存入数据库
	 */
	public static boolean isImsiKey(String value) {
		return value != null && value.startsWith(KEY_PREFIX);
	}

	@Override
	public void clear() {
		LogUtils.debugFor(this, "clear()...");
		// The removal must run before imsiCount is zeroed. removeSimInfo builds its keys with
		// imsiKeyAt, which clamps by imsiCount, so once the count is 0 every key would become
		// NNW@0.
		boolean wasEmpty = isEmpty();
		removeSimInfo();
		cpId = 0;
		version = 0;
		expiration = 0;
		supportedAreas = null;
		imsiUseDuration = 0;
		activateElapsed = DEFAULT_ACTIVATE_ELAPSED;
		purchaseLimit = 0;
		imsiCount = 0;
		imsiStored = false;

		appWhiteList = null;
		// noImsiOnServer is kept as it is. The reset is saved unless the pool was already empty
		// and the server had reported no IMSIs, in which case nothing is written.
		if (!wasEmpty) {
			saveToPreferences();
		} else if (!noImsiOnServer) {
			saveToPreferences();
		}
	}

	/**
	 * 判断上次激活是否仍在激活时间限制内
	 *
	 * @return true表示有激活上
	 */
	private boolean isRecentlyActivated() {
		// True only while the last activation lies strictly inside the purchase-limit window. With
		// purchaseLimit 3600000 and an activation 600000 ms ago it returns true; a zero
		// purchaseLimit or a future timestamp returns false.
		long lastActivated = getLastActivatedTime();
		long spanTime = System.currentTimeMillis() - lastActivated;
		return spanTime > 0 && spanTime < purchaseLimit;
	}

	/**
	 * 获取下次可以使用免空的时间
	 * @return 具体时间
	 *
	 */
	public long getNextAvailableTime() {
		// Gives the end of the purchase-limit window. With no recorded activation, this is just
		// purchaseLimit counted from the epoch.
		return getLastActivatedTime() + purchaseLimit;
	}

	@Override
	public void getOrLoad(ContentListener listener) {
		// The listener stays registered in every branch. A non-empty pool is delivered at once. An
		// empty pool with no load running or pending, and with either no result yet or a failed
		// one, schedules MSG_RELOAD after 15000 ms, which goes through reloadFromServerIfNeeded.
		// In all other cases the empty data is delivered.
		addListener(listener);
		boolean isEmpty = isEmpty();
		if (!isEmpty) {
			LogUtils.debugFor(this, "getOrLoad(), for " + listener + ", mLoadStatus=" + loadStatus
					+ " count=" + getItemCount());
			notifyListener(listener);
		} else if (!isLoading() && !isPending() && (!hasLoadResult() || isFailed() && isEmpty)) {
			getHandler().sendEmptyMessageDelayed(MSG_RELOAD, 15000);
		} else {
			LogUtils.debugFor(this, "getOrLoad(), for " + listener + ", EMPTY, mLoadStatus="
					+ loadStatus);
			notifyListener(listener);
		}
	}

	private SecurityKeyProvider.KeyRequester keyCallback;

	/**
	 * Created once and reused across key requests.
	 */
	private SecurityKeyProvider.KeyRequester getKeyCallback() {
		if (keyCallback == null) {
			keyCallback = new SecurityKeyProvider.KeyRequester() {
				@Override
				public void onKeyReceived(SecurityKeyProvider.EncryptKey keyInfo) {
					NnwData.this.keyInfo = keyInfo;
					// The key is stored before the real request starts, because createRequest
					// reads keyInfo to fill in the RSA fields.
					startLoading();
				}

				@Override
				public int getType() {
					// Soft SIM types 2 and 3 request key type 1; every other type requests key
					// type 0.
					int state = SoftSimUtils.getSoftSimType();
					if (state != 3 && state != 2) {
						return 0;
					}
					return 1;
				}

				@Override
				public void onKeyFailed() {
					// Routes a key failure through onTaskResult as a load error, so it goes
					// through the normal result handling.
					onTaskResult(ResponseData.error("No Key Provider."));
				}

				@Override
				public int getDuration() {
					return 360000;// 6min
				}
			};
		}
		return keyCallback;
	}

	@Override
	protected void sendRequest() {
		// Loading happens in two steps. This override only asks for an encrypt key, and the
		// parent's request is sent later from onKeyReceived through startLoading.
		SecurityKeyProvider.getInstance().requestEncryptKey(getKeyCallback());
	}

	private void startLoading() {
		super.sendRequest();
	}

	private boolean isExpired() {
		// An expiration of 0 means the pool never expires; otherwise the pool counts as expired
		// from that millisecond on.
		return expiration > 0 && System.currentTimeMillis() >= expiration;
	}

	@Override
	public int getItemCount() {
		return imsiCount;
	}

	/**
	 * 判断是否有可用Sim。
	 * 
	 * @return true表示没有可用的Sim，false表示有Sim
	 */
	@Override
	public boolean isEmpty() {
		// Emptiness follows the server-reported imsiCount, not the size of simInfos, so a pool
		// whose cache entries were lost can still count as non-empty.
		return imsiCount <= 0;
	}

	/**
	 * 清空数据并从服务器更新
	 * 
	 * @param force
	 *            true 时先检查服务器版本，否则直接重新加载
	 */
	public void reloadFromServer(boolean force) {
		// Clears local data first, which also queues removal of the installed records. With force
		// the server version is checked; otherwise a load starts directly if the soft SIM network
		// is ready.
		clear();
		if (force) {
			checkUpdateFromServer();
		} else {
			reloadIfOnline();
		}
	}

	/**
	 * 没有IMSI或IMSI尚未存储时从服务器重新加载
	 */
	public void reloadFromServerIfNeeded() {
		// An empty pool reloads unless the server said it has no IMSIs. A non-empty pool reloads
		// only if its records are neither stored nor being stored.
		if (isEmpty() && !noImsiOnServer) {
			LogUtils.debugFor(this, "reloadFromServerIfNeed() isEmpty: " + isEmpty());
			reloadFromServer(true);
		} else if (!isEmpty()) {
			if (!imsiStored && !imsiStoring) {
				LogUtils.debugFor(this, "reloadFromServerIfNeed() isEmpty: " + isEmpty()
						+ ", imsiStored: " + imsiStored + ", imsiStoring: " + imsiStoring);
				reloadFromServer(true);
			}
		}
	}

	private void checkUpdateFromServer() {
		if (isLoading() || !RoamingPayUtils.isSoftSimNetworkReady()) {
			return;
		}
		SharedPreferences sp = RoamingPayUtils.getRpSharedPreferences();
		long nextCheckTime = sp.getLong(KEY_NNW_LAST_CHECK_VERSION_TIME, 0);
		boolean needCheck = nextCheckTime <= System.currentTimeMillis();
		if (isVerbose() && !needCheck) {
			LogUtils.debugFor(this, "checkUpdate() nextCheckTime: "
					+ MediaUtils.formatTime(nextCheckTime));
		}
		if (needCheck) {// 下一次更新时间过了
			// MSG_CHECK_VERSION_COMPLETED doubles as an in-flight guard. It is posted 180000 ms
			// ahead and removed by onCheckResult, so at most one check starts per window even if
			// no result arrives.
			if (!getHandler().hasMessages(MSG_CHECK_VERSION_COMPLETED)) {
				getHandler().sendEmptyMessageDelayed(MSG_CHECK_VERSION_COMPLETED, 180000);

				NetworkRequest request = new NetworkRequest(15, this);
				request.networkArgs = new RequestArgs();
				request.networkArgs.nnwVersion = version;
				TaskFactory.createTask(15).startTask(request);
			}
		}
	}

	@Override
	public void onCheckResult(ResponseData result) {
		// Clears the in-flight guard first. Status 1 starts a reload; status 0 or below re-posts
		// the guard for 3 minutes, blocking new checks for that time; other statuses only update
		// the schedule. A next check time in the past becomes now plus 24 hours, so 0 returned at
		// noon gives noon the next day.
		getHandler().removeMessages(MSG_CHECK_VERSION_COMPLETED);
		if (result != null && result.isSuccess() && result.obj instanceof CheckUpdateResult) {
			CheckUpdateResult data = (CheckUpdateResult) result.obj;
			if (data.status == 1) {
				reloadIfOnline();    // 更新数据
			} else if (data.status <= 0) {
				getHandler().sendEmptyMessageDelayed(MSG_CHECK_VERSION_COMPLETED, 3 * 60000); // 3 minutes
			}
			long now = System.currentTimeMillis();
			if (data.nextCheckTime <= now) {
				data.nextCheckTime = now + 1000 * 60 * 60 * 24; // 24 hours
			}
			if (isVerbose()) {
				LogUtils.debugFor(this, "onCheckUpdateComplete() nextCheckTime: "
						+ MediaUtils.formatTime(data.nextCheckTime));
			}
			RoamingPayUtils.getRpSharedPreferences().edit()
					.putLong(KEY_NNW_LAST_CHECK_VERSION_TIME, data.nextCheckTime).apply();
		}
	}

	private void reloadIfOnline() {
		if (RoamingPayUtils.isSoftSimNetworkReady()) {
			load(null);
		}
	}

	/**
	 * Looks up only the record at index 0. The status starts at 1, so a missing cached IMSI or a
	 * RemoteException counts as not found, and any nonzero result clears the pool and reloads it
	 * with a version check.
	 */
	private void verifySoftSimImsi() {
		if (softSimManager != null && softSimManager.isServiceReady()) {
			String orderId = imsiKeyAt(0);
			SimInfoCache cache = SimInfoCache.getInstance();
			int status = 1;
			String imsi = cache.getImsi(orderId);
			if (!TextUtils.isEmpty(imsi)) {
				try {
					status = softSimManager.findImsi(imsi);
				} catch (RemoteException e) {
				}
			}
			if (status != 0) { // imsi not exist.
				reloadFromServer(true);
			}
		}
	}

	@Override
	protected TaskRequest createRequest() {
		// 设置下载参数
		RequestArgs args = new RequestArgs();
		args.payType = sourceType;
		args.nnwVersion = version;
		args.requester = this;
		// Before any key has arrived, an empty key and type 0 are sent.
		args.rsaPublic = keyInfo == null ? "" : keyInfo.key;
		args.rsaType = keyInfo == null ? 0 : keyInfo.type;
		NetworkRequest request = (NetworkRequest) super.createRequest();
		request.networkArgs = args;
		if (keyInfo != null && LogUtils.verboseEnabled) {
			LogUtils.debugFor(this, "getRequestArgs() type: " + keyInfo.type + " key: "
					+ keyInfo.key);
		}
		return request;
	}

	@Override
	public String toString() {
		return "NNWData[" + "version=" + version + ", areas=" + supportedAreas + ", imsiUseDuration="
				+ imsiUseDuration + ", purchaseLimitInterval=" + purchaseLimit + ", imsiListSize="
				+ imsiCount + ", activateElapsedTime=" + activateElapsed + ", appWhiteList="
				+ appWhiteListToString() + ", noImsiOnServer=" + noImsiOnServer + ", expiration="
				+ MediaUtils.formatTime(expiration) + ']';
	}

	/**
	 * 取得请求的结果。没有IMSI或加载未成功时，停止使用服务Key。
	 *
	 * @param result
	 *            返回的结果
	 */
	@Override
	public void onTaskResult(ResponseData result) {
		super.onTaskResult(result);
		// After the parent has handled the result, the encrypt key is released when no IMSIs were
		// received or loadStatus is anything other than 2.
		if (imsiCount <= 0 || loadStatus != 2) {
			// 上次使用的密钥无效
			SecurityKeyProvider.getInstance().stopUsingEncryptKey();
		}
	}

	@Override
	protected void onLoadFailure(ResponseData result) {
		super.onLoadFailure(result);
		if (result != null && !TextUtils.isEmpty(result.errMsg)) {
			DebugHelper.showErrorDialog("无网购买IMSI下载错误: " + result.errMsg);
		}
		LogUtils.debugFor(this, "onLoadFailure result: " + result);
	}

	/**
	 * 解析从服务器下载下来的数据，根据下载的数据更新当前的免空网络数据。
	 * 
	 * @param result
	 *            从服务器下载的数据
	 */
	@Override
	protected void parseResponse(ResponseData result) {
		LogUtils.debugFor(this, "parseResponseData result: " + result);
		// A result without an object marks the server as having no IMSIs and leaves the other
		// fields unchanged, but those fields are still saved below.
		noImsiOnServer = (result.obj == null);
		if (result.obj instanceof NnwData) {
			NnwData data = (NnwData) result.obj;
			version = data.version;
			cpId = data.cpId;
			expiration = data.expiration;
			supportedAreas = data.supportedAreas;
			imsiCount = data.imsiCount;
			imsiUseDuration = data.imsiUseDuration;
			activateElapsed = data.activateElapsed;
			purchaseLimit = data.purchaseLimit;
			appWhiteList = data.appWhiteList;
			// Stays false until addSoftSim finishes installing the new list.
			imsiStored = false;
			List<SimInfo> simInfoList = data.simInfos;
			if (simInfoList != null && !simInfoList.isEmpty()) {
				// A count mismatch is only logged. Every received record is cached and queued,
				// while imsiCount keeps the server value.
				if (imsiCount != data.simInfos.size()) {
					LogUtils.warn(getTag(), "parseResponseData(), invalid imsiListSize: "
							+ imsiCount);
				}
				addSimInfo(data.simInfos);
			}
			// A debug override, multiplied by 1000, replaces the server's use duration.
			if (DebugHelper.imsiUseDuration > 0) {
				imsiUseDuration = DebugHelper.imsiUseDuration * 1000;
			}
		}
		saveToPreferences();
		// Checks again after 3000 ms whether an enabled soft SIM is using one of this pool's keys.
		scheduleRecoverEnableState(); // 【预定恢复数据】
		LogUtils.debugFor(this, "parseResponseData update to " + toString());
	}

	/**
	 * 发通知给变更监听器
	 *
	 * @param activated 需要通知状态值
	 */
	private void notifyActivateStateChange(boolean activated) {
		LogUtils.debugFor(this, "notifyImsiActivateStateChange() activated: " + activated + " to "
				+ activateListeners);

		if (activateListeners != null) {
			for (ActivateListener listener : activateListeners) {
				listener.onImsiStateChanged(activated);
			}
		}
	}

	/**
	 * @return 当前IMSI的激活进度，没有当前IMSI时为0
	 */
	private int getCurrentImsiState() {
		return currentImsi != null ? currentImsi.progress : 0;
	}

	/**
	 * 激活IMSI数据
	 *
	 * @param listener
	 *            激活信息变化监听器
	 */
	public void activate(ActivateListener listener) {
		// Does nothing while a record is activating or in use; activateAsync applies the remaining
		// checks.
		if (!isActivatingOrUsing()) {
			LogUtils.debugFor(this, "activate()...");
			activateAsync(listener, false);
		}
	}

	/*
	* 重试激活
	* 异步发送消息
	*/
	private void retryActivate() {
		LogUtils.debugFor(this, "retryActivate()... retryCount: " + retryCount);
		activateAsync(null, true);
	}

	/*
	* 激活请求
	* 发送一条激活的请求消息
	* 
	* @param listener 传递激活监听器
	* @param retry 是否需要重新激活
	*/
	private void activateAsync(ActivateListener listener, boolean retry) {
		// The listener is registered before any check, so a caller turned away because an
		// activation is already running still receives its results. Only a first attempt checks
		// activating and isOkToActivate and resets retryCount; retries go straight to posting.
		addActivateListener(listener);
		if (!retry) {
			// 【验证激活状态】
			if (activating) {
				// the request is on the way
				LogUtils.debugFor(this, "activateAsync() skip, activating.");
				// ignore it as we have stored the listener
				return;
			}
			if (!isOkToActivate()) {
				LogUtils.debugFor(this, "activateAsync() skip, not OK to activate.");
				return;
			}
			// 【重置重试标志】
			retryCount = 0;
		}

		activating = true;
		// Each attempt builds a fresh Imsi whose constructor picks the record by time slice, so a
		// retry can use a different record than the attempt that failed.
		Imsi imsi = new Imsi();
		imsi.retryFlag = retry;
		imsi.setStatusInServer(0);
		imsi.setStatus(0);
		imsi.expirationTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24; // 24 hours
		// Pending deactivation timers are cancelled so they cannot tear down the record being
		// activated. A retry is delayed by 15000 ms, while a first attempt is posted at once.
		getHandler().removeMessages(MSG_CONFIRM_BUYED);
		getHandler().removeMessages(MSG_USER_LEAVE);
		getHandler().removeMessages(MSG_PAYING_CANCEL);
		getHandler().sendMessageDelayed(
			Message.obtain(getHandler(), MSG_ACTIVATE, imsi), retry ? 15000L : 0L);
	}

	/**
	 * Runs on the main looper. Setting retryCount to MAX_RETRY_COUNT before handleActivateFailure
	 * makes both early exits report failure at once instead of retrying.
	 */
	private void activateInternal(Imsi order) {
		// 【检测飞行模式是否开启】
		if (RoamingPayUtils.isAirplaneModeOn()) {
			Context ctx = context;
			if (ctx == null) {
				ctx = FlymeEnvironment.getAppContext();
			}
			if (ctx != null) {
				// 【弹出提示框关闭飞行模式】
				RoamingPayUtils.createAlertDialog(ctx,
					ctx.getString(R.string.enable_order_with_airplanemode));
			}

			retryCount = MAX_RETRY_COUNT;
			handleActivateFailure();
			return;
		}
		// 【当前没有激活中的订单】
		if (order != null && !OrderManager.hasActiveOrder()) {
			currentImsi = order;
			if (order != null) {
				currentImsi.startListenActivateState();

				OrderManager.getInstance(order).activate(order);
			} else {
				LogUtils.info(getTag(), "MSG_ACTIVATE, No order found!");
			}
		} else {
			LogUtils.warn(getTag(), "activateInternal() skip, order: " + order);
			retryCount = MAX_RETRY_COUNT;
			handleActivateFailure();
		}
	}

	/**
	 * 未在等待SIM信息时，5秒后发送{@link #MSG_CONFIRM_BUYED}以停用当前IMSI。
	 */
	public void scheduleBuyCheck() {
		// Skipped while MSG_WAITING_SIM_INFO is pending, because that timer deactivates the record
		// on its own.
		if (!getHandler().hasMessages(MSG_WAITING_SIM_INFO)) {
			getHandler().sendEmptyMessageDelayed(MSG_CONFIRM_BUYED, 5000);
		}
	}

	/**
	 * 使 {@code currentImsi} 句柄的IMSI停用。
	 *
	 * <p>
	 *
	 * 当用户不再使用当前 {@code currentImsi} 句柄关联的Sim时，调用该方法来停用它。
	 *
	 * 当{@code currentImsi}为null时，将创建新的Imsi。
	 *
	 */
	public void deactivateCurrent() {
		LogUtils.debugFor(this, "deactivate()... mCurrImsi: " + currentImsi);
		// 【取消以下类型的激活通知】
		getHandler().removeMessages(MSG_CONFIRM_BUYED);
		getHandler().removeMessages(MSG_VALIDATE_SERVER);
		getHandler().removeMessages(MSG_USER_LEAVE);
		getHandler().removeMessages(MSG_PAYING_CANCEL);
		int slot = SoftSimUtils.getSoftSimSlot();
		if (SoftSimUtils.isValidSlot(slot)) {
			String orderId = SoftSimUtils.getLatestSoftSimId();
			if (isImsiKey(orderId)) {
				// 【创建新数据】
				if (currentImsi == null) {
					currentImsi = new Imsi();
					currentImsi.orderId = orderId;
				}

				addAction(PendingAction.Action.ACTION_DEACTIVATE);
			}
		}
	}

	/**
	 * 禁用免空网络。禁用完成后，会向监听者派送通知。
	 * 
	 */
	public void disableSoftSim() {
		NotificationMgr.getInstance().updateNnwNotification(false);
		// Status starts at 1, so it stays nonzero unless disableCard runs and returns 0. The card
		// is disabled only when this pool's order is on the slot or its cached IMSI is missing.
		int status = 1;
		if (softSimManager != null && softSimManager.isServiceReady()) {
			int slot = SoftSimUtils.getSoftSimSlot();
			if (SoftSimUtils.isValidSlot(slot) && (isOrderActivated() || isKeyMissing())) {
				try {
					status = softSimManager.disableCard(slot);
					LogUtils.debugFor(this, "disableSoftSim()...ret=" + status);
				} catch (RemoteException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		// Only a successful disable clears the current order, ends a running activation with a
		// failure result and posts the completion 1000 ms later. Because the completion is an
		// empty message, its arg1 is 0, so listeners receive onImsiStateChanged(false).
		if (status == 0) {
			if (currentImsi != null) {
				currentImsi.clear();
				currentImsi = null;
			}
			if (activating) {
				activating = false;
				notifyActivateResult(false);
			}
			getHandler().sendEmptyMessageDelayed(MSG_DISABLE_SOFTSIM_COMPLETED, 1000);
		}
	}

	/**
	 * 将激活进度通知给每个监听者
	 * 
	 * @param progress
	 *            激活进度
	 */
	private void notifyActivateProgress(int progress) {
		if (activateListeners != null) {
			for (ActivateListener listener : activateListeners) {
				listener.onActivateProgress(progress);
			}
		}
	}

	/**
	 * Sends the activated IMSI, ICCID, slot and app whitelist only to receivers that hold the
	 * privileged phone state permission.
	 */
	private void broadcastActivated() {
		if (context != null && currentImsi != null) {
			String imsi = currentImsi.getImsi();
			String iccid = currentImsi.getSimCardId();
			int slot = currentImsi.activatedSlotId;
			LogUtils.info(getTag(), "broadcastActivated() imsi: " + imsi + " iccid: " + iccid
					+ " appWhiteList: " + appWhiteList + " slot: " + slot);
			context.sendBroadcast(new Intent("com.alnovia.intent.action.NNW_ACTIVATED").putExtra("imsi", imsi)
					.putExtra("iccid", iccid)
					.putExtra("slot", slot)
					.putStringArrayListExtra("apps_white_list", appWhiteList),
					"android.permission.READ_PRIVILEGED_PHONE_STATE");
		} else {
			LogUtils.warn(getTag(), "broadcastActivated() break!! mContext: " + context
					+ " mCurrImsi: " + currentImsi);
		}
	}

	/**
	 * 通知 执行结果
	 *
	 * @param result 结果
	 *
	 */
	private void notifyActivateResult(boolean result) {
		LogUtils.debugFor(this, "notifyImsiActivateResult() " + result + " to " + activateListeners);
		// Resets the activation state for both outcomes. On success it also updates the
		// notification and sends the broadcast; then every activate listener and state listener is
		// told.
		activating = false;
		slot = -1;
		retryCount = 0;

		if (result) {
			NotificationMgr.getInstance().updateNnwNotification(true);
			broadcastActivated();
		}

		if (activateListeners != null) {
			for (ActivateListener listener : activateListeners) {
				listener.onActivateResult(result);
			}
		}

		notifyStateListeners();
	}

	/**
	 * 添加激活监听器
	 * 
	 * @param listener
	 *            激活监听器
	 */
	public void addActivateListener(ActivateListener listener) {
		if (listener != null) {
			if (activateListeners == null) {
				activateListeners = new CopyOnWriteArraySet<ActivateListener>();
			}
			activateListeners.add(listener);
			// A listener added during an activation immediately receives the current progress
			// value.
			if (isActivatingNow()) {
				listener.onActivateProgress(getCurrentImsiState());
			}
		}
	}

	/**
	 * 移除一个激活监听器
	 *
	 * @param listener 待移除的监听器
	 */
	public void removeActivateListener(ActivateListener listener) {
		if (listener != null && activateListeners != null) {
			activateListeners.remove(listener);
		}
	}

	public Order getCurrentImsi() {
		return currentImsi;
	}

	/**
	 * Divides imsiUseDuration into imsiCount equal slices and picks the slice that holds the
	 * current time. With a duration of 600000 ms, 3 records and now % 600000 = 450000, rate is
	 * 200000 and index 2 gives NNW@2. A zero rate or count falls back to NNW@0.
	 */
	private String getOrderIdForActivate() {
		if (imsiCount > 0) {
			long now = System.currentTimeMillis();
			long rate = imsiUseDuration / imsiCount;
			if (rate > 0) {
				int index = (int) ((now % imsiUseDuration) / rate);
				return imsiKeyAt(index);
			} else {
				LogUtils.warn(getTag(), "getOrderIdForActivate() rate: " + rate);
			}
		} else {
			LogUtils.warn(getTag(), "getOrderIdForActivate() imsiListSize: " + imsiCount);
		}
		return imsiKeyAt(0);
	}

	public boolean isOkToActivate() {
		if (DebugHelper.alwaysOkToActivate) {
			return true;
		}
		// Every condition must hold: records present, purchase-limit window over, pool not
		// expired, soft SIM network not ready, nothing activating or in use, and the default area
		// supported. A debug flag bypasses all of them.
		return !isEmpty() && isActivatingTimeLimitOver2() && !isExpired()
				&& !RoamingPayUtils.isSoftSimNetworkReady() && !isActivatingOrUsing()
				&& isAreaSupported();
	}

	/**
	 * Set after the first empty-pool log, so repeated polls log it once per instance; it is never
	 * reset.
	 */
	private boolean notEmptyLogged;

	/**
	 * Runs the same checks as isOkToActivate in the same order, logging the first one that fails
	 * and returning there.
	 */
	public boolean okToActivateWithLog2() {
		if (DebugHelper.alwaysOkToActivate) {
			return true;
		}
		boolean result = !isEmpty();
		if (!result) {
			if (!notEmptyLogged) {
				LogUtils.info(getTag(), "okToActivateWithLog() isNotEmpty: " + result);
				notEmptyLogged = true;
			}
			return result;
		}

		result &= isActivatingTimeLimitOver2();
		if (!result) {
			LogUtils.info(getTag(), "okToActivateWithLog() isActivatingTimeLimitOver: " + result);
			return result;
		}

		result &= !isExpired();
		if (!result) {
			LogUtils.info(getTag(), "okToActivateWithLog() isNotExpired: " + result);
			return result;
		}

		result &= !RoamingPayUtils.isSoftSimNetworkReady();
		if (!result) {
			LogUtils.info(getTag(), "okToActivateWithLog() noNetwork: " + result);
			return result;
		}

		result &= !isActivatingOrUsing();
		if (!result) {
			LogUtils.info(getTag(), "okToActivateWithLog() isIdle: " + result);
			return result;
		}

		result &= isAreaSupported();
		if (!result) {
			LogUtils.info(getTag(), "okToActivateWithLog() areaSupported: " + result);
		}
		return result;
	}

	private boolean isAreaSupported() {
		// supportedAreas is a semicolon-separated list of area IDs. Continent and order data are
		// requested when absent, but the check uses whatever is loaded at this moment. The pool is
		// refused when an available order already covers the default area. For example, "3;17;x"
		// with area id 17 returns true, and x throws NumberFormatException and is skipped.
		if (TextUtils.isEmpty(supportedAreas)) {
			return false;
		}
		if (ContinentsList.getInstance().isEmpty()) {
			ContinentsLocalCache.getInstance().register();
			ContinentsList.getInstance().getOrLoad(null);
		}
		RoamingArea area = ContinentsList.getInstance().getDefaultArea();
		if (area == null) {
			return false;
		}
		HistoryOrderManager orderManager = HistoryOrderManager.getMain();
		boolean loaded = orderManager.isLocalError() || orderManager.hasLoadResult();
		if (!loaded) {
			orderManager.getOrLoad(null);
		}
		for (Order order : HistoryOrderManager.getMain().getOrders()) {
			if (order.isAvailable() && order.getAreaId() == area.id) {
				return false;
			}
		}
		String[] ids = supportedAreas.split(";");
		if (ids != null && ids.length > 0) {
			long id = area.id;
			for (String raw : ids) {
				if (raw == null) {
					continue;
				}
				try {
					if (id == Long.parseLong(raw)) {
						return true;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return false;
	}

	private boolean isActivatingTimeLimitOver2() {
		// 【计算流逝时间，取上次激活时间】
		long lastActivatedTime = getLastActivatedTime();
		// The cached lastActivateTime is used only to log when the stored value changes.
		if (lastActivateTime != lastActivatedTime) {
			LogUtils.debugFor(this, "isActivatingTimeLimitOver() lastActivatedTime: "
					+ MediaUtils.formatTime(lastActivatedTime));
			lastActivateTime = lastActivatedTime;
		}
		long elapsed = System.currentTimeMillis() - lastActivatedTime;
		// With purchaseLimit 0, any non-negative elapsed time passes; a timestamp in the future
		// fails until the clock reaches it.
		if (elapsed >= purchaseLimit) {
			return true;
		}
		return false;
	}

	public void startActivateTimeout() {
		// Arms a 30000 ms leave timer, replacing any earlier one. Its handler deactivates the
		// record unless a payment or a SIM info wait is pending.
		if (isUsingImsi()) {
			getHandler().removeMessages(MSG_USER_LEAVE);
			getHandler().sendEmptyMessageDelayed(MSG_USER_LEAVE, 30000);
		}
	}

	public void cancelActivateTimeout() {
		if (isUsingImsi()) {
			getHandler().removeMessages(MSG_USER_LEAVE);
		}
	}

	public void onStartPaying() {
		onStartPayingDelayed(0);
	}

	/**
	 * Marks a payment as pending for durationMs, or for the full imsiUseDuration when durationMs
	 * is 0 or less; isPayingPending reads this marker.
	 */
	public void onStartPayingDelayed(int durationMs) {
		if (isUsingImsi()) {
			LogUtils.debugFor(this, "onStartPaying() ... " + durationMs);
			getHandler().removeMessages(MSG_VALIDATE_SERVER);
			getHandler().sendEmptyMessageDelayed(MSG_VALIDATE_SERVER, durationMs > 0 ? durationMs
					: imsiUseDuration);
		}
	}

	public void onSuiteBought() {
		if (isUsingImsi()) {
			// Replaces the payment timers with a SIM info wait that lasts for the rest of the use
			// time, with a minimum of 90000 ms. With 60000 ms left, the soft SIM enabled broadcast
			// is sent and the wait is raised to 90000. When the wait ends, the current record is
			// deactivated.
			long remainingTime = getRemainingUseDuration2();
			LogUtils.debugFor(this, "onSuiteBuyed() remainingTime duration: " + remainingTime
					/ 1000);
			getHandler().removeMessages(MSG_VALIDATE_SERVER);
			getHandler().removeMessages(MSG_PAYING_CANCEL);
			getHandler().removeMessages(MSG_WAITING_SIM_INFO);
			if (remainingTime < 90000) {
				SoftSimUtils.broadcastSoftSimEnabled(context, true);
				remainingTime = 90000;
			}
			getHandler().sendEmptyMessageDelayed(MSG_WAITING_SIM_INFO, remainingTime);
		}
	}

	public void onCancelPaying() {
		if (isUsingImsi()) {
			// After 35000 ms the record is deactivated, but only if the app is in the background
			// and no SIM info wait is pending.
			LogUtils.debugFor(this, "onCancelPaying() ...");
			getHandler().removeMessages(MSG_VALIDATE_SERVER);
			getHandler().removeMessages(MSG_PAYING_CANCEL);
			getHandler().sendEmptyMessageDelayed(MSG_PAYING_CANCEL, 35000);
		}
	}

	public boolean isPayingPending() {
		return getHandler().hasMessages(MSG_VALIDATE_SERVER);
	}

	public void onPurchaseComplete() {
		// Acts only during a SIM info wait. It ends the wait and, while the record is in use,
		// confirms after 500 ms, which deactivates the record.
		if (getHandler().hasMessages(MSG_WAITING_SIM_INFO)) {
			LogUtils.debugFor(this, "onPurchaseComplete() ...");
			getHandler().removeMessages(MSG_WAITING_SIM_INFO);
			if (isUsingImsi()) {
				getHandler().sendEmptyMessageDelayed(MSG_CONFIRM_BUYED, 500);
			}
		}
	}

	private void addAction(PendingAction.Action action) {
		appendAction(action);
		// must after appendAction.
		softSimManager = SoftSimServiceProxy.getDefaultInstance();
		// The ready listener pops the head of actionQueue, so the action has to be queued already
		// when readiness is reported; otherwise onServiceReady only logs.
		softSimManager.checkServiceReady(context, softSimListener);
	}

	private void appendAction(PendingAction.Action action) {
		if (actionQueue != null) {
			PendingAction parent = actionQueue;
			while (parent.next != null) {
				parent = parent.next;
			}
			parent.next = new PendingAction(action);
		} else {
			actionQueue = new PendingAction(action);
		}
	}

	private void addSimInfo(List<SimInfo> simInfos) {
		if (simInfos != null && !simInfos.isEmpty()) {
			LogUtils.debugFor(this, "addSimInfo()... count: " + simInfos.size());
			// Marks the list as storing, writes each record to the cache under NNW@index, and
			// queues the service install, which runs through MSG_ADD_IMSI and addSoftSim.
			imsiStoring = true;
			pendingSimInfos = simInfos;
			int index = 0;
			for (SimInfo item : simInfos) {
				SimInfoCache.getInstance().addSimInfo(imsiKeyAt(index), item);
				index++;
			}
			addAction(PendingAction.Action.ACTION_ADD_IMSI);
		} else {
			LogUtils.debugFor(this, "addSimInfo() skip, null list");
		}
	}

	private void addSoftSim() {
		if (pendingSimInfos == null) {
			LogUtils.debugFor(this, "addSoftSim() break imsiList is null.");
			return;
		}
		// Works on a copy, so the background thread is unaffected if pendingSimInfos is replaced
		// in the meantime. A nonzero return for a record is only logged, and the pool is marked
		// stored anyway. The encrypt key is released whether or not the service was ready.
		final List<SimInfo> snapshot = new ArrayList<SimInfo>();
		snapshot.addAll(pendingSimInfos);
		new Thread() { // 【添加SoftSim】
			@Override
			public void run() {
				if (softSimManager != null && softSimManager.isServiceReady()) {
					LogUtils.debugFor(NnwData.this, "addSoftSim() ... count: " + snapshot.size());
					synchronized (syncLock) {
						for (SimInfo item : snapshot) {
							int ret = softSimManager.addSimInfo(item);
							if (ret != 0) {
								LogUtils.debugFor(NnwData.this,
									"addSoftSim() imsi: " + item.imsi + ", ret: " + ret);
							}
						}
						// These fields are updated on the background thread; the stored flag is
						// persisted on the main thread by MSG_NNW_DATA_READY.
						simInfos = snapshot;
						imsiStored = true;
						imsiStoring = false;
						getHandler().sendEmptyMessage(MSG_NNW_DATA_READY);
					}
					LogUtils.debugFor(NnwData.this, "addSoftSim() OK " + NnwData.this);
				}
				SecurityKeyProvider.getInstance().stopUsingEncryptKey();
			}
		}.start();
	}

	/**
	 * Drops the cache entries first and then queues the service removal, which works from simInfos
	 * rather than from the cache.
	 */
	public void removeSimInfo() {
		if (simInfos != null && !simInfos.isEmpty()) {
			int count = simInfos.size();
			LogUtils.debugFor(this, "removeSimInfo()... size: " + count);
			for (int i = 0; i < count; i++) {
				SimInfoCache.getInstance().removeSimInfo(imsiKeyAt(i));
			}
			addAction(PendingAction.Action.ACTION_REMOVE_IMSI);
		} else {
			LogUtils.debugFor(this, "removeSimInfo(), skip, no SimInfo!");
		}
	}

	private void removeSoftSim() {
		if (simInfos == null || simInfos.isEmpty()) {
			LogUtils.debugFor(this, "removeSoftSim() break, is empty.");
			return;
		}
		final List<SimInfo> snapshot = new ArrayList<SimInfo>();
		snapshot.addAll(simInfos);
		new Thread() { // 【移除SoftSim】
			@Override
			public void run() {
				if (softSimManager == null || !softSimManager.isServiceReady()) {
					return;
				}
				LogUtils.debugFor(NnwData.this, "removeSoftSim()... count: " + snapshot.size());
				// Finds the IMSI currently on the soft SIM slot, but only when the latest ID is
				// one of this pool's keys and that order sits on the slot; otherwise imsi stays
				// null.
				String imsi = null;
				int slot = SoftSimUtils.getSoftSimSlot();
				if (SoftSimUtils.isValidSlot(slot)) {
					String orderId = SoftSimUtils.getLatestSoftSimId();
					if (isImsiKey(orderId)) {
						Order order = new Imsi();
						order.orderId = orderId;
						if (OrderManager.isOrderOnSlot(order, slot)) {
							imsi = SimInfoCache.getInstance().getImsi(orderId);
						}
					}
				}
				synchronized (syncLock) {
					for (SimInfo item : snapshot) {
						try {
							if (TextUtils.isEmpty(item.imsi)) {
								continue;
							}
							// The record in use is disabled on its slot before it is removed. A
							// RemoteException for one record is printed and the loop continues.
							if (SoftSimUtils.isSameOrPrefixed(item.imsi, imsi)) {
								// 删除IMSI前先确保SoftSim已禁用。
								int ret = softSimManager.disableCard(slot);
								LogUtils.debugFor(NnwData.this, "removeSoftSim() disableCard("
										+ slot + ") first, ret: " + ret);
							}
							int ret = softSimManager.removeSimInfo(item.imsi);
							if (ret != 0) {
								LogUtils.debugFor(NnwData.this,
									"removeSoftSim() imsi: " + item.imsi + ", ret: " + ret);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// Cleared under the lock, after every removal attempt.
					simInfos = null;
				}
				LogUtils.debugFor(NnwData.this, "removeSoftSim() OK !");
			}
		}.start();
	}

	@Override
	protected void notifyListener(ContentListener listener) {
		if (listener != null) {
			listener.onNnwData(this);
		}
	}

	/**
	 * Type 1 refreshes the continents and reloads without a version check; type 2 clears the pool;
	 * other types are ignored.
	 */
	public void onUpdate(int type) {
		LogUtils.debugFor(this, "onUpdate() type: " + type);
		switch (type) {
			case 1:
				ContinentsList.getInstance().getOrLoad(null);
				reloadFromServer(false);
				break;
			case 2:
				clear();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the whole minutes of the primary instance's use duration, rounded down, or 5 when
	 * that is zero. 150000 ms gives 2, and 30000 ms gives 5.
	 */
	public static int getImsiUseMinutes() {
		long unit = 60 * 1000;
		long minutes = getInstance().imsiUseDuration > 0 ? (getInstance().imsiUseDuration / unit)
				: 0;
		return (int) (minutes > 0 ? minutes : 5); // use 5 minutes as default.
	}

	private long getLastActivatedTime() {
		return SettingsHelper.SecureSettings.getLong(getResolver(), KEY_LAST_ACTIVATED_TIME, 0);
	}

	/**
	 * 返回本次使用时长的剩余时间。
	 * <p>
	 * 如果距上次激活的时间在使用时长之内，返回剩下的时间；其他情况都返回{@link #imsiUseDuration}。
	 */
	public long getRemainingUseDuration2() {
		// With a duration of 600000 and 450000 ms elapsed, it returns 150000. A future activation
		// time, or more than 600000 ms elapsed, returns the full 600000, and exactly 600000
		// elapsed returns 5.
		long lastActivatedTime = getLastActivatedTime();
		long elapsed = System.currentTimeMillis() - lastActivatedTime;
		if (elapsed < 0 || elapsed > imsiUseDuration) {
			return imsiUseDuration;
		}
		long remainingTime = imsiUseDuration - elapsed;
		LogUtils.debugFor(this, "getRemainingUseDuration() lastActivatedTime: "
				+ MediaUtils.formatTime(lastActivatedTime) + " remainingTime " + remainingTime);
		return remainingTime > 0 ? remainingTime : 5;
	}

	/**
	 * True while the current order is activating, or while a record is in use as judged by
	 * isUsingImsi.
	 */
	public boolean isActivatingOrUsing() {
		// activating or using IMSI.
		return currentImsi != null && currentImsi.isActivating() || isUsingImsi();
	}

	/**
	 * Unlike isActivatingOrUsing, this also counts the activating flag, so it is true from
	 * activateAsync on, before the order exists.
	 */
	public boolean isActivatingNow() {
		return activating || currentImsi != null && currentImsi.isActivating();
	}

	public boolean isCurrentRetry() {
		return currentImsi != null && currentImsi.retryFlag;
	}

	/**
	 * Acts only when a soft SIM is enabled under one of this pool's keys. It replaces any earlier
	 * check and runs 3000 ms later.
	 */
	public void scheduleRecoverEnableState() {
		if (!SoftSimUtils.isSoftSimEnabled()) {
			return;
		}
		if (!isImsiKey(SoftSimUtils.getLatestSoftSimId())) {
			return;
		}
		getHandler().removeMessages(MSG_ENABLE_STATE_CHECK);
		getHandler().sendEmptyMessageDelayed(MSG_ENABLE_STATE_CHECK, 3000);
	}

	private void recoverEnableState() {
		// 【确认正在使用】
		int slot = SoftSimUtils.getSoftSimSlot();
		if (SoftSimUtils.isValidSlot(slot)) {
			String orderId = SoftSimUtils.getLatestSoftSimId();
			if (isImsiKey(orderId)) {
				// Leaves a matching order alone if it is activating or in use; otherwise a new
				// Imsi for the slot's ID becomes current. Without an ICCID, a buy check
				// deactivates it. Inside the purchase-limit window it is restored as in use with
				// status 104. Otherwise it is restored as activating, and MSG_ACTIVATE_ORDER,
				// carrying the slot in arg1, resumes it after 200 ms.
				if (currentImsi != null && ( currentImsi.isActivating() || currentImsi.isUsing())
						&& TextUtils.equals(orderId, currentImsi.orderId)) {
					// in progress or using
					LogUtils.debugFor(this, "recoverEnableState() skip, mCurrImsi: " + currentImsi);
					return;
				}
				Imsi order = new Imsi();
				order.orderId = orderId;
				order.activatedSlotId = slot; // 【当前切换中的Sim为解析出来的Sim】
				currentImsi = order;
				String iccid = order.getSimCardId();
				if (TextUtils.isEmpty(iccid)) {
					scheduleBuyCheck();
					LogUtils.infoFor(this, "recoverEnableState() No ICCID found for " + orderId);
				} else if (isRecentlyActivated()) {
					LogUtils.debugFor(this, "recoverUsing... " + orderId);
					order.setStatusInServer(1);
					order.changeStatus(104);
					SoftSimUtils.handleSoftSimInService(slot, iccid);
				} else {
					LogUtils.debugFor(this, "recoverActivating... " + orderId);
					order.setStatusInServer(1);
					order.setStatus(1);
					Message message = getHandler().obtainMessage(MSG_ACTIVATE_ORDER, slot, 0, order);
					getHandler().sendMessageDelayed(message, 200);
				}
			}
		}
	}

	/**
	 * Without a current order, falls back to whether this pool's order is on the soft SIM slot and
	 * that slot has data service.
	 */
	public boolean isUsingImsi() {
		if (currentImsi != null) {
			return currentImsi.isUsing();
		} else {
			return isSoftSimUsable();
		}
	}

	private boolean isSoftSimUsable() {
		if (isOrderActivated()) {
			boolean inService = ServiceStateCache.getInstance()
					.isDataInService(SoftSimUtils.getSoftSimSlot());
			return inService;
		}
		return false;
	}

	private boolean isOrderActivated() {
		int slot = SoftSimUtils.getSoftSimSlot();
		if (SoftSimUtils.isValidSlot(slot)) {
			String orderId = SoftSimUtils.getLatestSoftSimId();
			if (isImsiKey(orderId)) {
				Order order = new Imsi();
				order.orderId = orderId;
				if (OrderManager.isOrderOnSlot(order, slot)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the latest soft SIM ID is one of this pool's keys but the cache holds no IMSI for
	 * it. In that case disableSoftSim disables the card even if the order is not found on the
	 * slot.
	 */
	private boolean isKeyMissing() {
		String orderId = SoftSimUtils.getLatestSoftSimId();
		if (isImsiKey(orderId)) {
			String imsi = SimInfoCache.getInstance().getImsi(orderId);
			return TextUtils.isEmpty(imsi);
		}
		return false;
	}

	/**
	 * 获取激活槽序号，其中-1无效
	 * 
	 * @return 激活槽序号
	 */
	public int getSlot() {
		return slot;
	}

	/**
	 * Clears only the activating flag; the retry count and slot stay as they are.
	 */
	public void onActivateEnded() {
		activating = false;
		if (activateListeners != null) {
			for (ActivateListener listener : activateListeners) {
				listener.onActivateEnded();
			}
		}
	}

	/**
	 * 取得激活失败信息
	 * 
	 * <p>
	 * 
	 * 如果重试激活的次数没用完，则调用{@link #retryActivate()}进行激活。 如果重试激活次数用完了，则通知监听器激活失败。
	 * 
	 * @param errorMsg
	 *            错误信息，需要取出来以备查找问题使用
	 */
	public void onActivateFailure(String errorMsg) {
		// Allows MAX_RETRY_COUNT retries, which is 2, after the first attempt: failures 1 and 2
		// retry, and the third reports failure. The slot of the failed attempt is kept for
		// getSlot. After the final failure, the errorMsg imsi_missed_at_cos also clears the pool.
		if (retryCount < MAX_RETRY_COUNT) {
			retryCount++;
			if (currentImsi != null) {
				slot = currentImsi.activatedSlotId;
			}
			retryActivate();
		} else {
			LogUtils.debugFor(this, "onActivateFailure() !!!");
			notifyActivateResult(false);
			if ("imsi_missed_at_cos".equals(errorMsg)) {
				clear();
			}
		}
	}

	private void handleActivateFailure() {
		onActivateFailure((String) null);
	}

	private Handler getHandler() {
		if (handler == null) {
			synchronized (this) {
				if (handler == null) {
					// Bound to the main looper, so every case below runs on the main thread.
					handler = new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case MSG_RELOAD:
									reloadFromServerIfNeeded();
									break;
								case MSG_USER_LEAVE:
									LogUtils.verbose(getTag(), "MSG_USER_LEAVE");
									if (!isPayingPending() && !hasMessages(MSG_WAITING_SIM_INFO)) {
										deactivateCurrent();
									}
									break;
								case MSG_PAYING_CANCEL:
									LogUtils.verbose(getTag(), "MSG_PAYING_CANCEL");
									if (!UiUtils.isAppForeground()
											&& !hasMessages(MSG_WAITING_SIM_INFO)) {
										deactivateCurrent();
									}
									break;
								case MSG_REMOVE_IMSI:
									removeSoftSim();
									break;
								case MSG_ADD_IMSI:
									addSoftSim();
									break;
								case MSG_DISABLE_SOFTSIM:
									disableSoftSim();
									break;
								case MSG_DISABLE_SOFTSIM_COMPLETED:
									notifyActivateStateChange(msg.arg1 == 1);
									break;
								case MSG_VERIFY_SOFTSIM_IMSI:
									verifySoftSimImsi();
									break;
								case MSG_ENABLE_STATE_CHECK:
									recoverEnableState();
									break;
								case MSG_ACTIVATE:
									// 【切换激活】
									activateInternal((Imsi) msg.obj);
									break;
								case MSG_ACTIVATE_ORDER: {
									// Resumes a recovered order. It becomes current, starts
									// listening for activation state, and OrderManager receives
									// the slot from arg1.
									Imsi imsi = (Imsi) msg.obj;
									currentImsi = imsi;
									if (imsi != null) {
										currentImsi.startListenActivateState();
										OrderManager.getInstance(imsi).setOrderStatus(msg.arg1,
												imsi);
									}
									break;
								}
								case MSG_CONFIRM_BUYED:
									LogUtils.verbose(getTag(), "MSG_BUYED");
									deactivateCurrent();
									break;
								case MSG_WAITING_SIM_INFO:
									LogUtils.debug(getTag(), "MSG_WAITING_SIM_INFO");
									deactivateCurrent();
									break;
								case MSG_NNW_DATA_READY:
									// Persists the stored flag only after addSoftSim has installed
									// the records, so init restores the pool only from that point
									// on.
									SharedPreferences sp = RoamingPayUtils
											.getRpSharedPreferences();
									sp.edit().putBoolean(KEY_NNW_IMSI_STORED, true).apply();
									notifyStateListeners();
									break;
							}
						}
					};
				}
			}
		}
		return handler;
	}

	public void addStateListener(ActivatableListener listener) {
		if (listener != null) {
			stateListeners.add(listener);
		}
	}

	public void removeStateListener(ActivatableListener listener) {
		if (listener != null) {
			stateListeners.remove(listener);
		}
	}

	private void notifyStateListeners() {
		for (ActivatableListener listener : stateListeners) {
			// isOkToActivate is evaluated separately for each listener.
			listener.onActivatableChanged(isOkToActivate());
		}
	}

	public void onIdle() {
		// nothing to do.
	}

	private static boolean isSecondarySlot(int sourceType) {
		return 1 == sourceType;
	}

	@Override
	public String getTag() {
		return "NNWData";
	}

	/**
	 * Order for one pool record. Its orderId is a pool key chosen by time slice, its suite name is
	 * the cpId, and its lifecycle hooks report progress and results back to the enclosing
	 * instance.
	 */
	private class Imsi extends Order {

		/**
		 * Set on retry attempts; it suppresses progress notifications, so listeners see no new
		 * progress during retries.
		 */
		private boolean retryFlag;

		@Override
		public String getTag() {
			return "NNWData.Imsi#" + orderId + '@' + hashCode();
		}

		public Imsi() {
			// Uses source type 0 regardless of which instance creates it.
			this(0);
		}

		public Imsi(int sourceType) {
			this.sourceType = sourceType;
			orderId = NnwData.this.getOrderIdForActivate();
		}

		@Override
		public String getSuiteName() {
			return String.valueOf(NnwData.this.cpId);
		}

		@Override
		public String getImsiKey() {
			return orderId;
		}

		@Override
		protected void onStartUse() {
			NnwData.this.notifyActivateResult(true);
			// The activation time is recorded only outside the purchase-limit window, so reuse
			// inside the window neither moves the window's start nor logs a new use.
			if (!NnwData.this.isRecentlyActivated()) {
				long now = System.currentTimeMillis();
				LogUtils.debugFor(this, "onStartUse() next available time: "
						+ MediaUtils.formatTime(NnwData.this.purchaseLimit + now));
				SettingsHelper.SecureSettings.putLong(NnwData.this.getResolver(), KEY_LAST_ACTIVATED_TIME, now);
				UsageLog.logNNWUsed("", orderId, getSuiteName(), activatedSlotId, true,
						isFromCache());
			}
		}

		@Override
		public void changeStatus(int status) {
			// Moving to status 101 from another status on a first attempt reports progress 0.
			// Leaving a using state for any status other than 104 reports the end of use as a
			// false result.
			if (!retryFlag && status != getStatus() && 101 == status) {
				LogUtils.debugFor(this, "onActivating()...");
				NnwData.this.notifyActivateProgress(0);
			}
			if (isUsing() && status != 104) {
				LogUtils.debugFor(this, "stop use...");
				NnwData.this.notifyActivateResult(false);
			}
			super.changeStatus(status);
		}

		@Override
		protected void notifyProgress() {
			super.notifyProgress();
			if (!retryFlag) {
				NnwData.this.notifyActivateProgress(progress);
			}
		}

		@Override
		protected void onActivateResult(boolean result) {
			// On success, the usage span is set to imsiUseDuration from now; on failure,
			// fail_to_ping_server is recorded as the cause, matching the ping in localActivate.
			if (result) {
				beginTime = System.currentTimeMillis();
				endTime = beginTime + NnwData.this.imsiUseDuration;
			}
			if (!result) {
				UsageLog.setFailureCause("fail_to_ping_server");
			}
			super.onActivateResult(result);
		}

		@Override
		protected boolean localActivate() {
			// Local activation succeeds when the resolved server host answers a ping, or when a
			// debug flag skips the ping.
			boolean result = DebugHelper.skipPingCheck || NetworkRequester.ping(Uri.parse(ServerAddress.resolve("https://server.example/")).getHost());
			LogUtils.debugFor(NnwData.this, "localActivate() success: " + result);
			return result;
		}

		@Override
		public void loadSimInfo(ContentListener listener, boolean includeSimCardId) {
			// Pool records have no loadable SIM item, so the listener receives null.
			if (listener != null) {
				listener.onSimItem((SimInfo) null);
			}
		}

		@Override
		public void scheduleUseTimer() {
		}

		@Override
		protected void sendRefundRequest() {
		}

		@Override
		public void load(ContentListener listener) {
		}

		@Override
		public boolean isTrial() {
			return true;
		}
	}

	/**
	 * Node of the queue of service actions; next links to the action queued after this one.
	 */
	private static class PendingAction {
		enum Action {
			ACTION_ADD_IMSI, ACTION_REMOVE_IMSI, ACTION_ACTIVATE, ACTION_DEACTIVATE, ACTION_CHECK_IMSI_EXISTANCE
		}

		private Action action;
		private PendingAction next;
		
		private PendingAction(Action action) {
			this.action = action;
		}
		
		@Override
		public String toString() {
			return "RTC[" + action + ", next: " + next + "]";
		}
	}

	/**
	 * 激活过程监听器
	 */
	public static interface ActivateListener {
		/**
		 * 激活结束
		 */
		public void onActivateEnded();

		/**
		 * 激活IMSI进度
		 *
		 * @param percent 进度值
		 */
		public void onActivateProgress(int percent);

		/**
		 * 激活请求返回
		 *
		 * @param success
		 *            激活成功还是失败
		 */
		public void onActivateResult(boolean success);

		/**
		 * 激活IMSI状态变化
		 *
		 * @param activated 激活状态
		 */
		public void onImsiStateChanged(boolean activated);
	}

	/**
	 * 激活监听器的空实现
	 */
	public abstract static class ActivateListenerAdapter implements ActivateListener {
		@Override
		public void onActivateEnded() {
		}

		@Override
		public void onActivateProgress(int progress) {
		}

		@Override
		public void onActivateResult(boolean result) {
		}

		@Override
		public void onImsiStateChanged(boolean isActivated) {
		}
	}

	/**
	 * Result of a version check. In onCheckResult, status chooses between a reload, a retry wait
	 * or nothing, and nextCheckTime is the earliest time in ms for the next check.
	 */
	public static class CheckUpdateResult {

		private int status;
		private long nextCheckTime;

		public static CheckUpdateResult of(int status, long nextCheckTime) {
			CheckUpdateResult result = new CheckUpdateResult();
			result.status = status;
			result.nextCheckTime = nextCheckTime;
			return result;
		}
	}

	/**
	 * 可激活状态变化监听器
	 */
	public interface ActivatableListener {
		/**
		 *
		 * @param activatable 是否可以激活
		 *
		 */
		public void onActivatableChanged(boolean activatable);
	}

}
