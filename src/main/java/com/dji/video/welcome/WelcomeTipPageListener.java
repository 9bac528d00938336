package com.dji.video.welcome;

import android.support.v4.view.ViewPager.OnPageChangeListener;

class WelcomeTipPageListener implements OnPageChangeListener
{

    final WelcomeTipActivity activity;

    WelcomeTipPageListener(WelcomeTipActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int page)
    {
        // Keeps the dots, currentPage and buttons in step with the page shown after a swipe.
        activity.selectDot(page);
        
        activity.currentPage = page;
        // Page 2 is the last page: unless someone is logged in, Next is hidden and the register
        // and login buttons are shown; a logged-in user keeps Next, which leaves the tour.
        if(activity.currentPage == 2 && !WelcomeTipActivity.mPrefLogined){
        	activity.setNextVisible(false);
        	activity.setButtonsVisible(true);
        }else{
        	activity.setNextVisible(true);
        	activity.setButtonsVisible(false);
        }
    }
}
