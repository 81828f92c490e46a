/*
 * Value object for one stored config record: a version name, a version code and an exception flag.
 * ConfigStore reads and writes these records as JSON. equals and hashCode both cover all three
 * fields, so entities compare by content.
 */
package com.meizu.advertise.plugin;

public class ConfigEntity {
    private String versionName;
    private int versionCode;
    private boolean exception;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isException() {
        return exception;
    }

    public void setException(boolean exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ConfigEntity that = (ConfigEntity) obj;

        if (versionCode != that.versionCode) {
            return false;
        }
        if (exception != that.exception) {
            return false;
        }
        // A null versionName equals only another null versionName.
        return versionName != null ? this.versionName.equals(that.versionName) : that.versionName == null;

    }

    @Override
    public int hashCode() {
        int result = versionName != null ? versionName.hashCode() : 0;
        // Folds in the same fields as equals, in the same order, using multiplier 31, so equal
        // entities produce equal hashes.
        result = 31 * result + versionCode;
        result = 31 * result + (exception ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ConfigEntity{" +
                "mVersionName='" + versionName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mException=" + exception +
                '}';
    }
}
