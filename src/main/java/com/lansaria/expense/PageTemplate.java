/*
 * Serves as the abstract base activity for the expense app's pages. onCreate inflates a layout
 * with header, content and footer areas and sizes them by the current page and orientation. It
 * builds a header row with Back and Next image buttons and an empty footer strip that subclasses
 * fill, and it fills the shared option list that the options menu is built from. Layout containers
 * are held in static fields, so each page that runs LoadingPage overwrites those set by the page
 * before it, while myApp carries the cross-page state read here, mainly CurrentPage, User and
 * OptionButtons. onPause stores a timestamp that onResume compares against to send the user back
 * to the start screen after a long absence, and menu actions log off, return to the main menu,
 * email an expense file or move errored image folders back under ProcessDocs to be resent.
 */
package com.lansaria.expense;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lansaria.expense.classes.Constants;
import com.lansaria.expense.classes.Style;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;

public abstract class PageTemplate extends AppCompatActivity  implements View.OnClickListener
{
    /**
     * Static, so these layouts belong to whichever page last ran LoadingPage and CreateFooter, not
     * necessarily to this instance.
     */
    public static LinearLayout LayoutFooterParent;
    public static LinearLayout LayoutFooterOutside;
    public static LinearLayout LayoutMain = null;
    public static LinearLayout LayoutHeader = null;
    public static LinearLayout LayoutContent = null;
    public static LinearLayout LayoutFooter = null;
    public Button txtTitle;
    public TextView txtSecondLine;
    /**
     * btnBack and btnNext stay null until CreateHeader creates them, and ShowHideButtons uses both
     * without a null check.
     */
    public ImageButton btnBack = null;
    public ImageButton btnNext = null;
    public ImageButton btnNetwork = null;
    public DisplayMetrics dm;
    public boolean IsScrolling = false;
    public Date ScrollTime = null;
    public Handler handler;
    public boolean CommentEntered = true;
    public String PromptingText = "";
    public MyApplication myApp;
    public ProgressDialog dialog;
    public static String ERROR_TAG = "ExpenseError";
    public static ProgressDialog prgWaiting;
    public static ProgressDialog Waiting;
    public int height;
    public int width;

    public ImageButton btn1, btn2;

    private LinearLayout rheader;
    private LinearLayout rcontent;

    private LinearLayout rfooter;

    public TextView lblPhotoCount;

    /**
     * Every menu item is added with this same id, so onOptionsItemSelected tells items apart by
     * their title text.
     */
    public static final int NEW_MENU_ID = Menu.FIRST + 1;
    public Menu mainMenu;

    /**
     * Holds milliseconds, not minutes: 30 × 60000 = 1,800,000 ms, the longest gap between onPause
     * and onResume allowed before closeApp runs.
     */
    private static final int TIME_IN_MINUTES = 30 * 60000;
    /**
     * Kept as a field by End, which builds the log-off warning dialog with it.
     */
    private AlertDialog.Builder alertDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open even if
        // the page was only partly built.
        try {
            super.onCreate(savedInstanceState);

            // myApp must be assigned first because LoadingPage and StartService both read it.
            myApp = (MyApplication) getApplication();

            LoadingPage();

            StartService();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myApp = (MyApplication) getApplication();
        // Logic to logout user if app is in background for too long
        Log.i("TAG", "checkingtime onResume called");

        // Reads the timestamp onPause saved under the same key; the difference below is in
        // milliseconds.
        long SavedTime = PreferenceManager.LoadLongPreferences(this, "APPLICATION_BACKGROUND_TIME");
        long CurrentTime = getCurrentTimeStamp();

        long Diff = CurrentTime - SavedTime;
        // Taking the absolute value makes a clock set backwards count as elapsed time too.
        // Example: saved 1,000,000 and current 2,900,000 give 1,900,000, which exceeds 1,800,000
        // and calls closeApp; a difference of exactly 0 skips the check.
        Diff = Math.abs(Diff);

        if (Diff > 0) {
            if (Diff > TIME_IN_MINUTES) {
                closeApp();
            }
        }
    }

    public void closeApp(){
        // CLEAR_TASK together with NEW_TASK discards every activity in the task, this page
        // included, and starts ExpenseActivity as the only one; the SHOW_DIALOG extra is left for
        // ExpenseActivity to read.
        Intent a = new Intent(getApplicationContext(), ExpenseActivity.class);
        a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        a.putExtra("SHOW_DIALOG", true);
        startActivity(a);
    }

    /**
     * Wall-clock time in milliseconds since the epoch; onPause and onResume both use it, so their
     * values are comparable.
     */
    public long getCurrentTimeStamp(){
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public void setUserIdentification() {
        MyApplication myApp = (MyApplication) getApplication();

        if (myApp.User != null) {
            myApp.User.length();
        }
    }

    /**
     * Hands pending uploads to SendDocuments: it does nothing when NetworkUtil reports status 0,
     * otherwise it looks through each subfolder of the user's ProcessDocs folder and flags work if
     * any of them holds text files.
     */
    public void StartService() {
        int status = NetworkUtil.getConnectivityStatus(getApplicationContext());

        if (status != 0) {
            try {
                boolean IsfileexistforProcessing = false;
                // The "@" in the path is replaced by the user name, so user "u1" gives
                // /sdcard/data/com.lansaria.expense/u1/Expense/ProcessDocs/. A null User makes
                // replace throw, and the catch below absorbs that.
                File ProcessingDocs = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", myApp.User));
                if (ProcessingDocs.exists()) {
                    File[] Files = myApp.parser.listfolders(ProcessingDocs);

                    if (Files != null && Files.length != 0 && Files.length > 0) {
                        for (int i = 0; i < Files.length; i++) {

                            // One folder with a text file is enough to start sending; later
                            // iterations can set the flag but never clear it.
                            File[] txtFiles = myApp.parser.listtxtFiles(Files[i]);
                            if (txtFiles != null && txtFiles.length > 0)
                                IsfileexistforProcessing = true;
                        }
                    }


                    // The SendDocuments object is not kept, so any effect comes from its
                    // constructor or from what it sets up there.
                    if (IsfileexistforProcessing)
                        new SendDocuments(myApp, this);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Builds the page frame in a fixed order: the window feature is requested before
     * setContentView, as Android requires; views are looked up only after ChooseContentView
     * inflates them; and CreateHeader and CreateFooter add to the containers found there.
     */
    public void LoadingPage() {
        ScrollTime = new Date(System.currentTimeMillis());
        handler = new Handler();
        // remove title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ChooseContentView();

        // These lookups rely on the inflated layout holding all four ids; a layout without them
        // leaves nulls that fail later in setWeights, CreateHeader or CreateFooter.
        LayoutMain = (LinearLayout) findViewById(R.id.linearLayoutMain);
        LayoutHeader = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        LayoutContent = (LinearLayout) findViewById(R.id.linearLayoutContent);
        LayoutFooterParent = (LinearLayout) findViewById(R.id.linearLayoutFooter);

        // These point at the same views as the static fields but belong to this instance, so
        // setWeights sizes this page's views even after another page has replaced the statics.
        rheader = (LinearLayout) findViewById(R.id.linearLayoutHeader);
        rcontent = (LinearLayout) findViewById(R.id.linearLayoutContent);
        rfooter = (LinearLayout) findViewById(R.id.linearLayoutFooter);

        // myApp.GetPage() runs before setWeights, CreateHeader and the option list below, all of
        // which read myApp.CurrentPage.
        myApp.GetPage();

        setWeights();

        CreateHeader();
        CreateFooter();

        SetDrawables();

        // The option list is cleared and rebuilt on each page load, and onCreateOptionsMenu turns
        // it into menu items in this order. On PAGE_MAINMENU only Log Off is added, since the
        // switch in setWeights shows that constant differs from PAGE_IMAGE_DETAIL, PAGE_COMEXPENSE
        // and PAGE_EXEXPENSE.
        myApp.ResetOptionButtons();

        myApp.OptionButtons.add("Log Off");

        if (myApp.CurrentPage != Constants.PAGE_LOGIN && myApp.CurrentPage != Constants.PAGE_MAINMENU) {
            myApp.OptionButtons.add("Main Menu");
        }

        // Delete needs both the image detail page and IncompleteMode; selecting it calls
        // ReceiveEvent with code option, which only acts if a subclass overrides it.
        if (myApp.CurrentPage == Constants.PAGE_IMAGE_DETAIL && myApp.IncompleteMode) {
            myApp.OptionButtons.add("Delete");
        }
        if (myApp.CurrentPage == Constants.PAGE_COMEXPENSE || myApp.CurrentPage == Constants.PAGE_EXEXPENSE) {
            myApp.OptionButtons.add("Email");
        }
        // PAGE_EXEXPENSE gets both Email and Resend Errored Images, in that order, after Log Off
        // and any Main Menu entry.
        if (myApp.CurrentPage == Constants.PAGE_EXEXPENSE){
            myApp.OptionButtons.add("Resend Errored Images");
        }

        // Set last, so it replaces any background the inflated layout gave the main container.
        LayoutMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.titleback));


    }

    /**
     * Applies a header, content and footer weight split chosen by page; a page whose value matches
     * no case keeps the weights from the inflated layout, because the switch has no default.
     */
    public void setWeights() {
        switch (((MyApplication) getApplication()).CurrentPage) {
            case Constants.PAGE_MAINMENU:
                setSelWt();
                break;

            case Constants.PAGE_NEWEXPENSE:
                setSelWt();
                break;
            case Constants.PAGE_IMAGE_DETAIL:
                setSelWt();
                break;
            case Constants.PAGE_RECEIPTDETAILS:
                setSummaryWt();
                break;
            case Constants.PAGE_PROJECTS:
                setProjWt();
                break;
            case Constants.PAGE_PROJECTDETAIL:
                setProjDetailWt();
                break;
            case Constants.PAGE_VIEWIMAGES:
                setViewImgWt();
                break;
            case Constants.PAGE_COMEXPENSE:
                setComplete();
                break;
            case Constants.PAGE_EXEXPENSE:
                setSelWt();
                break;

        }
    }

    /**
     * Each view gets height 0 with a weight, so LinearLayout splits the parent's height by weight:
     * portrait .1/.8/.1 on 1,000 px gives 100, 800 and 100 px.
     */
    private void setComplete() {
        // Each branch gives header, content and footer weights that add up to 1.0, for example
        // .2 + .7 + .1.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .2));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .7));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        } else {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .8));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        }

    }

    /**
     * Uses the same splits as setComplete: landscape .2/.7/.1 and portrait .1/.8/.1.
     */
    private void setViewImgWt() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .2));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .7));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        } else {

            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .8));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        }
    }

    private void setImgDetailWt() {
    }

    /**
     * Gives the header its largest share among these methods: .3 in landscape and .17 in portrait,
     * with the footer kept at .1 in both. Portrait example on 1,000 px: 170, 730 and 100 px.
     */
    private void setSummaryWt() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .3));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .6));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        } else {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .17));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .73));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
        }
    }

    /**
     * The footer weight is 0 in both orientations, so with its height also 0 it gets no share and
     * header and content divide the height: .14 and .86 of 1,000 px are 140 and 860 px in
     * portrait.
     */
    private void setProjDetailWt() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .25));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .75));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) 0));
        } else {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .14));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .86));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .0));
        }
    }

    /**
     * Gives the projects page the same split as the project detail page: landscape .25/.75,
     * portrait .14/.86, footer 0.
     */
    private void setProjWt() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .25));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .75));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .0));
        } else {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .14));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .86));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .0));
        }
    }

    /**
     * Used for four page types in setWeights; the footer weight is 0, so only header and content
     * share the height, .2/.8 in landscape and .1/.9 in portrait.
     */
    public void setSelWt() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .2));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .8));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .0));
        } else {
            rheader.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .1));
            rcontent.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .9));
            rfooter.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    0,
                    (float) .0));
        }
    }


    /**
     * Acts only on the login page in landscape, where width is greater than height: the content
     * area then gets a fixed height of a third of the display height, e.g. 720 / 3 = 240 px on a
     * 1280 × 720 display. It uses LayoutContent, so it only works after LoadingPage.
     */
    public void CreateContentSection() {
        if (myApp.CurrentPage == Constants.PAGE_LOGIN) {
            // These locals shadow the height and width fields, which stay unchanged.
            int height = getWindowManager().getDefaultDisplay().getHeight();
            int width = getWindowManager().getDefaultDisplay().getWidth();

            if (width > height)
                LayoutContent.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, getWindowManager().getDefaultDisplay().getHeight() / 3));

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu shown; items are not changed here, so the menu keeps the
        // items added in onCreateOptionsMenu.
        super.onPrepareOptionsMenu(menu);

        return true;
    }

    /**
     * Stores drawable resource ids on myApp so other code can read them from the app object; it
     * runs on every page load and simply rewrites the same values.
     */
    public void SetDrawables() {
        myApp.DrawCard = R.drawable.card;
        myApp.DrawCamera = R.drawable.camera;
        myApp.DrawConnect = R.drawable.connect;
        myApp.DrawDisconnect = R.drawable.disconnect;
        myApp.DrawIcon = R.drawable.iconapp;
        myApp.DrawRedCamera = R.drawable.redcamera;
        myApp.DrawRequired = R.drawable.required;
        myApp.DrawRequired2 = R.drawable.required2;
        myApp.DrawMap = R.drawable.drivingdirections;

        myApp.DrawButton = R.drawable.bottom;
        myApp.DrawButtonTop = R.drawable.bottomtophalf;
        myApp.DrawButtonBottom = R.drawable.bottombottomhalf;

        myApp.DrawButton9 = R.drawable.bottom9;
        myApp.DrawButtonSelected = R.drawable.selectedbutton9;
        myApp.DrawButtonSmall9 = R.drawable.bottomsmall9;
        myApp.DrawButtonSmallLight9 = R.drawable.bottomsmalllight9;
        myApp.DrawInnerBackground = R.drawable.topbutton;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All items share NEW_MENU_ID, so dispatch compares titles, ignoring case, and each title
        // must match a string added in LoadingPage. The method returns true for any item, marking
        // the selection as handled.
        if (item.getTitle().toString().equalsIgnoreCase("Log Off")) {
            End();
        }
        else if (item.getTitle().toString().equalsIgnoreCase("Main Menu")) {
            // Main Menu archives the current expense through myApp and sets PendingPage before
            // calling GetPage, then opens MainMenu with the same right1/right2 slide that PageBack
            // uses.
            myApp.ArchieveExpense();
            myApp.PendingPage = Constants.PAGE_MAINMENU;
            myApp.GetPage();
            Intent intent = new Intent(this, MainMenu.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right1, R.anim.right2);
        } else if (item.getTitle().toString().equalsIgnoreCase("Delete")) {
            ReceiveEvent("option", "", "");
        } else if (item.getTitle().toString().equalsIgnoreCase("Email")) {
            SendEmailCompExpense(myApp.CurrentPage);
        } else if (item.getTitle().toString().equalsIgnoreCase("Resend Errored Images")) {
            MoveErrProcessDocs();
        }
        return true;
    }

    /**
     * Returns the help desk number from myApp.Manifest when it is non-null and non-empty,
     * otherwise the built-in default.
     */
    public String getHelpDeskNumber(){
        String phoneNumber = "800-555-0100";

        if (((MyApplication) getApplication()) != null &&
                ((MyApplication) getApplication()).Manifest != null &&
                ((MyApplication) getApplication()).Manifest.HelpDeskNumber != null &&
                ((MyApplication) getApplication()).Manifest.HelpDeskNumber.length() > 0) {
                phoneNumber =  ((MyApplication) getApplication()).Manifest.HelpDeskNumber;
        }

        return phoneNumber;
    }

    /**
     * The number is parsed into a Uri exactly as given; only ActivityNotFoundException is caught,
     * so any other exception from startActivity reaches the caller.
     */
    public void Call(String phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            activityException.printStackTrace();
        }
    }

    /**
     * Moves each entry of the user's Error folder back under ProcessDocs so it is picked up for
     * sending again. The target is the source path with Error replaced by ProcessDocs, e.g.
     * .../u1/Expense/Error/42 becomes .../u1/Expense/ProcessDocs/42. A folder with no counterpart
     * is renamed whole; otherwise its files are moved one at a time into the existing folder.
     */
    protected void MoveErrProcessDocs(){
        File ProcessDocsFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", myApp.User));
        File ErrorFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/Error/".replace("@", myApp.User));

        if (ErrorFolder.exists()){
            File[] folders = ErrorFolder.listFiles();
            if (folders != null && folders.length > 0){

                // ProcessDocs is created first so the renames below have a parent folder to move
                // into.
                if (!ProcessDocsFolder.exists())
                    ProcessDocsFolder.mkdirs();

                for (File folder : folders){
                    String fullPath = folder.getAbsolutePath();
                    fullPath = fullPath.replace("Error", "ProcessDocs");
                    File processFolder = new File(fullPath);
                    if (!processFolder.exists()) {
                        folder.renameTo(processFolder);
                        UpdateStatus(processFolder);
                    }
                    else{
                        // The target folder already exists, so move the images one by one
                        File[] errorImages = folder.listFiles();
                        File processImage;
                        // An empty error folder is left in place and its expense status is not
                        // touched.
                        if (errorImages.length > 0){
                            processImage = null;
                            for (File errorImage : errorImages) {
                                String fullImagePath = errorImage.getAbsolutePath();
                                fullImagePath = fullImagePath.replace("Error", "ProcessDocs");

                                processImage = new File(fullImagePath);
                                errorImage.renameTo(processImage);
                            }
                            // processImage is non-null whenever the folder held at least one file,
                            // so the status update runs once per merged folder, not once per
                            // image.
                            if (processImage != null)
                                UpdateStatus(processFolder);
                        }

                    }
                }
            }
        }
    }

    /**
     * The folder name must be a whole number that identifies an entry of myApp.objEx.inCompEx: a
     * folder named 42 looks up 42, while a non-numeric name makes Integer.valueOf throw
     * NumberFormatException. After the status change, all of objEx's incomplete-expense data is
     * written back to expensed.txt.
     */
    private void UpdateStatus(File transactionFolder){
        Log.d("PageTemplate", "jdoe UpdateStatus onCreate");

        String expenseID = transactionFolder.getName();
        myApp.objEx.inCompEx.get(Integer.valueOf(expenseID)).Status = "Sending Photos..";
        myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));
    }

    /**
     * Builds an ACTION_SEND email intent whose subject carries the app's versionName, or has no
     * subject if the package lookup fails. The attachment is complete.txt for PAGE_COMEXPENSE and
     * expensed.txt for any other page number; the menu offers Email only on PAGE_COMEXPENSE and
     * PAGE_EXEXPENSE.
     */
    private void SendEmailCompExpense(int pagenum) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Completed Expense Version: " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pagenum == Constants.PAGE_COMEXPENSE)
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                    "file://" + "/sdcard/data/com.lansaria.expense/@/Expense/complete.txt".replace("@", myApp.User)));
        else
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                    "file://" + "/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));


        // The message/rfc822 type asks for apps that handle email, and createChooser shows the
        // list of matching apps to the user.
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));


    }

    /**
     * Logs off, warning first when uploads are still pending: it marks the user invalid, then
     * checks whether the ProcessDocuments service is running and whether any ProcessDocs subfolder
     * holds files.
     */
    private void End() {

        myApp.IsValidUser = false;

        myApp.GetPage();


        boolean uploading = isMyServiceRunning();

        File ProcessingDocs = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", myApp.User));
        if (ProcessingDocs.exists()) {
            // myApp.logoff is only ever set to true here and never back to false, so a true value
            // left from an earlier call also counts.
            if (ProcessingDocs.listFiles() != null && ProcessingDocs.listFiles().length > 0) {
                File[] Files = ProcessingDocs.listFiles();

                for (File file : Files) {
                    if (file.listFiles() != null && file.listFiles().length > 0)
                        myApp.logoff = true;
                }
            }

        }

        // The warning needs both conditions; if either is false, LogOff runs at once. No only
        // closes the dialog and leaves the user on this page.
        if (uploading && myApp.logoff) {

            alertDialogBuilder = new AlertDialog.Builder(PageTemplate.this);
            alertDialogBuilder.setTitle("Warning");
            alertDialogBuilder
                    .setMessage(
                            "Reciept Images still transmitting. Transactions still unprocessed. Are you sure you want to log off?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            LogOff();

                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            LogOff();
        }
    }

    /**
     * Finishes this page, then starts ExpenseActivity with NEW_TASK and CLEAR_TOP, which brings an
     * existing ExpenseActivity in the task to the top and removes the activities above it.
     */
    public void LogOff() {
        finish();
        Intent intent = new Intent(this, ExpenseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reads myApp.OptionButtons as LoadingPage left it and adds one item per entry in list order,
     * all with NEW_MENU_ID. The bound size() - 1 with <= covers every index, and an empty list
     * adds nothing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mainMenu = menu;
        super.onCreateOptionsMenu(menu);
        for (int indx = 0; indx <= myApp.OptionButtons.size() - 1; indx++) {
            mainMenu
                    .add(0, NEW_MENU_ID, 0, myApp.OptionButtons.get(indx).toString());
        }

        return true;
    }


    /**
     * Builds the header row: a horizontal layout with weightSum 1.0 holding three columns of width
     * 0 and weights .2, .6 and .2, so on a 1,080 px wide row they get 216, 648 and 216 px. Back
     * sits in the left column, the title in the middle and Next on the right. It needs
     * LayoutHeader from LoadingPage and calls ShowHideButtons last, once both buttons exist.
     */
    public void CreateHeader() {
        LinearLayout rectangle;
        LinearLayout HeaderLeft, HeaderTitle, HeaderRight;


        btnBack = new ImageButton(this);
        btnNext = new ImageButton(this);


        btnBack.setImageDrawable(this.getResources().getDrawable(R.drawable.back1));
        btnNext.setImageDrawable(this.getResources().getDrawable(R.drawable.next1));

        rectangle = new LinearLayout(this);
        rectangle.setWeightSum(1.0f);
        rectangle.setGravity(Gravity.CENTER);
        rectangle.setOrientation(LinearLayout.HORIZONTAL);
        rectangle.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        rectangle.setWeightSum(1.0f);

        HeaderLeft = new LinearLayout(this);
        HeaderTitle = new LinearLayout(this);
        HeaderTitle.setGravity(Gravity.LEFT);
        HeaderRight = new LinearLayout(this);
        HeaderRight.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams RectangleLeft = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
        LinearLayout.LayoutParams RectangleTitle = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.6f);
        LinearLayout.LayoutParams RectangleRight = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.2f);
        txtTitle = new Button(this);
        txtTitle.setBackgroundColor(Color.TRANSPARENT);
        txtTitle.setTextSize(Style.TITLE_TEXT_SIZE);
        txtTitle.setText(((MyApplication) getApplication()).CurrentTitle);


        txtTitle.setGravity(Gravity.CENTER);

        txtTitle.setTextColor(Style.TITLE_TEXT_COLOR);

        HeaderTitle.addView(txtTitle);
        HeaderTitle.setGravity(Gravity.CENTER);
        btnBack.setBackgroundColor(Color.TRANSPARENT);
        btnNext.setBackgroundColor(Color.TRANSPARENT);
        HeaderLeft.addView(btnBack);
        HeaderRight.addView(btnNext);

        rectangle.addView(HeaderLeft, RectangleLeft);
        rectangle.addView(HeaderTitle, RectangleTitle);
        rectangle.addView(HeaderRight, RectangleRight);

        LayoutHeader.addView(rectangle);


        ShowHideButtons();


    }

    /**
     * Resets both buttons to hidden and disabled, then shows and enables those the current page
     * uses; the checks are separate ifs, so if the page constants differ at most one applies. On
     * PAGE_INCOMPLETE and PAGE_COMPLETE Back becomes visible but keeps the disabled state set
     * above.
     */
    public void ShowHideButtons() {

        btnBack.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnBack.setEnabled(false);
        btnNext.setEnabled(false);

        // Show the navigation buttons the current page uses
        if (myApp.CurrentPage == Constants.PAGE_PROJECTS) {
            btnNext.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
            btnNext.setEnabled(true);

        }
        if (myApp.CurrentPage == Constants.PAGE_PROJECTDETAIL) {
            btnBack.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
            btnNext.setEnabled(true);
        }
        if (myApp.CurrentPage == Constants.PAGE_RECEIPTDETAILS) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }
        if (myApp.CurrentPage == Constants.PAGE_IMAGE_DETAIL) {
            btnNext.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
            btnNext.setEnabled(true);
        }
        if (myApp.CurrentPage == Constants.PAGE_COMPLETEFV) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }
        if (myApp.CurrentPage == Constants.PAGE_COMEXPENSE) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }
        if (myApp.CurrentPage == Constants.PAGE_NEWEXPENSE) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }

        if (myApp.CurrentPage == Constants.PAGE_EXEXPENSE) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }

        if (myApp.CurrentPage == Constants.PAGE_INCOMPLETE) {
            btnBack.setVisibility(View.VISIBLE);

        }

        if (myApp.CurrentPage == Constants.PAGE_COMPLETE){
            btnBack.setVisibility(View.VISIBLE);
        }

        if (myApp.CurrentPage == Constants.PAGE_HELP) {
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setEnabled(true);
        }

    }

    public void SetEventHandlers() {
    }

    /**
     * The btn argument is replaced by a new Button, so the caller must use the returned one. With
     * canRequest the label shows the count, e.g. Cards and 3 give Cards(3) at text size 14;
     * otherwise only the name appears at the style size. The button goes into LayoutFooter, so
     * CreateFooter must have run.
     */
    public Button AddBottomButton(Button btn, String CardName, int totcards, boolean canRequest) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn = new Button(this);

        if (canRequest) {
            btn.setText(CardName + "(" + String.valueOf(totcards) + ")");
            btn.setTextSize(14);
        } else {
            btn.setText(CardName);
            btn.setTextSize(Style.BOTTOMBUTTON_TEXT_SIZE);
        }


        btn.setLayoutParams(params);
        btn.setBackgroundColor(Style.BUTTON_BACKCOLOR);


        LayoutFooter.addView(btn);

        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.expense_footer_image));

        // The listener swaps in the pressed image on any touch event and returns false, so normal
        // click handling still runs.
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.expense_footer_clicked_image));

                return false;
            }
        });

        return btn;
    }

    /**
     * Width is the display width divided by totcards, e.g. 1,080 / 3 = 360 px, unless wid is
     * non-zero, which replaces it; totcards of 0 throws ArithmeticException before wid is checked.
     * An invisible spacer of BUTTON_BOTTOM_SPACE by 5 px follows the button; INVISIBLE, unlike
     * GONE, keeps its space, so the buttons stay apart.
     */
    public Button AddBottomButton(Button btn, String CardName, int totcards, int wid, int cardID) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn = new Button(this);
        btn.setText(CardName);
        btn.setTextSize(Style.BOTTOMBUTTON_TEXT_SIZE);


        btn.setLayoutParams(params);
        btn.setBackgroundColor(Style.BUTTON_BACKCOLOR);

        btn.setTextColor(Color.WHITE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        btn.setWidth(width / totcards);
        if (wid != 0)
            btn.setWidth(wid);
        Button spacer = new Button(this);
        spacer.setLayoutParams(new RelativeLayout.LayoutParams(Constants.BUTTON_BOTTOM_SPACE, 5));
        spacer.setVisibility(View.INVISIBLE);
        LayoutFooter.addView(btn);
        LayoutFooter.addView(spacer);

        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));
                return false;
            }
        });

        return btn;
    }

    /**
     * Works like the five-argument version, except the label appends the int count in parentheses,
     * e.g. Cards and 2 give Cards(2), and the height is fixed to Style.BOTTOM_BUTTON_HEIGHT.
     */
    public Button AddBottomButton(Button btn, String CardName, int totcards, int wid, int cardID, int number) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn = new Button(this);
        btn.setText(CardName + "(" +  String.valueOf(number) + ")");
        btn.setTextSize(Style.BOTTOMBUTTON_TEXT_SIZE);


        btn.setLayoutParams(params);
        btn.setHeight(Style.BOTTOM_BUTTON_HEIGHT);
        btn.setBackgroundColor(Style.BUTTON_BACKCOLOR);

        btn.setTextColor(Color.WHITE);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        btn.setWidth(width / totcards);
        if (wid != 0)
            btn.setWidth(wid);
        Button spacer = new Button(this);
        spacer.setLayoutParams(new RelativeLayout.LayoutParams(Constants.BUTTON_BOTTOM_SPACE, 5));
        spacer.setVisibility(View.INVISIBLE);
        LayoutFooter.addView(btn);
        LayoutFooter.addView(spacer);

        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));
                return false;
            }
        });

        return btn;
    }

    /**
     * Works like the int-count version but takes the count as text, so any string fits inside the
     * parentheses; a null number prints as null.
     */
    public Button AddBottomButton(Button btn, String CardName, int totcards, int wid, int cardID, String number) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btn = new Button(this);
        btn.setText(CardName + "(" + number + ")");
        btn.setTextSize(Style.BOTTOMBUTTON_TEXT_SIZE);


        btn.setLayoutParams(params);
        btn.setHeight(Style.BOTTOM_BUTTON_HEIGHT);
        btn.setBackgroundColor(Style.BUTTON_BACKCOLOR);


        int width = getWindowManager().getDefaultDisplay().getWidth();

        btn.setTextColor(Color.WHITE);
        btn.setWidth(width/totcards);
        if(wid!=0)
            btn.setWidth(wid);
        Button spacer = new Button(this);
        spacer.setLayoutParams(new RelativeLayout.LayoutParams(Constants.BUTTON_BOTTOM_SPACE, 5));
        spacer.setVisibility(View.INVISIBLE);
        LayoutFooter.addView(btn);
        LayoutFooter.addView(spacer);

        btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));

        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));
                return false;
            }
        });

        return btn;
    }



    /**
     * Scans the running services, up to Integer.MAX_VALUE of them, for one whose class name equals
     * that of ProcessDocuments and returns true on the first match.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ProcessDocuments.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores the view passed in and returns a new one, so callers must assign the result;
     * CreateEditText below works the same way.
     */
    public TextView CreateTextView(TextView ep, String caption) {
        ep = new TextView(this);
        ep.setText(caption);
        return ep;

    }

    /**
     * The given text becomes the field's initial content, which the user edits, not a hint.
     */
    public EditText CreateEditText(EditText input, String PromptingText) {
        input = new EditText(this);
        input.setText(PromptingText);

        return input;
    }

    /**
     * Empty hooks for subclasses; the Delete menu item calls the three-argument form with code
     * option and two empty strings.
     */
    public void ReceiveEvent(String code, String value, String value1) {
    }

    public void ReceiveEvent(String code, String value, String amount, boolean broadcast) {

    }

    /**
     * Creates a new horizontal footer that fills its parent and adds it to the footer container
     * found in LoadingPage. LayoutFooter is static, so until this runs it may still point at a
     * previous page's footer, and AddBottomButton would add there.
     */
    public void CreateFooter() {

        LayoutFooter = new LinearLayout(this);
        LayoutFooter.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        LayoutFooter.setLayoutParams(lpParams);
        LayoutFooterParent.setGravity(Gravity.BOTTOM);
        LayoutFooterParent.addView(LayoutFooter);
        LayoutFooter.setGravity(Gravity.CENTER);

    }

    /**
     * A subclass can override this to inflate another layout, which then needs the same four
     * container ids that LoadingPage looks up.
     */
    public void ChooseContentView() {
        setContentView(R.layout.main);
    }

    /**
     * Only sets the slide animation, which applies to the transition started by the finish or
     * startActivity call made just before it.
     */
    public void PageBack() {
        overridePendingTransition(R.anim.right1, R.anim.right2);

    }

    /**
     * The default handler only logs; a page that registers this activity as a click listener
     * overrides it to act.
     */
    @Override
    public void onClick(View v) {

        Log.d("sdfdf", "dfdg");
    }

    /**
     * Saves the moment the page goes to the background; onResume on any page reads the same key to
     * measure the gap.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("TAG", "checkingtime onPause called");
        PreferenceManager.SaveLongPreferences(this, "APPLICATION_BACKGROUND_TIME", getCurrentTimeStamp());

    }

}
