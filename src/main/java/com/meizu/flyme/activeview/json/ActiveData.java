package com.meizu.flyme.activeview.json;

import java.util.List;

/**
 * Root of a package's data.json: {"version": "2.1.0", "debugLog": false, "content": {"pages": [...]}}.
 * The beans of this package are filled by utils.JsonParser through their public fields.
 */
public class ActiveData {
    /**
     * The package's format version, as in "2.1.0".
     */
    public String version;
    public boolean debugLog;
    public Content content;

    /**
     * May be null when "content" is absent; callers check it.
     */
    public static class Content {
        public List<Page> pages;

        public List<Page> getPages() {
            return pages;
        }
    }

    public Content getContent() {
        return content;
    }

    public String getVersion() {
        return version;
    }

    public boolean isDebugLog() {
        return debugLog;
    }
}
