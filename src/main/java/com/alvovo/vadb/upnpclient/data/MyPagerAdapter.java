/*
 * A PagerAdapter whose pages are the given views, each serving as its own key. instantiateItem
 * puts a page into the pager when needed, and destroyItem takes it out again.
 */
package com.alvovo.vadb.upnpclient.data;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views. A page that already stands in the pager (declared inside it in a
 * layout) is used where it is; any other is moved into the pager when it is first shown.
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<View> mViews;

    public MyPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so the pager matches a page only by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mViews.get(position);
        // A page already inside this container is returned untouched.
        if (page.getParent() != container) {
            // addView throws IllegalStateException for a view that already has a parent, so it is
            // detached first.
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The list still holds the page, so a later instantiateItem adds it again.
        container.removeView((View) object);
    }
}
