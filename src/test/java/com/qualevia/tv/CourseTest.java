/*
 * Drives the course screens under Robolectric against the server that AppTest reaches. Each test
 * starts an activity, lets background requests deliver on the main looper through idleUntil, and
 * then reads views, started intents, toasts or dialogs. Rows are bound by scrolling to them before
 * they are read or clicked. Some tests stop the server partway through, so that every screen
 * started after that point takes its network-error branch. Tests that need a user call logIn
 * first, because AppTest logs out before each test.
 */
package com.qualevia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qualevia.tv.activites.ConditionCourseActivity;
import com.qualevia.tv.activites.CourseInfoActivity;
import com.qualevia.tv.activites.CourseMediaPlayerActivity;
import com.qualevia.tv.activites.MainActivity;
import com.qualevia.tv.activites.MyCourseHaveLearnedActivity;
import com.qualevia.tv.activites.MyCoursesActivity;
import com.qualevia.tv.fragments.ConditionPickerFragment;
import com.qualevia.tv.fragments.MiddleFragment;
import com.qualevia.tv.fragments.PrimaryFragment;
import com.qualevia.tv.fragments.SeniorFragment;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.net.ApiClient;
import com.mivibex.extendedrecyclerview.ExtendedRecyclerView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The school-stage tabs, the filtered course grid and its picker, course detail, enrolment and my
 * courses.
 */
@Config(qualifiers = "w960dp-h540dp")
public class CourseTest extends AppTest {

    /**
     * Consumes one recorded intent per call. Robolectric does not open the started screen, so a
     * test either reads the intent's extras or passes the intent to start.
     */
    private static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached. The
     * picker test relies on that null to show that the dialog has been dismissed.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Inherits idleUntil's limit, so the test fails if the view never reaches the given
     * visibility.
     */
    private static void waitFor(final View view, final int visibility) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        });
    }

    /**
     * The adapter may be set only when the first response arrives, hence the null check. The check
     * is "at least" because a page can bring more rows than a test waits for.
     */
    private static void waitForItems(final RecyclerView list, final int count) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
    }

    /**
     * Scrolls to the end, where binding the last row asks for the next page.
     */
    private static void loadMore(RecyclerView list, int count) throws Exception {
        // For example, with 25 rows loaded, this scrolls to position 24. Binding that row requests
        // the next page, and waitForItems then waits for 30 rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForItems(list, count);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling only schedules a layout. Idling the main looper runs that layout so the holder
        // exists; without it, an off-screen row would give a null holder.
        list.scrollToPosition(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Same as AppTest.text, but searches any root view, such as a bound row or a dialog's decor
     * view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent courseInfo(long courseId) {
        // Only the id is set and the other fields keep their defaults, so what the detail screen
        // shows depends on that id.
        Course course = new Course();
        course.id = courseId;
        return new Intent().putExtra(CourseInfoActivity.COURSE_INFO_KEY, course);
    }

    @Test
    public void stageTabCardsOpenTheGridOfTheirGroupAndSubject() throws Exception {
        MainActivity home = launch();
        // Each row holds the fragment that owns the card, the card id, the expected group and the
        // expected subject_id.
        Object[][] cards = {{PrimaryFragment.class, R.id.card_football, "xx", 34},
                {MiddleFragment.class, R.id.card_physics, "cz", 11}, {SeniorFragment.class, R.id.card_biology, "gz", 13}};
        Intent grid = null;
        for (Object[] card : cards) {
            // asSubclass turns the Class read from the Object array back into a Fragment class
            // that fragment() accepts.
            fragment(home, ((Class<?>) card[0]).asSubclass(Fragment.class)).getView().findViewById((Integer) card[1]).performClick();
            grid = next(home);
            ConditionCourseActivity.SearchCondition condition =
                    (ConditionCourseActivity.SearchCondition) grid.getSerializableExtra(ConditionCourseActivity.CONDITION_KEY);
            assertEquals(card[2], condition.group);
            assertEquals(card[3], condition.subject_id);
        }
        // grid still holds the intent from the last card, the SeniorFragment biology card, so that
        // grid is the one opened.
        ConditionCourseActivity biology = start(ConditionCourseActivity.class, grid);
        RecyclerView list = (RecyclerView) biology.findViewById(R.id.recycler_view);
        waitForItems(list, 3);
        assertEquals("(  高中  生物  )", text(biology, R.id.condition));
        assertEquals("高一生物精讲（1）", text(row(list, 0), R.id.course_name));
    }

    @Test
    public void gridPagesThroughCoursesAndShowsNoData() throws Exception {
        // The grid also accepts a view intent whose query carries the group and subject_id. The
        // first page of this condition holds 25 rows, and loading more brings the total to 30.
        ConditionCourseActivity grid = start(ConditionCourseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("qualevia://courses?group=xx&subject_id=9")));
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        waitForItems(list, 25);
        assertEquals("(  数学  )", text(grid, R.id.condition));
        loadMore(list, 30);
        assertEquals("六年级数学同步精讲（5）", text(row(list, 29), R.id.course_name));

        // The server has no courses for this group and subject, so the grid shows its no-data view
        // with an empty adapter.
        ConditionCourseActivity.SearchCondition none = new ConditionCourseActivity.SearchCondition();
        none.group = "gz";
        none.subject_id = 34;
        grid = start(ConditionCourseActivity.class, new Intent().putExtra(ConditionCourseActivity.CONDITION_KEY, none));
        waitFor(grid.findViewById(R.id.item_no_data), View.VISIBLE);
        assertEquals(0, ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The same condition now fails on the network, and the net-error view shows instead of the
        // no-data view.
        server().stop();
        grid = start(ConditionCourseActivity.class, new Intent().putExtra(ConditionCourseActivity.CONDITION_KEY, none));
        waitFor(grid.findViewById(R.id.item_net_error), View.VISIBLE);
    }

    /**
     * MENU opens the picker over the grid; the keys go to it once it has restored the condition.
     */
    private static void pick(ConditionCourseActivity grid, int... keys) {
        // Only the key-down is sent. The one-second idle lets the picker dialog appear and restore
        // the current condition before any key reaches it.
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ConditionPickerFragment picker = fragment(grid, ConditionPickerFragment.class);
        for (int key : keys) {
            // Keys go straight to the dialog rather than through press, so only the picker's own
            // key handling moves its selection.
            picker.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    @Test
    public void pickedConditionRefiltersTheGridAndAGradeChangeFiltersOnTheShownSubject() throws Exception {
        ConditionCourseActivity.SearchCondition math = new ConditionCourseActivity.SearchCondition();
        math.group = "cz";
        math.subject_id = 9;
        final ConditionCourseActivity grid = start(ConditionCourseActivity.class,
                new Intent().putExtra(ConditionCourseActivity.CONDITION_KEY, math));
        final RecyclerView list = (RecyclerView) grid.findViewById(R.id.recycler_view);
        waitForItems(list, 12);
        // The private grades field is read by name, so the key sequence below runs only once the
        // grades list is loaded. Renaming the field in the activity breaks this wait.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(grid, "grades") != null;
            }
        });

        // 初二 (the 8th grade after 不限), its 4th subject 物理, its 1st version 人教版
        int down = KeyEvent.KEYCODE_DPAD_DOWN, right = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Down moves within a column, right moves to the next column, and center confirms. A
        // change in the server's order of grades, subjects or versions shifts this sequence.
        pick(grid, down, down, down, down, down, down, down, down, right, down, down, down, down, right, down,
                KeyEvent.KEYCODE_DPAD_CENTER);
        // The test waits on both the count and a row's text, because the adapter still holds the
        // previous math rows until the new response is bound.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && "初二物理实验（2）".equals(text(row(list, 1), R.id.course_name));
            }
        });
        assertEquals("(  初二  物理  人教版  )", text(grid, R.id.condition));
        // Confirming removes the picker fragment, so the lookup finds nothing.
        assertNull(fragment(grid, ConditionPickerFragment.class));

        // up to 初一: its 4th subject is 生物, and the grid asks for 生物
        pick(grid, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        // The label and the list update at different times. The test first waits for the label to
        // change, then waits until row 0 no longer holds the previous physics course, so it never
        // reads a stale list.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"(  初二  物理  人教版  )".equals(text(grid, R.id.condition));
            }
        });
        assertEquals("(  初一  生物  人教版  )", text(grid, R.id.condition));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0 && !"初二物理实验（1）".equals(text(row(list, 0), R.id.course_name));
            }
        });
        assertEquals("初一生物探究（1）", text(row(list, 0), R.id.course_name));
    }

    @Test
    public void courseDetailShowsHeaderIntroductionAndCatalogue() throws Exception {
        // Course 101 is not joined, so the header offers the join button and the pager has two
        // pages. The second page is the introduction.
        CourseInfoActivity info = start(CourseInfoActivity.class, courseInfo(101));
        assertEquals("加入课程", text(info, R.id.course_join));
        ViewPager pager = (ViewPager) info.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        final WebView web = (WebView) info.findViewById(R.id.course_introduction_web);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The introduction arrives as HTML through loadDataWithBaseURL. The assertion
                // checks that the loaded markup carries a white text color.
                return Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("color:#ffffff"));

        pager.setCurrentItem(0);
        RecyclerView catalogue = (RecyclerView) info.findViewById(R.id.recycler_view);
        // The catalogue's first page holds 21 rows and reaches 28 after loading more. Clicking a
        // row that is not a trial shows a toast, while the trial row at position 1 opens the
        // player.
        waitForItems(catalogue, 21);
        loadMore(catalogue, 28);
        assertEquals("第7章", text(row(catalogue, 24), R.id.tv_chapter_name));
        row(catalogue, 2).performClick();
        assertEquals("非试学视频，请先加入课程", ShadowToast.getTextOfLatestToast());
        row(catalogue, 1).performClick();
        assertEquals(CourseMediaPlayerActivity.class.getName(), next(info).getComponent().getClassName());

        logIn();
        // Course 131 is joined for user 10001 before the screen starts. The join state arrives
        // after the detail request, hence the wait for the progress bar to go. A joined course
        // shows the continue label and only one page.
        ApiClient.joinCourse(10001, 131).toBlocking().first();
        info = start(CourseInfoActivity.class, courseInfo(131));
        waitFor(info.findViewById(R.id.progressbar), View.GONE);
        assertEquals("继续学习", text(info, R.id.course_study_go_on));
        assertEquals(1, ((ViewPager) info.findViewById(R.id.viewpager)).getAdapter().getCount());

        // A screen started after the stop fails its detail request and shows the net-error view.
        server().stop();
        info = start(CourseInfoActivity.class, courseInfo(131));
        waitFor(info.findViewById(R.id.item_net_error), View.VISIBLE);
    }

    @Test
    public void aFailedIntroductionShowsTheFallbackText() throws Exception {
        // The server is stopped before the screen starts, so the introduction request fails and
        // the fallback text is set on the no-introduction view.
        server().stop();
        CourseInfoActivity info = start(CourseInfoActivity.class, courseInfo(101));
        ((ViewPager) info.findViewById(R.id.viewpager)).setCurrentItem(1);
        final TextView none = (TextView) info.findViewById(R.id.no_course_introduction);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "暂无课程简介".equals(none.getText().toString());
            }
        });
    }

    @Test
    public void joiningEnrolsAndTurnsTheHeaderToBought() throws Exception {
        logIn();
        // For course 101, the join click asks about VIP membership instead of enrolling. Course
        // 213 asks for confirmation, and the positive button enrols.
        CourseInfoActivity info = start(CourseInfoActivity.class, courseInfo(101));
        waitFor(info.findViewById(R.id.progressbar), View.GONE);
        info.findViewById(R.id.course_join).performClick();
        assertEquals("开通会员免费学习本年级课程？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.txt_msg));

        info = start(CourseInfoActivity.class, courseInfo(213));
        waitFor(info.findViewById(R.id.progressbar), View.GONE);
        info.findViewById(R.id.course_join).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定报名此课程？", text(dialog, R.id.txt_msg));
        dialog.findViewById(R.id.btn_pos).performClick();
        final CourseInfoActivity joined = info;
        // The continue view only exists once the header has been swapped for the enrolled one, so
        // a non-null lookup marks a finished enrolment.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return joined.findViewById(R.id.course_study_go_on) != null;
            }
        });
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myCoursesGroupedBySubjectOpenTheCourseAndTheLearnedScreen() throws Exception {
        logIn();
        // The four courses are joined in this order, but the list orders them by subject: row 0 is
        // course 131, not 145.
        for (long id : new long[]{145, 131, 229, 213}) {
            ApiClient.joinCourse(10001, id).toBlocking().first();
        }
        // only course 145 has been watched, so only it is learned
        ApiClient.getExamResult(10001, 145, 14511, 1451, 2, 30).toBlocking().first();
        MyCoursesActivity mine = start(MyCoursesActivity.class, null);
        RecyclerView list = ((ExtendedRecyclerView) mine.findViewById(R.id.extendedlist)).getRecyclerView();
        // Five rows: the four courses at positions 0 to 3, then the learned-courses entry at
        // position 4, which opens the learned screen with just course 145.
        waitForItems(list, 5);
        String[] subjects = {"语文", "语文", "生物", "足球"};
        for (int i = 0; i < subjects.length; i++) {
            assertEquals(subjects[i], text(row(list, i), R.id.course_label));
        }
        row(list, 0).performClick();
        Course opened = (Course) next(mine).getSerializableExtra(CourseInfoActivity.COURSE_INFO_KEY);
        assertEquals(131, opened.id);
        row(list, 4).performClick();
        MyCourseHaveLearnedActivity learned = start(MyCourseHaveLearnedActivity.class, next(mine));
        RecyclerView learnedList = ((ExtendedRecyclerView) learned.findViewById(R.id.extendedlist)).getRecyclerView();
        waitForItems(learnedList, 1);
        assertEquals(1, learnedList.getAdapter().getItemCount());
        row(learnedList, 0).performClick();
        assertEquals(145, ((Course) next(learned).getSerializableExtra(CourseInfoActivity.COURSE_INFO_KEY)).id);
    }
}
