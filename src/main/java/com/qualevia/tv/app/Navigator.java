/*
 * Starts the app's screens from one shared object. Each open method builds an explicit Intent for
 * one target activity, attaches the course, search condition or section under a fixed string key,
 * and launches it from the caller's context. The object holds no state between calls.
 */
package com.qualevia.tv.app;

import android.content.Context;
import android.content.Intent;

import com.qualevia.tv.activites.ConditionCourseActivity;
import com.qualevia.tv.activites.CourseInfoActivity;
import com.qualevia.tv.activites.CourseMediaPlayerActivity;
import com.qualevia.tv.activites.LoginActivity;
import com.qualevia.tv.models.Course;
import com.qualevia.tv.models.Section;

public class Navigator {

    /**
     * 共通的类，负责启动Activity
     */
    private static Navigator instance = new Navigator();

    public static Navigator getInstance() {
        return instance;
    }

    private Navigator() {
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is added, so callers need an Activity context, and the receiving
     * screen must read the extra under this same key.
     */
    public void openCourseInfo(Context context, Course course) {

        Intent intent = new Intent(context, CourseInfoActivity.class);
        intent.putExtra("course_info_key", course);
        context.startActivity(intent);
    }

    public void openCondition(Context context, ConditionCourseActivity.SearchCondition condition) {
        Intent intent = new Intent(context, ConditionCourseActivity.class);
        intent.putExtra("CONDITION_KEY", condition);
        context.startActivity(intent);
    }

    public void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void openMediaPlayer(Context context, Section section) {
        Intent intent = new Intent(context, CourseMediaPlayerActivity.class);
        intent.putExtra("course_key", section);
        context.startActivity(intent);
    }
}
