/*
 * Keeps app-wide state for an expense app: the page shown, the signed-in user, the selected
 * transaction and its expense records. A transaction's project split is read from a per-user file
 * into objIncom and edited through incomExpItem. ArchieveExpense writes it back, and
 * checkcomExpense copies a finished item into the completed file. Passwords and last sign-on dates
 * go in a private SQLite database named "survey". Callers must set User, transID, Merchant, TDate,
 * totalAmt and FincomExpense before the expense methods run, since those methods read these fields
 * directly.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.StoreInstance;
import Data.ExpenseInstance.TransactionDistributionDTO;
import Data.ExpenseTemp.ExpenseDTO;
import Data.JSONParser;
import Data.Login.Login;
import Data.Manifest.Manifest;
import Data.Projects.ProjectStoreDTO;
import Data.Token.Token;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lansaria.expense.classes.Encrypter;
import com.lansaria.expense.classes.Constants;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class MyApplication extends Application
{
    private SQLiteDatabase DataBase;
    public Activity CurrentParent;
    public Context Parent;
    /**
     * Both page fields start at login; GetPage copies CurrentPage into PreviousPage before it
     * picks the next page.
     */
    public int CurrentPage=Constants.PAGE_LOGIN;
    public int CurrentPage1;
    public int PreviousPage=Constants.PAGE_LOGIN;
    public String CurrentTitle="";
    public Error Err;
    public String AppUrl;
    public Login Login;
    /**
     * GetPage unboxes this value, so it must never be set to null.
     */
    public Boolean IsValidUser=Boolean.valueOf(false);
    public Thread GetTempThread;
    public Thread LoginThread;
    public Activity CurrentActivity=null;
    public int NumberOfOutstandingFieldvisits=0;
    public int NumberOfLoadedSurveys=0;
    public ArrayList OptionButtons;
    public boolean IsWaiting=false;
    /**
     * Holds the page asked for on the next GetPage call; 0 means none, and GetPage puts it back to
     * 0 after every call.
     */
    public int PendingPage=0;
    public String SelectedSurvey="";
    public String SelectedState="";
    public String SelectedLocation="";
    public String SelectedLocationID="";
    public String CurrentQuestionNumber="";
    public UUID CurrentAnswerUUID;
    public String AnswerQuestionNumber;
    public ArrayList AllQuestions;
    public double totalAmt;
    /**
     * objIncom maps transaction ids to incomplete splits, objComp holds those loaded from
     * complete.txt and objEx those from expensed.txt.
     */
    public IncompleteExpense objIncom,objComp,objEx;
    public ExpenseDTO ExpenseTemp;
    /**
     * Holds the split of the current transaction; checkIncomExpense fetches or creates it, and
     * ArchieveExpense stores it back under transID.
     */
    public TransactionDistributionDTO incomExpItem;
    public ProjectStoreDTO projStoreTemp;
    /**
     * Serves as the map key for the current transaction and as the folder name for its receipt
     * images.
     */
    public int transID;
    /**
     * loadcomExpense and loadExExpense both reassign FcomExpense, so the file it names depends on
     * which of them ran last.
     */
    public File FincomExpense,FcomExpense;
    public String AppVersion;
    public int AndroidVersion;
    public String DeviceModel;
    public String DeviceProduct;
    public String DeviceManufacturer;
    boolean logoff=false;

    public Manifest Manifest;
    public static boolean startAsyncTask = true;


    /**
     * Crashlytics is fetched only after super.onCreate; any failure is just printed, which leaves
     * crashlytics null.
     */
    public void onCreate()
    {
        try
        {
            super.onCreate();

            crashlytics = FirebaseCrashlytics.getInstance();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * This is static so code without the Application object can reach it, and it stays null until
     * onCreate succeeds.
     */
    public static FirebaseCrashlytics crashlytics ;

    public File docFile,fmanifest;
    /**
     * Reads and writes every expense file; ArchieveExpense recreates it when it is null.
     */
    public JSONParser parser=new JSONParser();
    public String UpdateAppVersion,currentVersion,TDate;
    public TransactionDistributionDTO comExpItem,ExExpItem;
    public int tranIndex;

    public String[] listOfAllStores;

    /**
     * IsProduction defaults to true, so callers get the fixed production name unless the flag is
     * cleared first; the test name has the suffix appended.
     */
    public String GetServerName(String suffix)
    {
        // The production host is returned without the suffix
        if(IsProduction)
        {
            return "repl.server.example";
        }
        else
        {
            return "test.server.example"+suffix;
        }
    }

    /**
     * Opens the database on each call and creates the table on first use; the second argument to
     * encode must match the one GetPassword passes to decode.
     */
    public void SetPassword(String username,String password)
    {
        String encoded=Encrypter.encode(password, "1");
        SQLiteDatabase localDataBase=this.openOrCreateDatabase("survey", Context.MODE_PRIVATE, null);
        localDataBase.execSQL("create table if not exists passwords (user varchar, pw varchar);");
        // Deleting before inserting keeps at most one row per user, so a second call replaces the
        // stored password.
        localDataBase.execSQL("delete from passwords where user = ?;", new Object[]{username});
        localDataBase.execSQL("insert into passwords values(?,?);", new Object[]{username, encoded});
        localDataBase.close();
    }

    /**
     * The passwords table must already exist, which needs an earlier SetPassword call, because
     * this query does not create it.
     */
    public String GetPassword(String user)
    {
        SQLiteDatabase localDataBase=this.openOrCreateDatabase("survey", Context.MODE_PRIVATE, null);
        Cursor localCursor=localDataBase.rawQuery("select pw from passwords where user = ?;", new String[]{String.valueOf(user)});
        // A user without a stored password has no row, and gets null
        String encoded=localCursor.moveToFirst() ? localCursor.getString(localCursor.getColumnIndex("pw")) : null;
        localCursor.close();
        // Decoding is skipped when no row was found, so the null result passes straight through.
        String decoded=encoded==null ? null : Encrypter.decode(encoded, "1");
        localDataBase.close();
        return decoded;
    }

    /**
     * Uses the same delete-then-insert pattern as SetPassword, so each user keeps one row holding
     * the last date string passed in.
     */
    public void SetLastSignonDate(String user, String dt)
    {

        SQLiteDatabase localDataBase=this.openOrCreateDatabase("survey", Context.MODE_PRIVATE, null);
        localDataBase.execSQL("create table if not exists lastsignon (user varchar, dt varchar);");
        localDataBase.execSQL("delete from lastsignon where user = ?;", new Object[]{user});
        localDataBase.execSQL("insert into lastsignon values(?,?);", new Object[]{user, dt});
        localDataBase.close();
    }

    public void ResetOptionButtons()
    {
        OptionButtons=new ArrayList();
    }

    /**
     * KillThread is set before System.exit ends the whole process, and anything thrown here is
     * swallowed.
     */
    public void End()
    {
        try
        {
            KillThread=true;
            System.exit(0);
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Each of ten characters becomes a hyphen, one replace at a time; for example "A&B / C's"
     * becomes "A&B---C-s". A null name throws inside replace, and the catch returns "".
     */
    public String removeAnyCharactersFromMerchantName(String merchantName){
        try {

            merchantName = merchantName.replace(" ", "-");
            merchantName = merchantName.replace("/", "-");
            merchantName = merchantName.replace("\\", "-");
            merchantName = merchantName.replace("<", "-");
            merchantName = merchantName.replace(">", "-");
            merchantName = merchantName.replace("%", "-");
            merchantName = merchantName.replace("`", "-");
            merchantName = merchantName.replace("'", "-");
            merchantName = merchantName.replace("^", "-");
            merchantName = merchantName.replace("\"", "-");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            merchantName = "";
        }

        return merchantName;

    }

    /**
     * Only names longer than 50 characters are rebuilt, from the first three underscore parts: the
     * first cut to 25 characters, the second to 10, the third kept whole. Any parts after the
     * third are dropped. For example parts of 30, 15 and 5 characters (52 in all) give 25+1+10+1+5
     * = 42. A long name with fewer than three parts throws.
     */
    public String validateImageName(String imageUrl) {
        if(imageUrl.length()>50){
            String[] imgName = imageUrl.split("_");
            imageUrl = imgName[0].substring(0,Math.min(25,imgName[0].length()))+"_"+imgName[1].substring(0,Math.min(10,imgName[1].length()))+"_"+imgName[2];
        }
        return imageUrl;
    }

    /**
     * The login check always comes first, so no pending page gets past an invalid user. A
     * PendingPage that matches no branch, including 0, leaves CurrentPage and CurrentTitle
     * unchanged.
     */
    public int GetPage()
    {
        PreviousPage=CurrentPage;

        // A valid user still on the login page with HasExpense set goes to the main menu before
        // PendingPage is read, so any pending request is dropped then.
        if (IsValidUser==false)
        {
            CurrentTitle="Clearthread Expense";
            CurrentPage=Constants.PAGE_LOGIN;
        }
        else if (CurrentPage==Constants.PAGE_LOGIN && IsValidUser && HasExpense)
        {
            CurrentTitle="Main Menu";
            CurrentPage=Constants.PAGE_MAINMENU;
        }
        else if (PendingPage==Constants.PAGE_SUMMARY)
        {
            CurrentTitle="Expense Summary";
            CurrentPage=Constants.PAGE_SUMMARY;
        }
        else if (PendingPage==Constants.PAGE_NEWEXPENSE)
        {
            CurrentTitle="New Expenses";
            CurrentPage=Constants.PAGE_NEWEXPENSE;

        }

        else if (PendingPage==Constants.PAGE_PROJECTS)
        {
            CurrentTitle="Projects";
            CurrentPage=Constants.PAGE_PROJECTS;
        }
        else if(PendingPage ==Constants.PAGE_PROJECTDETAIL)
        {
            CurrentTitle="Expense Details";
            CurrentPage=Constants.PAGE_PROJECTDETAIL;
        }
        else if(PendingPage ==Constants.PAGE_RECEIPTDETAILS)
        {
            CurrentTitle="Expense Details";
            CurrentPage=Constants.PAGE_RECEIPTDETAILS;
        }
        else if(PendingPage ==Constants.PAGE_VIEWIMAGES)
        {
            CurrentTitle="Receipt Photos";
            CurrentPage=Constants.PAGE_VIEWIMAGES;
        }
        else if (PendingPage==Constants.PAGE_COMEXPENSE)
        {
            CurrentTitle="Completed Expenses";
            CurrentPage=Constants.PAGE_COMEXPENSE;
        }
        else if (PendingPage==Constants.PAGE_NAVIGATE)
        {
            CurrentTitle="Survey Navigation";
            CurrentPage=Constants.PAGE_NAVIGATE;
        }

        else if (PendingPage==Constants.PAGE_EXEXPENSE)
        {
            CurrentTitle="Expensed Expenses";
            CurrentPage=Constants.PAGE_EXEXPENSE;
        }
        else if (PendingPage==Constants.PAGE_IMAGE_DETAIL)
        {
            CurrentTitle="Image Detail";
            CurrentPage=Constants.PAGE_IMAGE_DETAIL;
        }

        else if (PendingPage==Constants.PAGE_IMAGE_INFO)
        {
            CurrentTitle="Image Information";
            CurrentPage=Constants.PAGE_IMAGE_INFO;
        }
        else if (PendingPage==Constants.PAGE_COMPLETEFV)
        {
            CurrentTitle="Complete Field Visit";
            CurrentPage=Constants.PAGE_COMPLETEFV;

        }
        else if (PendingPage==Constants.PAGE_MULTI_SELECT_PAGE)
        {
            CurrentTitle="Select Item";
            CurrentPage=Constants.PAGE_MULTI_SELECT_PAGE;
        }
        else if (PendingPage==Constants.PAGE_HELP)
        {
            CurrentTitle="Help";
            CurrentPage=Constants.PAGE_HELP;
        }
        else if (PendingPage==Constants.PAGE_SENDEMAIL)
        {
            CurrentTitle="Send Email";
            CurrentPage=Constants.PAGE_SENDEMAIL;
        }
        else if (PendingPage==Constants.PAGE_MAINMENU)
        {
            CurrentTitle="Main Menu";
            CurrentPage=Constants.PAGE_MAINMENU;
        }
        else if (PendingPage==Constants.PAGE_INCOMPLETE)
        {
            CurrentTitle="Incomplete Surveys";
            CurrentPage=Constants.PAGE_INCOMPLETE;

        }
        else if (PendingPage==Constants.PAGE_COMPLETE)
        {
            CurrentTitle="Completed Surveys";
            CurrentPage=Constants.PAGE_COMPLETE;

        }
        // Clearing the request makes it apply to a single call only.
        PendingPage=0;
        return CurrentPage;
    }

    /**
     * Finds the unallocated part of TotAMT. Each project without stores gets an even share of the
     * total, rounded down to cents, and each project with stores counts the sum of its store
     * amounts. The balance is the total minus these, and the result is saved through
     * ArchieveExpense. incomExpItem, its TotAMT and every StoreAmt must be non-null.
     */
    public void CalculateBalAmt()
    {
        // BalanceAMT first sums the allocated amounts and is only turned into the remainder at the
        // end.
        incomExpItem.BalanceAMT = new BigDecimal("0");
        Set set = incomExpItem.Projects.keySet();
        Iterator iterator = set.iterator();
        // The share is divided by the count of every project, including those with stores. For
        // example, with TotAMT 10.00, one storeless project and one whose stores total 4.00, the
        // share is 5.00 and the balance is 1.00.
        int projSize=set.size();
        while(iterator.hasNext()) {

            String name = (String)iterator.next();
            ProjectInstance projIns=incomExpItem.Projects.get(name);



            if (projIns.Stores == null || projIns.Stores.size() == 0)
            {
                if (projIns.Stores == null || projIns.Stores.size() == 0) {
                    // Projects without stores share the total evenly, to the cent
                    projIns.ProjAmt = incomExpItem.TotAMT.divide(new BigDecimal(String.valueOf(projSize)), 2, RoundingMode.DOWN);
                    // With TotAMT 10.00 and three storeless projects, each gets 3.33, so 9.99 is
                    // allocated and 0.01 stays as balance.
                    incomExpItem.BalanceAMT= incomExpItem.BalanceAMT.add(projIns.ProjAmt);
                }
            }
            else
            {
                Set storeset = projIns.Stores.keySet();
                Iterator storeIterator = storeset.iterator();
                while(storeIterator.hasNext()) {
                    String storename= (String) storeIterator.next();
                    StoreInstance store=projIns.Stores.get(storename);
                    BigDecimal storeAmt=store.StoreAmt;
                    incomExpItem.BalanceAMT= incomExpItem.BalanceAMT.add(storeAmt);
                }

            }

        }
        // The balance is negative when store amounts exceed the total.
        incomExpItem.BalanceAMT=incomExpItem.TotAMT.subtract(incomExpItem.BalanceAMT);

        ArchieveExpense();
    }
    /**
     * Loads or creates the current item, sets its total to TAmount and puts a new incomplete
     * project under ProID. A project already under that id is replaced, stores and all.
     * ArchieveExpense then also stores the item under the transID field before writing.
     */
    public void AddProject(String ProID,int TransID,BigDecimal TAmount,BigDecimal TTAmount,BigDecimal BalAmount)
    {
        try {
            checkIncomExpense();

            incomExpItem.TotAMT=TAmount;

            ProjectInstance projIns= new  ProjectInstance();
            projIns.ProjNo=ProID;
            projIns.complete=false;
            incomExpItem.Projects.put(ProID, projIns);
            objIncom.inCompEx.put(TransID, incomExpItem);


             ArchieveExpense();
        }
        catch (Exception ex)
        {
            Log.e("Error",ex.getMessage());
        }
    }

    /**
     * When parser is null it is only created, and nothing is written on that call. Otherwise the
     * whole of objIncom is rewritten to FincomExpense, so objIncom must not be null.
     */
    public void ArchieveExpense()
    {
        if(parser==null) {
            parser=new JSONParser();
        } else {
            objIncom.inCompEx.put(transID, incomExpItem);
            parser.writeIncomExpensetoFile(objIncom, FincomExpense);
        }
    }
    /**
     * The file's contents replace whatever objIncom held; checkIncomExpense handles a null result.
     */
    public void loadIncomExpense()
    {

        objIncom=parser.loadIncompleteExpense(FincomExpense);
    }
    /**
     * The path is built by putting User in place of "@", and it stays in FcomExpense for the
     * writes in checkcomExpense.
     */
    public void loadcomExpense()
    {
         FcomExpense = new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt".replace("@", User));
        objComp=parser.loadcompleteExpense(FcomExpense);
    }
    /**
     * After this call FcomExpense names expensed.txt until loadcomExpense runs again.
     */
    public void loadExExpense()
    {

        FcomExpense = new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt".replace("@", User));
        objEx=parser.loadcompleteExpense(FcomExpense);
    }
    /**
     * Counts the JPEG files that parser finds in the IDocuments folder named by transID; a missing
     * folder or a null listing gives 0.
     */
    public int getImageCount()
    {
        String filename="/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", User);
        filename =filename+ transID;

        File DirectImg=new File(filename);
        if(DirectImg.exists())
        {

            File[]Files=parser.listjpgFiles(DirectImg);
            if(Files!=null)
            {
                return Files.length;
            }

        }
        return 0;
    }

    /**
     * Works like the version without arguments but takes the transaction id from the caller, not
     * from transID.
     */
    public int getImageCount(int transId)
    {
        String filename="/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", User);
        filename =filename+ transId;

        File DirectImg=new File(filename);
        if(DirectImg.exists())
        {

            File[]Files=parser.listjpgFiles(DirectImg);
            if(Files!=null)
            {
                return Files.length;
            }

        }
        return 0;
    }

    /**
     * The caller's base path takes "@" as the user placeholder and gets the id appended directly,
     * so it must end with a separator.
     */
    public int getImageCount(String filename,int transId)
    {
        filename=filename.replace("@", User);
        filename =filename+ transId;

        File DirectImg=new File(filename);
        if(DirectImg.exists())
        {

            File[]Files=parser.listjpgFiles(DirectImg);
            if(Files!=null)
            {
                return Files.length;
            }

        }
        return 0;
    }
    /**
     * Reloads from the file on each call, so changes to objIncom that were never archived are
     * lost. A transaction not yet in the file gets a new item built from Merchant, TDate and
     * totalAmt.
     */
    public void checkIncomExpense()
    {

        loadIncomExpense();
        if(objIncom==null) {
            objIncom=new IncompleteExpense();
        }
        if (objIncom.inCompEx.containsKey(transID))
        {
            incomExpItem=objIncom.inCompEx.get(transID);
        } else {
            incomExpItem=new TransactionDistributionDTO();
            incomExpItem.TID=transID;
            incomExpItem.M1=Merchant;
            incomExpItem.TDate=TDate;
            // Going through String.valueOf turns a double such as 12.5 into the decimal 12.5 and
            // not its exact binary value.
            incomExpItem.TotAMT=new BigDecimal(String.valueOf(totalAmt));
            incomExpItem.PersonalExp=false;
            // The new item is only in memory until ArchieveExpense writes the file.
            objIncom.inCompEx.put(transID, incomExpItem);

        }
    }

    /**
     * An item already in complete.txt is just loaded into comExpItem. Otherwise an incomplete item
     * with a non-zero id has its missing merchant, id and date filled in. incomExpItem is then
     * copied to the completed file if it is personal or has projects. This relies on objIncom
     * being loaded and on incomExpItem being the current transaction's item.
     */
    public void checkcomExpense()
    {
        loadcomExpense();
        if(objComp==null) {
            objComp=new IncompleteExpense();
        }
        if (objComp.inCompEx.containsKey(transID))
        {
            comExpItem=objComp.inCompEx.get(transID);
        }
        else if(objIncom.inCompEx.containsKey(transID) && transID!=0)
        {

            // Each missing field is filled from the shared field of the same meaning.
            if(objIncom.inCompEx.get(transID).M1==null || objIncom.inCompEx.get(transID).M1.length()==0 )
            {
                try {
                    objIncom.inCompEx.get(transID).M1=Merchant;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if( objIncom.inCompEx.get(transID).TID==0)
            {
                try {
                    objIncom.inCompEx.get(transID).TID=transID;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(objIncom.inCompEx.get(transID).TDate==null || objIncom.inCompEx.get(transID).TDate.length()==0)
            {
                try {
                    objIncom.inCompEx.get(transID).TDate=TDate;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(!incomExpItem.PersonalExp && incomExpItem.Projects.size()>0) {

                 Set<String> set = incomExpItem.Projects.keySet();
                 for(String key:set){

                     // The selection fields are cleared on the shared project objects, so they are
                     // gone from objIncom in memory as well as from the saved copy.
                     incomExpItem.Projects.get(key).mselect=null;
                     incomExpItem.Projects.get(key).mSelectedItems=null;
                 }

                objComp.inCompEx.put(transID,incomExpItem);
                parser.writeIncomExpensetoFile(objComp, FcomExpense);

            } else if(incomExpItem.PersonalExp) {
                objComp.inCompEx.put(transID,incomExpItem);
                parser.writeIncomExpensetoFile(objComp,FcomExpense);
            }
        }
    }
    /**
     * Unlike checkcomExpense this never creates an empty set, so it needs the loader to return an
     * object.
     */
    public void checkcomExpense1()
    {
        loadcomExpense();
        if (objComp.inCompEx.containsKey(transID))
        {
            comExpItem=objComp.inCompEx.get(transID);
        }
    }
    /**
     * Sets ExExpItem only when the transaction is present, and leaves FcomExpense naming
     * expensed.txt.
     */
    public void checkExExpense1()
    {
        loadExExpense();
        if (objEx.inCompEx.containsKey(transID))
        {
            ExExpItem=objEx.inCompEx.get(transID);
        }
    }

    /**
     * Reloads the file, removes the project and rewrites the file; an id that is not present
     * changes nothing but still triggers the write.
     */
    public void deleteProj(String proID, int position)
    {
        checkIncomExpense();

        incomExpItem.Projects.remove(proID);
        ArchieveExpense();
    }
    public boolean HasTemplates;
    public boolean HasManifest;
    public int DrawCard;
    public int DrawCamera;
    public int DrawConnect;
    public int DrawDisconnect;
    public int DrawIcon;
    public int DrawRedCamera;
    public int DrawRequired;
    public int DrawRequired2;
    public int DrawMap;
    public int DrawButton;
    public int DrawButtonTop;
    public int DrawButtonBottom;
    public int DrawButton9;
    public int DrawButtonSmall9;
    public int DrawButtonSmallLight9;
    public int DrawButtonSelected;
    public int DrawInnerBackground;
    public boolean IsProduction=true;
    public String DeviceId="";
    public String PendingLoginMessage="";
    public String PendingSelectionText="";
    public String PendingSelectionData="";
    public int QuestionControlDisplayMode;
    public boolean ResizeQuestionControl;
    public int PreviousScreenWidth;
    public boolean IsConnected=false;
    public String fcmToken;
    public int ImageViewerMode;
    public String CurrentImageId="";
    public String MessagePending="";
    public String ProjNumber;
    public String Merchant;
    public String ProjID;
    public boolean ProjAdd;
    public boolean StoreAdd;
    public long RIncomCount;
    public long RtotalCount;
    public int ImageViewerCount;
    /**
     * Put in place of "@" in every expense path, so it must be set before any load or image count.
     */
    public String User="";
    public Boolean KillThread=Boolean.valueOf(false);
    public Boolean IsTransitioning=Boolean.valueOf(false);
    public boolean IncompleteMode;
    public boolean ExpensedMode;
    public boolean CompleteMode;
    public int IncompleteFVCount=0;
    public int CompleteFVCount=0;
    public String PhoneTurningSaveValue="";
    public String PhoneTurningSaveQuestion="";


    public String mode="";
    public File CurrentTempFile;
    public boolean ShouldProcessConfigurable;
    public Hashtable<Integer, String> errorTemplates;
    public String QuestionStartValue="";
    public String PhoneNumber="";

    public ArrayList<String> GalleryList=new ArrayList<>();
    public Token T;
    public boolean HasLoggedIn;
    public boolean HasExpense;
    public String lastIndex;

    public String DEBUG="";
    public String DebugInfo="";

    public int ThreadedPageTransition;

    public File ftoken;

    public String mainMenuTransmissionUpdateText = null;
    public boolean showDialog = true;

    public Integer totalImageForCurrentProcess = null;
    public boolean runBiometricDialog = true;

    static boolean showSendButton ;


}
