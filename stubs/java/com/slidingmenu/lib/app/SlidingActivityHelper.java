/*
 * Stand-in for SlidingActivityHelper (com.slidingmenu.lib.app) because no package registry serves
 * the SlidingMenu library. It is written from what ActPrivateOffice calls. onCreate makes the
 * SlidingMenu. setBehindContentView puts the menu in it. onPostCreate moves the content view (the
 * one registered with registerAboveContentView, else the activity's content) into the SlidingMenu,
 * and puts the SlidingMenu where the content was, below the action bar.
 */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_MENU_OPEN = "SlidingActivityHelper.menuOpen";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private ViewGroup.LayoutParams aboveParams;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        View above = viewAbove;
        ViewGroup.LayoutParams params = aboveParams;
        // With no registered content view, the activity's content is used, while the library
        // throws IllegalStateException unless both the behind and above views were set.
        if (above == null) {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            above = content.getChildAt(0);
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ViewGroup parent = (ViewGroup) above.getParent();
        int index = parent.indexOfChild(above);
        ViewGroup.LayoutParams parentParams = above.getLayoutParams();
        parent.removeView(above);
        slidingMenu.setContent(above, params);
        parent.addView(slidingMenu, index, parentParams);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_MENU_OPEN)) {
            slidingMenu.showMenu();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MENU_OPEN, slidingMenu.isMenuShowing());
    }

    /** Looks in the SlidingMenu, which holds the behind view (and the content after onPostCreate). */
    public View findViewById(int id) {
        return slidingMenu.findViewById(id);
    }

    public void registerAboveContentView(View v, ViewGroup.LayoutParams params) {
        viewAbove = v;
        aboveParams = params;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        slidingMenu.setMenu(view, layoutParams);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        if (slidingMenu.isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    /** This stand-in has no secondary (right-hand) menu, so there is nothing to show. */
    public void showSecondaryMenu() {
    }

    /** The action bar stays in place here and never slides with the content. */
    public void setSlidingActionBarEnabled(boolean b) {
    }

    /** Back closes an open menu and consumes the key. Any other key-up is left to the activity. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return false;
    }
}
