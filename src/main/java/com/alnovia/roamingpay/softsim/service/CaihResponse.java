/*
 * Turns a JSON reply string from the remote SIM control service into a status code, message and
 * payload, which CaihSimServiceImpl reduces to 0 or 1 through isSuccess. parse reads statusCode
 * and message first, then fills payload from whichever of profileList, profile or eid is present;
 * parseProfile is also called directly on a raw reply to test whether a profile exists.
 */
package com.alnovia.roamingpay.softsim.service;

import android.text.TextUtils;

import com.alnovia.roamingpay.area.CaihSimLoader;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaihResponse {

	/**
	 * Stays 0 when the reply cannot be parsed, so a malformed reply reports failure through
	 * isSuccess.
	 */
	public int statusCode = 0;
	public String message;
	/**
	 * Holds a List of CaihSimLoader, a SimInfo or the eid String, depending on which key the reply
	 * carried; null when none is present.
	 */
	public Object payload;

	public boolean isSuccess() {
		return statusCode == 9000;
	}

	@Override
	public String toString() {
		return "CaihResponse[code=" + statusCode + " msg=" + message + " obj=" + payload + "]";
	}

	public static CaihResponse parse(String apiName, String response) {
		CaihResponse result = new CaihResponse();
		try {
			JSONObject o = new JSONObject(response);
			result.statusCode = o.getInt("statusCode");
			result.message = o.getString("message");

			// The keys are checked in this order and each later match overwrites payload, so eid
			// wins over profile, which wins over profileList.
			if (o.has("profileList")) {
				JSONArray jarray = o.getJSONArray("profileList");
				result.payload = parseProfileList(jarray);
			}
			if (o.has("profile")) {
				result.payload = parseProfile(o);
			}
			
			if (o.has("eid")) {
				String eid = o.getString("eid");
				if(!TextUtils.isEmpty(eid)){
					result.payload = eid;
				}else{
					// An empty eid forces a non-success code even when statusCode was 9000.
					result.statusCode = 8000;
				}
			}
		} catch (JSONException e1) {
			LogUtils.info("CaihResponse", "Exception at parse: " + e1.getMessage());
		}

		if (result.statusCode != 9000) {
			LogUtils.info("CaihResponse", "parse(" + apiName + ") FAILURE, code: " + result.statusCode + ", msg: "
					+ result.message);
		}

		return result;
	}

	/**
	 * Returns null rather than an empty list for an empty array, and an element without iccid or
	 * imsi throws, which aborts the whole parse.
	 */
	private static List<CaihSimLoader> parseProfileList(JSONArray jarray) throws JSONException {
		List<CaihSimLoader> simList = null;
		if (jarray != null) {
			int len = jarray.length();
			if (len > 0) {

				for (int i = 0; i < len; i++) {
					JSONObject jobj = jarray.getJSONObject(i);

					CaihSimLoader si = new CaihSimLoader();
					si.iccid = jobj.getString("iccid");
					si.imsi = jobj.getString("imsi");

					if (simList == null) {
						simList = new ArrayList<CaihSimLoader>();
					}
					simList.add(si);

				}
			}
		}
		return simList;
	}

	/**
	 * Accepts either the full reply or the inner profile object; absent fields keep their
	 * defaults, and the result is never null.
	 */
	public static SimInfo parseProfile(JSONObject o) throws JSONException {
		CaihSimLoader si = new CaihSimLoader();
		if (o != null && o.has("profile")) {
			o = o.getJSONObject("profile");
		}
		if (o != null) {
			if (o.has("iccid")) {
				si.iccid = o.getString("iccid");
			}
			if (o.has("imsi")) {
				si.imsi = o.getString("imsi");
			}
		}
		return si;
	}
}
