/*
 * Lists the card transactions of myApp.ExpenseTemp.TransactionList in list order, one ExpenseItem
 * row each. ChangePage stores the chosen transaction's id, merchant, amount and date in myApp,
 * sets the pending page to Projects and starts Projects with the id, index, merchant and amount as
 * extras. Back sets the main menu as the pending page and finishes.
 */
package com.lansaria.expense;

import Data.ExpenseTemp.TransactionDTO;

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

/**
 * New Expenses page: the card transactions of the manifest that are not yet ready to submit. A tap
 * on one opens Projects for it.
 */
public class newexpense extends PageTemplate {

	LinearLayout Ltotal;
	ScrollView sv;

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

		// A null ExpenseTemp or list throws here; onCreate logs the exception and the page stays
		// empty.
		for (int i = 0; i < myApp.ExpenseTemp.TransactionList.size(); i++) {
			TransactionDTO tran = myApp.ExpenseTemp.TransactionList.get(i);
			// The status is null because these transactions have none yet. The list index is
			// passed as both positions.
			Ltotal.addView(new ExpenseItem(this, tran.M1, tran.Amt, tran.TDate, null, tran.TID, myApp, Color.WHITE, i, i));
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
				newexpense.this.finish();
				overridePendingTransition(R.anim.right1, R.anim.right2);
			}
		});
	}

	public void ChangePage(int tranId, int index, String merchant, double amt, String date) {
		myApp.transID = tranId;
		myApp.Merchant = merchant;
		myApp.totalAmt = amt;
		myApp.TDate = date;
		myApp.PendingPage = Constants.PAGE_PROJECTS;
		myApp.GetPage();
		// TDate reaches Projects only through myApp, not as an extra.
		Intent intent = new Intent(this, Projects.class);
		intent.putExtra("tranId", tranId);
		intent.putExtra("index", index);
		intent.putExtra("Merchant", merchant);
		intent.putExtra("totalAmt", amt);
		startActivity(intent);
		overridePendingTransition(R.anim.left1, R.anim.left2);
	}
}
