package com.meizu.creator.commons.extend.module.base;

/**
 * Marks the view side of a presenter pair.
 */
public interface BaseView {
}
