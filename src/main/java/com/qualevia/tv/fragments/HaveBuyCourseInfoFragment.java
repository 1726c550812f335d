/*
 * Shows a purchased course's header: its cover image, its name, its expiry date when an end date
 * is set, and a button to continue studying. handleKeyEvent lets a caller send a D-pad up press
 * from the first tagged item to that button.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;

public class HaveBuyCourseInfoFragment extends BaseFragment {

    public static final String HAVEBUYCOURSEKEY = "havebuycoursekey";
    private Course course;


    @Bind(R.id.course_img)
    RoundedImageView courseImg;
    @Bind(R.id.course_name)
    TextView courseName;
    @Bind(R.id.validity_period)
    TextView validityPeriod;
    @Bind(R.id.course_study_go_on)
    Button courseStudyGoOn;

    public static HaveBuyCourseInfoFragment newInstance(Course course) {
        HaveBuyCourseInfoFragment fragment = new HaveBuyCourseInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(HAVEBUYCOURSEKEY, course);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the arguments written by newInstance; without them getArguments() is null.
        course = (Course) getArguments().get(HAVEBUYCOURSEKEY);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_have_buy_couse_head;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Glide shows the default course image until the cover loads and then fades it in;
        // with(this) ties the request to this fragment.
        Glide.with(this).load(course.img_path).placeholder(R.mipmap.ic_course_default_img).animate(R.anim.fade_in).into(courseImg);
        courseName.setText(course.name);

        // Only a positive end date is shown; zero or less leaves the validity text as the layout
        // defines it.
        if (course.uenddate_1 > 0) {

            String time = "有效期至 " + TimeUtil.format(TimeUtil.toDate(course.uenddate_1), "yyyy-MM-dd");
            validityPeriod.setText(time);
        }
    }

    @OnClick(R.id.course_study_go_on)
    public void onStudyGoOnClick() {
    }

    /**
     * Returns true when it consumes the key: a D-pad up press while focus is on a view tagged with
     * Integer position 0 moves focus to the continue button. Any other key, an untagged view or
     * any other position, such as 1, returns false and leaves default navigation in place.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                final Object position = view.getTag(R.integer.tag_view_postion);
                if (position != null) {
                    if (position instanceof Integer) {
                        if (((int) position) == 0) {
                            courseStudyGoOn.requestFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
