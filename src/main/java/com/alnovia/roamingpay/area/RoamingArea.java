/*
 * Models one roaming area: its name, id, the MCCs it covers, the pinyin keys AreaList assigns, and
 * its icon. reloadIcon first asks needsIconLoad whether the area appears in a saved order and
 * whether the cached icon is missing or stale. If so, it starts a background task, and the task's
 * result comes back in onLoadResult. That result is applied to every area with this id in
 * ContinentsList, stored in AreaIconCache and passed once to each registered icon listener.
 * getHomeArea lazily builds a single fixed home area from bundled resources.
 */
package com.alnovia.roamingpay.area;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.backgroundtask.LoadAreaIconTask.LoadAreaIconListener;
import com.alnovia.roamingpay.backgroundtask.TaskFactory;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.HttpDataRequester.RequestArgs;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RoamingArea extends ContentLoader implements
        LoadAreaIconListener {

    public String name = "";

    public long id = -1;

    public String remark = "";

    public Bitmap icon;

    /**
     * Becomes true once a bitmap arrives in a successful result; a failed load leaves it
     * unchanged.
     */
    public boolean iconReady = false;

    /**
     * When true, a connected device loads the icon again even though a cached copy exists, and the
     * request asks for a forced refresh.
     */
    public boolean shouldReloadIcon = false;

    /**
     * Set only when a successful result's extras mark the icon as coming from the server; while it
     * is false, each connected check asks for a reload.
     */
    public boolean loadedIconFromServer = false;
    
    public long timestamp = -1;
    
    private List<String> mccList = new ArrayList<String>();

    public String iconUrl;

    /**
     * Set before a task starts and cleared when any result is applied; needsIconLoad returns false
     * meanwhile, so loads never overlap.
     */
    private boolean iconLoading;
    
    public boolean enabled = true;
    
    // ########## for sort & search ##### //
    private String sortKey;
    
    private String searchKey;

    /**
     * The set is emptied after each notification, so each registration hears one icon change.
     */
    protected Set<ContentListener> iconListeners = new CopyOnWriteArraySet<ContentListener>();

    private static RoamingArea homeInstance;

    public boolean containsMcc(String mcc) {
        return mccList != null && mccList.contains(mcc);
    }

    public List<String> getMccList() {
        return mccList;
    }

    /**
     * Splits a semicolon-separated string and appends codes not already present, in first-seen
     * order; "a;b;a" adds "a" and "b". Null or empty input does nothing.
     */
    public void addMccs(String mccs) {
        if (TextUtils.isEmpty(mccs)) {
            return;
        }
        String[] mccArray = mccs.split(";");
        for (String mcc : mccArray) {
            if (!mccList.contains(mcc)) {
                mccList.add(mcc);
            }
        }
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object area) {
        if (area instanceof RoamingArea) {
            return this.id == ((RoamingArea) area).id;
        }
        return super.equals(area);
    }

    @Override
    public String toString() {
        if (LogUtils.verboseEnabled) {
            return "RoamingArea [name=" + name + ", id=" + id + ", mcc="
                    + mccList + ", sortKey=" + sortKey + ", searchKey="
                    + searchKey + "]";
        }
        return toShortString();
    }

    public String toShortString() {
        return "RoamingArea [name=" + name + ", id=" + id + ", mcc="
                + mccList + "]";
    }

    @Override
    public String getTag() {
        return "RoamingArea@" + name;
    }

    {
        mRequestId = 11;
    }

    /**
     * Returns false and does nothing when needsIconLoad says no. Otherwise it marks a load in
     * progress and sends the icon URL and area id to the task. forceRefresh is true when a reload
     * was requested or no server copy has been loaded yet; for example, with both flags false it
     * is true.
     */
    public boolean reloadIcon() {
        if (!needsIconLoad()) {
            return false;
        }

        if (DebugHelper.areaIconEnabled) {
            LogUtils.debugFor(this,
                    "reloadIcon() shouldReloadIcon: " + shouldReloadIcon
                            + ", loadedIconFromServer: "
                            + loadedIconFromServer);
        }
        iconLoading = true;
        NetworkRequest request = new NetworkRequest(11,
                this);
        request.target = iconUrl;
        request.networkArgs = new RequestArgs();
        request.networkArgs.areaId = String.valueOf(id);
        request.networkArgs.forceRefresh = shouldReloadIcon
                || !loadedIconFromServer;

        TaskFactory.createTask(11).startTask(request);
        return true;
    }

    @Override
    public void load(ContentListener l) {
        LogUtils.infoFor(this, "loadContent Nothing to do.");
    }

    @Override
    protected void notifyListeners() {
        for (ContentListener l : listeners) {
            notifyListener(l);
        }
    }

    @Override
    protected void notifyListener(ContentListener l) {
        if (l != null) {
            l.onAreaItem(this);
        }
    }

    @Override
    protected void parseResponse(ResponseData response) {
        LogUtils.infoFor(this, "parseResponseData Nothing to do.");
    }

    @Override
    public void onLoadResult(ResponseData response) {
        applyIconResult(response);
        List<RoamingArea> areasWithSameId = ContinentsList.getInstance().findAreas(id);
        for (RoamingArea areaWithSameId: areasWithSameId) {
            if (areaWithSameId != null && areaWithSameId != this) {
                areaWithSameId.applyIconResult(response);
            }
        }

        if (ContinentsList.getInstance().onIconLoaded(this)) {
            if (DebugHelper.areaIconEnabled) {
                for (Continent continent : ContinentsList.getInstance().getContinents()) {
                    if (continent != null) {
                        List<RoamingArea> areas = continent.getAreas();
                        if (areas != null) {
                            for (RoamingArea area : areas) {
                                LogUtils.debug(area.getTag(), "onLoadIconComplete loadedFromServer: "
                                        + area.loadedIconFromServer);
                            }
                        }
                    }
                }
            }
            ContinentsLocalCache.getInstance().saveContinents(
                    ContinentsList.getInstance().getContinents());
        }
    }

    /**
     * On a null or failed response, the icon falls back to what AreaIconCache still holds, which
     * may be null, and iconReady stays as it was. A bitmap result is cached and marked ready. A
     * success carrying anything else only clears iconLoading. Icon listeners are notified in every
     * case.
     */
    private void applyIconResult(ResponseData response) {
        iconLoading = false;
        if (response == null || !response.isSuccess()) {
            icon = AreaIconCache.getInstance().getIcon(id);
        } else if (response.obj instanceof Bitmap) {
            icon = (Bitmap) response.obj;
            if ((Boolean) response.extras.get("icon_loaded_from_server")) {
                loadedIconFromServer = true;
            }
            AreaIconCache.getInstance().putIcon(id, icon);
            iconReady = true;
        }
        notifyIconListeners();
    }

    public void addIconListener(ContentListener l) {
        if (l != null) {
            iconListeners.add(l);
        }
    }

    public void removeIconListener(ContentListener l) {
        if (l != null) {
            iconListeners.remove(l);
        }
    }

    /**
     * Clearing after the loop makes each listener one-shot; a caller that wants the next change
     * must register again.
     */
    private void notifyIconListeners() {
        for (ContentListener l : iconListeners) {
            l.onAreaIconChange(this);
        }
        iconListeners.clear();
    }

    /**
     * Returns false while a load runs, when there is no URL, or when no order in the main history
     * refers to this id. Otherwise it asks for a load when the cache has no bitmap, even offline.
     * It also asks for one when connected and a reload was requested or no server copy has
     * arrived. A cached icon, a connection, loadedIconFromServer true and shouldReloadIcon false
     * give false.
     */
    public boolean needsIconLoad() {
        if (iconLoading || TextUtils.isEmpty(iconUrl)) {
            return false;
        }

        // only areas that appear in an order need their icon
        boolean savedMap = false;
        for (Order order: HistoryOrderManager.getMain().getOrders()) {
            if (id == order.getAreaId()) {
                savedMap = true;
            }
        }
        if (!savedMap) {
            return false;
        }
        
        final ConnectivityMonitor monitor = ConnectivityMonitor.getInstance();
        boolean hasNetwork = monitor.isConnected();
        return AreaIconCache.getInstance().getIcon(id) == null || (hasNetwork && (
                shouldReloadIcon || !loadedIconFromServer));
    }
    
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }
    
    /**
     * Creates the shared home area on first call, checking again under the class lock. It gets a
     * fixed id, a localized default name, a bundled icon already marked ready and one MCC. The
     * application context must be available at that first call.
     */
    public static RoamingArea getHomeArea() {
        if (homeInstance == null) {
            synchronized(RoamingArea.class) {
                if (homeInstance == null) {
                    homeInstance = new RoamingArea();
                    homeInstance.id = 8888888;
                    homeInstance.name = FlymeEnvironment.getAppContext().getString(R.string.area_name_home_default);
                    homeInstance.icon = BitmapFactory.decodeResource(
                            FlymeEnvironment.getAppContext().getResources(), R.drawable.ic_area_cn);
                    homeInstance.iconReady = true;
                    homeInstance.addMccs("460");
                }
            }
        }
        return homeInstance;
    }

}
