/*
 * Checks the login page and what follows it against a local ExpenseServer that a test can stop:
 * online and offline login, the Main Menu's counts, a forced app update, the thirty-minute
 * background timeout, and the token and manifest files written at login. Most tests clear a user,
 * log in through AppTest's login helper, then read the application object's fields or files under
 * external storage. Messages are taken from the latest dialog, and results that arrive later are
 * awaited with waitFor rather than asserted at once.
 */
package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Data.JSONParser;
import Data.Manifest.Manifest;
import Data.Token.Token;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.InputType;

import com.lansaria.expense.classes.Constants;

import org.junit.Test;

import host.ExpenseServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Log in online and offline, the Main Menu's counts, the update path, the timeout. */
public class LoginTest extends AppTest {

    @Test
    public void launcherShowsTheLoginPage() {
        // The launcher intent must resolve to the login activity, so the app opens on this page.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(ExpenseActivity.class.getName(), launch.getComponent().getClassName());
        ExpenseActivity page = launch();
        assertEquals("Clearthread Expense", page.txtTitle.getText().toString());
        assertTrue(texts(page).contains("User Name"));
        assertTrue(texts(page).contains("Password"));
        assertTrue(page.edtUser.isShown());
        // The password field masks its text by combining the text class with the password
        // variation flag.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, page.edtPassword.getInputType());
        assertTrue(button(page, "Log In").isEnabled());
        // A fresh install has no pause time yet and must not time itself out.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void loginReachesTheMainMenuWithTheServersCounts() throws Exception {
        clearUser("alice");
        // The counts come from the server's data for this user: three new expenses, and none yet
        // ready to submit or expensed.
        MainMenu menu = login("alice", "alice123");
        assertEquals("Main Menu", menu.txtTitle.getText().toString());
        assertEquals("alice", menu.getIntent().getStringExtra("USER_NAME"));
        assertEquals("3", count(menu, "New Expenses"));
        assertEquals("0", count(menu, "Ready to Submit"));
        assertEquals("0", count(menu, "Expensed"));
    }

    @Test
    public void refusedAndEmptyLoginsShowAMessageAndStay() throws Exception {
        ExpenseActivity page = launch();
        page.edtUser.setText("alice");
        // With the password left empty, the message is shown at once without waiting, unlike the
        // server refusals below.
        page.btnLogin.performClick();
        assertEquals("Please enter your User Name and Password.", message());

        page.edtPassword.setText("wrong");
        page.btnLogin.performClick();
        waitFor(() -> "Invalid User Name or Password.".equals(message()));

        // Once the server is stopped, even the correct password produces the no-answer message,
        // and the user stays invalid.
        ExpenseServer.stop();
        page.edtPassword.setText("alice123");
        page.btnLogin.performClick();
        waitFor(() -> "No answer from the server. Please try again later.".equals(message()));
        assertFalse(started(page, MainMenu.class));
        assertFalse(app().IsValidUser);
    }

    @Test
    public void offlineLoginTakesTheStoredPasswordAndTheSavedFiles() throws Exception {
        clearUser("bob.smith");
        // An online login first stores this user's password and files, which the offline path
        // below then reads.
        login("bob.smith", "bob123");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes NetworkUtil report status 0, which the login page
        // treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtil.getConnectivityStatus(app()));

        ExpenseActivity page = launch();
        page.edtUser.setText("bob.smith");
        // Offline, a password that differs from the stored one is refused with a message beginning
        // You are offline.
        page.edtPassword.setText("bob124");
        page.btnLogin.performClick();
        waitFor(() -> message() != null && message().startsWith("You are offline"));

        // The stored password logs in offline and fills the expense and project data from the
        // saved files.
        MainMenu menu = login("bob.smith", "bob123");
        assertEquals("1", count(menu, "New Expenses"));
        assertEquals("Fuel Stop", app().ExpenseTemp.TransactionList.get(0).M1);
        assertEquals("1001", app().projStoreTemp.ProjectList.get(0).PrjNO);
    }

    @Test
    public void anUpdateRequiredDownloadsTheAppAndAsksForTheInstaller() throws Exception {
        // Any earlier download is deleted so that the exists check below proves this login wrote
        // the file.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/expense.apk");
        apk.delete();
        ExpenseActivity page = launch();
        page.edtUser.setText("olduser");
        page.edtPassword.setText("old123");
        page.btnLogin.performClick();
        // This user gets the update-required message instead of the Main Menu; the download then
        // finishes and the installer is requested through the app's file provider.
        waitFor(() -> Constants.APP_FUPDATE.equals(message()));
        waitFor(() -> apk.exists() && shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.lansaria.expense.provider", install.getData().getAuthority());
        assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath())).startsWith("Stand-in"));
        assertFalse(started(page, MainMenu.class));
    }

    @Test
    public void aPageResumedAfterThirtyMinutesReturnsToTheLoginPage() throws Exception {
        clearUser("alice");
        login("alice", "alice123");
        // Pausing and stopping Help saves the background time; moving it back 31 minutes,
        // 1,860,000 ms, makes the next resume see a gap over thirty minutes.
        ActivityController<Help> help = Robolectric.buildActivity(Help.class).setup();
        help.pause().stop();
        long paused = PreferenceManager.LoadLongPreferences(app(), Constants.APPLICATION_BACKGROUND_TIME);
        PreferenceManager.SaveLongPreferences(app(), Constants.APPLICATION_BACKGROUND_TIME, paused - 31 * 60000);
        help.restart().resume();

        Intent intent = shadowOf(help.get()).getNextStartedActivity();
        assertEquals(ExpenseActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("SHOW_DIALOG", false));
        // The started intent carries SHOW_DIALOG, so the login page shows the timeout message and
        // starts no further activity.
        ExpenseActivity page = Robolectric.buildActivity(ExpenseActivity.class, intent).setup().get();
        assertTrue(message().contains("30 minutes"));
        assertEquals("Clearthread Expense", page.txtTitle.getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Twenty-nine minutes in the background keep the session.
        help = Robolectric.buildActivity(Help.class).setup();
        help.pause().stop();
        // Moving back only 29 minutes, 1,740,000 ms, keeps the gap under the limit, so resume
        // starts nothing.
        PreferenceManager.SaveLongPreferences(app(), Constants.APPLICATION_BACKGROUND_TIME, paused - 29 * 60000);
        help.restart().resume();
        assertNull(shadowOf(help.get()).getNextStartedActivity());
    }

    @Test
    public void theTokenAndManifestFilesAreWrittenAndReadBack() throws Exception {
        clearUser("alice");
        login("alice", "alice123");
        JSONParser parser = new JSONParser();
        // The token file read back matches the token held in memory and is 36 characters long.
        Token token = parser.loadToken(app().ftoken);
        assertEquals(app().T.Token, token.Token);
        assertEquals(36, token.Token.length());
        // The manifest file keeps the help desk number, the report interval and all three
        // transactions; the third amount is compared within 0.001 because it is a double.
        Manifest manifest = parser.loadManifest(new File("/sdcard/data/com.lansaria.expense/alice/Manifest/Manifest.txt"));
        assertEquals("555-010-0199", manifest.HelpDeskNumber);
        assertEquals(30, manifest.ReportInterval);
        assertEquals(3, manifest.Expense.TransactionList.size());
        assertEquals(312.99, manifest.Expense.TransactionList.get(2).Amt, 0.001);
        assertNotNull(parser.loadProjects(new File("/sdcard/data/com.lansaria.expense/alice/Projects/Projects.txt")).expCategory);
    }
}
