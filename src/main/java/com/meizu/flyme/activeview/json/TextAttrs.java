/*
 * Text settings held as bean fields, mostly in wrapper types, so null stays distinct from false or
 * 0 for fields not given. Colours are parsed and sizes converted to pixels through Utility on each
 * call, using the Context passed in. Both come back null when Utility gives null.
 */
package com.meizu.flyme.activeview.json;

import android.content.Context;

import com.meizu.flyme.activeview.utils.Utility;

/** How a text element shows its text; sizes in package units, colours as "#rrggbb". */
public class TextAttrs {
    public String text;
    public String textColor;
    public String background;
    public Integer opacity;
    public String gravity;
    public String textStyle;
    public String fontFamily;
    public String fontStyle;
    public String ellipsize;
    public Boolean singleLine;
    public Integer maxLines;
    public Integer maxLength;
    public Boolean underline;
    public String textSize;
    public String letterSpacing;
    public String lineSpacingExtra;

    public String getText() {
        return text;
    }

    public Integer getTextColor() {
        // Returned as Utility gives it; unlike Style, there is no substitution of 0, so a null
        // reaches the caller.
        return Utility.parseColor(textColor);
    }

    public Integer getBackground() {
        return Utility.parseColor(background);
    }

    public Integer getOpacity() {
        return opacity;
    }

    public String getGravity() {
        return gravity;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getEllipsize() {
        return ellipsize;
    }

    public Boolean getSingleLine() {
        return singleLine;
    }

    public Integer getMaxLines() {
        return maxLines;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public Boolean getUnderline() {
        return underline;
    }

    /**
     * Needs a Context, so sizes are converted when read rather than when the JSON is filled in.
     */
    public Float getTextSizeValue(Context context) {
        return Utility.toPixel(context, textSize);
    }

    public Float getLetterSpacingValue(Context context) {
        return Utility.toPixel(context, letterSpacing);
    }

    public Float getLineSpacingExtraValue(Context context) {
        return Utility.toPixel(context, lineSpacingExtra);
    }
}
