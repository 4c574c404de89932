/*
 * Holds application-wide constants with no behavior: screen titles and button captions, server
 * host names, on-device folder and file paths, phone-number URIs, question and grid item type
 * codes, layout measurements and integer page identifiers. Other classes read these public static
 * final fields directly, so a change here reaches every user. Several values are duplicated, such
 * as two titles with the same text, so a value alone cannot tell two constants apart.
 */
package com.lansaria.expense.classes;

/**
 * This class contains all global Variables used across the Application
 */
public class Constants {

    /**
     * Thumbnail edge lengths; THUMB_SIZE below is their product, so changing either side also
     * changes it.
     */
    public static final int THUMB_SIZE_WIDTH = 220;
    public static final int THUMB_SIZE_HEIGHT = 220;
    /**
     * Area of a thumbnail in the same units as its sides: 220 × 220 = 48,400.
     */
    public static final int THUMB_SIZE = THUMB_SIZE_WIDTH * THUMB_SIZE_HEIGHT;


    // String Constants
    public static final String TITLE_LOGIN_PAGE = "Clearthread Expense";
    /**
     * Titles are display text with no uniqueness rule: TITLE_PROJDETAIL and TITLE_RECEIPTDETAIL
     * carry identical text, and TITLE_NEWEXPENSE matches BUTTONTEXT_START_NEW_EXPENSE.
     */
    public static final String TITLE_MAIN_MENU = "Main Menu";
    public static final String TITLE_NEWEXPENSE = "New Expenses";
    public static final String TITLE_CAMERA = "Camera";
    public static final String TITLE_PROJECTS = "Projects";
    public static final String TITLE_PROJDETAIL = "Expense Details";
    public static final String TITLE_RECEIPTDETAIL = "Expense Details";
    public static final String TITLE_VIEWIMAGES = "Receipt Photos";
    public static final String TITLE_IMAGE_DETAIL = "Image Detail";
    public static final String TITLE_IMAGE_INFO ="Image Information";
    public static final String TITLE_EXEXPENSE = "Expensed Expenses";
    public static final String TITLE_COMPEXPENSE = "Completed Expenses";
    public static final String TITLE_COMPLETEFV = "Complete Field Visit";
    public static final String TITLE_MULTI_SELECT_PAGE = "Select Item";
    public static final String TITLE_RECEIPTSUMMARY = "Expense Summary";
    public static final String TITLE_HELP = "Help";
    public static final String TITLE_SENDEMAIL = "Send Email";
    public static final String TITLE_INCOMPLETESURVEYS = "Incomplete Surveys";
    public static final String TITLE_COMPLETEDSURVEYS = "Completed Surveys";
    public static final String TITLE_NAVIGATE = "Survey Navigation";

    // SERVER CONSTANTS

    public static final String SERVER_TEST ="testapi.example";
    /**
     * Test and production hosts are separate constants, and nothing in this class chooses between
     * them.
     */
    public static final String SERVER_PROD ="repl.example";

    /**
     * A full URL with scheme and path, unlike the bare host names above.
     */
    public static final String UpdateURL_Test ="http://staging.example/STS/Update/GetFile";
    public static final String UpdateURL_Prod ="";

    //	BUTTON TEXTS STARTS

    public static final String BUTTONTEXT_START_NEW_EXPENSE = "New Expenses";
    public static final String BUTTONTEXT_SENDEXPENSE = "Send Expenses";
    public static final String BUTTONTEXT_DELETE = "Delete";
    public static final String BUTTONTEXT_RESENDERRIMAGES = "Resend Errored Images";
    public static final String BUTTONTEXT_EMAIL = "SUBMIT HELP DESK TICKET";
    public static final String BUTTONTEXT_COMPLETED_EXPENSE = "Ready to Submit";

    /**
     * BUTTONTEXT_MAINMENU has the same text as TITLE_MAIN_MENU, but they are separate fields, so
     * editing one leaves the other unchanged.
     */
    public static final String BUTTONTEXT_HELP ="Help";
    public static final String BUTTONTEXT_VIEWIMAGE = "View Image";
    public static final String BUTTONTEXT_FIELDVISIT_QUIT= "Log Off";
    public static final String BUTTONTEXT_EXPENSED = "Expensed";
    public static final String BUTTONTEXT_COMPLETE = "Complete";
    public static final String BUTTONTEXT_DONE = "Done";
    public static final String BUTTONTEXT_MAINMENU ="Main Menu";
    public static final String BUTTONTEXT_ADDCAMERAIMAGE ="Camera";
    public static final String BUTTONTEXT_ADDGALLERYIMAGE ="Gallery";
    public static final String BUTTONTEXT_DELETE_DATA ="DELETE DATA";
    public static final String BUTTONTEXT_REPORT_EMAIL ="Email";

    public static final String BUTTONTEXT_CALL_1 ="Call IT Help Desk";
    public static final String BUTTONTEXT_CALL_2 ="SUPPORTED DEVICES";

    /**
     * The value of each of these two strings equals its own field name.
     */
    public static final String APPLICATION_BACKGROUND_TIME = "APPLICATION_BACKGROUND_TIME";
    public static final String EXPENSE_KEY_PREF = "EXPENSE_KEY_PREF";

    /**
     * APP_FUPDATE asks the user to install the latest version, while APP_OUPDATE only reports that
     * an update is available.
     */
    public static final String APP_FUPDATE = "Please install the latest version of the Application";
    public static final String APP_OUPDATE = "Latest version of the Application is available for Update";



    //	BUTTON TEXTS ENDS

    // CONTROL TYPES STARTS

    public static final String CONTROL_TYPE_OPTION ="option";
    public static final String CONTROL_TYPE_GRID ="grid";

    // CONTROL TYPES ENDS

    public static final String PARENT_FOLDER = "/sdcard/data/com.lansaria.expense/";
    /**
     * These paths are built by concatenation, so they follow PARENT_FOLDER if it changes.
     * Directory constants end in "/" and file constants do not.
     */
    public static final String DTemp = PARENT_FOLDER +"@/Temp/";
    public static final String DMANIFEST = PARENT_FOLDER+ "@/Manifest/";

    public static final String FVSTATUS_DOCUMENTS = "Sending Photos..";



    public static final String DProjects = PARENT_FOLDER + "@/Projects/";
    public static final String FProjects = PARENT_FOLDER + "@/Projects/Projects.txt";
    /**
     * Expense.txt lives in the Manifest folder, the same folder as DMANIFEST, not in the Expense
     * folder used by the literal paths below.
     */
    public static final String FEXPENSE = PARENT_FOLDER + "@/Manifest/Expense.txt";

    /**
     * From here the paths repeat PARENT_FOLDER's text literally instead of concatenating it, so
     * editing PARENT_FOLDER does not move them. FMANIFEST equals DMANIFEST + "Manifest.txt".
     */
    public static final String FMANIFEST = "/sdcard/data/com.lansaria.expense/@/Manifest/Manifest.txt";
    public static final String FTOKEN = "/sdcard/data/com.lansaria.expense/@/Manifest/Token.txt";
    public static final String FComExpense = "/sdcard/data/com.lansaria.expense/@/Expense/complete.txt";
    public static final String FIncomExpense = "/sdcard/data/com.lansaria.expense/@/Expense/incomplete.txt";
    /**
     * FErrorLog has neither an extension nor a trailing slash, unlike the other entries in this
     * group.
     */
    public static final String FErrorLog ="/sdcard/data/com.lansaria.expense/@/Expense/logs";
    public static final String FExExpense = "/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt";
    public static final String DCDocuments = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/";
    public static final String DExpense = "/sdcard/data/com.lansaria.expense/@/Expense/";
    public static final String DBDocuments = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/";
    public static final String DIDocuments = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/";

    public static final String DSDOCS = "/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/";
    public static final String ERRDOCS = "/sdcard/data/com.lansaria.expense/@/Expense/Error/";

    /**
     * The field-visit and log paths go back to being built from PARENT_FOLDER.
     */
    public static final String DFieldVisitComplete = PARENT_FOLDER + "@/FieldVisits/Complete/";
    public static final String FReport = PARENT_FOLDER + "@/FieldVisits/Report.xls";
    public static final String DBackup =  PARENT_FOLDER + "@/FieldVisits/Backup/";
    public static final String DLOG =  PARENT_FOLDER + "@/Log/";
    public static final String FFVREPORTS =  PARENT_FOLDER + "@/Log/FVReport.txt";
    public static final String FFVLog = PARENT_FOLDER + "@/Log/Error.txt";



    /**
     * Each number is a "tel:" URI, and all three hold the same value.
     */
    public static final String PHONENUMBER_1 ="tel:555-010-0100";
    public static final String PHONENUMBER_2 ="tel:555-010-0100";
    public static final String PHONENUMBER_3 ="tel:555-010-0100";

    //constants for question type

    public static final int QUESTIONTYPE_SINGLELINETEXT = 8;
    // Grid Item constants

    public static final int GRIDITEMTYPE_SPLITDROPDOWN = 4;
    public static final int GRIDITEMTYPE_DROPDOWN = 2;


    /**
     * The four states fit in two bits: QUESTION_STATE_BOTH (3) is the bitwise OR of
     * MISSING_REQ_IMAGE (1) and REQ (2), and NONE (0) has neither bit set.
     */
    public static final int QUESTION_STATE_NONE = 0;
    public static final int QUESTION_STATE_MISSING_REQ_IMAGE = 1;
    public static final int QUESTION_STATE_REQ = 2;
    public static final int QUESTION_STATE_BOTH = 3;


    public static final int FLING_MOVEMENT_THRESHOLD = 40;

    public static final int BUTTON_BOTTOM_SPACE = 3;

    public static final int GRID_BOTTOM_PADDING = 200;
    //const for OptionButtonMode
    public static final int OPTION_BUTTON_MODE_HIDDEN = 1;
    /**
     * The two option button modes are 1 and 2. OPTION_BUTTON below is 3, which collides with
     * neither.
     */
    public static final int OPTION_BUTTON_MODE_VISIBLE = 2;

    public static final int OPTION_BUTTON = 3;

    // Token Value

    public static final String XML_VALID_USER ="valid";

    // Page name

    public static final int PAGE_LOGIN = 1;
    /**
     * Page ids do not follow declaration order: COMEXPENSE is 10 and EXEXPENSE is 11, HELP (17)
     * comes before SENDEMAIL (18), and 20 is not assigned, so no id can be inferred from its
     * neighbours.
     */
    public static final int PAGE_MAINMENU = 2;
    public static final int PAGE_NEWEXPENSE = 3;
    public static final int PAGE_PROJECTS = 4;
    public static final int PAGE_PROJECTDETAIL = 5;
    public static final int PAGE_RECEIPTDETAILS = 6;
    public static final int PAGE_VIEWIMAGES = 7;
    public static final int PAGE_SUMMARY= 8;
    public static final int PAGE_IMAGE_DETAIL = 9;
    public static final int PAGE_EXEXPENSE = 11;
    public static final int PAGE_COMEXPENSE = 10;
    public static final int PAGE_NAVIGATE = 12;
    public static final int PAGE_COMMENTS = 13;
    public static final int PAGE_COMPLETEFV = 14;
    public static final int PAGE_IMAGE_INFO = 15;
    public static final int PAGE_SENDEMAIL = 18;
    public static final int PAGE_HELP = 17;
    public static final int PAGE_MULTI_SELECT_PAGE = 16;
    public static final int PAGE_CAMERA = 19;
    public static final int PAGE_INCOMPLETE = 21;
    public static final int PAGE_COMPLETE = 22;
    public static final int PAGE_CAMERA_ACTIVITY = 23;
    public static final int PAGE_GALLERY_ACTIVITY = 24;


}
