package com.meizu.creator.commons.extend.model;

/**
 * Marks what the model layer hands back.
 */
public interface IModleResult {
}
