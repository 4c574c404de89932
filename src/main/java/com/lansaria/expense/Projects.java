/*
 * An Android screen where the user assigns an expense transaction to one or more project numbers
 * or marks it as an unauthorized expense, then moves on to a summary. onCreate reads the
 * transaction id, total and merchant from the intent, builds the list of known project numbers,
 * and builds the page through RenderPage and loadLtotal. Adding a project checks the number, gives
 * it an even share of the total from getProjAmt and records it through myApp.AddProject. Going
 * forward needs every project to be complete, or the personal box to be set. StartSummary then
 * splits the total across stores and opens ExpenseSummary. Most methods read, change and save
 * myApp.incomExpItem, and the split methods leave leftover cents in extraCents and extraStoreCents
 * for their callers.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.ProjectInstance;
import Data.ExpenseInstance.StoreInstance;
import Data.Projects.ProjectDTO;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansaria.expense.classes.OnSwipeTouchListener;
import com.lansaria.expense.classes.Projectitem;
import com.lansaria.expense.classes.Constants;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

public class Projects extends PageTemplate {

	AutoCompleteTextView edtProj;
	Button btnAdd;
	LinearLayout LaddProject;
	private LinearLayout LPersonal;
	private CheckBox rdPersonal;
	LinearLayout.LayoutParams pfill;
	String projNo;
	ScrollView sv = null;
	BigDecimal totalAmt;
	LinearLayout LProjects = null;
	public MyApplication myApp;
	/**
	 * tranId keys this transaction in myApp.objIncom.inCompEx and is copied into myApp.transID in
	 * onCreate.
	 */
	int tranId, index; 
	AlertDialog alert;
	/**
	 * Project numbers as strings. They feed the autocomplete adapter, and Validator searches them
	 * to accept an entry.
	 */
	String [] PROJECTS;
	LinearLayout Ltotal;
	/**
	 * Leftover cents from the latest project split in getProjAmt. extraStoreCents holds the same for
	 * the latest store split. Both are overwritten on each call and must be read right after it.
	 */
	BigDecimal extraCents;
	BigDecimal extraStoreCents;
	String merchant;
	ProjectDTO projTemp;
	/**
	 * Filled by CheckProjComp with one "# key" line per incomplete project, and shown by
	 * DisplayError.
	 */
	String nproj;
	GestureDetector gesture;
	
	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try{
			super.onCreate(savedInstanceState);
			Log.d("Projects","tracer Projects onCreate");
			
			myApp = (MyApplication) getApplication();
			
			Intent cb = getIntent();
			// Building the BigDecimal from String.valueOf keeps the short decimal form of the
			// double. For example, 12.5 becomes 12.5 rather than its full binary expansion.
			tranId = cb.getExtras().getInt("tranId");
			index = cb.getExtras().getInt("index");
			double dtotAmt = cb.getExtras().getDouble("totalAmt");
			totalAmt = new BigDecimal(String.valueOf(dtotAmt));
			merchant = cb.getExtras().getString("Merchant");
			myApp.transID = tranId;
			Log.i("MyApplication","phonecase Projects called: myApp.transID: "+ myApp.transID);
		
			PROJECTS = new String[myApp.projStoreTemp.ProjectList.size()];
			for (int i = 0; i < myApp.projStoreTemp.ProjectList.size(); i++){
				PROJECTS[i] = String.valueOf(myApp.projStoreTemp.ProjectList.get(i).PrjNO);
			}
			
			myApp.checkIncomExpense();

			// RenderPage must run before the swipe listener below and before the state restore,
			// because sv, edtProj and rdPersonal are only created inside loadLtotal.
			RenderPage();
			SetEventHandlers();
			
			sv.setOnTouchListener(new OnSwipeTouchListener() {

				public void onSwipeTop() {
				}
				// Swiping right saves the expense and leaves the page, as Back does.
				public void onSwipeRight() {
					myApp.ArchieveExpense();
					Projects.this.finish();
					overridePendingTransition(R.anim.right1, R.anim.right2);
				}
				// Swiping left follows the same rules as the Next button: stored projects must all
				// be complete, otherwise the personal flag must be set, otherwise an error is
				// shown.
				public void onSwipeLeft() {
					
					myApp.ArchieveExpense();
					if (myApp.incomExpItem.Projects.size() >0){
					
						if (!CheckProjComp()){
							DisplayError();
						}else{
							StartSummary();	
						}
					}else if (myApp.incomExpItem.PersonalExp){
						StartSummary();
					}else{
						DisplayErrNoProj();
					}

					overridePendingTransition(R.anim.left1, R.anim.left2);
				}
				public void onSwipeBottom() {
				}
			});

		    // The checkbox listener is already attached at this point. So restoring a saved true
		    // value changes the box from unchecked and fires that listener, which starts the
		    // summary.
		    if (savedInstanceState != null){
		    	edtProj.setText(savedInstanceState.getString("ProjectNo"));
		    	rdPersonal.setChecked(savedInstanceState.getBoolean("Personal"));
		    }
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	@Override
	 protected void onResume() {
		super.onResume();
		myApp = (MyApplication) getApplication();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Only a non-blank project number and a checked box are written. Keys that are missing
		// read back as null and false in onCreate.
		if (edtProj != null)
			if (edtProj.getText().toString().trim().length()>0)
				savedInstanceState.putString("ProjectNo", edtProj.getText().toString());
			
		if (rdPersonal != null)
			if (rdPersonal.isChecked())
				savedInstanceState.putBoolean("Personal", rdPersonal.isChecked());

	}  

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		if (edtProj != null)
			if (edtProj.length()>0)
				savedInstanceState.putString("ProjectNo", edtProj.getText().toString());
			
		if (rdPersonal != null)
			if (rdPersonal.isChecked())
				savedInstanceState.putBoolean("Personal", rdPersonal.isChecked());

	}
	
	@Override
	public void onRestart() { 

		super.onRestart();
		// The activity finishes and relaunches itself with the same intent, so the page is rebuilt
		// from the current state in myApp.
		myApp.PendingPage = Constants.PAGE_PROJECTS;
		myApp.GetPage();
		finish();
		startActivity(getIntent());
		
	}
	
	@Override
	@SuppressLint("SuspiciousIndentation")
	public void SetEventHandlers(){
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				myApp.ArchieveExpense();
				// A call to CheckProjComp must come before DisplayError, because it fills nproj
				// with the projects that DisplayError lists.
				if (myApp.incomExpItem.Projects.size() >0){

						if (!CheckProjComp()){
							DisplayError();
						}else{
							StartSummary();	
						}
				}else{
					if (myApp.incomExpItem.PersonalExp){
						StartSummary();
					}else{
						DisplayErrNoProj();
					}
				}

				overridePendingTransition(R.anim.left1, R.anim.left2);
			}
		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back records the new-expense page as pending and saves the expense before
				// finishing.
				myApp.PendingPage = Constants.PAGE_NEWEXPENSE;
				myApp.GetPage();
				myApp.ArchieveExpense();
				finish();
				overridePendingTransition(R.anim.right1, R.anim.right2);
            }
        });
		
	}
	
	protected void DisplayError(){
		AlertDialog.Builder diag = new AlertDialog.Builder(this);
        diag.setTitle("Warning");
        diag.setMessage("Enter Project Details:\n"+nproj);
        diag.setCancelable(false);
        final AlertDialog errorDialog = diag.create();
        errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {

        	}
        });
        errorDialog.show();
	}
	
	protected void DisplayErrNoProj(){
		AlertDialog.Builder diag = new AlertDialog.Builder(this);
        diag.setTitle("Warning");
        diag.setMessage("Please add Project/Projects or Select Unauthorized Expense");
        diag.setCancelable(false);
        final AlertDialog errorDialog = diag.create();
        errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {

        	}
        });
        errorDialog.show();
	}
	
	/**
	 * Walks every project of the current expense and returns false if any is not complete. Each
	 * incomplete key is added to nproj, which is reset first so that earlier runs leave no
	 * entries.
	 */
	protected boolean CheckProjComp(){
		nproj = "";
		boolean projectsComplete = true;
		Set<String> keys = myApp.incomExpItem.Projects.keySet();
		Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
	      String key = iterator.next();
	      if (!myApp.incomExpItem.Projects.get(key).complete){
	    	  projectsComplete = false;
	    	  nproj = nproj +"# "+key+"\n";
	      }
		}
		
		return projectsComplete;
		
	}
	
	/**
	 * Divides the expense total evenly over all stores. A null TotAMT is first filled from this
	 * page's totalAmt.
	 */
	private BigDecimal getStoreAmt(int storeCount){
		
	BigDecimal storeAmt = null;
	BigDecimal [] results;
	extraStoreCents = new BigDecimal("0");
	BigDecimal bStoreCnt = new BigDecimal(String.valueOf(storeCount));
	
	
	if (myApp.incomExpItem.TotAMT==null && totalAmt!=null)
		myApp.incomExpItem.TotAMT = totalAmt;
	
	// Splits TotAMT evenly over storeCount stores to the cent and keeps the leftover cents in
	// extraStoreCents. For example, 10.00 over 3 stores gives 3 remainder 1.00. That remainder times
	// 100, which is 100.00, over 3 gives 33 remainder 1.00. So each store gets 3.33 and
	// extraStoreCents is 0.01, which the caller adds to one store so the shares sum to 10.00. A
	// storeCount of zero throws ArithmeticException.
	results = new BigDecimal(String.valueOf(myApp.incomExpItem.TotAMT)).divideAndRemainder(bStoreCnt);

	if ((results[1].compareTo(bStoreCnt))==-1){
		BigDecimal [] centResults = results[1].multiply(new BigDecimal ("100")).divideAndRemainder(bStoreCnt);
		BigDecimal cents = centResults[0].divide(new BigDecimal("100"));
		storeAmt = results[0].add(cents);
		//Keep the cents that could not be split evenly.
		if ((centResults[1].compareTo(bStoreCnt))==-1){
			extraStoreCents = centResults[1].divide(new BigDecimal("100"));
		}
	}else if ((results[1].compareTo(bStoreCnt))==0){
		storeAmt = results[0];
	}
		
		return storeAmt;
	}
	
	/**
	 * Used by loadStoreAmtbyProj, which calls it once per store and reads extraStoreCents right
	 * after each call.
	 */
	private BigDecimal getStoreAmtbyProj(String projNo, int storeCount){
		
	BigDecimal storeAmt = null;
	BigDecimal [] results;
	extraStoreCents = new BigDecimal("0");
	BigDecimal bStoreCnt = new BigDecimal(String.valueOf(storeCount));
	
	// Same cent-level split as getStoreAmt, but of one project's ProjAmt over that project's own
	// stores. extraStoreCents is overwritten on every call.
	results = new BigDecimal(String.valueOf(myApp.incomExpItem.Projects.get(projNo).ProjAmt)).divideAndRemainder(bStoreCnt);

	if ((results[1].compareTo(bStoreCnt))==-1){
		BigDecimal [] centResults = results[1].multiply(new BigDecimal ("100")).divideAndRemainder(bStoreCnt);
		BigDecimal cents = centResults[0].divide(new BigDecimal("100"));
		storeAmt = results[0].add(cents);
		//Keep the cents that could not be split evenly.
		if ((centResults[1].compareTo(bStoreCnt))==-1){
			extraStoreCents = centResults[1].divide(new BigDecimal("100"));
		}
	}else if ((results[1].compareTo(bStoreCnt))==0){
		storeAmt = results[0];
	}
	
	return storeAmt;
	
	}
	
	protected void StartSummary(){
		
			// The summary page is recorded as pending before the split happens.
			myApp.PendingPage = Constants.PAGE_RECEIPTDETAILS;
			myApp.GetPage();
			int storeCount =0;
			myApp.checkIncomExpense();
			
			// The split runs only when stores exist. This keeps getStoreAmt from dividing by zero.
			if (!myApp.incomExpItem.PersonalExp){
				
				storeCount = getStoreCount();
				if (storeCount > 0){
					loadStoreAmt();
				}
	
			Intent cb = new Intent(Projects.this, ExpenseSummary.class);
			cb.putExtra("totAmt", totalAmt.toString());
			// CalculateBalAmt must run before BalanceAMT is read, so that the balance includes the
			// store amounts just assigned.
			myApp.CalculateBalAmt();
			cb.putExtra("BalanceAmt", myApp.incomExpItem.BalanceAMT.toString());
			cb.putExtra("PersonalExpense", false);
			cb.putExtra("projNo", projNo);
			cb.putExtra("merchant", merchant);
			cb.putExtra("IncompleteMode", true);
			cb.putExtra("ExpensedMode", false);
			startActivity(cb);
			overridePendingTransition(R.anim.left1, R.anim.left2);
			
			}else{
				// A personal expense skips every split and sends no balance or project number.
				Intent pe = new Intent(Projects.this, ExpenseSummary.class);
				pe.putExtra("PersonalExpense", true);
				pe.putExtra("IncompleteMode", true);
				pe.putExtra("ExpensedMode", false);
				pe.putExtra("merchant", merchant);
				pe.putExtra("totAmt", totalAmt.toString());
				startActivity(pe);
				overridePendingTransition(R.anim.left1, R.anim.left2);
			}

	}
	
	/**
	 * Splits each project's own ProjAmt over that project's stores. Within each project the last
	 * store in iteration order also gets the leftover cents, so the project's store amounts add up
	 * to its ProjAmt. Projects without stores are left unchanged.
	 */
	private void loadStoreAmtbyProj(){
		
		BigDecimal storeAmt = null;
		ProjectInstance tempProjInstance= null;
		StoreInstance tempStoreInstance = null;
		String projtemp, storetemp;
		int cntStoretemp = 0;
		
		Set<String> Projkeys = myApp.incomExpItem.Projects.keySet();
		Iterator<String> Projiterator = Projkeys.iterator();
		
		//Process Project Dictionary
		while(Projiterator.hasNext()){
	      String Projkey = Projiterator.next();
	      projtemp = Projkey;
	      tempProjInstance = myApp.incomExpItem.Projects.get(Projkey);
	      if (tempProjInstance.Stores.size()!=0){
	      //Process Store Dictionary
	      
		      Set<String> Storekeys = tempProjInstance.Stores.keySet();
		      Iterator<String> Storeiterator = Storekeys.iterator();
		      cntStoretemp = 0;
		      while(Storeiterator.hasNext()){
		         String Storekey = Storeiterator.next();
		         storetemp = Storekey;
		         tempStoreInstance = tempProjInstance.Stores.get(Storekey);
	
		         storeAmt = getStoreAmtbyProj(projtemp, tempProjInstance.Stores.size());
		         // cntStoretemp counts the stores already handled in this project. When it equals
		         // size minus one, this is the last store.
		         if (cntStoretemp == tempProjInstance.Stores.size()-1){
		        	tempStoreInstance.StoreAmt = storeAmt.add(extraStoreCents);
		         }else{
			        tempStoreInstance.StoreAmt = storeAmt;
		         }
		         tempProjInstance.Stores.put(storetemp, tempStoreInstance);	
		         cntStoretemp = cntStoretemp + 1;
		         
	        }
	      
	      }
	      myApp.incomExpItem.Projects.put(projtemp, tempProjInstance);
	      tempProjInstance = null;
	      tempStoreInstance = null;
		}

       myApp.ArchieveExpense();
	   // Both loadStoreAmtbyProj and loadStoreAmt end by saving and clearing the ProjAdd flag that
	   // Additem sets.
	   myApp.ProjAdd = false;
			
	}
	
	private void loadStoreAmt(){
	
		try{
			BigDecimal storeAmt = null;
			ProjectInstance tempProjInstance= null;
			StoreInstance tempStoreInstance = null;
			int cntStoretemp = 0;
			String projtemp, storetemp;
			
			// getStoreCount counts only stores, so projects without stores are not part of this
			// divisor.
			BigDecimal totalStores = new BigDecimal(String.valueOf(getStoreCount()));
			// All stores of all projects share the transaction total equally. getStoreAmt also
			// sets extraStoreCents, which is read in the loop below.
			storeAmt = getStoreAmt(totalStores.intValue());
			
			Set<String> Projkeys = myApp.incomExpItem.Projects.keySet();
			Iterator<String> Projiterator = Projkeys.iterator();
			
			int cntProjtemp = 0;
			//Process Project Dictionary
			while(Projiterator.hasNext()){
		      String Projkey = Projiterator.next();
		      projtemp = Projkey;
		      tempProjInstance = myApp.incomExpItem.Projects.get(Projkey);
		      if (tempProjInstance.Stores.size()!=0){
		      //Process Store Dictionary
		      
			      Set<String> Storekeys = tempProjInstance.Stores.keySet();
			      Iterator<String> Storeiterator = Storekeys.iterator();
			      cntStoretemp = 0;
			      while(Storeiterator.hasNext()){
			         String Storekey = Storeiterator.next();
			         storetemp = Storekey;
			         tempStoreInstance = tempProjInstance.Stores.get(Storekey);
		
			         // Only the first project in iteration order gets extraStoreCents, and then
			         // only on its last store. Stores in later projects all get the plain share.
			         if ((cntProjtemp == 0)){
			        	 if (cntStoretemp == tempProjInstance.Stores.size()-1){
			        		 tempStoreInstance.StoreAmt = storeAmt.add(extraStoreCents);
			        	 }else{
			        		 tempStoreInstance.StoreAmt = storeAmt;
			        	 }
					 tempProjInstance.Stores.put(storetemp, tempStoreInstance);	
			         }else{
			        	 // For later projects the amount is set on the fetched StoreInstance, but
			        	 // it is not put back into Stores.
			        	 tempStoreInstance.StoreAmt = storeAmt;
			         }
					 cntStoretemp = cntStoretemp + 1;
			         
		        }
		      
		      }else{
		    	// A project without stores takes one store share as its ProjAmt, the first one
		    	// plus extraStoreCents.
		    	if (cntProjtemp == 0){
		    		tempProjInstance.ProjAmt = storeAmt.add(extraStoreCents);
		    	}else{
		    		tempProjInstance.ProjAmt = storeAmt;
		    	}
		      }
		      cntProjtemp = cntProjtemp + 1;
		      myApp.incomExpItem.Projects.put(projtemp, tempProjInstance);
		      tempProjInstance = null;
		      tempStoreInstance = null;
			}
	
	
           myApp.ArchieveExpense();
		   myApp.ProjAdd = false;
		   
		}catch(Exception ex){
			ex.printStackTrace();
		}		

	}
	
	/**
	 * Adds up the store counts of all projects of the current expense, and skips any project whose
	 * Stores map is null.
	 */
	private int getStoreCount(){
		ProjectInstance tempProjInstance= null;
		int totalStores = 0;
		
		Set<String> Projkeys = myApp.incomExpItem.Projects.keySet();
		Iterator<String> Projiterator = Projkeys.iterator();
				
		while(Projiterator.hasNext()){
			
		  String Projkey = Projiterator.next();
	      tempProjInstance = myApp.incomExpItem.Projects.get(Projkey);
	      
	      if (tempProjInstance.Stores != null)
	    	  totalStores = totalStores + tempProjInstance.Stores.size();
		
		 }
		  return totalStores;
	}
	
	private void RenderPage(){

		AddHeaderInfo();
		// pfill is shared by Ltotal and the scroll view, so both fill their parent.
		pfill =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		LayoutContent.setPadding(5, 0, 5, 10);
		Ltotal = new LinearLayout(this);
		Ltotal.setOrientation(LinearLayout.VERTICAL);
		Ltotal.setLayoutParams(pfill);
		Ltotal.setBackgroundResource(myApp.DrawInnerBackground);
		// loadLtotal creates LProjects, LPersonal and rdPersonal, so the invalidate calls below
		// only work after it has run.
		loadLtotal();
		LayoutContent.addView(Ltotal);
		LayoutContent.invalidate();
		LProjects.invalidate();
		LPersonal.invalidate();
		rdPersonal.invalidate();

	}

	private void AddHeaderInfo(){
		LinearLayout Lhead = new LinearLayout(this);
		Lhead.setOrientation(LinearLayout.VERTICAL);
		TextView tvhead = new TextView(this);
		// Formats the total as currency for the device's default locale. For example, 12.5 in a US
		// locale shows as $12.50 after the merchant name and a dash.
		NumberFormat formatter = NumberFormat.getCurrencyInstance();
		BigDecimal amt = new BigDecimal(String.valueOf(totalAmt));
		String tot = formatter.format(amt);

		tvhead.setText(merchant+"-" +tot);
		tvhead.setGravity(Gravity.CENTER);
		tvhead.setTextColor(Color.WHITE);
		tvhead.setTextSize(16);

		Lhead.addView(tvhead);		
		LayoutHeader.addView(Lhead, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	
	}
	
	private void loadLtotal(){

		myApp.checkIncomExpense();
		//Project Transaction
		LaddProject = new LinearLayout(this);
		LaddProject.setOrientation(LinearLayout.HORIZONTAL);
		LaddProject.setPadding(20, 30, 20, 30);
		// The weights 0.6, 0.1 and 0.3 of the field, spacer and button add up to this weight sum
		// of 1.
		LaddProject.setWeightSum(1);
		
		edtProj = new AutoCompleteTextView(this);
		edtProj.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.edit_text));
		edtProj.setTextColor(Color.BLACK);
		// With a threshold of 1, suggestions from PROJECTS appear after the first typed digit.
		edtProj.setThreshold(1);
		edtProj.setPadding(10, 0, 0, 0);
		edtProj.setInputType(InputType.TYPE_CLASS_NUMBER);
		edtProj.setHint("Enter Project");
		edtProj.setHintTextColor(Color.BLACK);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, PROJECTS);
        edtProj.setAdapter(adapter);
        edtProj.setValidator(new Validator());
		LinearLayout.LayoutParams lpProj = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.6f);
		edtProj.setLayoutParams(lpProj);

		
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	edtProj.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
          }

		TextView vwhide = new TextView(this);
		LinearLayout.LayoutParams lpvwhide = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,0.1f);
		vwhide.setLayoutParams(lpvwhide);
		
		btnAdd = new Button(this);
		btnAdd.setText("Add");
		btnAdd.setTextColor(Color.WHITE);
		btnAdd.setBackgroundResource(myApp.DrawButtonSmallLight9);
		LinearLayout.LayoutParams lpbtnAdjustProj = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f);
		btnAdd.setLayoutParams(lpbtnAdjustProj);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing Add clears the personal flag and hides the checkbox after Additem runs.
				Additem();
				myApp.incomExpItem.PersonalExp = false;
				HidePersonal();
			}
		});

		LaddProject.addView(edtProj);
		LaddProject.addView(vwhide);
		LaddProject.addView(btnAdd);
		
		LPersonal = new LinearLayout(this);
		LPersonal.setOrientation(LinearLayout.VERTICAL);
		LPersonal.setPadding(20, 0, 20, 30);
		
		rdPersonal = new CheckBox(this);
		// The box's state is set here, before its listener is attached, so building the page does
		// not start the summary.
		if (myApp.incomExpItem.PersonalExp)
			rdPersonal.setChecked(true);
		else
			rdPersonal.setChecked(false);

		rdPersonal.setText("Unauthorized Expenses");
		rdPersonal.setTextColor(Color.GRAY);
		rdPersonal.setTextSize(22);

		//Add Click Listener for Edit Text field
		edtProj.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rdPersonal.setChecked(false);
			}
		});
		
		//Add listener for the personal expense checkbox
		rdPersonal.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
            
            // Checking the box marks the expense as personal, saves it and goes straight to the
            // summary. Unchecking it only clears the flag and saves.
            if (isChecked)
            	{
                       myApp.incomExpItem.PersonalExp = true;
                       myApp.ArchieveExpense();
                       StartSummary();
            	}
                else
                	{
                   		myApp.incomExpItem.PersonalExp = false;
                   		myApp.ArchieveExpense();
                   		
                	}
                    
              }
        });
		
		// Once any project exists, the personal option is hidden.
		if ((myApp.incomExpItem.Projects.size() >0) || (myApp.incomExpItem.Projects==null) ){
			HidePersonal();
		}
			
		LPersonal.addView(rdPersonal);
		
		GradientDrawable g = new GradientDrawable();
		g.setColor(Color.BLACK);
		g.setCornerRadius(10);
		g.setStroke(5, Color.DKGRAY);
		sv = new ScrollView(this);
		sv.setLayoutParams(pfill);
		sv.setPadding(10, 30, 10, 30);
		sv.setBackgroundDrawable(g);
		
		LProjects = new LinearLayout(this);
		LProjects.setOrientation(LinearLayout.VERTICAL);

		LoadExistingProj();	
		sv.addView(LProjects);

		// The scroll view stays hidden while there are no project rows. Additem makes it visible
		// again.
		if (LProjects.getChildCount() ==0)
			sv.setVisibility(View.GONE);

		Ltotal.addView(LaddProject);
		Ltotal.addView(LPersonal);
		Ltotal.addView(sv);

	}
	
	
	public void ShowPersonal(){
		rdPersonal.setChecked(myApp.incomExpItem.PersonalExp);
			rdPersonal.setVisibility(View.VISIBLE);
			LPersonal.setVisibility(View.VISIBLE);
			LPersonal.invalidate();
	}
	
	private void HidePersonal(){
		rdPersonal.setVisibility(View.GONE);
		LPersonal.setVisibility(View.GONE);
	}
	
	/**
	 * Loads this transaction's stored expense into myApp.incomExpItem and adds one Projectitem row
	 * for each project. Complete projects get an empty label and gold text, and the rest show
	 * "Enter Details" in white.
	 */
	private void LoadExistingProj(){
		myApp.checkIncomExpense();
		if ((myApp.objIncom!=null)&&(myApp.objIncom.inCompEx.containsKey(tranId))){
			myApp.incomExpItem = myApp.objIncom.inCompEx.get(tranId);
			Set<String> keys = myApp.incomExpItem.Projects.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
		      String key = iterator.next();
		      String cmplt = "Enter Details";
		      int entcol = Color.WHITE;
		      if (myApp.incomExpItem.Projects.get(key).complete){
		    	  cmplt = "";
		    	  entcol = Color.parseColor("#FFD700");
		      }
		    	  LProjects.addView(new Projectitem(this, key, cmplt, LProjects, key, totalAmt, myApp.incomExpItem.Projects.get(key).ProjAmt, entcol));
		      }
		}
	}

	/**
	 * Adding runs these checks in order: the field must not be empty (CheckNumber), the number
	 * must be in PROJECTS (Validator), and it must not already be listed (CheckDulicate). Only
	 * then is a row added and the project stored.
	 */
	protected void Additem(){
	 	 
	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	 imm.hideSoftInputFromWindow(edtProj.getWindowToken(), 0);
	 
	 if (CheckNumber(edtProj))
	 {
		 // performValidation replaces text that fails isValid with fixText's empty string. For an
		 // unknown number, the isValid check below then sees "" and fails.
		 edtProj.performValidation();
		 Validator check = (Validator)edtProj.getValidator();
		 boolean isValid = check.isValid(edtProj.getText().toString());
		 
		 if (isValid){
			 
			 if (!CheckDulicate(edtProj))
			 {
				   sv.setVisibility(View.VISIBLE);
				   // getProjAmt must run before AddProject, because it sets the extraCents value
				   // that is passed along there. Projects that already exist keep their earlier
				   // amounts here.
				   BigDecimal projectAmt = getProjAmt(false);
				   LProjects.addView(new Projectitem(this, edtProj.getText().toString(), "Enter Details", LProjects, edtProj.getText().toString(), totalAmt, projectAmt, Color.WHITE));
				   String pnum = edtProj.getText().toString();
				   edtProj.setHint("Enter Project");
				   edtProj.setText("");
				   edtProj.invalidate();
				   Log.d("Projects","tracer tranId: "+ tranId);
				   myApp.AddProject(pnum, tranId, totalAmt, projectAmt, extraCents);
				   
				   myApp.ProjAdd = true;
				   myApp.incomExpItem.PersonalExp = false;
				   myApp.ArchieveExpense();
			 
			 }else{
				// A single alert object is reused for both warnings. Calling setButton again
				// replaces the OK button instead of adding one.
				if (alert == null)
					alert = new AlertDialog.Builder(this).create();
				alert.setTitle("Warning");
				alert.setMessage("Project Number already added");
				alert.setCancelable(false);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				
				}
				});
				alert.show();
			 }
			 
		 }else{
			if (alert == null)
				alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Warning");
			alert.setMessage("Project Number does not exist");
			alert.setCancelable(false);
			alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			
			}
			});
			alert.show();

		 }
	 }	
	}

	class Validator implements AutoCompleteTextView.Validator
	{
	 @Override
	public boolean isValid(CharSequence text)
	{
	 // binarySearch needs a sorted array, so PROJECTS is sorted in place on every check. A match
	 // must equal a project number exactly.
	 Arrays.sort(PROJECTS);
	 if (Arrays.binarySearch(PROJECTS, text.toString())>=0)
	 return true;
	 else
	 return false;
	}

	@Override
	public CharSequence fixText(CharSequence invalidText)
	{
	return "";
	}
	}
	
	/**
	 * Returns the even share of the total per project and sets extraCents to the leftover cents.
	 * When recalc is false the count is raised by one for the project about to be added. For
	 * example, a total of 100.00 with two stored projects is split 3 ways: 33 remainder 1.00, then
	 * 100.00 over 3 gives 33 remainder 1.00, so the share is 33.33 and extraCents is 0.01. With no
	 * stored projects, the share is the whole total and extraCents stays 0.
	 */
	private BigDecimal getProjAmt(boolean recalc){
		
		BigDecimal projectAmt = null;
		BigDecimal [] results;
		int projectCount = 0;
		extraCents = new BigDecimal("0");
		
		myApp.checkIncomExpense();
		
		if (myApp.objIncom.inCompEx.get(tranId).Projects.size()==0)
			projectAmt = totalAmt;
		else{
			projectCount = myApp.objIncom.inCompEx.get(tranId).Projects.size();
			if (!recalc){
				projectCount = projectCount + 1;
			}
		
			BigDecimal bProjCnt = new BigDecimal(String.valueOf(projectCount));
			results = new BigDecimal(String.valueOf(totalAmt)).divideAndRemainder(bProjCnt);
			if ((results[1].compareTo(bProjCnt))==-1){
				BigDecimal [] centResults = results[1].multiply(new BigDecimal ("100")).divideAndRemainder(bProjCnt);
				BigDecimal cents = centResults[0].divide(new BigDecimal("100"));
				projectAmt = results[0].add(cents);
				if ((centResults[1].compareTo(bProjCnt))==-1){
					extraCents = centResults[1].divide(new BigDecimal("100"));
				}
			}else if ((results[1].compareTo(bProjCnt))==0){
				projectAmt = results[0];
			}
		}		
	return projectAmt;
	}
	
	public void ChangePage(String projectNo, BigDecimal projamt){
		
		myApp.PendingPage = Constants.PAGE_PROJECTDETAIL;
		myApp.GetPage();

		Intent cb = new Intent(Projects.this, ProjectDetails.class);
		cb.putExtra("projNo", projectNo);
		// The amount goes in the intent as a Serializable BigDecimal, so it must be read back the
		// same way.
		cb.putExtra("projAmt", projamt);
		startActivity(cb);
		overridePendingTransition(R.anim.left1, R.anim.left2);
		
	}
	
	/**
	 * Compares the entry against the project numbers of the rows already shown, ignoring case.
	 * Every child of LProjects is cast to Projectitem.
	 */
	private boolean CheckDulicate(AutoCompleteTextView edtxt){
		//Child Element : Projectitem
		Projectitem projitem;
		Boolean bduplicate = false;
		
		for (int i =0; i < LProjects.getChildCount(); i++){
			projitem = (Projectitem) LProjects.getChildAt(i);
			if (projitem.getProjectNo().equalsIgnoreCase(edtxt.getText().toString())){
				bduplicate = true;
				break;
			}
		}
		
		return bduplicate;
	}
	
	/**
	 * Checks only that the field is not empty. An empty field shows a warning and returns false,
	 * and this replaces the shared alert with a new dialog.
	 */
	protected Boolean CheckNumber(AutoCompleteTextView edtxt){
		
		Boolean bvalid = false;
		
		if (edtxt.getText().toString().isEmpty())
		{
			alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Warning");
			alert.setMessage("Please enter Project Number");
			alert.setCancelable(false);
			alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			//dismiss dialog
			}
			});
			alert.show();
		}else
			bvalid = true;
		
		return bvalid;
	}
	
	public void DeleteProj(String projectNo){
		myApp.deleteProj(projectNo, this.tranId);
	}
	
	/**
	 * Splits the total evenly over the projects already stored. The last project in iteration
	 * order also gets extraCents, so the amounts add up to the total. The expense is saved after
	 * each update, and loadStoreAmt then spreads the total over the stores.
	 */
	private void RecalcProjAmt(){
		BigDecimal projectAmt = getProjAmt(true);
		int cr= 0;
		ProjectInstance tempProjInstance= null;
		if (myApp.incomExpItem.Projects.size() >0){
			Set<String> keys = myApp.incomExpItem.Projects.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()){
		      String key = iterator.next();
		      tempProjInstance = myApp.incomExpItem.Projects.get(key);
		      if (cr ==myApp.incomExpItem.Projects.size()-1){
		    	  tempProjInstance.ProjAmt = projectAmt.add(extraCents);
		      }else{
		    	  tempProjInstance.ProjAmt = projectAmt;
		      }
		      myApp.incomExpItem.Projects.put(key, tempProjInstance);
		      myApp.ArchieveExpense();

		      cr = cr+1;
		      
			}
			loadStoreAmt();
				
		}
	}
	
}
