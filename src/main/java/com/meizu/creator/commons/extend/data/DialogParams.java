/*
 * Holds a dialog request as plain bean properties: a night flag and a night-mode colour, a type
 * string, and a nested data object with the title, button labels, list items and item colours.
 */
package com.meizu.creator.commons.extend.data;

/**
 * A dialog asked for by a page: its type, night-mode colour and content.
 */
public class DialogParams {
    /**
     * The getter for this flag is isIsnight, because the bean is-prefix goes in front of a field
     * already named isnight.
     */
    private boolean isnight;
    private String type;
    private String nightmodecolor;
    /**
     * Null until setData is called, and every field inside data also starts null.
     */
    private data data;

    public boolean isIsnight() {
        return isnight;
    }

    public void setIsnight(boolean isnight) {
        this.isnight = isnight;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNightmodecolor() {
        return nightmodecolor;
    }

    public void setNightmodecolor(String nightmodecolor) {
        this.nightmodecolor = nightmodecolor;
    }

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }

    /**
     * The lower-case nested class name is used as a type as it stands; the class is static, so it
     * holds no link to a DialogParams.
     */
    public static class data {
        private String title;
        private String positivebtn;
        private String negativebtn;
        /**
         * getItems and getItemcolors return the stored arrays themselves, so changing an element
         * changes this object.
         */
        private String[] items;
        private String[] itemcolors;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPositivebtn() {
            return positivebtn;
        }

        public void setPositivebtn(String positivebtn) {
            this.positivebtn = positivebtn;
        }

        public String getNegativebtn() {
            return negativebtn;
        }

        public void setNegativebtn(String negativebtn) {
            this.negativebtn = negativebtn;
        }

        public String[] getItems() {
            return items;
        }

        public void setItems(String[] items) {
            this.items = items;
        }

        public String[] getItemcolors() {
            return itemcolors;
        }

        public void setItemcolors(String[] itemcolors) {
            this.itemcolors = itemcolors;
        }
    }
}
