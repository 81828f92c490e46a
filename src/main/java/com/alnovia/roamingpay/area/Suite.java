/*
 * A Parcelable model of one purchasable roaming plan: prices and discount, a day count or data
 * size, area and provider fields, and an array of display rows. The mode given at construction
 * sets the starting type (mode 1 gives type 3, any other mode gives type 1) and how
 * getDescriptions builds its rows. In mode 1 the rows come from server lines handed to
 * setDescriptions, or reloaded from SharedPreferences, followed by provider rows. Otherwise they
 * are formatted once from the suite_descriptions string array and the area's MCC list, then
 * cached. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.alnovia.roamingpay.area;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MccCountryList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Suite implements Parcelable {
    /**
     * Rebuilds a suite through the Parcel constructor, which reads the fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Suite> CREATOR = new Parcelable.Creator<Suite>() {
        @Override
        public Suite createFromParcel(final Parcel source) {
            return new Suite(source);
        }

        @Override
        public Suite[] newArray(final int size) {
            return new Suite[size];
        }
    };

    /**
     * Holds the suite id despite its name: setId writes it, getId returns it, equals compares only
     * this field, and it forms the SharedPreferences keys for stored lines and the auth token, so
     * it must be set before those are used.
     */
    public long isCompact = -1;
    public String name = "";
    public int priority = 15;
    public String extraInfo = "";
    public String remark = "";

    public long areaId = -1;
    public String areaName = "";
    public String cpName = "";
    public String cpPhone;
    public String cpNickname;
    public int cpId = -1;
    public int maxDays = 1;
    public int customDays = 1;
    public int expireDays;
    public long totalDataSize;

    /**
     * Price ratio on a 0–10 scale with one decimal; 0 means no discount is shown, and
     * calculateDiscount is the only method here that changes it.
     */
    public float discount = 0;
    public int status = -1;
    public int extraType;
    /**
     * These four indexes point at the provider-name, nickname, phone and terms rows; the defaults
     * 10–13 match the template slots used by getDescriptions, and setDescriptions moves them to
     * sit after the custom lines.
     */
    private int cpNameRowIndex = 10;

    private int cpRowIndex = 11;

    private int phoneRowIndex = 12;
    private int termsRowIndex = 13;
    /**
     * Cached result of getDescriptions; null makes the next call rebuild it.
     */
    private CharSequence[] descriptions;
    public float originalPrice;
    public float salePrice;
    private String authToken;
    private int type;
    private int mode;

    public Suite() {
        this(0);
    }

    /**
     * Type 3 is counted by totalDataSize in getAmount, type 1 by maxDays.
     */
    public Suite(final int mode) {
        this.mode = mode;
        if (isSimpleMode()) {
            type = 3;
        } else {
            type = 1;
        }
    }

    /**
     * Fields that are not parceled (areaName, customDays, status, descriptions and the row
     * indexes) keep their field initializer values in the new object.
     */
    public Suite(final Parcel source) {
        isCompact = source.readLong();
        name = source.readString();
        areaId = source.readLong();
        cpName = source.readString();
        cpPhone = source.readString();
        cpNickname = source.readString();
        cpId = source.readInt();
        extraType = source.readInt();
        originalPrice = source.readFloat();
        salePrice = source.readFloat();
        maxDays = source.readInt();
        expireDays = source.readInt();
        totalDataSize = source.readLong();
        discount = source.readFloat();
        authToken = source.readString();
        type = source.readInt();
        mode = source.readInt();
        priority = source.readInt();
        remark = source.readString();
        extraInfo = source.readString();
    }

    /**
     * Tests the same condition as isSimpleMode, so compact mode and a starting type of 3 always go
     * together.
     */
    public boolean isCompactMode() {
        return 1 == mode;
    }

    /**
     * A compact suite shows the description lines the server sends with it.
     */
    public boolean isDescriptionRequired() {
        return isCompactMode();
    }

    private boolean isSimpleMode() {
        return 1 == mode;
    }

    public void setType(final int type) {
        // Values outside 1–5 are ignored and the previous type is kept.
        if (1 <= type && type <= 5) {
            this.type = type;
        }
    }

    public int getType() {
        return type;
    }

    public void setAreaId(long id) {
        areaId = id;
    }

    public void setId(final long id) {
        isCompact = id;
    }

    /**
     * 处理折扣：计算折扣
     */
    public void calculateDiscount() {
        // If either price is non-positive or the two are equal, discount keeps its current value
        // and is not reset.
        if (salePrice <= 0 || salePrice == originalPrice || originalPrice <= 0) {
            return;
        }

        // Example: sale 68, original 100 gives 6.8; sale 45, original 60 gives 7.5.
        discount = salePrice / originalPrice * 10;
        LogUtils.verbose("Suite", "calculateDiscount discount: " + discount);
        // BigDecimal rounds half up to one decimal; results of 0 or less (a tiny sale price) or 10
        // or more (sale above original, e.g. 120/100 = 12) are cleared to 0.
        discount = new BigDecimal(discount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        if (discount <= 0 || discount >= 10) {
            discount = 0;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Suite) {
            return ((Suite) obj).isCompact == isCompact;
        }
        return false;
    }

    @Override
    public String toString() {
        // Verbose logging prints every field; otherwise the shorter describe() text is used.
        if (LogUtils.verboseEnabled) {
            return "[Suite"
                    + " [id=" + isCompact
                    + ", type=" + type
                    + ", name=" + name
                    + ", area=" + areaId + "-" + areaName
                    + ", cp=" + cpId + "-" + cpName
                    + ", cpPhone=" + cpPhone
                    + ", originalPrice=" + originalPrice
                    + ", salePrice=" + salePrice
                    + ", maxDays=" + maxDays
                    + ", expireDays=" + expireDays
                    + ", totalDataSize=" + totalDataSize
                    + "]";
        }
        return describe();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String describe() {
        if (isCompactMode()) {
            return "[Suite@" + isCompact + "-" + type + "-" + cpName + "]";
        }
        // Non-compact form shows days, size in MB, sale price after a full-width currency sign,
        // provider and name.
        return "[Suite@" + isCompact + " "
                + maxDays + " Days "
                + totalDataSize + " MB "
                + '\uFFE5' + salePrice + " "
                + cpName + " "
                + name + "]";
    }

    /**
     * For each MCC, uses the best-matching area's name when that area differs from the given one,
     * otherwise the country name for the code. Empty names and repeats are dropped and first-seen
     * order is kept, so two MCCs that resolve to the same country give one entry. A null list
     * returns null.
     */
    private List<String> resolveAreaNames(final List<String> mccList, final RoamingArea area) {
        if (mccList == null) {
            return null;
        }

        final List<String> list = new ArrayList<String>();
        for (String mcc : mccList) {
            RoamingArea bestArea = ContinentsList.getInstance().findBestArea(mcc);
            String resolved = null;
            if (bestArea != null && area != null && !area.name.equals(bestArea.name)) {
                resolved = bestArea.name;
            } else {
                resolved = MccCountryList.getInstance().getCountryNameByCode(mcc);
            }

            if (!TextUtils.isEmpty(resolved) && !list.contains(resolved)) {
                list.add(resolved);
            }
        }

        return list;
    }

    public int getPhoneRowIndex() {
        return phoneRowIndex;
    }

    public int getTermsRowIndex() {
        return termsRowIndex;
    }

    /**
     * @param context context
     * @return CharSequence[]
     */
    public CharSequence[] getDescriptions(final Context context) {
        // In compact mode, a missing or empty-only layout is rebuilt each call from the stored
        // lines via setDescriptions(null); an existing custom layout is returned unchanged.
        if (isCompactMode()) {
            if (!hasCustomDescriptions()) {
                setDescriptions(null);
            }
            return descriptions;
        }
        if (descriptions != null) {
            return descriptions;
        }

        // The template needs at least 14 entries. Slots 0, 3, 8, 10, 11, 12 and 13 are overwritten
        // below, and every other slot is returned as loaded.
        descriptions = context.getResources().getStringArray(R.array.suite_descriptions);
        final CharSequence cpDaysFormat = descriptions[3];
        final CharSequence cpAreaFormat = descriptions[0];
        final CharSequence cpNameFormat = descriptions[10];
        final CharSequence cpPhoneFormat = descriptions[12];
        final CharSequence termsFormat = descriptions[13];
        final CharSequence areaListFormat = descriptions[8];

        boolean hasAreaList = false;
        final RoamingArea area = ContinentsList.getInstance().findArea(areaId);
        if (area != null) {
            List<String> mccList = area.getMccList();
            final int mccCount = mccList == null ? 0 : mccList.size();
            // The list row is filled only when the area has more than one MCC and they resolve to
            // more than one distinct name. Names equal to areaName are left out and the rest are
            // joined with "、".
            if (mccCount > 1) {
                final List<String> areaNames = resolveAreaNames(mccList, area);
                if (areaNames != null && areaNames.size() > 1) {
                    hasAreaList = true;
                    StringBuilder sb = new StringBuilder();
                    for (String s : areaNames) {
                        if (!areaName.equals(s)) {
                            if (sb.length() == 0) {
                                sb.append(s);
                            } else {
                                sb.append("、").append(s);
                            }
                        }
                    }
                    descriptions[8] = String.format(areaListFormat.toString(), sb.toString());
                }
            }
            // The literal global area name is replaced with the localized string. The field itself
            // is overwritten, so the change outlasts this call.
            if ("全球".equals(areaName)) {
                areaName = context.getString(R.string.area_name_for_global);
            }
        }
        if (!hasAreaList) {
            // Without a list, slot 8 becomes a single space rather than keeping its template text.
            descriptions[8] = " ";
        }

        // Provider 1 with no nickname gets a default nickname from resources, stored in the field.
        if (cpId == 1 && TextUtils.isEmpty(cpNickname)) {
            cpNickname = context.getString(R.string.cp_wx_redtea);
        }
        if (TextUtils.isEmpty(cpNickname)) {
            descriptions[11] = " ";
        } else {
            descriptions[11] = String.format(descriptions[11].toString(), cpNickname);
        }

        final String areaText = String.format(cpAreaFormat.toString(), areaName);
        final String days = String.format(cpDaysFormat.toString(), expireDays);
        final String cpInfo = String.format(cpNameFormat.toString(), cpName);
        final String phoneInfo = String.format(cpPhoneFormat.toString(), cpPhone);
        final String termsText = String.format(termsFormat.toString(), context.getString(R.string.service_terms));

        descriptions[3] = days;
        descriptions[0] = areaText;
        descriptions[10] = cpInfo;
        descriptions[12] = phoneInfo;
        descriptions[13] = termsText;
        return descriptions;
    }

    /**
     * All per-suite persistence shares this private file: key "<id>" holds the joined description
     * lines and "<id>_au" holds the auth token.
     */
    private static SharedPreferences prefs() {
        return FlymeEnvironment.getAppContext()
                .getSharedPreferences("rp_hsuite_dscrpts", Context.MODE_PRIVATE);
    }

    public void setAuthToken(String authToken) {
        // An empty token restores the one last stored for this id (null if none); a non-empty
        // token is stored and then used.
        if (TextUtils.isEmpty(authToken)) {
            this.authToken = prefs().getString(isCompact + "_au", null);
        } else {
            prefs().edit().putString(isCompact + "_au", authToken).apply();
            this.authToken = authToken;
        }
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Lines are joined with "_". Because loadDescriptions splits on "_", a line that contains an
     * underscore comes back as several lines. An empty array saves nothing.
     */
    private void saveDescriptions(final CharSequence[] list) {
        if (list != null) {
            StringBuilder sb = null;
            for (CharSequence cs : list) {
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append("_");
                }
                sb.append(cs);
            }
            if (sb != null) {
                prefs().edit().putString(String.valueOf(isCompact), sb.toString()).apply();
            }
        }
    }

    public CharSequence[] loadDescriptions() {
        final String ds = prefs().getString(String.valueOf(isCompact), null);
        // String.split drops trailing empty strings, so trailing empty lines are not restored.
        return ds != null ? ds.split("_") : null;
    }

    /**
     * Custom lines come first, followed by a separator row and the cp name, nickname,
     * phone and terms rows.
     */
    public void setDescriptions(final CharSequence[] list) {
        if (list == null || list.length == 0) {
            if (list != descriptions) {
                LogUtils.debug("H_Suite#" + isCompact, "setDescription " + list);
            }
        }

        // A null argument reloads the stored lines, or uses none if nothing is stored. A non-null
        // argument is saved first.
        CharSequence[] ds = list;
        if (ds == null) {
            ds = loadDescriptions();
            if (ds == null) {
                ds = new String[0];
            }
        } else {
            saveDescriptions(ds);
        }

        final Context context = FlymeEnvironment.getAppContext();
        // The template is loaded only to take the formats in slots 10–13 before descriptions is
        // replaced by the new array.
        descriptions = context.getResources().getStringArray(R.array.suite_descriptions);
        final CharSequence cpNameFormat = descriptions[10];
        final CharSequence cpCCFormat = descriptions[11];
        final CharSequence phoneText = descriptions[12];
        final CharSequence termsText = descriptions[13];
        final String cpInfo = String.format(cpNameFormat.toString(), cpName);
        final String phoneInfo = String.format(phoneText.toString(), cpPhone);
        final String termsInfo = String.format(termsText.toString(), context.getString(R.string.service_terms));
        // Layout for n custom lines: lines at 0..n-1, a separator at n, then provider name,
        // nickname, phone and terms. Example: two lines give length 7, with the provider name at 3
        // and the terms at 6.
        descriptions = new String[ds.length + 5];
        for (int i = 0; i < descriptions.length; i++) {
            if (i < ds.length) {
                descriptions[i] = ds[i];
            }
        }

        // With no custom lines the separator is a single space, which hasCustomDescriptions uses
        // to detect an empty layout.
        descriptions[ds.length] = ds.length == 0 ? " " : "";
        cpNameRowIndex = 1 + ds.length;
        cpRowIndex = 2 + ds.length;
        phoneRowIndex = 3 + ds.length;
        termsRowIndex = 4 + ds.length;
        descriptions[cpNameRowIndex] = cpInfo;
        if (TextUtils.isEmpty(cpNickname)) {
            descriptions[cpRowIndex] = " ";
        } else {
            descriptions[cpRowIndex] = String.format(cpCCFormat.toString(), cpNickname);
        }
        descriptions[phoneRowIndex] = phoneInfo;
        descriptions[termsRowIndex] = termsInfo;
    }

    /**
     * False when there is no array, or when the array was built from zero lines (row 0 is " " and
     * the name row sits at index 1). One custom line of " " puts the name row at 2, so it counts
     * as custom.
     */
    private boolean hasCustomDescriptions() {
        if (descriptions == null || descriptions.length == 0) {
            return false;
        }

        return !" ".equals(descriptions[0]) || cpNameRowIndex != 1;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the reads in the Parcel constructor exactly.
        dest.writeLong(isCompact);
        dest.writeString(name);
        dest.writeLong(areaId);
        dest.writeString(cpName);
        dest.writeString(cpPhone);
        dest.writeString(cpNickname);
        dest.writeInt(cpId);
        dest.writeInt(extraType);
        dest.writeFloat(originalPrice);
        dest.writeFloat(salePrice);
        dest.writeInt(maxDays);
        dest.writeInt(expireDays);
        dest.writeLong(totalDataSize);
        dest.writeFloat(discount);
        dest.writeString(authToken);
        dest.writeInt(type);
        dest.writeInt(mode);
        dest.writeInt(priority);
        dest.writeString(remark);
        dest.writeString(extraInfo);
    }

    public interface SuiteTypes {
        int[] TYPE_IDS = {2, 1, 8};
    }

    public void resetDescriptions() {
        // The next getDescriptions then rebuilds the rows: from the template in the default mode,
        // from the stored lines in compact mode.
        descriptions = null;
    }

    public long getId() {
        return isCompact;
    }

    public long getAmount() {
        // Types 1, 2 and 5 are counted in days, 3 by data size and 4 by customDays; any other type
        // reports 1. setAmount writes the same fields.
        switch (getType()) {
            case 1:
            case 2:
            case 5:
                return maxDays;
            case 3:
                return totalDataSize;
            case 4:
                return customDays;
            default:
                return 1;
        }
    }

    public void setAmount(final int amount) {
        switch (getType()) {
            case 1:
            case 2:
            case 5:
                maxDays = amount;
                break;
            case 3:
                totalDataSize = amount;
                break;
            case 4:
                customDays = amount;
                break;
            default:
                break;
        }
    }

    public int getMode() {
        return mode;
    }

    public void setName(final String name) {
        // Keeps only the text after the first "-", e.g. "EU-7 Days" becomes "7 Days"; null, empty
        // or dash-free names are kept as given.
        this.name = !TextUtils.isEmpty(name) && (name.contains("-"))
                ? name.substring(name.indexOf("-") + 1) : name;
    }

    /**
     * Together with the two methods below: 2 and 5 are both data and duration types, 4 is both
     * data and package, 1 is duration only, and 3 is package only.
     */
    public static boolean isDataType(final int type) {
        switch (type) {
            case 2:
            case 4:
            case 5:
                return true;
        }

        return false;
    }

    public static boolean isDurationType(final int type) {
        switch (type) {
            case 1:
            case 2:
            case 5:
                return true;
        }

        return false;
    }

    public static boolean isPackageType(final int type) {
        switch (type) {
            case 3:
            case 4:
                return true;
        }

        return false;
    }
}
