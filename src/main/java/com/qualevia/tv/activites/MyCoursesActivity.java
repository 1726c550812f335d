/*
 * Shows the signed-in user's courses in a two-row horizontal grid, followed by a tile that opens
 * MyCourseHaveLearnedActivity. initViews configures the grid and the MainUpView focus frame, then
 * calls loadCourses. loadCourses requests the courses, maps each one to a type 1 ViewItem plus one
 * final type 8 item, and installs a fresh MyCourseAdapter. On failure the list switches to its
 * error state and focus moves to the settings button; the reconnect button repeats the request.
 * Clicks are dispatched on the item type, and a global focus listener moves the frame onto each
 * focused ReflectCornerView.
 */
package com.qualevia.tv.activites;

import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.tv.R;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.MyCourseAdapter;
import com.qualevia.tv.views.widgets.MainUpView;
import com.qualevia.tv.views.widgets.ReflectCornerView;
import com.mivibex.extendedrecyclerview.ExtendedRecyclerView;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.functions.Func1;

public class MyCoursesActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener {
    MainUpView mainUpView;
    HorizontalGridView courseGrid;
    MyCourseAdapter courseAdapter;
    @Bind(R.id.extendedlist)
    ExtendedRecyclerView extendedlist;
    @Bind(R.id.net_setting)
    Button netSetting;

    @Override
    public void initViews() {
        mainUpView = new MainUpView(this);
        mainUpView.setShadowDrawable(null);
        mainUpView.setUpRectResource(R.drawable.ic_course_border);
        mainUpView.setDrawUpRectPadding(7);

        // init courses
        courseGrid = (HorizontalGridView) extendedlist.getRecyclerView();
        // With two rows, adapter positions 0 and 1 share the first column, which is what
        // LeftOffsetDecoration relies on.
        courseGrid.setNumRows(2);
        courseGrid.setClipChildren(false);
        courseGrid.setHorizontalMargin(getResources().getDimensionPixelOffset(R.dimen.x50));
        courseGrid.addItemDecoration(new LeftOffsetDecoration(getResources().getDimensionPixelOffset(R.dimen.x96)));
        courseGrid.setVerticalMargin(0);

        mainUpView.attachRecyclerView(courseGrid);
        // The listener is registered on the list's tree observer, so focus changes anywhere in
        // that view tree reach onGlobalFocusChanged.
        extendedlist.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        loadCourses();

    }

    @OnClick(R.id.net_setting)
    public void onNetSettingClick() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    @OnClick(R.id.net_reconnect)
    public void onReconnectClick() {
        // Repeats the whole request; on success the old adapter is replaced rather than appended
        // to.
        loadCourses();
    }

    /**
     * 获取我的课程
     */
    public void loadCourses() {
        // The user id is read from the session each time the method is called, and each success
        // builds a new adapter.
        ApiClient.getSubjectCourses(UserSession.getInstance().getCurrentUser().user_id, 2).compose(bindLifecycle())
        .map(new Func1() {
            @Override
            public Object call(Object o) {
                return toViewItems((List<Course>) o);
            }

            // Example: two courses give three items, of types 1, 1 and 8; an empty list still
            // gives the single type 8 item, so a successful load never leaves the grid empty.
            public List<ViewItem> toViewItems(List<Course> courses) {
                List<ViewItem> items = new ArrayList<>();
                for(Course course:courses) {
                    items.add(new ViewItem(1,course));
                }
                items.add(new ViewItem(8,null));
                return items;
            }
        })
        .subscribe(new Subscriber<List<ViewItem>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                extendedlist.setViewState(ExtendedRecyclerView.STATE_ERROR);
                // After an error, D-pad navigation starts on the settings button.
                netSetting.requestFocus();
            }

            @Override
            public void onNext(List<ViewItem> viewItems) {
                showCourses(viewItems);
            }

            @Override
            public void onStart() {
                super.onStart();
                extendedlist.setViewState(ExtendedRecyclerView.STATE_PROGRESS);
            }

            public void showCourses(List<ViewItem> viewItems) {
                courseAdapter = new MyCourseAdapter(viewItems);
                extendedlist.setAdapter(courseAdapter);
                // The click listener is attached to each new adapter after setAdapter, so every
                // reload wires it again.
                courseAdapter.setItemClickListener(itemClickListener);
            }
        });
    }

    private MyCourseAdapter.OnCourseItemClickListener itemClickListener = new MyCourseAdapter.OnCourseItemClickListener() {
        @Override
        public void onItemClick(CommonAdapter.CommonViewHolder holder, ViewItem item) {
            // A type 1 item carries a Course model; a type 8 item has a null model and only starts
            // the learned-courses activity.
            if (item.itemType == 1) {
                Course course = (Course) item.model;
                Navigator.getInstance().openCourseInfo(MyCoursesActivity.this,course);
            } else if (item.itemType == 8) {
                Intent intent = new Intent(MyCoursesActivity.this, MyCourseHaveLearnedActivity.class);
                startActivity(intent);
            }


        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_courses;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only a ReflectCornerView moves the frame, at scale 1.0; focus on any other view leaves
        // the frame where it was.
        if(newFocus!=null && newFocus instanceof ReflectCornerView) {
            mainUpView.setFocusView(newFocus, 1.0f);
        }
    }

    /**
     * 首列（前两项）左侧留出偏移
     */
    private class LeftOffsetDecoration extends RecyclerView.ItemDecoration {

        private int offset;

        public LeftOffsetDecoration(int offset) {
            this.offset = offset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition returns -1 for a view with no adapter position, which
            // matches no case, so that view gets no offset; positions 2 and up get none either.
            int pos = parent.getChildAdapterPosition(view);
            switch (pos) {
                case 0:
                case 1:
                    // Example: the first column starts the x96 dimension's pixel count in from the
                    // grid's left edge, while every later column keeps the normal spacing.
                    outRect.left = offset;
                    break;
            }
        }
    }
}
