/*
 * Builds one row of the expense summary screen: a left column, 70% of the width, with project,
 * store and, on read-only rows, category, expenditure type and description, and a right column,
 * 30%, with the amount field. The flags pick the data: editable rows use myApp.incomExpItem,
 * others use comExpItem when ExpensedMode is false and ExExpItem when it is true. Enter or Back in
 * the amount field runs updateBalAmt, which parses the text through amountText, stores it in
 * incomExpItem and recomputes BalanceAMT, then calls RefreshBalance on the hosting ExpenseSummary
 * activity. The constructor builds the row and uses its index as view ID.
 */
package com.lansaria.expense.classes;

import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.StoreInstance;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaria.expense.ExpenseSummary;
import com.lansaria.expense.MyApplication;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.Set;

public class ExpenseSummaryItem extends LinearLayout {
	TextView txtProj;
	EditText edtAmt;
	/**
	 * Key into the item's Projects map; the value "Unauthorized Expense", compared ignoring case,
	 * marks the row that shows the item's TotAMT instead of a project's amount.
	 */
	String projNo;
    int index;
    int width,height;
    BigDecimal projAmt;
    /**
     * Key into the project's Stores map; an empty string marks a project-level row, for which
     * updateBalAmt writes ProjAmt instead of a StoreAmt.
     */
    String storeNo;
    /**
     * True for rows read from and written to incomExpItem; when false the amount field is shown
     * disabled.
     */
    Boolean editable;
    Context context;
    MyApplication myApp;
    /**
     * Consulted only when editable is false: true reads ExExpItem, false reads comExpItem.
     */
    boolean ExpensedMode;

    /**
     * Every field must be assigned before Addrow runs, because Addrow reads projNo, storeNo,
     * editable and ExpensedMode to decide which views and values to build.
     */
    public ExpenseSummaryItem(Context _context, String _ProjectNo, String _StoreNo, BigDecimal _AMT,MyApplication _myApp,
    		Boolean _editable,int _id,boolean _ExpensedMode)
    {
        super(_context);

        this.context = _context;
        this.projNo = _ProjectNo;
        this.storeNo = _StoreNo;
        this.projAmt = _AMT;
        this.myApp = _myApp;
        this.editable = _editable;
        this.index = _id;
        this.ExpensedMode=_ExpensedMode;

        this.setOrientation(LinearLayout.HORIZONTAL);
        // With a weight sum of 1, the column weights of 0.7 and 0.3 split the full width between
        // them.
        this.setWeightSum(1);

		// Black fill with corners rounded by 10 pixels and a 5-pixel dark gray border around the
		// whole row.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.BLACK);
		// Radius for the corners
		shape.setCornerRadius(10);
		shape.setStroke(5, Color.DKGRAY); // Border

		this.setBackgroundDrawable(shape);
 	    this.setClickable(false);

  	    this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
  	    		LayoutParams.WRAP_CONTENT));

        Addrow();

        Log.d("ExpenseActivity", "jdoe ExpenseSummaryItem onCreate");
    }

    
    /**
     * Any exception while building, such as a project or store key missing from a map, is logged
     * and swallowed; if it happens before the two columns are added at the end, the row stays
     * empty.
     */
    public void Addrow() 
    {
    	try
    	{
    		//add project
    		LinearLayout linLeft;
    		linLeft= new LinearLayout(context);
    		linLeft.setOrientation(LinearLayout.VERTICAL);
    		// Width 0 with weight 0.7 lets the parent's weight sum give this column 70% of the
    		// row.
    		linLeft.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.7f));

			// One params object is shared by every text view in the left column, so each one fills
			// the column's width.
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);


			linLeft.setPadding(20, 20, 0, 0);

			txtProj = new TextView(context);
    		txtProj.setLayoutParams(params);

    		// The unauthorized row shows its name alone, without the "Proj# " prefix.
    		if (projNo.equalsIgnoreCase("Unauthorized Expense")){
    			txtProj.setText(projNo);
    		}else{
    			txtProj.setText("Proj# " + projNo);
			}
    		txtProj.setTextSize(20);
    		txtProj.setTextColor(Color.WHITE);
    		txtProj.setBackgroundColor(Color.TRANSPARENT);

				TextView storeText = new TextView(context);
				storeText.setGravity(Gravity.CENTER_VERTICAL);
				storeText.setLayoutParams(params);
				// A non-empty storeNo is looked up in the item for this row's mode, after the
				// matching myApp call, and that store's StoreNo is shown; an empty storeNo shows
				// "Store# N/A", except on the unauthorized row, whose label stays blank.
				if (!"".equals(storeNo)) {
					String strText = "";
					if (editable) {
						myApp.checkIncomExpense();
						strText = myApp.incomExpItem.Projects.get(projNo).Stores.get(storeNo).StoreNo;
					} else if (!ExpensedMode) {
						myApp.loadcomExpense();
						strText = myApp.comExpItem.Projects.get(projNo).Stores.get(storeNo).StoreNo;
					} else {
						myApp.loadExExpense();
						strText = myApp.ExExpItem.Projects.get(projNo).Stores.get(storeNo).StoreNo;
					}
					storeText.setText("Store# " + strText);
				} else if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
					storeText.setText("Store# N/A");
				}

				storeText.setTextSize(20);
				storeText.setTypeface(null, Typeface.BOLD);
				storeText.setTextColor(Color.WHITE);
				storeText.setBackgroundColor(Color.TRANSPARENT);


				linLeft.addView(txtProj);
				linLeft.addView(storeText);

				// Read-only rows get three more lines from comExpItem or ExExpItem; on the
				// unauthorized row these views are still added but have no text.
				if (!editable && !ExpensedMode) {
					myApp.checkcomExpense1();
					//add category
					TextView txtCat = new TextView(context);
					txtCat.setGravity(Gravity.CENTER_VERTICAL);
					txtCat.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtCat.setText("Category: " + myApp.comExpItem.Projects.get(projNo).ExpCat);
					}
					txtCat.setTextSize(20);
					txtCat.setTypeface(null, Typeface.BOLD);
					txtCat.setTextColor(Color.WHITE);
					txtCat.setBackgroundColor(Color.TRANSPARENT);

					//add Expense Type
					TextView txtExpType = new TextView(context);
					txtExpType.setGravity(Gravity.CENTER_VERTICAL);
					txtExpType.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtExpType.setText("Expenditure Type: " + myApp.comExpItem.Projects.get(projNo).ExpType);
					}
					txtExpType.setTextSize(20);
					txtExpType.setTypeface(null, Typeface.BOLD);
					txtExpType.setTextColor(Color.WHITE);
					txtExpType.setBackgroundColor(Color.TRANSPARENT);

					TextView txtDesc = new TextView(context);
					txtDesc.setGravity(Gravity.CENTER_VERTICAL);
					txtDesc.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtDesc.setText("description: " + myApp.comExpItem.Projects.get(projNo).ExpDesc);
					}
					txtDesc.setTextSize(20);
					txtDesc.setTypeface(null, Typeface.BOLD);
					txtDesc.setTextColor(Color.WHITE);
					txtDesc.setBackgroundColor(Color.TRANSPARENT);

					linLeft.addView(txtCat);
					linLeft.addView(txtExpType);
					linLeft.addView(txtDesc);
				} else if (!editable && ExpensedMode) {
					myApp.checkExExpense1();
					//add category
					TextView txtCat = new TextView(context);
					txtCat.setGravity(Gravity.CENTER_VERTICAL);
					txtCat.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtCat.setText("Category: " + myApp.ExExpItem.Projects.get(projNo).ExpCat);
					}
					txtCat.setTextSize(20);
					txtCat.setTypeface(null, Typeface.BOLD);
					txtCat.setTextColor(Color.WHITE);
					txtCat.setBackgroundColor(Color.TRANSPARENT);

					//add Expense Type
					TextView txtExpType = new TextView(context);
					txtExpType.setGravity(Gravity.CENTER_VERTICAL);
					txtExpType.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtExpType.setText("Expenditure Type: " + myApp.ExExpItem.Projects.get(projNo).ExpType);
					}
					txtExpType.setTextSize(20);
					txtExpType.setTypeface(null, Typeface.BOLD);
					txtExpType.setTextColor(Color.WHITE);
					txtExpType.setBackgroundColor(Color.TRANSPARENT);

					TextView txtDesc = new TextView(context);
					txtDesc.setGravity(Gravity.CENTER_VERTICAL);
					txtDesc.setLayoutParams(params);
					if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
						txtDesc.setText("description: " + myApp.ExExpItem.Projects.get(projNo).ExpDesc);
					}
					txtDesc.setTextSize(20);
					txtDesc.setTypeface(null, Typeface.BOLD);
					txtDesc.setTextColor(Color.WHITE);
					txtDesc.setBackgroundColor(Color.TRANSPARENT);

					linLeft.addView(txtCat);
					linLeft.addView(txtExpType);
					linLeft.addView(txtDesc);
				}

			LinearLayout linRight = new LinearLayout(context);
			linRight.setOrientation(LinearLayout.VERTICAL);
			linRight.setPadding(0,25,20,25);
			// Width 0 with weight 0.3 gives this column the remaining 30% of the row.
			linRight.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.3f));

			edtAmt = new EditText(context);
			LayoutParams edtTextParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			edtAmt.setLayoutParams(edtTextParams);
			edtAmt.setGravity(Gravity.CENTER_HORIZONTAL);

			// The amount shown, formatted as currency, is this row's StoreAmt for a project with
			// stores, the constructor's projAmt for a project without stores, and the item's
			// TotAMT on the unauthorized row, whose field is disabled even when editable.
			if (editable) {
				// this is income exp
				myApp.checkIncomExpense();
				if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {

					if (myApp.incomExpItem.Projects.get(projNo).Stores.size() > 0) {
						// getCurrencyInstance uses the default locale, so the text carries a
						// symbol and grouping, e.g. 1234.5 becomes "$1,234.50" in a US locale.
						// updateBalAmt reads it back in the same format.
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(myApp.incomExpItem.Projects.get(projNo).Stores.get(storeNo).StoreAmt);
						edtAmt.setText(value);
					} else {
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(projAmt);
						edtAmt.setText(value);
					}
				}else{
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					String value = formatter.format(myApp.incomExpItem.TotAMT);
					edtAmt.setText(value);
					edtAmt.setEnabled(false);
					edtAmt.setClickable(false);
				}

			} else if (!editable && !ExpensedMode) {
				// this is com exp
				edtAmt.setEnabled(false);
				// Rows from comExpItem are display only, whatever the project.
				edtAmt.setClickable(false);
				if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
					myApp.checkcomExpense1();
					if (myApp.comExpItem.Projects.get(projNo).Stores.size() > 0) {
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(myApp.comExpItem.Projects.get(projNo).Stores.get(storeNo).StoreAmt);
						edtAmt.setText(value);
					} else {
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(projAmt);
						edtAmt.setText(value);
					}
				}else{
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					String value = formatter.format(myApp.comExpItem.TotAMT);
					edtAmt.setText(value);
				}
			} else if (!editable && ExpensedMode) {
				// this is Ex exp
				edtAmt.setEnabled(false);
				// Rows from ExExpItem are display only as well.
				edtAmt.setClickable(false);

				if (!projNo.equalsIgnoreCase("Unauthorized Expense")) {
					myApp.checkExExpense1();
					edtAmt.setEnabled(false);
					edtAmt.setClickable(false);
					if (myApp.ExExpItem.Projects.get(projNo).Stores.size() > 0) {
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(myApp.ExExpItem.Projects.get(projNo).Stores.get(storeNo).StoreAmt);
						edtAmt.setText(value);
					} else {
						NumberFormat formatter = NumberFormat.getCurrencyInstance();
						String value = formatter.format(projAmt);
						edtAmt.setText(value);
					}
				}else{
					NumberFormat formatter = NumberFormat.getCurrencyInstance();
					String value = formatter.format(myApp.ExExpItem.TotAMT);
					edtAmt.setText(value);
				}
			}

			edtAmt.setTextSize(20);
			edtAmt.setTextColor(Color.BLACK);
			edtAmt.setBackgroundColor(Color.WHITE);
			edtAmt.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
			// The later setInputType call replaces the raw type set here, so the field ends up
			// taking digits with a decimal point.
			edtAmt.setRawInputType(Configuration.KEYBOARD_12KEY);
			edtAmt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edtAmt.setHorizontallyScrolling(true);


			// Enter is caught on key down and Back on key up; each runs updateBalAmt before
			// RefreshBalance so the activity reads the BalanceAMT just computed, and returns true
			// to mark the key as handled, while other keys return false and reach the field as
			// usual.
			edtAmt.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
							(keyCode == KeyEvent.KEYCODE_ENTER)) {
						// Perform action on key press
						updateBalAmt();
						RefreshBalance();
						return true;
					}

					// If the event is a key-up event on the "back" button
					if ((event.getAction() == KeyEvent.ACTION_UP) &&
							(keyCode == KeyEvent.KEYCODE_BACK)) {
						// Perform action on key press
						updateBalAmt();
						RefreshBalance();
						return true;
					}
					return false;
				}
			});

			//add to right

			linRight.addView(edtAmt);

			this.addView(linLeft);
			this.addView(linRight);

			// The row's view ID is the index given to the constructor.
			this.setId(index);

    	}
    	catch(Exception ex)
    	{
    		Log.e("error", Log.getStackTraceString(ex));
    	}    	
    }
    
    
	/**
	 * The context must be an ExpenseSummary activity; any other context makes this cast throw
	 * ClassCastException, which nothing here catches.
	 */
	protected void RefreshBalance()
	{
		 ((ExpenseSummary)context).RefreshBalance();
	}

	/**
	 * The row's amount: the text read as this locale shows currency ("$1,234.50" or
	 * "1.234,50 €"), else its letters, digits and dots, so that a typed "1234.50" stays.
	 */
	private String amountText() {
		String text = edtAmt.getText().toString();
		// The format comes from the default locale, as in Addrow, so a value written there parses
		// back here.
		DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance();
		format.setParseBigDecimal(true);
		ParsePosition position = new ParsePosition(0);
		Number amount = format.parse(text, position);
		// The parse must use up the whole text: "$1,234.50" in a US locale parses to 1234.50 and
		// returns "1234.50", while a parse that stops early falls through to the stripping below.
		if (amount != null && position.getIndex() == text.length()) {
			return amount.toString();
		}
		// If the currency parse fails, stripping turns "1,234" into "1234".
		return text.replaceAll("[^a-zA-Z0-9\\.]", "");
	}

	/**
	 * Always writes to incomExpItem, whatever the row's mode. An empty storeNo updates the
	 * project's ProjAmt; otherwise the store's StoreAmt is updated. Either way the balance then
	 * becomes TotAMT minus the sum of the stores' amounts and of the ProjAmt of projects without
	 * stores.
	 */
	protected void updateBalAmt()
	{
		Log.i("ExpenseSummaryItem","jdoe updateBalAmt()");
		ProjectInstance projItem;
		StoreInstance storeItem;
		if("".equals(this.storeNo))
		{//income exp
			Log.i("ExpenseSummaryItem","jdoe inside storeNo");
			projItem= myApp.incomExpItem.Projects.get(projNo);
			// With empty text, ProjAmt keeps its old value and a toast is shown, as for a store.
			// A leftover letter makes BigDecimal throw.
			String projText = amountText();
			if (projText.length() > 0) {
				projItem.ProjAmt = new BigDecimal(projText);
			} else {
				Toast.makeText(this.context, "You have entered an empty amount, please check the value and enter again.", Toast.LENGTH_LONG).show();
			}
			myApp.incomExpItem.Projects.put(projNo, projItem);
			// ArchieveExpense runs once after the new amount is stored and again after the balance
			// is recomputed.
			myApp.ArchieveExpense();


			// BalanceAMT first accumulates the amount spent across all projects and becomes the
			// remaining balance only after the loop.
			myApp.incomExpItem.BalanceAMT = new BigDecimal("0");
			Set projSet = myApp.incomExpItem.Projects.keySet();

			Iterator procProj = projSet.iterator();
			Log.i("ExpenseSummaryItem","jdoe size: " + projSet.size());
			while (procProj.hasNext()) 
			{
				BigDecimal bdProjAMT;
				String sProjNo = (String) procProj.next();
				bdProjAMT = myApp.incomExpItem.Projects.get(sProjNo).ProjAmt;
				// A project with stores counts its stores' amounts
				if (myApp.incomExpItem.Projects.get(sProjNo).Stores.size() > 0) {
					bdProjAMT = new BigDecimal("0");
					for (StoreInstance store : myApp.incomExpItem.Projects.get(sProjNo).Stores.values()) {
						bdProjAMT = bdProjAMT.add(store.StoreAmt);
					}
				}
				myApp.incomExpItem.BalanceAMT = myApp.incomExpItem.BalanceAMT.add(bdProjAMT);
			}
			// Example: TotAMT 500, one project without stores at ProjAmt 200 and one with stores
			// at 50 and 30 give 280 spent and a BalanceAMT of 220.
			myApp.incomExpItem.BalanceAMT = myApp.incomExpItem.TotAMT.subtract(myApp.incomExpItem.BalanceAMT);
			myApp.ArchieveExpense();
		}
		else
		{//income exp
			Log.i("ExpenseSummaryItem","jdoe inside else");

			projItem= myApp.incomExpItem.Projects.get(projNo);
			storeItem = projItem.Stores.get(storeNo);

			String edtText = amountText();
			Log.d( "ExpenseSummaryItem" , "jdoe value of edtAmtTextt: "+edtText);
			// The balance below is recomputed and archived whether or not a new amount was stored.
			if (edtText!=null && edtText.length()>0) {
				storeItem.StoreAmt = new BigDecimal(edtText);
			} else {
				Toast.makeText(this.context, "You have entered an empty amount, please check the value and enter again.", Toast.LENGTH_LONG).show();
			}

			myApp.incomExpItem.Projects.get(projNo).Stores.put(storeNo, storeItem);
			myApp.ArchieveExpense();

			//calc the amt
			myApp.incomExpItem.BalanceAMT = new BigDecimal("0");
			Set projSet = myApp.incomExpItem.Projects.keySet();

			Iterator procProj = projSet.iterator();
			Log.i("ExpenseSummaryItem","jdoe size2: " + projSet.size());

			while (procProj.hasNext())
			{
				String sProjNo = (String) procProj.next();
				ProjectInstance currProj = myApp.incomExpItem.Projects.get(sProjNo);
				Set storeSet = currProj.Stores.keySet();
				// A project without stores counts its ProjAmt
				if (storeSet.size() == 0) {
					myApp.incomExpItem.BalanceAMT = myApp.incomExpItem.BalanceAMT.add(currProj.ProjAmt);
				}

				// A project with stores adds each StoreAmt, and its ProjAmt is not counted.
				Iterator procStore = storeSet.iterator();
				BigDecimal bdStoreAMT = new BigDecimal("0");
				while (procStore.hasNext())
				{
					String sStoreNo = (String) procStore.next();
					// Each StoreAmt goes through its string form, keeping only letters, digits and
					// dots, before it is added back as a new BigDecimal.
					edtText = String.valueOf(currProj.Stores.get(sStoreNo).StoreAmt);
					edtText = edtText.replaceAll("[^a-zA-Z0-9\\.]", "");
					bdStoreAMT = new BigDecimal(edtText);
					myApp.incomExpItem.BalanceAMT = myApp.incomExpItem.BalanceAMT.add(bdStoreAMT);
				}
			}

			// TotAMT goes through the same stripping before the spent total is subtracted from it.
			edtText = String.valueOf(myApp.incomExpItem.TotAMT);
			edtText = edtText.replaceAll("[^a-zA-Z0-9\\.]", "");
			// Example: TotAMT 500 and stores of 120 and 80 across all projects give a BalanceAMT
			// of 300.
			myApp.incomExpItem.BalanceAMT = new BigDecimal(edtText).subtract(myApp.incomExpItem.BalanceAMT);
			myApp.ArchieveExpense();
		}
	}
}
