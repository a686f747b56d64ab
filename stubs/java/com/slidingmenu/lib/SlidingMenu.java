/*
 * Stand-in for SlidingMenu (com.slidingmenu.lib) because no package registry serves that library.
 * It is written from what ActPrivateOffice calls. A FrameLayout holds the behind view (the menu) and
 * the above view (the content). When the menu is shown, the behind view becomes visible and the
 * content moves right by the behind width. When the content is shown, the behind view is hidden.
 * Touch sliding, the shadow, fading and the behind scroll scale are not drawn, so their setters do
 * nothing.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout behind;
    private final FrameLayout above;
    private boolean menuShowing = false;
    private boolean slidingEnabled = true;
    // The behind width in pixels. 0 means the whole width of this view.
    private int behindWidth = 0;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Puts the menu view behind the content, in place of any earlier one. */
    public void setMenu(View v, ViewGroup.LayoutParams params) {
        behind.removeAllViews();
        behind.addView(v, params);
    }

    /** Puts the content view above the menu, in place of any earlier one. */
    public void setContent(View v, ViewGroup.LayoutParams params) {
        above.removeAllViews();
        above.addView(v, params);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** Shows the menu. Does nothing while sliding is switched off. */
    public void showMenu() {
        if (!slidingEnabled) {
            return;
        }
        menuShowing = true;
        // The menu appears at once, while the library slides the content across with an animation.
        behind.setVisibility(View.VISIBLE);
        applyOffset();
    }

    public void showContent() {
        menuShowing = false;
        behind.setVisibility(View.GONE);
        applyOffset();
    }

    /** Switching sliding off also closes an open menu. */
    public void setSlidingEnabled(boolean b) {
        slidingEnabled = b;
        if (!b && menuShowing) {
            showContent();
        }
    }

    public void setTouchModeAbove(int i) {
    }

    public void setBehindWidthRes(int res) {
        behindWidth = getResources().getDimensionPixelSize(res);
        ViewGroup.LayoutParams lp = behind.getLayoutParams();
        lp.width = behindWidth;
        behind.setLayoutParams(lp);
        applyOffset();
    }

    public void setShadowWidthRes(int res) {
    }

    public void setShadowDrawable(int res) {
    }

    public void setBehindScrollScale(float f) {
    }

    public void setFadeEnabled(boolean b) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A menu as wide as this view needs the laid-out width for the offset.
        applyOffset();
    }

    private void applyOffset() {
        above.setTranslationX(menuShowing ? (behindWidth > 0 ? behindWidth : getWidth()) : 0);
    }
}
