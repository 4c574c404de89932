/*
 * Drives the Help page, each page's options menu and biometric registration through Robolectric,
 * starting most flows from a logged-in Main Menu built by the AppTest helpers. The tests share the
 * application object read through app(), and assert on its CurrentPage, OptionButtons, Manifest
 * and IsValidUser fields after each click. Dialogs are answered with confirm, which acts on the
 * newest alert, so a test must raise a dialog before confirming it and read the dialog's message
 * before pressing.
 */
package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Data.Manifest.Manifest;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lansaria.Biometric.BiometricUtils;
import com.lansaria.expense.classes.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Help, the options menu of each page, and biometric registration. */
public class HelpAndMenuTest extends AppTest {

    /**
     * Clicks the Help button on the given menu and returns the Help activity that the click
     * started, as found by next.
     */
    static Help openHelp(MainMenu menu) {
        button(menu, "Help").performClick();
        return next(menu, Help.class);
    }

    /**
     * Presses the newest alert's positive button, then checks that button's label so the test
     * fails if a different dialog was on top; idle is called before returning so callers can then
     * look at started activities and files.
     */
    static void confirm(String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        idle();
    }

    @Test
    public void callingTheHelpDeskDialsTheManifestsNumberAfterOk() throws Exception {
        clearUser("alice");
        Help help = openHelp(login("alice", "alice123"));
        assertEquals("Help", help.txtTitle.getText().toString());
        button(help, "Call IT Help Desk").performClick();
        // The dialog shows the number read from the logged-in user's manifest, and the call intent
        // starts only after OK is pressed.
        assertEquals("555-010-0199", message());
        confirm("OK");
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:555-010-0199"), call.getData());

        // Back finishes Help and leaves CurrentPage at the same value the Main Menu option test
        // expects.
        help.btnBack.performClick();
        assertTrue(help.isFinishing());
        assertEquals(2, app().CurrentPage);
    }

    @Test
    public void theHelpDeskNumberFallsBackToTheDefault() {
        // Help is built here without any login, so the fallback is checked both with no manifest
        // and with an empty number; only a non-empty number replaces the default.
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        app().Manifest = null;
        assertEquals("800-555-0100", help.getHelpDeskNumber());
        app().Manifest = new Manifest();
        app().Manifest.HelpDeskNumber = "";
        assertEquals("800-555-0100", help.getHelpDeskNumber());
        app().Manifest.HelpDeskNumber = "555-010-0123";
        assertEquals("555-010-0123", help.getHelpDeskNumber());
    }

    @Test
    public void supportedDevicesAndTheTicketPortalOpenInTheWebPage() throws Exception {
        clearUser("alice");
        Help help = openHelp(login("alice", "alice123"));
        button(help, "SUPPORTED DEVICES").performClick();
        assertEquals("View Expense Documentation?", message());
        confirm("OK");
        SupportedDevices devices = next(help, SupportedDevices.class);
        // Both buttons open the same web page activity after their own confirmation, and differ
        // only in the URL it loads.
        assertEquals(help.urlForSupportedDevices, shadowOf(devices.webView).getLastLoadedUrl());

        button(help, "SUBMIT HELP DESK TICKET").performClick();
        assertEquals("Submit Help Desk Ticket?", message());
        confirm("OK");
        SupportedDevices ticket = next(help, SupportedDevices.class);
        assertEquals("https://helpdesk.example/servicedesk/customer/portals", shadowOf(ticket.webView).getLastLoadedUrl());
    }

    @Test
    public void deleteDataHeldFiveSecondsAndConfirmedRemovesTheDataAndLogsOff() throws Exception {
        clearUser("alice");
        Help help = openHelp(login("alice", "alice123"));
        assertTrue(new File("/sdcard/data/com.lansaria.expense/alice/Manifest/Manifest.txt").exists());
        // The click alone is not enough to start deletion; the test also sends a touch-down and
        // waits for the warning, which appears while the button is held.
        help.btnDeleteData.performClick();
        long now = SystemClock.uptimeMillis();
        help.btnDeleteData.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> message() != null && message().startsWith("You are about to delete important data"));
        confirm("CONTINUE");
        // Confirming removes the whole app data folder, not only this user's folder, then finishes
        // Help and returns to the login page.
        assertFalse(new File("/sdcard/data/com.lansaria.expense/").exists());
        assertTrue(help.isFinishing());
        assertTrue(started(help, ExpenseActivity.class));
    }

    @Test
    public void eachPageOffersItsOptions() throws Exception {
        clearUser("alice");
        // OptionButtons holds the option list of the page opened last, so each assertion below
        // reflects only the page just started.
        MainMenu menu = completeExpense(login("alice", "alice123"), 9001, 1);
        assertEquals(List.of("Log Off"), app().OptionButtons);
        openHelp(menu);
        assertEquals(List.of("Log Off", "Main Menu"), app().OptionButtons);
        button(menu, "Ready to Submit").performClick();
        next(menu, CompExpense.class);
        assertEquals(List.of("Log Off", "Main Menu", "Email"), app().OptionButtons);
        button(menu, "Expensed").performClick();
        next(menu, ExExpense.class);
        assertEquals(List.of("Log Off", "Main Menu", "Email", "Resend Errored Images"), app().OptionButtons);

        // ImageDetail is built directly here, so the pending page, the incomplete flag and the
        // intent extra are all set before it is created.
        app().PendingPage = Constants.PAGE_IMAGE_DETAIL;
        app().IncompleteMode = true;
        Robolectric.buildActivity(ImageDetail.class, new Intent().putExtra("IncompleteMode", true)).setup();
        assertEquals(List.of("Log Off", "Main Menu", "Delete"), app().OptionButtons);
    }

    @Test
    public void mainMenuAndLogOffOptionsLeaveThePage() throws Exception {
        clearUser("alice");
        Help help = openHelp(login("alice", "alice123"));
        option(help, "Main Menu");
        assertTrue(started(help, MainMenu.class));
        assertEquals(2, app().CurrentPage);

        // Log Off taken from the same Help page returns to login and also clears IsValidUser.
        option(help, "Log Off");
        assertTrue(started(help, ExpenseActivity.class));
        assertFalse(app().IsValidUser);
    }

    @Test
    public void logOffWarnsWhilePhotosAreStillUploading() throws Exception {
        clearUser("alice");
        MainMenu menu = completeExpense(login("alice", "alice123"), 9001, 1);
        // An upload in progress is faked with both a queued image under ProcessDocs and a
        // ProcessDocuments entry in the shadow ActivityManager's running services.
        new File(expenseDir("alice") + "ProcessDocs/9001").mkdirs();
        new File(expenseDir("alice") + "ProcessDocs/9001/1.jpg").createNewFile();
        ActivityManager.RunningServiceInfo upload = new ActivityManager.RunningServiceInfo();
        upload.service = new ComponentName(app(), ProcessDocuments.class);
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(List.of(upload));

        option(menu, "Log Off");
        // With the upload pending, Log Off stops at a warning and leaves for the login page only
        // after Yes.
        assertTrue(message().startsWith("Reciept Images still transmitting."));
        assertFalse(started(menu, ExpenseActivity.class));
        confirm("Yes");
        assertTrue(started(menu, ExpenseActivity.class));
    }

    @Test
    public void logOffAfterEverythingIsSentLeavesWithoutWarning() throws Exception {
        clearUser("alice");
        // The expense is sent, and the test waits until the Expensed page reports success, so no
        // image is left queued.
        SubmitTest.send(completeExpense(login("alice", "alice123"), 9001, 1));
        ExExpense expensed = Robolectric.buildActivity(ExExpense.class).setup().get();
        waitFor(() -> MyApplication.startAsyncTask && texts(expensed).contains("Successfully Sent"));
        // With nothing left to send, the Main Menu leaves only its .nomedia file in ProcessDocs.
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        assertEquals(List.of(".nomedia"), files(expenseDir("alice") + "ProcessDocs", ""));
        option(menu, "Log Off");
        assertTrue(started(menu, ExpenseActivity.class));
    }

    @Test
    public void aNewUserRegistersWithTheSensorAndIsNotAskedAgain() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        BiometricUtils biometric = menu.biometricUtils;
        // Registration completes after login rather than at once, so the test waits until the
        // keychain holds the user name before reading the password.
        waitFor(() -> "alice".equals(biometric.getUserNameFromKeyChain()));
        assertEquals("alice123", biometric.getPasswordFromKeyChain());
        assertFalse(app().runBiometricDialog);

        // A second login in the same process creates no BiometricUtils, so registration is not
        // offered again.
        MainMenu again = login("alice", "alice123");
        assertNull(again.biometricUtils);
        // A new process asks only a user other than the registered one.
        assertFalse(new BiometricUtils(again, "alice", "alice123", again, app()).checkFirstTimeLogin());
        assertEquals("alice123", biometric.getPasswordFromKeyChain());
        app().User = "bob.smith";
        // Changing the application's user makes a different user count as a first-time login.
        assertTrue(new BiometricUtils(again, "bob.smith", "bob123", again, app()).checkFirstTimeLogin());
    }
}
