/*
 * Builds one item of a project list: a row with a project button (60% of the width) labelled with
 * project and store numbers, a spacer (10%) and a red Delete button (30%). Clicks go to the
 * hosting Projects activity: the project button asks it to change page for projNO and projAmt, and
 * Delete removes this item from parentLayout, has the activity delete the project and, once
 * parentLayout has no children left, asks it to show the personal screen.
 */
package com.lansaria.expense.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaria.expense.Projects;
import com.lansaria.expense.R;

import java.math.BigDecimal;

public class Projectitem extends LinearLayout{

	 LinearLayout Lparent;
	 String projNO;
	 BigDecimal projAmt;
	 BigDecimal totalAmt;
	 int textColor;
	 Button btnProj;
	 Button btnDelete;
	 int height;
	 int width;
	 Context Parent;
	
	 /**
	  * Two project numbers arrive: ProjectNo only labels the button, while projectNo is stored as
	  * projNO for the click handlers and getProjectNo.
	  */
	 public Projectitem(final Context context,String ProjectNo,String StoreNo,final LinearLayout parentLayout,
				 String projectNo,BigDecimal totalAmt, BigDecimal PrimAmt,int _textColor)
	    {
	        super(context);

	        Lparent =parentLayout;
	        Parent = context;
	        projNO = projectNo;
	        projAmt = PrimAmt;
	        this.totalAmt= totalAmt;
	        textColor=_textColor;
	        
	        this.setPadding(0, 10, 0, 15);
	        this.setOrientation(LinearLayout.VERTICAL);

	        LinearLayout row= new LinearLayout(context);
	        row.setOrientation(LinearLayout.HORIZONTAL);
	        row.setWeightSum(1);
	        
	        btnProj = new Button(context);
	        btnProj.setText("#"+ProjectNo +"\n"+ StoreNo);
	        btnProj.setTextColor(textColor);
	        btnProj.setGravity(Gravity.CENTER);
	        btnProj.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
	        LinearLayout.LayoutParams lpWidth = new LinearLayout.LayoutParams(
		    			0,
		    			LayoutParams.WRAP_CONTENT,
		    			0.6f
		    			);

		    btnProj.setLayoutParams(lpWidth);
		    // spacer between the project and delete buttons
		    TextView spacer=new TextView(context);
		    // A fixed 155-pixel height with weight 0.1 fills the gap left by the buttons' 0.6 and
		    // 0.3.
		    spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 155,0.1f));

	        btnDelete = new Button(context);
	        btnDelete.setText("Delete\n  ");

	        btnDelete.setGravity(Gravity.CENTER);
	        btnDelete.setTextColor(Color.RED);
	        btnDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottomsmalllight9));
		    lpWidth = new LinearLayout.LayoutParams(
		    			0,
		    			LayoutParams.WRAP_CONTENT,
		    			0.3f
		    			);
	        btnDelete.setLayoutParams(lpWidth);

	        row.addView(btnProj);
	        row.addView(spacer);
	        row.addView(btnDelete);

	        this.addView(row);

	        SetEventHandlers();
	    }
	 
	 
	 private void SetEventHandlers()
	 {
		 
		 btnDelete.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	//remove the item holding this button's row
	            	LinearLayout parentRow = (LinearLayout) btnDelete.getParent() ;
	            	// The delete button's parent is the row and the row's parent is this item, so
	            	// this item is what gets removed; it must be a direct child of Lparent for the
	            	// removal to take effect.
	            	Lparent.removeView( (LinearLayout) parentRow.getParent());
	            	DeleteProject(projNO);
	            	//if there is no items show the personal screen
	            	if(Lparent.getChildCount()==0)
	            	{
	            		ShowPersonal();
	            	}
	            }
	        });
	 
		 
		 btnProj.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	ChangePage();            	
	            }
	        });		 
	 }
	 
	 protected void ShowPersonal() {
		 // Lparent's background is cleared before the activity shows its personal screen.
		 Lparent.setBackgroundDrawable(null);
		 ((Projects)Parent).ShowPersonal();
	}
	 
	 /**
	  * Each handler casts Parent to Projects, so the item must be created with a Projects activity
	  * as its context; after the activity's DeleteProj, the app's ProjAdd flag is set to true.
	  */
	 protected void DeleteProject(String projectNO) 
	 {
		((Projects)Parent).DeleteProj(projectNO);
		((Projects)Parent).myApp.ProjAdd=true;
	 }
	 
	 protected void ChangePage()
	 {
		 ((Projects)Parent).ChangePage(projNO, projAmt);
	 }
	 
	 
	 public String getProjectNo()
	 {
	 	return projNO;
	 }

}
