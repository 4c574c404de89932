package com.lansaria.expense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AndroidKeyStoreProvider;
import host.ExpenseServer;
import host.MediaStoreProvider;

/**
 * The host side of every test: the server replacement with fresh data, the AndroidKeyStore and
 * the media store stand-ins, and helpers that act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void setUpHost() throws Exception {
        ExpenseServer.start();
        AndroidKeyStoreProvider.install();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MyApplication.startAsyncTask = true;
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Removes the user's folder so that the test starts as a new user of this device. */
    static void clearUser(String user) {
        delete(new File("/sdcard/data/com.lansaria.expense/" + user));
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** Runs the main looper until the condition holds, as background work ends. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Whether a page of the type was started; intents for other components are passed over. */
    static boolean started(Activity from, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(from).peekNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
            shadowOf(from).getNextStartedActivity();
        }
        return false;
    }

    /** Builds and shows the page of the type that was started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        assertTrue("no " + type.getSimpleName() + " was started", started(from, type));
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The newest intent that the activity started for the given request code. */
    static Intent forResult(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == requestCode) {
                return started.intent;
            }
        }
        throw new AssertionError("nothing started for request " + requestCode);
    }

    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /** The message of the newest alert, or null while none but a progress dialog shows. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || dialog instanceof ProgressDialog) {
            return null;
        }
        return shadowOf(dialog).getMessage().toString();
    }

    /** The number shown beside a Main Menu row. */
    static String count(Activity menu, String row) {
        List<String> texts = texts(menu);
        return texts.get(texts.indexOf(row) + 1).trim();
    }

    /** The shown button whose text starts with the given text. */
    static Button button(Activity activity, String text) {
        for (View v : views(activity.getWindow().getDecorView())) {
            if (v instanceof Button && v.isShown() && ((Button) v).getText().toString().trim().startsWith(text)) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text + " in " + texts(activity));
    }

    static ExpenseActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(ExpenseActivity.class, launch).setup().get();
    }

    /** Logs in on the login page and returns the Main Menu it opens. */
    static MainMenu login(String user, String password) throws InterruptedException {
        ExpenseActivity page = launch();
        page.edtUser.setText(user);
        page.edtPassword.setText(password);
        page.btnLogin.performClick();
        waitFor(() -> started(page, MainMenu.class));
        return next(page, MainMenu.class);
    }
}
