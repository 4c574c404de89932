/*
 * Builds a help screen of four full-width buttons and wires each to a confirmation dialog: calling
 * the help desk number, opening a supported-devices page or a ticket page in the SupportedDevices
 * activity through a URL_LINK extra, or, after a five-second hold, deleting the app's folder on
 * external storage and logging off. One AlertDialog.Builder is shared by every dialog, so each
 * handler resets the message, title and both buttons before creating it. RenderPage must run
 * before SetEventHandlers, since the handlers attach to the buttons it creates. The back button
 * returns to the main menu page.
 */
package com.lansaria.expense;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lansaria.expense.classes.Constants;
import com.lansaria.expense.classes.Style;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class Help extends PageTemplate {

    //Pages Components
    Button btnCall1;
    Button btnCall2;
    Button btnDeleteData;
    Button btnEMail;
    AlertDialog.Builder builder;
    /**
     * Sent as the URL_LINK extra to SupportedDevices when the supported-devices dialog is
     * confirmed; the ticket address below goes out under the same key.
     */
    String  urlForSupportedDevices = "http://docs.google.com/gview?embedded=true&url=https://docs.example/Documents/Company/Approved%20Mobile%20Device%20List.pdf";
    String  urlToSubmitHelpDeskTicket = "https://helpdesk.example/servicedesk/customer/portals";

    @Override

//*********************************************************************************************
//*  OnCreate
//*     This is the initialization for this  page
//***********************************************************************************************

    public void onCreate(Bundle savedInstanceState)  {

        // Any exception here is logged and swallowed, so a failure partway leaves the page partly
        // built rather than closing it.
        try{

            super.onCreate(savedInstanceState);
            // RenderPage comes before SetEventHandlers because the handlers attach to the button
            // fields it assigns; reversed, the listener calls would hit null fields.
            RenderPage();        //Build the screen contents
            SetEventHandlers();
            // The builder is created after the handlers are attached; that works because it is
            // only read when a button is clicked, which happens after onCreate returns.
            builder = new AlertDialog.Builder(this);

        }
        catch (Exception e) {
            Log.e(ERROR_TAG, Log.getStackTraceString(e));

        }

    }

//*********************************************************************************************
//*  RenderPage
//*     This is the dynamic generation of the page.
//***********************************************************************************************

    public void RenderPage() {

        //Allocate the Local Variables
        btnCall1 = new Button(this);
        btnCall2 = new Button(this);
        btnEMail = new Button(this);
        btnDeleteData = new Button(this);

        //Load the Rows
        LayoutContent.addView(btnCall1);
        // Screen order is call, ticket, supported devices, delete, which differs from the order
        // the fields are created.
        LayoutContent.addView(btnEMail);
        LayoutContent.addView(btnCall2);
        LayoutContent.addView(btnDeleteData);

        //Populate the Line Items
        btnCall1.setText(" Call IT Help Desk");
        // btnCall2 carries the supported-devices label and btnEMail the ticket label.
        btnCall2.setText(" SUPPORTED DEVICES");
        btnEMail.setText(" SUBMIT HELP DESK TICKET");
        btnDeleteData.setText(" DELETE DATA");

        //------------- Set the Styling

        //Line Sizing
        btnCall1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnCall2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnEMail.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        btnDeleteData.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        btnCall1.setTextSize(Style.CALL_TEXT_SIZE);
        btnCall2.setTextSize(Style.CALL_TEXT_SIZE);
        btnEMail.setTextSize(Style.CALL_TEXT_SIZE);
        btnDeleteData.setTextSize(Style.CALL_TEXT_SIZE);

        // Every button starts with the same background; the click handlers set it back to this
        // after the pressed highlight.
        btnCall1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        btnCall2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        btnEMail.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        btnDeleteData.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));

        btnCall1.setTextColor(Color.WHITE);
        btnCall2.setTextColor(Color.WHITE);
        btnEMail.setTextColor(Color.WHITE);
        btnDeleteData.setTextColor(Color.WHITE);

        btnCall1.setGravity(Gravity.LEFT);
        btnCall2.setGravity(Gravity.LEFT);
        btnEMail.setGravity(Gravity.LEFT);
        btnDeleteData.setGravity(Gravity.LEFT);

        //On Touch
        btnCall1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));

                return false;
            }
        });

        btnCall2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));

                return false;
            }
        });

        btnEMail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectedbutton9));

                return false;
            }
        });

    }

//*********************************************************************************************
//*  SetEventHandlers Event
//***********************************************************************************************
    @Override

    public void SetEventHandlers(){
        // Shows the trimmed help desk number as the message; OK dials that same number through
        // Callhelpdesk.
        btnCall1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Message, title and both buttons are set on the shared builder each time, so a
                // listener left from an earlier dialog is replaced before create.
                builder.setMessage(getHelpDeskNumber().trim()).setTitle("ClearThread");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Callhelpdesk();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
                // Restores the normal background that the touch listener swapped in.
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
                AlertDialog  alert = builder.create();

                alert.show();
                //Center the Message Text
                TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                if(messageText != null)
                    messageText.setGravity(Gravity.CENTER);
            }
        });

        btnCall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

             builder.setMessage("View Expense Documentation?").setTitle("ClearThread");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        //Use intent
                        final Intent intent_supportedDevices = new Intent(Help.this, SupportedDevices.class);
                        intent_supportedDevices.putExtra("URL_LINK",urlForSupportedDevices);
                        startActivity(intent_supportedDevices);

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnEMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Submit Help Desk Ticket?").setTitle("ClearThread");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        submitHelpDeskTicket();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();

                    }
                });
                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
                AlertDialog  alert = builder.create();

                alert.show();
                //Center the Message Text
                TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                if(messageText != null)
                    messageText.setGravity(Gravity.CENTER);
            }
        });

        // A plain click deletes nothing; it only installs the hold-to-delete touch listener, so
        // the first tap arms the button and later holds are timed.
        btnDeleteData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDeleteDataLongPress(v);
            }
        });

        // Sets PendingPage before GetPage so the application object knows which page to open, then
        // finishes this one and plays the right-slide transition.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                myApp.PendingPage = Constants.PAGE_MAINMENU;
                myApp.GetPage();
                finish();
                overridePendingTransition(R.anim.right1,R.anim.right2);


            }
        });

 }

    /**
     * Installs a touch listener on the delete button that starts a 5000 ms timer on press and
     * cancels it on release or cancel; if the timer fires, the confirmation dialog is shown.
     * Because the listener returns true it consumes every touch, so from then on the click
     * listener no longer runs and the button is driven only by holds.
     */
    private void handleDeleteDataLongPress(View v) {

        // Captured for the timer callback, which passes it on so the dialog step can reset the
        // button background.
        final View deletemessage = v;
        btnDeleteData.setOnTouchListener(new  View.OnTouchListener() {

    // Holds the timer from the latest press so a release can cancel it; each new press replaces it
    // with a fresh Timer.
    Timer timer;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //Holding the button for 5 seconds asks to delete the data
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer runs its task on a background thread, and dialogs must be shown from
                    // the UI thread, so the callback is posted with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkIfOkToDeleteProjectData(deletemessage);
                        }
                    });
                }
            }, 5000);
        }
        else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && timer != null)
        {
            //Released before the hold time elapsed
            timer.cancel();
        }
        return true;
    }
});
    }

    /**
     * Final confirmation for the data wipe; only CONTINUE deletes, while CANCEL just closes the
     * dialog.
     */
    private void checkIfOkToDeleteProjectData(View v) {

        //Popup message confirming the data deletion
        builder.setMessage("You are about to delete important data. You should only continue if Mobile Support asked you to perform this step?").setTitle("ClearThread");
        builder.setPositiveButton("CONTINUE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                //Delete ALL app Data and Back to Login
                File dir = new File("/sdcard/data/com.lansaria.expense/");
                deleteAllUserData(dir);

                //Log off
                LogOff();

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();

            }
        });
        v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        AlertDialog  alert = builder.create();

        alert.show();
        //Center the Message Text
        TextView messageText = (TextView)alert.findViewById(android.R.id.message);
        if(messageText != null)
            messageText.setGravity(Gravity.CENTER);

    }

    /**
     * Deletes depth-first, children before parents, because a directory can only be deleted once
     * it is empty. listFiles returns null for a plain file or an unreadable directory, which ends
     * the recursion. For dir/a/x.txt the order is x.txt, then a, then dir. Only the top-level
     * delete result is returned, and a failed child delete makes every parent delete above it fail
     * too.
     */
    private boolean deleteAllUserData(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllUserData(child);
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Opens the ticket page in the same SupportedDevices activity, differing from the devices
     * button only in the URL_LINK value.
     */
    private void submitHelpDeskTicket() {

        final Intent intent_supportedDevices = new Intent(getApplicationContext(), SupportedDevices.class);
        intent_supportedDevices.putExtra("URL_LINK",urlToSubmitHelpDeskTicket);
        startActivity(intent_supportedDevices);

    }

    /**
     * Builds a pre-filled mail intent to the help desk address held in the application's Manifest,
     * with a footer of user id, device id, app version, Android version, model and phone number.
     * Falls back to a toast when the address is absent or no mail app can take the intent.
     */
    protected void sendErrorEmail() {

        if ((MyApplication) getApplication() != null && ((MyApplication) getApplication()).Manifest != null
                && ((MyApplication) getApplication()).Manifest.HelpDeskEmail != null) {

            try {

                String Email = ((MyApplication) getApplication()).Manifest.HelpDeskEmail;
                //get device id
                String android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String androidVersion = Build.VERSION.RELEASE;
                String devicemodel = Build.MODEL;

                TelephonyManager mTelephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                // Returns silently only when none of the three permissions is granted; with any
                // one of them granted it goes on to read the line number.
                if ( ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&  ActivityCompat.checkSelfPermission(this,  android.Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    return;

                }

                String myPhoneNumber = mTelephonyManager.getLine1Number();
                String appVersion = "";
                try {
                    // A lookup failure leaves appVersion empty rather than stopping the email.
                    appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                final String[] recipients = new String[]{Email,};

                // ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps; the
                // recipient comes from EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                if (Email != null) {
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "Expense Message");
                intent.putExtra(Intent.EXTRA_TEXT, "------------------------------------------------\n" + "(Please Do Not Remove)" +
                        "\n" + "User Id" + ": " + myApp.User + "\n" + "Device Id" + ": " + android_id +
                        "\n" + "App Version" + ": " + appVersion + "\n" + "AndroidVersion" + ": " + androidVersion +
                        "\n" + "Device Model" + ": " + devicemodel + "\n" + "phoneNumber" + ": " +
                        myPhoneNumber + "\n" + "------------------------------------------------" + "\n\n");


                // resolveActivity checks for a handler first so startActivity is not called with
                // none; the ActivityNotFoundException catch below covers the same case if it still
                // occurs.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } else {
                    Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_LONG).show();

                }

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_LONG).show();
            } catch (Exception ex1) {
                Toast.makeText(this, "There was an error with the email client. Please use option to Call the Mobile Support", Toast.LENGTH_LONG).show();
            }
        }
        else{

            Toast.makeText(this, "Unable to retrieve email at this time. Please Re-Login and try again.", Toast.LENGTH_LONG).show();
        }
    }

    protected void Callhelpdesk(){

        // Trims the number before building the tel: URI, matching the trimmed value shown in the
        // dialog.
        Call("tel:" + getHelpDeskNumber().trim());

    }

    }
