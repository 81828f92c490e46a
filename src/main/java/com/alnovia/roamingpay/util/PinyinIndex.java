/*
 * Turns a string into an ordered list of tokens, one pass from left to right. A run of ASCII
 * letters and digits becomes one SHORT token whose shortPinyin is the run itself. Any other
 * character is looked up in pinyin4j, which is set up for lowercase, toneless output: a reading
 * gives a FULL token, and no reading gives a SKIP token. For example, "北京2号" yields FULL
 * "bei"/"b", FULL "jing"/"j", SHORT "2" and FULL "hao"/"h".
 */
package com.alnovia.roamingpay.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits an area name into tokens for sorting and searching: each Chinese character becomes a
 * full-pinyin token (type 1), each run of Latin letters or digits a short token that keeps its
 * text (type 2), and anything else a token to skip (type 3).
 */
public class PinyinIndex {

  /**
   * fullPinyin stays "" for SHORT and SKIP tokens, and shortPinyin stays "" for SKIP tokens.
   * Readers can compare the fields without null checks.
   */
  public static class PinyinToken {
    public static final int FULL = 1;
    public static final int SHORT = 2;
    public static final int SKIP = 3;

    public int type;
    public String fullPinyin = "";
    public String shortPinyin = "";
    public String source;

    PinyinToken(int type, String source) {
      this.type = type;
      this.source = source;
    }

    @Override
    public String toString() {
      return "PinyinToken[" + type + ", " + source + ", " + fullPinyin + ", " + shortPinyin + "]";
    }
  }

  private static PinyinIndex instance;

  private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

  private PinyinIndex() {
    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    // WITH_V writes the ü vowel as the letter v, so every reading is plain ASCII.
    format.setVCharType(HanyuPinyinVCharType.WITH_V);
  }

  /**
   * Synchronized, so concurrent first calls create only one instance and its format is set up
   * once.
   */
  public static synchronized PinyinIndex getInstance() {
    if (instance == null) {
      instance = new PinyinIndex();
    }
    return instance;
  }

  public ArrayList<PinyinToken> tokenize(String text) {
    ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
    if (text == null) {
      return tokens;
    }
    int len = text.length();
    int i = 0;
    while (i < len) {
      char c = text.charAt(i);
      // The inner loop consumes the whole run, so "AB12" is one token and not four. The loop then
      // jumps to end without the usual i++.
      if (isLatin(c)) {
        int end = i;
        while (end < len && isLatin(text.charAt(end))) {
          end++;
        }
        PinyinToken token = new PinyinToken(PinyinToken.SHORT, text.substring(i, end));
        token.shortPinyin = token.source;
        tokens.add(token);
        i = end;
        continue;
      }
      String pinyin = toPinyin(c);
      if (pinyin != null) {
        PinyinToken token = new PinyinToken(PinyinToken.FULL, String.valueOf(c));
        token.fullPinyin = pinyin;
        // The first letter of the full reading, so "jing" gives "j".
        token.shortPinyin = pinyin.substring(0, 1);
        tokens.add(token);
      } else {
        tokens.add(new PinyinToken(PinyinToken.SKIP, String.valueOf(c)));
      }
      i++;
    }
    return tokens;
  }

  private static boolean isLatin(char c) {
    return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
  }

  /**
   * First reading of a Chinese character, or null for any other character.
   */
  private String toPinyin(char c) {
    try {
      String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
      if (readings != null && readings.length > 0 && readings[0].length() > 0) {
        // Only the first reading is used, so a character with several readings always gets the
        // same token.
        return readings[0];
      }
    } catch (BadHanyuPinyinOutputFormatCombination e) {
      LogUtils.warn("PinyinIndex", "toPinyin() " + e.getMessage());
    }
    return null;
  }
}
