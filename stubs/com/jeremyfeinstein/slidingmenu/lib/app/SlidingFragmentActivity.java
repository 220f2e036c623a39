/*
 * Stand-in for the SlidingMenu library's activity, which no registry serves: the behind layout
 * is added, hidden, over the window's content, so its views and fragments are found as usual.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    public void setBehindContentView(int layoutRes) {
        View behindView = getLayoutInflater().inflate(layoutRes, null);
        behindView.setVisibility(View.GONE);
        addContentView(behindView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSlidingMenu = new SlidingMenu(behindView);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }
}
