/*
 * Runs the app from its launcher intent as a phone would, then plays the steps from the run.steps
 * system property in turn. Each step is a tap on a view, a text entry into one, or a call of a
 * public method on the game class. After each step it lets the clock and background work settle
 * and prints every dialog, toast and notification that appeared since the last step. It then
 * follows any activity that was started, so a chain of handovers is walked to its end.
 */
package com.solravik.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * README "Run": starts the app as a phone does, then plays Unity's part with the steps of
 * -Drun.steps ("Method(a,b);tap:viewIdName;text:viewIdName=value;..."), printing what the user would see.
 */
public class RunApp extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    /**
     * How many dialogs, toasts and notifications have already been printed, so settle prints only
     * the new ones.
     */
    private int dialogs, toasts, notifications;

    @Test
    public void run() throws Exception {
        System.out.println("application: " + app.getClass().getName());
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // run.activity names the class whose methods the steps call; the default is the game
        // activity.
        Class<?> game = Class.forName(System.getProperty("run.activity", "com.solravik.androidplayer.SolravikAndroidPlayer"));
        for (String step : System.getProperty("run.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("> " + step);
            if (step.startsWith("tap:")) {
                find(step.substring(4)).performClick();
            } else if (step.startsWith("text:")) {
                ((TextView) find(step.substring(5, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            } else {
                // Any step without a known prefix is a method call, such as
                // "ShowAlertWindow(Notice,Leave?,OK,Cancel)".
                call(game, step);
            }
            settle();
        }
    }

    /** Creates the activity an intent names, pausing and stopping the one before it, as a phone does. */
    private void start(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An implicit intent that resolves to no activity of this app is printed and skipped; an
        // intent naming a component is always built.
        if (intent.getComponent() == null && (info == null || !app.getPackageName().equals(info.activityInfo.packageName))) {
            System.out.println("intent for another app: " + intent);
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : info.activityInfo.name;
        System.out.println("activity: " + name);
        ActivityController<? extends Activity> before = current;
        // The old activity is paused before the new one is created and stopped after it, the order
        // a phone uses, and destroyed only if it had finished itself.
        if (before != null) before.pause();
        current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        if (before != null) {
            before.stop();
            if (before.get().isFinishing()) before.destroy();
        }
        // This settle may find yet another started activity and call start again, so handovers are
        // followed one after another.
        settle();
    }

    /** Lets the clock run 3 s and the answers arrive, then shows what appeared and opens started activities. */
    private void settle() throws Exception {
        // 30 steps of 100 ms advance the main clock by 3 s, and the short real sleeps give
        // background threads time to answer.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        idleUntilQuiet();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            Dialog d = shown.get(dialogs);
            System.out.println("dialog: " + d.getClass().getSimpleName() + " " + texts(d.getWindow().getDecorView(), new ArrayList<>()));
        }
        // Only the latest toast is printed, so when several toasts appear in one settle the
        // earlier ones are not shown.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + latestToast());
        }
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) start(next);
    }

    private static List<String> texts(View v, List<String> out) {
        // Hidden subtrees are skipped whole; visible TextViews with text are collected depth-first
        // in child order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The view of that id name in the topmost dialog still showing, else in the current activity. */
    private View find(String idName) {
        View root = current.get().getWindow().getDecorView();
        // The shown-dialog list is in show order, so the last dialog still showing becomes the
        // root.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) root = d.getWindow().getDecorView();
        }
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 for an unknown name, so the app's id is tried first and the
        // framework's android id after it.
        View view = id != 0 ? root.findViewById(id) : null;
        if (view == null) view = root.findViewById(app.getResources().getIdentifier(idName, "id", "android"));
        if (view == null) throw new IllegalArgumentException("no view " + idName + " in the top window");
        return view;
    }

    /** Calls Method(a,b,...) on the game activity as Unity does: an Activity parameter gets the current one. */
    private static void call(Class<?> game, String step) throws Exception {
        String name = step.substring(0, step.indexOf('(')).trim();
        String inner = step.substring(step.indexOf('(') + 1, step.lastIndexOf(')'));
        // The -1 limit keeps empty fields, so "M(a,)" passes two arguments, the second empty,
        // while "M()" passes none.
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
        for (Method m : game.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            int texts = 0;
            // Context parameters are not counted, since they are filled in rather than given by
            // the step.
            for (Class<?> t : types) if (!Context.class.isAssignableFrom(t)) texts++;
            // The first public method in getMethods order with the right name and count is used,
            // so overloads with equal text counts are not told apart.
            if (!m.getName().equals(name) || texts != args.length) continue;
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                // Each text argument is trimmed before conversion.
                values[i] = Context.class.isAssignableFrom(types[i]) ? UnityPlayer.currentActivity : convert(types[i], args[a++].trim());
            }
            if (!Modifier.isStatic(m.getModifiers()) && !game.isInstance(UnityPlayer.currentActivity)) {
                throw new IllegalStateException(game.getName() + " is not running");
            }
            // Static methods get a null receiver; instance methods run on the current Unity
            // activity.
            Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : UnityPlayer.currentActivity, values);
            if (m.getReturnType() != void.class) System.out.println(name + " -> " + result);
            return;
        }
        throw new IllegalArgumentException("no public method " + name + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        // Every other parameter type, String included, receives the text unchanged.
        return text;
    }
}
