package com.qualevia.tv;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvitia.app.VCGameSplashActivity;
import com.qualevia.tv.app.UserSession;
import com.qualevia.tv.server.ServerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app the way a user does (the launcher activity, under Robolectric) and prints what
 * each screen shows. Not part of the default test run; the README gives the command. -Dstart=URI
 * starts with another app's VIEW intent instead, -Dchannel=NAME runs another channel's build.
 * Steps, one after another, separated by ';' in -Dsteps: key:DPAD_DOWN (a key press), click:TEXT
 * (the view showing TEXT), type:ID=TEXT (text into the EditText with that id), code:ID=TO (the
 * verification code the server stand-in sent to TO, typed into ID), back (the BACK key), restart
 * (the app starts again on the same data), phone:PATH (a GET on the API server stand-in, as a
 * phone scanning the screen's QR code does).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The screens started for a result, with the intent that started them. */
    private final Map<ActivityController<? extends Activity>, Intent> forResult = new HashMap<>();
    private int toasts;

    @Test
    public void run() throws Exception {
        // a TV has a device id (the QR login names it); Robolectric's device has none
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "tv-0001");
        // the host's media player plays any video that the players set, for a minute
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        if (System.getProperty("channel") != null) {
            AppTest.setChannel(System.getProperty("channel"));
        }
        if (System.getProperty("start") != null) {
            // as the system resolves another app's VIEW intent through the manifest's filters
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start")));
            ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            if (resolved == null) {
                throw new AssertionError("no screen opens " + view.getData());
            }
            open(view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name), null);
        } else {
            open(new Intent(RuntimeEnvironment.getApplication(), VCGameSplashActivity.class), null);
        }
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

    /**
     * Starts a screen on its own copy of the intent, as a device parcels it; request is the
     * intent of a start for a result.
     */
    private void open(Intent intent, Intent request) throws Exception {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        Class<? extends Activity> type = Class.forName(copy.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, copy).setup();
        stack.add(controller);
        if (request != null) {
            forResult.put(controller, request);
        }
    }

    private void perform(String step) throws Exception {
        Activity activity = current();
        View root = root(activity);
        if (step.equals("back")) {
            step = "key:BACK";
        }
        if (step.startsWith("key:")) {
            AppTest.press(root, KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4)));
        } else if (step.startsWith("click:")) {
            View view = find(root, step.substring(6));
            if (view == null) {
                throw new AssertionError("nothing shows " + step.substring(6));
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else if (step.startsWith("type:") || step.startsWith("code:")) {
            String[] parts = step.substring(5).split("=", 2);
            int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
            // code: as the owner reads the code off the phone or out of the mailbox
            String text = step.startsWith("code:") ? ServerHost.server().codeSentTo(parts[1]) : parts[1];
            ((EditText) root.findViewById(id)).setText(text);
        } else if (step.equals("restart")) {
            // every screen closes; a new process keeps the stored preferences, not the session's user
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
            }
            forResult.clear();
            UserSession.getInstance().setUser(null, false);
            open(new Intent(RuntimeEnvironment.getApplication(), VCGameSplashActivity.class), null);
        } else if (step.startsWith("phone:")) {
            URL url = new URL(System.getProperty("qualevia.api.url") + step.substring(6));
            System.out.println("  phone <- " + new String(url.openStream().readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Lets the main looper and background requests run, follows started activities and drops
     * finished ones.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // a frame: scrolling views (the pager turning to a page) move as they are drawn
            View decor = current().getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            ShadowActivity.IntentForResult started = Shadows.shadowOf(current()).getNextStartedActivityForResult();
            Intent next = started == null ? null : started.intent;
            if (next != null && next.getComponent() != null) {
                open(next, started.requestCode >= 0 ? next : null);
            } else if (next != null) {
                System.out.println("  started: " + next);
            }
            // the host runs the services that the app starts
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            while (stack.size() > 1 && current().isFinishing()) {
                ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1).pause();
                Intent request = forResult.remove(finished);
                if (request != null) {
                    // the screen's result goes to the one that started it for a result
                    ShadowActivity result = Shadows.shadowOf(finished.get());
                    Shadows.shadowOf(current()).receiveResult(request, result.getResultCode(), result.getResultIntent());
                }
                stack.get(stack.size() - 1).resume();
                finished.stop().destroy();
            }
        }
    }

    /** The dialog showing over the screen, if any: steps and prints then go to it. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root(Activity activity) {
        return dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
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
        collect(root(activity), activity, out);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
                + (dialog() != null ? " dialog" : "")
                + (root(activity).findFocus() != null ? " (focus: " + name(root(activity).findFocus(), activity) + ")" : ""));
        System.out.print(out);
    }

    private void collect(View view, Activity activity, StringBuilder out) {
        // only what is on the screen: the pager's other pages lie beside it
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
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
