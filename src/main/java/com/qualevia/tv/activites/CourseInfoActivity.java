/*
 * Shows a course's detail screen for TV: a header fragment picked by whether the course is bought,
 * over a ViewPager holding a catalogue page and, for courses not bought, an introduction page,
 * with a MainUpView highlight that follows focus. initViews takes the Course from the intent. It
 * then either fetches the full details from the server (logged in) or draws the screen from that
 * intent copy, and subscribes to RxBus events that move the highlight, switch pages, attach a
 * recycler or refetch the course. Each successful fetch replaces the course field and then runs
 * showHeadFragment before setupPager, which rebuild the header and the pages. Key events reach the
 * visible header fragment before the normal dispatch.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.tv.R;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.MoreChaptersLoadedEvent;
import com.qualevia.tv.bus.ItemState;
import com.qualevia.tv.bus.RecyclerHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.bus.CourseJoinedEvent;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.CourseCatelogueFragment;
import com.qualevia.tv.fragments.CourseIntroductionFragment;
import com.qualevia.tv.fragments.HaveBuyCourseInfoFragment;
import com.qualevia.tv.fragments.UnloginCourseInfoHeadFragment;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.MainUpView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CourseInfoActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Expects a Course under COURSE_INFO_KEY; course.id and course.isbuy are read later without a
     * null check, so a missing extra fails when the first fetch or fragment build runs.
     */
    @Override
    public void initViews() {
        course = (Course) getIntent().getSerializableExtra(COURSE_INFO_KEY);

        // The highlight has no shadow, uses the course border drawable and is drawn 7 pixels out
        // from the focused view.
        upView = new MainUpView(CourseInfoActivity.this);
        upView.setShadowDrawable(null);
        upView.setUpRectResource(R.drawable.ic_course_border);
        upView.setDrawUpRectPadding(7);
        // The listener is on the whole view tree, so onGlobalFocusChanged fires for every focus
        // change in the window, not only inside the pager.
        viewpager.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        // A logged-in user needs the server copy, and loadCourse shows the progress or error
        // views. A guest gets the header and pages built straight from the intent course, with no
        // request.
        if (UserSession.getInstance().isLoggedIn()) {
            loadCourse();
        } else {
            showHeadFragment();
            setupPager();
        }

        // ItemState events come from the page views. course_sections moves the highlight and shows
        // page 0. course_introduction only selects page 1, which exists only for a course not
        // bought (see buildFragments). course_study_go_on only moves the highlight.
        RxBus.getInstance().toObservable(ItemState.class)
                .compose(this.<ItemState>bindUntilDestroy())
                .subscribe(new Subscriber<ItemState>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ItemState itemState) {
                        onItemState(itemState);
                    }

                    public void onItemState(ItemState itemState) {
                        if (itemState.view.getId() == R.id.course_sections) {
                            upView.setFocusView(itemState.view, itemState.ratio);
                            viewpager.setCurrentItem(0);
                        }
                        if (itemState.view.getId() == R.id.course_introduction) {
                            viewpager.setCurrentItem(1);
                        }
                        if (itemState.view.getId() == R.id.course_study_go_on) {
                            upView.setFocusView(itemState.view, itemState.ratio);
                        }

                    }
                });
        //延迟后通知upview更新
        RxBus.getInstance().toObservable(MoreChaptersLoadedEvent.class)
                .compose(this.<MoreChaptersLoadedEvent>bindUntilDestroy())
                .delay(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MoreChaptersLoadedEvent>() {
                    // delay emits on RxJava's computation scheduler, which is why observeOn
                    // switches back to the main thread before updatePosition touches the view.
                    @Override
                    public void call(MoreChaptersLoadedEvent event) {
                        onMoreChaptersLoaded(event);
                    }

                    public void onMoreChaptersLoaded(MoreChaptersLoadedEvent event) {
                        upView.updatePosition();
                    }
                });

        // A page fragment posts its RecyclerView so the highlight can follow focus as that list
        // scrolls.
        RxBus.getInstance().toObservable(RecyclerHolder.class)
                .compose(this.<RecyclerHolder>bindUntilDestroy())
                .subscribe(new Subscriber<RecyclerHolder>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(RecyclerHolder recyclerHolder) {
                        onRecyclerHolder(recyclerHolder);
                    }

                    public void onRecyclerHolder(RecyclerHolder holder) {
                        upView.attachRecyclerView(holder.recyclerView);
                    }
                });

        // Any BooleanHolder, true or false, triggers a fresh fetch. CreateAccountActivity posts
        // BooleanHolder(true) after its login, so this screen reloads with the new user.
        // getCurrentUser() is dereferenced here, so the session must already hold a user.
        RxBus.getInstance().toObservable(BooleanHolder.class)
                .compose(this.<BooleanHolder>bindUntilDestroy())
                .subscribe(new Action1<BooleanHolder>() {
                    @Override
                    public void call(BooleanHolder booleanHolder) {
                        onBooleanHolder(booleanHolder);
                    }

                    public void onBooleanHolder(BooleanHolder holder) {
                        ApiClient.getCourseDetail(UserSession.getInstance().getCurrentUser().user_id, course.id)
                                .compose(CourseInfoActivity.this.<Course>bindLifecycle())
                                .subscribe(new Subscriber<Course>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e(e.getMessage(), new Object[0]);
                                    }

                                    @Override
                                    public void onNext(Course course) {
                                        onCourseLoaded(course);
                                    }

                                    // Unlike loadCourse, this refresh shows no progress or error
                                    // view; a failure is only logged and the old screen stays.
                                    public void onCourseLoaded(Course course) {
                                        CourseInfoActivity.this.course = course;
                                        showHeadFragment();
                                        setupPager();
                                    }
                                });
                    }
                });
        // Joining the course changes its bought state, so the screen is refetched and the header
        // and pages are rebuilt with the new isbuy value.
        RxBus.getInstance().toObservable(CourseJoinedEvent.class)
                .compose(this.<CourseJoinedEvent>bindUntilDestroy())
                .subscribe(new Action1<CourseJoinedEvent>() {
                    @Override
                    public void call(CourseJoinedEvent event) {
                        onCourseJoined(event);
                    }

                    public void onCourseJoined(CourseJoinedEvent event) {
                        ApiClient.getCourseDetail(UserSession.getInstance().getCurrentUser().user_id, course.id)
                                .compose(CourseInfoActivity.this.<Course>bindLifecycle())
                                .subscribe(new Subscriber<Course>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Logger.e(e.getMessage(), new Object[0]);
                                    }

                                    @Override
                                    public void onNext(Course course) {
                                        onCourseLoaded(course);
                                    }

                                    public void onCourseLoaded(Course course) {
                                        CourseInfoActivity.this.course = course;
                                        showHeadFragment();
                                        setupPager();
                                    }
                                });
                    }
                });
    }

    /**
     * Opens the system Settings screen from the error view so the network can be fixed before
     * Retry.
     */
    @OnClick(R.id.net_setting)
    public void onNetSettingClick() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * Retry just reruns loadCourse, whose onStart hides the error view again.
     */
    @OnClick(R.id.net_reconnect)
    public void onReconnectClick() {
        loadCourse();
    }

    /**
     * The subscriber's onStart shows the spinner and hides the error view before the request.
     * onCompleted hides the spinner. onError hides it, shows the error view and focuses netSetting
     * so the D-pad lands on a button. Requires a logged-in user, since getCurrentUser() is
     * dereferenced.
     */
    public void loadCourse() {
        ApiClient.getCourseDetail(UserSession.getInstance().getCurrentUser().user_id, course.id)
                .compose(this.<Course>bindLifecycle())
                .subscribe(new Subscriber<Course>() {
                    @Override
                    public void onCompleted() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage(), new Object[0]);
                        progressBar.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        netSetting.requestFocus();
                    }

                    @Override
                    public void onNext(Course course) {
                        onCourseLoaded(course);
                    }

                    // Header first, then pager: both read the course field, which now holds the
                    // server copy.
                    public void onCourseLoaded(Course course) {
                        CourseInfoActivity.this.course = course;
                        showHeadFragment();
                        setupPager();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The current header fragment of each kind is kept so it can be removed on rebuild and given
     * key events in dispatchKeyEvent.
     */
    UnloginCourseInfoHeadFragment unloginHeadFragment;

    HaveBuyCourseInfoFragment haveBuyHeadFragment;

    /**
     * isbuy == 1 picks HaveBuyCourseInfoFragment, any other value picks
     * UnloginCourseInfoHeadFragment. In both branches, whichever old header is visible is removed
     * in the same transaction that adds the new one into course_info_head, and a single commit
     * applies both. A header that exists but isn't visible is not removed.
     */
    public void showHeadFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (course.isbuy == 1) {
            if (unloginHeadFragment != null && unloginHeadFragment.isVisible()) {
                transaction.remove(unloginHeadFragment);
            }

            if (haveBuyHeadFragment != null && haveBuyHeadFragment.isVisible()) {
                transaction.remove(haveBuyHeadFragment);
            }
            haveBuyHeadFragment = HaveBuyCourseInfoFragment.newInstance(course);
            transaction.add(R.id.course_info_head, haveBuyHeadFragment).commit();
            // The expired-course image depends on user_course_over only for bought courses; in the
            // other branch its visibility is left unchanged.
            if (course.user_course_over == 1) {
                overImage.setVisibility(View.VISIBLE);
            } else {
                overImage.setVisibility(View.GONE);
            }
        } else {

            if (unloginHeadFragment != null && unloginHeadFragment.isVisible()) {
                transaction.remove(unloginHeadFragment);
            }

            if (haveBuyHeadFragment != null && haveBuyHeadFragment.isVisible()) {
                transaction.remove(haveBuyHeadFragment);
            }
            unloginHeadFragment = UnloginCourseInfoHeadFragment.newInstance(course);
            transaction.add(R.id.course_info_head, unloginHeadFragment).commit();

        }

    }

    /**
     * Recreated on each setupPager call, not reused.
     */
    CourseInfoAdapter adapter;

    /**
     * FragmentPagerAdapter finds fragments it has added before by a tag built from the pager id
     * and position, and reattaches them instead of calling getItem. The old page fragments are
     * therefore removed first, so the new list built from the updated course is what gets shown.
     */
    public void setupPager() {
        if (adapter == null) {
            adapter = new CourseInfoAdapter(getSupportFragmentManager(), buildFragments());
        } else {
            adapter.clearFragments(getSupportFragmentManager());
            adapter = new CourseInfoAdapter(getSupportFragmentManager(), buildFragments());
        }

        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(0);
        // The pager itself must not take focus, so D-pad focus goes to the views inside its pages.
        viewpager.setFocusable(false);
    }

    /**
     * A visible header fragment gets each key first and consumes it by returning true. The guest
     * header only handles D-pad up via handleDpadUpKey; the bought header gets every key via
     * handleKeyEvent. Keys neither consumes go to the normal activity dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (unloginHeadFragment != null && unloginHeadFragment.isVisible() && unloginHeadFragment.handleDpadUpKey(event))
            return true;
        if (haveBuyHeadFragment != null && haveBuyHeadFragment.isVisible() && haveBuyHeadFragment.handleKeyEvent(event))
            return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_info;
    }

    /**
     * Intent extra key under which callers put the Serializable Course.
     */
    public static final String COURSE_INFO_KEY = "course_info_key";
    @Bind(R.id.course_info_head)
    FrameLayout courseInfoHead;
    @Bind(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Starts as the intent copy and is replaced by each successful server fetch.
     */
    Course course;
    MainUpView upView;
    @Bind(R.id.course_outof_date)
    ImageView overImage;
    @Bind(R.id.progressbar)
    ProgressBar progressBar;
    @Bind(R.id.item_net_error)
    View errorView;
    @Bind(R.id.net_setting)
    Button netSetting;
    @Bind(R.id.net_reconnect)
    Button netReconnect;

    /**
     * The catalogue is always page 0, and the introduction is added as page 1 only when isbuy !=
     * 1. For example, isbuy = 1 gives one page, and isbuy = 0 gives two.
     */
    public List<Fragment> buildFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(CourseCatelogueFragment.newInstance(course));
        if (course.isbuy != 1) {
            fragments.add(CourseIntroductionFragment.newInstance(course));
        }
        return fragments;
    }

    /**
     * Pages come from the list given at construction, so the page count is fixed for the adapter's
     * lifetime.
     */
    public class CourseInfoAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments;

        public CourseInfoAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * executePendingTransactions runs the removal at once instead of later on the main thread,
         * so the old fragments are gone before the next adapter's pages are added. A null list
         * does nothing.
         */
        public void clearFragments(FragmentManager fragmentManager) {
            if (fragments != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commit();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * The highlight follows only Buttons, LinearLayouts and WebViews, at scale 1.0. Focus moving
     * to any other kind of view leaves the highlight where it was.
     */
    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (newFocus instanceof Button
                || newFocus instanceof LinearLayout
                || newFocus instanceof WebView) {
            upView.setFocusView(newFocus, oldFocus, 1.0f);
        }
    }
}
