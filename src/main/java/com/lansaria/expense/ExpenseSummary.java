/*
 * Shows one expense transaction as a scrolling list of project and store rows, under a header with
 * the merchant, the balance and the total, and lets the user complete it, view or add images, or
 * leave. onCreate reads the mode flags and amounts from the launching Intent. RenderPage then
 * builds the header, rows and bottom buttons, and SetEventHandlers wires those buttons.
 * IncompleteMode selects myApp.incomExpItem as the data source; otherwise ExpensedMode picks the
 * expensed store, and the remaining case reads the completed store. Completing an expense needs at
 * least one image and, unless it is personal, a zero balance; the expense is then dropped from the
 * incomplete store, the store is written to file and the document folder is moved.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.ProjectInstance;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansaria.expense.classes.ExpenseSummaryItem;
import com.lansaria.expense.classes.OnSwipeTouchListener;
import com.lansaria.expense.classes.Constants;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Hashtable;

public class ExpenseSummary extends PageTemplate {
    /**
     * projNo and BalanceAmt are only filled for non-personal expenses, so both stay null when
     * PersonalExpense is true.
     */
    String projNo, merchant;
    BigDecimal totAmt, BalanceAmt;
    Hashtable<Integer, ProjectInstance> projects;
    ScrollView sv;
    /**
     * Wherever both flags are tested, IncompleteMode is checked first, so ExpensedMode only
     * matters when IncompleteMode is false.
     */
    boolean IncompleteMode, ExpensedMode;
    boolean PersonalExpense;
    Button btnAddProj,btnComplete;
    Button btnAddCameraImage, btnAddGalleryImage,btnViewImage;
    TextView txtCalc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);	
			Log.d("ExpenseSummary", "devlog ExpenseSummary onCreate");
			Intent intent = getIntent();
			// getExtras() is used without a null check; any exception in onCreate is caught at the
			// end and printed, leaving the page partly built.
			IncompleteMode =  intent.getExtras().getBoolean("IncompleteMode");
			merchant = intent.getExtras().getString("merchant");
			myApp.mode = "RDetails";
			ExpensedMode = intent.getExtras().getBoolean("ExpensedMode");
				// In incomplete mode ArchieveExpense is called on entry, after mode has been set
				// to "RDetails" just above.
				if (IncompleteMode)
					myApp.ArchieveExpense();
			
			String s = intent.getExtras().getString("totAmt");
			// The total arrives as a String and is parsed into a BigDecimal; a missing or
			// malformed value throws here, and the catch below then skips RenderPage and
			// SetEventHandlers.
			totAmt = new BigDecimal(s);
			PersonalExpense = intent.getExtras().getBoolean("PersonalExpense");
			if(!PersonalExpense){		
				projNo = intent.getExtras().getString("projNo");
				s = intent.getExtras().getString("BalanceAmt");	
				BalanceAmt = new BigDecimal(s);
			}		
	 
			// RenderPage must come first: it creates the buttons that SetEventHandlers attaches
			// listeners to, and the ScrollView sv that the swipe listener below is set on.
			RenderPage();
			SetEventHandlers();	
			
	 		// A right swipe behaves like leaving the page and archives the expense first in
	 		// incomplete mode; vertical swipes page the scroll view, with an upward swipe
	 		// scrolling down and a downward swipe scrolling up.
	 		sv.setOnTouchListener(new OnSwipeTouchListener() {
	 		public void onSwipeRight() {
	 		    	if(IncompleteMode){
			 			myApp.mode = "RDetails";
			 			myApp.ArchieveExpense();
	 		    	}
		 			finish();
		 			overridePendingTransition(R.anim.right1, R.anim.right2);
	 		    }
	 
	 		    public void onSwipeLeft() {
	 		    }
	 		    public void onSwipeBottom() {
	 		    	sv.pageScroll(ScrollView.FOCUS_UP); 
	 		    }
	 		    public void onSwipeTop() {
	 		    	sv.pageScroll(ScrollView.FOCUS_DOWN); 	 		    	 		    	 		    	  
	 		    }	 		    
			});
			
		} catch (Exception e) {e.printStackTrace();}	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void SetEventHandlers(){
		// Only the buttons that RenderPage created for the current mode get listeners: Camera,
		// Gallery and Complete in incomplete mode, View Image otherwise.
		if(IncompleteMode){
			btnAddCameraImage.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowImageViewer(true);
				}
			});		
			
			btnAddGalleryImage.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The gallery path always opens ViewImages in incomplete mode and adds the
					// OpenGallery flag, which the camera path does not set.
					myApp.PendingPage = Constants.PAGE_VIEWIMAGES;
					myApp.GetPage();				
					Intent intent = new Intent(ExpenseSummary.this, ViewImages.class);	
					intent.putExtra("IncompleteMode", true);
					intent.putExtra("ExpensedMode", ExpensedMode);
					intent.putExtra("OpenGallery", true);
					startActivity(intent);				
					overridePendingTransition(R.anim.c, R.anim.d);					
				}
			});
			
			btnComplete.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For a non-personal expense with no projects, nothing happens on a Complete
					// tap, not even a colour change.
					if (!PersonalExpense){
						if (!myApp.incomExpItem.Projects.isEmpty()){			
							// compareTo ignores scale, so a balance of 0.00 counts as zero here,
							// whereas BigDecimal.equals would treat it as different from ZERO.
							if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO)==0 && myApp.incomExpItem.Projects.size()>0){	
								// CheckImage refreshes and stores the image count as a side
								// effect; when it returns false, the two image buttons turn red to
								// show that an image is needed.
								if(CheckImage()){
									myApp.checkcomExpense();
									// The expense is marked complete and removed from the
									// incomplete map, and the map is written to file before its
									// documents are moved.
									myApp.objIncom.inCompEx.remove(myApp.transID);
									myApp.parser.writeIncomExpensetoFile(myApp.objIncom,myApp.FincomExpense );
									// myApp.logoff is true only while MoveDocuments runs in this
									// branch; the personal branch below leaves it unchanged.
									myApp.logoff = true;
									MoveDocuments();
									myApp.logoff = false;
									myApp.PendingPage = Constants.PAGE_MAINMENU;
									myApp.GetPage();
									Intent intent = new Intent(ExpenseSummary.this, MainMenu.class);
									startActivity(intent);	
								
								}else{
									btnAddCameraImage.setTextColor(Color.RED);
									btnAddGalleryImage.setTextColor(Color.RED);	
									LayoutContent.invalidate();
								}
							}else{
								// A nonzero balance only turns the balance text red; the expense
								// stays incomplete.
								txtCalc.setTextColor(Color.RED);
							}
						}
					}else{
						// Personal expenses skip the project and balance rules; only the image
						// requirement applies.
						if(CheckImage()){
							myApp.checkcomExpense();
							myApp.objIncom.inCompEx.remove(myApp.transID);
							myApp.parser.writeIncomExpensetoFile(myApp.objIncom,myApp.FincomExpense );
							MoveDocuments();
							myApp.PendingPage = Constants.PAGE_MAINMENU;
							myApp.GetPage();
							Intent intent = new Intent(ExpenseSummary.this, MainMenu.class);
							startActivity(intent);
						}else{
							btnAddCameraImage.setTextColor(Color.RED);
							btnAddGalleryImage.setTextColor(Color.RED);	
							LayoutContent.invalidate();
						}				
					}
				}
			});
		}
		else{
			btnViewImage.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShowImageViewer(false);
				}
			});
		}
		
		
		btnBack.setOnClickListener(new Button.OnClickListener() {		
			@Override
			public void onClick(View v) {

				// Return to the previous page depending on the mode
				if(IncompleteMode){
					// Incomplete mode returns to the projects page and archives again; the other
					// two modes return to their own lists.
					myApp.PendingPage = Constants.PAGE_PROJECTS;
					myApp.GetPage();
					myApp.mode = "RDetails";
					myApp.ArchieveExpense();
				}else
					if(ExpensedMode){
						myApp.PendingPage = Constants.PAGE_EXEXPENSE;
						myApp.GetPage();	
					}else{
						myApp.PendingPage = Constants.PAGE_COMEXPENSE;
						myApp.GetPage();
					}	
				finish();
				overridePendingTransition(R.anim.right1, R.anim.right2);
			}
	    });		
		
		
	}
	/**
	 * Returns true only when the refreshed image count is above zero; any exception while counting
	 * or archiving yields false.
	 */
	protected boolean CheckImage(){
		boolean isCompleted = false;
		try{
			myApp.incomExpItem.ImageCount = myApp.getImageCount();
			// ArchieveExpense runs after the new count is stored on incomExpItem, so it sees the
			// updated ImageCount.
			myApp.ArchieveExpense();	
			if(myApp.incomExpItem.ImageCount > 0 )
				isCompleted = true;
		}catch(Exception ex){}
		return isCompleted;
	}
	protected void MoveDocuments(){
		// Folders are per user and per transaction: "@" is replaced by myApp.User and transID is
		// appended, so the same transaction moves from the IDocuments folder to the matching
		// CDocuments folder.
		String IPath ="/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) +myApp.transID + '/';  
		File ISource =  new File(IPath); 
		String CPath ="/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) +myApp.transID + '/';  
		File CSource =  new File(CPath);
				
				// mkdirs is called before renameTo so that the destination path exists when the
				// rename runs.
				if (!CSource.exists())
					CSource.mkdirs();
					
				ISource.renameTo(CSource);
				// A .nomedia file in a folder tells the Android media scanner not to index its
				// images in gallery apps.
				File f = new File(CSource.getAbsolutePath() + "/.nomedia");		  
				  if(!f.exists()) {
				          
				      try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				  }  
	}
	/**
	 * Relaunches this activity with the current total and a balance refreshed by
	 * checkIncomExpense; no mode flags are passed, so getBoolean reads false for each of them in
	 * the new instance.
	 */
	protected void StartSummaryDetails(){
		myApp.PendingPage = Constants.PAGE_SUMMARY;
		myApp.GetPage();
		myApp.checkIncomExpense();
		Intent intent = new Intent(ExpenseSummary.this, ExpenseSummary.class);
		intent.putExtra("totAmt", totAmt.toString());
		intent.putExtra("BalanceAmt", myApp.incomExpItem.BalanceAMT.toString());
		intent.putExtra("projNo", projNo);
		intent.putExtra("merchant", merchant);
		startActivity(intent);	
		 overridePendingTransition(R.anim.left1, R.anim.left2);   
	}
	
	
	
	
	
	public void ChangePage(int tranId, int index, String Merchant, BigDecimal totalAmt){
		myApp.PendingPage = Constants.PAGE_PROJECTS;
		myApp.GetPage();
		// totalAmt is put as a BigDecimal, which the Intent carries as a Serializable extra rather
		// than as the String form used elsewhere here.
		Intent intent = new Intent(ExpenseSummary.this, Projects.class);
		intent.putExtra("tranId", tranId);
		intent.putExtra("index", index);
		intent.putExtra("Merchant", Merchant);
		intent.putExtra("totalAmt", totalAmt);
		startActivity(intent);	
		 overridePendingTransition(R.anim.left1, R.anim.left2);    
	}
	
	/**
	 * The parameter shadows the IncompleteMode field; the value passed in, not the field, reaches
	 * ViewImages.
	 */
	public void ShowImageViewer(boolean IncompleteMode){
			StartViewImages(IncompleteMode);
	}
	
	private void StartViewImages(boolean IncompleteMode) {
		//Open viewImage class
		myApp.PendingPage = Constants.PAGE_VIEWIMAGES;
		myApp.GetPage();				
		Intent intent = new Intent(ExpenseSummary.this, ViewImages.class);
		intent.putExtra("IncompleteMode", IncompleteMode);
		intent.putExtra("ExpensedMode", ExpensedMode);
		
		startActivity(intent);			
		
		overridePendingTransition(R.anim.c, R.anim.d);

		
	}
	
	public void RenderPage(){
			AddHeaderInfo();
		sv = new ScrollView(this);
		LinearLayout rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		loadLtotal(rows);
		// Rows go into a vertical LinearLayout inside the ScrollView, because a ScrollView can
		// hold only one direct child.
		sv.addView(rows,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		LayoutContent.addView(sv,new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		if(IncompleteMode){
			btnAddCameraImage = AddBottomButton(btnAddCameraImage, "Camera", 0, false);
			btnAddGalleryImage = AddBottomButton(btnAddGalleryImage, "Gallery", 0, false);
			// The Complete button is given the image count for the current transaction's TID as
			// its extra value.
			btnComplete = AddBottomButton(btnComplete, "Complete", myApp.getImageCount(myApp.incomExpItem.TID), true);
			btnAddCameraImage.setTextColor(Color.WHITE);
			btnAddGalleryImage.setTextColor(Color.WHITE);		
			btnComplete.setTextColor(Color.WHITE);
			if(!PersonalExpense){
				// For non-personal expenses, Complete starts disabled unless the balance is
				// exactly zero; personal expenses always start enabled.
				if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO)!=0){
					btnComplete.setEnabled(false);
					btnComplete.setClickable(false);
				}else{
					btnComplete.setEnabled(true);
					btnComplete.setClickable(true);
				}
			}
			else{
				btnComplete.setEnabled(true);
				btnComplete.setClickable(true);
			}	
		}
		else
		{
			// Completed mode shows the stored image count; expensed mode counts the jpg files
			// actually present.
			if(!ExpensedMode)
				btnViewImage = AddBottomButton(btnViewImage, "View Image", 1, 1, 100, myApp.comExpItem.ImageCount);
			else{
				// For example, 2 jpg files found with 3 recorded shows "2/3"; if the folder does
				// not exist, it shows "0/3".
				int totImgCount  = myApp.ExExpItem.ImageCount, CurImageCount = 0;	
				String ImageCount = "";
				File Docs =  new File("/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@", myApp.User) +myApp.transID + "/");
				if (Docs.exists()){
					File[] fmyImages = myApp.parser.listjpgFiles(Docs);
					 CurImageCount = fmyImages.length;
					 ImageCount = String.valueOf(CurImageCount) + "/" + String.valueOf(totImgCount);
				}else
					ImageCount = "0/" + String.valueOf(totImgCount);
				
				btnViewImage = AddBottomButton(btnViewImage, "View Image", 1, 1, 100, ImageCount);

			}			
		}
	}
	private void AddHeaderInfo(){
		// checkIncomExpense runs before BalanceAMT is read below, so the header reflects the
		// current incomplete data.
		if(IncompleteMode)
			myApp.checkIncomExpense();
		LinearLayout l = new LinearLayout(this);
		l.setOrientation(LinearLayout.VERTICAL);     
		
		TextView txtMerchant = new TextView(this);
		txtMerchant.setText(merchant);
		txtMerchant.setGravity(Gravity.CENTER);
		txtMerchant.setTextColor(Color.WHITE);
		txtMerchant.setTextSize(16);

		l.addView(txtMerchant, new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));  
		
		
		LinearLayout lTotals = new LinearLayout(this);
		lTotals.setOrientation(LinearLayout.HORIZONTAL);     
		lTotals.setWeightSum(1f);
		lTotals.setPadding(10, 0, 0, 0);
		
		if(!PersonalExpense){
			if(IncompleteMode){
				txtCalc = new TextView(this);
				// A zero balance gets the same colour as the total; a negative one is wrapped in
				// parentheses, and since toString keeps the sign, -5.00 displays as "Balance
				// ($-5.00)".
				if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO) == 0){
					txtCalc.setTextColor(0xffffd700);	
					txtCalc.setText("Balance $"+ myApp.incomExpItem.BalanceAMT.toString());
				}
				else{
					txtCalc.setTextColor(Color.WHITE);
					if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO) == -1)
						txtCalc.setText("Balance  ($"+ myApp.incomExpItem.BalanceAMT.toString() + ")");
					else
						txtCalc.setText("Balance $"+ myApp.incomExpItem.BalanceAMT.toString());
				}
					
				txtCalc.setGravity(Gravity.LEFT);
				// Width 0 with weight 0.5 against the weightSum of 1 gives the balance and total
				// half the row each.
				txtCalc.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
				lTotals.addView(txtCalc);
			}

			TextView tv = new TextView(this);
			// The total uses the device locale's currency format, while the balance text always
			// uses a literal "$".
			tv.setText("Total " + NumberFormat.getCurrencyInstance().format(totAmt));
			tv.setGravity(Gravity.RIGHT);
			tv.setTextColor(0xffffd700);
			tv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.5f));
			lTotals.addView(tv);    
		}
		LayoutHeader.addView(l);  
		LayoutHeader.addView(lTotals);       		

	}
	 /**
	  * Adds one row per store of each project, or a single row with an empty store for a project
	  * without stores; ctr numbers the rows in order. A personal expense gets a single
	  * "Unauthorized Expense" row with a null amount.
	  */
	 private void loadLtotal(LinearLayout ly){
		 try{
			 	int ctr= 0;
			 	 if(IncompleteMode){
					if(!PersonalExpense){
						myApp.checkIncomExpense();	
						for (String ItemKey : myApp.incomExpItem.Projects.keySet())
				        {
							ProjectInstance proj = myApp.incomExpItem.Projects.get(ItemKey);
							if(proj.Stores.size()!=0)
								for (String storeKey : proj.Stores.keySet())
								{
									// The boolean argument is true only for rows built in
									// incomplete mode.
									ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  proj.ProjNo,  storeKey,proj.ProjAmt ,myApp, true, ctr, ExpensedMode);
									 ly.addView(lStoreDet);
									 ctr = ctr + 1;
								}
							else{
								 // Project without stores gets a single row
								 ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,   proj.ProjNo,  "",proj.ProjAmt ,myApp, true, ctr, ExpensedMode);
								 ly.addView(lStoreDet);
								 ctr = ctr + 1;
							}
								 
				        }
					}else
					{
						ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  "Unauthorized Expense", "", null ,myApp, true, 0, ExpensedMode);   
						 ly.addView(lStoreDet);
					}
				}		
				else{
					if(!ExpensedMode){
						if(!PersonalExpense){
							myApp.loadcomExpense();
							// If the transaction is not in the completed store, no rows are added
							// and the list stays empty.
							if (myApp.objComp.inCompEx.containsKey(myApp.transID))	{
								myApp.comExpItem = myApp.objComp.inCompEx.get(myApp.transID);
								for (String ItemKey : myApp.comExpItem.Projects.keySet())
						        {	
									ProjectInstance proj = myApp.comExpItem.Projects.get(ItemKey);
									if(proj.Stores.size()!=0)
										for (String storeKey : proj.Stores.keySet())
										{
											 ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  proj.ProjNo,  storeKey,proj.ProjAmt ,myApp, false, ctr, ExpensedMode);   
											 ly.addView(lStoreDet);
											 ctr = ctr + 1;
										}
									else{
											ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  proj.ProjNo,  "",proj.ProjAmt ,myApp, false, ctr, ExpensedMode);   
										 ly.addView(lStoreDet);
										 ctr = ctr + 1;
									}
							    }
							}			
						}else
						{
							ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  "Unauthorized Expense", "", null ,myApp, false, 0, ExpensedMode);   
							 ly.addView(lStoreDet);
						}
					}else{
						if(!PersonalExpense){
							myApp.loadExExpense();
							// The expensed store is looked up by the same transID; as with the
							// completed store, a missing entry leaves the list empty.
							if (myApp.objEx.inCompEx.containsKey(myApp.transID))	{
								myApp.ExExpItem = myApp.objEx.inCompEx.get(myApp.transID);
								for (String ItemKey : myApp.ExExpItem.Projects.keySet())
						        {	
									ProjectInstance proj = myApp.ExExpItem.Projects.get(ItemKey);
									
									if(proj.Stores.size()!=0)
										for (String storeKey : proj.Stores.keySet())
										{
											 ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  proj.ProjNo,  storeKey,proj.ProjAmt ,myApp, false, ctr, ExpensedMode);   
											 ly.addView(lStoreDet);
											 ctr = ctr + 1;
										}
									else{
											ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  proj.ProjNo,  "",proj.ProjAmt ,myApp, false, ctr, ExpensedMode);   
										 ly.addView(lStoreDet);
										 ctr = ctr + 1;
									}
							    }
							}			
						}else
						{
							ExpenseSummaryItem lStoreDet = new ExpenseSummaryItem(this,  "Unauthorized Expense", "", null ,myApp, false, 0, ExpensedMode);   
							 ly.addView(lStoreDet);
						}
					}	
												
				}
			 	
		 }catch(Exception ex){
			   ex.printStackTrace();
			  }
	 }	
	@Override
	public boolean onKeyDown(int key,KeyEvent e) {
	    if(key==KeyEvent.KEYCODE_BACK) {
    		// Passing 0 to super keeps the default back handling from running, so in incomplete
    		// mode the back key does nothing; in the other modes the page closes with the
    		// right-slide animation.
    		key = 0;
    		if (!IncompleteMode){
    			finish();
    			overridePendingTransition(R.anim.right1, R.anim.right2);
    		}
	    }
	    return super.onKeyDown(key,e);
	}
	@Override
	public void onRestart(){
		super.onRestart();
	    myApp.PendingPage = Constants.PAGE_RECEIPTDETAILS;
	    myApp.GetPage();
	    finish();
	    startActivity(getIntent());
	}
	public void RefreshBalance(){
		// Reloads the incomplete expense before reading BalanceAMT; unlike the header, a nonzero
		// balance is shown in red here.
		myApp.loadIncomExpense();
		if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO) == 0) {
			txtCalc.setTextColor(0xffffd700);
			txtCalc.setText("Balance $"+ myApp.incomExpItem.BalanceAMT.toString());
		}
		else{
			txtCalc.setTextColor(Color.RED);
			if(myApp.incomExpItem.BalanceAMT.compareTo(BigDecimal.ZERO) == -1)
				txtCalc.setText("Balance  ($"+ myApp.incomExpItem.BalanceAMT.toString() + ")");
			else
				txtCalc.setText("Balance $"+ myApp.incomExpItem.BalanceAMT.toString());
		}
		
		// txtCalc exists only for non-personal expenses in incomplete mode, so RefreshBalance
		// relies on being called in that state.
		txtCalc.invalidate();
	}

}
