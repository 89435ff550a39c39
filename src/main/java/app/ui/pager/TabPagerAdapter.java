package app.ui.pager;

import androidx.fragment.app.Fragment;

import d.j.a.i_2;
import d.w.a.a;
import d.w.a.b;

import java.util.List;

/**
 * Registers itself as the pager's adapter and page-change listener when constructed.
 */
public class TabPagerAdapter extends a implements b.h_2 {

    public PageListener pageListener;
    public List<Fragment> fragments;

    public int currentPosition = 0;
    public i_2 fragmentManager;
    public b viewPager;

    public TabPagerAdapter(i_2 fm, b viewPager, List<Fragment> fragments) {
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.viewPager = viewPager;

        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int d() {
        return fragments.size();
    }


    @Override
    public void b(int state) {
    }

    @Override
    public void a(int pos, float percent, int offset) {
    }

    @Override
    public void c(int pos) {
        // U() goes to the previously selected page before currentPosition moves; it starts at 0.
        fragments.get(currentPosition).U();
        Fragment selectedFragment = fragments.get(pos);
        // Y() runs only when the new page's t is non-null and l is true.
        boolean shouldRefresh = selectedFragment.t != null && selectedFragment.l;
        if (shouldRefresh) {
            fragments.get(pos).Y();
        }
        currentPosition = pos;
        if (pageListener != null) {
            pageListener.onPageChanged(pos);
        }
    }

    public static class PageListener {
        public void onPageChanged(int pos) {
            // Subclasses must override this; the default throws on every page change.
            throw new NullPointerException();
        }
    }

}
