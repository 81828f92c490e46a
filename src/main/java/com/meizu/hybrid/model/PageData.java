package com.meizu.hybrid.model;

import com.meizu.hybrid.data.HybridPage;

/**
 * A page of a "startMultiPage" list, sent in the pages_data extra and read back as HybridPage.
 */
public class PageData extends HybridPage {

    /**
     * Adds nothing to HybridPage; every field is passed straight through.
     */
    public PageData(String url, String title, String pageName, boolean isDefault) {
        super(url, title, pageName, isDefault);
    }
}
