package com.meizu.update.component;

/**
 * Stand-in (self-update SDK): the end of a plugin download; code 0 with the file's path, else a
 * failure.
 */
public interface DownloadEndListener {
    void onDownloadEnd(int code, String path);
}
