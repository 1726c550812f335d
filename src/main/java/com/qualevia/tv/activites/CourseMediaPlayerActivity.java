/*
 * Plays a course's sections full-screen on a TV, next to a side catalogue of chapters and sections
 * that is fetched one page at a time. initViews reads the starting section from the intent, adds a
 * MediaPlayerFragment for its video and loads the first catalogue page. The fragment then calls
 * back through PlaybackListener with duration, progress, errors and which video started. For a
 * logged-in user with a bought course, each start, switch and completion is reported to the
 * server. A reported completion is posted on RxBus; updateSection then refetches that section,
 * redraws its row and moves on, either through the problem tip or straight to the next section.
 * While the catalogue is hidden, D-pad keys pause, resume and seek in 10-second steps; the menu
 * key toggles the catalogue.
 */
package com.qualevia.tv.activites;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.PreferencesUtil;
import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.bus.SectionHolder;
import com.qualevia.tv.media.MediaPlayerFragment;
import com.qualevia.tv.media.PlaybackListener;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Section;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.net.ApiException;
import com.qualevia.tv.net.ApiSubscriber;
import com.qualevia.tv.views.adapters.PlayerCatelogueAdapter;
import com.qualevia.tv.views.widgets.MainUpView;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.mivibex.extendedrecyclerview.adapters.CommonAdapter;
import com.mivibex.extendedrecyclerview.adapters.LoadMoreAdapter;
import com.mivibex.extendedrecyclerview.models.ViewItem;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class CourseMediaPlayerActivity extends BaseActivity implements ViewTreeObserver
        .OnGlobalFocusChangeListener, PlaybackListener, LoadMoreAdapter.OnLoadMoreListener {

    /**
     * Intent extra key for the starting Section, which initViews reads with getSerializableExtra.
     */
    public static final String COURSE_KEY = "course_key";
    @Bind(R.id.media_player)
    FrameLayout mediaPlayer;
    @Bind(R.id.video_name)
    TextView videoName;
    @Bind(R.id.playDuration)
    TextView playDuration;
    @Bind(R.id.error_tip)
    TextView errorTip;
    @Bind(R.id.skbProgress)
    SeekBar skbProgress;
    @Bind(R.id.videoDuration)
    TextView videoDuration;
    @Bind(R.id.media_player_control)
    RelativeLayout mediaPlayerControl;
    @Bind(R.id.player_state)
    ImageView playerState;

    @Bind(R.id.catalogue_list)
    VerticalGridView verticalGridView;

    @Bind(R.id.right_panel)
    LinearLayout rightPanel;

    /**
     * Section passed in the intent and never replaced. Its course supplies the course id, the name
     * shown and the isbuy flag for the whole session, whichever section is playing.
     */
    Section currentSection;

    PlayerCatelogueAdapter catalogueAdapter;

    /**
     * Draws the focus border over the catalogue row that has focus; onGlobalFocusChanged and
     * onLoadMore move it.
     */
    MainUpView mainUpView;

    /**
     * Kept in a field so the buttons can dismiss it and onDestroy can close it if it is still
     * open.
     */
    Dialog problemDialog;

    private MediaPlayerFragment mediaPlayerFragment;
    /**
     * Pending auto-hide timer for the control bar. showMediaControls cancels it and starts a new
     * one.
     */
    private Subscription controlsSubscription;
    /**
     * Flat row list, null until the first page arrives. Type 6 rows hold a Chapter and type 7 rows
     * hold a Section; updateSection and onVideoStarted search it for type 7 rows.
     */
    private List<ViewItem> catalogueItems;

    /**
     * Filled by onPrepared and reset to 0 when each video starts. While it is 0, dispatchKeyEvent
     * ignores the playback keys.
     */
    private int videoDurationMs;
    /**
     * Latest position from onProgressUpdate; reportWatchStatistics turns it into whole watched
     * seconds.
     */
    private int playPositionMs;
    /**
     * Catalogue page last requested. It starts at 1, onLoadMore raises it, and a failed load
     * lowers it again.
     */
    private int pageIndex = 1;
    private final int pageSize = 5;
    /**
     * Section whose video is playing now. It starts as the intent's object and is swapped for the
     * catalogue's object with the same id when pages load or a video starts, so reports and the
     * next-section choice read the catalogue's copy.
     */
    private Section playingSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is shown, so long videos do not let the
        // TV sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews() {
        // The extra must be present: every later step reads fields of currentSection and
        // playingSection.
        currentSection = (Section) getIntent().getSerializableExtra(COURSE_KEY);
        playingSection = currentSection;
        // Chooses the video source. When AppUtil.isUnicom is true, the fragment gets
        // iptv_video_path only if it ends in ".mp4", and a fixed sample URL otherwise. Elsewhere
        // it gets the section's cc_id. playSection makes the same choice.
        if (AppUtil.isUnicom(this)) {
            if (currentSection.iptv_video_path != null && currentSection.iptv_video_path.endsWith(".mp4")) {
                mediaPlayerFragment = MediaPlayerFragment.newInstance(currentSection.iptv_video_path);
            } else {
                mediaPlayerFragment = MediaPlayerFragment.newInstance("http://videos.example/android_zaixianyingyinbofangqi_test_baseline.mp4");
            }
        } else {
            mediaPlayerFragment = MediaPlayerFragment.newInstance(currentSection.cc_id);
        }
        // The listener is set before the transaction, so callbacks from the new fragment reach
        // this activity.
        mediaPlayerFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.media_player, mediaPlayerFragment)
                .commit();

        videoName.setText(currentSection.course.name);
        // Both times show zero until onProgressUpdate and onPrepared fill them in.
        playDuration.setText(TimeUtil.formatDuration(0));
        videoDuration.setText(TimeUtil.formatDuration(0));

        skbProgress.setOnSeekBarChangeListener(seekBarListener);

        // Focus moves inside the panel reach onGlobalFocusChanged, which moves the MainUpView
        // border.
        rightPanel.getViewTreeObserver().addOnGlobalFocusChangeListener(this);

        mainUpView = new MainUpView(this, rightPanel);
        mainUpView.setShadowDrawable(null);
        mainUpView.setUpRectResource(R.drawable.ic_course_border);
        mainUpView.setDrawUpRectPadding(15);
        // The border tracks rows of the catalogue grid, drawn with 15 px padding and no shadow.
        mainUpView.attachRecyclerView(verticalGridView);

        // Only page 1 is requested here; later pages come from onLoadMore.
        loadCatalogue();

        // A SectionHolder is posted after a completed watch is reported. It refreshes that row and
        // then, while that section still plays, moves playback on. The subscription ends with the
        // activity lifecycle.
        RxBus.getInstance().toObservable(SectionHolder.class)
                .compose(bindUntilDestroy())
                .subscribe(new Action1<SectionHolder>() {
                    public void call(SectionHolder sectionHolder) {
                        updateSection(sectionHolder);
                    }
                });

    }

    /**
     * Does nothing without a section, without a login, or before the catalogue loads. Only the
     * first type-7 item with the same id is handled. Its section is refetched and the row is
     * redrawn; if it still plays, it becomes playingSection and then the tip-or-next step runs. A
     * failed fetch is dropped, so playback does not advance.
     */
    public void updateSection(final SectionHolder sectionHolder) {
        if (sectionHolder.section == null || !UserSession.getInstance().isLoggedIn() || catalogueItems == null) {
            return;
        }

        // Linear search over the rows; chapter rows are skipped by the type check.
        for (int i = 0; i < catalogueItems.size(); i++) {
            final ViewItem viewItem = catalogueItems.get(i);
            if (viewItem.itemType == 7) {
                final Section section = (Section) viewItem.model;
                if (section.id == sectionHolder.section.id) {
                    final int position = i;
                    // The row's own section supplies the course id and the chapter's lecture_id,
                    // which buildCatalogue filled in. onNext receives the refreshed Section.
                    ApiClient.fetchSection(UserSession.getInstance().getCurrentUser().user_id, section.course.id, section
                            .chapter.lecture_id, section.id, section)
                            .compose(bindLifecycle())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onSectionFetched((Section) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                public void onSectionFetched(Section result) {
                                    // The refreshed object replaces the row's model, and the
                                    // adapter rebinds only that position.
                                    viewItem.model = result;
                                    catalogueAdapter.notifyItemChanged(position);
                                    // If the user has already switched sections, the row is still
                                    // redrawn but playback is not advanced.
                                    if (playingSection.id == result.id) {
                                        playingSection = result;
                                        showProblemTipOrNext();
                                    }
                                }
                            });
                    return;
                }
            }
        }
    }

    /**
     * Loads page 1 and builds the adapter. A fetch error is told in a toast, leaving the panel
     * empty and catalogueAdapter null.
     */
    private void loadCatalogue() {
        // Requests the first pageSize (5) chapters of the course.
        ApiClient.getChapters(currentSection.course.id, pageIndex, pageSize)
                .compose(bindLifecycle())
                .map(new Func1<List<Chapter>, Object>() {
                    @Override
                    public Object call(List<Chapter> chapters) {
                        return buildCatalogue(chapters);
                    }

                    public ArrayList<ViewItem> buildCatalogue(List<Chapter> chapters) {
                        ArrayList<ViewItem> items = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            items.add(new ViewItem(6, chapter));

                            for (Section section : chapter.sections) {
                                // Fills in course and chapter on each section, because reports and
                                // refetches read section.course.id and section.chapter.lecture_id.
                                section.course = currentSection.course;
                                section.chapter = chapter;
                                // Swaps playingSection for the catalogue's object with the same
                                // id, so later refreshes and reports act on the row's object.
                                if (playingSection.id == section.id)
                                    playingSection = section;
                                items.add(new ViewItem(7, section));
                            }
                        }

                        return items;
                    }

                }).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                onCatalogueLoaded((ArrayList<ViewItem>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                showToast(e.getMessage());
            }

            public void onCatalogueLoaded(ArrayList<ViewItem> viewItems) {
                // Rows are kept for updateSection and onVideoStarted, and also given to the
                // adapter together with currentSection.
                CourseMediaPlayerActivity.this.catalogueItems = viewItems;
                catalogueAdapter = new PlayerCatelogueAdapter(catalogueItems, currentSection);
                //设置加载更多监听
                catalogueAdapter.setOnLoadMoreListener(CourseMediaPlayerActivity.this);
                // 为列表子项设置点击监听
                catalogueAdapter.setOnSectionClickListener(new PlayerCatelogueAdapter.OnSectionClickListener() {
                    @Override
                    public void onSectionClick(int position, Section section) {
                        // Clicking the section that is already playing does nothing.
                        if (playingSection == null || playingSection.id != section.id) {
                            catalogueAdapter.selectItem(position);
                            // The old section is reported before switching: status 1 if the
                            // fragment says it completed, otherwise 2. playingSection itself
                            // changes later, in onVideoStarted.
                            if (mediaPlayerFragment.isPlaying()) {
                                reportWatchStatistics(mediaPlayerFragment.isCompleted() ? 1 : 2);
                            }
                            playSection(section);
                        }
                    }
                });
                verticalGridView.setAdapter(catalogueAdapter);
                // Moves the grid to the row the adapter reports as selected.
                verticalGridView.setSelectedPosition(catalogueAdapter.getSelectedPosition());
            }
        });
    }

    /**
     * Status 1 is sent when a video completes and 2 when one starts, is left or is marked
     * incomplete. Only a logged-in user with a bought course is reported; otherwise a completed
     * audition section simply moves on to the next section.
     */
    private void reportWatchStatistics(int status) {
        //判断是否登录用户，并且已包课
        if (UserSession.getInstance().isLoggedIn() && currentSection.course.isbuy == 1) {
            // Captured now, so the log line and the posted holder name the section that was
            // reported even if playingSection changes before the reply.
            final Section reported = playingSection;
            ApiClient.getExamResult(UserSession.getInstance().getCurrentUser().user_id,
                    playingSection.course.id, playingSection.id, playingSection.chapter.lecture_id,
                    status, playPositionMs > 0 && playPositionMs <= videoDurationMs ? playPositionMs / 1000 : 0)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ApiSubscriber<int[]>() {
                        @Override
                        public void onNext(int[] coinAndTitle) {
                            onStatisticsReported(coinAndTitle);
                        }

                        @Override
                        protected void onApiError(ApiException e) {
                            // If a completion report fails, playback still advances, so the
                            // session does not stop at the end of a video.
                            if (status == 1)
                                showProblemTipOrNext();
                        }

                        @Override
                        public void onCompleted() {

                        }

                        public void onStatisticsReported(int[] coinAndTitle) {
                            Logger.i(reported.name + " 视频统计成功");
                            if (status == 1) {//视频播放完成后刷新
                                // The holder reaches updateSection through the subscription in
                                // initViews, which refreshes the row and then continues playback.
                                RxBus.getInstance().post(new SectionHolder(reported));
                            }
                        }
                    });
        } else if (playingSection.audition == 1 && status == 1) {
            playNextSection();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_media_player;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Playback keys work only when the catalogue is hidden and a video has been prepared.
        if (rightPanel.getVisibility() != View.VISIBLE && videoDurationMs > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Centre or Enter toggles play and pause. On pause the icon stays visible; on
                    // resume it is hidden 300 ms later. Either way the control bar shows for 5 s.
                    playerState.setImageResource(R.mipmap.ic_play_pause);
                    if (mediaPlayerFragment.isPlaying()) {
                        playerState.setVisibility(View.VISIBLE);
                        mediaPlayerFragment.pause();
                    } else {
                        mediaPlayerFragment.resume();
                        Observable.timer(300, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        hidePlayerState(aLong);
                                    }

                                    public void hidePlayerState(Long aLong) {
                                        playerState.setVisibility(View.GONE);
                                        Logger.d("playerState->gone");
                                    }
                                });
                    }
                    showMediaControls(5);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Logger.d("down-->left");
                    playerState.setVisibility(View.VISIBLE);
                    playerState.setImageResource(R.mipmap.ic_play_backup);
                    // Repeated key-down events accumulate in seekTargetMs, and the seek happens
                    // only on key-up. Left starts from the current position when the target is 0
                    // or below; Right only when it is exactly 0.
                    if (seekTargetMs <= 0) {
                        seekTargetMs = mediaPlayerFragment.getCurrentPosition();
                    }
                    seekTargetMs -= 10 * 1000;// 10 seconds back
                    // The target is shown as secondary progress. For example, max 1000, target
                    // 30000 and duration 600000 give 50. The long cast keeps max times
                    // milliseconds from overflowing int, and a value of 0 or below leaves the bar
                    // as it was.
                    int secondaryProgress = (int) ((long) skbProgress.getMax() * seekTargetMs / videoDurationMs);
                    if (secondaryProgress > 0) {
                        skbProgress.setSecondaryProgress(secondaryProgress);
                    }
                    showMediaControls(5);
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    playerState.setVisibility(View.VISIBLE);
                    playerState.setImageResource(R.mipmap.ic_play_forward);
                    if (seekTargetMs == 0) {
                        seekTargetMs = mediaPlayerFragment.getCurrentPosition();
                    }
                    seekTargetMs += 10 * 1000;// 10 seconds forward
                    int secondaryProgress = (int) ((long) skbProgress.getMax() * seekTargetMs / videoDurationMs);
                    if (secondaryProgress > 0) {
                        skbProgress.setSecondaryProgress(secondaryProgress);
                    }
                    showMediaControls(5);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent
                        .KEYCODE_DPAD_RIGHT) {
                    Logger.d("up-->" + seekTargetMs);
                    // On release the target is clamped. Zero or below seeks to the start; at or
                    // past the end it seeks to one second before the end, so 605000 with duration
                    // 600000 seeks to 599000. Resetting to 0 makes the next press start from the
                    // current position.
                    if (seekTargetMs <= 0) {
                        mediaPlayerFragment.seekTo(0);
                        seekTargetMs = 0;
                    } else if (seekTargetMs > 0 && seekTargetMs < videoDurationMs) {
                        mediaPlayerFragment.seekTo(seekTargetMs);
                        seekTargetMs = 0;
                    } else {
                        mediaPlayerFragment.seekTo(videoDurationMs - 1000);
                        seekTargetMs = 0;
                    }
                    // The seek icon hides 500 ms after release.
                    Observable.timer(500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    hidePlayerState(aLong);
                                }

                                public void hidePlayerState(Long aLong) {
                                    playerState.setVisibility(View.GONE);
                                    Logger.d("playerState->gone");
                                }
                            });
                }
            }
        }


        // These keys apply whether or not a video is ready. Menu toggles the catalogue, and Back
        // first closes an open catalogue. When no press has been consumed within the last 1500 ms,
        // Back only shows the toast and is consumed; a second press within 1500 ms falls through
        // to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                toggleCataloguePanel();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && rightPanel.getVisibility() == View.VISIBLE) {
                toggleCataloguePanel();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - lastBackPressTime > 1500) {
                lastBackPressTime = System.currentTimeMillis();
                showToast("再次点击退出视频播放");
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Starts at 0, so the first Back press always shows the toast, because the current time minus
     * 0 exceeds 1500.
     */
    private long lastBackPressTime = 0;

    public void toggleCataloguePanel() {
        if (rightPanel.getVisibility() == View.VISIBLE) {
            rightPanel.setVisibility(View.GONE);
        } else {
            rightPanel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each call cancels the previous timer, so the bar hides the given number of seconds after the
     * last key press, not the first.
     */
    public void showMediaControls(int seconds) {
        mediaPlayerControl.setVisibility(View.VISIBLE);

        if (controlsSubscription != null) {
            controlsSubscription.unsubscribe();
            Logger.d("mediaPlayerControl->cancel");
        }

        controlsSubscription = Observable.timer(seconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        hideControls(aLong);
                    }

                    public void hideControls(Long aLong) {
                        mediaPlayerControl.setVisibility(View.GONE);
                        // The timer emits once, so unsubscribing here only releases the finished
                        // subscription.
                        controlsSubscription.unsubscribe();
                        Logger.d("mediaPlayerControl->gone");
                    }
                });
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {

    }

    @Override
    public void onPlaybackCompleted(MediaPlayer mediaPlayer) {

        // What happens next depends on the report: a success goes through RxBus and updateSection,
        // a failure goes straight to showProblemTipOrNext.
        reportWatchStatistics(1);
    }

    public void showProblemTipOrNext() {
        //视频播放完成后显示提示框
        if (playingSection.icon_tag == 2 && playingSection.is_question == 1) {
            if (PreferencesUtil.getBoolean(this, "key_not_tip_do_problems_tip", false)) {
                playNextSection();
            } else {
                problemDialog = new Dialog(this, R.style.Do_Problems_Dialog);
                View view = LayoutInflater.from(this).inflate(R.layout.fragment_do_problems_tip, null);
                Button btnKnow = view.findViewById(R.id.tip_know);
                Button btnNot = view.findViewById(R.id.tip_not);
                try {
                    ApplicationInfo appInfo = this.getPackageManager()
                            .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Reads the CHANNEL meta-data from the manifest. For one channel value the
                    // two_dimension block is hidden and the tip text is set to 15. A missing
                    // meta-data bundle leaves the dialog unchanged.
                    String channel = appInfo.metaData == null ? null : appInfo.metaData.getString("CHANNEL");
                    if (!TextUtils.isEmpty(channel) && channel.equalsIgnoreCase("tmall")) {
                        FrameLayout layout = view.findViewById(R.id.two_dimension);
                        layout.setVisibility(View.GONE);
                        TextView tv = view.findViewById(R.id.tip_tv);
                        tv.setTextSize(15);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                btnKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        problemDialog.dismiss();
                        playNextSection();
                    }
                });

                // Besides moving on, this button stores the preference, so later completions skip
                // the dialog and go straight to playNextSection.
                btnNot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        problemDialog.dismiss();
                        PreferencesUtil.put(CourseMediaPlayerActivity.this, "key_not_tip_do_problems_tip", true);
                        playNextSection();
                    }
                });
                problemDialog.setContentView(view);
                problemDialog.show();
            }
        } else {
            playNextSection();
        }
    }

    private void playNextSection() {
        // Nothing happens until the catalogue has loaded. A logged-in user with a bought course
        // gets any next section; other users get it only if it is an audition section, otherwise
        // the next audition section. When no section is left, the activity finishes.
        if (catalogueAdapter != null) {
            Section section = catalogueAdapter.getNextSection(true);
            if (section != null) {
                if (UserSession.getInstance().isLoggedIn() && currentSection.course.isbuy == 1) {
                    playSection(section);
                } else if (section.audition == 1) {
                    playSection(section);
                } else {
                    section = catalogueAdapter.getNextAuditionSection(true);
                    if (section != null) {
                        playSection(section);
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Uses the same source rule as initViews and starts at position 0. Outside that mode, a
     * section with an empty cc_id starts nothing, so the current video keeps playing.
     */
    private void playSection(Section section) {
        if (AppUtil.isUnicom(this)) {
            if (section.iptv_video_path != null && section.iptv_video_path.endsWith(".mp4")) {
                mediaPlayerFragment.playVideoFrom(section.iptv_video_path, 0);
            } else {
                mediaPlayerFragment.playVideoFrom("http://videos.example/android_zaixianyingyinbofangqi_test_baseline.mp4", 0);
            }
        } else {
            if (!TextUtils.isEmpty(section.cc_id)) {
                mediaPlayerFragment.playVideoFrom(section.cc_id, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a dialog that is still showing, so its window does not outlive the activity.
        if (problemDialog != null) {
            problemDialog.dismiss();
        }
    }

    /**
     * Each progress change is converted to milliseconds, and the seek happens only when the touch
     * stops. For example, progress 250 of max 1000 on a 600000 ms video gives 150000. fromUser is
     * not checked, so the progress set by onProgressUpdate also updates seekTarget.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int seekTarget = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayerFragment.seekTo(seekTarget);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekTarget = (int) ((long) mediaPlayerFragment.getDuration() * progress / seekBar.getMax());
        }
    };

    /**
     * Pending D-pad seek target in milliseconds; 0 means no seek is pending.
     */
    int seekTargetMs = 0;

    @Override
    public void onPlaybackError(MediaPlayer mp, final int what, int extra) {
        // Moves the error display onto the main thread, and bindUntilDestroy drops it once the
        // activity is gone.
        Observable.just(what)
                .compose(bindUntilDestroy())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        showPlaybackError(integer);
                    }

                    public void showPlaybackError(int errCode) {
                        errorTip.setVisibility(View.VISIBLE);
                        String errMsg = "";

                        // For -38 the tip is shown but only logged, and its text is left as it
                        // was. Codes that match no branch set an empty text.
                        if (-38 == errCode) {
                            Logger.json("err code->" + errCode);
                        } else {
                            if (ErrorCode.INVALID_REQUEST.Value() == errCode) {
                                errMsg = "抱歉，视频已被删除，请联系网站管理员";
                            } else if (ErrorCode.NETWORK_ERROR.Value() == errCode) {
                                errMsg = "无法播放此视频，请检查网络状态";
                            } else if (ErrorCode.PROCESS_FAIL.Value() == errCode) {
                                errMsg = "无法播放此视频，请检查帐户信息";
                            } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == errCode) {
                                errMsg = "未知错误";
                            }

                            errorTip.setText(errMsg);
                            Logger.w(errMsg + "err code->" + errCode);
                        }
                    }
                });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A prepared video clears any earlier error tip, hides the control bar and stores the
        // duration, which turns on the D-pad playback keys.
        errorTip.setVisibility(View.GONE);
        videoDuration.setText(TimeUtil.formatDuration(mp.getDuration()));
        mediaPlayerControl.setVisibility(View.GONE);
        videoDurationMs = mp.getDuration();
    }

    @Override
    public void onProgressUpdate(int currentPosition, int duration) {
        playPositionMs = currentPosition;
        playDuration.setText(TimeUtil.formatDuration(currentPosition));
        // Maps position to seek-bar units. For example, max 1000 at 150000 of 600000 ms gives 250.
        // The long cast keeps max times position from overflowing int.
        long progress = (long) skbProgress.getMax() * currentPosition / duration;
        skbProgress.setProgress((int) progress);
    }

    @Override
    public void onVideoStarted(String videoId) {
        // 根据视频 id 更新当前播放的小节
        videoDurationMs = 0;
        // Resetting both values makes the keys wait for onPrepared and keeps the previous video's
        // position out of the start report.
        playPositionMs = 0;
        if (catalogueItems != null) {
            for (ViewItem item : catalogueItems) {
                if (item.itemType == 7) {
                    Section section = (Section) item.model;
                    // Finds the started video by comparing cc_id. If no row matches,
                    // playingSection stays as it was and that section is reported.
                    if (TextUtils.equals(videoId, section.cc_id)) {
                        playingSection = section;
                        break;
                    }
                }
            }
        }
        reportWatchStatistics(2);
    }

    @Override
    public void onCompletionChanged(boolean isComplete) {
        // Only a change to incomplete is reported here; completion is reported by
        // onPlaybackCompleted.
        if (!isComplete)
            reportWatchStatistics(2);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only direct LinearLayout children of the grid, which are its rows, move the border, at
        // scale 1.0.
        if (newFocus != null && newFocus instanceof LinearLayout && newFocus.getParent() == verticalGridView) {
            mainUpView.setFocusView(newFocus, 1.0f);
        }
    }

    @Override
    public void onLoadMore(CommonAdapter.CommonViewHolder holder, int position) {
        // Asks for the next page and builds rows the same way as loadCatalogue, including the
        // playingSection swap.
        pageIndex++;
        ApiClient.getChapters(currentSection.course.id, pageIndex, pageSize)
                .compose(bindLifecycle())
                .map(new Func1<List<Chapter>, Object>() {
                    @Override
                    public Object call(List<Chapter> chapters) {
                        return buildCatalogue(chapters);
                    }

                    public ArrayList<ViewItem> buildCatalogue(List<Chapter> chapters) {
                        ArrayList<ViewItem> items = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            items.add(new ViewItem(6, chapter));

                            for (Section section : chapter.sections) {
                                section.course = currentSection.course;
                                section.chapter = chapter;
                                if (playingSection.id == section.id)
                                    playingSection = section;
                                items.add(new ViewItem(7, section));
                            }
                        }

                        return items;
                    }
                }).subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                onCatalogueLoaded((ArrayList<ViewItem>) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The same page is asked for when the list's end is reached again.
                pageIndex--;
                // The adapter is told the load failed, and the counter goes back so the retry asks
                // for the same page.
                catalogueAdapter.loadFailed();
            }

            public void onCatalogueLoaded(ArrayList<ViewItem> viewItems) {
                catalogueAdapter.appendItems(viewItems);
                // New rows are appended, and the border is repositioned 300 ms later; this is
                // skipped once the activity is finishing.
                mainUpView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            mainUpView.updatePosition();
                    }
                }, 300);
            }

        });
    }
}
