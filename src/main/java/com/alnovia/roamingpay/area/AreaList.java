/*
 * Holds the areas of one continent, whose id becomes groupId, and gives each area pinyin-based
 * sort and search keys as it is added. An area is kept once, and duplicates are found through
 * RoamingArea.equals, which compares ids. The loader callbacks are empty, so the list changes only
 * through addArea and not from a response.
 */
package com.alnovia.roamingpay.area;

import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.PinyinIndex;
import com.alnovia.roamingpay.util.PinyinIndex.PinyinToken;

import java.util.ArrayList;
import java.util.List;

public class AreaList extends ContentLoader {

    public long groupId = -1;

    private List<RoamingArea> areas;

    private List<RoamingArea> pendingAreas;

    private ArrayList<Object> extras;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AreasList[ ");
        int size = areas.size();
        for (int i = 0; i < size; i++) {
            RoamingArea area = areas.get(i);
            sb.append(area.name);
            // Skips the separator after the last name, so three areas print as "AreasList[ A,B,C
            // ]".
            if (i == size - 1) {
                continue;
            }
            sb.append(",");
        }
        sb.append(" ]");
        return sb.toString();
    }

    public AreaList(Continent continent) {
        areas = new ArrayList<RoamingArea>();
        pendingAreas = new ArrayList<RoamingArea>();
        extras = new ArrayList<Object>();
        groupId = continent.getId();
    }

    @Override
    public boolean isEmpty() {
        return areas.size() <= 0;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public synchronized List<RoamingArea> getAreas() {
        return areas;
    }

    public synchronized void addArea(RoamingArea area) {
        // Null and an area whose id is already present are ignored, and keys are computed only for
        // newly added areas.
        if (area != null && !areas.contains(area)) {
            areas.add(area);
            updateAreaCodes(area);
        }
    }

    /**
     * The sort key joins each kept token's pinyin in upper case, and the search key takes the
     * first letter of each. For example, type 1 tokens with full pinyin "bei" and "jing" give sort
     * key "BEIJING" and search key "BJ". Type 3 tokens add nothing, type 2 tokens use the short
     * pinyin, and a null token list leaves both keys as empty strings.
     */
    private void updateAreaCodes(RoamingArea area) {
        boolean enableLog = LogUtils.verboseEnabled;
        ArrayList<PinyinToken> tokens = PinyinIndex.getInstance().tokenize(
                area.name);
        StringBuilder sortKey = new StringBuilder();
        StringBuilder searchKey = new StringBuilder();
        if (tokens != null) {
            int tokenSize = tokens.size();
            for (int i = 0; i < tokenSize; i++) {
                PinyinToken token = tokens.get(i);
                if (3 == token.type) {
                    continue;
                } else if (2 == token.type) {
                    sortKey.append(token.shortPinyin.toUpperCase());
                    searchKey.append(token.shortPinyin.toUpperCase().charAt(0));
                } else if (1 == token.type) {
                    sortKey.append(token.fullPinyin.toUpperCase());
                    searchKey.append(token.fullPinyin.toUpperCase().charAt(0));
                }
            }
        }

        area.setSortKey(sortKey.toString());
        area.setSearchKey(searchKey.toString());
    }

    @Override
    protected void notifyListener(ContentListener l) {

    }

    @Override
    protected void notifyListeners() {

    }

    @Override
    protected void parseResponse(ResponseData response) {

    }
}
