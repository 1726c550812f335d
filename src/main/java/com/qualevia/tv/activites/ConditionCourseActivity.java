/*
 * Shows a four-column grid of courses matching a SearchCondition and lets the viewer change that
 * condition. initViews builds the condition from deep-link query parameters or the CONDITION_KEY
 * extra, sets up the focus border and fetches grades unless the menu is disabled, then issues the
 * first search. Each full search goes through loadCourses, which replaces the adapter, while
 * onLoadMore appends later pages by stepping the shared searchCondition.pn. A picker event on
 * RxBus replaces searchCondition wholesale and reruns updateConditionText and loadCourses. Once
 * loaded, the grades list feeds both the label text and the picker.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.bus.ConditionPickedEvent;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.fragments.ConditionPickerFragment;
import com.qualevia.tv.fragments.TabFragment;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.Grade;
import com.qualevia.tv.models.Item;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.ConditionCourseAdapter;
import com.qualevia.tv.views.widgets.MainUpView;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Grid of courses filtered by a SearchCondition, taken from a deep-link URI or the CONDITION_KEY
 * extra. MENU opens the condition picker, and further pages are appended through onLoadMore.
 */
public class ConditionCourseActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener, LoadMoreAdapter.OnLoadMoreListener {

    /**
     * Intent extra holding a Serializable SearchCondition; it is read only when the intent carries
     * no data URI.
     */
    public static final String CONDITION_KEY = "CONDITION_KEY";

    @Bind(R.id.condition)
    TextView condition;
    @Bind(R.id.item_no_data)
    View emptyView;
    @Bind(R.id.item_net_error)
    View errorView;
    @Bind(R.id.net_setting)
    Button netSetting;
    @Bind(R.id.net_reconnect)
    Button netReconnect;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.menu_tip)
    LinearLayout menu_tip;
    @Bind(R.id.recycler_view)
    VerticalGridView verticalGridView;

    /**
     * Replaced by a new instance on every loadCourses result; onLoadMore appends to whichever
     * instance is current.
     */
    ConditionCourseAdapter courseAdapter;
    /**
     * Null until getGradesWithSubjects delivers. While it is null, updateConditionText leaves out
     * grade and version labels and showConditionPicker passes it on as is.
     */
    ArrayList<Grade> grades;
    /**
     * Draws the focus border over grid cells; created in initViews on the grid's parent.
     */
    MainUpView upView;

    /**
     * Shared by the first load, paging and the label. A picked condition replaces the object,
     * while paging changes pn in place.
     */
    private SearchCondition searchCondition;

    @Override
    public void initViews() {

        // A data URI means a deep-link launch: it triggers auto-login, and each query parameter
        // present overrides one field of a fresh condition.
        Uri uri = getIntent().getData();
        if (uri != null) {

            //autologin
            UserSession.getInstance().autoLogin(ConditionCourseActivity.this);
            //init condition params
            searchCondition = new SearchCondition();
            String group = uri.getQueryParameter("group");
            // group is kept only when non-empty, so an empty parameter leaves it null.
            if (!TextUtils.isEmpty(group)) {
                searchCondition.group = group;
            }
            String grade_id = uri.getQueryParameter("grade_id");
            // A present but non-numeric value such as grade_id=abc makes parseInt throw. The
            // exception is printed and grade_id stays 0, which updateConditionText treats as unset
            // because it labels only ids above 0.
            if (grade_id != null) {
                try {
                    searchCondition.grade_id = Integer.parseInt(grade_id);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            String subject_id = uri.getQueryParameter("subject_id");
            if (subject_id != null) {
                try {
                    searchCondition.subject_id = Integer.parseInt(subject_id);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            String version_id = uri.getQueryParameter("version_id");
            if (version_id != null) {
                try {
                    searchCondition.version_id = Integer.parseInt(version_id);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        } else {
            // Yields null when the extra is absent, which the check below covers.
            searchCondition = (SearchCondition) getIntent().getSerializableExtra(CONDITION_KEY);
        }

        // An absent extra becomes an empty condition: all ids 0, group null, page 1 of 24 rows.
        if (searchCondition == null) {
            searchCondition = new SearchCondition();
            searchCondition.pn = 1;
        }


        // The border view is placed in the grid's parent and attached to the grid. Together with
        // the focus listener registered below, it moves onto the focused cell.
        upView = new MainUpView(this, (ViewGroup) verticalGridView.getParent());
        upView.setShadowDrawable(null);
        upView.setUpRectResource(R.drawable.fly_border);
        upView.setDrawUpRectPadding(new Rect(7, 7, 7, 7));
        // With 4 columns and pages of 24 courses, each page fills 6 rows.
        verticalGridView.setNumColumns(4);
        upView.attachRecyclerView(verticalGridView);
        verticalGridView.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        // With the menu disabled, the MENU tip is hidden and grades are never fetched, so labels
        // show no grade or version. dispatchKeyEvent also ignores MENU in that case.
        if (AppUtil.isMenuDisabled(this)) {
            menu_tip.setVisibility(View.GONE);
        } else {
            //加载条件
            ApiClient.getGradesWithSubjects()
                    .compose(bindLifecycle())
                    .subscribe(new Subscriber<List<Grade>>() {
                        @Override
                        public void onNext(List<Grade> data) {
                            // Storing the list lets the label resolve grade and version ids to
                            // names, so the label is rebuilt at once.
                            grades = (ArrayList<Grade>) data;
                            updateConditionText();
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only a toast appears; grades stays null and the picker
                            // later receives null.
                            showToast(e.getMessage());
                        }
                    });
        }
        // Runs the first search with the condition resolved above, without waiting for the grades
        // request.
        loadCourses();
        // Grades arrive asynchronously, so this first text may lack grade and version labels until
        // they arrive and rebuild it.
        updateConditionText();

        RxBus.getInstance()
                .toObservable(ConditionPickedEvent.class)
                .compose(this.<ConditionPickedEvent>bindUntilDestroy())
                .subscribe(new Subscriber<ConditionPickedEvent>() {
                    // The picker reports its choice in this event. The keys "grade", "subject" and
                    // "version" must all be present, or intValue() fails on null. Group is dropped
                    // and paging restarts at page 1.
                    @Override
                    public void onNext(ConditionPickedEvent event) {
                        // conditions picked in the picker replace the current search
                        searchCondition = new SearchCondition();
                        searchCondition.grade_id = event.values.get("grade").intValue();
                        searchCondition.subject_id = event.values.get("subject").intValue();
                        searchCondition.version_id = event.values.get("version").intValue();
                        searchCondition.pn = 1;
                        // rn goes back to 24, the same page size handleCourses gives the adapter.
                        searchCondition.rn = 24;
                        updateConditionText();
                        // loadCourses builds a new adapter, so the previous list and its paging
                        // position are discarded.
                        loadCourses();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.json(throwable.getMessage());
                    }
                });
    }

    public void loadCourses() {
        // Sends every field of the current condition, including its pn and rn, so the page asked
        // for is whatever pn holds at the time.
        ApiClient.searchCourses(searchCondition.grade_id, searchCondition.subject_id, searchCondition.version_id, searchCondition.pn, searchCondition.rn, searchCondition.group)
                .compose(bindLifecycle())
                .subscribe(new Subscriber<List<Course>>() {
                    @Override
                    public void onNext(List<Course> data) {
                        handleCourses(data);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs before the request, so the spinner shows and any error
                        // panel left from an earlier failure hides during a retry.
                        progress.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error panel appears and focus moves to the settings button, so a
                        // remote-control user lands on an actionable control.
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        netSetting.requestFocus();

                    }

                    // Wraps each course as a ViewItem of type 1; a null list is handled like an
                    // empty one.
                    public void handleCourses(List<Course> list) {
                        List<ViewItem> items = new ArrayList<ViewItem>();
                        if (list != null) {
                            for (Course course : list) {
                                items.add(new ViewItem(1, course));
                            }
                        }
                        // A fresh adapter replaces the grid's content instead of appending to it.
                        // Its page size is set to 24, the same as the default rn.
                        courseAdapter = new ConditionCourseAdapter(items);
                        courseAdapter.setPageSize(24);
                        verticalGridView.setAdapter(courseAdapter);
                        // Listeners are attached to each new adapter, since the previous adapter
                        // is dropped together with its listeners.
                        courseAdapter.setOnLoadMoreListener(ConditionCourseActivity.this);
                        courseAdapter.setOnCourseClickListener(new ConditionCourseAdapter.OnCourseClickListener() {
                            @Override
                            public void onCourseClick(CommonAdapter.CommonViewHolder holder, Course course) {
                                Navigator.getInstance().openCourseInfo(ConditionCourseActivity.this, course);
                            }

                        });

                        // With no courses the focus border is hidden and the no-data view shown;
                        // any result brings the border back and hides that view.
                        if (list == null || list.size() == 0) {
                            upView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            upView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_condition_course;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is acted on, so one press opens the picker once. MENU is consumed even
        // when the menu is disabled, so it never reaches the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (!AppUtil.isMenuDisabled(this)) {
                    AppUtil.playSound(verticalGridView, AppUtil.SOUND_KEYSTONE_KEY);
                    showConditionPicker();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    private void showConditionPicker() {
        // The picker gets the loaded grades, null if not yet fetched, and the current condition.
        // Its choice comes back through the ConditionPickedEvent subscription in initViews.
        ConditionPickerFragment picker = ConditionPickerFragment.newInstance(grades, searchCondition);
        picker.show(getSupportFragmentManager(), "");
    }

    @OnClick(R.id.net_setting)
    public void onNetSettingClick() {
        // Opens the system settings screen from the network-error panel.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.net_reconnect)
    public void onReconnectClick() {
        // Retries the search with the condition unchanged and rebuilds the label.
        loadCourses();
        updateConditionText();
    }

    /**
     * Called by the adapter when more items are wanted. The request keeps every filter of the
     * current condition and asks for the next page, for example pn 1 becoming 2 with rn 24.
     */
    @Override
    public void onLoadMore(CommonAdapter.CommonViewHolder holder, int itemCount) {
        // pn advances before the request and goes back when it fails, so the page is asked again.
        searchCondition.pn++;
        //handle pagination
        ApiClient.searchCourses(searchCondition.grade_id, searchCondition.subject_id, searchCondition.version_id, searchCondition.pn, searchCondition.rn,
                searchCondition.group)
                .compose(bindLifecycle())
                .subscribe(new Subscriber<List<Course>>() {

                    @Override
                    public void onNext(List<Course> data) {
                        handleMoreCourses(data);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.json(throwable.getMessage());
                        searchCondition.pn--;
                        // loadFailed reports to the adapter that this load produced no items.
                        courseAdapter.loadFailed();
                    }

                    public void handleMoreCourses(List<Course> list) {
                        List<ViewItem> items = new ArrayList<ViewItem>();
                        if (list != null) {
                            for (Course course : list) {
                                items.add(new ViewItem(1, course));
                            }
                        }
                        // Items go onto the existing adapter, so earlier pages stay in the grid;
                        // an empty page appends nothing.
                        courseAdapter.appendItems(items);
                        // The border position is recomputed 300 ms later, after the appended rows
                        // have had time to lay out and may have shifted the focused cell.
                        upView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                upView.updatePosition();
                            }
                        }, 300);
                    }

                });
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Focus is tracked through the topPanel child of each focused view. When focus lands on a
        // view without one, the border stays where it is.
        View newMain = newFocus == null ? null : newFocus.findViewById(R.id.topPanel);
        if (newMain != null) {
            View oldMain = null;
            if (oldFocus != null) {
                oldMain = oldFocus.findViewById(R.id.topPanel);
            }
            // When focus stays within the same cell, no old view is passed, so only the new view
            // is handed to setFocusView.
            if (oldMain == newMain) {
                oldMain = null;
            }
            upView.setFocusView(newMain, oldMain, 1.1f);
        }
    }

    /**
     * Builds the label as "(  part  part  )": group, grade label, subject name and version label,
     * each preceded by two spaces. A part is skipped when it is unset or cannot be resolved. For
     * example group "cz" with grade 0 and a known subject gives the group label followed by the
     * subject name inside the brackets.
     */
    private void updateConditionText() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        if (!TextUtils.isEmpty(searchCondition.group)) {
            // Only "cz" and "gz" get a label; any other group adds nothing.
            if (searchCondition.group.equals("cz")) {
                builder.append("  ");
                builder.append("初中");
            } else if (searchCondition.group.equals("gz")) {
                builder.append("  ");
                builder.append("高中");
            }
        }

        // The grade name needs the loaded grades list; an id that is missing from the list adds
        // nothing.
        if (searchCondition.grade_id > 0 && grades != null) {
            for (Grade grade : grades) {
                if (searchCondition.grade_id == grade.id) {
                    builder.append("  ");
                    builder.append(grade.label);
                    break;
                }
            }
        }

        // Any positive subject id adds the two-space separator, even an id matching no case, which
        // leaves an empty name.
        if (searchCondition.subject_id > 0) {
            String subjectName = "";
            switch (searchCondition.subject_id) {
                case TabFragment.CHINESE_ID:
                    subjectName = "语文";
                    break;
                case TabFragment.MATH_ID:
                    subjectName = "数学";
                    break;
                case TabFragment.ENGLISH_ID:
                    subjectName = "英语";
                    break;
                case TabFragment.PHYSICS_ID:
                    subjectName = "物理";
                    break;
                case TabFragment.CHEMISTRY_ID:
                    subjectName = "化学";
                    break;
                case TabFragment.BIOLOGY_ID:
                    subjectName = "生物";
                    break;
                case TabFragment.FOOTBALL_ID:
                    subjectName = "足球";
                    break;
            }
            builder.append("  ");
            builder.append(subjectName);
        }
        // A version label is looked up only among the selected grade's versions, so it needs both
        // ids and the grades list; the labeled break leaves both loops at the first match.
        if (searchCondition.version_id > 0 && searchCondition.grade_id > 0 && grades != null) {
            outerloop:
            for (Grade grade : grades) {
                if (searchCondition.grade_id == grade.id) {
                    for (Item item : grade.versions) {
                        if (searchCondition.version_id == item.id) {
                            builder.append("  ");
                            builder.append(item.label);
                            break outerloop;
                        }
                    }
                }
            }
        }
        builder.append("  )");
        // Exactly "(  )" means no part was added, so the label is emptied instead of showing bare
        // brackets.
        if (builder.toString().equals("(  )"))
            builder = new StringBuilder();
        condition.setText(builder.toString());
    }


    /**
     * Serializable so it can travel as the CONDITION_KEY extra. Ids of 0 count as unset in the
     * label, and pn starts at page 1 with rn as the page size of 24.
     */
    public static class SearchCondition implements Serializable {
        public String group;
        public int grade_id;
        public int subject_id;
        public int version_id;
        public int pn = 1;
        public int rn = 24;

    }

}
