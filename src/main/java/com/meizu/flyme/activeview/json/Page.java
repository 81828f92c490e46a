/*
 * One entry of the pages list, held as bean fields; only getStyle replaces a missing field.
 */
package com.meizu.flyme.activeview.json;

import java.util.List;

public class Page {
    public Style style;
    public List<Element> elements;
    public List<Event> events;
    public List<CustomEvent> customEvents;

    public List<Element> getElements() {
        return elements;
    }

    public List<Event> getEvents() {
        return events;
    }

    /** A page without a style gets an empty one (sizes 0, transparent). */
    public Style getStyle() {
        // The new Style is stored, so later calls return the same object.
        if (style == null) {
            style = new Style();
        }
        return style;
    }

    public List<CustomEvent> getCustomEvents() {
        return customEvents;
    }
}
