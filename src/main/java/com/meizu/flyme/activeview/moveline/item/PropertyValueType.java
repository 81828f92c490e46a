package com.meizu.flyme.activeview.moveline.item;

/** How a tween goes between two values of a property. */
public enum PropertyValueType {
    /** A number, taken in a straight line from start to end. */
    FLOAT,
    /** A list of [x, y] points the target follows. */
    PATH,
    /** Any other value: the item is given start and end and the progress. */
    OBJECT
}
