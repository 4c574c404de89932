package com.lansaria.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void launcherShowsTheLoginPage() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(ExpenseActivity.class.getName(), launch.getComponent().getClassName());
        ExpenseActivity page = launch();
        assertEquals("Clearthread Expense", page.txtTitle.getText().toString());
        assertTrue(texts(page).contains("User Name"));
        assertTrue(texts(page).contains("Password"));
        assertTrue(page.edtUser.isShown());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, page.edtPassword.getInputType());
        assertEquals("Log In", button(page, "Log In").getText().toString());
    }

    @Test
    public void loginReachesTheMainMenuWithTheServersCounts() throws Exception {
        clearUser("alice");
        MainMenu menu = login("alice", "alice123");
        assertEquals("Main Menu", menu.txtTitle.getText().toString());
        assertEquals("3", count(menu, "New Expenses"));
        assertEquals("0", count(menu, "Ready to Submit"));
        assertEquals("0", count(menu, "Expensed"));
    }
}
