/*
 * Uploads the per-transaction images queued under the current user's ProcessDocs folder, one image
 * at a time, on an AsyncTask. The constructor builds a parser for the user and starts the run at
 * once. ProcessImages counts the queued .txt image records per transaction folder and starts a
 * SendDoc task, unless the shared static flag says one is already running. For each folder the
 * task first writes any missing .txt record for a .jpg, then sends each valid record through
 * SendImage. SendImage files each image as backed up or failed, writes the transaction status to
 * expensed.txt, and deletes the folder once it is empty.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.ErrorDTO;
import Data.ExpenseInstance.TransactionImageDTO;
import Data.JSONParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.lansaria.expense.classes.Constants;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

import org.joda.time.DateTime;

public class SendDocuments {


    MyApplication myApp;
    Context context;

    //get List of folders which hold documents
    File Pfolder;

    SendDoc sendDoc = null;
    /**
     * Running total of .txt records found by ProcessImages. It starts at 0 and is only ever added
     * to, so calling ProcessImages twice on one instance counts every folder twice.
     */
    int totalNumOfImageToSend = 0;
    int totalNumForBadge;
    SimpleDateFormat sdf;

    ExExpense expense;
    Calendar calendar;
    public SendDocuments() {
    }


    /**
     * The parser must be set on the app before ProcessImages runs, because the listing calls and
     * every later send go through myApp.parser. Building an instance is enough to start a send.
     */
    public SendDocuments(MyApplication app, Context con) {
        myApp = app;
       context = con;

        sdf = new SimpleDateFormat("hh:mm:ss a");
       myApp.parser = new JSONParser("", myApp.User, myApp);

        ProcessImages();

    }


    public void ProcessImages() {

        // The "@" in the template is replaced with the user name, so each user has a separate
        // queue. For a user "ab.cd" the folder is
        // /sdcard/data/com.lansaria.expense/ab.cd/Expense/ProcessDocs/.
        Pfolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", myApp.User));

        if (Pfolder.exists()) {
            File[] files = myApp.parser.listfolders(Pfolder);

            // Nothing is started when there are no transaction folders. A folder with no .txt
            // files still goes to the task, because ValidateJSONExists may create records for its
            // .jpg files.
            if (files.length > 0) {
                File[] folders = new File[files.length];

                for (int i = 0; i < files.length; i++) {
                    folders[i] = files[i];
                 File[]  Tfiles = myApp.parser.listtxtFiles(files[i]);
                    // The total counts records before validation, so images whose .txt is created
                    // later are not in the progress bar's maximum.
                    totalNumOfImageToSend = totalNumOfImageToSend + Tfiles.length;
                }
                ProcessTrasImage(folders, totalNumOfImageToSend);
            }
        }
    }

    private void ProcessTrasImage(File[] folders, int total) {
        // The static flag is cleared in onPreExecute and set again in onPostExecute. A second call
        // made while a task runs is therefore dropped, and that batch waits for a later run.
        if (myApp.startAsyncTask) {
            sendDoc = new SendDoc(total);
            sendDoc.execute(folders);
        }
    }

    /**
     * Sends one image record and routes the file by the error code the parser returns. Code 1
     * moves the file to backup and marks the transaction "Successfully Sent". Token codes only
     * request a new token and leave the file queued for a later run. Any other code moves the file
     * to the error area and appends a failure line to the status. After that, the transaction
     * folder is removed if it has no .txt or .jpg files left.
     */
    private void SendImage(TransactionImageDTO dto, File file, File transactionFolder) {

        calendar = Calendar.getInstance();
        boolean moveToError = false;
        // A null result is handled as "no response" in the final else branch, not as success.
        ErrorDTO err = myApp.parser.SendDocument(dto);

        if (err != null) {
            calendar = Calendar.getInstance();

            // Despite its name, moveToError is set to true only on this path, and it is what
            // triggers UpdateSuccess further down.
            if (err.Code == 1) {
                //We can assume that since it returns 1 we have added this image therefor
                //we need to add to the backup folder
                moveToError = true;
                MoveDocBackup(file);
            } else if (err.Code == 212355 || err.Code == 212356) {//This is to capture that the user token expired
                //so we can get a new one
                myApp.parser.getToken(myApp.Login, myApp.ftoken);
                // The file is neither moved nor marked failed, so it stays in the folder and is
                // sent again on the next run.
                moveToError = false;
            } else if (err.Code == 40000) {
                myApp.parser.MovetoError(file);
                myApp.parser.MoveToErrOrinFile(file);//We haven't added the images set the failed folder
                UpdateFailure(transactionFolder, dto.index, "");
                moveToError = false;
            } else if (err.Code == 146) {//This signifies that the token expired
                // If Token.txt is missing, the code asks for a token and leaves the file queued.
                // If the file exists, the image is failed like any unknown code. An exception
                // inside this block is caught and nothing more happens to the file.
                try {
                    //If there is no stored token get a new one
                    //if not pass it back as failed
                    if (!new File("/sdcard/data/com.lansaria.expense/@/Manifest/Token.txt".replace("@", myApp.User)).exists()) {
                        myApp.parser.getToken(myApp.Login, myApp.ftoken);
                    } else {
                        myApp.parser.MovetoError(file);
                        myApp.parser.MoveToErrOrinFile(file);//We haven't added the images set the failed folder
                        UpdateFailure(transactionFolder, dto.index, "");
                        moveToError = false;
                    }
                } catch (Exception e) {
                    calendar = Calendar.getInstance();
                }

            } else {
                // Unknown codes: the record and its original are moved to the error area, and a
                // failure line with the image index and an empty message is added to the status.
                myApp.parser.MovetoError(file);
                myApp.parser.MoveToErrOrinFile(file);//We haven't added the images set the failed folder
                UpdateFailure(transactionFolder, dto.index, "");
                moveToError = false;
            }

        } else {

            //No response from the service, mark the image as failed
            myApp.loadExExpense();//load the data into the incomplete expense object
            // The expense data is reloaded from disk before UpdateFailure changes it and writes it
            // back. The file itself is not moved, so it stays queued.
            UpdateFailure(transactionFolder, dto.index, "");
            moveToError = false;
        }//end else

        //this gives another reference of which the success method will work on since we will check the status to know if the transaction is
        //in sending status.
        if (moveToError) {
            // The data is reloaded so that UpdateSuccess writes the status onto current data. A
            // non-numeric folder name or a missing transaction throws inside the try, and the
            // exception is swallowed, so the status is then left unchanged.
            myApp.loadExExpense();

            try {
                if (myApp.objEx.inCompEx.get(Integer.valueOf(transactionFolder.getName())) != null) {
                    boolean checkStatus = myApp.objEx.inCompEx.get(Integer.valueOf(transactionFolder.getName())).Status.contains("Sending Photos..");
                }
                UpdateSuccess(transactionFolder);
            } catch (Exception e) {

            }
        }

        //check if we can delete the folder
        File[] txtFiles = myApp.parser.listtxtFiles(transactionFolder);
        File[] jpgFiles = myApp.parser.listjpgFiles(transactionFolder);
        // The folder is deleted only when both listings succeed and both are empty. A null listing
        // keeps the folder.
        if ((txtFiles != null && txtFiles.length == 0) && (jpgFiles != null && jpgFiles.length == 0)) {
            //delete the folder now
            try {

                File files[] = transactionFolder.listFiles();

                // Leftover files are removed only when exactly one remains. With two or more, they
                // stay, and File.delete then fails on the non-empty folder without throwing.
                if (files != null && files.length == 1) {
                    for (File temp : files) {
                        temp.delete();
                    }
                }
                transactionFolder.delete();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * The folder name is the transaction id, and Integer.valueOf throws on a non-numeric name. An
     * empty or null status is replaced, and an existing one gets a new line. For example, status
     * "Sending" and index 2 become "Sending\nError Sending Image 2 ".
     */
    private void UpdateFailure(File trnsFolder, int index, String msg) {

        calendar = Calendar.getInstance();

        String id = trnsFolder.getName();//will get back the transaction id

        // A transaction id that is not in the map changes nothing, but the whole expense object is
        // still written back below.
        if (myApp.objEx.inCompEx.get(Integer.valueOf(id)) != null) {
            if ((myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status == null) || (myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status.equalsIgnoreCase(""))) {
                myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status = ("Error Sending Image " + index + " " + msg);

                calendar = Calendar.getInstance();
            } else {

                myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status = myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status + ("\nError Sending Image " + index + " " + msg);

                calendar = Calendar.getInstance();

            }
        }

        // All incomplete expenses are rewritten to the user's expensed.txt, not only the one that
        // changed.
        myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));

    }

    /**
     * The status is overwritten, not appended, so earlier failure lines for this transaction are
     * lost. A missing id throws a NullPointerException, which SendImage catches.
     */
    private void UpdateSuccess(File trnsFolder) {


        String id = trnsFolder.getName();//will get back the transaction id

        myApp.objEx.inCompEx.get(Integer.valueOf(id)).Status = ("Successfully Sent");


        calendar = Calendar.getInstance();

        myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));

    }

    /**
     * Works only when the .txt and .jpg counts differ. For each .jpg with no sibling .txt it
     * creates the file and writes a record holding the Base64-style image string from the parser,
     * a random image id, and the transaction id taken from the folder name.
     */
    private void ValidateJSONExists(File[] txtFiles, File[] jpgFiles, File trnsFolder) {

        calendar = Calendar.getInstance();

        String fileNameStr = "";
        TransactionImageDTO dto = new TransactionImageDTO();

        // The counts are compared, not the names. A folder with equal counts is skipped even if
        // the files do not pair up.
        if ((txtFiles != null && jpgFiles != null) && txtFiles.length != jpgFiles.length) {
            // The names take the merchant of the folder's transaction from expensed.txt
            myApp.loadExExpense();
            for (File jpgFile : jpgFiles) {

                fileNameStr = jpgFile.getAbsolutePath();
                // The sibling path is made by replacing every "jpg" in the absolute path. So
                // .../5/3.jpg becomes .../5/3.txt, but a "jpg" anywhere in the directory path
                // would be replaced too.
                File txtFile = new File(fileNameStr.replace("jpg", "txt"));

                if (!txtFile.exists()) {
                    dto = new TransactionImageDTO();
                    try {
                        txtFile.createNewFile();
                        dto.IsSent = false;
                        dto.Image = myApp.parser.ConvertFiletoString(jpgFile);
                        dto.ImageID = UUID.randomUUID();
                        dto.TransID = Integer.valueOf(trnsFolder.getName());

                        // The record is written before its index and name are set, so if a later
                        // step throws, a record without a name stays on disk. doInBackground then
                        // sends it to recreateJSON instead of the server.
                        myApp.parser.writeTransImageFile(dto, txtFile);

                        // split takes a regex, where "." matches any character. For "3.jpg" the
                        // result is ["3"], so the index is 3. A name that is not a number throws
                        // here.
                        dto.index = Integer.parseInt(jpgFile.getName().split(".jpg")[0]);
                        // The stamp is month, day, year, second; the merchant is the transaction's.
                        String transName = (myApp.removeAnyCharactersFromMerchantName(myApp.objEx.inCompEx.get(dto.TransID).M1) + "_")
                        + getShorterUserName(myApp.User) + "_" + new DateTime().toString("MMddyyyyss") + ".jpg";
                        // The name is the cleaned merchant, "_", the shortened user, "_", the date
                        // stamp and ".jpg". For merchant "Cafe" and user "ab.cd" it starts
                        // "Cafe_acd_". A transaction missing from the map throws a
                        // NullPointerException, which the general catch handles.
                        dto.Name = myApp.validateImageName(transName);

                        myApp.parser.writeTransImageFile(dto, txtFile);

                    } catch (IOException e) {
                        // Both catches log the error and write out whatever fields the record
                        // holds so far.
                        MyApplication.crashlytics.log(("User: " + myApp.User + " SendDocuments.ValidateJSONExists() " + e));
                        myApp.parser.writeTransImageFile(dto, txtFile);
                        e.printStackTrace();
                    } catch (Exception ex) {
                        MyApplication.crashlytics.log(("User: " + myApp.User + " SendDocuments.ValidateJSONExists() " + ex));
                        myApp.parser.writeTransImageFile(dto, txtFile);
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps the first letter of the part before the first dot and adds the part after it. "ab.cd"
     * gives "acd", and "ab.cd.ef" also gives "acd" because later parts are dropped. A name without
     * a dot is returned as is.
     */
    private String getShorterUserName(String fullUsername) {
        if (fullUsername.contains(".")) {
            String nameParts[] = fullUsername.split("\\.");
            return nameParts[0].substring(0, 1) + nameParts[1];
        }
        return fullUsername;
    }

    /**
     * Rebuilds a record that failed validation. This happens only when the matching .jpg exists
     * and is not empty, and the record is written twice as in ValidateJSONExists. Unlike that
     * method, the name falls back to the name passed in when the transaction has no merchant. That
     * fallback name gets no user, stamp or ".jpg" suffix.
     */
    private void recreateJSON(File trnsFolder, File txtFile, String name) {

        calendar = Calendar.getInstance();

        String fileNameStr = "";
        TransactionImageDTO dto = new TransactionImageDTO();

        if (txtFile != null) {

            fileNameStr = txtFile.getAbsolutePath();
            File jpgFile = new File(fileNameStr.replace("txt", "jpg"));

            // With no usable .jpg the bad record is left as it is, so it is loaded and rejected
            // again on every run.
            if (jpgFile.exists() && jpgFile.length() > 0) {
                try {
                    dto.IsSent = false;
                    dto.Image = myApp.parser.ConvertFiletoString(jpgFile);
                    dto.ImageID = UUID.randomUUID();
                    dto.TransID = Integer.valueOf(trnsFolder.getName());

                    myApp.parser.writeTransImageFile(dto, txtFile);

                    dto.index = Integer.parseInt(jpgFile.getName().split(".jpg")[0]);

                    myApp.loadExExpense();
                    // A transaction missing from the map throws here, and the catch writes the
                    // record without a name.
                    String merchant = myApp.objEx.inCompEx.get(dto.TransID).M1;
                    if (merchant != null && merchant.length() > 0) {
                        String transName = (myApp.removeAnyCharactersFromMerchantName(merchant) + "_")
                        + getShorterUserName(myApp.User) + "_" + new DateTime().toString("MMddyyyyss") + ".jpg";
                        dto.Name = myApp.validateImageName(transName);
                    } else {
                        // A non-empty name is cleaned twice, once here and once below. A null or
                        // empty name is passed to the cleaner unchanged.
                        String merchantName = name;
                        if (name != null && name.length() > 0) {
                            merchantName = myApp.removeAnyCharactersFromMerchantName(name);
                        }

                        String cleanedMerchantName = myApp.removeAnyCharactersFromMerchantName(merchantName);
                        dto.Name = myApp.validateImageName(cleanedMerchantName);
                    }

                    myApp.parser.writeTransImageFile(dto, txtFile);

                } catch (Exception e) {
                    MyApplication.crashlytics.log(("User: " + myApp.User + " SendDocuments.recreateJSON() " + e));
                    myApp.parser.writeTransImageFile(dto, txtFile);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The app-wide logoff flag is true only while the two backup calls run, and it is reset right
     * after them.
     */
    private void MoveDocBackup(File file) {
        myApp.logoff = true;
        myApp.parser.backupFile(file);
        myApp.parser.backupOrinFile(file);
        myApp.logoff = false;
    }

    /**
     * The folders are the task's inputs. The work runs in doInBackground, while progress, the
     * launcher badge and the final reset run on the UI thread. The count fields hold the listing
     * of the folder being processed.
     */
    public class SendDoc extends AsyncTask<File, Integer, Boolean> {

        int totalImages;
        ProgressDialog mProgressDialog;
        File[] countOfDocumentJPGFiles;
        File[] countDocTxtFilesAfterValidation;
        File[] countDocTxtFilesBeforeValidation;

        String dataToUpdateMainMenuButton;

        int value = 0;
        Intent broadcastIntent = new Intent();

        SendDoc() {
            this.mProgressDialog = new ProgressDialog(SendDocuments.this.context);
        }

        /**
         * totalImageForCurrentProcess is set only when it is null, so the first task's count is
         * kept until onPostExecute clears it. This is the denominator shown in the "Sending
         * photos" text.
         */
        SendDoc(int count) {
            this.mProgressDialog = new ProgressDialog(SendDocuments.this.context);
            this.totalImages = count;

            if (SendDocuments.this.myApp.totalImageForCurrentProcess == null) {
                SendDocuments.this.myApp.totalImageForCurrentProcess = count;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Setting the flag here, before any work starts, is what makes ProcessTrasImage refuse
            // a second task.
            MyApplication.startAsyncTask = false;

            this.mProgressDialog.setMessage("Sending Images...");
            this.mProgressDialog.setIndeterminate(false);
            // The bar's maximum is the count of records before validation. value can pass it when
            // missing records get created.
            this.mProgressDialog.setMax(totalImages);//I get the total number of images
            this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.mProgressDialog.setCancelable(true);
            this.mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SendDocuments.this.myApp.showDialog = false;
                }
            });

            // The OK button clears showDialog, so the dialog stays hidden for later runs until
            // onPostExecute sets the flag true again.
            if (SendDocuments.this.myApp.showDialog) {
                this.mProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Each call recounts the .txt records left in every transaction folder and sets that
            // as the launcher badge. The count shrinks as files move to backup or error.
            this.mProgressDialog.setProgress(values[0]);
            //update the badge view now
            if (SendDocuments.this.myApp != null) {
                SendDocuments.this.Pfolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", SendDocuments.this.myApp.User));

                if (SendDocuments.this.Pfolder.exists()) {
                    // The count is reset before each recount. A missing ProcessDocs folder leaves
                    // the badge unchanged, and an empty one sets it to 0.
                    SendDocuments.this.totalNumForBadge = 0;
                    File[] files = SendDocuments.this.myApp.parser.listfolders(SendDocuments.this.Pfolder);

                    if (files.length > 0) {

                        for (int i = 0; i < files.length; i++) {
                            File[] Tfiles = myApp.parser.listtxtFiles(files[i]);
                            SendDocuments.this.totalNumForBadge = SendDocuments.this.totalNumForBadge + Tfiles.length;
                        }
                        try {
                            ShortcutBadger.applyCountOrThrow(SendDocuments.this.myApp, SendDocuments.this.totalNumForBadge);
                        } catch (ShortcutBadgeException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ShortcutBadger.applyCountOrThrow(SendDocuments.this.myApp, 0);
                        } catch (ShortcutBadgeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Processes the folders in order. For each folder it creates missing records, lists the
         * .txt files again, and either sends each record or tries to rebuild it. value counts sent
         * images across all folders, not per folder.
         */
        @Override
        protected Boolean doInBackground(File... params) {
            for (File file : params) {//loop folder
                countDocTxtFilesBeforeValidation = myApp.parser.listtxtFiles(file);
                countOfDocumentJPGFiles = myApp.parser.listjpgFiles(file);

                // The second listing runs after this call so that records created here are sent in
                // the same pass.
                ValidateJSONExists(countDocTxtFilesBeforeValidation, countOfDocumentJPGFiles, file);

                countDocTxtFilesAfterValidation = myApp.parser.listtxtFiles(file);

                if (countDocTxtFilesAfterValidation != null && countDocTxtFilesAfterValidation.length > 0) {
                    for (int j = 0; j < countDocTxtFilesAfterValidation.length; j++) {
                        TransactionImageDTO dto = myApp.parser.loadDocumentView(countDocTxtFilesAfterValidation[j]);
                        // A record is sent only if it loaded, has a non-empty image, a non-zero
                        // transaction id and a name. Anything else goes to recreateJSON, with the
                        // loaded name if there was one.
                        if (dto != null && dto.Image != null && dto.Image.length() != 0 && dto.TransID != 0 && dto.Name != null) {
                            value += 1;
                            // With totalImages 3, the first two sends broadcast "Sending photos
                            // 1/3" and "Sending photos 2/3", and the third broadcasts "Done".
                            // Sends past the total get "Sending photos 4/3" and so on.
                            if (value != totalImages) {
                                dataToUpdateMainMenuButton = "Sending photos " + value + "/" + myApp.totalImageForCurrentProcess;
                            } else {
                                dataToUpdateMainMenuButton = "Done";
                            }
                            broadcastIntent.setAction("documentUpate");
                            broadcastIntent.putExtra("Data", dataToUpdateMainMenuButton);
                            context.sendBroadcast(broadcastIntent);

                            publishProgress(value);

                            // The broadcast and progress come before the send, so the count shows
                            // an image as started, not finished.
                            SendImage(dto, countDocTxtFilesAfterValidation[j], file);//send image to DB
                        } else {
                            //check to see if the corrupted file is recreate-able or not.
                            recreateJSON(file, countDocTxtFilesAfterValidation[j], dto != null ? dto.Name : null);
                        }
                    }
                }
            }

            // The result is always null. onPostExecute passes it on but does not read it.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is dismissed only when the context is an Activity that is not finishing.
            // Otherwise it is left showing.
            if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                try {
                    if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                        this.mProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            // These app-level fields are reset so that the next run starts with a fresh total, a
            // visible dialog and cleared menu text.
            myApp.mainMenuTransmissionUpdateText = null;
            myApp.showDialog = true;
            myApp.totalImageForCurrentProcess = null;

            broadcastIntent.putExtra("Data", "Done");
            context.sendBroadcast(broadcastIntent);

            // Setting the flag here allows ProcessTrasImage to start a new task again.
            MyApplication.startAsyncTask = true;

            // The status is refreshed only while the expense page is current, either on the
            // context itself or on the expense field.
            if (myApp.GetPage() == Constants.PAGE_EXEXPENSE) {
                if (context instanceof ExExpense) {
                    ((ExExpense) context).UpdateStatus();
                } else {
                    if (expense != null && expense instanceof ExExpense) {
                        expense.UpdateStatus();
                    }
                }
            }

            if (SendDocuments.this.myApp != null) {
                SendDocuments.this.Pfolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@", SendDocuments.this.myApp.User));

                if (SendDocuments.this.Pfolder.exists()) {
                    SendDocuments.this.totalNumForBadge = 0;
                    File[] files = SendDocuments.this.myApp.parser.listfolders(SendDocuments.this.Pfolder);

                    if (files.length > 0) {

                        for (int i = 0; i < files.length; i++) {
                            File[] Tfiles = myApp.parser.listtxtFiles(files[i]);
                            SendDocuments.this.totalNumForBadge = SendDocuments.this.totalNumForBadge + Tfiles.length;
                        }
                        try {
                            ShortcutBadger.applyCountOrThrow(SendDocuments.this.myApp, SendDocuments.this.totalNumForBadge);
                        } catch (ShortcutBadgeException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ShortcutBadger.applyCountOrThrow(SendDocuments.this.myApp, 0);
                        } catch (ShortcutBadgeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Clearing the reference lets this SendDocuments start another task later.
            sendDoc = null;
        }
    }
}
