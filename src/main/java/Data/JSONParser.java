/*
 * Lets the expense app talk to its server over HTTPS and keep server replies as JSON files on the
 * device. Network calls get the host from MyApplication, send device and token headers, and on a
 * 200 reply parse the body with Gson. getToken(Login, File), getExpense and getProjects write that
 * reply to a file and return what they read back from it, so callers get the copy that is on disk.
 * The loadX and writeX helpers work in pairs on the same files, and the file helpers move images
 * out of a ProcessDocs tree into an Error or BDocuments tree. The I/O and network methods catch
 * their failures, print them and return null, false or an ErrorDTO.
 */
package Data;

import Data.AzureNotification.AzureHubReq;
import Data.AzureNotification.AzureNotification;
import Data.ExpenseInstance.ErrorDTO;
import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.TransactionDistributionDTO;
import Data.ExpenseInstance.TransactionImageDTO;
import Data.ExpenseTemp.ExpenseDTO;
import Data.Log.FieldVisitInformation;
import Data.Log.LogSentFV;
import Data.Login.Login;
import Data.Manifest.Manifest;
import Data.Projects.ProjectStoreDTO;
import Data.Token.Token;

import android.content.Context;

import biz.source_code.base64Coder.Base64Coder;

import com.lansaria.expense.MyApplication;
import com.lansaria.expense.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;

public class JSONParser {
    String APIFile;
    public UUID ClientID;
    public  Error Err;
    /**
     * Holds a two-digit year, month and day joined by hyphens, set when the instance is built, so
     * a long-lived parser keeps the date it was created on.
     */
    String currentDate = new DateTime().toString("yy-MM-dd");
    /**
     * Session token that getExpense sends as the Authorization header; the three-argument
     * constructor sets it and every successful loadToken overwrites it.
     */
    public String Token = "";
    public String DeviceID ="";
    public String Username = "";
    public UUID FVID = null;
    /**
     * Shared Gson used by the network methods; the file loaders build their own local Gson
     * instead.
     */
    Gson gson = new Gson();
    int ErrorDocs = 0;
    boolean AllDocumentSent = false;
    boolean AllIncomDocsSent = false;
    boolean errorDeletedImages = false;
    boolean errorSignature = false;
    boolean errorInstance = false;
    /**
     * Jackson mapper shared by the manifest writer and by both project file methods, so project
     * files are written and read by the same library.
     */
    ObjectMapper mapper = new ObjectMapper();
    public MyApplication myApplication;
    public FieldVisitInformation InProcessFV;
    public LogSentFV processedFVs;
    /**
     * Leaves myApplication null, so any method that reads the server name, device data or token
     * file through it fails inside its own catch, giving null or an error result until that field
     * is set.
     */
    public JSONParser(){
    }

    /**
     * Copies the device ID out of the application object once, so getToken,
     * registerPushNotification and getExpense send this copy even if myApplication.DeviceId
     * changes later.
     */
    public JSONParser(String SessionToken, String uName, MyApplication mapp) {
        myApplication = mapp;
        DeviceID = myApplication.DeviceId;
        Token = SessionToken;
        Username = uName;
    }


    /**
     * Logs in by posting the Login as JSON with headers that describe the device. On a 200 reply
     * it saves the token to f and returns it as loadToken reads it back, which also refreshes the
     * Token field. Any other status, a network error or a file error gives null.
     */
    public Token getToken(Login login, File f) {
        HttpsURLConnection con = null;
        String method = "POST";
        Token T = null;

        try {
            String surl = "https://" + myApplication.GetServerName("") + "/STS/STSVendor/Login";
            con = (HttpsURLConnection) (new URL(surl)).openConnection();
            con.setConnectTimeout(10000);
            // The request body is written after connect, so output must be enabled before the
            // connection opens.
            con.setDoOutput(true);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Device", DeviceID);
            con.setRequestProperty("AndroidSDKVersion", String.valueOf(myApplication.AndroidVersion));
            con.setRequestProperty("Manufacturer", myApplication.DeviceManufacturer);
            con.setRequestProperty("Product", myApplication.DeviceProduct);
            con.setRequestProperty("Model", myApplication.DeviceModel);

            con.setRequestProperty("Accept", "application/json");
            con.setAllowUserInteraction(true);
            con.connect();
            String json = gson.toJson(login);

            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(json);
            osw.flush();
            // Only status 200 is parsed; any other status leaves T null without reading the reply
            // body.
            if (con.getResponseCode() == 200) {
                // Store the received token and read it back from the file
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                Token tk = gson.fromJson(inr, Token.class);
                // Writing first and returning the reloaded copy makes the caller's token match
                // exactly what a later loadToken(f) will see.
                writeTokentoFile(tk, f);
                T = loadToken(f);
            }
            con.disconnect();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return T;
    }

    /**
     * Sends the same login request as the two-argument overload, but returns the parsed token
     * directly: nothing is written to a file and the Token field is left unchanged.
     */
    public Token getToken(Login login) {
        HttpsURLConnection con = null;
        String method = "POST";
        Token T = null;

        try {
            String surl = "https://" + myApplication.GetServerName("") + "/STS/STSVendor/Login";
            con = (HttpsURLConnection) (new URL(surl)).openConnection();
            con.setConnectTimeout(10000);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Device", DeviceID);
            con.setRequestProperty("AndroidSDKVersion", String.valueOf(myApplication.AndroidVersion));
            con.setRequestProperty("Manufacturer", myApplication.DeviceManufacturer);
            con.setRequestProperty("Product", myApplication.DeviceProduct);
            con.setRequestProperty("Model", myApplication.DeviceModel);

            con.setRequestProperty("Accept", "application/json");
            con.setAllowUserInteraction(true);
            con.connect();
            String json = gson.toJson(login);

            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(json);
            osw.flush();
            if (con.getResponseCode() == 200) {
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                T = gson.fromJson(inr, Token.class);
            }
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return T;
    }
    /**
     * Posts the registration request as JSON to a fixed push-registration endpoint. It sends a
     * fixed Authorization header, not the session token, and returns the parsed reply on 200,
     * otherwise null.
     */
    public AzureNotification registerPushNotification(AzureHubReq azhub) {
        HttpURLConnection con = null;
        String method = "POST";
        AzureNotification  newHub = null;

        try {
            String surl = "https://api.vendor.example/api/ExpenseRegistration/";
            con = (HttpURLConnection) (new URL(surl)).openConnection();
            con.setConnectTimeout(10000);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Device", DeviceID);
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", "YOUR_REGISTRATION_API_KEY");
            con.setAllowUserInteraction(true);
            con.connect();
            String json = gson.toJson(azhub);

            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(json);
            osw.flush();
            if (con.getResponseCode() == 200) {
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                newHub = gson.fromJson(inr, AzureNotification.class);
            }
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newHub;
    }

    /**
     * Reads a Gson-serialized Token from f and, as a side effect, copies its Token string into
     * this parser's Token field. A missing file, bad JSON or an empty file all end in the catch
     * blocks and give null. For an empty file Gson returns null, and the field access that follows
     * throws before the field is changed.
     */
    public Token loadToken(File f) {
        Token tk = null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            tk = gson.fromJson(r, Token.class);
            Token=tk.Token;
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return tk;
    }
    /**
     * Manifest files are written by Jackson in writeManifesttoFile but read here with Gson, so
     * Manifest's fields must map the same way under both libraries for the round trip in
     * getExpense to work. Returns null on any failure.
     */
    public Manifest loadManifest(File f) {
        Manifest manf = null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            manf = gson.fromJson(r, Manifest.class);
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return manf;
    }
    /**
     * Reads one TransactionImageDTO of the kind writeTransImageFile stores. A missing file, bad
     * JSON or any other failure is printed and gives null, so callers must check the result.
     */
    public TransactionImageDTO loadDocumentView(File f) {
        TransactionImageDTO trview= null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            trview = gson.fromJson(r, TransactionImageDTO.class);
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (MalformedJsonException x) {
            x.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return trview;
    }
    /**
     * Does the same read as loadIncompleteExpense: both parse f as an IncompleteExpense with Gson
     * and return null on failure.
     */
    public IncompleteExpense loadcompleteExpense(File f) {
        IncompleteExpense expense= null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            expense = gson.fromJson(r, IncompleteExpense.class);
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return expense;
    }

    /**
     * Reads back what writeIncomExpensetoFile writes; gives null when the file is missing or
     * cannot be parsed.
     */
    public IncompleteExpense loadIncompleteExpense(File f) {
        IncompleteExpense expense= null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            expense = gson.fromJson(r, IncompleteExpense.class);
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return expense;
    }

    final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Turns the NetworkUtil status into a label and appends s after a space. For status 1 and s
     * "sync" the result is "Connection: TYPE_WIFI  sync", with two spaces because the label
     * already ends in one.
     */
    public static String isConnected(Context context, String s){
        String result = null;
        int conn = NetworkUtil.getConnectivityStatus(context);
        if (conn == 1) {
            result = "Connection: "+"TYPE_WIFI ";
        } else if (conn == 2) {
            result = "Connetion: "+"TYPE_MOBILE_DATA ";
        } else if (conn == 0) {
            result = "Connetion: "+"NOT CONNECTED ";
        }
        result+=" "+s;
        return result;
    }

    /**
     * Fetches the manifest for Username with the Token field as Authorization, stores it in f and
     * returns the copy loaded back from f. When the stored manifest has a non-empty AppUrl, it
     * also replaces myApplication.AppUrl, so later code that uses the application object follows
     * the URL the server sent.
     */
    public Manifest getExpense(File f) {
        HttpsURLConnection con = null;
        String method = "GET";
        Manifest manif = null;

            try {
                String surl = "https://" + myApplication.GetServerName("") + "/Expense/API/Manifest/" + Username;
                java.net.URL url = new URL(surl);
                con = (HttpsURLConnection) (url).openConnection();
                con.setConnectTimeout(10000);
                con.setDoInput(true);
                con.setRequestMethod(method);
                con.setRequestProperty("Authorization", Token);
                con.setRequestProperty("Device", DeviceID);
                con.setRequestProperty("Accept", "application/json");
                con.connect();
                if (con.getResponseCode() == 200) {
                    // Store the received manifest and read it back from the file
                    InputStreamReader inr = new InputStreamReader(con.getInputStream());
                    Manifest mnf = gson.fromJson(inr, Manifest.class);
                    writeManifesttoFile(mnf, f);
                    manif = loadManifest(f);
                    // A null manifest or an empty AppUrl leaves the application's current AppUrl
                    // in place.
                    if(manif != null && manif.AppUrl != null  && !manif.AppUrl.isEmpty())
                        myApplication.AppUrl = manif.AppUrl;
                }
                con.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }

            return manif;
    }
    /**
     * Follows the same fetch, store and reload steps as getExpense, but for the project store. It
     * takes the token from myApplication.T, not the Token field, takes the device ID from the
     * application object, and allows 30 seconds to connect instead of 10.
     */
    public ProjectStoreDTO getProjects(File f) {
        String surl = "https://" + myApplication.GetServerName("") + "/Expense/API/Store/" + Username;
        HttpsURLConnection con = null;
        String method = "GET";
        ProjectStoreDTO prst = null;

        try {

            java.net.URL url = new URL(surl);
            con = (HttpsURLConnection) (url).openConnection();
            con.setConnectTimeout(30000);
            con.setDoInput(true);
            con.setRequestMethod(method);
            con.setRequestProperty("Authorization", myApplication.T.Token);
            con.setRequestProperty("Device", myApplication.DeviceId);
            con.setRequestProperty("Accept", "application/json");
            con.connect();
            if (con.getResponseCode() == 200) {
                // Store the received projects and read them back from the file
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                ProjectStoreDTO prJ = gson.fromJson(inr, ProjectStoreDTO.class);
                // Jackson writes the file and loadProjects reads it with Jackson too, so the
                // returned object is the parsed copy on disk.
                writeProjectstoFile(prJ, f);
                prst = loadProjects(f);
            }
            con.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return prst;
    }

    /**
     * Creates f if it is missing, then lets Jackson replace its whole contents with prst; any
     * error is only printed.
     */
    public void writeProjectstoFile(ProjectStoreDTO prst, File f) {

        try {
            if (!f.exists())
                f.createNewFile();
            mapper.writeValue(f,prst);
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Parses f as a TransactionDistributionDTO with Gson and returns null on any failure.
     */
    public TransactionDistributionDTO loadExpense(File f) {
        TransactionDistributionDTO trn = null;
        try {
            Gson gson = new Gson();
            FileInputStream fis = new FileInputStream(f);
            Reader r = new InputStreamReader(fis);
            trn = gson.fromJson(r, TransactionDistributionDTO.class);
            r.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return trn;
    }
    /**
     * Jackson reads the file that writeProjectstoFile writes; a missing or malformed file gives
     * null.
     */
    public ProjectStoreDTO loadProjects(File f) {
        ProjectStoreDTO prsJ = null;
        try {
            prsJ = mapper.readValue(f, ProjectStoreDTO.class);

        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return prsJ;
    }

    /**
     * Serializes the expense with Gson and replaces any earlier contents of f, since FileWriter
     * opens the file in overwrite mode.
     */
    public void writeExpensetoFile(ExpenseDTO ex, File f){

        try {
            String json = new Gson().toJson(ex);
            String ifile = f.getAbsolutePath();
            FileWriter wr =new FileWriter(ifile);
            wr.write(json);
            wr.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex1){
            ex1.printStackTrace();
        }

    }
    /**
     * Uses Jackson to build the JSON text, unlike the other writers, which use Gson; the text then
     * replaces the file's contents.
     */
    public void writeManifesttoFile(Manifest Mnf, File f) {
        try {
            String json = mapper.writeValueAsString(Mnf);
            String ifile = f.getAbsolutePath();
            FileWriter wr =new FileWriter(ifile);
            wr.write(json);
            wr.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }
    /**
     * The Gson form written here is what loadToken parses back, so the token file and the Token
     * type must stay in step.
     */
    public void writeTokentoFile(Token T, File f) {
        try {
            String json = new Gson().toJson(T);
            String ifile = f.getAbsolutePath();
            FileWriter wr =new FileWriter(ifile);
            wr.write(json);
            wr.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Overwrites f with the Gson form of imcex; loadIncompleteExpense reads it back.
     */
    public void writeIncomExpensetoFile(IncompleteExpense imcex, File f){
        try {
            String json = new Gson().toJson(imcex);
            String fi = f.getAbsolutePath();
            FileWriter wr =new FileWriter(fi);
            wr.write(json);
            wr.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Backs up the image that sits beside a .txt document: a trailing ".txt" in the path is
     * changed to ".jpg" and backupFile moves that file. For ".../ProcessDocs/x/1.txt" the file
     * moved is ".../ProcessDocs/x/1.jpg", and it ends up at ".../BDocuments/x/1.jpg".
     */
    public void backupOrinFile(File f){

        try {
            String file = f.getAbsolutePath();
            // The $ anchor means only a final extension is replaced; a path that does not end in
            // ".txt" is passed on unchanged.
            Pattern p = Pattern.compile("\\.txt$");
            Matcher m = p.matcher(file);
            String output = m.replaceAll(".jpg");
            File fo = new File(output);
            backupFile(fo);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Changes the path from .txt to .jpg the same way as backupOrinFile, but sends the image
     * through MovetoError into the Error tree instead of the backup tree. It returns nothing, so
     * the caller does not learn whether the move worked.
     */
    public void MoveToErrOrinFile(File f){

        try {
            String file = f.getAbsolutePath();
            Pattern p = Pattern.compile("\\.txt$");
            Matcher m = p.matcher(file);
            String output = m.replaceAll(".jpg");
            File fo = new File(output);
            MovetoError(fo);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns null when f is not a directory; otherwise returns the entries whose names end in
     * ".txt", matched case-sensitively.
     */
    public File[] listtxtFiles(File f) {
        if(!f.isDirectory())    return null;
        else {
            return f.listFiles(filterTxt);
        }
    }
    /**
     * Works like listtxtFiles for names ending in ".jpg"; a name ending in ".JPG" does not match.
     */
    public File[] listjpgFiles(File f) {
        if(!f.isDirectory())    return null;
        else {
            return f.listFiles(filterJpg);
        }
    }public File[] listfolders(File f) {
        // Lists only the subdirectories of f, or returns null when f is not a directory.
        if(!f.isDirectory())    return null;
        else
        {
            return f.listFiles(filterDirectory);
        }

    }

    /**
     * Overwrites f with the Gson form of tdto. The serialization runs before the try block, so
     * only errors from opening and writing the file are caught.
     */
    public void writeTransImageFile(TransactionImageDTO tdto, File f){
        String json = new Gson().toJson(tdto);
        String fi = f.getAbsolutePath();
        try {
            FileWriter wr = new FileWriter(fi);
            wr.write(json);
            wr.close();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uploads one document image record and reports the outcome as an ErrorDTO. On 200 it returns
     * the server's own ErrorDTO body; on any other status, the HTTP code and message; on any
     * exception, a fixed code 146 with the exception message when there is one. Each call reloads
     * the token from myApplication.ftoken, which also refreshes the Token field.
     */
    public ErrorDTO SendDocument(TransactionImageDTO timdto){
        ErrorDTO pErr = null;
        HttpsURLConnection con = null;
        String method = "POST";
        try {
            // If the token file cannot be read, tk is null, the Authorization header line throws,
            // and the call ends in the catch with code 146.
            Token tk = loadToken(myApplication.ftoken);
            java.net.URL ul = new URL("https://" + myApplication.GetServerName("") + "/Expense/API/Image/Send?userid=" + Username);
            con = (HttpsURLConnection) (ul).openConnection();

            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod(method);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Device", myApplication.DeviceId);
            con.setRequestProperty("Authorization", tk.Token);
            con.setRequestProperty("AppVersion", myApplication.currentVersion);

            con.setAllowUserInteraction(true);
            con.connect();
            ObjectMapper objmap = new ObjectMapper();
            // Jackson streams the body straight into the connection while Gson parses the reply,
            // so the field names sent are the ones Jackson produces for TransactionImageDTO, not
            // Gson's.
            objmap.writeValue(con.getOutputStream(), timdto);
            Gson gs = new Gson();
            if (con.getResponseCode() == 200) {
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                pErr = gs.fromJson(inr, ErrorDTO.class);
                inr.close();
                con.disconnect();
            } else {
                pErr = new ErrorDTO();
                pErr.Code = con.getResponseCode();
                pErr.Msg =  con.getResponseMessage();
                // Replies other than 200 are written to the crash log with their code and message
                // before the connection is closed.
                MyApplication.crashlytics.log("JP.SendDocument error code: "+String.valueOf(pErr.Code)+" error msg: "+pErr.Msg);
                con.disconnect();

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            pErr = new ErrorDTO();
            pErr.Code = 146;
            // The message is copied and logged only when the exception has one; otherwise Msg
            // stays as the new ErrorDTO set it.
            if (e.getMessage() != null) {
                pErr.Msg = e.getMessage();
                MyApplication.crashlytics.log("User: "+myApplication.User+" P.SendDocument exception error msg: "+pErr.Msg);
            }
        }
        return pErr;
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns it as Base64 text produced
     * by Base64Coder.encodeLines; returns null when the file cannot be opened or read.
     */
    public String ConvertFiletoString(File f) {
        String imageString = null;
        try{
            FileInputStream inp = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int nread = 0;
            // read returns -1 at the end of the file, which ends the loop; a return of 0 would
            // also end it.
            while((nread=inp.read(buff))>0){
                baos.write(buff,0,nread);
            }
            inp.close();
            baos.flush();
            byte[] output = baos.toByteArray();
            baos.close();
            ByteBuffer byteBuffer =ByteBuffer.wrap(output);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // array() returns the same backing array that was wrapped, so setting little-endian
            // order does not change the bytes that get encoded.
            byte[] userContent = byteBuffer.array();
            String encodedBase64 = Base64Coder.encodeLines(userContent);
            return encodedBase64;
        }	catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(IOException x){
            x.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return imageString;
    }

    /**
     * Used by listtxtFiles; accepts any entry, directories included, whose name ends in ".txt",
     * matched case-sensitively.
     */
    FileFilter filterTxt = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if(pathname.getName().endsWith(".txt")) {
                return true;
            }
            return false;
        }
    };
    /**
     * Accepts directories only, for listfolders.
     */
    FileFilter filterDirectory = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()){
                return true;
            }
            return false;
        }
    };
    /**
     * Used by listjpgFiles; accepts any entry, directories included, whose name ends in ".jpg".
     */
    FileFilter filterJpg = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname.getName().endsWith(".jpg")){
                return true;
            }
            return false;
        }
    };

    /**
     * Moves source to the same path with every "ProcessDocs" replaced by "Error", creating the
     * destination folders first. It returns File.renameTo's result, or false on an exception. For
     * ".../ProcessDocs/x/1.jpg" the destination is ".../Error/x/1.jpg".
     */
    public Boolean  MovetoError(File source) {
        Boolean result = false;
        try {
            String originfile=source.getAbsolutePath();
            Pattern p = Pattern.compile("ProcessDocs");
            Matcher m = p.matcher(originfile);
            String output = m.replaceAll("Error");
            File eFile = new File(output);
            // renameTo fails when the destination folder does not exist, so the folders are
            // created first.
            File Ediri = new File(eFile.getParent().toString());
            if (!Ediri.exists()) {
                Ediri.mkdirs();
            }
            result = source.renameTo(eFile);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    /**
     * Moves source the same way as MovetoError but into a BDocuments tree, then makes sure that
     * folder holds a ".nomedia" file so Android's media scanner skips the backed-up images. It
     * returns the rename result, forced to false if any step throws, including creating ".nomedia"
     * after a successful move.
     */
    public Boolean  backupFile(File source) {
        Boolean result = false;
        try {
            String originfile=source.getAbsolutePath();
            Pattern p = Pattern.compile("ProcessDocs");
            Matcher m = p.matcher(originfile);
            String output = m.replaceAll("BDocuments");
            File eFile = new File(output);
            File Ediri = new File(eFile.getParent().toString());
            if (!Ediri.exists()) {
                Ediri.mkdirs();
            }
            result = source.renameTo(eFile);
            // Created even when the rename returned false, since this step does not check result.
            File file = new File(Ediri.getAbsolutePath()+"/.nomedia");
            if(!file.exists()){
                file.createNewFile();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Posts the whole expense as JSON to the SendAll endpoint, using the token reloaded from
     * myApplication.ftoken, and returns the parsed APIResponse on 200. Any other status, an
     * unreadable token file or a network error gives null, so the result alone does not tell a
     * server rejection apart from a local failure.
     */
    public APIResponse SendExpenses(IncompleteExpense imcExpense){
        HttpsURLConnection con = null;
        String method = "POST";
        APIResponse errorpDTO = null;

        try{

            java.net.URL ul= new URL("https://"+myApplication.GetServerName("")+ "/Expense/API/SendAll?userid="+Username);
            Gson gson = new Gson();
            String json = gson.toJson(imcExpense);
            Token tk = loadToken(myApplication.ftoken);
            con = (HttpsURLConnection) (ul).openConnection();
            con.setConnectTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod(method);
            con.setRequestProperty("Device", myApplication.DeviceId);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Authorization", tk.Token);
            con.setRequestProperty("OS", "Android");
            con.setRequestProperty("AppVersion", myApplication.currentVersion);
            con.setAllowUserInteraction(true);
            con.connect();
            // Escape forward slashes in the JSON body
            json = json.replaceAll("/", Matcher.quoteReplacement("\\/"));
            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(json);
            osw.flush();
            if (con.getResponseCode() == 200) {
                InputStreamReader inr = new InputStreamReader(con.getInputStream());
                APIResponse apirep = gson.fromJson(inr, APIResponse.class);
                inr.close();
                con.disconnect();
                errorpDTO = apirep;
            } else {
                ErrorDTO errorDto = new ErrorDTO();
                errorDto.Code =  con.getResponseCode();
                con.disconnect();
            }
        }
        catch(Exception ex){
            ex.printStackTrace();

        }
        return errorpDTO;
    }

}
