/*
 * Shows the already submitted expenses that myApp.loadExExpense loads, as one ExpenseItem row per
 * entry of myApp.objEx.inCompEx, each row carrying its status. The rows are kept in items under
 * the same keys, so UpdateStatus can reload the file and refresh each row in place without
 * rebuilding the page. ChangePage copies a row's values into myApp, calls checkExExpense1 and
 * opens ExpenseSummary in expensed mode rather than incomplete mode. Back returns to the main
 * menu.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.TransactionDistributionDTO;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lansaria.expense.classes.ExpenseItem;
import com.lansaria.expense.classes.Constants;

import java.util.Hashtable;

/**
 * Expensed page: the sent expenses of expensed.txt with their status. A tap shows the read-only
 * summary; SendDocuments calls UpdateStatus when a photo upload ends.
 */
public class ExExpense extends PageTemplate {

	LinearLayout Ltotal;
	ScrollView sv;
	/**
	 * Holds one row per inCompEx key. UpdateStatus visits only these keys, so an entry added by a
	 * later reload gets no row, and a row whose key has vanished keeps its last status.
	 */
	Hashtable<Integer, ExpenseItem> items = new Hashtable<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			RenderPage();
			SetEventHandlers();
		} catch (Exception e) {
			Log.e(ERROR_TAG, Log.getStackTraceString(e));
		}
	}

	public void RenderPage() {
		sv = new ScrollView(this);
		Ltotal = new LinearLayout(this);
		Ltotal.setOrientation(LinearLayout.VERTICAL);
		myApp.lastIndex = null;

		myApp.loadExExpense();
		if (myApp.objEx != null) {
			// x counts rows in the key set's iteration order, which for a Hashtable is not sorted
			// by key, and it is passed as both index arguments.
			int x = 0;
			for (Integer key : myApp.objEx.inCompEx.keySet()) {
				TransactionDistributionDTO dto = myApp.objEx.inCompEx.get(key);
				ExpenseItem item = new ExpenseItem(this, dto.M1, dto.TotAMT.doubleValue(), dto.TDate, dto.Status,
						dto.TID, myApp, Color.WHITE, x, x);
				items.put(key, item);
				Ltotal.addView(item);
				x++;
			}
		}

		sv.addView(Ltotal);
		LayoutContent.addView(sv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void SetEventHandlers() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myApp.PendingPage = Constants.PAGE_MAINMENU;
				myApp.GetPage();
				ExExpense.this.finish();
				overridePendingTransition(R.anim.right1, R.anim.right2);
			}
		});
	}

	/**
	 * Reloads expensed.txt and shows each row's current status.
	 */
	public void UpdateStatus() {
		myApp.loadExExpense();
		// If the reload yields nothing, every row keeps the status it had.
		if (myApp.objEx == null) {
			return;
		}
		for (Integer key : items.keySet()) {
			TransactionDistributionDTO dto = myApp.objEx.inCompEx.get(key);
			if (dto != null) {
				items.get(key).UpdateStatus(dto.Status);
			}
		}
	}

	public void ChangePage(int transID, int merchantIdx, String merchant, double TotalAmt, String TDate) {
		myApp.PendingPage = Constants.PAGE_RECEIPTDETAILS;
		myApp.GetPage();
		myApp.Merchant = merchant;
		myApp.tranIndex = merchantIdx;
		myApp.totalAmt = TotalAmt;
		myApp.TDate = TDate;
		myApp.transID = transID;
		myApp.checkExExpense1();

		Intent intent = new Intent(this, ExpenseSummary.class);
		intent.putExtra("totAmt", String.valueOf(TotalAmt));
		intent.putExtra("merchant", merchant);
		intent.putExtra("projNo", "");
		intent.putExtra("IncompleteMode", false);
		intent.putExtra("ExpensedMode", true);
		intent.putExtra("PersonalExpense", myApp.ExExpItem.PersonalExp);
		// A personal expense gets no BalanceAmt extra. For the others, ExExpItem.BalanceAMT is
		// read right after checkExExpense1 has run with the selection fields set above.
		if (!myApp.ExExpItem.PersonalExp) {
			intent.putExtra("BalanceAmt", myApp.ExExpItem.BalanceAMT.toString());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.left1, R.anim.left2);
	}
}
