package com.meizu.update;

/**
 * Stand-in for the self-update SDK's answer to a check (com.meizu.update.UpdateInfo), an outside
 * service: whether a newer version exists, its name, notes and size (to show), and where its
 * package is served, with the length in bytes and md5 a download must match.
 */
public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mVersionDesc;
    public String mSize;
    public String mDownloadUrl;
    public long mFileSize;
    public String mMd5;
}
