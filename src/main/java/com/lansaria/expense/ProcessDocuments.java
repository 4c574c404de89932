/*
 * A background service that uploads receipt images queued on disk. Each start command posts a
 * message to one background looper thread. The handler rebuilds the app's parser and then walks
 * the user's ProcessDocs folder, where each subfolder is named by a transaction number and holds
 * numbered jpg images with matching txt descriptors. Any image without a descriptor gets one
 * first. Each valid descriptor is sent, then backed up on success or moved to error on failure.
 * The Status of the matching entry in myApp.objEx is updated, expensed.txt is saved, a local
 * broadcast is sent, and emptied folders are deleted.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.ErrorDTO;
import Data.ExpenseInstance.TransactionImageDTO;
import Data.JSONParser;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import org.joda.time.DateTime;

public class ProcessDocuments extends Service {

    /**
     * Created once, on the first onStartCommand, and quit in onDestroy.
     */
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Set in onCreate and set again on every start command, because work on the handler thread
     * reads its User, parser and objEx fields.
     */
    MyApplication myApp;
    File Pfolder;
    SimpleDateFormat sdf;
    Calendar calendar;


    @Override
    public void onCreate() {
        try {
            // The 12-hour pattern with a marker gives output like 03:07:09 PM.
            sdf = new SimpleDateFormat("hh:mm:ss a");
            myApp = ((MyApplication)this.getApplication());
            Log.d("ExpenseActivity", "fenwick ProcessDocuments onCreate");
        }
        catch(Exception e)
        {e.printStackTrace();}
    }


    /**
     * Called only from the handler thread. Each subfolder name must parse as an integer
     * transaction ID, because the status map is keyed by that number.
     */
    public void ProcessImages()
    {
        calendar =  Calendar.getInstance();
        // The @ is replaced by the user name, so user first.last reads
        // /sdcard/data/com.lansaria.expense/first.last/Expense/ProcessDocs/.
        Pfolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/".replace("@",myApp.User));
        if(Pfolder.exists())
        {
            File[] files = myApp.parser.listfolders(Pfolder);
            if(files.length > 0) {
                for(int i =0; i<files.length;i++)
                {
                    Log.i("From ProcessImages() ",files[i]+"");
                    // A true result means the last descriptor whose reply changed the flag got
                    // code 1. Token-retry replies leave the flag as an earlier descriptor set it.
                    if(ProcessTrasImage(files[i]))
                    {
                        // Reloads the expenses from disk so UpdateSuccess edits and saves the
                        // latest entries.
                        myApp.loadExExpense();
                        try
                        {
                            if(myApp.objEx.inCompEx.get(Integer.valueOf(files[i].getName())) != null) {
                                if (!myApp.objEx.inCompEx.get(Integer.valueOf(files[i].getName())).Status.contains("Sending Photos..")) {
                                }
                            }
                            // Any exception is swallowed so the loop goes on to the next folder.
                            // Examples are a non-numeric folder name, or no entry for the ID,
                            // which makes the Status assignment in UpdateSuccess throw.
                            UpdateSuccess(files[i]);
                        }catch(Exception e){}
                    }
                }
            }
        }
    }


    /**
     * A null or empty Status is replaced, and any other Status gets the error appended on a new
     * line. For example, index 2 with message Timeout turns Sending into Sending followed by a
     * line reading Error Sending Image 2 Timeout.
     */
    private void UpdateFailure(File tfolder, int index, String errormsg)
    {
        calendar =  Calendar.getInstance();
        String transactionId = tfolder.getName();
        if (myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)) != null) {
            if(myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status == null || myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status.equalsIgnoreCase("")) {
                myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status = "Error Sending Image " + index + " " + errormsg;
                calendar =  Calendar.getInstance();
                if(errormsg != null){
                    MyApplication.crashlytics.log("User: "+myApp.User+" ProcessDocuments.UpdateFailure() "+ "Error Sending Image " + index + " " + errormsg);
                }
            }
            else {
                myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status = myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status + "\nError Sending Image " + index + " " + errormsg;
                calendar =  Calendar.getInstance();
                if(errormsg != null){
                    MyApplication.crashlytics.log("User: "+myApp.User+" ProcessDocuments.UpdateFailure() "+ "Error Sending Image " + index + " " + errormsg);
                }
            }
        }
        // Runs even when no entry exists for the ID, so the file is rewritten from objEx as it
        // stands.
        myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));
        sendMessage();
    }

    /**
     * Only receivers registered through LocalBroadcastManager in this process for the action
     * custom-event-name get this. The extra is a fixed text and carries no result.
     */
    private void sendMessage() {
        Intent intent = new Intent("custom-event-name");
        // add data
        intent.putExtra("message", "This is my message!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void UpdateSuccess(File transactionFolder)
    {
        String transactionId = transactionFolder.getName();
        // Overwrites any earlier error text, so a success after a failed attempt shows only the
        // success.
        myApp.objEx.inCompEx.get(Integer.valueOf(transactionId)).Status = "Successfully Sent";
        calendar =  Calendar.getInstance();
        myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", myApp.User)));
        sendMessage();
    }


    /**
     * Works on one transaction folder and returns the success flag described in ProcessImages. A
     * descriptor can end in one of four ways: backed up on success, left in place for a token
     * retry or a missing reply, moved to error, or rebuilt from its image.
     */
    private boolean ProcessTrasImage(File tfolder)
    {
        boolean succ = false;
        File[] jpgfiles = myApp.parser.listjpgFiles(tfolder);
        File[] txtfiles = myApp.parser.listtxtFiles(tfolder);

        // Creates missing descriptors before the list is read again, so images that had none are
        // sent in this same pass.
        ValidateJSONExists(txtfiles,jpgfiles,tfolder);

        txtfiles = myApp.parser.listtxtFiles(tfolder);
        if(txtfiles.length > 0) {
            calendar =  Calendar.getInstance();
            for(int i =0;i<txtfiles.length;i++) {
                Log.i("ProcessTrasImage",txtfiles[i].toString());

                TransactionImageDTO dto = myApp.parser.loadDocumentView(txtfiles[i]);

                calendar =  Calendar.getInstance();
                // A descriptor is sent only with image data, a nonzero transaction ID and a name.
                // Any other descriptor is rebuilt from its jpg and waits for a later run.
                if(dto != null && dto.Image != null && dto.Image.length() != 0 && dto.TransID != 0 && dto.Name != null) {
                    ErrorDTO err = myApp.parser.SendDocument(dto);
                    if(err != null) {
                        calendar =  Calendar.getInstance();
                       Log.i("ProcessDocuments", String.valueOf(err.Code));
                        // Code 1 is the success reply. The descriptor leaves the folder through
                        // the two backup calls.
                        if(err.Code == 1) {
                            MoveDocBackup(txtfiles[i]);
                            Log.i("Response code = 1", "MoveDocBackup called");
                            succ = true;
                        }
                        else if(err.Code == 212355 || err.Code == 212356)
                        {
                            // token problem: request a new one and leave the document for the next run
                            myApp.parser.getToken(myApp.Login,myApp.ftoken);
                        }
                        else if(err.Code == 40000){
                            // The descriptor leaves the folder through the two error moves, so it
                            // is not retried.
                            myApp.parser.MovetoError(txtfiles[i]);
                            myApp.parser.MoveToErrOrinFile(txtfiles[i]);
                            UpdateFailure(tfolder, dto.index, err.Msg);
                            succ = false;
                        }
                        else if(err.Code == 146)
                        {
                            try {
                                // When no Token.txt exists, a token is requested and the
                                // descriptor stays for a retry. When the file exists, code 146 is
                                // handled as a failure.
                                File f = new File("/sdcard/data/com.lansaria.expense/@/Manifest/Token.txt".replace("@", myApp.User));
                                if (!f.exists()) {
                                    myApp.parser.getToken(myApp.Login,myApp.ftoken);
                                } else {
                                    myApp.parser.MovetoError(txtfiles[i]);
                                    myApp.parser.MoveToErrOrinFile(txtfiles[i]);
                                    UpdateFailure(tfolder, dto.index, err.Msg);
                                    succ = false;
                                }
                            }
                            catch(Exception e)
                            {calendar =  Calendar.getInstance();}
                        }
                        else
                        {
                            myApp.parser.MovetoError(txtfiles[i]);
                            myApp.parser.MoveToErrOrinFile(txtfiles[i]);
                            UpdateFailure(tfolder, dto.index, err.Msg);
                            succ = false;
                        }
                    }
                    else
                    {
                        // A null reply leaves the descriptor in place for the next run and records
                        // the failure with an empty message. The expenses are reloaded first so
                        // the saved file starts from disk.
                        myApp.loadExExpense();
                        UpdateFailure(tfolder,dto.index,"");
                        succ= false;
                    }
                }
                else
                {
                    recreateJSON(tfolder, txtfiles[i], dto != null ? dto.Name : null);
                }
            }
        }

        // Lists are read again after the moves. The folder is removed only when no txt or jpg file
        // is left in it.
        txtfiles = myApp.parser.listtxtFiles(tfolder);
        jpgfiles = myApp.parser.listjpgFiles(tfolder);
        if(txtfiles.length == 0 && jpgfiles.length == 0 )
        {
            try {
                File[] files = tfolder.listFiles();
                // File.delete fails on a non-empty directory, so a single leftover file is removed
                // first. With two or more leftovers, the folder delete returns false and the
                // folder stays.
                if(files != null  && files.length == 1) {
                    for (File file1 : files)
                    {
                       file1.delete();
                    }
                }
                tfolder.delete();
            }
            catch(Exception e){e.printStackTrace();}
        }
        return succ;
    }



    /**
     * Acts only when the descriptor and image counts differ. For example, with 3 jpgs and 2 txts,
     * each jpg whose txt path is missing gets a new descriptor. Equal counts with mismatched names
     * are left as they are.
     */
    private void ValidateJSONExists(File[] jsonFiles,File[] imgfiles,File folder)
    {
        calendar =  Calendar.getInstance();
        Log.i("From ProcessDocuments ","Inside ValidateJSONExists");
        String name;
        TransactionImageDTO dto = new TransactionImageDTO();
        if(jsonFiles!= null && imgfiles != null && jsonFiles.length != imgfiles.length){
            // The names take the merchant of the folder's transaction from expensed.txt
            myApp.loadExExpense();
            for(File file:imgfiles)
            {
                String filepath = file.getAbsolutePath();
                // For example, 2.jpg maps to 2.txt in the same folder.
                filepath = filepath.replace("jpg","txt");
                File jfile = new File(filepath);
                if(!jfile.exists())
                {
                    dto = new TransactionImageDTO();
                    try
                    {
                        jfile.createNewFile();
                        dto.IsSent = false;
                        dto.Image = myApp.parser.ConvertFiletoString(file);
                        dto.ImageID = UUID.randomUUID();
                        dto.TransID = Integer.valueOf(folder.getName());
                        // Written once before naming, so a descriptor with the image and IDs
                        // exists even if the naming steps throw.
                        myApp.parser.writeTransImageFile(dto,jfile);
                        // The index is the number before .jpg, so 2.jpg gives 2. A non-numeric
                        // name throws, and the catch writes the descriptor without index or name.
                        dto.index = Integer.parseInt(file.getName().split(".jpg")[0]);
                        // The stamp is month, day, year, second; the merchant is the transaction's.
                        name = myApp.removeAnyCharactersFromMerchantName(myApp.objEx.inCompEx.get(dto.TransID).M1) + "_" + getShorterUserName(myApp.User) + "_" + new DateTime().toString("MMddyyyyss") + ".jpg";
                        // If no entry exists for the transaction, the merchant lookup throws. The
                        // catch then saves the descriptor without a name, so it fails the send
                        // check and is rebuilt later.
                        dto.Name = myApp.validateImageName(name);
                        myApp.parser.writeTransImageFile(dto,jfile);
                    }
                    catch(IOException io)
                    {
                        MyApplication.crashlytics.log("User: "+myApp.User+" ProcessDocuments.ValidateJSONExists() "+ io);
                        myApp.parser.writeTransImageFile(dto,jfile);
                        io.printStackTrace();
                    }
                    catch(Exception e)
                    {
                        MyApplication.crashlytics.log("User: "+myApp.User+" ProcessDocuments.ValidateJSONExists() "+ e);
                        myApp.parser.writeTransImageFile(dto,jfile);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Called for a descriptor that failed the send check. It refills the descriptor from the jpg
     * of the same number, but only when that jpg exists and is not empty.
     */
    private void recreateJSON(File folder,File jsonFile,String oldname)
    {
        Log.i("ProcessDocuments","Inside recreateJSON");
        calendar =  Calendar.getInstance();
        String name;
        TransactionImageDTO dto = new TransactionImageDTO();
        if(jsonFile!= null ){
            String filepath = jsonFile.getAbsolutePath();
            filepath = filepath.replace("txt","jpg");
            File jpgfile = new File(filepath);
            if(jpgfile.exists() && jpgfile.length() > 0) {
                try {

                        dto.IsSent = false;
                        dto.Image = myApp.parser.ConvertFiletoString(jpgfile);
                        dto.ImageID = UUID.randomUUID();
                        dto.TransID = Integer.valueOf(folder.getName());
                        myApp.parser.writeTransImageFile(dto, jsonFile);
                        dto.index = Integer.parseInt(jpgfile.getName().split(".jpg")[0]);
                        myApp.loadExExpense();
                        String merchant = myApp.objEx.inCompEx.get(dto.TransID).M1;
                        // The transaction's merchant is preferred for the name, and the
                        // descriptor's old name is used only when the merchant is null or empty.
                        if (merchant != null && merchant.length() > 0) {
                            name = myApp.removeAnyCharactersFromMerchantName(merchant) + "_" + getShorterUserName(myApp.User) + "_" + new DateTime().toString("MMddyyyyss") + ".jpg";
                        } else {
                            if(oldname != null && oldname.length() > 0)
                            {
                                oldname = myApp.removeAnyCharactersFromMerchantName(oldname);
                            }
                            name = myApp.removeAnyCharactersFromMerchantName(oldname);
                        }
                        dto.Name = myApp.validateImageName(name);
                        myApp.parser.writeTransImageFile(dto, jsonFile);

                }
                catch(Exception e)
                {
                    MyApplication.crashlytics.log("User: "+myApp.User+" ProcessDocuments.recreateJSON() "+ e);
                    // Saves whatever fields were filled before the exception, so the descriptor
                    // keeps its image data even without a name.
                    myApp.parser.writeTransImageFile(dto, jsonFile);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the first letter before the first dot to the part after it, so first.last gives flast.
     * A name without a dot is returned unchanged.
     */
    private String getShorterUserName(String User)
    {
        if(User.contains(".")){
            String[] split = User.split("\\.");
            User = split[0].substring(0,1) + split[1];
        }
        return User;
    }


    /**
     * Receives the descriptor file. The app's logoff flag is true only while the two backup calls
     * run.
     */
    private void MoveDocBackup(File folder) {

        myApp.logoff = true;
        myApp.parser.backupFile(folder);
        myApp.parser.backupOrinFile(folder);
        myApp.logoff = false;
    }

    /**
     * Runs on the background looper, so messages are handled one at a time in the order they
     * arrived.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
            // Made here, on this thread, so that a run never meets a parser that is not set yet
            // or is replaced under it
            myApp.parser = new JSONParser("",myApp.User,myApp);
            ProcessImages();
            // stopSelf with this startId stops the service only if no newer start request has
            // arrived since.
            stopSelf(msg.arg1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceLooper != null) {
            // Ends the background thread's loop, and messages still queued are dropped.
            mServiceLooper.quit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service only supports being started, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        myApp = (MyApplication)this.getApplication();
        // The first start makes one background thread and looper, so processing never runs on
        // the main thread and later starts queue behind the run in progress.
        if (mServiceHandler == null) {
            HandlerThread thread = new HandlerThread("ServiceStartArguments",
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();

            mServiceLooper = thread.getLooper();
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }

        Message msg = mServiceHandler.obtainMessage();

        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // The system restarts the service after killing it and may pass a null intent. The intent
        // is not read here.
        return START_STICKY;
    }



}
