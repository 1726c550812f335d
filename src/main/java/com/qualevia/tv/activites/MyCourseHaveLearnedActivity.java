/*
 * Shows the current user's courses from ApiClient.getSubjectCourses, called with argument 1, in an
 * ExtendedRecyclerView. The subscriber moves the view through the progress, error, content and
 * empty states as the request proceeds.
 */
package com.qualevia.tv.activites;

import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.MyCoursesHaveLearnedAdapter;
import com.mivibex.extendedrecyclerview.ExtendedRecyclerView;

import java.util.List;

import rx.Subscriber;

/**
 * The courses the user has learned, opened from the last tile of MyCoursesActivity; a click
 * opens the course.
 */
public class MyCourseHaveLearnedActivity extends BaseActivity {
    ExtendedRecyclerView extendedlist;

    @Override
    public void initViews() {
        extendedlist = (ExtendedRecyclerView) findViewById(R.id.extendedlist);
        // A current user must exist, because its user_id is read straight away with no check.
        ApiClient.getSubjectCourses(UserSession.getInstance().getCurrentUser().user_id, 1).compose(this.<List<Course>>bindLifecycle())
                .subscribe(new Subscriber<List<Course>>() {
                    @Override
                    public void onStart() {
                        // onStart runs on subscription, before any result, so the spinner shows
                        // while the request is pending.
                        extendedlist.setViewState(ExtendedRecyclerView.STATE_PROGRESS);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request replaces the whole list with the error label.
                        extendedlist.setViewState(ExtendedRecyclerView.STATE_ERROR);
                    }

                    @Override
                    public void onNext(List<Course> courses) {
                        // setAdapter switches the view back to content, so the empty check must
                        // come after it. An empty list then swaps the grid for the empty label.
                        extendedlist.setAdapter(new MyCoursesHaveLearnedAdapter(courses));
                        if (courses.isEmpty()) {
                            extendedlist.setViewState(ExtendedRecyclerView.STATE_EMPTY);
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_course_have_learned;
    }
}
