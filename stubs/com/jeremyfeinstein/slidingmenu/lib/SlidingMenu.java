/*
 * Stand-in for the SlidingMenu library, which no registry serves: the menu is a view laid over
 * the screen's content, shown and hidden by toggle().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;

public class SlidingMenu {

    private final View mBehindView;
    private int mTouchModeAbove;

    public SlidingMenu(View behindView) {
        mBehindView = behindView;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void toggle() {
        mBehindView.setVisibility(mBehindView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
