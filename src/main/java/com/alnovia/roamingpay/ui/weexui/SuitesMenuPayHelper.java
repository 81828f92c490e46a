/*
 * Runs the purchase of a suite described by a map of string fields from a Weex page. payForSuite
 * builds a Suite, startPay stores the purchase fields and asks FlymeEnvironment for a token, and
 * the token listener posts to a main-thread Handler that hands the suite to a new OrderPayHelper.
 * One shared instance holds the current suite, amount, price, extras and activity between these
 * steps, and pending Handler messages serve as the busy flag. release(), run when a
 * BaseMVPActivity host is destroyed, drops the pending messages, the listener and the pay task.
 */
package com.alnovia.roamingpay.ui.weexui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.OrderPayHelper;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.meizu.creator.commons.extend.module.base.BaseMVPActivity;
import com.meizu.creator.commons.extend.module.base.LifecycleListener;

import java.util.Map;

public class SuitesMenuPayHelper {

	private static String logTag = "SuitesMenuPayExtHelper";
	private static SuitesMenuPayHelper instance;

    private Suite suite;
	private String extras;
	private float price;
    private int amount = 1;
	private OrderPayHelper payTask;
	private Activity activity;

	private int retryCount;
	private FlymeEnvironment.FlymeTokenListener tokenCallback;
	// what: 1 = getting token, 2 = token timeout, 3 = start paying, 4 = token ready
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 arrives 30 s after startPay unless a token answer removed it, and reports
			// an error through the listener's retry logic. Message 4 pays at once when the
			// activity is alive, and otherwise posts 3 so that one more attempt runs 30 s later.
			// Message 3 pays only if the activity is alive at that point.
			switch (msg.what) {
				case 2:
					getTokenCallback().onTokenError(null);
					break;
				case 3:
					if (isActivityAlive()) {
						toPay();
					}
					break;
				case 4:
					removeMessages(3);
					if (isActivityAlive()) {
						toPay();
					} else {
						sendEmptyMessageDelayed(3, 30000L);
					}
					break;
			}
		}
	};


	/**
	 * Lazily created shared instance, so all pay requests go through one object and a second
	 * request while one is running is rejected by isBuying().
	 */
	public static SuitesMenuPayHelper getInstance() {
		if (instance == null) {
			instance = new SuitesMenuPayHelper();
		}
		return instance;
	}

	private void startPay(Suite suite, int amount, float price, String extras) {
		if (suite == null) {
			LogUtils.debug(logTag, "startPay() suite is NULL.");
			return;
		}
		// The click is logged and onStartPaying() is called before the busy check, so a rejected
		// duplicate request still does both.
		UsageLog.logPaymentClick(suite.areaId, suite.getId());
		NnwData.getInstance().onStartPaying();
		if (isBuying()) {
			LogUtils.debug(logTag, "startPay() skip, isBuying...");
			return;
		}
		LogUtils.debug(logTag, "startPay()... " + suite + ", amount=" + amount + ", price=" + price );
		retryCount = 0;
		// The pending 1 s and 30 s messages make isBuying() true until the token listener removes
		// them.
		handler.sendEmptyMessageDelayed(1, 1000L);
		handler.sendEmptyMessageDelayed(2, 30000L);

		// Fields are stored before retryToken(), which needs a non-null suite and activity.
		this.suite = suite;
		this.extras = extras;
		this.amount = amount;
		this.price = price;
		retryToken();
	}

	private boolean isActivityAlive() {
		return activity != null && !activity.isFinishing() && !activity.isDestroyed();
	}

	/**
	 * Message 1 is not checked, so only the timeout, the pay messages or a purchase in
	 * OrderPayHelper count as busy.
	 */
	private boolean isBuying() {
		return handler.hasMessages(2)
				|| handler.hasMessages(4)
				|| handler.hasMessages(3)
				|| OrderPayHelper.isBuying();
	}

	private void toPay() {
		if (isActivityAlive() && suite != null) {
			LogUtils.debug(logTag, "toPay() for suite: " + suite);
			if (activity == null) {
				LogUtils.warn(logTag, "toPay() mActivity is null!");
				return;
			}
			// A new OrderPayHelper is built from the stored suite and extras and started with the
			// stored amount and price.
			payTask = new OrderPayHelper(activity, suite, extras);
			payTask.startPay(amount, price);
		} else {
			LogUtils.debug(logTag, "toPay() for suite: " + suite
					+ ", isForeground: " + isActivityAlive());
		}
	}

	/**
	 * Requests a token at most three times per purchase: retryCount goes 1, 2, 3 and the fourth
	 * call returns false. It also returns false once release() has cleared suite or activity.
	 */
	private boolean retryToken() {
		if (suite != null && retryCount < 3 && activity != null) {
			retryCount += 1;
			FlymeEnvironment.getInstance()
					.requestToken(getTokenCallback());
			return true;
		}
		return false;
	}

	/**
	 * Built once with the activity current at creation and reused until releaseTokenCallback()
	 * clears it.
	 */
	private FlymeEnvironment.FlymeTokenListener getTokenCallback() {
		if (tokenCallback == null) {
			tokenCallback = new FlymeEnvironment.FlymeTokenListener(activity, false) {

				@Override
				public void onIntentHandled() {
					handler.removeMessages(1);
					handler.removeMessages(2);
					NnwData.getInstance().onStartPaying();
				}

				@Override
				public void onTokenSuccess(String extra) {
					// Both timers and any queued pay messages are cleared before 4 is posted, so
					// only one pay attempt is queued.
					retryCount = 0;
					handler.removeMessages(1);
					handler.removeMessages(2);

					handler.removeMessages(4);
					handler.removeMessages(3);
					handler.sendEmptyMessage(4);
					releaseTokenCallback();
					NnwData.getInstance().onStartPaying();
				}

				@Override
				public void onTokenError(String error) {
					// An error that is not a user cancel retries while retryToken() still allows
					// it. Otherwise the timers are cleared, an account error toast is shown,
					// paying is cancelled and the error is recorded under code 22.
					if (!isUserCancelled(error) && retryCount <= 3 && retryToken()) {
						return;
					}
					retryCount = 0;

					handler.removeMessages(1);
					handler.removeMessages(2);
					RoamingPayUtils.showToastResource(FlymeEnvironment.getAppContext(), R.string.account_abnormal);
					releaseTokenCallback();
					NnwData.getInstance().onCancelPaying();
					UseErrorLog.addError(22, "GetFlymeTokenError", new String[]{"error=" + error});
				}
			};
		}
		return tokenCallback;
	}

	private void releaseTokenCallback() {
		FlymeEnvironment.getInstance().removeTokenListener(tokenCallback);
		tokenCallback = null;
	}

	/**
	 * Clears activity and suite first, so isActivityAlive() and retryToken() refuse later work.
	 * Paying is cancelled in NnwData only when no token exists and a payment is still pending.
	 */
	public void release() {
		LogUtils.debug(logTag, "release()");
		suite = null;
		activity = null;
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(1);
		handler.removeMessages(2);
		releaseTokenCallback();
		if (payTask != null) {
			payTask.releaseActivity();
			payTask = null;
		}
		boolean hasToken = FlymeEnvironment.hasToken();
		if(!hasToken && NnwData.getInstance().isPayingPending()) {
			NnwData.getInstance().onCancelPaying();
		}
	}

	public void payForSuite(Activity activity, Map<String, String> mSuiteMap) {
		LogUtils.debug(logTag, "payForSuite " + mSuiteMap + " from " + activity);
		this.activity = activity;

		// Each field is parsed only when its key exists, and a default is used otherwise. A
		// present value that is not numeric makes parseInt or parseFloat throw
		// NumberFormatException.
		int roamingType = mSuiteMap.containsKey("roamingType") ? Integer.parseInt(mSuiteMap.get("roamingType")) : 0;
		int suiteId = mSuiteMap.containsKey("id") ? Integer.parseInt(mSuiteMap.get("id")) : 0;
		int suiteType = mSuiteMap.containsKey("type") ? Integer.parseInt(mSuiteMap.get("type")) : -1;
		int maxDays = mSuiteMap.containsKey("maxDays") ? Integer.parseInt(mSuiteMap.get("maxDays")) : 1;
		int cpId = mSuiteMap.containsKey("cpId") ? Integer.parseInt(mSuiteMap.get("cpId")) : 0;
		String cpName = mSuiteMap.containsKey("cpName") ? String.valueOf(mSuiteMap.get("cpName")) : "";
		String cpPhone = mSuiteMap.containsKey("cpPhone") ? String.valueOf(mSuiteMap.get("cpPhone")) : "";
		int suiteAmount = mSuiteMap.containsKey("suiteAmount") ? Integer.parseInt(mSuiteMap.get("suiteAmount")) : 0;
		// subType defaults to 2 for roaming type 1 and to 4 otherwise, and an explicit subType
		// replaces that default.
		int suiteSubType = roamingType == 1 ? 2 : 4;
		suiteSubType = mSuiteMap.containsKey("subType") ? Integer.parseInt(mSuiteMap.get("subType")) : suiteSubType;
		String suiteSubTypeName = mSuiteMap.containsKey("subTypeName") ? String.valueOf(mSuiteMap.get("subTypeName")) : "";
		float price = mSuiteMap.containsKey("payPrice") ? Float.parseFloat(mSuiteMap.get("payPrice")) : 0f;
		int buyDays = mSuiteMap.containsKey("buyDays") ? Integer.parseInt(mSuiteMap.get("buyDays")) : 1;
		int totalDataSize = mSuiteMap.containsKey("totalDataSize") ? Integer.parseInt(mSuiteMap.get("totalDataSize")) : 1;
		// orderAmount prefers an explicit value, then totalDataSize for data suites, then buyDays.
		// For example, a data suite with totalDataSize 500 and no orderAmount orders 500.
		int orderAmount = buyDays;
		if(mSuiteMap.containsKey("orderAmount")) {
			orderAmount = Integer.parseInt(mSuiteMap.get("orderAmount"));
		} else {
			if(Suite.isDataType(suiteType)) {
				orderAmount = totalDataSize;
			}
		}

		// A suiteAmount of 0, whether missing or sent as 0, becomes totalDataSize for data suites
		// and maxDays otherwise.
		if(suiteAmount == 0) {
			if(Suite.isDataType(suiteType)) {
				suiteAmount = totalDataSize;
			} else {
				suiteAmount = maxDays;
			}
		}

		Suite suite = new Suite(roamingType);
		suite.setId(suiteId);

		// The type is set only when positive, so a missing type keeps the Suite default.
		if (suiteType > 0) {
			suite.setType(suiteType);
		}

		suite.setAmount(suiteAmount);
		suite.maxDays = maxDays;
		suite.cpId = cpId;
		suite.cpName = cpName;
		suite.cpPhone = cpPhone;
		// The sub type is stored in priority and its name in remark, and slotLimit, when present,
		// goes into status.
		suite.priority = suiteSubType;
		suite.remark = suiteSubTypeName;
		if (mSuiteMap.containsKey("slotLimit")) {
			suite.status = Integer.parseInt(mSuiteMap.get("slotLimit"));
		}
		String extras = mSuiteMap.containsKey("extras") ? mSuiteMap.get("extras") : "";
		startPay(suite, orderAmount, price, extras);

		if (this.activity instanceof BaseMVPActivity) {
			LogUtils.verbose(logTag, "start Liftcycle listen...");
			final Activity owner = this.activity;
			((BaseMVPActivity) this.activity).getLifecycleManager().addLifecycleListener(new LifecycleListener() {

				@Override
				public void onDestroy() {
					// Releases only if this activity is still the helper's current one, so
					// destroying an older page does not cancel a purchase started from a newer
					// one.
					if (SuitesMenuPayHelper.this.activity == owner) {
						SuitesMenuPayHelper.this.release();
					}
				}
			});
		} else {
			LogUtils.debug(logTag, "skip Liftcycle listen, is NOT BaseMVPActivity");
		}

	}
}
