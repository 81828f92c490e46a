package com.meizu.update.display;

/**
 * What an update dialog shows, and who hears the button the user chose.
 */
public class DisplayInfo {
    public final String title;
    /** Path of an image shown beside the title; may be null. */
    public final String icon;
    /**
     * May be null; then no message is shown.
     */
    public final String message;
    public final String positive;
    public final String negative;
    /** A third button, which dismisses like a cancel; may be null. */
    public final String neutral;
    /**
     * Must not be null; DisplayBase calls it for every button and on cancel.
     */
    public final SelectedListener listener;

    public DisplayInfo(String title, String icon, String message, String positive, String negative,
            String neutral, SelectedListener listener) {
        this.title = title;
        this.icon = icon;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.neutral = neutral;
        this.listener = listener;
    }

    public interface SelectedListener {
        /**
         * CANCELED covers dismissal and the neutral button alike.
         */
        enum SelectedCode {
            POSITIVE,
            NEGATIVE,
            CANCELED
        }

        void onSelected(SelectedCode code);
    }
}
