package com.meizu.advertise.plugin;

import java.io.File;

/**
 * Filter on a candidate file; returns true to keep it.
 */
public interface FileAcceptor {
    boolean accept(File file);
}
