/*
 * Plays one course section named by a VIEW intent and lists the course catalogue in a side panel
 * that the menu key toggles. Course detail is fetched first and the section second; only after
 * both arrive are the player fragment added, the views wired and the first catalogue page
 * requested. Player callbacks keep duration, playProgress and the seek bar current. The D-pad
 * pauses, resumes, or builds up 10 s seek steps that are applied when the key is released. Study
 * records go to the server for logged-in buyers; a completion record posts a SectionHolder on the
 * bus, whose handler refetches that row and then shows the question tip or plays the next section.
 */
package com.qualevia.tv.activites;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.qualevia.tv.models.Course;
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

/**
 * Plays a course section opened through a VIEW intent and shows the course catalogue in a side panel.
 */
public class CourseThirdMediaPlayerActivity extends BaseActivity
        implements ViewTreeObserver.OnGlobalFocusChangeListener, PlaybackListener, LoadMoreAdapter.OnLoadMoreListener {

    public static final String COURSE_KEY = "course_key";
    /**
     * Kept in a field so onDestroy can dismiss it if it is still showing. It is rebuilt each time
     * the tip is needed.
     */
    Dialog problemsTipDialog;
    @Bind(R.id.error_tip)
    TextView errorTip;
    /**
     * Page of the chapter list most recently requested, starting at 1. onLoadMore raises it before
     * its request and lowers it again on failure.
     */
    private int cataloguePage = 1;
    /**
     * Number of chapters asked for per page. Each chapter brings its sections nested inside it, so
     * a page can yield many more than five rows.
     */
    private final int pageSize = 5;
    /**
     * Starts at 0, so the first back press always finds more than 1500 ms elapsed and shows the
     * exit prompt.
     */
    private long lastBackPressTime = 0;
    MainUpView mainUpView;
    /**
     * Parsed from the intent's query parameters. courseId is also the course id that onLoadMore
     * requests pages for.
     */
    long courseId;
    long chapterId;
    long sectionId;
    String sectionName;
    PlayerCatelogueAdapter catalogueAdapter;
    /**
     * Section named by the intent. Its course supplies the first catalogue page's course id and
     * the isbuy check, and it is copied onto every listed section.
     */
    Section launchSection;
    /**
     * Section whose study record is reported and whose id the bus handler and click handler
     * compare against. It is swapped for the catalogue's own instance with the same id, so that
     * refreshed data lands on the listed row.
     */
    private Section playingSection;
    private MediaPlayerFragment mediaPlayerFragment;
    @Bind(R.id.media_player)
    FrameLayout mediaPlayer;
    @Bind(R.id.media_player_control)
    RelativeLayout mediaPlayerControl;
    private Subscription controlHideSubscription;
    @Bind(R.id.playDuration)
    TextView playDuration;
    @Bind(R.id.player_state)
    ImageView playerState;
    @Bind(R.id.catalogue_list)
    VerticalGridView verticalGridView;
    @Bind(R.id.right_panel)
    LinearLayout rightPanel;
    @Bind(R.id.skbProgress)
    SeekBar skbProgress;
    @Bind(R.id.videoDuration)
    TextView videoDuration;
    @Bind(R.id.video_name)
    TextView videoName;
    /**
     * Catalogue rows, where type 6 holds a Chapter and type 7 holds a Section. It is null until
     * the first page arrives, which is why the bus handler and onVideoStarted check it.
     */
    private List<ViewItem> catalogueItems;
    /**
     * Video length in ms, set by onPrepared and reset to 0 by onVideoStarted. While it is 0,
     * dispatchKeyEvent ignores the playback keys.
     */
    private int duration;
    /**
     * Last reported position in ms. submitStudyRecord sends it in seconds.
     */
    private int playProgress;
    /**
     * Seek target in ms built up by left and right presses, with 0 meaning nothing is pending.
     * Releasing either key applies it and resets it to 0.
     */
    int pendingSeekOffset = 0;
    /**
     * Converts the bar position to milliseconds on every change, but only seeks when a touch drag
     * ends.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int seekProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The long cast keeps the product from overflowing int. For example, 3,600,000 ms ×
            // 1000 is 3.6e9, and dividing by a max of 1000 gives 3,600,000.
            seekProgress = (int) ((long) mediaPlayerFragment.getDuration() * progress / seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayerFragment.seekTo(seekProgress);
        }
    };

    /**
     * Keeps the screen on while this window is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void initViews() {
        UserSession.getInstance().autoLogin(this);
        // Only a VIEW intent that carries data is handled. Any other launch leaves the screen
        // without a player or catalogue.
        if (TextUtils.equals(Intent.ACTION_VIEW, getIntent().getAction())) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                courseId = Integer.valueOf(uri.getQueryParameter("courseId"));
                chapterId = Integer.valueOf(uri.getQueryParameter("chapterId"));
                sectionId = Integer.valueOf(uri.getQueryParameter("sectionId"));
                // This name from the intent is the title shown later, not the name of the section
                // the server returns.
                sectionName = uri.getQueryParameter("name");


                // Logged-out users fetch with user id 0. The section gets the linked course and
                // chapter, which the catalogue and the study records read.
                final long uid = UserSession.getInstance().isLoggedIn() ? UserSession.getInstance()
                        .getCurrentUser().user_id : 0L;
                // flatMap makes the section request wait for the course. The section is seeded
                // with that course and a chapter holding only the intent's chapter id.
                ApiClient.getCourseDetail(uid, courseId).flatMap(new Func1<Course, Observable<Section>>() {
                    @Override
                    public Observable<Section> call(Course course) {
                        Section linked = new Section();
                        linked.course = course;
                        linked.chapter = new Chapter();
                        linked.chapter.lecture_id = chapterId;
                        return ApiClient.fetchSection(uid, courseId, chapterId, sectionId, linked);
                    }
                }).compose(bindLifecycle())
                        .subscribe(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onSectionLoaded((Section) o);
                            }

                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(e.getMessage());
                            }

                            // The player, launchSection and playingSection are set here, and the
                            // catalogue load and bus subscription start only after them. The code
                            // that follows relies on all three being non-null.
                            void onSectionLoaded(Section section) {
                                launchSection = section;
                                playingSection = section;
                                mediaPlayerFragment = MediaPlayerFragment.newInstance(section.cc_id);
                                mediaPlayerFragment.setListener(CourseThirdMediaPlayerActivity.this);
                                getSupportFragmentManager().beginTransaction()
                                        .add(R.id.media_player, mediaPlayerFragment).commit();
                                videoName.setText(sectionName);
                                // Both time labels start at zero; onPrepared and onProgressUpdate
                                // fill them in later.
                                playDuration.setText(TimeUtil.formatDuration(0));
                                videoDuration.setText(TimeUtil.formatDuration(0));
                                skbProgress.setOnSeekBarChangeListener(seekBarListener);
                                // Lets onGlobalFocusChanged move the highlight as focus moves
                                // through the panel.
                                rightPanel.getViewTreeObserver().addOnGlobalFocusChangeListener(
                                        CourseThirdMediaPlayerActivity.this);
                                // Focus highlight drawn over the catalogue grid;
                                // onGlobalFocusChanged tells it which row to frame.
                                mainUpView = new MainUpView(getActivity(), rightPanel);
                                mainUpView.setShadowDrawable(null);
                                mainUpView.setUpRectResource(R.drawable.ic_course_border);
                                mainUpView.setDrawUpRectPadding(15);
                                mainUpView.attachRecyclerView(verticalGridView);

                                loadCatalogue();

                                // Receives the SectionHolder that submitStudyRecord posts after a
                                // completion record. The subscription lasts until the activity is
                                // destroyed.
                                RxBus.getInstance().toObservable(SectionHolder.class).compose(bindUntilDestroy())
                                        .subscribe(new Action1<SectionHolder>() {
                                            @Override
                                            public void call(SectionHolder holder) {
                                                onSectionHolder(holder);
                                            }

                                            void onSectionHolder(SectionHolder holder) {
                                                // The event is ignored if it has no section, the
                                                // user is logged out, or the catalogue has not
                                                // loaded. Nothing advances in any of those cases.
                                                if (holder.section == null) return;
                                                if (!UserSession.getInstance().isLoggedIn()) return;
                                                if (catalogueItems == null) return;
                                                for (int i = 0; i < catalogueItems.size(); i++) {
                                                    final ViewItem item = catalogueItems.get(i);
                                                    // Only type 7 rows hold Sections. Chapter rows are
                                                    // skipped.
                                                    if (item.itemType == 7) {
                                                        final Section listed = (Section) item.model;
                                                        if (listed.id == holder.section.id) {
                                                            final int position = i;
                                                            // Refetches the listed row with its own object as
                                                            // the seed. A failure is silently dropped and
                                                            // playback does not advance.
                                                            ApiClient.fetchSection(UserSession.getInstance()
                                                                            .getCurrentUser().user_id, listed.course.id,
                                                                    listed.chapter.lecture_id, listed.id,
                                                                    listed).compose(bindLifecycle()).subscribe(new Subscriber() {
                                                                @Override
                                                                public void onNext(Object o) {
                                                                    onSectionUpdated((Section) o);
                                                                }

                                                                @Override
                                                                public void onCompleted() {
                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                }

                                                                // Replaces the row model with the fresh copy so the
                                                                // row shows its new state, then moves on, unless the
                                                                // user has picked another section meanwhile.
                                                                void onSectionUpdated(Section section) {
                                                                    item.model = section;
                                                                    catalogueAdapter.notifyItemChanged(position);
                                                                    if (playingSection.id == section.id) {
                                                                        playingSection = section;
                                                                        showProblemsTipOrNext();
                                                                    }
                                                                }
                                                            });

                                                            // Stops at the first row with a matching id, so only
                                                            // one refetch is made per event.
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }

                        });

            }
        }
    }

    /**
     * Requests the current page, which is 1 when called from onSectionLoaded, for the launch
     * section's course, then flattens it into rows and builds the adapter.
     */
    private void loadCatalogue() {
        ApiClient.getChapters(launchSection.course.id, cataloguePage, pageSize).compose(bindLifecycle())
                .map(new Func1<List<Chapter>, ArrayList<ViewItem>>() {
                    @Override
                    public ArrayList<ViewItem> call(List<Chapter> chapters) {
                        return toViewItems(chapters);
                    }

                    // Flattens chapters into rows, each chapter followed by its sections. For
                    // example, chapter A with two sections and chapter B with one give [6:A, 7, 7,
                    // 6:B, 7].
                    ArrayList<ViewItem> toViewItems(List<Chapter> chapters) {
                        ArrayList<ViewItem> items = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            items.add(new ViewItem(6, chapter));

                            for (Section section : chapter.sections) {
                                // Each section gets the course and its chapter, which
                                // submitStudyRecord and the bus refetch read ids from.
                                section.course = launchSection.course;
                                section.chapter = chapter;
                                // Rebinds playingSection to the listed instance so later row
                                // updates and id checks act on the same object.
                                if (playingSection.id == section.id) {
                                    playingSection = section;
                                }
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

            void onCatalogueLoaded(ArrayList<ViewItem> items) {
                catalogueItems = items;
                catalogueAdapter = new PlayerCatelogueAdapter(catalogueItems, launchSection);
                catalogueAdapter.setOnLoadMoreListener(CourseThirdMediaPlayerActivity.this);
                catalogueAdapter.setOnSectionClickListener(new PlayerCatelogueAdapter.OnSectionClickListener() {
                    @Override
                    public void onSectionClick(int index, Section section) {
                        // Clicking the section already playing does nothing.
                        if (playingSection != null && playingSection.id == section.id) {
                            return;
                        }
                        catalogueAdapter.selectItem(index);
                        // A record is sent only if playback is running when the user switches. It
                        // is status 1 if the fragment reports completion, and 2 otherwise.
                        if (mediaPlayerFragment.isPlaying()) {
                            submitStudyRecord(mediaPlayerFragment.isCompleted() ? 1 : 2);
                        }

                        // playingSection is not changed here; onVideoStarted sets it once the new
                        // video starts, by matching cc_id.
                        playSection(section);
                    }
                });
                verticalGridView.setAdapter(catalogueAdapter);
                verticalGridView.setSelectedPosition(catalogueAdapter.getSelectedPosition());
            }

        });
    }

    /**
     * Status 1 is sent on completion and status 2 on start, on switching, or when
     * onCompletionChanged reports false. Records are sent only for a logged-in user whose launch
     * course has isbuy 1.
     */
    private void submitStudyRecord(final int status) {
        if (UserSession.getInstance().isLoggedIn() && launchSection.course.isbuy == 1) {
            // Captured now so the log and the refresh name the section that was reported.
            final Section reported = playingSection;
            // Progress goes out in whole seconds, or 0 when it is unset or past the duration. For
            // example, 125400 ms of a 600000 ms video sends 125.
            ApiClient.getExamResult(UserSession.getInstance().getCurrentUser().user_id,
                    playingSection.course.id, playingSection.id, playingSection.chapter.lecture_id,
                    status,
                    playProgress > 0 && playProgress <= duration ? playProgress / 1000 : 0)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiSubscriber<int[]>() {
                @Override
                public void onNext(int[] ints) {
                    onResult(ints);
                }

                // Status 2 results only log. Advancing waits for the bus handler's refetch.
                void onResult(int[] result) {
                    Logger.i(reported.name + " 视频统计成功");
                    // A completion record triggers the refetch in the SectionHolder handler, which
                    // then advances if that section still plays.
                    if (status == 1) {
                        RxBus.getInstance().post(new SectionHolder(reported));
                    }
                }

                @Override
                protected void onApiError(ApiException e) {
                    // A failed completion record still moves playback on, skipping the refetch.
                    if (status == 1) showProblemsTipOrNext();
                }

                @Override
                public void onCompleted() {
                }
            });
        } else {
            // Users outside the buyer path get no record. When a preview section (audition 1)
            // completes, playback moves to the next one directly.
            if (playingSection.audition == 1 && status == 1) {
                playNextSection();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_media_player;
    }

    /**
     * Playback keys count only while the panel is hidden and a duration is known. Menu and back
     * are checked afterward for every event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (rightPanel.getVisibility() != View.VISIBLE && duration > 0) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Enter and center toggle pause and resume. The pause icon stays visible while
                // paused and is hidden 300 ms after resuming.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    playerState.setImageResource(R.mipmap.ic_play_pause);
                    if (mediaPlayerFragment.isPlaying()) {
                        playerState.setVisibility(View.VISIBLE);
                        mediaPlayerFragment.pause();
                    } else {
                        mediaPlayerFragment.resume();
                        Observable.timer(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers
                                .mainThread()).subscribe(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                hidePlayerState(aLong);
                            }

                            void hidePlayerState(Long aLong) {
                                playerState.setVisibility(View.GONE);
                                Logger.d("playerState->gone");
                            }
                        });
                    }
                    // Each playback key re-shows the controls and restarts their 5 s hide timer.
                    showMediaControlFor(5);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    Logger.d("down-->left");
                    playerState.setVisibility(View.VISIBLE);
                    playerState.setImageResource(R.mipmap.ic_play_backup);
                    // Starts from the current position when nothing is pending, then steps back 10
                    // s. For example, at 65000 ms the target becomes 55000.
                    if (pendingSeekOffset <= 0) {
                        pendingSeekOffset = mediaPlayerFragment.getCurrentPosition();
                    }
                    pendingSeekOffset -= 10 * 1000;
                    // With a max of 1000 and a duration of 600000 ms, a 55000 ms target marks 91
                    // on the secondary bar. The long cast keeps the product from overflowing int.
                    int progress = (int) ((long) skbProgress.getMax() * pendingSeekOffset / duration);
                    // Targets before the start leave the secondary bar unchanged.
                    if (progress > 0) {
                        skbProgress.setSecondaryProgress(progress);
                    }
                    showMediaControlFor(5);

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    playerState.setVisibility(View.VISIBLE);
                    playerState.setImageResource(R.mipmap.ic_play_forward);
                    // Starts from the current position when nothing is pending, then steps forward
                    // 10 s per press. Held keys repeat ACTION_DOWN, so the step is added on each
                    // repeat.
                    if (pendingSeekOffset == 0) {
                        pendingSeekOffset = mediaPlayerFragment.getCurrentPosition();
                    }
                    pendingSeekOffset += 10 * 1000;
                    int progress = (int) ((long) skbProgress.getMax() * pendingSeekOffset / duration);
                    if (progress > 0) {
                        skbProgress.setSecondaryProgress(progress);
                    }
                    showMediaControlFor(5);
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        Logger.d("up-->" + pendingSeekOffset);
                        // The target is clamped on release. At or below 0 it seeks to 0, inside
                        // the video it seeks to the target, and at or past the end it seeks to one
                        // second before the end, such as 599000 for 600000.
                        if (pendingSeekOffset <= 0) {
                            mediaPlayerFragment.seekTo(0);
                            pendingSeekOffset = 0;
                        } else if (pendingSeekOffset > 0 && pendingSeekOffset < duration) {
                            mediaPlayerFragment.seekTo(pendingSeekOffset);
                            pendingSeekOffset = 0;
                        } else {
                            mediaPlayerFragment.seekTo(duration - 1000);
                            pendingSeekOffset = 0;
                        }
                        // Hides the seek icon 500 ms after the key is released.
                        Observable.timer(500L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers
                                .mainThread())
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long aLong) {
                                        hidePlayerState(aLong);
                                    }

                                    void hidePlayerState(Long aLong) {
                                        playerState.setVisibility(View.GONE);
                                        Logger.d("playerState->gone");
                                    }
                                });
                        break;
                    }
                }
            }
        }
        // Menu always toggles the panel. Back closes the panel if it is open.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                toggleRightPanel();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && rightPanel.getVisibility() == View.VISIBLE) {
                toggleRightPanel();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A back press more than 1.5 s after the last prompt shows the prompt again and is
                // consumed. A second press within 1.5 s falls through to the default handling.
                if ((System.currentTimeMillis() - lastBackPressTime) > 1500) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToast("再次点击退出视频播放");
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void toggleRightPanel() {
        if (rightPanel.getVisibility() == View.VISIBLE) {
            rightPanel.setVisibility(View.GONE);
        } else {
            rightPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any earlier hide timer before starting a new one, so repeated presses extend the
     * controls' life. For example, presses at 0 s and 3 s with 5 s each hide them at 8 s.
     */
    public void showMediaControlFor(int seconds) {
        mediaPlayerControl.setVisibility(View.VISIBLE);

        if (controlHideSubscription != null) {
            controlHideSubscription.unsubscribe();
            Logger.d("mediaPlayerControl->cancel");
        }

        controlHideSubscription = Observable.timer(seconds, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        hideMediaControl(aLong);
                    }

                    void hideMediaControl(Long aLong) {
                        mediaPlayerControl.setVisibility(View.GONE);
                        // Releases this timer once it has fired.
                        controlHideSubscription.unsubscribe();
                        Logger.d("mediaPlayerControl->gone");
                    }
                });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPlaybackCompleted(MediaPlayer mp) {
        // Reports completion. For buyers, the advance then happens through the bus handler or
        // through the error path.
        submitStudyRecord(1);
    }

    /**
     * Sections with icon_tag 2 and is_question 1 show a tip dialog before moving on, unless the
     * user has turned the tip off. All other sections advance at once.
     */
    public void showProblemsTipOrNext() {
        if (playingSection.icon_tag == 2 && playingSection.is_question == 1) {
            if (PreferencesUtil.getBoolean(this, "key_not_tip_do_problems_tip", false)) {
                playNextSection();
            } else {
                problemsTipDialog = new Dialog(this, R.style.Do_Problems_Dialog);
                View contentView = LayoutInflater.from(this).inflate(R.layout.fragment_do_problems_tip, null);
                Button tipKnow = contentView.findViewById(R.id.tip_know);
                Button tipNot = contentView.findViewById(R.id.tip_not);
                try {
                    // A specific CHANNEL value in the manifest metadata hides the two_dimension
                    // frame and sets the tip text to 15 sp. Missing metadata leaves the layout as
                    // inflated.
                    ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    String channelValue = info.metaData == null ? null : info.metaData.getString("CHANNEL");
                    if (!TextUtils.isEmpty(channelValue) && channelValue.equalsIgnoreCase("tmall")) {
                        FrameLayout frameLayout = contentView.findViewById(R.id.two_dimension);
                        frameLayout.setVisibility(View.GONE);
                        TextView tipText = contentView.findViewById(R.id.tip_tv);
                        tipText.setTextSize(15);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // Only printed; the dialog is still shown without the channel change.
                    e.printStackTrace();
                }
                tipKnow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        problemsTipDialog.dismiss();
                        playNextSection();
                    }
                });
                // Both buttons advance. This one also stores the flag, so later calls skip the
                // dialog.
                tipNot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        problemsTipDialog.dismiss();
                        PreferencesUtil.put(CourseThirdMediaPlayerActivity.this, "key_not_tip_do_problems_tip", true);
                        playNextSection();
                    }
                });
                problemsTipDialog.setContentView(contentView);
                problemsTipDialog.show();
            }
        } else {
            playNextSection();
        }
    }

    /**
     * Needs the catalogue to be loaded and returns without effect before then. When no section
     * follows, the activity finishes.
     */
    private void playNextSection() {
        if (catalogueAdapter == null) return;

        Section next = catalogueAdapter.getNextSection(true);
        if (next == null) {
            finish();
        } else {
            // Buyers play whatever section comes next. Others may only play sections with audition
            // 1, searching ahead for one and finishing if none is found.
            if (UserSession.getInstance().isLoggedIn() && launchSection.course.isbuy == 1) {
                playSection(next);
            } else {
                if (next.audition == 1) {
                    playSection(next);
                } else {
                    Section audition = catalogueAdapter.getNextAuditionSection(true);
                    if (audition != null) {
                        playSection(audition);
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * When AppUtil.isUnicom holds, the section's iptv_video_path is used if it ends in .mp4, and a
     * fixed mp4 address is used otherwise. Elsewhere cc_id is passed, and an empty cc_id plays
     * nothing.
     */
    private void playSection(Section section) {
        if (AppUtil.isUnicom(this)) {
            if (section.iptv_video_path != null && section.iptv_video_path.endsWith(".mp4"))
                mediaPlayerFragment.playVideoFrom(section.iptv_video_path, 0);
            else
                mediaPlayerFragment.playVideoFrom("http://media.example/android_zaixianyingyinbofangqi_test_baseline.mp4", 0);
        } else if (!TextUtils.isEmpty(section.cc_id))
            mediaPlayerFragment.playVideoFrom(section.cc_id, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the tip dialog if one was ever built, so it is not left attached to a
        // destroyed window.
        if (problemsTipDialog != null) problemsTipDialog.dismiss();
    }

    @Override
    public void onPlaybackError(MediaPlayer mp, int what, int extra) {
        // Moves the error to the main thread. It is dropped if it arrives after the activity is
        // destroyed.
        Observable.just(what).compose(bindUntilDestroy()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        showError(integer);
                    }

                    void showError(Integer integer) {
                        errorTip.setVisibility(View.VISIBLE);
                        String hint = "";
                        // Code -38 is only logged, and the tip text is left as it was. A code
                        // matching none of these branches sets an empty hint.
                        if (-38 == integer) {
                            Logger.json("err code->" + integer);
                            return;
                        } else if (ErrorCode.INVALID_REQUEST.Value() == integer) {
                            hint = "抱歉，视频已被删除，请联系网站管理员";
                        } else if (ErrorCode.NETWORK_ERROR.Value() == integer) {
                            hint = "无法播放此视频，请检查网络状态";
                        } else if (ErrorCode.PROCESS_FAIL.Value() == integer) {
                            hint = "无法播放此视频，请检查帐户信息";
                        } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == integer) {
                            hint = "未知错误";
                        }
                        errorTip.setText(hint);
                        Logger.w(hint + "err code->" + integer);
                    }
                });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A fresh video hides the error and the controls, and stores the duration that enables key
        // seeking.
        errorTip.setVisibility(View.GONE);

        videoDuration.setText(TimeUtil.formatDuration(mp.getDuration()));
        mediaPlayerControl.setVisibility(View.GONE);
        this.duration = mp.getDuration();
    }

    /**
     * Maps the position onto the bar. For example, 150000 of 600000 ms with a max of 1000 sets the
     * bar to 250.
     */
    @Override
    public void onProgressUpdate(int progress, int duration) {
        this.playProgress = progress;
        playDuration.setText(TimeUtil.formatDuration(progress));
        long newProgress = (long) skbProgress.getMax() * progress / duration;
        skbProgress.setProgress((int) newProgress);
    }

    /**
     * Resets duration and progress for the new video and points playingSection at the row whose
     * cc_id matches. If no row matches, playingSection stays as it was, and status 2 is reported
     * either way.
     */
    @Override
    public void onVideoStarted(String videoId) {
        this.duration = 0;
        this.playProgress = 0;
        if (catalogueItems != null) {
            for (ViewItem item : catalogueItems) {
                if (item.itemType == 7) {
                    Section section = (Section) item.model;
                    if (TextUtils.equals(videoId, section.cc_id)) {
                        playingSection = section;
                        break;
                    }
                }
            }
        }
        submitStudyRecord(2);
    }

    /**
     * Only a transition to not completing reports status 2.
     */
    @Override
    public void onCompletionChanged(boolean isCompleting) {
        if (!isCompleting) {
            submitStudyRecord(2);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only LinearLayout rows that are direct children of the grid move the highlight. Focus
        // elsewhere leaves it in place.
        if (newFocus != null && newFocus instanceof LinearLayout) {
            if (newFocus.getParent() == verticalGridView) {
                mainUpView.setFocusView(newFocus, 1.0F);
            }
        }
    }

    /**
     * Requests the next page for the intent's courseId. The page number is raised first so that
     * the error path can roll it back.
     */
    @Override
    public void onLoadMore(CommonAdapter.CommonViewHolder holder, int position) {
        cataloguePage++;
        ApiClient.getChapters(courseId, cataloguePage, pageSize).compose(bindLifecycle())
                .map(new Func1<List<Chapter>, ArrayList<ViewItem>>() {
                    @Override
                    public ArrayList<ViewItem> call(List<Chapter> chapters) {
                        return toViewItems(chapters);
                    }

                    // Same flattening as the first page: each chapter row is followed by its
                    // section rows, which get the course and chapter, and playingSection is
                    // rebound on an id match.
                    ArrayList<ViewItem> toViewItems(List<Chapter> chapters) {
                        ArrayList<ViewItem> items = new ArrayList<>();
                        for (Chapter chapter : chapters) {
                            items.add(new ViewItem(6, chapter));

                            for (Section section : chapter.sections) {
                                section.course = launchSection.course;
                                section.chapter = chapter;
                                if (playingSection.id == section.id) {
                                    playingSection = section;
                                }
                                items.add(new ViewItem(7, section));
                            }
                        }
                        return items;
                    }
                })
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onMoreItemsLoaded((ArrayList<ViewItem>) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same page is asked for when the list's end is reached again.
                        cataloguePage--;
                        catalogueAdapter.loadFailed();
                    }

                    void onMoreItemsLoaded(ArrayList<ViewItem> items) {
                        catalogueAdapter.appendItems(items);
                        // Waits 300 ms for the new rows to lay out before repositioning the
                        // highlight, and skips the update if the activity is finishing.
                        mainUpView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    mainUpView.updatePosition();
                                }
                            }
                        }, 300);
                    }
                });
    }
}
