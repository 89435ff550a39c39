/*
 * Binds a fixed list of fragments to a ViewPager and follows its page changes. Construction
 * installs this object as both the pager's adapter and its page-change listener. On each selection
 * it pauses the page it last recorded and resumes the new page if that page is added. It then
 * updates currentPosition and tells pageListener, when one is set.
 */
package app.ui.pager;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public PageListener pageListener;
    public List<Fragment> fragments;

    public int currentPosition = 0;
    public FragmentManager fragmentManager;
    public ViewPager viewPager;

    public TabPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
        // The fields are assigned before setAdapter, because the pager may call getCount, which
        // reads fragments.
        this.fragments = fragments;
        this.fragmentManager = fm;
        this.viewPager = viewPager;

        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches its key only when the key is a Fragment whose root view is that same
        // view.
        return ((Fragment) object).getView() == view;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int pos, float percent, int offset) {
    }

    @Override
    public void onPageSelected(int pos) {
        // onPause goes to the previously selected page before currentPosition moves; it starts at 0.
        fragments.get(currentPosition).onPause();
        Fragment selectedFragment = fragments.get(pos);
        // onResume runs only when the new page is added to its activity.
        boolean shouldRefresh = selectedFragment.isAdded();
        if (shouldRefresh) {
            fragments.get(pos).onResume();
        }
        currentPosition = pos;
        // pageListener is optional and is notified only after currentPosition has moved to the new
        // page.
        if (pageListener != null) {
            pageListener.onPageChanged(pos);
        }
    }

    public static class PageListener {
        public void onPageChanged(int pos) {
            throw new NullPointerException();
        }
    }

}
