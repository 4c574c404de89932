/*
 * Renders one expense as a clickable vertical LinearLayout: a top row holds the date, transaction
 * id and currency-formatted amount, and below it sit the merchant and an optional italic status
 * line. The constructor stores the values and then calls Addrow, which builds the children and
 * installs the click listener. A click first updates the highlight, coordinating with sibling
 * items through the shared myApp.lastIndex, and then opens a detail page on the screen chosen by
 * myApp's mode flags.
 */
package com.lansaria.expense.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaria.expense.CompExpense;
import com.lansaria.expense.ExExpense;
import com.lansaria.expense.MyApplication;
import com.lansaria.expense.R;
import com.lansaria.expense.newexpense;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * Fields to build the ExpenseItem <br/>
 * Status to display the status of the ExpenseItem
 */
public class ExpenseItem extends LinearLayout {
    /**
     * Must be the hosting ExExpense, newexpense or CompExpense screen, because ChangePage casts it
     * to one of those depending on the mode.
     */
    Context context;
    boolean IsSelected = false;
    MyApplication myApp;
    // region fields for the ExpenseItem
    String merchant;
    double Amt;
    String date;
    String Status;
    int tranId;
    /**
     * member to set the color of the text for each ExpenseItem
     */
    int textColor;
    /**
     * index is passed on to the page opened when the ExpenseItem is clicked
     */
    int index;
    /**
     * itemIndex is matched with myApp.lastIndex to set the highlight <br/>
     * of the ExpenseItem when clicked <br/> - <i>onClick event</i>
     */
    int itemIndex;
    LayoutParams statusLayoutParams;
    TextView txtStatus;

    /**
     * Addrow runs last because it reads every field assigned here. A null Status leaves the field
     * null, so no status line is built.
     */
    public ExpenseItem(Context context, String Merchant, double Amt, String Date, String Status, int TranId, MyApplication MyApp, int textColor, int index, int itemIndex) {
        super(context);
        this.context = context;
        myApp = MyApp;
        this.setOrientation(VERTICAL);
        merchant = Merchant;
        this.Amt = Amt;
        this.date = Date;
        if (Status != null) {
            this.Status = Status;
        }
        this.tranId = TranId;
        this.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        this.setClickable(true);
        // The two children carry weights 1 (top row) and 7 (merchant/status column), which add up
        // to this 8.
        setWeightSum(8);
        this.textColor = textColor;
        this.index = index;
        this.itemIndex = itemIndex;
        Addrow();
    }

    /**
     * Builds the ExpenseItem rows<br/>
     * first row  - TextViews for the date with transaction id and for the amount <br/>
     * second row - TextView for the Merchant Name and, if a status is set, TextView for the Status
     */
    public void Addrow() {
        try {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            row.setLayoutParams(lp);
            // The date weight of 3.5 plus the amount weight of 0.5 equals this sum of 4.
            row.setWeightSum(4);
            row.setPadding(20, 0, 0, 0);

            TextView txtDate = new TextView(context);
            LinearLayout.LayoutParams date_wt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 3.5f);
            txtDate.setLayoutParams(date_wt);
            txtDate.setText(date + "  " + String.valueOf(tranId));
            txtDate.setTextSize(20);
            txtDate.setTextColor(textColor);
            txtDate.setBackgroundColor(Color.TRANSPARENT);

            TextView txtDollar = new TextView(context);
            LinearLayout.LayoutParams dollar_wt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.5f);
            txtDollar.setLayoutParams(dollar_wt);
            // The double goes through String.valueOf so BigDecimal receives its shortest decimal
            // text: 12.5 becomes "12.5", then a default-locale currency string such as "$12.50".
            // NaN or infinity throws here and lands in the catch below.
            txtDollar.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(String.valueOf(Amt))));
            txtDollar.setTextSize(20);
            txtDollar.setTextColor(textColor);
            txtDollar.setBackgroundColor(Color.TRANSPARENT);

            row.addView(txtDate);
            row.addView(txtDollar);

            LinearLayout layoutMerchant_Status = new LinearLayout(context);
            layoutMerchant_Status.setOrientation(LinearLayout.VERTICAL);
            LayoutParams lm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 7);
            layoutMerchant_Status.setLayoutParams(lm);
            layoutMerchant_Status.setPadding(20, 0, 0, 0);

            TextView txtMerchant = new TextView(context);
            statusLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            txtMerchant.setGravity(Gravity.CENTER_VERTICAL);
            txtMerchant.setLayoutParams(statusLayoutParams);
            txtMerchant.setText(merchant);
            txtMerchant.setTextSize(20);
            txtMerchant.setTextColor(textColor);
            txtMerchant.setBackgroundColor(Color.TRANSPARENT);
            layoutMerchant_Status.addView(txtMerchant);

            // The status line is built only for a non-empty status; otherwise UpdateStatus can
            // create it later.
            if (Status != null && !Status.equals("")) {
                setStatus();
                layoutMerchant_Status.addView(txtStatus);
            }

            addView(row);
            addView(layoutMerchant_Status);
            this.setId(tranId);

            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    highlight(v);
                    ChangePage();
                }
            });
        } catch (Exception e) {
            // An exception stops the build partway, leaving the item with only the children added
            // so far, and is only logged.
            Log.e("error", Log.getStackTraceString(e));
        }
    }

    private void setStatus() {
        txtStatus = new TextView(context);
        txtStatus.setGravity(Gravity.CENTER_VERTICAL);
        txtStatus.setLayoutParams(statusLayoutParams);
        txtStatus.setText(Status);
        txtStatus.setTextSize(20);
        txtStatus.setTypeface(null, Typeface.ITALIC);
        // Only "Successfully Sent", compared ignoring case, gets the #FFD000 color; every other
        // status is red.
        if (Status.equalsIgnoreCase("Successfully Sent") || Status.equals("Successfully Sent")) {
            txtStatus.setTextColor(Color.parseColor("#FFD000"));
        } else {
            txtStatus.setTextColor(Color.RED);
        }
        txtStatus.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setStatus(String status) {
        txtStatus.setGravity(Gravity.CENTER_VERTICAL);
        txtStatus.setLayoutParams(statusLayoutParams);
        txtStatus.setText(status);
        txtStatus.setTextSize(20);
        txtStatus.setTypeface(null, Typeface.ITALIC);
        // Colors and background are applied only when the Status field is non-empty. UpdateStatus
        // assigns that field just before calling here, so the field and the argument hold the same
        // text.
        if (Status != null && !Status.equals("")) {
            if (Status.equalsIgnoreCase("Successfully Sent") || (status != null && status != "" && status.equals("Successfully Sent"))) {
                txtStatus.setTextColor(Color.parseColor("#FFD000"));
            } else {
                txtStatus.setTextColor(Color.RED);
            }
            txtStatus.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void UpdateStatus(String status) {
        // Lazy creation covers items built without a status. It needs Addrow to have completed,
        // since otherwise child 1 does not exist.
        if (txtStatus == null) {
            txtStatus = new TextView(context);
            // The merchant and status column is the second child
            ((LinearLayout) getChildAt(1)).addView(txtStatus);
        }
        // Assigned before setStatus(String) because that method checks the field, not its
        // argument, when choosing a color.
        Status = status;
        setStatus(status);

    }

    /**
     * ChangePage function to set the page according to the state of the ExpenseItem
     */
    protected void ChangePage() {
        // ExpensedMode is checked first, so it wins when both flags are set; when neither is set,
        // the click goes to CompExpense.
        if (myApp.ExpensedMode) {
            ((ExExpense) context).ChangePage(tranId, index, merchant, Amt, date);
        } else if (myApp.IncompleteMode) {
            ((newexpense) context).ChangePage(tranId, index, merchant, Amt, date);
        } else {
            ((CompExpense) context).ChangePage(tranId, index, merchant, Amt, date);
        }
    }

    /**
     * highlight function for the highlight for the ExpenseItem selection
     *
     * @param v LinearLayout - ExpenseItem view (object)
     */
    protected void highlight(View v) {

        // lastIndex holds the itemIndex of the last clicked item as text and is also used as a
        // child position in the parent, so itemIndex must equal the item's position among its
        // siblings.
        if (myApp.lastIndex != null) {
            if (!myApp.lastIndex.equalsIgnoreCase(String.valueOf(itemIndex))) {
                LinearLayout layoutExpenseItem = (LinearLayout) this.getParent();
                View Vlastgrid = layoutExpenseItem.getChildAt(Integer.parseInt(myApp.lastIndex));
                Vlastgrid.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
            } else {
                // Clicking the same item again clears the flag, so the toggle below re-selects it
                // and the item stays highlighted.
                IsSelected = false;
            }
        }

        if (IsSelected) {
            IsSelected = false;
            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
        } else {
            IsSelected = true;
            v.setBackgroundResource(myApp.DrawButtonSelected);
        }
        // Recorded after the toggle so that the next click, on any item, can find this one.
        myApp.lastIndex = String.valueOf(itemIndex);
    }
}
