/*
 * Feeds a ViewPager from a fixed list of page views. Each page's view is its own key:
 * instantiateItem adds the view and returns it, isViewFromObject compares by identity, and
 * destroyItem removes that same view. saveState returns null and restoreState ignores its input,
 * so the pager keeps no saved adapter state.
 */
package com.dji.video.welcome;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class WelcomeTipPagerAdapter extends PagerAdapter
{

    private List pages;

    public WelcomeTipPagerAdapter(List pages)
    {
        this.pages = pages;
    }

    @Override
    public int getCount()
    {
        return pages.size();
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader)
    {
    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void startUpdate(View container)
    {
    }

    @Override
    public void finishUpdate(View container)
    {
    }

    @Override
    public void destroyItem(View v, int position, Object object)
    {
        ((ViewPager) v).removeView((View) pages.get(position));
    }

	@Override
	public Object instantiateItem(View v, int position) {
		((ViewPager) v).addView((View) pages.get(position), 0);
	
		return pages.get(position);

	}

    @Override
    public boolean isViewFromObject(View v, Object obj)
    {
        return v == obj;
    }
}
