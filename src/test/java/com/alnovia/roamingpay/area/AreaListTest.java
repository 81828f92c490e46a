/*
 * Tests how area names become sort and search keys. The first test reads RoamingArea's private
 * sortKey and searchKey fields after AreaList.addArea, and the second also calls
 * PinyinIndex.tokenize directly on a mixed Latin and Chinese name. The sort key joins each token's
 * full pinyin in upper case. The search key joins only initials, and a Latin run gives its first
 * letter.
 */
package com.alnovia.roamingpay.area;

import static org.junit.Assert.assertEquals;

import com.alnovia.roamingpay.util.PinyinIndex;
import com.alnovia.roamingpay.util.PinyinIndex.PinyinToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AreaListTest {

    @Test
    public void chineseNamesGetFullPinyinSortKeyAndInitialsSearchKey() throws Exception {
        AreaList list = new AreaList(new Continent());
        RoamingArea japan = area(1, "日本");
        RoamingArea hongKong = area(2, "中国香港");
        list.addArea(japan);
        list.addArea(hongKong);
        assertEquals("RIBEN", key(japan, "sortKey"));
        assertEquals("RB", key(japan, "searchKey"));
        assertEquals("ZHONGGUOXIANGGANG", key(hongKong, "sortKey"));
        assertEquals("ZGXG", key(hongKong, "searchKey"));
    }

    @Test
    public void latinRunsAreKeptWholeAndPunctuationIsSkipped() throws Exception {
        // The six tokens are the run USA, the middle dot, 美, 国, the space, then the run 5G. The
        // dot and the space come out as type 3, and neither key includes them.
        ArrayList<PinyinToken> tokens = PinyinIndex.getInstance().tokenize("USA·美国 5G");
        assertEquals(6, tokens.size());
        assertEquals(2, tokens.get(0).type);
        assertEquals("USA", tokens.get(0).shortPinyin);
        assertEquals(3, tokens.get(1).type);
        assertEquals(1, tokens.get(2).type);
        assertEquals("mei", tokens.get(2).fullPinyin);
        assertEquals("guo", tokens.get(3).fullPinyin);
        assertEquals(3, tokens.get(4).type);
        assertEquals("5G", tokens.get(5).shortPinyin);

        RoamingArea area = area(3, "USA·美国");
        AreaList list = new AreaList(new Continent());
        list.addArea(area);
        assertEquals("USAMEIGUO", key(area, "sortKey"));
        assertEquals("UMG", key(area, "searchKey"));
    }

    /**
     * Reads the field by reflection, so renaming it in RoamingArea breaks these tests.
     */
    private static String key(RoamingArea area, String name) throws Exception {
        java.lang.reflect.Field field = RoamingArea.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(area);
    }

    private static RoamingArea area(long id, String name) {
        RoamingArea area = new RoamingArea();
        area.id = id;
        area.name = name;
        return area;
    }
}
