/*
 * Ties a tab strip to a ViewPager so that each follows the other, and tells the tab fragments when
 * they are entered or left. setupWithViewPager stores the fragments, adds one tab per fragment
 * with empty content and installs two listeners. A tab change moves the pager and rescales the
 * indicators. A page selection moves the tab and, unless the syncingTab flag shows that a tab
 * started it, notifies the old and new fragments. A D-pad down press sends focus into the current
 * fragment, and setCurrentTab can slide views by direction.
 */
package com.qualevia.tv.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.fragments.BaseFragment;
import com.qualevia.tv.fragments.TabFragment;

import java.util.List;

public class TvTabHost extends TabHost {

    private final float selectedScale = 1.2f;
    private final float defaultScale = 1.2f;
    /**
     * Milliseconds for each indicator scale animation.
     */
    private int animDuration = 100;
    private List<TabFragment> fragments;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    private boolean openAnimation;
    private int tabCount;
    /**
     * True only around the pager call in onTabChanged, so an onPageSelected fired during that call
     * can tell that the change came from a tab.
     */
    boolean syncingTab;

    /**
     * Last page seen by onPageSelected. It is compared with the new position to pick the
     * direction, and it is updated whether or not any fragments were notified.
     */
    int currentPage = 0;

    public TvTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
        openAnimation = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setOpenAnimation(boolean openAnimation) {
        this.openAnimation = openAnimation;
    }

    public int getTabCount() {
        return tabCount;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        // Only the key-down of D-pad down is consumed. It moves focus into the current tab's
        // fragment, using the list stored by setupWithViewPager. The key-up and all other keys go
        // to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    fragments.get(getCurrentTab()).requestContentFocus();
                    ret = true;
                    break;
            }
        }

        ret = ret ? ret : super.dispatchKeyEvent(event);
        return ret;
    }

    public void setupWithViewPager(final ViewPager pager, final List<TabFragment> fragments) {
        this.fragments = fragments;
        this.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The flag wraps only the pager call; scaling comes after it so the indicators
                // match the tab whichever way the change began.
                int tabIndex = getCurrentTab();
                syncingTab = true;
                pager.setCurrentItem(tabIndex);
                syncingTab = false;
                scaleTabIndicators(tabIndex);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabWidget wg = getTabWidget();
                int currentDescendantFocusability = wg.getDescendantFocusability();
                // Descendant focus is blocked while the tab switches, so a swipe does not pull
                // focus onto the tab strip; the previous setting is then restored. The switch
                // fires onTabChanged, which points the pager at the page it already shows and
                // rescales the indicators.
                wg.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                setCurrentTab(position);
                wg.setDescendantFocusability(currentDescendantFocusability);
                // Only notify the fragments when the page was changed by the pager, not by a tab click
                if (!syncingTab) {
                    // For example, with currentPage 2 and position 1, fragment 2 gets onTabLeave
                    // and fragment 1 gets onSwitchInFromLeft; an unchanged position notifies
                    // nobody. Each fragment must implement BaseFragment.TabSwitchListener or the
                    // cast fails.
                    if (position < currentPage) {
                        fragments.get(currentPage).onTabLeave();
                        ((BaseFragment.TabSwitchListener) fragments.get(position)).onSwitchInFromLeft();
                    } else if (position > currentPage) {
                        fragments.get(currentPage).onTabLeave();
                        ((BaseFragment.TabSwitchListener) fragments.get(position)).onSwitchInFromRight();
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The fragment title serves as both the tab tag and the indicator text, and only the first
        // indicator asks for focus.
        for (int i = 0; i < fragments.size(); i++) {
            TabFragment fragment = fragments.get(i);
            this.addTab(newTabSpec(fragment.getTitle())
                    .setIndicator(createIndicator(fragment.getTitle(), i == 0)).setContent(new EmptyTabContentFactory()));
        }
    }

    /**
     * Each indicator needs a tv_tab_indicator view. The selected one grows to selectedScale and
     * the others return to 1.0, each over animDuration.
     */
    public void scaleTabIndicators(int selectedTabIndex) {
        TabWidget tabWidget = getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabChildView = tabWidget.getChildTabViewAt(i);
            View indicator = tabChildView.findViewById(R.id.tv_tab_indicator);
            if (i == selectedTabIndex) {
                indicator.animate().scaleX(selectedScale).scaleY(selectedScale).setDuration(animDuration).start();
            } else {
                indicator.animate().scaleX(1.0f).scaleY(1.0f).setDuration(animDuration).start();
            }
        }
    }

    private View createIndicator(String tabText, boolean first) {
        TabWidget wg = getTabWidget();
        View indicatorView = null;
        // One fixed title uses the long layout, whose extra image is shown only when the AppUtil
        // check on the context is true. Both layouts are inflated unattached because the TabHost
        // attaches the indicator itself.
        if (tabText.equals("个人中心")) {
            indicatorView = LayoutInflater.from(getContext()).inflate(R.layout.tab_view_indicator_long_item,
                    wg, false);
            ImageView img = indicatorView.findViewById(R.id.open_vip_encourage);
            if (img != null) {
                if (AppUtil.isUnicom(getContext())) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.GONE);
                }
            }
        } else {
            indicatorView = LayoutInflater.from(getContext()).inflate(R.layout.tab_view_indicator_item,
                    wg, false);
        }
        TextView tv = indicatorView.findViewById(R.id.tv_tab_indicator);
        tv.setText(tabText);
        if (first) {
            tv.requestFocus();
        }
        return indicatorView;
    }

    /**
     * Each tab's content is a bare View with zero minimum size, because the real pages live in the
     * ViewPager.
     */
    private class EmptyTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            View v = new View(TvTabHost.this.getContext());
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void addTab(TabHost.TabSpec tabSpec) {
        // The count goes up before super.addTab, so any setCurrentTab the superclass calls while
        // adding sees the new count.
        tabCount++;
        super.addTab(tabSpec);
    }

    @Override
    public void setCurrentTab(int index) {
        final int pre = getCurrentTab();
        // Wrap-around counts as carrying on in the same direction. With four tabs, going from 3 to
        // 0 slides like a forward move, and going from 0 to 3 slides like a backward one. Nothing
        // animates unless setOpenAnimation(true) was called.
        if (getCurrentView() != null && openAnimation) {
                if (pre == tabCount - 1 && index == 0) {
                    getCurrentView().startAnimation(slideLeftOut);
                } else if (pre == 0 && index == tabCount - 1) {
                    getCurrentView().startAnimation(slideRightOut);
                } else if (index > pre) {
                    getCurrentView().startAnimation(slideLeftOut);
                } else if (index < pre) {
                    getCurrentView().startAnimation(slideRightOut);
                }

        }
        super.setCurrentTab(index);
        // After super.setCurrentTab, getCurrentView returns the newly selected tab's view, which
        // slides in from the side that matches the outgoing animation.
        if (openAnimation) {
                if (pre == tabCount - 1 && index == 0) {
                    getCurrentView().startAnimation(slideRightIn);
                } else if (pre == 0 && index == tabCount - 1) {
                    getCurrentView().startAnimation(slideLeftIn);
                } else if (index > pre) {
                    getCurrentView().startAnimation(slideRightIn);
                } else if (index < pre) {
                    getCurrentView().startAnimation(slideLeftIn);
                }

        }

    }
}
