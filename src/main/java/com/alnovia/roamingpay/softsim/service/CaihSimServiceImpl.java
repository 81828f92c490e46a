/*
 * Adapts the SimControlService AIDL interface to the SoftSimServiceBase operations, mapping each
 * JSON reply through CaihResponse to 0 on success and 1 otherwise. Every supported call first
 * checks isBound and returns 1 when no binder is held, while adding profiles and reading RSA keys
 * are not offered and throw RemoteException instead.
 */
package com.alnovia.roamingpay.softsim.service;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.util.LogUtils;
import com.sim.control.service.ipc.SimControlService;

import org.json.JSONObject;

public class CaihSimServiceImpl extends SoftSimServiceBase {

	CaihSimServiceImpl() {
		// The base class passes this value to SoftSimServiceBinder.getInstance, so this
		// implementation binds through the binder slot keyed by 5.
		cpType = 5;
	}

	@Override
	protected IInterface asInterface(IBinder newService) {
		return SimControlService.Stub.asInterface(newService);
	}

	@Override
	protected Intent createBindIntent() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.cainfoharbor.esim.service.control",
				"com.cainfoharbor.esim.service.control.SoftSIMService"));
		return intent;
	}

	private SimControlService getService() {
		return (SimControlService) service;
	}

	/**
	 * Collapses the reply to 0 or 1; the method name only labels the failure log inside
	 * CaihResponse.parse.
	 */
	private int parseResult(String method, String json) {
		LogUtils.debug("SoftSimServiceCaihImpl@@@@@@@", "parseRet() " + method + ", " + json);
		CaihResponse cr = CaihResponse.parse(method, json);
		return cr.isSuccess() ? 0 : 1;
	}

	@Override
	int removeSimInfo(String imsi) throws RemoteException {
		LogUtils.debug("SoftSimServiceCaihImpl@@@@@@@", "removeSimInfo: " + imsi);
		if (isBound()) {
			String json = getService().getStatus(imsi);
			// The service method called here differs from the name used for logging, which is only
			// a label for parse.
			return parseResult("deleteProfile", json);
		}
		return 1;
	}

	@Override
	int enableCard(int slot, String imsi) throws RemoteException {
		LogUtils.debug("SoftSimServiceCaihImpl@@@@@@@", "enableCard: " + imsi);
		int ret = 1;
		if (isBound()) {
			// The remote call takes imsi before slot, the reverse of this method's own parameter
			// order.
			String json = getService().getConfig(imsi, slot);
			ret = parseResult("enableProfile", json);
			LogUtils.debug("SoftSimServiceCaihImpl@@@@@@@", "enableCard() slot: " + slot + ", imsi: "
					+ imsi + ", ret=" + ret);
		}
		return ret;
	}

	@Override
	int addSimInfo(SimInfo simInfo) throws RemoteException {
		// SoftSimServiceProxy.addSimInfoOnce catches this, records an add-exception failure cause
		// and returns 99.
		throw new RemoteException("CainSIMService does NOT support addSimInfo()");
	}

	/**
	 * Succeeds when parseProfile's result is not empty according to SimInfo.isEmpty, regardless of
	 * the reply's statusCode. Any parse or remote error is logged and yields 1 instead of the
	 * SimServiceException the signature allows.
	 */
	@Override
	int findImsi(String imsi) throws SimServiceException {
		int ret = 1;
		if (isBound()) {
			try {
				JSONObject response = new JSONObject(getService().getInfo(imsi));
				SimInfo info = CaihResponse.parseProfile(response);
				if (info != null && !info.isEmpty()) {
					ret = 0;
				}
			} catch (Exception e) {
				LogUtils.info("SoftSimServiceCaihImpl@@@@@@@", "FindImsiException at CainSIMService, " + e.getMessage());
			}
		}
		return ret;
	}

	@Override
	int disableCard(int slot) throws RemoteException {
		LogUtils.debug("SoftSimServiceCaihImpl@@@@@@@", "disableCard: " + slot);
		if (isBound()) {
			// The slot is not forwarded, because the remote call takes no arguments.
			String json = getService().getState();
			return parseResult("disableProfile", json);
		}
		return 1;
	}

	@Override
	public int getRsaPublicKey(byte[] keyBuffer) throws RemoteException {
		throw new RemoteException("CainSIMService does NOT support getRsaPublicKey()");
	}

	@Override
	public int getRsaEncryptPublicKey(byte[] keyBuffer) throws RemoteException {
		throw new RemoteException("CainSIMService does NOT support getRsaEncryptPublicKey()");
	}

}
