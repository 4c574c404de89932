/*
 * Lists the user's completed expenses and sends them to the server in a background task. The page
 * reads complete.txt under the user's folder through myApp, and adds one ExpenseItem for each
 * non-zero key. ChangePage opens ExpenseSummary for one transaction. Sending first moves entries
 * with no images or invalid project data to incomplete.txt and IDocuments, turns the remaining
 * maps into lists and posts them. Each accepted transaction then moves to expensed.txt and its
 * documents move to ProcessDocs. The shared state lives on myApp (objComp, objIncom, objEx,
 * parser, User), and the methods reload it from disk before reading.
 */
package com.lansaria.expense;

import Data.APIResponse;
import Data.ExpenseInstance.IncompleteExpense;
import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.TransactionDistributionDTO;
import Data.JSONParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lansaria.expense.classes.ExpenseItem;
import com.lansaria.expense.classes.Constants;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

import org.joda.time.DateTime;

public class CompExpense extends PageTemplate {

	//UI
	LinearLayout Ltotal;
	ScrollView sv;
	Button btnSend;

	//variable
	BigDecimal totalAmt;
	SimpleDateFormat sdf;
	Calendar c; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Any exception from setup or RenderPage is swallowed, so a failure leaves the page
		// without content instead of ending the activity.
		try {
			super.onCreate(savedInstanceState);
			sdf = new SimpleDateFormat("hh:mm:ss a");

			// RenderPage must follow super.onCreate, because it adds views to LayoutContent and
			// wires btnBack, and both must already exist.
			RenderPage();
		} catch (Exception e) {
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {

		super.onResume();
	}

	public void RenderPage() {
		sv = new ScrollView(this);

		Ltotal = new LinearLayout(this);
		Ltotal.setOrientation(LinearLayout.VERTICAL);
		// Filling the list first also loads objComp from complete.txt when that file exists, and
		// the button check below relies on that.
		loadLtotal(Ltotal);

		sv.addView(Ltotal);

		PromptingText = "Successful";

		// The send button is added only when objComp exists and holds at least one entry;
		// otherwise btnSend stays null and SetEventHandlers skips it.
		if (myApp.objComp != null && myApp.objComp.inCompEx.size() > 0) {
			btnSend = AddBottomButton(btnSend, "Send Expenses", 3, 1, 0);
		}

		LayoutContent.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Handlers are attached after the button is created, so btnSend is already set whenever
		// there is something to send.
		SetEventHandlers();
	}

	private void loadLtotal(LinearLayout m) {
		try {
			File file = new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
					.replace("@", myApp.User));

			// With no complete.txt, nothing is loaded and the list stays empty.
			if (file.exists()) {
				myApp.loadcomExpense();

				Integer key;
				// pIdx counts every key visited, while x counts only the items drawn. For example,
				// if keys come out as 0, 5, 7, key 5 gets pIdx 1 and x 0, and key 7 gets pIdx 2
				// and x 1.
				int pIdx = 0;
				int x = 0;
				// all Merchant in Complete Expense list
				if (myApp.objComp != null) {
					Iterator iterator = myApp.objComp.inCompEx.keySet().iterator();

					while (iterator.hasNext()) {
						key = (Integer) iterator.next();

						// Key 0 is never drawn, but it still advances pIdx.
						if (key != 0) {
							m.addView(new ExpenseItem(CompExpense.this, myApp.objComp.inCompEx.get(key).M1, myApp.objComp.inCompEx
									.get(key).TotAMT.doubleValue(), myApp.objComp.inCompEx.get(key).TDate, myApp.objComp.inCompEx.get(key).Status,
									myApp.objComp.inCompEx.get(key).TID, myApp, Color.WHITE, pIdx, x));
							x++;
						}
						pIdx++;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void SetEventHandlers() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back goes to the main menu and finishes this page, with a right-slide animation.
				myApp.PendingPage = Constants.PAGE_MAINMENU;
				myApp.GetPage();
				CompExpense.this.finish();
				overridePendingTransition(R.anim.right1, R.anim.right2);
			}
		});

		if (btnSend != null) {
			btnSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// send completed expense
					btnSend.setEnabled(false);
					// Disabling and hiding the button keeps a second tap from starting another
					// send.
					btnSend.setVisibility(View.GONE);
					btnSend.invalidate();

					// execute only schedules the task and returns at once, so logoff is true while
					// SendExpense is called, not while the background work runs.
					myApp.logoff = true;
					SendExpense();
					myApp.logoff = false;
				}
			});
		}
	}

	protected void startServiceClick(View view) {
		startService(new Intent(this, ProcessDocuments.class));
	}

	protected void SendExpense() {
		// doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI
		// thread.
		new SendExpense(this).execute();
	}

	private void ChangeExpensedPage() {
		myApp.ExpensedMode = true;
		myApp.PendingPage = Constants.PAGE_EXEXPENSE;
		myApp.GetPage();
		Intent intent = new Intent(CompExpense.this, ExExpense.class);
		// With NO_HISTORY, ExExpense is dropped from the back stack once the user leaves it. This
		// page also finishes, so neither is returned to by Back.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		overridePendingTransition(R.anim.left1, R.anim.left2);
		CompExpense.this.finish();
	}

	// Method to move Documents from CExpense folder
	private void MoveDocCompIncom(int transID) {
		try {
			// Both folders are per transaction, e.g. transID 42 maps CDocuments/42/ to
			// IDocuments/42/ under the user's Expense folder.
			File CFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/"
					.replace("@", myApp.User) + String.valueOf(transID) + "/");
			File IFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/"
					.replace("@", myApp.User) + String.valueOf(transID) + "/");

			if (!IFolder.exists()) {
				IFolder.mkdirs();
			}

			if (CFolder.exists()) {
				CFolder.renameTo(IFolder);
				
				// A .nomedia file tells Android's media scanner to skip the folder, which keeps
				// receipt images out of gallery apps.
				File aNoMedia = new File(IFolder.getAbsolutePath() + "/.nomedia");
				
				if (!aNoMedia.exists()) {
					aNoMedia.createNewFile();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void ChangePage(int transID, int merchantIdx, String merchant, double TotalAmt, String TDate) {
		myApp.PendingPage = Constants.PAGE_RECEIPTDETAILS;
		myApp.GetPage();
		Intent intent = new Intent(this, ExpenseSummary.class);
		// The selection is stored on myApp before the new activity starts, so ExpenseSummary can
		// read it from there as well as from the extras.
		myApp.Merchant = merchant;
		myApp.tranIndex = merchantIdx;
		myApp.totalAmt = TotalAmt;
		myApp.TDate = TDate;
		myApp.transID = transID;
		myApp.loadcomExpense();

		intent.putExtra("totAmt", String.valueOf(TotalAmt));

		try {
		// If transID is not in the reloaded map, get returns null and the NullPointerException is
		// caught, so no page opens.
		if (myApp != null && myApp.objComp != null && myApp.objComp.inCompEx != null) {
			// BalanceAmt is sent only for business expenses, and PersonalExpense only for personal
			// ones, where its value is always true.
			if (!myApp.objComp.inCompEx.get(transID).PersonalExp) {
				intent.putExtra("BalanceAmt", myApp.objComp.inCompEx.get(transID).BalanceAMT.toString());
			}
			intent.putExtra("projNo", "");
			intent.putExtra("merchant", merchant);

			intent.putExtra("IncompleteMode", false);
			intent.putExtra("ExpensedMode", false);
			if (myApp.objComp.inCompEx.get(transID).PersonalExp) {
				intent.putExtra("PersonalExpense", myApp.objComp.inCompEx.get(transID).PersonalExp);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.left2);
		}

		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Must run before SendExpenses, which sends TransactionList. Afterwards inCompEx is null, so
	 * any later reader must call loadcomExpense first.
	 */
	public void ConvertToArray() {
		Integer key;

		myApp.loadcomExpense();

		Iterator iterator = myApp.objComp.inCompEx.keySet().iterator();

		while (iterator.hasNext()) {
			key = (Integer) iterator.next();

			// if no picture, move to In Completed Expense folder and file
			if (myApp.objComp.inCompEx.get(key).ImageCount == 0) {

				// move record to incomplete expense
				MoveExpenseIncomplete(key);

				// delete expense from complete expense
				iterator.remove();

				// complete.txt is rewritten after each removal, so the file follows the map even
				// if a later entry throws.
				myApp.parser.writeIncomExpensetoFile(myApp.objComp,
						new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
								.replace("@", myApp.User)));

			} else if (!myApp.objComp.inCompEx.get(key).PersonalExp) {
				// covert project distribution from map to list

				Set<String> keys = myApp.objComp.inCompEx.get(key).Projects.keySet();

				// A business expense with no project distribution is treated like one without
				// images.
				if (keys.size() <= 0) {
					MoveExpenseIncomplete(key);

					// delete expense from complete expense
					iterator.remove();

					myApp.parser.writeIncomExpensetoFile(myApp.objComp,
							new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
									.replace("@", myApp.User)));

				} else {
					// One invalid project moves the whole transaction out. break is needed because
					// the entry is already removed, and a second iterator.remove would throw
					// IllegalStateException.
					for (String ki : keys) {

						if (!ProjValidate(myApp.objComp.inCompEx.get(key).Projects.get(ki))) {
							// move record to incomplete expense
							MoveExpenseIncomplete(key);

							// delete expense from complete expense
							iterator.remove();

							myApp.parser.writeIncomExpensetoFile(myApp.objComp,
									new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
											.replace("@", myApp.User)));

							break;
						}
					}
				}
			}

		}

		// The maps are turned into lists only once every entry is checked, so the entries that
		// complete.txt and incomplete.txt keep are whole.
		iterator = myApp.objComp.inCompEx.keySet().iterator();
		while (iterator.hasNext()) {
			key = (Integer) iterator.next();
			if (!myApp.objComp.inCompEx.get(key).PersonalExp) {
				for (String ki : myApp.objComp.inCompEx.get(key).Projects.keySet()) {
					// Each project's Stores map becomes the StoreDTO list, and the map is set to
					// null so only the list form remains.
					myApp.objComp.inCompEx.get(key).Projects.get(ki).StoreDTO = new ArrayList<>(myApp.objComp.inCompEx
							.get(key).Projects.get(ki).Stores.values());

					myApp.objComp.inCompEx.get(key).Projects.get(ki).Stores = null;
				}
				myApp.objComp.inCompEx.get(key).ProjectDTO = new ArrayList(myApp.objComp.inCompEx.get(key).Projects.values());
				myApp.objComp.inCompEx.get(key).Projects = null;
			}
		}

		// The remaining transaction values become the list that is sent, and inCompEx is set to
		// null.
		myApp.objComp.TransactionList = new ArrayList<TransactionDistributionDTO>(myApp.objComp.inCompEx.values());
		myApp.objComp.inCompEx = null;
	}

	private boolean ProjValidate(ProjectInstance pi) {

		// A project is valid only when category, description, type and project number are all
		// non-null and the project number is not empty.
		if (pi.ExpCat != null && pi.ExpDesc != null && pi.ExpType != null && pi.ProjNo != null && !pi.ProjNo.equalsIgnoreCase("")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Must be called before the entry leaves objComp.inCompEx, since it reads the entry by key;
	 * ConvertToArray calls it before iterator.remove.
	 */
	private void MoveExpenseIncomplete(Integer key) {
		// store to incomplete memory
		myApp.loadIncomExpense();
		// An incomplete entry with the same key is replaced.
		myApp.objIncom.inCompEx.put(key, myApp.objComp.inCompEx.get(key));

		// writing data
		myApp.parser.writeIncomExpensetoFile(myApp.objIncom, new File("/sdcard/data/com.lansaria.expense/@/Expense/incomplete.txt"
				.replace("@", myApp.User)));

		// Moving document from complete folder to incomplete folder
		MoveDocCompIncom(key);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This closes the page's own dialog field, not the ProgressDialog held inside SendExpense.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * Sends the completed expenses and then moves each one into a different file according to the
	 * server's result code. The work uses only myApp state and files, and the UI changes once the
	 * task ends.
	 */
	public class SendExpense extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		APIResponse response;
		AlertDialog alertDialog;
		AlertDialog.Builder alertDialogBuilder;
		Activity parent;

		public SendExpense(Activity activity) {
			parent = activity;
			// The progress and alert builders are made here because they need the activity's
			// context.
			dialog = new ProgressDialog(activity);
			alertDialogBuilder = new AlertDialog.Builder(activity);
		}

		protected void onPreExecute() {
			this.dialog.setMessage("Sending Expenses...");
			// Touches outside the dialog do not close it, so the progress message stays while the
			// send runs.
			this.dialog.setCanceledOnTouchOutside(false);

			// show can fail if the activity's window is gone; that error is only logged and the
			// send still runs.
			try {
				this.dialog.show();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onPostExecute(final String success) {

			try {
				if (this.dialog != null) {
					// The page switches to expensed mode only if the progress dialog is still
					// showing, so a failed show means no navigation.
					if (this.dialog.isShowing()) {
						this.dialog.dismiss();
						this.dialog = null;
						ChangeExpensedPage();
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				File mainFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/"
						.replace("@", myApp.User));

				int k = 0;

				if (mainFolder.exists()) {
					// List all the items (files and folders) within the
					// directory
					File[] items = myApp.parser.listfolders(mainFolder);

					for (int j = 0; j < items.length; j++) {
						k++;
					}
				}
			}
		}

		protected String doInBackground(Void... params) {

			try {
				myApp.loadExExpense();

				// A missing expensed store starts out empty, so the put calls below have a map to
				// write to.
				if (myApp.objEx == null) {
					myApp.objEx = new IncompleteExpense();
				}

				myApp.checkcomExpense();

				// recreate parser for the current user
				myApp.parser = new JSONParser("", myApp.User, myApp);

				// This step must come before SendExpenses, because the request body is
				// objComp.TransactionList.
				ConvertToArray();

				response = myApp.parser.SendExpenses(myApp.objComp);

				// reload complete expenses
				myApp.loadcomExpense();

				// Each response entry has a TransID and a Code, and the Code picks the branch.
				for (int i = 0; i < response.ResponseList.size(); i++) {

					// success
					if (response.ResponseList.get(i).Code == 1) {
						int transID = response.ResponseList.get(i).TransID;

						// load complete expenses
						myApp.loadcomExpense();

						// complete.txt is reloaded for each entry, so the map reflects the
						// previous entry's writes. Transactions not in it, such as ones moved out
						// during ConvertToArray, are skipped.
						if (myApp.objComp.inCompEx.containsKey(transID)) {
							TransactionDistributionDTO tdto = myApp.objComp.inCompEx.get(transID);

							// Move from complete expense to Expensed expense
							c = Calendar.getInstance();
							tdto.Status = "Sending Photos..";
							// Joda's DateTime.toString gives an ISO-8601 timestamp with the zone
							// offset.
							tdto.timestamp = new DateTime().toString();

							// writing data to Expensed file
							myApp.objEx.inCompEx.put(transID, tdto);

							// expensed.txt is written before the entry leaves complete.txt, so on
							// disk the transaction is in at least one file at every step.
							myApp.parser.writeIncomExpensetoFile(myApp.objEx, new File("/sdcard/data/com.lansaria.expense/@/Expense/expensed.txt"
									.replace("@", myApp.User)));

							// delete completed expense
							myApp.objComp.inCompEx.remove(transID);

							myApp.parser.writeIncomExpensetoFile(myApp.objComp,
									new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
											.replace("@", myApp.User)));

							// move documents from complete documents folder to
							// process documents folder
							MoveDocuments(transID);

							// preferences
							getSharedPreferences(String.valueOf(transID), MODE_PRIVATE).edit().clear().commit();

							// clear empties the transaction's preferences but keeps its XML file,
							// so this loop deletes the file named after the id, e.g. 42.xml.
							File editsharedpreferences = new File(getApplicationInfo().dataDir, "shared_prefs");
							if (editsharedpreferences.exists() && editsharedpreferences.isDirectory()) {
								for (int p = 0; p < editsharedpreferences.list().length; p++) {
									if (editsharedpreferences.list()[p].equals(transID + ".xml")) {
										for (File f : editsharedpreferences.listFiles()) {
											if (f.getName().equals(transID + ".xml")) {
												f.delete();
											}
										}
									}
								}
							}
						}

					}
					// Not Found
					else if (response.ResponseList.get(i).Code == -1) {
						int transID = response.ResponseList.get(i).TransID;

						// load complete expenses
						myApp.loadcomExpense();

						// The entry stays unchanged in complete.txt, which is rewritten so it can
						// be sent again later.
						if (myApp.objComp.inCompEx.containsKey(transID)) {
							TransactionDistributionDTO tdto = myApp.objComp.inCompEx.get(transID);

							c = Calendar.getInstance();

							myApp.parser.writeIncomExpensetoFile(myApp.objComp,
									new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
											.replace("@", myApp.User)));
						}
					}
					// request a new token
					else if (response.ResponseList.get(i).Code == 212355 || response.ResponseList.get(i).Code == 212356) {
						int transID = response.ResponseList.get(i).TransID;

						// These two codes call getToken with the login and ftoken; the transaction
						// stays in complete.txt.
						myApp.parser.getToken(myApp.Login, myApp.ftoken);

					}
					else if (response.ResponseList.get(i).Code == 40000) {
						// For this code nothing else is done, and the transaction stays in
						// complete.txt.
						int transID = response.ResponseList.get(i).TransID;

					}
					// Other Exception
					else {
						int transID = response.ResponseList.get(i).TransID;

						// load complete expenses
						myApp.loadcomExpense();

						// Any other code leaves the transaction in complete.txt, as with -1.
						if (myApp.objComp.inCompEx.containsKey(transID)) {
							TransactionDistributionDTO tdto = myApp.objComp.inCompEx.get(transID);

							c = Calendar.getInstance();

							myApp.parser.writeIncomExpensetoFile(myApp.objComp,
									new File("/sdcard/data/com.lansaria.expense/@/Expense/complete.txt"
											.replace("@", myApp.User)));
						}
					}
				}

			} catch (Exception e1) {
				// An exception stops handling of the remaining entries; null is returned and
				// onPostExecute still runs.
				e1.printStackTrace();
			}

			return null;
		}

		/*
		 * Remove non-personal transactions that have no project
		 * distribution or no document
		 */
		private void Proceed() {
			Integer key;
			Iterator iterator = myApp.objComp.inCompEx.keySet().iterator();

			while (iterator.hasNext()) {
				key = (Integer) iterator.next();

				// skip personal expense
				if (!myApp.objComp.inCompEx.get(key).PersonalExp) {
					// ProjectDTO is filled only by ConvertToArray, so this check is only
					// meaningful on data that has already been converted.
					if (myApp.objComp.inCompEx.get(key).ProjectDTO.isEmpty() || myApp.objComp.inCompEx.get(key).ImageCount == 0) {
						myApp.objComp.inCompEx.remove(key);
					}
				}

			}
		}

		private void DeleteDocuments(int trans) {
			try {
				File CFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/"
						.replace("@", myApp.User) + String.valueOf(trans) + "/");

				// Get all the file inside it
				File[] files = CFolder.listFiles();
				// listFiles returns null when the folder is missing, and the exception that
				// follows is caught and logged.
				for (File file : files) {
					file.delete();
				}

				// The folder is removed only if every file in it was deleted; files are removed
				// one level deep.
				if (CFolder.listFiles().length == 0) {
					CFolder.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void MoveDocuments(int trans) {
			try {
				File CFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/"
						.replace("@", myApp.User) + String.valueOf(trans) + "/");
				File PFolder = new File("/sdcard/data/com.lansaria.expense/@/Expense/ProcessDocs/"
						.replace("@", myApp.User) + String.valueOf(trans) + "/");

				// create parent folder
				if (!PFolder.exists()) {
					// The target is created first, as in MoveDocCompIncom, and the same .nomedia
					// file is added after the move.
					PFolder.mkdirs();
				}

				// move
				CFolder.renameTo(PFolder);

				File aNoMedia = new File(PFolder.getAbsolutePath() + "/.nomedia");
				
				if (!aNoMedia.exists()) {
					aNoMedia.createNewFile();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
