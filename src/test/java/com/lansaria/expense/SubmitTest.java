/*
 * Runs the submit path end to end against ExpenseServer in the same JVM. Expenses prepared by
 * completeExpense are sent from Ready to Submit, and accepted ones move from complete.txt to
 * expensed.txt with their photos placed in ProcessDocs/<TID>. The upload then moves each photo to
 * BDocuments when it succeeds or to Error when it is refused. The tests check the app's files in
 * the user's Expense folder and also the server's static sent and photos maps. Many steps finish
 * later, so the tests wait through waitFor, most of them also until MyApplication.startAsyncTask
 * is true; the tests clear that flag to make a new upload wait behind a running one.
 */
package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.TransactionImageDTO;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.ExpenseServer;

/** Ready to Submit, Expensed, and the photo upload by SendDocuments and the service. */
public class SubmitTest extends AppTest {

    /**
     * Reads one of the user's expense files through loadcompleteExpense; the tests use it for
     * complete.txt and expensed.txt alike.
     */
    static IncompleteExpense load(String user, String file) {
        return app().parser.loadcompleteExpense(new File(expenseDir(user) + file));
    }

    /** Sends the Ready to Submit expenses from the Main Menu and returns the page it leaves. */
    static CompExpense send(MainMenu menu) throws Exception {
        // Opens Ready to Submit, presses Send Expenses and waits until the page has started
        // ExExpense, which is taken as the sign that the send has been handled.
        button(menu, "Ready to Submit").performClick();
        CompExpense page = next(menu, CompExpense.class);
        button(page, "Send Expenses").performClick();
        waitFor(() -> started(page, ExExpense.class));
        return page;
    }

    /** Forgets what the app holds in memory, as a new process after a log-in has it. */
    static void newProcess() {
        // Clears the cached expense lists, the current expense and transID, so the next log-in
        // must build them again from the files.
        app().objIncom = null;
        app().objComp = null;
        app().objEx = null;
        app().incomExpItem = null;
        app().transID = 0;
    }

    @Test
    public void sendingMovesAcceptedExpensesToExpensedAndTheirPhotosToProcessDocs() throws Exception {
        clearUser("alice");
        // The last argument is the photo count: 9001 gets 1.jpg and 2.jpg, as checked below.
        MainMenu menu = completeExpense(login("alice", "alice123"), 9001, 2);
        completeExpense(menu, 9002, 1);
        // The server already holds 9002, so only 9001, the second row, is sent.
        ExpenseServer.sent.put(9002, new JsonObject());
        newProcess();
        menu = login("alice", "alice123");
        button(menu, "Ready to Submit").performClick();
        CompExpense page = next(menu, CompExpense.class);
        assertTrue(texts(page).contains("Corner Cafe"));
        assertEquals(List.of(9002, 9001), List.copyOf(app().objComp.inCompEx.keySet()));
        // Rows use their TID as view id, so findViewById picks an expense by its number.
        page.findViewById(9001).performClick();
        ExpenseSummary summary = next(page, ExpenseSummary.class);
        assertTrue(texts(summary).contains("View Image(2)"));
        assertTrue(texts(summary).contains("Category: Travel"));

        button(page, "Send Expenses").performClick();
        waitFor(() -> started(page, ExExpense.class));
        // Right after the send, the accepted expense is in expensed.txt with this status and no
        // longer in complete.txt.
        assertEquals("Sending Photos..", load("alice", "expensed.txt").inCompEx.get(9001).Status);
        assertFalse(load("alice", "complete.txt").inCompEx.containsKey(9001));
        // Each photo is kept as a .jpg with a .txt descriptor of the same number, and the parser
        // reads that descriptor as a TransactionImageDTO.
        assertEquals(List.of("1.jpg", "2.jpg"), files(expenseDir("alice") + "ProcessDocs/9001", ".jpg"));
        assertEquals(List.of("1.txt", "2.txt"), files(expenseDir("alice") + "ProcessDocs/9001", ".txt"));
        // The server stores the transaction JSON as posted, so its first ProjectDTO still carries
        // the description entered for 9001.
        assertEquals("Client visit", ExpenseServer.sent.get(9001).getAsJsonArray("ProjectDTO").get(0)
                .getAsJsonObject().get("ExpDesc").getAsString());
        // The Expensed page that Send opened shows the sent expense's read-only summary.
        ExExpense expensed = next(page, ExExpense.class);
        expensed.findViewById(9001).performClick();
        Intent readOnly = next(expensed, ExpenseSummary.class).getIntent();
        assertTrue(readOnly.getBooleanExtra("ExpensedMode", false));
        assertEquals("Corner Cafe", readOnly.getStringExtra("merchant"));
        // The server's manifest no longer lists the sent transactions.
        assertEquals("1", count(login("alice", "alice123"), "New Expenses"));
    }

    @Test
    public void expensesWithoutPhotoOrDetailsGoBackAndRefusedOnesStay() throws Exception {
        clearUser("alice");
        MainMenu menu = completeExpense(login("alice", "alice123"), 9001, 1);
        menu = completeExpense(menu, 9002, 1);
        menu = completeExpense(menu, 9003, 1);
        IncompleteExpense complete = load("alice", "complete.txt");
        // With no photo, 9001 is expected back in incomplete.txt, with its photo in IDocuments.
        complete.inCompEx.get(9001).ImageCount = 0;
        // 9002's second project lacks its details; its first, 1003, is whole.
        ProjectInstance noDetails = new ProjectInstance();
        noDetails.ProjNo = "1001";
        complete.inCompEx.get(9002).Projects.put("1001", noDetails);
        app().parser.writeIncomExpensetoFile(complete, new File(expenseDir("alice") + "complete.txt"));
        // An expense the server already holds is answered -1 and stays Ready to Submit.
        ExpenseServer.sent.put(9003, new JsonObject());

        send(menu);
        // Only 9003, put there beforehand, is in sent, so the server accepted none of the three.
        assertEquals(List.of(9003), List.copyOf(ExpenseServer.sent.keySet()));
        IncompleteExpense incomplete = app().parser.loadIncompleteExpense(new File(expenseDir("alice") + "incomplete.txt"));
        assertTrue(incomplete.inCompEx.containsKey(9001));
        // 9002 goes back to New Expenses with its complete project 1003 and that project's Stores
        // intact.
        assertNotNull(incomplete.inCompEx.get(9002).Projects.get("1003").Stores);
        assertEquals(List.of(9003), List.copyOf(load("alice", "complete.txt").inCompEx.keySet()));
        assertNotNull(load("alice", "complete.txt").inCompEx.get(9003).Projects.get("1003"));
        assertEquals(List.of("1.jpg"), files(expenseDir("alice") + "IDocuments/9001", ".jpg"));

        // An expired token is answered 212355: the expense stays and a new token is fetched.
        ExpenseServer.start();
        menu = login("alice", "alice123");
        // Sets every token's expiry to 0, so the token saved at log-in is refused from now on.
        ExpenseServer.expireTokens();
        // Saved so the test can see that the send replaced the token file.
        String token = new String(Files.readAllBytes(app().ftoken.toPath()));
        send(menu);
        assertTrue(load("alice", "complete.txt").inCompEx.containsKey(9003));
        assertNotEquals(token, new String(Files.readAllBytes(app().ftoken.toPath())));
    }

    @Test
    public void photosUploadAndTheExpensedPageShowsTheStatus() throws Exception {
        clearUser("alice");
        MainMenu menu = completeExpense(login("alice", "alice123"), 9001, 2);
        send(menu);
        // The upload is awaited on a freshly built Expensed page; the wait needs both the flag set
        // and the final status on screen.
        ExExpense expensed = Robolectric.buildActivity(ExExpense.class).setup().get();
        waitFor(() -> MyApplication.startAsyncTask && texts(expensed).contains("Successfully Sent"));
        assertEquals(2, ExpenseServer.photos.get(9001).size());
        // On success the ProcessDocs folder is removed and the photos end up in BDocuments.
        assertFalse(new File(expenseDir("alice") + "ProcessDocs/9001").exists());
        assertEquals(List.of("1.jpg", "2.jpg"), files(expenseDir("alice") + "BDocuments/9001", ".jpg"));

        option(expensed, "Email");
        // The app starts a chooser, and its EXTRA_INTENT holds the ACTION_SEND intent it wraps.
        Intent chooser = shadowOf(expensed).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(Uri.parse("file:///sdcard/data/com.lansaria.expense/alice/Expense/expensed.txt"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));

        expensed.findViewById(9001).performClick();
        ExpenseSummary summary = next(expensed, ExpenseSummary.class);
        assertTrue(texts(summary).contains("View Image(2/2)"));
        assertTrue(texts(summary).contains("Proj# 1003"));
    }

    @Test
    public void refusedPhotosGoToErrorAndAreResentFromTheExpensedPage() throws Exception {
        clearUser("alice");
        MainMenu menu = completeExpense(login("alice", "alice123"), 9002, 2);
        send(menu);
        String folder = expenseDir("alice") + "ProcessDocs/9002/";
        // Indexed 1 and 2 to match the photo numbers; index 0 is unused.
        String[] good = new String[3];
        for (int i = 1; i <= 2; i++) {
            TransactionImageDTO dto = app().parser.loadDocumentView(new File(folder + i + ".txt"));
            good[i] = dto.Image;
            // The MIME Base64 decoder skips characters outside its alphabet, so "!!!!" decodes to
            // zero bytes and sendImage answers 40000 for each photo.
            dto.Image = "!!!!";
            app().parser.writeTransImageFile(dto, new File(folder + i + ".txt"));
        }
        ExExpense expensed = Robolectric.buildActivity(ExExpense.class).setup().get();
        // Refused photos also leave ProcessDocs/9002, so its disappearance marks the end of the
        // run.
        waitFor(() -> MyApplication.startAsyncTask && !new File(folder).exists());
        String status = load("alice", "expensed.txt").inCompEx.get(9002).Status;
        // Each refused photo adds its own line to the status, numbered by photo.
        assertTrue(status, status.contains("\nError Sending Image 1 ") && status.contains("\nError Sending Image 2 "));
        assertTrue(texts(expensed).toString(), texts(expensed).contains(status));
        assertEquals(List.of("1.jpg", "2.jpg"), files(expenseDir("alice") + "Error/9002", ".jpg"));

        // The saved good image text goes back into the descriptors now in Error, so a resend can
        // succeed.
        for (int i = 1; i <= 2; i++) {
            File txt = new File(expenseDir("alice") + "Error/9002/" + i + ".txt");
            TransactionImageDTO dto = app().parser.loadDocumentView(txt);
            dto.Image = good[i];
            app().parser.writeTransImageFile(dto, txt);
        }
        // A folder of the same expense already in ProcessDocs takes the photos one by one.
        new File(folder).mkdirs();
        option(expensed, "Resend Errored Images");
        // Resend moves the descriptors back into ProcessDocs and resets the status at once, before
        // any upload.
        assertEquals("Sending Photos..", load("alice", "expensed.txt").inCompEx.get(9002).Status);
        assertEquals(List.of("1.txt", "2.txt"), files(folder, ".txt"));
        ExExpense again = Robolectric.buildActivity(ExExpense.class).setup().get();
        waitFor(() -> MyApplication.startAsyncTask && texts(again).contains("Successfully Sent"));
        assertEquals(2, ExpenseServer.photos.get(9002).size());
    }

    @Test
    public void anExpiredTokenLeavesThePhotosForTheNextRun() throws Exception {
        clearUser("alice");
        send(completeExpense(login("alice", "alice123"), 9003, 1));
        // A folder without documents beside 9003's leaves 9003's photo in place at the next log-in,
        // made while another upload runs so that this one waits.
        new File(expenseDir("alice") + "ProcessDocs/9004").mkdirs();
        MyApplication.startAsyncTask = false;
        MainMenu menu = login("alice", "alice123");
        MyApplication.startAsyncTask = true;
        // The photo stayed in ProcessDocs/9003 through the log-in.
        assertEquals(List.of("1.txt"), files(expenseDir("alice") + "ProcessDocs/9003", ".txt"));
        // Removing the empty folder lets the next upload reach 9003.
        delete(new File(expenseDir("alice") + "ProcessDocs/9004"));
        button(menu, "Expensed").performClick();
        ExpenseServer.expireTokens();
        String token = new String(Files.readAllBytes(app().ftoken.toPath()));
        Robolectric.buildActivity(ExExpense.class).setup();
        // A changed token file shows that the upload met the expired token and fetched a new one.
        waitFor(() -> MyApplication.startAsyncTask && !token.equals(readToken()));
        // The refused upload leaves both the photo and the status as they were.
        assertEquals(List.of("1.jpg"), files(expenseDir("alice") + "ProcessDocs/9003", ".jpg"));
        assertEquals("Sending Photos..", load("alice", "expensed.txt").inCompEx.get(9003).Status);

        // The next Expensed page uploads with the new token.
        ExExpense next = Robolectric.buildActivity(ExExpense.class).setup().get();
        waitFor(() -> MyApplication.startAsyncTask && texts(next).contains("Successfully Sent"));
        assertEquals(1, ExpenseServer.photos.get(9003).size());
    }

    /**
     * Returns the token file's text, or null when reading it fails.
     */
    static String readToken() {
        try {
            return new String(Files.readAllBytes(app().ftoken.toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void theServiceUploadsFromItsOwnThread() throws Exception {
        clearUser("bob.smith");
        send(completeExpense(login("bob.smith", "bob123"), 9101, 1));
        // Its descriptor lost, and the app's current expense gone as after a restart, the photo is
        // named after its own transaction's merchant.
        delete(new File(expenseDir("bob.smith") + "ProcessDocs/9101/1.txt"));
        app().incomExpItem = null;
        // Starts ProcessDocuments directly with flags 0 and startId 1 and no page open, so the
        // wait below watches expensed.txt instead of a screen.
        Robolectric.buildService(ProcessDocuments.class).create().startCommand(0, 1);
        waitFor(() -> "Successfully Sent".equals(load("bob.smith", "expensed.txt").inCompEx.get(9101).Status));
        assertEquals(1, ExpenseServer.photos.get(9101).size());
        // Fuel-Stop is taken as 9101's merchant, followed by an underscore.
        assertTrue(app().parser.loadDocumentView(new File(expenseDir("bob.smith") + "BDocuments/9101/1.txt")).Name
                .startsWith("Fuel-Stop_"));
        assertEquals(List.of("1.jpg"), files(expenseDir("bob.smith") + "BDocuments/9101", ".jpg"));
    }

    @Test
    public void readyToSubmitEmailsCompleteTxt() throws Exception {
        clearUser("alice");
        MainMenu menu = completeExpense(login("alice", "alice123"), 9003, 1);
        button(menu, "Ready to Submit").performClick();
        CompExpense page = next(menu, CompExpense.class);
        option(page, "Email");
        Intent email = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Ready to Submit attaches complete.txt, where Expensed attaches expensed.txt.
        assertEquals(Uri.parse("file:///sdcard/data/com.lansaria.expense/alice/Expense/complete.txt"),
                email.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
