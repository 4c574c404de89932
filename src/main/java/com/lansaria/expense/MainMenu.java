/*
 * The main menu screen: it tags crash reports with the user, optionally runs a biometric
 * first-login check, tidies the per-user folders under /sdcard, and renders a grid with counts of
 * new, ready-to-submit and expensed expenses plus Help and Log Out rows. Rendering also prunes
 * expensed entries older than the report interval and deletes their document folders. A broadcast
 * receiver, registered in onResume and unregistered in onPause and onStop, shows or hides a bottom
 * status button. The activity and the static receiver share that button through static fields.
 * Grid taps reach ReceiveEvent, which sets mode flags and PendingPage on MyApplication before
 * starting the next activity.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.TransactionDistributionDTO;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansaria.Biometric.BiometricUtils;
import com.lansaria.expense.classes.clGrid;
import com.lansaria.expense.classes.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MainMenu extends PageTemplate {

	/**
	 * Container for the status button; static so that addButton, removeButton and the static
	 * receiver can reach it. onCreate replaces it, while onResume creates it only when it is null.
	 */
	static RelativeLayout relativeLayout;
	private PendingIntent alarmIntent;
	private AlarmManager alarmMgr;
	// for biometric api
	BiometricUtils biometricUtils;
	clGrid grdMain;
	IntentFilter filter;
	DocumentUpdateReceiver myReceiver;

	/**
	 * Status button, recreated by each onCreate; the receiver writes its text.
	 */
	static Button dataTransmitMsg;
	/**
	 * Last status text received; it is static, so it survives activity recreation and onCreate can
	 * restore it. It is cleared on "Done".
	 */
	static String sendButtonText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Failures in this block are only logged and do not stop rendering below. When no user
		// name is set, the crash-report user id falls back to the device ANDROID_ID.
		try {
			super.onCreate(savedInstanceState);
			myApp = (MyApplication) getApplication();

			dataTransmitMsg = new Button(this);
			dataTransmitMsg.setBackgroundResource(android.R.color.holo_red_dark);
			if (myApp != null && myApp.User != null && myApp.User.length() > 0) {
				MyApplication.crashlytics.setUserId(myApp.User);
			} else {
				MyApplication.crashlytics.setUserId(Settings.Secure.getString(
						getBaseContext().getContentResolver(),
						Settings.Secure.ANDROID_ID));
			}

			String userName = getIntent().getStringExtra("USER_NAME");
			String passWord = getIntent().getStringExtra("PASSWORD");

			// The credentials come from intent extras and may be null.
			if (myApp.runBiometricDialog) {
				biometricUtils = new BiometricUtils(this, userName, passWord,
						this, myApp);
				biometricUtils.checkFirstTimeLogin();
			}
		} catch (Exception ex) {
			MyApplication.crashlytics.log(ex.getMessage());
		}

		try {
			RenderPage();
			SetEventHandlers();

			// The error-folder check runs only on a fresh start, not when the activity is rebuilt
			// from saved state.
			if (savedInstanceState == null) {

				String path = "/sdcard/data/com.lansaria.expense/@/Expense/Error/"
						.replace("@", myApp.User);
				File f = new File(path);
				if (f.exists()) {
					MoveErrProcessDocs();
				}
			}

			// A fresh container is needed because addButton only attaches one with no parent and
			// no children; the previous one may still sit in an old layout.
			relativeLayout = new RelativeLayout(MainMenu.this);
			if (MyApplication.showSendButton) {
				addButton();
				if (sendButtonText != null && sendButtonText.length() > 0) {
					dataTransmitMsg.setText(sendButtonText);
				}
			}

		} catch (Exception ex) {
			MyApplication.crashlytics.log(ex.getMessage());
		}

		try {
			// Deleting the downloaded apk runs off the UI thread.
			new Deleteapk().execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result (missing file or parse failure) skips the move; it runs only when the
		// completed-expense map exists and is empty.
		IncompleteExpense expense = loadcomExpense();
		if (expense != null && expense.inCompEx != null
				&& expense.inCompEx.isEmpty() == true) {
			moveDocuments();
		}
	}

	/**
	 * Builds the per-user path by replacing "@" with myApp.User and parses complete.txt; returns
	 * null on any exception.
	 */
	public IncompleteExpense loadcomExpense() {
		IncompleteExpense Com = null;

		String path = "/sdcard/data/com.lansaria.expense/@/Expense/complete.txt";

		try {
			// Create file object
			File CompFile = new File(path.replace("@", myApp.User));

			Com = myApp.parser.loadcompleteExpense(CompFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Com;
	}

	/**
	 * Clears ProcessDocs when isPFolderEmpty says so, recreates it, then renames CDocuments onto
	 * it. The rename result is only logged. Any exception is printed and swallowed.
	 */
	private void moveDocuments() {
		try {
			File auditFolder = null;
			File BDocFolder = null;

			// Audit folder
			String source = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/"
					.replace("@", myApp.User);
			auditFolder = new File(source);

			// ProcessDocs folder
			String BDocFolderLoc = "/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/"
					.replace("@", myApp.User);
			BDocFolder = new File(BDocFolderLoc);
			// ProcessDocs is wiped when none of its subfolders holds a txt file.
			if (BDocFolder.exists() && isPFolderEmpty()) {
				deleteRecursive(BDocFolder);
			}
			// if ProcessDocs doesn't exist...create it
			if (!BDocFolder.exists()) {
				BDocFolder.mkdirs();
			}
			if (BDocFolder.exists()) {
				// move Audit folder to ProcessDocs
				boolean success = auditFolder.renameTo(BDocFolder);
				// print the result
				Log.i("TAG", "moveDocuments: " + success);

				// A .nomedia file tells Android media scanners to skip the images in this folder.
				File file = new File(BDocFolder.getAbsolutePath() + "/.nomedia");
				if (!file.exists()) {
					file.createNewFile();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when ProcessDocs exists, has at least one subfolder, and no subfolder
	 * holds txt files. A folder with no subfolders yields false and is kept. Example: subfolders A
	 * (empty) and B (a.txt) give false.
	 */
	public boolean isPFolderEmpty() {
		boolean deletePFolder = false;
		String PFolderLoc = "/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/"
				.replace("@", myApp.User);
		File PFolder = new File(PFolderLoc);
		if (PFolder.exists()) {
			File[] folder = myApp.parser.listfolders(PFolder);
			if (folder != null && folder.length != 0) {
				if (folder.length > 0) {

					// true only when no sub folder has txt files
					deletePFolder = true;
					for (int i = 0; i < folder.length; i++) {
						File[] files = myApp.parser.listtxtFiles(folder[i]);
						if (files != null && files.length > 0) {
							deletePFolder = false;
						}
					}
				}
			}
		}
		Log.i("TAG", "moveDocuments: deletePFolder: " + deletePFolder);
		return deletePFolder;
	}

	// delete folders or files in recursively.
	public static boolean deleteRecursive(File fileOrDirectory)
			throws FileNotFoundException
	{
		boolean res = true;
		if (!fileOrDirectory.exists()) throw new FileNotFoundException(
				fileOrDirectory.getAbsolutePath());
		if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory
				.listFiles())
		{
			res = res && deleteRecursive(child);
		}
		if (res) res = res && fileOrDirectory.delete();

		return res;
	}

	/**
	 * The guards make this idempotent: the button is attached only while the container is detached
	 * and empty. It is pinned to the bottom, and the container is appended to LayoutContent.
	 */
	public static void addButton() {
		try {
			if (LayoutContent != null && relativeLayout != null
					&& relativeLayout.getParent() == null
					&& relativeLayout.getChildCount() == 0) {

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				relativeLayout.addView(dataTransmitMsg, lp);

				LayoutContent.addView(relativeLayout,
						new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Detaching and emptying the container restores the state that addButton requires, so the
	 * button can be shown again later.
	 */
	public static void removeButton() {
		try {
			if (LayoutContent != null && relativeLayout != null
					&& relativeLayout.getParent() != null) {
				relativeLayout.removeView(dataTransmitMsg);
				relativeLayout.removeAllViews();
				LayoutContent.removeView(relativeLayout);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Filter and receiver are rebuilt on every resume to pair with the unregister in onPause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		myApp = (MyApplication) getApplication();
		if (myApp != null && myApp.User != null && myApp.User.length() > 0) {
			MyApplication.crashlytics.setUserId(myApp.User);
		} else {
			MyApplication.crashlytics.setUserId(Settings.Secure.getString(
					getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID));
		}
		if (relativeLayout == null) {
			relativeLayout = new RelativeLayout(this);
		}
		filter = new IntentFilter("documentUpate");

		myReceiver = new DocumentUpdateReceiver();
		registerDocumentReceiver();
	}

	private void registerDocumentReceiver() {
		// On Android 13 and later the NOT_EXPORTED flag limits delivery to broadcasts from this
		// app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(myReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(myReceiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// onPause has usually unregistered already, so this call can throw; the catch absorbs
			// it.
			unregisterReceiver(myReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(myReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Render this page to the view. Override this function in page class
	 */
	public void RenderPage() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.isActive();
		myApp.lastIndex = null;

		((MyApplication) getApplication()).HasLoggedIn = true;
		getWindowManager().getDefaultDisplay();

		String path;

		// Add Grid
		grdMain = new clGrid(this, 0, 0);
		LayoutContent.addView(grdMain);

		// retrieve counters for rows
		int CountNew = 0;
		int CountUnSubmitted = 0;
		int CountExpensed = 0;

		// The ready-to-submit count is the size of the completed-expense map.
		myApp.loadcomExpense();
		if (myApp.objComp != null) {
			CountUnSubmitted = myApp.objComp.inCompEx.size();
		}

		// get expensed counter, dropping expenses older than the report interval

		File ExpensedFile = null;
		try {
			path = "/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt";

			// Create file object

			ExpensedFile = new File(path.replace("@", myApp.User));
			if (ExpensedFile.exists()) {
				myApp.loadExExpense();
				if (myApp.objEx != null) {

					// After each removal, expensed.txt is rewritten and the iterator restarts from
					// the new key set, so the map is never changed under a live iterator. Example:
					// for keys 5, 7, 9 with 7 too old, 5 is kept, 7 is removed, then the scan
					// restarts at 5 and continues to 9.
					Set<Integer> KeySet = myApp.objEx.inCompEx.keySet();
					for (Iterator<Integer> iterator = KeySet.iterator(); iterator
							.hasNext();) {
						Integer PId = iterator.next(); // transaction id
						if (OldExpense(myApp.objEx.inCompEx.get(PId),
								myApp.Manifest.ReportInterval) == true) {
							myApp.objEx.inCompEx.remove(PId);
							myApp.parser.writeIncomExpensetoFile(myApp.objEx,
									ExpensedFile);
							KeySet = myApp.objEx.inCompEx.keySet();
							iterator = KeySet.iterator();
							RemoveDocumentTrans(PId);
						}
					}
					CountExpensed = myApp.objEx.inCompEx.size();
				}
			}
		}
		catch (Exception e) {
			Log.e(ERROR_TAG, Log.getStackTraceString(e));
		}

		// drop new transactions that are already ready to submit
		if (myApp.objComp != null) {
			// Iterating from the end keeps removal at index i from shifting entries not yet
			// visited. Example: in [A, B, C], removing C and then A leaves [B].
			for (int i = myApp.ExpenseTemp.TransactionList.size() - 1; i >= 0; i--) {
				int tid = myApp.ExpenseTemp.TransactionList.get(i).TID;
				if (myApp.objComp.inCompEx.containsKey(tid)) {
					myApp.ExpenseTemp.TransactionList.remove(i);
				}
			}
		}

		CountNew = myApp.ExpenseTemp.TransactionList.size();

		// These row labels must match the strings tested in ReceiveEvent.
		grdMain.AddRow("New Expenses", "New Expenses", 4, Color.WHITE,
				false, 0, String.valueOf(CountNew));

		grdMain.AddRow("Ready to Submit", "Ready to Submit", 4,
				Color.WHITE, false, 0, String.valueOf(CountUnSubmitted));

		grdMain.AddRow("Expensed", "Expensed", 4, Color.WHITE, false,
				0, String.valueOf(CountExpensed));

		grdMain.AddRow("Help", "Help", 4, Color.WHITE, false, 0,
				"");

		grdMain.AddRow("Log Out", "Log Out", 4, Color.WHITE, false, 0,
				"");

	}

	// if report interval has passed set it to true so that it can be removed
	// from local storage.
	private boolean OldExpense(TransactionDistributionDTO dto,
			int reportInterval)
	{
		// A report interval of 0 means 30 days.
		if (reportInterval == 0) // assign default value
		{
			reportInterval = 30;
		}

		if (dto.timestamp != null)
		{
			DateTime transdate = new DateTime(dto.timestamp);
			DateTime currentDate = new DateTime();

			// Whole days are counted between midnights, and the entry is old only when that count
			// is strictly greater than the interval. Example: with interval 30, an entry 30 days
			// back is kept and one 31 days back is removed. A null timestamp is never old.
			Days day = Days.daysBetween(transdate.toDateMidnight(),
					currentDate.toDateMidnight());

			if (day.getDays() > reportInterval) // if true report has expired
												// command will return true
												// otherwise false
			{
				return true;
			}
		}
		return false;
	}

	private void RemoveDocumentTrans(Integer PId) {
		// Only files directly inside BDocuments/<PId> are deleted. The folder itself goes only if
		// it is empty afterwards, so a subfolder or an undeletable file leaves it in place.
		if (PId != 0 && PId != null) { // if PId == 0 the transaction was
										// created manually
			// get Documents of transaction
			String NPath = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/"
					.replace("@", myApp.User) + PId + "/";
			// create directory objct
			File DTransFolder = new File(NPath);
			// if directory is there continue.
			if (DTransFolder.exists()) {
				// get all the images related to transaction
				File f[] = DTransFolder.listFiles();
				// if images > 0
				if (f != null && f.length > 0) {
					// as long it is higher delete one at a time
					for (int i = 0; i < f.length; i++) {
						f[i].delete();
					}
				}
				f = DTransFolder.listFiles();
				if (f != null && f.length == 0) {
					DTransFolder.delete();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back restarts this activity with the same intent instead of leaving it. keyCode is
		// zeroed so the superclass does not also treat the press as back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			keyCode = 0;
			Intent intent = this.getIntent();
			this.startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receive event from components. Handle the event here Override this
	 * function in page class
	 */
	@Override
	public void ReceiveEvent(String EventClass, String EventName, String Message) {
		// Labels are matched case-insensitively, and any exception is silently swallowed.
		try {
			// Grid event

			if (EventClass.equalsIgnoreCase("grid")) {
				if (Message.equalsIgnoreCase("New Expenses") == true) {
					btnNew_click();
				}
				if (Message.equalsIgnoreCase("Ready to Submit") == true) {
					btnComplete_click();
				}
				if (Message.equalsIgnoreCase("Expensed") == true) {
					btnExpensed_click();
				}

				if (Message.equalsIgnoreCase("Help") == true) {
					btnHelp_click();
				}

				if (Message.equalsIgnoreCase("Log Out") == true) {
					btnLogOut_click();
				}
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to the menu after
	 * logout.
	 */
	private void btnLogOut_click() {
		Intent i = new Intent(getApplicationContext(), ExpenseActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		myApp.PendingPage = Constants.PAGE_MAINMENU;

		myApp.GetPage();
		finish();
		Intent intent = this.getIntent();
		this.startActivity(intent);
	}

	private void btnComplete_click() {
		// Both mode flags are cleared so the completed-expense page is not treated as incomplete
		// or expensed mode.
		myApp.IncompleteMode = false;
		myApp.ExpensedMode = false;
		myApp.PendingPage = Constants.PAGE_COMEXPENSE;
		myApp.GetPage();
		Intent i = new Intent(this, CompExpense.class);
		startActivity(i);
		overridePendingTransition(R.anim.left1, R.anim.left2);

	}

	/**
	 * Handle click on new button
	 */
	private void btnNew_click() {
		myApp.IncompleteMode = true;
		myApp.ExpensedMode = false;
		myApp.PendingPage = Constants.PAGE_NEWEXPENSE;
		myApp.GetPage();
		Intent i = new Intent(this, newexpense.class);
		startActivity(i);
		overridePendingTransition(R.anim.left1, R.anim.left2);

	}

	private void btnExpensed_click() {
		myApp.ExpensedMode = true;
		myApp.PendingPage = Constants.PAGE_EXEXPENSE;
		myApp.GetPage();
		Intent i = new Intent(this, ExExpense.class);
		startActivity(i);
		overridePendingTransition(R.anim.left1, R.anim.left2);
	}

	public void btnHelp_click() {
		myApp.PendingPage = Constants.PAGE_HELP;
		myApp.GetPage();
		Intent i = new Intent(this, Help.class);
		startActivity(i);
		overridePendingTransition(R.anim.left1, R.anim.left2);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Static, so it works only through the static fields. Without a "Data" extra it shows "Images
	 * Sent". "Done" hides the button; any other text shows it. addButton does nothing if the
	 * button is already attached, but the text is still updated.
	 */
	public static class DocumentUpdateReceiver extends BroadcastReceiver {
		String valReceived;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("documentUpate")) {
				valReceived = intent.getExtras().getString("Data",
						"Images Sent");
				if (valReceived.equalsIgnoreCase("Done") == true) {
					MyApplication.showSendButton = false;
					sendButtonText = null;
					removeButton();
				} else {
					MyApplication.showSendButton = true;
					sendButtonText = valReceived;
					if (MyApplication.showSendButton) {
						addButton();
					}
					dataTransmitMsg.setText(sendButtonText);
				}
			}
		}
	}

	/**
	 * Deletes expense.apk from the external download folder on a background thread.
	 */
	private class Deleteapk extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/download/expense.apk");
			if (file.exists()) {
				file.delete();
			}
			return null;
		}
	}
}
