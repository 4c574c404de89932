/*
 * Exercises the new-expense flow from log-in through New Expenses, Projects, Project Details, the
 * store list, the summary and the photo pages under Robolectric, using AppTest's helpers to tap
 * buttons and build each started page. Most tests first clear the user's folder so the data comes
 * fresh from the server. They then check both what the pages show (texts, colours, started
 * intents, messages) and what was saved, by reloading incomplete.txt, complete.txt and the image
 * folders from disk through app().parser.
 */
package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.TransactionImageDTO;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaria.expense.classes.ExpenseSummaryItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import host.MediaStoreProvider;

/** New Expenses, Projects, Project Details, the store list, the summary and the photos. */
public class ExpenseFlowTest extends AppTest {

    /**
     * Reads incomplete.txt from disk on every call, so assertions see what the pages saved rather
     * than in-memory state.
     */
    static IncompleteExpense incomplete(String user) {
        return app().parser.loadIncompleteExpense(new File(expenseDir(user) + "incomplete.txt"));
    }

    /** The amount field of the summary's first project or store row. */
    static EditText firstAmount(ExpenseSummary summary) {
        // Views are visited in tree order, so the first EditText whose grandparent is an
        // ExpenseSummaryItem is the top row's amount.
        for (View v : views(summary.getWindow().getDecorView())) {
            if (v instanceof EditText && v.getParent().getParent() instanceof ExpenseSummaryItem) {
                return (EditText) v;
            }
        }
        throw new AssertionError("no amount on the summary");
    }

    @Test
    public void newExpensesListsTheTransactionsAndATapOpensProjects() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        button(menu, "New Expenses").performClick();
        newexpense list = next(menu, newexpense.class);
        assertEquals("New Expenses", list.txtTitle.getText().toString());
        assertTrue(texts(list).containsAll(List.of("Corner Cafe", "Hardware Depot", "Skyline Air", "$312.99")));
        // The row is found by using the transaction id as its view id.
        list.findViewById(9002).performClick();
        Intent projects = shadowOf(list).getNextStartedActivity();
        assertEquals(Projects.class.getName(), projects.getComponent().getClassName());
        assertEquals(9002, projects.getIntExtra("tranId", 0));
        assertEquals("Hardware Depot", projects.getStringExtra("Merchant"));
        assertEquals(100.0, projects.getDoubleExtra("totalAmt", 0), 0);
        // Back finishes the list, and GetPage leaves CurrentPage at 2.
        list.btnBack.performClick();
        assertTrue(list.isFinishing());
        assertEquals(2, app().CurrentPage);
    }

    @Test
    public void projectsRefuseEmptyUnknownAndDuplicateNumbers() throws Exception {
        clearUser("alice");
        Projects projects = openProjects(login("alice", "alice123"), 9001);
        addProject(projects, "");
        assertEquals("Please enter Project Number", message());
        addProject(projects, "9999");
        assertEquals("Project Number does not exist", message());
        // Adding the same number twice shows a message and keeps one copy, which is already saved
        // to incomplete.txt under the transaction.
        addProject(projects, "1001");
        addProject(projects, "1001");
        assertEquals("Project Number already added", message());
        assertEquals(1, incomplete("alice").inCompEx.get(9001).Projects.size());
    }

    @Test
    public void projectsAreDeletedOrTheExpenseMarkedUnauthorized() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        Projects projects = openProjects(menu, 9001);
        addProject(projects, "1001");
        // The check box is found by its text. It is hidden while the expense has a project and
        // appears once the last project is deleted.
        CheckBox unauthorized = null;
        for (View v : views(projects.getWindow().getDecorView())) {
            if (v instanceof CheckBox && "Unauthorized Expenses".contentEquals(((CheckBox) v).getText())) {
                unauthorized = (CheckBox) v;
            }
        }
        assertFalse(unauthorized.isShown());
        button(projects, "Delete").performClick();
        assertTrue(incomplete("alice").inCompEx.get(9001).Projects.isEmpty());
        assertTrue(unauthorized.isShown());

        // Ticking it opens the summary at once with PersonalExpense set, and saves PersonalExp on
        // the transaction.
        unauthorized.performClick();
        Intent summary = shadowOf(projects).getNextStartedActivity();
        assertEquals(ExpenseSummary.class.getName(), summary.getComponent().getClassName());
        assertTrue(summary.getBooleanExtra("PersonalExpense", false));
        assertTrue(incomplete("alice").inCompEx.get(9001).PersonalExp);

        // Ready to Submit opens the summary of an unauthorized expense too.
        IncompleteExpense complete = new IncompleteExpense();
        // The entry is copied straight into complete.txt, so Ready to Submit lists it without
        // going through completion.
        complete.inCompEx.put(9001, incomplete("alice").inCompEx.get(9001));
        app().parser.writeIncomExpensetoFile(complete, new File(expenseDir("alice") + "complete.txt"));
        button(menu, "Ready to Submit").performClick();
        CompExpense ready = next(menu, CompExpense.class);
        ready.findViewById(9001).performClick();
        assertTrue(next(ready, ExpenseSummary.class).getIntent().getBooleanExtra("PersonalExpense", false));
    }

    @Test
    public void nextWaitsForDetailsThenSplitsTheTotalToTheCent() throws Exception {
        clearUser("alice");
        Projects projects = openProjects(login("alice", "alice123"), 9001);
        addProject(projects, "1001");
        addProject(projects, "1002");
        // Next with projects that lack details shows one message naming each of them and starts no
        // summary.
        projects.btnNext.performClick();
        assertTrue(message().startsWith("Enter Project Details:"));
        assertTrue(message().contains("# 1001") && message().contains("# 1002"));
        assertFalse(started(projects, ExpenseSummary.class));

        // Category and type are at position 1, followed by store positions: two stores for 1001
        // and one for 1002, three in all, over which the total is split.
        fillDetails(projects, "1001", 1, 1, "Lunch", 0, 1);
        fillDetails(projects, "1002", 1, 1, "Bolts", 0);
        projects.btnNext.performClick();
        ExpenseSummary summary = next(projects, ExpenseSummary.class);
        // The split leaves nothing over, so BalanceAmt arrives as 0.00.
        assertEquals("0.00", summary.getIntent().getStringExtra("BalanceAmt"));

        // 45.50 over three stores: 15.16 each and the two cents left over to one store.
        List<BigDecimal> amounts = new ArrayList<>();
        for (ProjectInstance project : incomplete("alice").inCompEx.get(9001).Projects.values()) {
            project.Stores.values().forEach(store -> amounts.add(store.StoreAmt));
        }
        // Sorting makes the check independent of map order and of which store receives the
        // leftover cents.
        amounts.sort(null);
        assertEquals("[15.16, 15.16, 15.18]", amounts.toString());
        assertTrue(texts(summary).containsAll(List.of("Balance $0.00", "Proj# 1001", "Store# 12", "Store# 34", "Store# 78")));
    }

    @Test
    public void aProjectWithoutStoresTakesItsShareInCents() throws Exception {
        clearUser("alice");
        Projects projects = openProjects(login("alice", "alice123"), 9001);
        addProject(projects, "1001");
        addProject(projects, "1002");
        addProject(projects, "1003");
        fillDetails(projects, "1001", 1, 1, "Lunch", 0);
        fillDetails(projects, "1002", 1, 1, "Bolts", 0);
        // 1003 has no stores, so its share is kept on ProjAmt, while the other two projects hold
        // theirs on their store.
        fillDetails(projects, "1003", 1, 1, "Client visit");
        projects.btnNext.performClick();
        ExpenseSummary summary = next(projects, ExpenseSummary.class);
        // 45.50 over three projects, kept to the cent.
        assertEquals("15.16", incomplete("alice").inCompEx.get(9001).Projects.get("1003").ProjAmt.toString());

        // Enter on each row, its amount unchanged, keeps the balance: the rows with and without
        // stores all count.
        BigDecimal balance = app().incomExpItem.BalanceAMT;
        for (View v : views(summary.getWindow().getDecorView())) {
            if (v instanceof EditText && v.getParent().getParent() instanceof ExpenseSummaryItem) {
                // An Enter key-down on the field is what makes the summary read the amount and
                // recompute.
                v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                assertEquals(0, balance.compareTo(app().incomExpItem.BalanceAMT));
            }
        }
    }

    @Test
    public void projectDetailsMarkMissingFieldsThenCompleteTheProject() throws Exception {
        clearUser("alice");
        Projects projects = openProjects(login("alice", "alice123"), 9001);
        addProject(projects, "1002");
        button(projects, "#1002").performClick();
        ProjectDetails details = next(projects, ProjectDetails.class);
        // Category codes M and A of project 1002 by their names, and the chosen category's types.
        assertEquals("Materials and Supplies", details.spinCat.getItemAtPosition(1));
        assertEquals("Administration", details.spinCat.getItemAtPosition(2));
        // Next with nothing chosen keeps the page open and turns the category, the description
        // hint and the store button red.
        details.btnNext.performClick();
        assertFalse(details.isFinishing());
        assertEquals(Color.RED, ((TextView) details.spinCat.getSelectedView()).getCurrentTextColor());
        assertEquals(Color.RED, details.edtDesc.getCurrentHintTextColor());
        assertEquals(Color.RED, details.btnSelect.getCurrentTextColor());

        details.spinCat.setSelection(1);
        // idle lets the category listener run, so the type spinner is refilled for the chosen
        // category before it is read.
        idle();
        assertEquals("Hardware", details.spinExpType.getItemAtPosition(1));
        // Position 2 of that category's types is saved below as Office Supplies.
        details.spinExpType.setSelection(2);
        idle();
        details.edtDesc.setText("Shelving");
        details.btnNext.performClick();
        assertFalse("a store is still required", details.isFinishing());
        details.btnSelect.performClick();
        // forResult picks the intent started with request code 20000, the same code fillDetails
        // uses for the store list.
        Intent pick = forResult(details, 20000);
        StoreListBaseView list = Robolectric.buildActivity(StoreListBaseView.class, pick).setup().get();
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, chooseStores(list, 0));
        details.btnNext.performClick();
        // Finishing shows that all fields passed.
        assertTrue(details.isFinishing());

        ProjectInstance project = incomplete("alice").inCompEx.get(9001).Projects.get("1002");
        assertTrue(project.complete);
        assertEquals("Materials and Supplies", project.ExpCat);
        assertEquals("Office Supplies", project.ExpType);
        assertEquals("Shelving", project.ExpDesc);
        // The chosen store is saved with StoreNo 78 under the key 601, not under its number.
        assertEquals("78", project.Stores.get("601").StoreNo);
    }

    @Test
    public void theStoreListFiltersTicksAndReturnsThePositions() throws Exception {
        // There is no log-in here: the store strings are set directly, each a number line plus a
        // second line that the search can match.
        app().listOfAllStores = new String[]{"Store# 12\nNorth", "Store# 34\nSouth", "Store# 56\nEast"};
        Intent intent = new Intent(app(), StoreListBaseView.class);
        // Position 0 arrives already ticked through mSelectedItems.
        intent.putIntegerArrayListExtra("mSelectedItems", new ArrayList<>(List.of(0)));
        StoreListBaseView list = Robolectric.buildActivity(StoreListBaseView.class, intent).setup().get();
        // The search matches regardless of case, leaving only the South row.
        list.editTextSearchStore.setText("SOUTH");
        assertEquals(1, list.adapter.getCount());
        assertEquals("Store# 34\nSouth", list.adapter.getItem(0).StoreValue);
        // Position 0 of the filtered list is store 34, which is position 1 of the whole list.
        Intent result = chooseStores(list, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The tick hidden by the search stays, and positions index the whole list.
        assertEquals(List.of(0, 1), result.getIntegerArrayListExtra("mSelected"));
        // Clearing the search brings all three rows back.
        list.editTextSearchStore.setText("");
        assertEquals(3, list.adapter.getCount());
    }

    @Test
    public void theSummaryFollowsEditsAndCompletesOnlyWithAZeroBalanceAndAPhoto() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        // This transaction totals 100.00, so with two stores each starts at 50.00.
        Projects projects = openProjects(menu, 9002);
        addProject(projects, "1001");
        fillDetails(projects, "1001", 1, 1, "Tools", 0, 1);
        projects.btnNext.performClick();
        ExpenseSummary summary = next(projects, ExpenseSummary.class);

        // Without a photo, Complete only turns the camera button red and opens nothing.
        summary.btnComplete.performClick();
        assertEquals(Color.RED, summary.btnAddCameraImage.getCurrentTextColor());
        assertFalse(started(summary, MainMenu.class));

        EditText first = firstAmount(summary);
        assertEquals("$50.00", first.getText().toString());
        // 40.00 plus the untouched 50.00 makes 90.00, leaving a balance of 10.00.
        first.setText("$40.00");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Balance $10.00", summary.txtCalc.getText().toString());
        assertEquals(new BigDecimal("10.00"), app().incomExpItem.BalanceAMT);
        // Completing with a nonzero balance turns the balance text red.
        summary.btnComplete.performClick();
        assertEquals(Color.RED, summary.txtCalc.getCurrentTextColor());
        // A plain 50 without the currency sign is read too, bringing the balance back to zero.
        first.setText("50");
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, app().incomExpItem.BalanceAMT.signum());
        assertTrue(summary.txtCalc.getText().toString().startsWith("Balance $0"));

        firstPhoto(summary).btnDone.performClick();
        // onRestart makes the summary start a fresh copy of itself, which the test then takes.
        summary.onRestart();
        summary = next(summary, ExpenseSummary.class);
        summary.btnComplete.performClick();
        menu = next(summary, MainMenu.class);

        assertEquals("Main Menu", menu.txtTitle.getText().toString());
        // Completing moves the transaction from New Expenses to Ready to Submit.
        assertEquals("1", count(menu, "Ready to Submit"));
        assertEquals("2", count(menu, "New Expenses"));
        // The expense is saved to complete.txt with one image and removed from incomplete.txt, and
        // its photo now lies under CDocuments.
        IncompleteExpense complete = app().parser.loadcompleteExpense(new File(expenseDir("alice") + "complete.txt"));
        assertEquals(1, complete.inCompEx.get(9002).ImageCount);
        assertFalse(incomplete("alice").inCompEx.containsKey(9002));
        assertEquals(List.of("1.jpg"), files(expenseDir("alice") + "CDocuments/9002", ".jpg"));
    }

    @Test
    public void aProjectWithoutStoresTakesTheTotalAndItsEditedAmountSetsTheBalance() throws Exception {
        clearUser("alice");
        ExpenseSummary summary = summaryOfOneProject(login("alice", "alice123"), 9001);
        EditText amount = firstAmount(summary);
        // With no stores, the single project takes the whole 45.50, and its row shows Store# N/A.
        assertEquals("$45.50", amount.getText().toString());
        assertTrue(texts(summary).contains("Store# N/A"));
        amount.setText("$40.00");
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // 45.50 minus 40.00 leaves 5.50, and the new amount is saved on ProjAmt.
        assertEquals("Balance $5.50", summary.txtCalc.getText().toString());
        assertEquals(new BigDecimal("40.00"), incomplete("alice").inCompEx.get(9001).Projects.get("1003").ProjAmt);

        // A cleared amount keeps the last one.
        amount.setText("");
        amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(new BigDecimal("40.00"), incomplete("alice").inCompEx.get(9001).Projects.get("1003").ProjAmt);

        // In a locale that shows "40,00 €", Enter reads the amount back as it is shown.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Rebuilding the summary under the German locale formats the saved 40.00 as 40,00, and
            // Enter must read that back as the same amount.
            amount = firstAmount(Robolectric.buildActivity(ExpenseSummary.class, summary.getIntent()).setup().get());
            assertTrue(amount.getText().toString(), amount.getText().toString().startsWith("40,00"));
            amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } finally {
            // The default locale is restored even on failure, so later tests keep their
            // formatting.
            Locale.setDefault(locale);
        }
        assertEquals(new BigDecimal("40.00"), incomplete("alice").inCompEx.get(9001).Projects.get("1003").ProjAmt);
    }

    @Test
    public void cameraAndGalleryPhotosBecomeNumberedImagesWithDescriptors() throws Exception {
        clearUser("bob.smith");
        File gallery = MediaStoreProvider.folder();
        // The gallery folder is emptied and given a single blue JPEG before the pick.
        gallery.mkdirs();
        for (File old : gallery.listFiles()) {
            old.delete();
        }
        writeJpeg(new FileOutputStream(new File(gallery, "receipt.jpg")), Color.BLUE);

        ViewImages images = firstPhoto(summaryOfOneProject(login("bob.smith", "bob123"), 9101));

        images.btnAddGalleryImage.performClick();
        // The gallery button starts a chooser with request code 1000.
        Intent chooser = forResult(images, 1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        shadowOf(images).receiveResult(chooser, Activity.RESULT_OK, picked);
        // Images are processed in the background, so the test waits until the adapter shows the
        // second one.
        waitFor(() -> images.imageadapter.getCount() == 2);

        // A picture that cannot be decoded is kept as the camera wrote it, without a descriptor.
        images.btnCamera.performClick();
        Intent capture = forResult(images, images.CAMERA_PIC_REQUEST);
        try (OutputStream out = app().getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // These bytes are not a JPEG.
            out.write("torn".getBytes());
        }
        shadowOf(images).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> images.imageadapter.getCount() == 3);
        images.btnDone.performClick();
        // The undecodable picture counts too, making three images.
        assertEquals(3, incomplete("bob.smith").inCompEx.get(9101).ImageCount);

        String folder = expenseDir("bob.smith") + "IDocuments/9101/";
        assertEquals(List.of("1.jpg", "2.jpg", "3.jpg"), files(folder, ".jpg"));
        assertEquals("torn", new String(java.nio.file.Files.readAllBytes(new File(folder + "3.jpg").toPath())));
        // Descriptors exist only for the two decodable pictures.
        assertEquals(List.of("1.txt", "2.txt"), files(folder, ".txt"));
        TransactionImageDTO second = app().parser.loadDocumentView(new File(folder + "2.txt"));
        assertEquals(9101, second.TransID);
        assertEquals(2, second.index);
        assertTrue(second.Name, second.Name.matches("Fuel-Stop_bsmith_\\d{10}\\.jpg"));
        // Image holds the picture as MIME Base64; once decoded, it must start with the JPEG
        // start-of-image bytes FF D8.
        byte[] jpeg = Base64.getMimeDecoder().decode(second.Image);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertNotNull(android.graphics.BitmapFactory.decodeFile(folder + "2.jpg"));
    }

    @Test
    public void imageNamesAreCleanedAndShortened() {
        MyApplication myApp = app();
        // Apostrophe, slash, space and double quote each become a dash.
        assertEquals("Joe-s-Bar-Grill-", myApp.removeAnyCharactersFromMerchantName("Joe's Bar/Grill\""));
        // Over 50 characters: the merchant is cut to 25 and the user to 10, whatever their lengths.
        String name = "Hardware-Depot-International-Supply_jsmith_4512122026.jpg";
        // The name is 57 characters long; only the 35-character merchant part is cut, to its first
        // 25 characters.
        assertEquals("Hardware-Depot-Internatio_jsmith_4512122026.jpg", myApp.validateImageName(name));
        name = "Fuel_christopher.longname_4512122026-and-a-long-tail-here.jpg";
        // The 20-character user part is cut to 10. The result is still 51 characters, so only the
        // two parts are cut, not the whole name.
        assertEquals("Fuel_christophe_4512122026-and-a-long-tail-here.jpg", myApp.validateImageName(name));
        // A short name is returned unchanged.
        assertEquals("Short_x_1.jpg", myApp.validateImageName("Short_x_1.jpg"));
    }

    @Test
    public void imageDetailPagesThroughThePhotosAndDeletesOne() throws Exception {
        clearUser("alice");
        ViewImages images = firstPhoto(summaryOfOneProject(login("alice", "alice123"), 9003));
        images.btnCamera.performClick();
        deliverPhoto(images, 2);

        // imagedetail(0) opens the first photo's page.
        images.imagedetail(0);
        ImageDetail detail = next(images, ImageDetail.class);
        assertTrue(detail.photoFile.getPath().endsWith("IDocuments/9003/1.jpg"));
        detail.btnNext.performClick();
        ImageDetail second = next(detail, ImageDetail.class);
        assertTrue(second.photoFile.getPath().endsWith("IDocuments/9003/2.jpg"));
        // Next on the last photo closes the viewer instead of wrapping around.
        second.btnNext.performClick();
        assertTrue("the last photo closes the viewer", second.isFinishing());
        // Back from the second photo opens the first again.
        second.btnBack.performClick();

        ImageDetail first = next(second, ImageDetail.class);
        assertTrue(first.photoFile.getPath().endsWith("1.jpg"));
        // Deleting the first photo leaves the second one renamed to 1.jpg and 1.txt, while its
        // descriptor keeps index 2.
        option(first, "Delete");
        assertTrue(first.isFinishing());
        String folder = expenseDir("alice") + "IDocuments/9003/";
        assertEquals(List.of("1.jpg"), files(folder, ".jpg"));
        assertEquals(List.of("1.txt"), files(folder, ".txt"));
        assertEquals(2, app().parser.loadDocumentView(new File(folder + "1.txt")).index);
    }
}
