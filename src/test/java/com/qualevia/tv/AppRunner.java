package com.qualevia.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitia.app.VCGameSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a user does (the launcher activity, under Robolectric) and prints what
 * each screen shows. Not part of the default test run; the README gives the command. Steps, one
 * after another, separated by ';' in -Dsteps: key:DPAD_DOWN (a key press), click:TEXT (the view
 * showing TEXT), type:ID=TEXT (text into the EditText with that id), back, wait.
 */
@RunWith(AppTestRunner.class)
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Test
    public void run() throws Exception {
        stack.add(Robolectric.buildActivity(VCGameSplashActivity.class).setup());
        settle();
        System.out.println("API server stand-in at " + System.getProperty("qualevia.api.url"));
        print("start");
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            perform(step.trim());
            settle();
            print(step.trim());
        }
    }

    private Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    private void perform(String step) {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        if (step.startsWith("key:")) {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4));
            View target = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : root;
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (step.startsWith("click:")) {
            View view = find(root, step.substring(6));
            if (view == null) {
                throw new AssertionError("nothing shows " + step.substring(6));
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            ((EditText) root.findViewById(id)).setText(parts[1]);
        } else if (step.equals("back")) {
            activity.onBackPressed();
        }
    }

    /**
     * Lets the main looper and background requests run, follows started activities and drops
     * finished ones.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            Intent next = Shadows.shadowOf(current()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(type, next).setup());
            }
            while (stack.size() > 1 && current().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).resume();
            }
        }
    }

    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String step) {
        Activity activity = current();
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), activity, out);
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.getCurrentFocus() != null ? " (focus: " + name(activity.getCurrentFocus(), activity) + ")" : ""));
        System.out.print(out);
    }

    private void collect(View view, Activity activity, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  [").append(name(view, activity)).append("] ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), activity, out);
            }
        }
    }

    private String name(View view, Activity activity) {
        return view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
    }
}
