/*
 * Holds a rich-text component's attributes as bean properties: the text with its colour, size and
 * selectable flag, and one nested spannable that gives a start and end index with its own size,
 * bold, colour and underline settings.
 */
package com.meizu.creator.commons.extend.data;

/**
 * The attributes of a rich-text component: its text and the one range styled and clickable in it.
 */
public class RichTextParams {
    private String text;
    private String textColor;
    private boolean selectable;
    /**
     * textSize reads 0f when unset.
     */
    private float textSize;
    /**
     * Null means no styled range is described.
     */
    private spannable spannable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public spannable getSpannable() {
        return spannable;
    }

    public void setSpannable(spannable spannable) {
        this.spannable = spannable;
    }

    /**
     * The lower-case static class name is used as the spannable field's type as it stands.
     */
    public static class spannable {
        /**
         * start and end are plain ints that read 0 when unset, which describes an empty range.
         */
        private int start;
        private int end;
        /**
         * size belongs to the range and is kept apart from the whole text's textSize.
         */
        private float size;
        private boolean bold;
        /**
         * txtColor is the range's colour string, kept apart from the outer textColor.
         */
        private String txtColor;
        private boolean underline;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public String getTxtColor() {
            return txtColor;
        }

        public void setTxtColor(String txtColor) {
            this.txtColor = txtColor;
        }

        public boolean isUnderline() {
            return underline;
        }

        public void setUnderline(boolean underline) {
            this.underline = underline;
        }
    }
}
