/*
 * Plays one video id in a SurfaceView. When AppUtil.isUnicom is true the id is resolved to a URL
 * through VCCommonSdkInterface; otherwise it is handed to DWMediaPlayer as play info, and ids not
 * ending in .mp4 go through a local DRMServer. onViewCreated registers the surface callback and
 * starts prepareVideo, which rebuilds the player in initPlayer, resets the state flags and calls
 * prepareAsync. onPrepared attaches the display, applies start, pause and seek, sizes the surface
 * and starts a once-a-second progress stream. The flags isPrepared, surfaceLost, playWhenReady and
 * seekPosition carry state across these callbacks, and the PlaybackListener hears each event.
 */
package com.qualevia.tv.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.qualevia.common.util.AppUtil;
import com.qualevia.tv.R;
import com.qualevia.tv.fragments.BaseFragment;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.orhanobut.logger.Logger;
import com.tvpay.listener.IWCResourceUrlCallBack;
import com.norvitia.pay.VCCommonSdkInterface;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class MediaPlayerFragment extends BaseFragment implements 
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Argument key under which newInstance stores the id that onCreate reads back.
     */
    public static final String CCID_KEY = "CCID_KEY";

    /**
     * The id is stored with putSerializable but read back in onCreate with getString, which works
     * because the stored value is a String.
     */
    public static MediaPlayerFragment newInstance(String ccId) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable(CCID_KEY, ccId);
        fragment.setArguments(args);
        return fragment;
    }

    private DWMediaPlayer player;
    private DRMServer drmServer;
    /**
     * True only from onPrepared until the next prepareVideo, surfaceDestroyed or onDestroyView,
     * and it gates seekTo, getDuration, getCurrentPosition, resume, pause and the progress ticks.
     */
    private boolean isPrepared;
    private boolean completed = false;
    private boolean playbackSuppressed = false;
    /**
     * Set when the surface is destroyed, after which onPrepared skips setDisplay and
     * surfaceCreated reattaches the new holder instead.
     */
    private boolean surfaceLost = false;
    private String ccId;
    private SurfaceHolder surfaceHolder;
    private Subscription progressSubscription;
    /**
     * Cleared by pause() and set by resume() and prepareVideo; onPrepared pauses right after
     * starting when it is false.
     */
    private boolean playWhenReady;
    /**
     * Start offset applied in onPrepared, and the progress stream keeps overwriting it with the
     * latest position while playing.
     */
    private int seekPosition;
    /**
     * May be null; every notification checks it first.
     */
    PlaybackListener listener;

    @Bind(R.id.playerSurfaceView)
    SurfaceView surfaceView;

    @Bind(R.id.progress)
    ProgressBar progress;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_media_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the fragment having been built by newInstance, because without arguments
        // getArguments() returns null and this line throws.
        ccId = getArguments().getString(CCID_KEY);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preparation starts right away without waiting for surfaceCreated; onPrepared attaches
        // the holder once it is ready.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        playVideo(ccId);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels the old progress stream and releases any old player before building a new one, so at
     * most one player and one stream are live at a time.
     */
    private void initPlayer(String videoId) {
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
        player = new DWMediaPlayer();
        // non-mp4 sources are played through the local DRM server
        if(!videoId.endsWith(".mp4")){
            startDrmServer();
            int port = drmServer.getPort();
            Logger.d("port->" + port);
            player.setDRMServerPort(port);
        }
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setScreenOnWhilePlaying(true);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      
        player.setOnBufferingUpdateListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
    }

    private void playVideo(String videoId) {
        prepareVideo(videoId, 0);
    }

    /**
     * Order matters: initPlayer replaces the player first, then the flags are reset so that
     * callbacks from the new player see fresh state, and startFrom, for example 30000 from
     * playVideoFrom, waits in seekPosition until onPrepared.
     */
    private void prepareVideo(final String videoName, int startFrom) {
        initPlayer(videoName);

        isPrepared = false;
        completed = false;
        playWhenReady = true;
        seekPosition = startFrom;
        progress.setVisibility(View.VISIBLE);

        if (AppUtil.isUnicom(getActivity())) {
            Logger.w("video name: " + videoName);
            // Captured so that the URL callback can compare it with the current player.
            final DWMediaPlayer requested = player;
            VCCommonSdkInterface.getDownloadURLByResourceName(videoName, new IWCResourceUrlCallBack() {

                // type 0 means the playback url was resolved
                @Override
                public void onGetResourceUrlFinish(int type, String url) {
                    // Dropped once a later prepare or onDestroyView has released the player that
                    // asked for it.
                    if (player != requested) {
                        return;
                    }
                    if (type == 0) {
                        try {
                            Logger.w("iptv path: " + url);
                            player.setDataSource(url);
                            player.prepareAsync();
                            if (listener != null) {
                                listener.onVideoStarted(videoName);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Handled as the player's own errors are: the spinner goes and the
                            // listener hears of it.
                            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                        }
                    } else {
                        // For any nonzero type only a log line and a toast follow; the spinner
                        // stays visible and the listener is not told.
                        Logger.w("获取播放地址错误 " + type + "--->" + url);
                        showToast("获取播放地址错误");
                    }
                }
            });
        } else {
            // On this path the id goes to setVideoPlayInfo together with the activity, rather than
            // a URL going to setDataSource.
            player.setVideoPlayInfo(videoName, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", getActivity());
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                Logger.e(e.getMessage(), new Object[0]);
            }
            if (listener != null) {
                listener.onVideoStarted(videoName);
            }
        }
    }

    /**
     * Stops any earlier server before starting a new one, so each non-mp4 prepare gets a fresh
     * server and port.
     */
    private void startDrmServer() {
        if (drmServer != null) {
            drmServer.stop();
        }
        drmServer = new DRMServer();
        drmServer.start();
    }

    /**
     * Teardown runs in the same order as initPlayer: stream, then player, then DRM server; nulling
     * player also makes a pending URL callback return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        isPrepared = false;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        if (drmServer != null) {
            drmServer.stop();
        }
        Logger.i("onDestroyView->");
    }

  @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(mp, percent);
        }
   }
   
   @Override
    public void onPrepared(MediaPlayer mp) {

        isPrepared = true;
        // If the surface was lost during preparation, surfaceCreated attaches the display later.
        if (!surfaceLost) {
            player.setDisplay(surfaceHolder);
        }
        if (!playbackSuppressed) {
            player.start();
        }
        // When playWhenReady is false the player is started and then paused at once, so it sits
        // ready at the start or seek point.
        if (!playWhenReady) {
            player.pause();
        }
        // A zero offset keeps the start; for example, playVideoFrom(id, 45000) seeks to 45000
        // here.
        if (seekPosition > 0) {
            player.seekTo(seekPosition);
        }
        if (!AppUtil.isUnicom(getActivity())) {
            Logger.d(player.getDefinitions().toString());
            Logger.d("DefinitionCode->" + player.getDefinitionCode());
        }
        // With the video size now known, the surface is resized to fit the screen, keeping its
        // aspect ratio, and centred.
        progress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = buildVideoLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);

        if (listener != null) {
            listener.onPrepared(mp);
        }

       
        // Any earlier stream is dropped so that a second onPrepared does not leave two streams
        // reporting.
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        // report the playback position once a second while playing; the player is read on the
        // main thread, which releases and replaces it
        progressSubscription = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return shouldReport((Long) o);
                    }

                    // Ticks pass only while a prepared player is playing, so a paused, reset or
                    // released player produces no updates.
                    public Boolean shouldReport(Long tick) {
                        return player != null && isPrepared && player.isPlaying();
                    }
                })
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return readPosition((Long) o);
                    }

                    // Any exception from getCurrentPosition becomes 0, which the next filter
                    // discards.
                    public Integer readPosition(Long tick) {
                        int playbackPosition = 0;
                        try {
                            playbackPosition = player.getCurrentPosition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return playbackPosition;
                    }
                })
                .filter(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return isPositive((Integer) o);
                    }

                    public Boolean isPositive(Integer position) {
                        return position > 0;
                    }
                })
                .subscribeOn(Schedulers.computation())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage(), new Object[0]);
                    }

                    @Override
                    public void onNext(final Object o) {
                        applyPosition((Integer) o);
                    }

                    // Runs on the main thread; for example, 12000 after twelve seconds becomes
                    // seekPosition and goes to the listener as progress, with getDuration as max.
                    public void applyPosition(Integer position) {
                        seekPosition = position;
                        if (listener != null) {
                            listener.onProgressUpdate(position, player.getDuration());
                        }
                    }
                });
    }

  
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stays true until the next prepareVideo; it blocks seekTo and is reported through
        // onCompletionChanged when the surface is destroyed.
        completed = true;
        if (listener != null) {
            listener.onPlaybackCompleted(mp);
        }
    }
   

    /**
     * The listener hears the error first, then the spinner is hidden on the main thread, whichever
     * thread reported the error; returning false tells the MediaPlayer the error was not handled
     * here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onPlaybackError(mp, what, extra);
        }

        Observable.just(what)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        hideProgress((Integer) o);
                    }

                    public void hideProgress(Integer what) {
                        progress.setVisibility(View.GONE);
                    }
                });
        return false;
    }
   

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the buffering start and end codes toggle the spinner; all other info codes are
        // ignored and reported as not handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                progress.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                progress.setVisibility(View.GONE);
                break;
        }
        return false;
    }
  
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (surfaceLost) {
                surfaceLost = false;
                player.setDisplay(holder);
                player.setDefinition(getActivity(), player.getDefinitionCode());
            }
        } catch (Exception e) {
            Logger.e(e.getMessage(), new Object[0]);
        }
        Logger.i("surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Pins the holder's buffer to the size the surface reports.
        holder.setFixedSize(width, height);
        Logger.i("surfaceChanged->");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isPrepared = false;
        surfaceLost = true;
        if (player != null) {
            player.stop();
            player.reset();
        }
        if (listener != null) {
            listener.onCompletionChanged(completed);
        }

        Logger.i("surfaceDestroyed->");
    }

    /**
     * Acts only on a prepared player that is not playing; otherwise the call is a no-op.
     */
    public void resume() {
        if (isPrepared && player != null && !player.isPlaying()) {
            player.start();
            playWhenReady = true;
        }
    }

    /**
     * Acts only on a prepared player that is playing; otherwise playWhenReady is left unchanged.
     */
    public void pause() {
        if (isPrepared && player != null && player.isPlaying()) {
            player.pause();
            playWhenReady = false;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Returns 0 until the player is prepared.
     */
    public int getDuration() {
        return player != null && isPrepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        int playbackPosition = 0;
        if (player != null && isPrepared) {
            try {
                playbackPosition = player.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playbackPosition;
    }

    /**
     * Ignored until the player is prepared and after completion.
     */
    public void seekTo(int position) {
        Logger.d("seek to->" + position + " isPrepared->" + isPrepared);
        if (player != null && isPrepared) {
            if (!isCompleted()) {
                player.seekTo(position);
            }
        }
    }

    /**
     * Switches to another id, starting at the given offset; the parameter shadows the field, which
     * prepareVideo sets.
     */
    public void playVideoFrom(String id, int seekPosition) {
        prepareVideo(id, seekPosition);
    }

    /**
     * Scales the video to fit the screen without cropping. A larger video is shrunk by the bigger
     * ratio: 1920x1080 on a 1280x720 screen has both ratios at 1.5, giving 1280x720. A smaller
     * video is grown by the smaller ratio: 640x360 on a 1280x800 screen gives 2.0 against 2.22, so
     * 2.0 yields 1280x720.
     */
    private RelativeLayout.LayoutParams buildVideoLayoutParams() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();

        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();

        int layoutWidth = 0;
        int layoutHeight = 0;

        if (videoWidth > screenWidth || videoHeight > screenHeight) {
            float heightRatio = (float) videoHeight / (float) screenHeight;
            float widthRatio = (float) videoWidth / (float) screenWidth;

            float ratio = Math.max(heightRatio, widthRatio);

            layoutWidth = (int) Math.ceil(videoWidth / ratio);
            layoutHeight = (int) Math.ceil(videoHeight / ratio);
        } else {
            float heightRatio = (float) screenHeight / (float) videoHeight;
            float widthRatio = (float) screenWidth / (float) videoWidth;

            float ratio = Math.min(heightRatio, widthRatio);
            layoutWidth = (int) Math.ceil(videoWidth * ratio);
            layoutHeight = (int) Math.ceil(videoHeight * ratio);
        }

        return new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
    }


}
