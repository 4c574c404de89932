package com.lansaria.expense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.io.OutputStream;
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
        // FileProvider keeps its roots for the process; each test has its own external storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an option of the page's options menu, as the menu key and a tap would. */
    static boolean option(Activity page, String title) {
        Menu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return page.onOptionsItemSelected(menu.getItem(i));
            }
        }
        throw new AssertionError("no option " + title);
    }

    static String expenseDir(String user) {
        return "/sdcard/data/com.lansaria.expense/" + user + "/Expense/";
    }

    static List<String> files(String folder, String ending) {
        List<String> names = new ArrayList<>();
        String[] all = new File(folder).list();
        if (all != null) {
            for (String name : all) {
                if (name.endsWith(ending)) {
                    names.add(name);
                }
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Opens New Expenses from the Main Menu and taps the transaction, which opens Projects. */
    static Projects openProjects(MainMenu menu, int tid) {
        button(menu, "New Expenses").performClick();
        newexpense list = next(menu, newexpense.class);
        list.findViewById(tid).performClick();
        return next(list, Projects.class);
    }

    static void addProject(Projects page, String number) {
        page.edtProj.setText(number);
        page.btnAdd.performClick();
    }

    /** Ticks the stores at the given positions in the store list and submits it. */
    static Intent chooseStores(StoreListBaseView list, int... positions) {
        shadowOf(list.listView).populateItems();
        for (int position : positions) {
            list.listView.getChildAt(position).findViewById(R.id.anotherCheckBox1).performClick();
        }
        list.btnSubmit.performClick();
        return shadowOf(list).getResultIntent();
    }

    /** Fills a project's details (spinner positions, description, stores) and presses Next. */
    static ProjectDetails fillDetails(Projects projects, String number, int category, int type, String description,
                                      int... stores) {
        button(projects, "#" + number).performClick();
        ProjectDetails details = next(projects, ProjectDetails.class);
        details.spinCat.setSelection(category);
        idle();
        details.spinExpType.setSelection(type);
        idle();
        details.edtDesc.setText(description);
        if (stores.length > 0) {
            details.btnSelect.performClick();
            Intent pick = forResult(details, 20000);
            StoreListBaseView list = Robolectric.buildActivity(StoreListBaseView.class, pick).setup().get();
            shadowOf(details).receiveResult(pick, Activity.RESULT_OK, chooseStores(list, stores));
        }
        details.btnNext.performClick();
        return details;
    }

    /** A new JPEG as a camera or the gallery would hold it. */
    static void writeJpeg(OutputStream out, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Answers the page's camera request with a picture, as the camera app does, and waits for it. */
    static void deliverPhoto(ViewImages images, int count) throws Exception {
        Intent capture = forResult(images, images.CAMERA_PIC_REQUEST);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(app().getContentResolver().openOutputStream(output), Color.GRAY);
        shadowOf(images).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> images.imageadapter != null && images.imageadapter.getCount() == count);
    }

    /** Opens the summary of a new expense with one project without stores, its details filled. */
    static ExpenseSummary summaryOfOneProject(MainMenu menu, int tid) {
        Projects projects = openProjects(menu, tid);
        addProject(projects, "1003");
        fillDetails(projects, "1003", 1, 1, "Client visit");
        projects.btnNext.performClick();
        return next(projects, ExpenseSummary.class);
    }

    /** Presses Camera on the summary and takes the first photo on the Receipt Photos page. */
    static ViewImages firstPhoto(ExpenseSummary summary) throws Exception {
        button(summary, "Camera").performClick();
        ViewImages images = next(summary, ViewImages.class);
        deliverPhoto(images, 1);
        return images;
    }

    /** Takes a new expense through one project without stores and the photos to Ready to Submit. */
    static MainMenu completeExpense(MainMenu menu, int tid, int photos) throws Exception {
        ExpenseSummary summary = summaryOfOneProject(menu, tid);
        if (photos > 0) {
            ViewImages images = firstPhoto(summary);
            for (int i = 2; i <= photos; i++) {
                images.btnCamera.performClick();
                deliverPhoto(images, i);
            }
            images.btnDone.performClick();
            summary.onRestart();
            summary = next(summary, ExpenseSummary.class);
        }
        summary.btnComplete.performClick();
        return next(summary, MainMenu.class);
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
