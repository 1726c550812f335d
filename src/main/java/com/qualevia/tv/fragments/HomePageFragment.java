/*
 * Drives the home tab: it shows the user's VIP state, fills five recommendation slots and opens a
 * player, login or membership screen on card clicks. onViewCreated reads the session user, then
 * either writes fixed titles and images into the slots or fetches courses and fills slots 1 to 5
 * from list indexes 0 to 4. The fetched list is kept in courses and read by onClick, so in that
 * mode a card click before the fetch delivers does nothing. currentUser is read at view creation
 * and again on every BooleanHolder bus event, and the course and VIP handlers choose their target
 * from it.
 */
package com.qualevia.tv.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.activites.MyCoursesActivity;
import com.qualevia.tv.activites.MyVipActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.media.MediaPlayerActivity;
import com.qualevia.tv.media.UnicomVideo;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.User;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.widgets.MainLayout;
import com.qualevia.tv.views.widgets.ReflectItemView;
import com.qualevia.tv.views.widgets.TvDialogBuilder;
import com.qualevia.tv.views.widgets.roundedimageview.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

import rx.Subscriber;

/**
 * Overrides getLayoutId, getTitle and the onCancel, onConfirm and onRetry hooks of TabFragment,
 * and acts as the click listener for the five content cards; the course and VIP cards are wired by
 * the generated binder instead.
 */
public class HomePageFragment extends TabFragment implements View.OnClickListener {
    @Bind(R.id.card_mi_story)
    ReflectItemView cardMiStory;
    @Bind(R.id.card_naughty_pinyin)
    ReflectItemView cardNaughtyPinyin;
    @Bind(R.id.card_contradiction_stroy)
    ReflectItemView cardContradictionStroy;
    @Bind(R.id.card_fruits)
    ReflectItemView cardFruits;
    @Bind(R.id.card_football)
    ReflectItemView cardFootBall;
    @Bind(R.id.mainlayout)
    MainLayout mainlayout;
    @Bind(R.id.card_my_course)
    ReflectItemView cardMyCourse;
    @Bind(R.id.card_my_vip)
    ReflectItemView cardMyVip;
    @Bind(R.id.home_rec1)
    RoundedImageView homeRec1;
    @Bind(R.id.home_rec1_text)
    TextView homeRec1Text;
    @Bind(R.id.home_rec2)
    RoundedImageView homeRec2;
    @Bind(R.id.home_rec2_text)
    TextView homeRec2Text;
    @Bind(R.id.home_rec3)
    RoundedImageView homeRec3;
    @Bind(R.id.home_rec3_text)
    TextView homeRec3Text;
    @Bind(R.id.home_rec4)
    RoundedImageView homeRec4;
    @Bind(R.id.home_rec4_text)
    TextView homeRec4Text;
    @Bind(R.id.vip_info)
    TextView vipInfo;
    @Bind(R.id.home_rec5)
    RoundedImageView homeRec5;
    @Bind(R.id.home_rec5_text)
    TextView homeRec5Text;


    /**
     * Last list delivered by the fetch, possibly null; it stays unset in the fixed-card mode,
     * where onClick never reads it.
     */
    List<Course>  courses;

    /**
     * Session user or null; null sends both the course and VIP cards to LoginActivity.
     */
    User currentUser;

    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currentUser = UserSession.getInstance().getCurrentUser();

        // Stores 0 under that tag key on six cards; nothing in this class reads the tag back.
        cardMiStory.setTag(R.integer.tag_view_postion, 0);
        cardNaughtyPinyin.setTag(R.integer.tag_view_postion, 0);
        cardContradictionStroy.setTag(R.integer.tag_view_postion, 0);
        cardFruits.setTag(R.integer.tag_view_postion, 0);
        cardFootBall.setTag(R.integer.tag_view_postion, 0);
        cardMyCourse.setTag(R.integer.tag_view_postion, 0);
        cardMiStory.setOnClickListener(this);
        cardNaughtyPinyin.setOnClickListener(this);
        cardContradictionStroy.setOnClickListener(this);
        cardFruits.setOnClickListener(this);
        cardFootBall.setOnClickListener(this);
        // is_vip must equal exactly 1 for the dated label; any other value, or no user, shows the
        // second label even if vip_time is set.
        if (currentUser != null && currentUser.is_vip == 1) {
            vipInfo.setText("会员有效" + ":" + TimeUtil.format(currentUser.vip_time, "yyyy-MM-dd"));
        } else {
            vipInfo.setText("开通会员");
        }
        // Unicom builds show fixed cards instead of fetched courses
        if (AppUtil.isUnicom(getActivity())) {
            homeRec4Text.setText("The Weather");
            homeRec3Text.setText("牛顿第一定律");
            homeRec2Text.setText("二次根式");
            homeRec1Text.setText("How do you get to school?");
            homeRec5Text.setText("气体溶解度");
            homeRec4.setImageResource(R.mipmap.ic_unicom_card4);
            homeRec3.setImageResource(R.mipmap.ic_unicom_card3);
            homeRec2.setImageResource(R.mipmap.ic_unicom_card2);
            homeRec1.setImageResource(R.mipmap.ic_unicom_card1);
            homeRec5.setImageResource(R.mipmap.ic_unicom_card5);
        } else {
            // Only onNext touches the views; onError and onCompleted are empty, so a failed fetch
            // leaves the slots as the layout drew them and courses unset.
            ApiClient.getCourses().compose(applySchedulers()).subscribe(new Subscriber<List<Course>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(List<Course> courses) {
                    // Stored before the checks, so a null or empty list still replaces the
                    // previous one and makes onClick return early.
                    HomePageFragment.this.courses = courses;
                    // Indexes 0-4 fill homeRec1-homeRec5; a missing or null entry leaves its card alone.
                    if(courses!=null && courses.size()>0) {
                        // Index 0 is read directly because size > 0 was just checked; the rest go
                        // through courseAt. With three courses, slots 1 to 3 are filled and slots
                        // 4 and 5 keep their earlier content.
                        Course course  = courses.get(0);
                        if(course!=null) {
                            Glide.with(getActivity()).load(course.img_path).animate(R.anim.fade_in).into(homeRec1);
                            homeRec1Text.setText(course.name);
                        }
                        Course course1  = courseAt(1);
                        if(course1!=null) {
                            Glide.with(getActivity()).load(course1.img_path).animate(R.anim.fade_in).into(homeRec2);
                            homeRec2Text.setText(course1.name);
                        }
                        Course course2  = courseAt(2);
                        if(course2!=null) {
                            Glide.with(getActivity()).load(course2.img_path).animate(R.anim.fade_in).into(homeRec3);
                            homeRec3Text.setText(course2.name);

                        }
                        Course course3  = courseAt(3);
                        if(course3!=null) {
                            Glide.with(getActivity()).load(course3.img_path).animate(R.anim.fade_in).into(homeRec4);
                            homeRec4Text.setText(course3.name);
                        }
                        Course course4  = courseAt(4);
                        if(course4!=null) {
                            Glide.with(getActivity()).load(course4.img_path).animate(R.anim.fade_in).into(homeRec5);
                            homeRec5Text.setText(course4.name);
                        }
                    }
                }
            });
        }
        // Each BooleanHolder event refreshes the VIP label; the payload's value is ignored and the
        // session is read again, which also updates currentUser for the click handlers.
        RxBus.getInstance().toObservable(BooleanHolder.class).compose(this.<BooleanHolder>bindToLifecycle()).subscribe(new Subscriber<BooleanHolder>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BooleanHolder booleanHolder) {
                currentUser = UserSession.getInstance().getCurrentUser();
                // Same rule as at view creation: only is_vip == 1 shows the expiry date.
                if (currentUser != null && currentUser.is_vip == 1) {
                    vipInfo.setText("会员有效" + ":" + TimeUtil.format(currentUser.vip_time, "yyyy-MM-dd"));
                } else {
                    vipInfo.setText("开通会员");
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public String getTitle() {
        return "首页";
    }

    @Override
    public void onCancel() {
        // Guarded because unbind nulls the fields; moves focus to the course card.
        if (cardMyCourse != null) {
            cardMyCourse.requestFocus();
        }
    }

    @Override
    public void onConfirm() {
        // Same null guard; moves focus to the football card.
        if (cardFootBall != null) {
            cardFootBall.requestFocus();
        }
    }

    @Override
    public void onRetry() {
        // Same null guard, here clearing focus through the root layout.
        if (mainlayout != null) {
            mainlayout.clearContentFocus();
        }
    }

    @OnClick(R.id.card_my_course)
    public void onCourseClick() {
        // No VIP check here: any session user goes straight to the course list.
        if (currentUser == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), MyCoursesActivity.class));
        }

    }

    @OnClick(R.id.card_my_vip)
    public void vipClick() {
        if (currentUser == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else
        if (TextUtils.equals(AppUtil.getChannel(getActivity()), "xiaomi") && currentUser.is_vip == 1) {
            // The dialog shows only when the channel equals that literal and is_vip is 1; a VIP
            // user on another channel, or a non-VIP on that channel, goes to MyVipActivity. The
            // positive button's own listener does nothing.
            new TvDialogBuilder(getActivity())
                    .createDialog()
                    .setMessage("会员有效期到" + TimeUtil.format(currentUser.vip_time, "yyyy-MM-dd"))
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        } else {
            startActivity(new Intent(getActivity(), MyVipActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // This check must give the same result as in onViewCreated so a card plays what its slot
        // shows; cards map in slot order, card_mi_story to slot 1 through card_football to slot 5,
        // matching the fixed titles.
        if (AppUtil.isUnicom(getActivity())) {
            UnicomVideo unicomVideo = null;
            switch (v.getId()) {
                case R.id.card_mi_story:
                    unicomVideo = new UnicomVideo("english-grade7-755000032-13-0-LT0040.mp4", "How do you get to school?");
                    break;
                case R.id.card_naughty_pinyin:
                    unicomVideo = new UnicomVideo("math-grade8-755000032-4-0-LT0017.mp4", "二次根式");
                    break;
                case R.id.card_contradiction_stroy:
                    unicomVideo = new UnicomVideo("physics-grade8-755000032-3-0-LT0137.mp4", "牛顿第一定律");
                    break;
                case R.id.card_fruits:
                    unicomVideo = new UnicomVideo("english-grade9-755000032-6-0-LT0161.mp4", "The Weather");
                    break;
                case R.id.card_football:
                    unicomVideo = new UnicomVideo("chemistry-grade9-755000032-4-0-LT0082.mp4", "气体溶解度");
                    break;
            }
            // The two modes pass their item under different extra keys, unicomvideo_key here and
            // ccvideo_key below.
            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
            intent.putExtra("unicomvideo_key", unicomVideo);
            startActivity(intent);
        }else {
            // No list, or an empty one, means nothing usable has been fetched yet, so the click is
            // ignored.
            if(courses==null || courses.size()==0){
                return;
            }
            Course course = null;
            switch (v.getId()) {
                case R.id.card_mi_story:
                    // Safe since size > 0 was checked; with three courses, card_fruits calls
                    // courseAt(3), gets null and opens nothing.
                    course = courses.get(0);
                    break;
                case R.id.card_naughty_pinyin:
                    course = courseAt(1);
                    break;
                case R.id.card_contradiction_stroy:
                    course = courseAt(2);
                    break;
                case R.id.card_fruits:
                    course = courseAt(3);
                    break;
                case R.id.card_football:
                    course = courseAt(4);
                    break;
            }
            // A missing or null course entry at that index means no player is started.
            if(course!=null) {
                Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                intent.putExtra("ccvideo_key", course);
                startActivity(intent);
            }
        }
    }

    /**
     * The fetched course at index, or null where fewer were fetched.
     */
    private Course courseAt(int index) {
        // Needs courses non-null, which each caller checks first; with size 2, courseAt(1) returns
        // the second course and courseAt(4) returns null.
        return courses.size() > index ? courses.get(index) : null;
    }
}
