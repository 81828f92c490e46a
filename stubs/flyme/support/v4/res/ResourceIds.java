/*
 * Stand-in for the vendor's support UI library's resource id table (outside code): the banner pager's
 * styleable and dimensions, from the resources that aapt builds for flyme.support.v7.appcompat.
 */
package flyme.support.v4.res;

import flyme.support.v7.appcompat.R;

public final class ResourceIds {

    public static final class ViewPagerStyleable {
        public static final int[] BannerViewPager = R.styleable.BannerViewPager;
        public static final int BannerViewPager_mzPagerWidth = R.styleable.BannerViewPager_mzPagerWidth;
        public static final int BannerViewPager_mzPagerSpacing = R.styleable.BannerViewPager_mzPagerSpacing;
    }

    public static final class DimenIds {
        public static final int mz_banner_view_pager_width = R.dimen.mz_banner_view_pager_width;
        public static final int mz_banner_view_pager_spacing = R.dimen.mz_banner_view_pager_spacing;
        public static final int mz_banner_viewpager_left_offset = R.dimen.mz_banner_viewpager_left_offset;
        public static final int mz_banner_viewpager_on_page_height = R.dimen.mz_banner_viewpager_on_page_height;
        public static final int mz_banner_viewpager_height = R.dimen.mz_banner_viewpager_height;
    }
}
