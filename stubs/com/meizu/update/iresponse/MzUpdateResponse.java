package com.meizu.update.iresponse;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in (self-update SDK): carries a caller's IMzUpdateResponse to the update service, which
 * answers through it.
 */
public class MzUpdateResponse {
    private final IMzUpdateResponse response;

    public MzUpdateResponse(IMzUpdateResponse response) {
        this.response = response;
    }

    public void onDownloadResult(int code, Bundle data) {
        try {
            response.onDownloadResult(code, data);
        } catch (RemoteException ignored) {
        }
    }

    public void onInstallResult(int code, Bundle data) {
        try {
            response.onInstallResult(code, data);
        } catch (RemoteException ignored) {
        }
    }
}
