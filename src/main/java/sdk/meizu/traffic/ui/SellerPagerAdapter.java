/*
 * Builds one SellerFragment per HybridPage and tracks the fragments the pager currently holds, by
 * position. getItem stamps each new fragment with the adapter's reload flag, instantiateItem and
 * destroyItem keep the map in step with the pager, and refreshPages reloads every tracked
 * fragment.
 */
package sdk.meizu.traffic.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.meizu.hybrid.data.HybridPage;

import java.util.List;

/**
 * One SellerFragment a page of the list.
 */
public class SellerPagerAdapter extends FragmentPagerAdapter {
    private final List<HybridPage> pages;
    /**
     * Holds a position only between instantiateItem and destroyItem.
     */
    private final SparseArray<SellerFragment> fragments = new SparseArray<>();
    private boolean pagesNeedReload;

    public SellerPagerAdapter(FragmentManager fragmentManager, List<HybridPage> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    public void setPagesNeedReload(boolean pagesNeedReload) {
        this.pagesNeedReload = pagesNeedReload;
    }

    @Override
    public Fragment getItem(int position) {
        HybridPage page = pages.get(position);
        Bundle arguments = new Bundle();
        arguments.putString("url", page.url);
        arguments.putString("display", page.getDisplay());
        SellerFragment fragment = new SellerFragment();
        fragment.setArguments(arguments);
        fragment.setNeedsReload(pagesNeedReload);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a fragment restored by the fragment manager without calling
        // getItem, so the map is filled here.
        SellerFragment fragment = (SellerFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return pages != null ? pages.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public void refreshPages() {
        for (int i = 0; i < fragments.size(); i++) {
            SellerFragment fragment = fragments.valueAt(i);
            // Setting the flag first is what lets reload() act; a fragment whose view does not
            // exist yet keeps the flag and loads in onViewCreated.
            fragment.setNeedsReload(true);
            fragment.reload();
        }
    }
}
