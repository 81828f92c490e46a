package com.meizu.update;

/**
 * Stand-in for the self-update SDK's answer to a check (com.meizu.update.UpdateInfo), an outside
 * service: whether a newer version exists, and its name, notes and size.
 */
public class UpdateInfo {
    public boolean mExistsUpdate;
    public String mVersionName;
    public String mVersionDesc;
    public String mSize;
}
