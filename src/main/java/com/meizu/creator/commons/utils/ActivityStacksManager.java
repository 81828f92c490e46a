/*
 * Keeps activities in named groups so that one whole group can be finished at once. A single
 * lazily created instance maps each key to a list; put appends, the remove methods shrink a list
 * in place, and getCount reads its size.
 */
package com.meizu.creator.commons.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActivityStacksManager {
    private static final String TAG = "ActivityStacksManager";

    private static ActivityStacksManager INSTANCE;

    private HashMap<String, List<Activity>> mActMap = new HashMap<>();

    public static ActivityStacksManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ActivityStacksManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ActivityStacksManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Duplicates are kept: adding the same activity twice stores it twice.
     */
    public void put(String key,Activity act) {
        List<Activity> mList = get(key);
        if(mList != null){
            mList.add(act);
        } else {
            mList = new ArrayList<>();
            mList.add(act);
            mActMap.put(key, mList);
        }
    }

    /**
     * Finishes every activity of the key not already finishing and empties its list; the empty
     * list stays in the map, so getCount then returns 0.
     */
    public void removeAndFinishBykey(String key) {
        List<Activity> mAlist = get(key);
        if(mAlist != null){
            Iterator<Activity> it = mAlist.iterator();
            while (it.hasNext()) {
                Activity ac = it.next();
                if (!ac.isFinishing()) {
                    ac.finish();
                }

                it.remove();
            }
        }
    }

    /**
     * Matches by reference and removes each occurrence of act without finishing it.
     */
    public void removeBykeyAndAct(String key, Activity act) {
        List<Activity> mAlist = get(key);
        if(mAlist != null){
            Iterator<Activity> it = mAlist.iterator();
            while (it.hasNext()) {
                Activity at = it.next();
                if (act == at) {
                    it.remove();
                }
            }
        }
    }

    public int getCount(String key) {
        List<Activity> list = get(key);
        return list != null? list.size() : 0;
    }

    /**
     * Drops every group without finishing its activities.
     */
    public void clear() {
        if(mActMap != null) {
            mActMap.clear();
        }
    }

    private  List<Activity> get(String key) {
        return mActMap.get(key);
    }
}
