/*
 * Groups two plain bean classes for a tab component. tabs describes one tab's text, selected and
 * unselected colours, start and end padding, and minimum width. container holds four paddings for
 * the tab row and four for the pager. TabParams itself has no fields, and both nested classes are
 * static, so each can be built without a TabParams.
 */
package com.meizu.creator.commons.extend.data;

/**
 * The attributes of a tab component: each tab, and the paddings of the tab row and the pager.
 */
public class TabParams {
    /**
     * One instance describes one tab; the lower-case class name is used as it stands.
     */
    public static class tabs {
        private String text;
        private String textSelectColor;
        /**
         * The getter keeps the lower-case u, getTextunSelectColor, so the bean property name is
         * textunSelectColor.
         */
        private String textunSelectColor;
        /**
         * paddingStart, paddingEnd and minWidth are ints that read 0 when unset, and no unit is
         * fixed here.
         */
        private int paddingStart;
        private int paddingEnd;
        private int minWidth;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextSelectColor() {
            return textSelectColor;
        }

        public void setTextSelectColor(String textSelectColor) {
            this.textSelectColor = textSelectColor;
        }

        public String getTextunSelectColor() {
            return textunSelectColor;
        }

        public void setTextunSelectColor(String textunSelectColor) {
            this.textunSelectColor = textunSelectColor;
        }

        public int getPaddingStart() {
            return paddingStart;
        }

        public void setPaddingStart(int paddingStart) {
            this.paddingStart = paddingStart;
        }

        public int getPaddingEnd() {
            return paddingEnd;
        }

        public void setPaddingEnd(int paddingEnd) {
            this.paddingEnd = paddingEnd;
        }

        public int getMinWidth() {
            return minWidth;
        }

        public void setMinWidth(int minWidth) {
            this.minWidth = minWidth;
        }
    }

    /**
     * Paddings for the whole component: the tabpadding fields belong to the tab row, the
     * viewpagepadding fields to the pager.
     */
    public static class container {
        /**
         * All eight paddings are ints that default to 0, so an unset side gets zero padding.
         */
        private int tabpaddingLeft;
        private int tabpaddingTop;
        private int tabpaddingRight;
        private int tabpaddingBottom;
        private int viewpagepaddingLeft;
        private int viewpagepaddingTop;
        private int viewpagepaddingRight;
        private int viewpagepaddingBottom;

        public int getTabpaddingLeft() {
            return tabpaddingLeft;
        }

        public void setTabpaddingLeft(int tabpaddingLeft) {
            this.tabpaddingLeft = tabpaddingLeft;
        }

        public int getTabpaddingTop() {
            return tabpaddingTop;
        }

        public void setTabpaddingTop(int tabpaddingTop) {
            this.tabpaddingTop = tabpaddingTop;
        }

        public int getTabpaddingRight() {
            return tabpaddingRight;
        }

        public void setTabpaddingRight(int tabpaddingRight) {
            this.tabpaddingRight = tabpaddingRight;
        }

        public int getTabpaddingBottom() {
            return tabpaddingBottom;
        }

        public void setTabpaddingBottom(int tabpaddingBottom) {
            this.tabpaddingBottom = tabpaddingBottom;
        }

        public int getViewpagepaddingLeft() {
            return viewpagepaddingLeft;
        }

        public void setViewpagepaddingLeft(int viewpagepaddingLeft) {
            this.viewpagepaddingLeft = viewpagepaddingLeft;
        }

        public int getViewpagepaddingTop() {
            return viewpagepaddingTop;
        }

        public void setViewpagepaddingTop(int viewpagepaddingTop) {
            this.viewpagepaddingTop = viewpagepaddingTop;
        }

        public int getViewpagepaddingRight() {
            return viewpagepaddingRight;
        }

        public void setViewpagepaddingRight(int viewpagepaddingRight) {
            this.viewpagepaddingRight = viewpagepaddingRight;
        }

        public int getViewpagepaddingBottom() {
            return viewpagepaddingBottom;
        }

        public void setViewpagepaddingBottom(int viewpagepaddingBottom) {
            this.viewpagepaddingBottom = viewpagepaddingBottom;
        }
    }
}
