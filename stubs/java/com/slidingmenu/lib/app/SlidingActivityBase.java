/*
 * Stand-in for SlidingActivityBase (com.slidingmenu.lib.app) because no package registry serves
 * the SlidingMenu library. This is the interface that ActPrivateOffice implements by forwarding to
 * SlidingActivityHelper. It declares only the methods ActPrivateOffice overrides.
 */
package com.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public interface SlidingActivityBase {

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setBehindContentView(View view);

    void setBehindContentView(int layoutResID);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
