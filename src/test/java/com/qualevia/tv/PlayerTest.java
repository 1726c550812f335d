/*
 * Tests the course player and the deep-link player under Robolectric's ShadowMediaPlayer.
 * registerVideos gives every section's video a length in ms equal to its section id, so
 * awaitPlaying can tell which section plays from the duration alone. awaitCatalogue waits for the
 * right-panel grid to fill, and isPlay reads a section's play and completion flags back from the
 * API as one two-digit number. Tests press keys on the decor view, click catalogue rows, and
 * advance the main looper's clock past a section's length to make it end.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.qualevia.tv.activites.CourseMediaPlayerActivity;
import com.qualevia.tv.activites.CourseThirdMediaPlayerActivity;
import com.qualevia.tv.media.MediaPlayerFragment;
import com.qualevia.tv.models.Chapter;
import com.qualevia.tv.models.Section;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.server.ApiServer;
import com.qualevia.tv.views.adapters.PlayerCatelogueAdapter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The course player and the deep-link player (the home player's tests are in HomeTest): each
 * section's video (cc id "cc" + section id) is registered with the host's media player, lasting as
 * many ms as its section id, so the duration names what plays.
 */
public class PlayerTest extends AppTest {

    /**
     * Registers chapters 1 to 7 with sections 1 to 3 each, 21 videos per course.
     */
    static void registerVideos(long courseId) {
        for (int chapter = 1; chapter <= 7; chapter++) {
            for (int section = 1; section <= 3; section++) {
                // The id is courseId*100 + chapter*10 + section. For example, course 131, chapter
                // 1, section 2 gives 13112, registered as cc00013112.mp4 with a 13112 ms duration
                // and no preparation delay.
                int id = (int) (courseId * 100 + chapter * 10 + section);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DWMediaPlayer.BASE + "/" + String.format("cc%08d", id) + ".mp4"),
                        new ShadowMediaPlayer.MediaInfo(id, 0));
            }
        }
    }

    /** Logs in as student, stored as the login screen stores it, enrolled in the free course 131. */
    private static void loginEnrolled() {
        // storeLogin returns the stored user, whose id joins course 131 on the server; blocking on
        // the first item makes the enrolment finish before any player starts.
        ApiClient.joinCourse(storeLogin("123456").user_id, 131).toBlocking().first();
    }

    static MediaPlayerFragment awaitPlaying(final FragmentActivity activity, final int duration) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragment may not exist yet or may still be preparing, so each poll checks
                // presence, playing and the duration that identifies the section.
                MediaPlayerFragment player = (MediaPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.media_player);
                return player != null && player.isPlaying() && player.getDuration() == duration;
            }
        });
        // Fetched again because the fragment found inside the callable cannot be handed out of it.
        return (MediaPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.media_player);
    }

    static VerticalGridView awaitCatalogue(final FragmentActivity activity) throws Exception {
        // The view exists from the start; only its adapter and rows arrive later, which is what
        // the poll waits for.
        final VerticalGridView grid = activity.findViewById(R.id.catalogue_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
            }
        });
        return grid;
    }

    /**
     * Re-reads course 131's chapters from the API with arguments 0 and 0 rather than trusting the
     * player's own copy.
     */
    private static int isPlay(long sectionId) {
        for (Chapter chapter : ApiClient.getChapters(131, 0, 0).toBlocking().first()) {
            for (Section section : chapter.sections) {
                if (section.id == sectionId) {
                    // Encodes the two flags as is_play*10 + is_complete: is_play 1 with
                    // is_complete 0 gives 10, and both set give 11.
                    return section.is_play * 10 + section.is_complete;
                }
            }
        }
        // An unknown section fails the test with its id.
        throw new AssertionError(sectionId);
    }

    /**
     * The course player on a course's first section, as the course catalogue hands it to
     * Navigator.openMediaPlayer for the given user.
     */
    private CourseMediaPlayerActivity playFirstSection(long courseId, long userId) {
        registerVideos(courseId);
        // The first section of the first chapter in the fetched list is the one the player opens
        // on.
        List<Chapter> chapters = ApiClient.getChapters(courseId, 1, 5).toBlocking().first();
        Section first = chapters.get(0).sections.get(0);
        // The section is handed over with its course detail, as seen by userId, and its chapter,
        // all under the single course_key extra.
        first.course = ApiClient.getCourseDetail(userId, courseId).toBlocking().first();
        first.chapter = chapters.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseMediaPlayerActivity.class);
        intent.putExtra("course_key", first);
        return start(CourseMediaPlayerActivity.class, intent);
    }

    /**
     * Lets the requests on their way come back and their results run.
     */
    private static void idleASecond() throws InterruptedException {
        // Fifty rounds of idling the main looper and sleeping 20 ms of real time, about a second,
        // let responses from other threads arrive and their main-thread callbacks run.
        for (int i = 0; i < 50; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * The section playing ends, and the user picks the catalogue row at pick before its
     * completion record comes back: the section picked keeps playing.
     */
    private static void pickWhileTheEndIsRecorded(FragmentActivity activity, final int ended, int pick, int picked) throws Exception {
        // MENU opens the catalogue panel.
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        VerticalGridView grid = awaitCatalogue(activity);
        MediaPlayerFragment player = awaitPlaying(activity, ended);
        // Advancing the looper clock 100 ms past the section's length makes it end, and the pick
        // below comes before its completion record returns.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ended + 100));
        grid.findViewHolderForAdapterPosition(pick).itemView.performClick();
        awaitPlaying(activity, picked);
        // The ended section must be recorded as played and complete (11) despite the pick.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isPlay(ended) == 11;
            }
        });
        // One more second lets any late response act, so the check below catches a player switched
        // back or away.
        idleASecond();
        // The player still runs the picked section, identified by its duration.
        assertEquals(picked, player.getDuration());
    }

    /**
     * The deep-link player, opened by another app's link to section 13112 of course 131, for the
     * enrolled student.
     */
    private CourseThirdMediaPlayerActivity openLinkedSection() {
        loginEnrolled();
        registerVideos(131);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("qualevia://section?courseId=131&chapterId=1311&sectionId=13112&name=linked"));
        return start(CourseThirdMediaPlayerActivity.class, link);
    }

    /**
     * Once a 50-minute section plays, seeks it to 40 minutes: the bar (max 1000) is at 800.
     */
    static void showsFortyOfFiftyMinutes(final FragmentActivity activity) throws Exception {
        // 3,000,000 ms is 50 minutes, and seeking to 2,400,000 ms is 40 minutes.
        awaitPlaying(activity, 3000000).seekTo(2400000);
        idleUntil(() -> "00:40:00".equals(text(activity, R.id.playDuration)));
        // The bar holds position over duration scaled to 1000: 2400000 / 3000000 × 1000 = 800.
        assertEquals(800, ((SeekBar) activity.findViewById(R.id.skbProgress)).getProgress());
    }

    @Test
    public void coursePlayerPlaysPausesSwitchesReportsAndMovesOn() throws Exception {
        loginEnrolled();
        // User 10001 is the enrolled student, so the course detail carries the enrolled view.
        CourseMediaPlayerActivity activity = playFirstSection(131, 10001);

        MediaPlayerFragment player = awaitPlaying(activity, 13111);
        // ENTER pauses a playing section and shows the paused-state view.
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_state).getVisibility());
        // A second ENTER resumes.
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertTrue(player.isPlaying());

        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_panel).getVisibility());
        // The grid lists each chapter as a row followed by its three sections, so row 0 is chapter
        // 1 and rows 1 to 3 are sections 13111 to 13113.
        VerticalGridView grid = awaitCatalogue(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 2 is section 13112; the preceding 100 ms lets the grid lay out its rows first.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        awaitPlaying(activity, 13112);
        // Leaving 13111 early records it as played but not complete (10).
        assertEquals(10, isPlay(13111));

        // 13,200 ms is longer than 13112 lasts, so it ends and playback moves on to 13113 by
        // itself.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13200));
        awaitPlaying(activity, 13113);
        // A section that ran to its end is recorded as played and complete (11).
        assertEquals(11, isPlay(13112));

        // the chapter's last section has exercises: the tip comes before the next chapter
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13200));
        // The tip dialog appears only after the end is handled, so the test waits for it to be
        // showing.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog tip = ShadowDialog.getLatestDialog();
        // Dismissing the tip continues to chapter 2's first section, 13121.
        tip.findViewById(R.id.tip_know).performClick();
        awaitPlaying(activity, 13121);
    }

    @Test
    public void coursePlayerKeepsTheScreenOnAndShowsTheProgressOfALongSection() throws Exception {
        loginEnrolled();
        final CourseMediaPlayerActivity activity = playFirstSection(131, 10001);
        // The player window keeps the screen on while it is shown.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // the second section lasts 50 minutes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DWMediaPlayer.BASE + "/cc00013112.mp4"), new ShadowMediaPlayer.MediaInfo(3000000, 0));
        // The first section still uses its registered 13111 ms length; only 13112 was replaced.
        awaitPlaying(activity, 13111);
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        VerticalGridView grid = awaitCatalogue(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 2 is section 13112, now 50 minutes long.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        showsFortyOfFiftyMinutes(activity);
    }

    @Test
    public void coursePlayerKeepsASectionPickedWhileTheEndedOneIsRecorded() throws Exception {
        loginEnrolled();
        pickWhileTheEndIsRecorded(playFirstSection(131, 10001), 13111, 2, 13112);
    }

    @Test
    public void coursePlayerAsksAgainForACataloguePageThatFailed() throws Exception {
        // User 0 opens the player without a login.
        CourseMediaPlayerActivity activity = playFirstSection(131, 0);
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        final VerticalGridView grid = awaitCatalogue(activity);
        // page 2 is asked for with the network down
        int port = server().port();
        server().stop();
        // Scrolling to row 20, beyond the rows loaded so far, makes the grid ask for the next page
        // while the server is down, and the second of idling lets that request fail.
        grid.scrollToPosition(20);
        idleASecond();
        // A new server on the same port, so the client's base URL reaches it again.
        ApiServer again = ApiServer.start(port);
        try {
            // the user goes up the list and back to its end
            grid.scrollBy(0, -5000);
            grid.scrollBy(0, 5000);
            // More than 21 rows means the failed page was asked for again and arrived.
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return grid.getAdapter().getItemCount() > 21;
                }
            });
            // Row 20 has to be laid out before its view holder can be read.
            grid.scrollToPosition(21);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // With four rows per chapter (a chapter row and three sections), chapter 6's row is 5
            // × 4 = 20.
            assertEquals("第6章", ((TextView) grid.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.tv_name)).getText().toString());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            again.stop();
        }
    }

    @Test
    public void guestPickingALockedSectionGetsTheToastAndThePlayingSectionStays() throws Exception {
        // a guest plays course 101's free first section
        CourseMediaPlayerActivity activity = playFirstSection(101, 0);
        // Course 101's first section, 10111, plays for the guest.
        MediaPlayerFragment player = awaitPlaying(activity, 10111);

        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        VerticalGridView grid = awaitCatalogue(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Row 2 is section 10112, which a guest may not play, so the click only shows the toast.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("非试学视频，请先加入课程", ShadowToast.getTextOfLatestToast());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The selection stays on row 1, the playing section 10111.
        assertEquals(1, ((PlayerCatelogueAdapter) grid.getAdapter()).getSelectedPosition());
        assertEquals(10111, player.getDuration());
    }

    @Test
    public void deepLinkPlaysTheLinkedSectionWithItsCatalogue() throws Exception {
        CourseThirdMediaPlayerActivity activity = openLinkedSection();

        // The link's sectionId chooses what plays, and its name parameter becomes the title.
        awaitPlaying(activity, 13112);
        assertEquals("linked", ((TextView) activity.findViewById(R.id.video_name)).getText().toString());
        VerticalGridView grid = awaitCatalogue(activity);
        // Row 2 is section 13112: chapter 1's row, then 13111, then 13112.
        assertEquals(2, ((PlayerCatelogueAdapter) grid.getAdapter()).getSelectedPosition());
        // Opening the link records the section as played but not complete (10).
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isPlay(13112) == 10;
            }
        });
    }

    @Test
    public void deepLinkPlayerKeepsASectionPickedWhileTheEndedOneIsRecorded() throws Exception {
        // Ends the linked section 13112 and picks row 5, chapter 2's first section 13121 (rows 0
        // to 3 are chapter 1, row 4 is chapter 2's own row).
        pickWhileTheEndIsRecorded(openLinkedSection(), 13112, 5, 13121);
    }
}
