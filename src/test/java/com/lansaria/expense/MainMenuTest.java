/*
 * Drives the Main Menu through Robolectric after a log-in and checks three things: each row starts
 * its own activity, broadcasts with the action documentUpate show and then remove the upload bar,
 * and expensed entries older than the manifest's ReportInterval are dropped at log-in along with
 * their photo folder. Each test first clears the user's stored data. It then writes any files it
 * needs before logging in, so the log-in finds them.
 */
package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.TransactionDistributionDTO;

import android.content.Intent;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.math.BigDecimal;

/** The Main Menu's rows, its upload bar, and the expiry of old expensed entries. */
public class MainMenuTest extends AppTest {

    @Test
    public void eachRowOpensItsPage() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        // Each pair is a row label and the simple class name of the activity that row should
        // start; the name is checked with the app package in front of it.
        String[][] rows = {{"New Expenses", "newexpense"}, {"Ready to Submit", "CompExpense"},
                {"Expensed", "ExExpense"}, {"Help", "Help"}, {"Log Out", "ExpenseActivity"}};
        for (String[] row : rows) {
            button(menu, row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(row[0], "com.lansaria.expense." + row[1], intent.getComponent().getClassName());
            // Tapping a selected row again unselects it, so each row is tapped on a fresh state.
            menu.grdMain.ItemUnselected();
        }
        // A menu restored without a user name opens too.
        app().User = null;
        // Passes if the activity goes through create, start and resume without throwing while User
        // is null.
        Robolectric.buildActivity(MainMenu.class).setup();
    }

    @Test
    public void uploadBroadcastsShowAndHideTheBar() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        // Exactly one receiver must be registered for the action, so a second registration would
        // fail this check.
        assertEquals(1, shadowOf(app()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("documentUpate")).count());
        app().sendBroadcast(new Intent("documentUpate").putExtra("Data", "Sending photos 1/2"));
        idle();
        assertTrue(texts(menu).contains("Sending photos 1/2"));
        app().sendBroadcast(new Intent("documentUpate").putExtra("Data", "Done"));
        idle();
        assertFalse(texts(menu).contains("Sending photos 1/2"));
        assertNull(MainMenu.relativeLayout.getParent());
    }

    @Test
    public void expensedEntriesOlderThanTheReportIntervalAreDropped() throws Exception {
        clearUser("alice");
        new File(expenseDir("alice") + "BDocuments/7001").mkdirs();
        new File(expenseDir("alice") + "BDocuments/7001/1.jpg").createNewFile();
        IncompleteExpense expensed = new IncompleteExpense();
        // With ReportInterval at 30, the entry sent 31 days ago is dropped and the one sent 30
        // days ago stays, as asserted below.
        expensed.inCompEx.put(7001, sent(7001, 31));
        expensed.inCompEx.put(7002, sent(7002, 30));
        app().parser.writeIncomExpensetoFile(expensed, new File(expenseDir("alice") + "expensed.txt"));

        MainMenu menu = login("alice", "alice123");
        assertEquals(30, app().Manifest.ReportInterval);
        assertEquals("1", count(menu, "Expensed"));
        IncompleteExpense left = app().parser.loadcompleteExpense(new File(expenseDir("alice") + "expensed.txt"));
        assertNull(left.inCompEx.get(7001));
        assertNotNull(left.inCompEx.get(7002));
        assertFalse(new File(expenseDir("alice") + "BDocuments/7001").exists());
    }

    /**
     * Builds an expensed entry with the given TID, dated daysAgo days before now in Joda's ISO
     * 8601 text form.
     */
    static TransactionDistributionDTO sent(int tid, int daysAgo) {
        TransactionDistributionDTO dto = new TransactionDistributionDTO();
        dto.TID = tid;
        dto.M1 = "Shop " + tid;
        dto.TotAMT = new BigDecimal("10.00");
        dto.Status = "Successfully Sent";
        dto.timestamp = new DateTime().minusDays(daysAgo).toString();
        return dto;
    }
}
