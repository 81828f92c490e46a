/*
 * Singleton loader for the continent and area list, requested with id 6. A server result replaces
 * the list through replaceContinents. That step copies icon state from matching earlier areas and
 * sorts the continents by id. On failure or an empty result it falls back to ContinentsLocalCache.
 * After each notification it also watches the main HistoryOrderManager and schedules area icon
 * loading, tracked in pendingIcons until onIconLoaded empties it. All lookups and changes lock on
 * the continents list.
 */
package com.alnovia.roamingpay.area;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.softsim.CurrentNetworksList;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads the list of continents and their roaming areas.
 */
public class ContinentsList extends ContentLoader {

    /**
     * Also serves as the lock for every change, lookup and pendingIcons access. getContinents
     * returns this live list.
     */
    private List<Continent> continents = new ArrayList<>();

    public ContinentsList() {
        super();
        mRequestId = 6;
    }

    public List<Continent> getContinents() {
        return continents;
    }

    /**
     * Null continents are dropped, and so are empty ones unless showAll is true.
     */
    private void addContinent(List<Continent> prevContinents, Continent continent) {
        if (continent == null || (!showAll && continent.isEmpty())) {
            return;
        }

        continents.add(continent);

        final List<RoamingArea> areas = continent.getAreas();
        List<RoamingArea> prevAreas = null;

        // Matches by continent id. There is no break, so the last matching earlier continent
        // supplies prevAreas.
        for (Continent c : prevContinents) {
            if (c.equals(continent)) {
                prevAreas = c.getAreas();
            }
        }

        Bitmap preloadedIcon = null;

        if (areas != null) {
            for (RoamingArea area : areas) {
                // A cached icon from AreaIconCache is set on the new area before comparing it with
                // earlier areas.
                preloadedIcon = AreaIconCache.getInstance().getIcon(area.id);
                if (preloadedIcon != null) {
                    area.icon = preloadedIcon;
                }

                if (prevAreas != null) {
                    for (RoamingArea a : prevAreas) {
                        if (a.equals(area)) {
                            // The icon must be reloaded when remark differs from the earlier
                            // area's remark. Example: "x" before and "y" now sets shouldReloadIcon
                            // true and loadedIconFromServer false. With the same remark, the
                            // earlier loadedIconFromServer is carried over.
                            area.shouldReloadIcon = !TextUtils.equals(area.remark, a.remark);
                            area.loadedIconFromServer = area.shouldReloadIcon ? false : a.loadedIconFromServer;
                        }
                    }
                }
            }
        }

    }

    private static volatile ContinentsList instance;

    @Override
    public boolean isEmpty() {
        return getCount() <= 0;
    }

    public int getCount() {
        return continents.size();
    }

    /**
     * With fake data enabled, this returns area 12. Otherwise it tries each MCC from the latest
     * stay list in order and returns the first best area found, or null.
     */
    public RoamingArea getDefaultArea() {
        if (DebugHelper.fakeDataEnabled) {
            return findArea(12);
        }
        final CurrentNetworksList curr = CurrentNetworksList.getInstance();
        List<String> mccList = curr.getLatestStayMccList();

        if (mccList != null) {
            for (String mcc : mccList) {
                RoamingArea area = findBestArea(mcc);
                if (area != null) {
                    return area;
                }
            }
        }
        return null;
    }

    /**
     * Negative ids give null at once. Otherwise the first match in continent order is returned.
     */
    public RoamingArea findArea(long areaId) {
        if (areaId < 0) {
            return null;
        }
        synchronized (continents) {
            for (Continent continent : continents) {
                if (null != continent) {
                    List<RoamingArea> areas = continent.getAreas();
                    if (areas != null) {
                        for (RoamingArea area : areas) {
                            if (areaId == area.id) {
                                return area;
                            }
                        }
                    }
                }
            }
        }
        if (LogUtils.verboseEnabled) {
            LogUtils.debug("ContinentsList", "findArea for " + areaId + " get null");
        }
        return null;
    }

    /**
     * Collects every match, so an id listed under several continents gives several entries. A
     * negative id gives an empty list, not null.
     */
    public List<RoamingArea> findAreas(long areaId) {
        List<RoamingArea> results = new ArrayList<RoamingArea>();

        if (areaId < 0) {
            return results;
        }

        synchronized (continents) {
            for (Continent continent : continents) {
                if (null != continent) {
                    List<RoamingArea> areas = continent.getAreas();
                    if (areas != null) {
                        for (RoamingArea area : areas) {
                            if (areaId == area.id) {
                                results.add(area);
                            }
                        }
                    }
                }
            }
        }
        return results;
    }

    public RoamingArea findAreaByName(String areaName) {
        if (TextUtils.isEmpty(areaName)) {
            return null;
        }

        synchronized (continents) {
            for (Continent continent : continents) {
                if (null != continent) {
                    List<RoamingArea> areas = continent.getAreas();
                    if (areas != null) {
                        for (RoamingArea area : areas) {
                            if (areaName.equals(area.name)) {
                                return area;
                            }
                        }
                    }
                }
            }
        }
        if (LogUtils.verboseEnabled) {
            LogUtils.debug("ContinentsList", "findAreaByName for " + areaName + " get null");
        }
        return null;
    }

    /**
     * Among areas containing the MCC, the one with the fewest MCCs wins. Example: area A with 3
     * MCCs found first, then B with 1, returns B. Because the comparison is strictly less, a tie
     * keeps the area found first.
     */
    public RoamingArea findBestArea(String mcc) {
        if (TextUtils.isEmpty(mcc)) {
            return null;
        }

        RoamingArea result = null;
        int mccCount = 0;

        synchronized (continents) {
            for (Continent continent : continents) {
                if (null == continent) {
                    continue;
                }
                List<RoamingArea> areas = continent.getAreas();
                if (areas != null) {
                    for (RoamingArea area : areas) {
                        if (area.containsMcc(mcc)) {
                            int count = area.getMccList().size();
                            if (result == null || (count < mccCount)) {
                                result = area;
                                mccCount = count;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Besides notifying listeners, this registers statusListener with the main
     * HistoryOrderManager. Icons load now only if that manager already has a result or a local
     * error; otherwise its later onStatus triggers loading.
     */
    @Override
    protected void notifyListeners() {
        for (ContentListener l : listeners) {
            l.onContinents(this);
        }

        HistoryOrderManager mgr = HistoryOrderManager.getMain();
        mgr.addListener(statusListener);

        if (mgr.isLocalError() || mgr.hasLoadResult()) {
            loadAreaIcons();
        }
    }

    @Override
    protected void notifyListener(ContentListener listener) {
        if (listener != null) {
            listener.onContinents(this);
        }
    }

    /**
     * Starts icon loading whenever the main order manager reports its status.
     */
    private ContentListener statusListener = new EmptyContentListener() {

        @Override
        public void onStatus(HistoryOrderManager orderManager) {
            loadAreaIcons();
        }
    };

    /**
     * Empty content is first filled from the local cache and reported. Without a soft SIM network
     * this stops here. Otherwise the base method runs. When the cache supplied data it reports
     * again and sends no request. When still empty with status 3, it loads from the server.
     */
    @Override
    public void getOrLoad(ContentListener listener) {
        addListener(listener);

        if (isEmpty()) {
            loadFromLocal();
            if (!isEmpty()) {
                notifyListeners();
            }

            notifyListener(listener);

            if (!RoamingPayUtils.isSoftSimNetworkReady()) {
                if (isVerbose()) {
                    LogUtils.debugFor(this, "getOrLoad(), skip because network disconnected,"
                            + "for " + listener + ", mLoadStatus=" + loadStatus
                            + " count=" + getItemCount());
                }
                return;
            }
        }

        super.getOrLoad(listener);
    }

    /**
     * Reloads when there is no result, it failed, or nothing is shown. If reload has just moved
     * the status to 4, icon loading is skipped here and happens in notifyListeners once the result
     * arrives.
     */
    public void refresh(ContentListener listener) {
        addListener(listener);

        if (!hasLoadResult() || isFailed() || isEmpty()) {
            this.reload(listener);
        }

        if (hasLoadResult()
                && !isPending()
                && !isEmpty()) {
            loadAreaIcons();
        }
    }

    /**
     * While NnwData is activating or in use, existing content is kept and no request is sent.
     */
    public void reload(ContentListener listener) {
        LogUtils.verboseFor(this, "reload()...");

        boolean networkActivating = NnwData.getInstance().isActivatingOrUsing();
        if (networkActivating && !isEmpty()) {
            return;
        }
        load(listener);
    }

    @Override
    protected void parseResponse(ResponseData result) {
        if (result == null) {
            LogUtils.debugFor(this, "parseResponseData, null result");
            return;
        }

        if (result.isFailure()) {
            LogUtils.debugFor(this, "parseResponseData, fail");
            return;
        }

        // The task must deliver a List of Continent in obj; the cast is unchecked.
        List<Continent> content = (List<Continent>) result.obj;

        // A null or empty server list leaves current data in place and tops it up from the cache.
        // loadFromLocal sets 3, so the status is forced back to 2.
        if (!this.replaceContinents(content, true)) {
            loadFromLocal();
            loadStatus = 2;
        }
    }

    /**
     * Replaces the base warning. Example: an unauthorized failure with nothing cached gets 12 from
     * the base class, then 3 from loadFromLocal, and ends as 11 because the list is still empty.
     * Off the main thread, loadFromLocal does nothing, so only the emptiness check can change the
     * status.
     */
    @Override
    protected void onLoadFailure(ResponseData error) {
        loadFromLocal();
        if (isEmpty()) {
            loadStatus = 11;
        }
    }

    /**
     * Runs only on the main thread. The cache is read only when the list is empty, yet the status
     * is set to 3 on every main-thread call, even when no data was found.
     */
    private void loadFromLocal() {
        if (!ThreadUtils.isMainThread()) {
            return;
        }
        if (isEmpty()) {
            List<Continent> continents = ContinentsLocalCache.getInstance().getContinents();
            replaceContinents(continents, false);
            LogUtils.verboseFor(this, "loadContinentsFromLocal()! count=" + getItemCount());
        }

        loadStatus = 3;
    }

    /**
     * A null or empty input returns false and leaves the list untouched. With saveIcons, the
     * earlier continents are copied before clearing so addContinent can carry icon state over;
     * cache loads pass false and copy nothing.
     */
    private boolean replaceContinents(List<Continent> newContinents, boolean saveIcons) {
        if (newContinents == null || newContinents.isEmpty()) {
            return false;
        }

        synchronized (continents) {
            List<Continent> prevContinents = new ArrayList();
            if (saveIcons) {
                prevContinents.addAll(continents);
            }
            continents.clear();
            for (Continent continent : newContinents) {
                addContinent(prevContinents, continent);
            }

            sortContinents();
        }
        return true;
    }

    /**
     * Ids are compared as strings with the locale Collator, so the order is textual, not numeric.
     * Example: id 10 sorts before id 9.
     */
    private void sortContinents() {
        Collections.sort(continents, new Comparator() {
            final Comparator collator = (Comparator) Collator.getInstance();

            @Override
            public int compare(Object o1, Object o2) {
                return this.compareContinents((Continent) o1, (Continent) o2);
            }

            public int compareContinents(Continent continent1, Continent continent2) {
                String id1 = String.valueOf(continent1.getId());
                String id2 = String.valueOf(continent2.getId());
                return collator.compare(id1, id2);
            }
        });
    }

    /**
     * The handler runs on the main looper. pendingIcons is read and changed only under the
     * continents lock.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<RoamingArea> pendingIcons = new ArrayList<>();

    /**
     * Skipped with fake data or unconfirmed permissions. After 500 ms it queues each area that
     * needs an icon and is not already pending, then calls reloadIcon on every pending area,
     * counting those that return true. Areas stay pending until onIconLoaded removes them, so each
     * call retries them.
     */
    private void loadAreaIcons() {
        if (DebugHelper.fakeDataEnabled) {
            return;
        }

        if (!RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())) {
            return;
        }

        if (DebugHelper.areaIconEnabled) {
            LogUtils.debug("ContinentsList", "startToLoadAreasIcons() ... before size: "
                    + pendingIcons.size());
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                synchronized (continents) {
                    int areaCount = 0;
                    for (Continent continent : continents) {
                        List<RoamingArea> areas = continent.getAreas();
                        if (null != areas) {
                            for (RoamingArea a : areas) {
                                if (!pendingIcons.contains(a) && a.needsIconLoad()) {
                                    pendingIcons.add(a);
                                }
                            }
                        }
                    }
                    for (RoamingArea a : pendingIcons) {
                        if (a.reloadIcon()) {
                            areaCount++;
                        }
                    }

                    if (DebugHelper.areaIconEnabled) {
                        LogUtils.debug("ContinentsList", "startToLoadAreasIcons() to load icons for "
                                + areaCount + " areas in " + continents.size() + " continents.");
                    }
                }
            }
        }, 500);
    }

    @Override
    public List<Continent> getList() {
        return getContinents();
    }

    @Override
    public String toString() {
        return "ContinentsList [mContinents=" + continents + "]";
    }

    /**
     * Returns true when no icon remains pending, even if the given area was not in the list.
     */
    public boolean onIconLoaded(RoamingArea area) {
        synchronized (continents) {
            int oldSize = pendingIcons.size();
            if (oldSize > 0) {
                pendingIcons.remove(area);
            }
            if (DebugHelper.areaIconEnabled) {
                logInfo("onIconLoaded() size from " + oldSize + " to " + pendingIcons.size());
            }
            return pendingIcons.isEmpty();
        }
    }

    @Override
    public String getTag() {
        return "ContinentsList";
    }

    static private boolean showAll;

    /**
     * Double-checked locking on the volatile instance creates a single shared loader.
     */
    static public ContinentsList getInstance() {
        if (instance == null) {
            synchronized (ContinentsList.class) {
                if (instance == null) {
                    instance = new ContinentsList();
                }
            }
        }
        return instance;
    }

}
