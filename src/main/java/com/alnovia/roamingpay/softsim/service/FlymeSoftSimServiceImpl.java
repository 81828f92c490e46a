/*
 * Implements the SoftSimServiceBase operations against the FlymeSoftSimService AIDL interface,
 * passing remote return codes through unchanged and returning -1 when not bound. addSimInfo
 * enriches the SimInfo before sending it: the expiry is extended by the matching order's day
 * count, spn comes from the order label or the app name, and apn takes the debug override. The
 * public-key calls choose their remote method from the current soft SIM type.
 */
package com.alnovia.roamingpay.softsim.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alnovia.softsim.aidl.FlymeSoftSimService;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.ui.UiUtils;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;

public class FlymeSoftSimServiceImpl extends SoftSimServiceBase {

	@Override
	protected IInterface asInterface(IBinder newService) {
		return FlymeSoftSimService.Stub.asInterface(newService);
	}

	@Override
	protected Intent createBindIntent() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.alnovia.virtual.softsim", "com.alnovia.virtual.softsim.SoftSimService"));
		return intent;
	}

	private FlymeSoftSimService getService() {
		return (FlymeSoftSimService) service;
	}

	@Override
	int addSimInfo(SimInfo simInfo) throws RemoteException {
		if (isBound()) {
			long expirationTime = simInfo.expirationTime;
			// Looks up the order by mzOrderId in the history manager for this SIM's source type;
			// when no order is found, the expiry is not extended.
			Order order = HistoryOrderManager.getManagerForType(simInfo.getSourceType()).findOrderById(simInfo.mzOrderId);
			if (order != null) {
				// order.amount counts days, and 86400000 ms is one day, so an amount of 7 adds
				// 604800000 ms to the base expiry.
				expirationTime += order.amount * 86400000L;
				// These assignments mutate the caller's SimInfo object, not a copy made here.
				simInfo.spn = UiUtils.getLabel(order.getSourceType());
			} else {
				simInfo.spn = UiUtils.getAppName();
			}
			
			String apn = DebugHelper.apnName;
			// An empty debug APN leaves the SimInfo's own apn untouched.
			if(!TextUtils.isEmpty(apn)){
				simInfo.apn = apn;
			}

			// Checked again just before the remote call; if the service was dropped after the
			// first check, the method falls through and returns -1.
			if (isBound()) {
				// Sends the extended expirationTime rather than simInfo.expirationTime, and the
				// isPilot argument is always false.
				int ret = getService().addProfile(simInfo.imsi, simInfo.ki, simInfo.opc, simInfo.iccid, simInfo.acc,
						simInfo.spn, simInfo.apn, simInfo.rat, simInfo.hplmn, simInfo.ehplmnList, simInfo.rplmn,
						simInfo.oplmnList, simInfo.fplmnList, simInfo.simType, simInfo.securityMode, false,
						expirationTime);
				
					LogUtils.debug(
							"SoftSimServiceFlymeImpl@@@@@@@",
							"addSimInfo() imsi=" + simInfo.imsi
									+ ", ki=<hidden>"
									+ ", opc=<hidden>"
									+ ", iccid=" + simInfo.iccid
									+ ", acc=" +simInfo.acc
									+ ", spn=" + simInfo.spn
									+ ", apn=" + simInfo.apn
									+ ", rat=" + simInfo.rat
									+ ", hPlmn=" +simInfo.hplmn
									+ ", rplmn=" + simInfo.rplmn
									+ ", oplmnList="+ simInfo.oplmnList
									+ ", fplmnList="+ simInfo.fplmnList
									+ ", ehPlmnList="+ simInfo.ehplmnList
									+ ", simType=" + simInfo.simType
									+ ", securityMode="+ simInfo.securityMode
									+ ", isPilot=" +
									false
									+ ", expirationTime="
									+ MediaUtils.formatTime(expirationTime)
									+ ", mzOrderId=" +simInfo.mzOrderId + " => ret="+ ret);
				return ret;
			}
		}
		return -1;
	}

	@Override
	int removeSimInfo(String imsi) throws RemoteException {
		if (isBound()) {
			return getService().deleteProfile(imsi);
		}
		return -1;
	}

	@Override
	int findImsi(String imsi) throws SimServiceException {
		if (isBound()) {
			try {
				// Remote failures are rethrown as SimServiceException, which
				// SoftSimServiceProxy.addSimInfoOnce logs under the find-after-add failure cause.
				return getService().findProfile(imsi);
			} catch (RemoteException e) {
				e.printStackTrace();
				throw new SimServiceException(e.getMessage());
			}
		}
		return -1;
	}

	@Override
	int enableCard(int slot, String imsi) throws RemoteException {
		int ret = -1;
		if (isBound()) {
			ret = getService().enableProfile(slot, imsi);
			LogUtils.debug("SoftSimServiceFlymeImpl@@@@@@@", "enableCard() slot: " + slot + ", imsi: " + imsi
					+ ", ret=" + ret);
		}
		return ret;
	}

	@Override
	int disableCard(int slot) throws RemoteException {
		int ret = -1;
		if (isBound()) {
			LogUtils.debug("SoftSimServiceFlymeImpl@@@@@@@", "disableCard() slot: " + slot);
			ret = getService().disableProfile(slot);
		}
		return ret;
	}

	@Override
	public int getRsaPublicKey(byte[] keyBuffer) throws RemoteException {
		int ret = -1;
		if (isBound()) {
			int simType = SoftSimUtils.getSoftSimType();
			// For soft SIM type 3 the key is read through the encrypt-key call, and other types
			// use the plain call; both fill keyBuffer.
			if (3 == simType) {
				ret = getService().getEncryptPublicKey(simType, keyBuffer);
			} else {
				ret = getService().getPublicKey(simType, keyBuffer);
			}
			LogUtils.info("SoftSimServiceFlymeImpl@@@@@@@", "getRsaPublicKey(" + simType + "), ret: " + ret);
		}
		return ret;
	}

	@Override
	public int getRsaEncryptPublicKey(byte[] keyBuffer) throws RemoteException {
		int ret = -1;
		if (isBound()) {
			int simType = SoftSimUtils.getSoftSimType();
			// Unlike getRsaPublicKey, this always uses the encrypt-key call, whatever the soft SIM
			// type.
			ret = getService().getEncryptPublicKey(simType, keyBuffer);
			LogUtils.info("SoftSimServiceFlymeImpl@@@@@@@", "getRsaEncryptPublicKey(" + simType + "), ret: " + ret);
		}
		return ret;
	}

}
