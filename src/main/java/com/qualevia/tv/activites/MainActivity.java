/*
 * Main screen. It builds five tab fragments, pages them in a BlockViewPager and links a
 * TvTabHost's tabs to those pages. initViews also finishes the activity when an ExitAppEvent
 * arrives on RxBus, with the subscription composed through bindUntilDestroy. initData starts
 * auto-login with this activity.
 */
package com.qualevia.tv.activites;

import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.ExitAppEvent;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.fragments.HomePageFragment;
import com.qualevia.tv.fragments.MiddleFragment;
import com.qualevia.tv.fragments.PersonalCenterFragment;
import com.qualevia.tv.fragments.PrimaryFragment;
import com.qualevia.tv.fragments.SeniorFragment;
import com.qualevia.tv.fragments.TabFragment;
import com.qualevia.tv.views.adapters.MainAdapter;
import com.qualevia.tv.views.widgets.BlockViewPager;
import com.qualevia.tv.views.widgets.TvTabHost;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 首页：顶部标签与下方分页一一对应
 */
public class MainActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        // The list order is the page order, and because the same list goes to setupWithViewPager,
        // it is also the tab order.
        List<TabFragment> fragments = new ArrayList<>();
        fragments.add(HomePageFragment.newInstance());
        fragments.add(PrimaryFragment.newInstance());
        fragments.add(MiddleFragment.newInstance());
        fragments.add(SeniorFragment.newInstance());
        fragments.add(PersonalCenterFragment.newInstance());

        BlockViewPager viewPager = (BlockViewPager) findViewById(R.id.view_pager);
        // A limit equal to the page count keeps every fragment's page alive while paging, rather
        // than recreating it when it leaves the screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MainAdapter(getSupportFragmentManager(), fragments));

        TvTabHost tabHost = (TvTabHost) findViewById(R.id.tab_host);
        // setup runs before setupWithViewPager links the tabs to the pager.
        tabHost.setup();
        tabHost.setupWithViewPager(viewPager, fragments);

        // 强制升级时点击“退出应用”关闭首页
        RxBus.getInstance().toObservable(ExitAppEvent.class).compose(this.<ExitAppEvent>bindUntilDestroy())
                .subscribe(new Action1<ExitAppEvent>() {
                    @Override
                    public void call(ExitAppEvent event) {
                        finish();
                    }
                });
    }

    @Override
    public void initData() {
        UserSession.getInstance().autoLogin(this);
    }
}
