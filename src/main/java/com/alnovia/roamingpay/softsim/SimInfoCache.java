/*
 * Caches per-order SIM details (IMSI, ICCID, rplmn and the oplmn, ehplmn and fplmn lists) as
 * delimited strings, both in memory and in a private SharedPreferences file keyed by order id.
 * addSimInfo turns a SimInfo into six "@__"-separated fields and writes them through to
 * preferences. The getters split the stored string back by field index, and a lone space there
 * means "no value". Every change, and the first load, also calls saveProfileAsync, which rewrites
 * a readable profile.txt in the app's files directory on a background thread.
 */
package com.alnovia.roamingpay.softsim;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimInfoCache {

	/**
	 * Static switch shared by all instances that turns on the extra debug logging in addSimInfo
	 * and the getters.
	 */
	public static boolean debugEnabled = false;

	/**
	 * Serialized record per order id; the getters and the profile text read this map, and it is
	 * the only map filled from preferences at startup.
	 */
	private Map<String, String> simInfoStrs = null;
	/**
	 * Parsed objects per order id, filled only by addSimInfo during this process, so getSimInfo
	 * returns null for orders known only from preferences.
	 */
	private Map<String, SimInfo> simInfos = null;

	private Context context;

	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built cache.
	 */
	private static volatile SimInfoCache instance;
	/**
	 * Zero-length array used only as a monitor, so that profile writes from concurrent threads run
	 * one at a time.
	 */
	private final static byte[] writeLock = new byte[0];

	/**
	 * Loads the persisted strings at once, so the cache can be used as soon as it is built; the
	 * application context must already be available.
	 */
	public SimInfoCache() {
		simInfoStrs = new HashMap<String, String>();
		simInfos = new HashMap<String, SimInfo>();

		context = FlymeEnvironment.getAppContext();
		loadFromPrefs();
	}

	public static SimInfoCache getInstance() {

		// The unsynchronized check keeps the common path free of locking, and the second check
		// stops two threads that both saw null from each building a cache.
		if (instance == null) {
			synchronized (SimInfoCache.class) {
				if (instance == null) {
					instance = new SimInfoCache();
				}
			}
		}

		return instance;
	}

	public SimInfo getSimInfo(String orderId) {

		if (TextUtils.isEmpty(orderId)) {
			return null;
		}

		SimInfo ret = simInfos.get(orderId);
		// A stored SimInfo whose isEmpty() is true is treated the same as a missing one.
		if (ret == null || ret.isEmpty()) {
			return null;
		}

		return ret;
	}

	public void removeSimInfo(String orderId) {
		if (TextUtils.isEmpty(orderId)) {
			LogUtils.warn("OrderImsiList", "removeSimInfo() ,incorrect args, mzOrderId: " + orderId);
			return;
		}

		// The entry is dropped from both maps and from preferences, so getSimInfoStr cannot fall
		// back to a persisted copy.
		simInfoStrs.remove(orderId);
		Object ret = simInfos.remove(orderId);
		getPrefs().edit().remove(orderId).apply();

		LogUtils.debug("OrderImsiList", "removeSimInfo() ,mzOrderId: " + orderId + " ret: " + ret);
		// The profile text is rebuilt only when simInfos held an object for this id.
		if (ret != null) {
			saveProfileAsync();
		}
	}

	public void addSimInfo(String orderId, SimInfo simInfo) {
		if (TextUtils.isEmpty(orderId) || simInfo == null) {
			LogUtils.warn("OrderImsiList", "addSimInfo() ,incorrect args, mzOrderId: " + orderId + ", info: " + simInfo);
			return;
		}

		if (debugEnabled) {
			LogUtils.logIfEnabled("OrderImsiList", "addSimInfo() mzOrderId: " + orderId + ", simInfo: " + simInfo);
		}

		// Both memory maps are updated before the asynchronous preference write, so a read right
		// after this call already sees the new record.
		String value = serializeSimInfo(simInfo);
		simInfoStrs.put(orderId, value);
		simInfos.put(orderId, simInfo);

		getPrefs().edit().putString(orderId, value).apply();

		saveProfileAsync();
	}

	private SharedPreferences getPrefs() {
		return context.getSharedPreferences("sim_info_list", Context.MODE_PRIVATE);
	}

	private void loadFromPrefs() {
		SharedPreferences prefs = getPrefs();

		Map<String, ?> all = prefs.getAll();
		for (String key : all.keySet()) {

			Object value = all.get(key);
			if (value != null) {

				String strVal = value.toString();
				// Empty stored strings are not loaded, so the getters treat those ids as absent.
				if (strVal.length() > 0) {
					simInfoStrs.put(key, all.get(key).toString());
				} else {
					logInfo("init() imsi value is empty for " + key);
				}
			} else {
				logInfo("init() imsi value is null for " + key);
			}
		}

		saveProfileAsync();
	}

	/**
	 * Splits the comma-joined field at index (3 for the oplmn list, 5 for the fplmn list) into
	 * entries, or returns null when the id, the record or the field is empty; unlike getSimInfoStr
	 * it reads only the memory map. Because serializeSimInfo ends each item with a comma, "x,y,"
	 * yields [x, y]: String.split drops trailing empty strings.
	 */
	private List<String> splitDetailList(String orderId, int index) {

		if (TextUtils.isEmpty(orderId)) {
			return null;
		}

		String simInfoStr = simInfoStrs.get(orderId);
		String value = getSimInfoDetail(simInfoStr, index);

		if (TextUtils.isEmpty(value)) {
			return null;
		}

		String[] strList = value.split(",");
		if (strList == null || strList.length <= 0) {
			return null;
		}

		List<String> ret = new ArrayList<>();
		for (String str : strList) {
			ret.add(str);
		}
		return ret;
	}

	public String getRplmn(String orderId) {

		String simInfoStr = getSimInfoStr(orderId);
		String rplmn = getSimInfoDetail(simInfoStr, 2);

		if(debugEnabled) {
			LogUtils.debug("OrderImsiList", "getRplmn() for Order@" + orderId + " > " + rplmn);
		}
		return rplmn;
	}

	public List<String> getOPlmnList(String orderId) {

		List<String> ret = splitDetailList(orderId, 3);

		if(debugEnabled) {
			LogUtils.debug("OrderImsiList", "getOPlmnList() for Order@" + orderId + " > " + ret);
		}
		return ret;
	}

	public List<String> getFPlmnList(String orderId) {
		List<String> ret = splitDetailList(orderId, 5);
		if(debugEnabled) {
			LogUtils.debug("OrderImsiList", "getFPlmnList() for Order@" + orderId + " > " + ret);
		}
		return ret;
	}

	public String getImsi(String orderId) {
		String simInfoStr = getSimInfoStr(orderId);
		String imsi = getSimInfoDetail(simInfoStr, 0);

		if(debugEnabled && TextUtils.isEmpty(imsi)) {
			LogUtils.debug("OrderImsiList", "getImsi() imsi is empty");
		}
		return imsi;
	}

	public String getIccid(String orderId) {

		String simInfoStr = getSimInfoStr(orderId);
		String iccid = getSimInfoDetail(simInfoStr, 1);
		if (TextUtils.isEmpty(iccid)) {
			logIfDebug("getIccid() iccid is empty");
		}
		return iccid;
	}

	private String serializeSimInfo(SimInfo simInfo) {
		if (simInfo == null) {
			return "";
		}

		StringBuilder info = new StringBuilder();

		if (!TextUtils.isEmpty(simInfo.imsi)) {
			info.append(simInfo.imsi);
		} else {
			info.append(" ");
		}
		info.append("@__");

		if (!TextUtils.isEmpty(simInfo.iccid)) {
			info.append(simInfo.iccid);
		} else {
			info.append(" ");
		}
		info.append("@__");

		if (!TextUtils.isEmpty(simInfo.rplmn)) {
			info.append(simInfo.rplmn);
		} else {
			info.append(" ");
		}
		info.append("@__");

		if (simInfo.oplmnList != null && simInfo.oplmnList.size() > 0) {
			for (String str : simInfo.oplmnList) {
				info.append(str).append(",");
			}
		} else {
			info.append(" ");
		}
		info.append("@__");

		if (simInfo.ehplmnList != null && simInfo.ehplmnList.size() > 0) {
			for (String str : simInfo.ehplmnList) {
				info.append(str).append(",");
			}
		} else {
			info.append(" ");
		}
		info.append("@__");

		if (simInfo.fplmnList != null && simInfo.fplmnList.size() > 0) {
			for (String str : simInfo.fplmnList) {
				info.append(str).append(",");
			}
		} else {
			info.append(" ");
		}

		return info.toString();
	}

	private String getSimInfoStr(String orderId) {

		if (TextUtils.isEmpty(orderId)) {
			LogUtils.warn("OrderImsiList", "getSimInfoStr() ,incorrect args, mzOrderId: " + orderId);
			return "";
		}

		String simInfoStr = simInfoStrs.get(orderId);
		// Falls back to the persisted record when memory has none for this id.
		if (TextUtils.isEmpty(simInfoStr)) {
			simInfoStr = getPrefs().getString(orderId, "");
		}

		// The record is logged only for keys that NnwData.isImsiKey rejects.
		if (!NnwData.isImsiKey(orderId)) {
			logIfDebug("getSimInfoStr() simInfoStr: " + simInfoStr);
		}

		return simInfoStr;
	}

	/**
	 * Builds the profile.txt text: a header holding the formatted current time, then one line per
	 * cached record. The label depends on how the key ends, compared with the second "_" part of
	 * Order.getAreaImsi(2) and then of Order.getAreaImsi(1). Other keys are labelled with the key
	 * itself, or skipped when NnwData.isImsiKey matches them. The key's first "_" part picks a
	 * preferences file whose "auth_name" value, passed through CryptoUtil.keyStringToBytes, is
	 * appended when not empty. The ICCID field follows, and a star is added when that first part
	 * equals the first part of the area-2 code.
	 */
	private String buildProfileText() {

		final StringBuilder info = new StringBuilder();
		String msg = "卡数据(" + MediaUtils.formatTime(System.currentTimeMillis()) + "更新)\n";
		info.append(msg);

		Set<Map.Entry<String, String>> set = simInfoStrs.entrySet();
		LogUtils.debug("OrderImsiList", "getIccids: mSimInfoStrsMap: " + simInfoStrs);
		for (Map.Entry<String, String> ety : set) {

			String key = ety.getKey();
			String str = String.valueOf(ety.getValue());

			String hCode = Order.getAreaImsi(2);
			String iCode = Order.getAreaImsi(1);

			String keyC = hCode.split("_")[0];
			String keyH = hCode.split("_")[1];
			String keyI = iCode.split("_")[1];

			if (key != null && key.endsWith(keyH)) {
				info.append("国内");
			} else if (key != null && key.endsWith(keyI)) {
				info.append("IOT");
			} else {
				if (NnwData.isImsiKey(key)) {
					continue;
				}
				info.append("国际-" + key);
			}
			String auth = null;

			String mcc = null;
			if (key != null) {
				String[] keyList = key.split("_");

				if (keyList != null && keyList.length > 0) {
					mcc = keyList[0];
				}
			}

			Context appContext = FlymeEnvironment.getAppContext();
			SharedPreferences prefs = appContext.getSharedPreferences("rp_home@" + mcc, Context.MODE_PRIVATE);
			if (prefs != null) {
				String value = prefs.getString("auth_name", "");
				auth = new String(CryptoUtil.keyStringToBytes(value));
			}

			if (!TextUtils.isEmpty(auth)) {
				info.append("-").append(auth);
			}

			info.append("-ICCID=").append(getSimInfoDetail(str, 1));
			if (mcc != null && TextUtils.equals(mcc, keyC)) {
				info.append("★");
			}
			info.append("\n");
		}

		return info.toString();
	}

	/**
	 * Every call starts a new thread. Each write replaces the whole file with a fresh snapshot
	 * under writeLock, so the thread that takes the lock last decides the content. Exceptions from
	 * the write are swallowed.
	 */
	public static void saveProfileAsync() {
		new Thread() {
			@Override
			public void run() {
				synchronized (writeLock) {
					try {
						RoamingPayUtils.overwriteTextFile(getInstance().context.getFilesDir().getAbsolutePath() + "/profile.txt", getInstance().buildProfileText());
					} catch (Exception e) {
					}
				}
			};
		}.start();
	}

	private String getSimInfoDetail(String simInfoStr, int index) {
		String value = null;
		if (!TextUtils.isEmpty(simInfoStr)) {
			String[] simInfoStrDetails = simInfoStr.split("@__");
			if (simInfoStrDetails != null && simInfoStrDetails.length >= 6) {
				value = simInfoStr.split("@__")[index];
			} else {
				LogUtils.info("OrderImsiList", "getSimInfoDetail() simInfo details length isn't 6:" + simInfoStr);
			}
		}
		return " ".equals(value) ? null : value;
	}

	private void logIfDebug(String s) {
		if (debugEnabled) {
			LogUtils.debug("OrderImsiList", s);
		}
	}
	
	private void logInfo(String s) {
		LogUtils.debug("OrderImsiList", s);
	}
}
