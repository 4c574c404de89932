package com.lansaria.expense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.lansaria.expense.classes.ExpenseItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExploreTest extends AppTest {
    @Test
    public void explore() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        button(menu, "New Expenses").performClick();
        newexpense list = next(menu, newexpense.class);
        System.out.println("NEW " + texts(list));
        ExpenseItem first = (ExpenseItem) list.Ltotal.getChildAt(0);
        first.performClick();
        Projects projects = next(list, Projects.class);
        System.out.println("PROJ " + texts(projects));
        projects.edtProj.setText("1001");
        projects.btnAdd.performClick();
        projects.edtProj.setText("1002");
        projects.btnAdd.performClick();
        System.out.println("PROJ2 " + texts(projects));
        button(projects, "#1001").performClick();
        ProjectDetails details = next(projects, ProjectDetails.class);
        System.out.println("DET " + texts(details));
        details.spinCat.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DET2 " + texts(details) + " exp=" + details.spinExpType.getCount());
        details.spinExpType.setSelection(1);
        details.edtDesc.setText("Lunch with client");
        details.btnSelect.performClick();
        Intent storeIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        StoreListBaseView stores = Robolectric.buildActivity(StoreListBaseView.class, storeIntent).setup().get();
        System.out.println("STORES " + texts(stores));
        stores.textViewSearchStore.setText("o");
        shadowOf(stores.listView).populateItems();
        System.out.println("FILTER " + stores.listView.getChildCount());
        ((android.widget.CheckBox) stores.listView.getChildAt(0).findViewById(R.id.anotherCheckBox1)).performClick();
        ((android.widget.CheckBox) stores.listView.getChildAt(1).findViewById(R.id.anotherCheckBox1)).performClick();
        stores.btnSubmit.performClick();
        Intent result = shadowOf(stores).getResultIntent();
        System.out.println("RESULT " + result.getIntegerArrayListExtra("mSelected"));
        shadowOf(details).receiveResult(storeIntent, Activity.RESULT_OK, result);
        System.out.println("DET3 " + texts(details));
        details.btnNext.performClick();
        System.out.println("FINISHED " + details.isFinishing() + " " + app().incomExpItem.Projects.get("1001").complete);
        button(projects, "#1002").performClick();
        ProjectDetails d2 = next(projects, ProjectDetails.class);
        d2.btnNext.performClick();
        System.out.println("D2 missing " + d2.isFinishing() + " " + texts(d2));
        d2.spinCat.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        d2.spinExpType.setSelection(1);
        d2.edtDesc.setText("Bolts");
        d2.btnSelect.performClick();
        Intent si2 = shadowOf(d2).getNextStartedActivityForResult().intent;
        StoreListBaseView st2 = Robolectric.buildActivity(StoreListBaseView.class, si2).setup().get();
        shadowOf(st2.listView).populateItems();
        ((android.widget.CheckBox) st2.listView.getChildAt(0).findViewById(R.id.anotherCheckBox1)).performClick();
        st2.btnSubmit.performClick();
        shadowOf(d2).receiveResult(si2, Activity.RESULT_OK, shadowOf(st2).getResultIntent());
        d2.btnNext.performClick();
        System.out.println("D2 " + d2.isFinishing());
        projects.btnNext.performClick();
        ExpenseSummary summary = next(projects, ExpenseSummary.class);
        System.out.println("SUM " + texts(summary));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        button(summary, "Camera").performClick();
        ViewImages images = next(summary, ViewImages.class);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = new org.robolectric.shadows.ShadowActivity.IntentForResult(forResult(images, 5000), 5000, null);
        System.out.println("CAPTURE " + capture.intent + " " + capture.requestCode + " " + capture.intent.getAction() + " " + capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        android.net.Uri out = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.RED);
        try (java.io.OutputStream os = app().getContentResolver().openOutputStream(out)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(images).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> images.gridview != null);
        System.out.println("IMAGES " + texts(images) + " " + java.util.Arrays.toString(new java.io.File("/sdcard/data/com.lansaria.expense/alice/Expense/IDocuments/9001").list()));
        button(images, "Done").performClick();
        System.out.println("COUNT " + app().incomExpItem.ImageCount);
        ExpenseSummary summary2 = Robolectric.buildActivity(ExpenseSummary.class, summary.getIntent()).setup().get();
        button(summary2, "Complete").performClick();
        MainMenu menu2 = next(summary2, MainMenu.class);
        System.out.println("MENU " + texts(menu2) + java.util.Arrays.toString(new java.io.File("/sdcard/data/com.lansaria.expense/alice/Expense/CDocuments/9001").list()));
    }
}
