/*
 * Shows a course's introduction HTML in a transparent WebView, or a fallback message in a text
 * view when there is none. The course comes from the arguments in onAttach. The introduction is
 * fetched once and kept on the fragment, so a rebuilt view renders the kept copy without another
 * request.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.tv.R;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.CourseIntroduction;
import com.qualevia.tv.net.ApiClient;

import rx.Subscriber;

public class CourseIntroductionFragment extends BaseFragment {
    public static final String COURSEINTRODUCTIONFRAGMENT_KEY = "courseintroductionfragment_key";
    /**
     * Set in onAttach from the arguments written by newInstance.
     */
    Course course;
    @Bind(R.id.course_introduction_web)
    WebView courseIntroductionWeb;
    @Bind(R.id.no_course_introduction)
    TextView noCourseIntroduction;
    /**
     * Null until the first fetch succeeds; a failed fetch leaves it null, so the next view
     * creation requests it again.
     */
    CourseIntroduction introduction;

    public static CourseIntroductionFragment newInstance(Course course) {
        CourseIntroductionFragment fragment = new CourseIntroductionFragment();
        Bundle args = new Bundle();
        args.putSerializable(COURSEINTRODUCTIONFRAGMENT_KEY, course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        course = (Course) getArguments().get(COURSEINTRODUCTIONFRAGMENT_KEY);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_introduction;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together these two steps let the layout behind the WebView show through its page.
        courseIntroductionWeb.setBackgroundColor(Color.TRANSPARENT);
        courseIntroductionWeb.getBackground().setAlpha(0);
        if (introduction == null) {
            ApiClient.getCourseIntroduction(course.id)
                    .compose(applySchedulers())
                    .subscribe(new Subscriber<CourseIntroduction>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast(e.getMessage());
                            // On failure only the fallback message is set; the WebView is left as
                            // it is.
                            noCourseIntroduction.setText("暂无课程简介");
                        }

                        @Override
                        public void onNext(CourseIntroduction introduction) {
                            onIntroductionLoaded(introduction);
                        }

                        public void onIntroductionLoaded(CourseIntroduction introduction) {
                            CourseIntroductionFragment.this.introduction = introduction;
                            if (!TextUtils.isEmpty(CourseIntroductionFragment.this.introduction.introduction)) {
                                // Loads the HTML string directly with no base URL, so relative
                                // links in it have no base to resolve against.
                                courseIntroductionWeb.loadDataWithBaseURL(null, CourseIntroductionFragment.this.introduction.introduction, "text/html", "utf-8", null);
                            } else {
                                noCourseIntroduction.setText("暂无课程简介");
                            }
                        }
                    });
        } else {
            // Renders the same way as the fetch callback, using the copy kept from an earlier
            // view.
            if (!TextUtils.isEmpty(introduction.introduction)) {
                courseIntroductionWeb.loadDataWithBaseURL(null, introduction.introduction, "text/html", "utf-8", null);
            } else {
                noCourseIntroduction.setText("暂无课程简介");
            }
        }

    }
}
