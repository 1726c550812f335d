/*
 * Launches the home screen the way the launcher does, with AppTest.launch going through the splash
 * screen, and checks its tabs and pages, its D-pad focus, its course cards and the player they
 * open, and the my-courses and VIP cards. Card text is compared with the list ApiClient.getCourses
 * returns from the same server, except on the unicom channel, which shows fixed cards. Login
 * changes reach an open home screen only through an RxBus BooleanHolder post, so each login helper
 * makes that post itself. Player checks reuse PlayerTest's helpers.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.activites.MainActivity;
import com.qualevia.tv.activites.MyCoursesActivity;
import com.qualevia.tv.activites.MyVipActivity;
import com.qualevia.tv.bus.BooleanHolder;
import com.qualevia.tv.bus.RxBus;
import com.qualevia.tv.media.MediaPlayerActivity;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.Order;
import com.qualevia.tv.net.ApiClient;
import com.qualevia.tv.views.adapters.PlayerCatelogueAdapter;
import com.qualevia.tv.views.widgets.TvTabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The home screen as the launcher opens it: its tabs and pages, its course cards and their player,
 * and the my-courses and VIP cards.
 */
@Config(qualifiers = "w960dp-h540dp")
public class HomeTest extends AppTest {
    private static String clickAndNext(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // ButterKnife's click handlers, shared by all screens, wait for the next frame
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Fails with a NullPointerException if the click started nothing, so each call also
        // asserts that some screen was opened.
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * student pays for a month of VIP, then logs in as the login screen ends.
     */
    private static void logInAsVip() {
        // markPaid returns whether the server found and paid the order; it must succeed before
        // login, so that the login returns a VIP user.
        Order order = ApiClient.createOrder(10001, 1, 1, 30.0, 7).toBlocking().first();
        assertTrue(server().markPaid(order.orderId));
        logIn();
        RxBus.getInstance().post(new BooleanHolder(true));
    }

    /**
     * The courses the server serves for the home cards, once the card at index shows its name in
     * the view with id textId.
     */
    private static List<Course> awaitCards(final MainActivity home, final int index, final int textId) throws Exception {
        // The same list is fetched directly. Once the card at index shows that course's name, the
        // home screen's own request has been bound.
        final List<Course> cards = ApiClient.getCourses().toBlocking().first();
        idleUntil(() -> cards.get(index).name.equals(text(home, textId)));
        return cards;
    }

    @Test
    public void homeTabShowsTheKnowledgeCardsAndTheVipLabel() throws Exception {
        final MainActivity home = launch();
        TabWidget tabs = ((TvTabHost) home.findViewById(R.id.tab_host)).getTabWidget();
        String[] titles = {"首页", "小学", "初中", "高中", "个人中心"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tv_tab_indicator)).getText().toString());
        }
        List<Course> cards = awaitCards(home, 4, R.id.home_rec5_text);
        assertEquals(cards.get(0).name, text(home, R.id.home_rec1_text));
        assertEquals("开通会员", text(home, R.id.vip_info));
        logInAsVip();
        // The label itself is passed as the failure message, so a mismatch shows the text that was
        // actually on screen.
        assertTrue(text(home, R.id.vip_info), text(home, R.id.vip_info).matches("会员有效:\\d{4}-\\d\\d-\\d\\d"));

        // The channel is read from meta-data at launch, so only the second home screen takes the
        // unicom branch with its fixed card texts.
        setChannel("unicom");
        MainActivity unicom = launch();
        assertEquals("How do you get to school?", text(unicom, R.id.home_rec1_text));
        assertEquals("气体溶解度", text(unicom, R.id.home_rec5_text));
    }

    @Test
    public void dpadReachesAHomeCardThatPlaysItsCourseWithTheSideList() throws Exception {
        final MainActivity home = launch();
        List<Course> cards = awaitCards(home, 1, R.id.home_rec2_text);
        View window = home.getWindow().getDecorView();
        home.findViewById(R.id.card_my_course).requestFocus();
        // press returns the newly focused view. Two presses of right move between cards, and the
        // pager stays on page 0, so the focus moves never turn a page.
        assertEquals(R.id.card_mi_story, press(window, KeyEvent.KEYCODE_DPAD_RIGHT).getId());
        assertEquals(R.id.card_naughty_pinyin, press(window, KeyEvent.KEYCODE_DPAD_RIGHT).getId());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());

        // Center clicks the focused card_naughty_pinyin, the card whose text is home_rec2_text.
        // That is why the course checked below is cards.get(1).
        press(window, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        Course course = cards.get(1);
        // The videos are registered before the player starts, so its first request finds media.
        // The expected id is derived from the course, for example 10111 for course 101.
        PlayerTest.registerVideos(course.id);
        MediaPlayerActivity player = start(MediaPlayerActivity.class, intent);
        PlayerTest.awaitPlaying(player, (int) course.id * 100 + 11);
        assertEquals(course.name, text(player, R.id.video_name));
        VerticalGridView list = PlayerTest.awaitCatalogue(player);
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals(0, ((PlayerCatelogueAdapter) list.getAdapter()).getSelectedPosition());
    }

    /**
     * The home player on course 101, as its home card opens it.
     */
    private static Intent homePlayer() {
        // An explicit intent with course 101 under CCVIDEO_KEY, the extra the player reads.
        Course course = new Course();
        course.id = 101;
        course.name = "一年级数学同步精讲（1）";
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra(MediaPlayerActivity.CCVIDEO_KEY, course);
    }

    @Test
    public void homePlayerShowsTheProgressOfALongSection() throws Exception {
        // its first section lasts 50 minutes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DWMediaPlayer.BASE + "/cc00010111.mp4"), new ShadowMediaPlayer.MediaInfo(3000000, 0));
        // The registered duration of 3,000,000 ms is 50 minutes, which is the length PlayerTest's
        // shared forty-of-fifty check expects.
        PlayerTest.showsFortyOfFiftyMinutes(start(MediaPlayerActivity.class, homePlayer()));
    }

    @Test
    public void homePlayerSaysWhyWhenItsSectionsFailToLoad() throws Exception {
        // With the server stopped before the player starts, the section request fails and the
        // player reports it with a toast.
        server().stop();
        start(MediaPlayerActivity.class, homePlayer());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网络不给力".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void aCardPastTheFetchedCoursesStartsNoPlayer() throws Exception {
        // The server's private cards list is cut to its first two entries, so the home fetch
        // returns two courses. The football card lies past them, and clicking it starts nothing.
        List<Long> knowledgeCards = ReflectionHelpers.getField(server(), "cards");
        knowledgeCards.subList(2, knowledgeCards.size()).clear();
        final MainActivity home = launch();
        awaitCards(home, 1, R.id.home_rec2_text);
        home.findViewById(R.id.card_football).performClick();
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void myCoursesAndVipCardsAskGuestsToLogIn() throws Exception {
        MainActivity home = launch();
        // A guest is sent to the login screen from both cards.
        assertEquals(LoginActivity.class.getName(), clickAndNext(home, R.id.card_my_course));
        assertEquals(LoginActivity.class.getName(), clickAndNext(home, R.id.card_my_vip));

        // as the login screen ends
        logIn();
        // Logging in alone does not update the open home screen; this post is what makes it treat
        // the user as logged in.
        RxBus.getInstance().post(new BooleanHolder(true));
        assertEquals(MyCoursesActivity.class.getName(), clickAndNext(home, R.id.card_my_course));
        assertEquals(MyVipActivity.class.getName(), clickAndNext(home, R.id.card_my_vip));

        // a xiaomi VIP is shown the expiry date instead
        setChannel("xiaomi");
        logInAsVip();
        // The idle lets the click handler run on the next frame, after which the expiry dialog is
        // the latest dialog.
        home.findViewById(R.id.card_my_vip).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString().startsWith("会员有效期到"));
    }

    @Test
    public void tabsAndPagesMoveTogetherAndDownEntersThePage() {
        MainActivity home = launch();
        TvTabHost tabHost = (TvTabHost) home.findViewById(R.id.tab_host);
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);

        // Setting the tab turns the page and turning the page sets the tab. The 500 ms idle lets
        // the scale animation finish: the new tab ends at 1.2 and the old one returns to 1.0.
        tabHost.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(4);
        assertEquals(4, tabHost.getCurrentTab());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1.2f, tabHost.getTabWidget().getChildTabViewAt(4).findViewById(R.id.tv_tab_indicator).getScaleX(), 0.01f);
        assertEquals(1.0f, tabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tv_tab_indicator).getScaleX(), 0.01f);
        // entering the last page from its left focuses its first card
        assertTrue(home.findViewById(R.id.about_us).isFocused());

        tabHost.setCurrentTab(0);
        tabHost.getTabWidget().getChildTabViewAt(0).requestFocus();
        // The key goes to the activity with the first tab focused, and down lands on the home
        // page's card_my_course.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(home.findViewById(R.id.card_my_course).isFocused());
    }

    @Test
    public void pagesTurnAfterTheHomeScreenIsRecreated() {
        MainActivity home = launch();
        // a configuration change: the pager keeps the restored pages, the tab host gets new ones
        home.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // recreate makes a new activity. The shadow's private controller field holds that new
        // instance, and only its views show whether the tab host still follows the restored pager.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(Shadows.shadowOf(home), "controller");
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        assertEquals(4, ((TvTabHost) controller.get().findViewById(R.id.tab_host)).getCurrentTab());
    }
}
