/*
 * Shows the header of a course detail page and handles enrolling in that course. The course comes
 * in as a Serializable argument from newInstance and is read back in onAttach. onViewCreated fills
 * the image, name, validity text and tags, then puts focus on the sections button. Focus is
 * reported as ItemState events on RxBus, from onFocusChange and once after a short delay. A join
 * click sends guests to login, may offer a VIP dialog, or else confirms and calls
 * ApiClient.joinCourse. handleDpadUpKey lets a host send DPAD_UP from tagged first-row items back
 * to the sections button.
 */
package com.qualevia.tv.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.MyVipActivity;
import com.qualevia.tv.app.Navigator;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.ItemState;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.bus.CourseJoinedEvent;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.CourseTag;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.TvDialogBuilder;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.qualevia.tv.views.widgets.tagview.TagItem;
import com.qualevia.tv.views.widgets.tagview.TagView;
import com.bumptech.glide.Glide;

import rx.Subscriber;

public class UnloginCourseInfoHeadFragment extends BaseFragment implements View.OnFocusChangeListener {
    /**
     * Bundle key under which newInstance stores the course and onAttach reads it back.
     */
    public static final String UNLOGINCOURSEKEY = "UnloginCourseInfoHeadFragment";
    @Bind(R.id.course_img)
    RoundedImageView courseImg;
    @Bind(R.id.course_name)
    TextView courseName;
    @Bind(R.id.validity_period)
    TextView validityPeriod;
    @Bind(R.id.course_tag)
    TagView courseTag;
    @Bind(R.id.course_sections)
    Button courseSections;
    @Bind(R.id.course_introduction)
    Button courseIntroduction;
    @Bind(R.id.course_join)
    Button courseJoin;
    private Course course;

    public static UnloginCourseInfoHeadFragment newInstance(Course course) {
        UnloginCourseInfoHeadFragment unloginDetailFragment = new UnloginCourseInfoHeadFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(UNLOGINCOURSEKEY, course);
        unloginDetailFragment.setArguments(bundle);
        return unloginDetailFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Expects the arguments bundle set by newInstance; a fragment built with the bare
        // constructor has no arguments, and this lookup throws.
        course = (Course) getArguments().get(UNLOGINCOURSEKEY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_unlogin_couse_head;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default course image shows until the image at img_path loads, and fade_in plays when
        // it arrives.
        Glide.with(this)
                .load(course.img_path)
                .placeholder(R.mipmap.ic_course_default_img)
                .animate(R.anim.fade_in)
                .into(courseImg);
        courseIntroduction.setOnFocusChangeListener(this);
        courseSections.setOnFocusChangeListener(this);
        courseJoin.setOnFocusChangeListener(this);
        // The focus listeners are set first, so if this request moves focus, onFocusChange marks
        // the button selected and posts an ItemState for it.
        courseSections.requestFocus();
        courseName.setText(course.name);
        // termflag picks the validity text. 1 gives a day count: fixeddays 30 shows 有效期30天. 2
        // gives a start-end range formatted yyyy.MM.dd. 3 shows a fixed text. Any other value
        // leaves the layout's own text.
        if (course.termflag == 1) {
            String result = "有效期" + course.fixeddays + "天";
            validityPeriod.setText(result);
        } else if (course.termflag == 2) {
            String result = "有效期" + TimeUtil.format(course.startdate, "yyyy.MM.dd")
                    + "-" + TimeUtil.format(course.enddate, "yyyy.MM.dd");
            validityPeriod.setText(result);
        } else if (course.termflag == 3) {
            validityPeriod.setText("不限期");
        }
        // The members-free tag is added before the course's own tags, so it comes first whenever
        // card_discount is 1.
        if (course.card_discount == 1) {
            TagItem tag1 = new TagItem("会员免费");
            tag1.tagTextColor = getResources().getColor(R.color.white);
            tag1.tagTextSize = 10;
            tag1.layoutColor = Color.parseColor("#f48213");
            tag1.layoutBorderSize = 0;
            tag1.radius = 5;
            courseTag.addTag(tag1);
        }
        if (course.tags != null) {
            for (CourseTag tag : course.tags) {
                TagItem tag1 = new TagItem(tag.name);
                tag1.tagTextColor = getResources().getColor(R.color.white);
                tag1.tagTextSize = 10;
                // A tag color is parsed only when it is non-empty and exactly seven characters
                // long, the length of a #RRGGBB string. A three-digit form or any other length
                // falls back to the same color as the members-free tag.
                if (!TextUtils.isEmpty(tag.color) && tag.color.length() == 7) {
                    tag1.layoutColor = Color.parseColor(tag.color);
                } else {
                    tag1.layoutColor = Color.parseColor("#f48213");
                }
                tag1.layoutBorderSize = 0;
                tag1.radius = 5;
                courseTag.addTag(tag1);
            }
        }
        // highlight the sections button once the layout has settled
        courseName.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms later on courseName's queue and builds the same event onFocusChange
                // sends, naming courseSections, with selected true and ratio 1.0.
                ItemState itemState = new ItemState();
                itemState.selected = true;
                itemState.view = courseSections;
                itemState.ratio = 1.0f;
                RxBus.getInstance().post(itemState);
            }
        }, 200);
    }

    @OnClick(R.id.course_join)
    public void onJoinCourseClick() {
        // Guests go straight to the login screen; no dialog is shown and no request is sent.
        if (UserSession.getInstance().isLoggedIn()) {
            // courses tagged TVFREE need no membership
            boolean istvfreecourse = false;
            if (course.tags != null) {
                for (CourseTag tag : course.tags) {
                    if (!TextUtils.isEmpty(tag.code) && tag.code.equalsIgnoreCase("TVFREE")) {
                        istvfreecourse = true;
                        break;
                    }
                }
            }
            // All four must hold for the VIP prompt: a discount course, a user whose is_vip is not
            // 1, no TVFREE tag, and a price above 0. A course priced 0 goes to the enrollment
            // confirmation instead.
            if (course.card_discount == 1 && UserSession.getInstance().getCurrentUser().is_vip != 1 && !istvfreecourse && course.price > 0) {
                // This dialog has only a positive button, which opens MyVipActivity; no enrollment
                // request is made in this branch.
                TvDialogBuilder dialog = new TvDialogBuilder(getActivity())
                        .createDialog()
                        .setMessage("开通会员免费学习本年级课程？")
                        .setPositiveButton("开通", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent vipIntent = new Intent(getActivity(), MyVipActivity.class);
                                startActivity(vipIntent);
                            }
                        }

                        );
                dialog.show();
            } else {
                TvDialogBuilder dialog = new TvDialogBuilder(getActivity())
                        .createDialog()
                        .setMessage("确定报名此课程？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Enrollment request. An error shows its message in a dialog; an
                                // emitted value shows a toast and posts CourseJoinedEvent on RxBus.
                                ApiClient.joinCourse(UserSession.getInstance().getCurrentUser().user_id, course.id)
                                        .compose(applySchedulers())
                                        .subscribe(new Subscriber() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // The error's message becomes the dialog text, and
                                                // its single button has a null listener.
                                                TvDialogBuilder dialog = new TvDialogBuilder(getActivity())
                                                        .createDialog()
                                                        .setMessage(e.getMessage())
                                                        .setPositiveButton("确定", null);
                                                dialog.show();

                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                onJoinSuccess((Boolean) o);
                                            }

                                            public void onJoinSuccess(Boolean isSuccess) {
                                                AppUtil.showToast(getActivity(), "报名成功");
                                                RxBus.getInstance().post(new CourseJoinedEvent());
                                            }
                                        });
                            }
                        }
                        ).setNegativeButton("取消", null);
                dialog.show();
            }
        } else {
            Navigator.getInstance().openLogin(getActivity());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus acts. All of the parent's children are deselected, then v alone is
        // selected, so one sibling at a time shows selected. Losing focus changes nothing, leaving
        // the mark until a sibling gains focus. The switch has only a default branch, so every
        // registered view is treated alike. The parent cast requires v to sit directly in a
        // ViewGroup.
        if (hasFocus) {
            switch (v.getId()) {
                default:
                    ((ViewGroup) v.getParent()).dispatchSetSelected(false);
                    v.setSelected(true);
                    ItemState itemState = new ItemState();
                    itemState.selected = true;
                    itemState.view = v;
                    itemState.ratio = 1.0f;
                    RxBus.getInstance().post(itemState);
                    break;
            }
        }
    }

    // DPAD_UP on a first-row item moves focus back to the sections button
    public boolean handleDpadUpKey(KeyEvent event) {
        // Returns true only when the key is consumed: a DPAD_UP press while the focused view
        // carries 0 under tag_view_postion, as the Primary and Senior first-row cards do. Key
        // releases, other keys, no focused view, and missing or nonzero tags return false, so the
        // caller handles the key. With the Primary page's football card focused, for example, the
        // tag is null and the result is false.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                Object viewPos = currentFocus.getTag(R.integer.tag_view_postion);
                if (viewPos != null && viewPos instanceof Integer
                        && ((Integer) viewPos) == 0) {
                    courseSections.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }

}
