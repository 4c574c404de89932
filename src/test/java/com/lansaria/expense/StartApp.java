package com.lansaria.expense;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not part of the test run: launches the launcher activity in
 * Robolectric against the server replacement, logs in when -Duser= and -Dpassword= are given,
 * saves the screen to target/screen.png and prints the texts shown.
 */
@Config(qualifiers = "w411dp-h891dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity shown = launch();
        String user = System.getProperty("user");
        if (user != null && !user.isEmpty()) {
            ExpenseActivity page = (ExpenseActivity) shown;
            page.edtUser.setText(user);
            page.edtPassword.setText(System.getProperty("password", ""));
            page.btnLogin.performClick();
            waitFor(() -> shadowOf(page).peekNextStartedActivity() != null || message() != null);
            if (shadowOf(page).peekNextStartedActivity() != null) {
                shown = next(page, MainMenu.class);
            } else {
                System.out.println("Message: " + message());
            }
        }
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Page: " + shown.getClass().getSimpleName());
        for (String text : texts(shown)) {
            System.out.println("  " + text);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }
}
