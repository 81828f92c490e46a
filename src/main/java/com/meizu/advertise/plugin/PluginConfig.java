/*
 * Mutable description of one plugin. It holds a name, file path and hash, a priority and type, a
 * PluginFileProvider and a FileAcceptor, plus flags for active, forced, enabled, visible and
 * library extraction. The class is pure storage: its accessors neither validate nor interpret any
 * value.
 */
package com.meizu.advertise.plugin;

public class PluginConfig {
    private String name;
    private String filePath;
    private String hash;
    private int priority;
    private PluginFileProvider validator;
    private FileAcceptor filter;
    private String type;
    private boolean active;
    private boolean forced;
    private boolean enabled;
    /**
     * visible starts out true; every other flag starts out false.
     */
    private boolean visible = true;
    private boolean extractLibs;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PluginFileProvider getValidator() {
        return validator;
    }

    public void setValidator(PluginFileProvider validator) {
        this.validator = validator;
    }

    public FileAcceptor getFilter() {
        return filter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isExtractLibs() {
        return extractLibs;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }
}
