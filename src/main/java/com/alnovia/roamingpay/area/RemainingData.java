/*
 * Keeps remaining data amounts in four maps keyed by account uid, so each user sees only their own
 * values. Every setter and getter looks up the current uid when called. Getters return -1 when
 * nothing is stored for the current user. setByType and getByType choose a map by source type: 8
 * for the daily IoT value, 1 for the monthly IoT value, and any other type for home.
 */
package com.alnovia.roamingpay.area;

import com.alnovia.roamingpay.account.FlymeAccountHelper;

import java.util.HashMap;

/**
 * 套餐剩余量
 * 区分用户，每次读取都需要获取当前用户uid
 */
public class RemainingData {

    /**
     * If getUid returns null, HashMap stores the value under its null key.
     */
    private HashMap<String, Long> home = new HashMap<String, Long>();//"套餐剩余量"
    private HashMap<String, Long> iotDay = new HashMap<String, Long>();//"物联卡剩余量-24小时"
    private HashMap<String, Long> iotMonth = new HashMap<String, Long>();//"物联卡剩余量-自然年月"
    private HashMap<String, Long> lastMonth = new HashMap<String, Long>();//"上月剩余量"

    public HashMap<String, Long> planLimit = new HashMap<>();

    /**
     * The argument order (lastMonth, home, iotMonth, iotDay) differs from the order of the puts
     * below.
     */
    public void setAll(long lastMonth, long home, long iotMonth, long iotDay) {
        final String uid = FlymeAccountHelper.getUid();
        this.iotDay.put(uid, iotDay);
        this.iotMonth.put(uid, iotMonth);
        this.home.put(uid, home);
        this.lastMonth.put(uid, lastMonth);
    }

    public void setIotDay(long term) {
        final String uid = FlymeAccountHelper.getUid();
        this.iotDay.put(uid, term);
    }

    public void setIotMonth(long month) {
        final String uid = FlymeAccountHelper.getUid();
        this.iotMonth.put(uid, month);
    }

    public void setHome(long home) {
        final String uid = FlymeAccountHelper.getUid();
        this.home.put(uid, home);
    }

    public void setLastMonth(long last) {
        final String uid = FlymeAccountHelper.getUid();
        this.lastMonth.put(uid, last);
    }

    public long getHome() {
        final Long get = home.get(FlymeAccountHelper.getUid());
        if (get != null) {
            return get;
        }
        return -1;
    }

    public long getIotDay() {
        final Long get = iotDay.get(FlymeAccountHelper.getUid());
        if (get != null) {
            return get;
        }
        return -1;
    }

    public long getIotMonth() {
        final Long get = iotMonth.get(FlymeAccountHelper.getUid());
        if (get != null) {
            return get;
        }
        return -1;
    }

    public void setByType(int sourceType, long remaining) {
        if (sourceType == 8) {
            setIotDay(remaining);
        } else if (sourceType == 1) {
            setIotMonth(remaining);
        } else {
            setHome(remaining);
        }
    }

    public long getByType(int sourceType) {
        if (sourceType == 8) {
            return getIotDay();
        } else if (sourceType == 1) {
            return getIotMonth();
        } else {
            return getHome();
        }
    }

    /**
     * Example: iotMonth 100, home 50 and no daily value give 150. The last-month value is never
     * included.
     */
    public long getTotalRemaining() {
        long total = -1;
        final Long iotMonth = this.iotMonth.get(FlymeAccountHelper.getUid());
        if (iotMonth != null) {
            total = iotMonth;
        }
        final Long licensed = home.get(FlymeAccountHelper.getUid());
        if (licensed != null) {
            total += licensed;
        }
        final Long iotDay = this.iotDay.get(FlymeAccountHelper.getUid());
        if (iotDay != null) {
            total += iotDay;
        }
        return total;
    }

    public long getLastMonth() {
        final Long get = lastMonth.get(FlymeAccountHelper.getUid());
        if (get != null) {
            return get;
        }
        return -1;
    }

    @Override
    public String toString() {
        return "RemainingData[ "
                + "lastMonth: " + getLastMonth() + ", "
                + "home: " + getHome() + ", "
                + "iot-Month: " + getIotMonth() + ", "
                + "iot-Day: " + getIotDay() + "]";
    }

}
