/*
 * Runs a full-screen video player for a TV remote: it hosts a MediaPlayerFragment in the
 * media_player container, receives its callbacks through PlaybackListener, and drives the time
 * labels, progress bar and play-state icon from them. In the isUnicom case one video comes from
 * the intent. Otherwise a course id comes from a deep-link URI or a Course extra, its sections are
 * loaded, the first one plays, and all of them fill a side catalogue that can start another
 * section or moves to the next on completion. D-pad keys pause, resume and seek in 10-second steps
 * applied on key release, but only once onPrepared has set a positive duration and while the side
 * panel is hidden. RxJava timers hide the control bar and the icon after a delay.
 */
package com.qualevia.tv.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.common.util.TimeUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.activites.BaseActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.Section;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.PlayerRecommendCatelogueAdapter;
import com.qualevia.tv.views.widgets.MainUpView;
import com.bokecc.sdk.mobile.exception.ErrorCode;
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
 * Shared state ties the callbacks to the key handling: duration is set by onPrepared and zeroed by
 * onVideoStarted, pendingSeek builds up across held d-pad events, and currentSection follows the
 * catalogue.
 */
public class MediaPlayerActivity extends BaseActivity implements ViewTreeObserver.OnGlobalFocusChangeListener, PlaybackListener {
    /**
     * CCVIDEO_KEY carries a serializable Course and UNICOMVIDEO_KEY a serializable UnicomVideo;
     * initViews reads only one of them, depending on AppUtil.isUnicom.
     */
    public static final String CCVIDEO_KEY = "ccvideo_key";
    public static final String UNICOMVIDEO_KEY = "unicomvideo_key";
    @Bind(R.id.media_player)
    FrameLayout mediaPlayer;
    @Bind(R.id.video_name)
    TextView videoName;
    @Bind(R.id.playDuration)
    TextView playDuration;
    @Bind(R.id.skbProgress)
    SeekBar skbProgress;
    @Bind(R.id.videoDuration)
    TextView videoDuration;
    @Bind(R.id.media_player_control)
    RelativeLayout mediaPlayerControl;
    @Bind(R.id.player_state)
    ImageView playerState;
    /**
     * Set only in the isUnicom branch of initViews, where its videoPath starts the fragment and
     * its name becomes the title.
     */
    UnicomVideo unicomVideo;
    @Bind(R.id.catalogue_list)
    VerticalGridView verticalGridView;
    /**
     * Stays null when the screen is opened from a deep-link URI, because the id and title then
     * come from query parameters.
     */
    Course course;
    /**
     * Created only after sections load; while it is null, onPlaybackCompleted does nothing.
     */
    PlayerRecommendCatelogueAdapter catalogueAdapter;
    @Bind(R.id.right_panel)
    LinearLayout rightPanel;
    /**
     * Draws the border over focused catalogue rows; it is created only in the non-isUnicom path,
     * the only path that registers the focus listener using it.
     */
    MainUpView mainUpView;
    boolean longPress;
    /**
     * Created in initViews for isUnicom, or in showSections once sections arrive; the duration > 0
     * guard keeps the key handlers from reaching it before the fragment reports onPrepared.
     */
    private MediaPlayerFragment playerFragment;
    /**
     * Pending auto-hide timer for the control bar; showControlsFor replaces it, so only the latest
     * call's timer can hide the bar.
     */
    private Subscription hideSubscription;
    /**
     * Video length in milliseconds from MediaPlayer.getDuration; zero before onPrepared and after
     * onVideoStarted, which turns off the remote's pause and seek keys.
     */
    private int duration;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 1500 ms
     * of it is passed on.
     */
    private long lastBackPressTime = 0;
    /**
     * Section now playing; onSectionClick compares ids with it to skip restarting the same
     * section, and playNextOrFinish moves it forward.
     */
    private Section currentSection;

    /**
     * While the panel is VISIBLE, dispatchKeyEvent skips the player key handling, leaving the
     * d-pad to normal view handling in the list.
     */
    public void toggleRightPanel() {
        if (rightPanel.getVisibility() == View.VISIBLE) {
            rightPanel.setVisibility(View.GONE);
        } else {
            rightPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only catalogue rows, which are LinearLayout direct children of verticalGridView, get the
        // border; other focus changes are ignored.
        if (newFocus != null) {
            if (newFocus instanceof LinearLayout && newFocus.getParent() == verticalGridView) {
                mainUpView.setFocusView(newFocus, 1f);

            }
        }
    }

    @Override
    public void initViews() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮
        // The isUnicom branch plays one video straight away and sets up no catalogue, focus border
        // or section loading.
        if (AppUtil.isUnicom(this)) {
            unicomVideo = (UnicomVideo) getIntent().getSerializableExtra(UNICOMVIDEO_KEY);
            playerFragment = MediaPlayerFragment.newInstance(unicomVideo.videoPath);
            playerFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.media_player, playerFragment).commit();
            skbProgress.setOnSeekBarChangeListener(seekBarListener);
            videoName.setText(unicomVideo.name);
        } else {
            long courseId = 0;
            String videoTitle = null;
            Uri uri = getIntent().getData();
            // A deep-link URI comes first: it triggers autoLogin and supplies courseId and
            // courseName as query parameters; Long.valueOf throws NumberFormatException if
            // courseId is absent or not a number.
            if (uri != null) {
                UserSession.getInstance().autoLogin(this);
                courseId = Long.valueOf(uri.getQueryParameter("courseId"));
                videoTitle = uri.getQueryParameter("courseName");
            } else {
                // Without a URI the Course extra is required, since its id and name are read
                // directly.
                course = (Course) getIntent().getSerializableExtra(CCVIDEO_KEY);
                courseId = course.id;
                videoTitle = course.name;
            }

            // A global focus listener sees focus changes anywhere in the window, which is why
            // onGlobalFocusChanged filters for catalogue rows.
            rightPanel.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
            mainUpView = new MainUpView(this, rightPanel);
            mainUpView.setShadowDrawable(null);
            mainUpView.setUpRectResource(R.drawable.ic_course_border);
            mainUpView.setDrawUpRectPadding(15);
            mainUpView.attachRecyclerView(verticalGridView);

            // Fetches the course's sections, wraps each in a ViewItem tagged 7 for the adapter,
            // and hands the list to showSections; a failure only shows its message as a toast.
            ApiClient.getSections(courseId, 0, 0).compose(bindLifecycle()).map(new Func1<List<Section>, ArrayList<ViewItem>>() {
                @Override
                public ArrayList<ViewItem> call(List<Section> sections) {
                    return toViewItems(sections);
                }

                public ArrayList<ViewItem> toViewItems(List<Section> sections) {
                    ArrayList<ViewItem> items = new ArrayList<>();
                    for (Section section : sections) {
                        items.add(new ViewItem(7, section));
                    }
                    return items;
                }
            }).subscribe(new Subscriber<ArrayList<ViewItem>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    showToast(e.getMessage());
                }

                @Override
                public void onNext(ArrayList<ViewItem> viewItems) {
                    showSections(viewItems);
                }

                public void showSections(ArrayList<ViewItem> sections) {
                    // An empty list, or an error (told in a toast), leaves the screen with titles
                    // but no player and no catalogue.
                    if (sections != null && sections.size() > 0) {
                        // The first section is played and marked selected in the adapter, and
                        // currentSection is set before any click, so clicking that row is ignored.
                        Section firstSection = (Section) sections.get(0).model;
                        currentSection = firstSection;
                        playerFragment = MediaPlayerFragment.newInstance(firstSection.cc_id);
                        playerFragment.setListener(MediaPlayerActivity.this);
                        getSupportFragmentManager().beginTransaction().add(R.id.media_player, playerFragment).commit();
                        // The seek bar listener is attached only once the fragment exists, because
                        // its callbacks call into playerFragment.
                        skbProgress.setOnSeekBarChangeListener(seekBarListener);
                        catalogueAdapter = new PlayerRecommendCatelogueAdapter(sections, firstSection);
                        catalogueAdapter.setOnSectionClickListener(new PlayerRecommendCatelogueAdapter.OnSectionClickListener() {
                            @Override
                            public void onSectionClick(int position, Section sectionItem) {
                                // Clicking the section already playing does nothing; any other
                                // section becomes selected and plays from position 0 in the same
                                // fragment.
                                if (currentSection == null || currentSection.id != sectionItem.id) {
                                    catalogueAdapter.selectItem(position);
                                    currentSection = sectionItem;
                                    playerFragment.playVideoFrom(sectionItem.cc_id, 0);
                                }
                            }
                        });
                        verticalGridView.setAdapter(catalogueAdapter);
                        verticalGridView.setSelectedPosition(catalogueAdapter.getSelectedPosition());
                    }

                }
            });
            videoName.setText(videoTitle);
        }
        // Both time labels show zero until onPrepared and onProgressUpdate fill them in.
        playDuration.setText(TimeUtil.formatDuration(0));
        videoDuration.setText(TimeUtil.formatDuration(0));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_media_player;
    }

    //手动定时(5s)显示和隐藏控制条


    int pendingSeek = 0;
    /**
     * Maps seek-bar progress to a position and seeks only when touch tracking stops; pendingSeek,
     * just above, is the separate millisecond accumulator used by the d-pad seek.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int seekTarget = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The long cast keeps duration * progress from overflowing int; for example, a 600000
            // ms video at progress 250 of max 1000 gives 600000*250/1000 = 150000 ms.
            seekTarget = (int) ((long) playerFragment.getDuration() * progress / seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the last computed target is used, so a drag seeks once on release, not on every
            // change.
            playerFragment.seekTo(seekTarget);

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getRepeatCount() == 0) {
                    event.startTracking();
                    longPress = false;
                } else {
                    longPress = true;
                }

                break;

            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        if (rightPanel.getVisibility() != View.VISIBLE) {
            if (duration > 0) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Center or enter toggles play: pausing shows the pause icon and leaves it up,
                    // while resuming hides it 300 ms later on the main thread. Either way the
                    // control bar shows for 5 seconds.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        playerState.setImageResource(R.mipmap.ic_play_pause);
                        if (playerFragment.isPlaying()) {
                            playerState.setVisibility(View.VISIBLE);
                            playerFragment.pause();
                        } else {
                            playerFragment.resume();
                            Observable.timer(300L, TimeUnit.MILLISECONDS)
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

                        showControlsFor(5);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        Logger.d("down-->left");
                        playerState.setVisibility(View.VISIBLE);
                        playerState.setImageResource(R.mipmap.ic_play_backup);
                        // pendingSeek holds the target in ms across repeated down events of a held
                        // key, restarting from the current position when it is zero or below and
                        // dropping 10000 ms per event; for example, at 120000 ms three left events
                        // give 90000.
                        if (pendingSeek <= 0) {
                            pendingSeek = playerFragment.getCurrentPosition();
                        }
                        pendingSeek -= 10000;
                        // Secondary progress previews the target on the bar; for example, max
                        // 1000, duration 600000 and pendingSeek 90000 give 1000*90000/600000 =
                        // 150. A value of zero or less leaves the previous preview in place.
                        int secondaryProgress = (int) ((long) skbProgress.getMax() * pendingSeek / duration);
                        if (secondaryProgress > 0) {
                            skbProgress.setSecondaryProgress(secondaryProgress);
                        }
                        showControlsFor(5);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        playerState.setVisibility(View.VISIBLE);
                        playerState.setImageResource(R.mipmap.ic_play_forward);
                        // Right restarts from the current position only when pendingSeek is
                        // exactly zero, so a held key keeps adding 10000 ms, even past the
                        // duration, until release.
                        if (pendingSeek == 0) {
                            pendingSeek = playerFragment.getCurrentPosition();
                        }
                        pendingSeek += 10000;
                        int secondaryProgress = (int) ((long) skbProgress.getMax() * pendingSeek / duration);
                        if (secondaryProgress > 0) {
                            skbProgress.setSecondaryProgress(secondaryProgress);
                        }
                        showControlsFor(5);
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            Logger.d("up-->" + pendingSeek);


                            // On release the built-up target is applied and cleared: zero or below
                            // seeks to 0, a value inside the video seeks there, and one at or past
                            // the end seeks to duration - 1000; for example, duration 600000 and
                            // pendingSeek 610000 seek to 599000.
                            if (pendingSeek <= 0) {
                                playerFragment.seekTo(0);
                                pendingSeek = 0;
                            } else if (pendingSeek > 0 && pendingSeek < duration) {
                                playerFragment.seekTo(pendingSeek);
                                pendingSeek = 0;
                            } else {
                                //播放完成
                                playerFragment.seekTo(duration - 1000);
                                pendingSeek = 0;
                            }
                            // The direction icon is hidden 500 ms after release, on the main
                            // thread.
                            Observable.timer(500L, TimeUnit.MILLISECONDS)
                                    .subscribeOn(Schedulers.computation())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            hidePlayerState(aLong);
                                        }

                                        public void hidePlayerState(Long aLong) {
                                            playerState.setVisibility(View.GONE);
                                        }
                                    });


                            break;
                    }
                }
            }

        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Menu opens or closes the catalogue only outside isUnicom mode, where a catalogue is
            // built.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && !AppUtil.isUnicom(this)) {
                toggleRightPanel();
                return handled;
            }
            // Back first closes a visible catalogue instead of counting toward exit.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && rightPanel.getVisibility() == View.VISIBLE && !AppUtil.isUnicom(this)) {
                toggleRightPanel();
                return handled;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // A back press more than 1500 ms after the last recorded one only records the time
                // and shows the exit toast; a second press within 1500 ms falls through to the
                // default handling.
                if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                    lastBackPressTime = System.currentTimeMillis();
                    showToast("再次点击退出视频播放");
                    return handled;
                }

            }
        }

        handled = super.dispatchKeyEvent(event);
        return handled;
    }


    /**
     * Shows the control bar and restarts its countdown; cancelling the previous timer keeps the
     * bar up until the given seconds after the last call. The hide runs on the main thread and
     * unsubscribes its own timer.
     */
    public void showControlsFor(int seconds) {
        mediaPlayerControl.setVisibility(View.VISIBLE);
        if (hideSubscription != null) {
            hideSubscription.unsubscribe();
        }
        hideSubscription = Observable.timer(seconds, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        hideControls(aLong);
                    }

                    public void hideControls(Long aLong) {
                        mediaPlayerControl.setVisibility(View.GONE);
                        hideSubscription.unsubscribe();

                    }
                });
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {


    }

    @Override
    public void onPlaybackCompleted(MediaPlayer mp) {
        playNextOrFinish();
    }

    /**
     * After a video ends, getNextSection(true) gives the next entry. If it has no cc_id,
     * nextPlayableSection(true) is asked for one that can play, and if no next section comes back
     * the activity finishes.
     */
    private void playNextOrFinish() {
        if (catalogueAdapter != null) {
            Section nextItem = catalogueAdapter.getNextSection(true);
            if (nextItem != null) {
                if (!TextUtils.isEmpty(nextItem.cc_id)) {

                    currentSection = nextItem;
                    playerFragment.playVideoFrom(nextItem.cc_id, 0);
                } else {
                    Section playable = catalogueAdapter.nextPlayableSection(true);
                    if (playable != null) {
                        currentSection = playable;
                        playerFragment.playVideoFrom(playable.cc_id, 0);
                    } else {
                        finish();
                    }

                }


            } else {
                finish();
            }
        }
    }

    @Override
    public void onPlaybackError(final MediaPlayer mp, int what, int extra) {
        // Passes the error code through an Observable so reportError runs on the main thread,
        // where it can show toasts.
        Observable.just(what).compose(bindUntilDestroy()).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                reportError(integer);
            }


            public void reportError(Integer integer) {
                String errMsg = "";

                // This code is logged at error level and returns with no toast and no warning.
                if (-(38) == integer) {
                    Logger.e("err code->" + integer, new Object[0]);
                    return;
                }

                // Only these first two codes show a toast; PROCESS_FAIL and MEDIA_ERROR_UNKNOWN are
                // only logged.
                if (ErrorCode.INVALID_REQUEST.Value() == integer) {
                    errMsg = "无法播放此视频，请检查视频状态";
                    AppUtil.showToast(MediaPlayerActivity.this, "无法播放此视频，请检查视频状态");

                } else if (ErrorCode.NETWORK_ERROR.Value() == integer) {
                    errMsg = "无法播放此视频，请检查网络状态";
                    AppUtil.showToast(MediaPlayerActivity.this, "无法播放此视频，请检查网络状态");

                } else if (ErrorCode.PROCESS_FAIL.Value() == integer) {
                    errMsg = "无法播放此视频，请检查帐户信息";

                } else if (MediaPlayer.MEDIA_ERROR_UNKNOWN == integer) {
                    errMsg = "未知错误";
                }


                // Every code except -38 reaches this warning; codes not matched above get an empty
                // message prefix.
                Logger.w(errMsg + "err code->" + integer);

            }
        }));

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Storing the prepared length turns on the d-pad pause and seek handling; the control bar
        // is hidden as the video begins.
        duration = mp.getDuration();
        videoDuration.setText(TimeUtil.formatDuration(duration));
        mediaPlayerControl.setVisibility(View.GONE);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

        playDuration.setText(TimeUtil.formatDuration(progress));
        // The bar position is progress scaled to the bar's max in long arithmetic; for example,
        // 30000 of 600000 at max 1000 gives 50.
        long percent = (long) skbProgress.getMax() * progress / total;
        skbProgress.setProgress((int) percent);
    }

    @Override
    public void onVideoStarted(String videoId) {
        // Zeroing duration turns off the key controls until onPrepared reports the new video's
        // length.
        duration = 0;
    }

    @Override
    public void onCompletionChanged(boolean completed) {

    }

}
