/*
 * Builds one tappable row for clGrid: a Button carrying the label, an optional right-aligned
 * camera icon with an image count, and optional small text, stacked in nested LinearLayouts. Type
 * picks the layout. Type 4 puts the button in a left cell narrowed by 150 pixels with the small
 * text beside it. Types 2 and 4 get a transparent, left-aligned button over the light row
 * background. Each tap toggles the row's IsSelected flag and calls clGrid's ItemSelected or
 * ItemUnselected, which repaint every row and notify the host page. The context must be a
 * PageTemplate Activity whose application object is MyApplication.
 */
package com.lansaria.expense.classes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaria.expense.MyApplication;
import com.lansaria.expense.PageTemplate;

import java.sql.Date;

/**
 * One grid row, stacked vertically as topRow, buttonRow (button), iconRow (camera icon and image
 * count), smallTextRow (small text), then bottomRow.
 */
public class clGriditem extends LinearLayout {
	/**
	 * Holds the label passed to clGrid.ItemSelected as the button value.
	 */
	String Value = "";
	/**
	 * Holds the key that clGrid compares case-insensitively when deciding which row to highlight,
	 * and clGrid reads it directly.
	 */
	String DataValue = "";
	int Type = 0;
	clGrid _Grid;
	Context Parent;
    Button btn;
	ImageButton btnIcon;
	ImageButton btnIcon2;
	public TextView txtImageCount;
	/**
	 * Decides whether the next tap selects or unselects. The tap handlers flip it, and
	 * clGrid.ItemSelected also sets it.
	 */
	Boolean IsSelected = false;
	int ImageCount=0;
	int State = 0;
	int TextColor;
	public clGriditem(Context parent, String BTNValue, clGrid grid, String dataValue, int type, boolean IsFirst, int TXTColor, boolean Bold, final int ImageCount, String TXTSmall, int state) {
		super(parent);

		setOrientation(VERTICAL);
		setBackgroundColor(Color.BLACK);
		LinearLayout topRow = new LinearLayout(parent);
		LinearLayout buttonRow = new LinearLayout(parent);
		LinearLayout iconRow = new LinearLayout(parent);
		LinearLayout bottomRow = new LinearLayout(parent);
		LinearLayout smallTextRow = new LinearLayout(parent);
		// smallTextRow is added before bottomRow, so the small text sits above bottomRow.
		this.addView(topRow); this.addView(buttonRow); this.addView(iconRow); this.addView(smallTextRow);this.addView(bottomRow);

		TextColor = TXTColor;
		Type = type;
		_Grid = grid;
		Parent = parent;
		btn = new Button(Parent);
		this.ImageCount = ImageCount;
		this.State = state;
		btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		((PageTemplate) Parent).myApp.GetPage();

		// Type 4 splits the button row into a left cell holding the button plus the small text,
		// and an empty right-aligned cell.
		if (Type == 4) {
			TextView TXTSTORENAMESmall = new TextView(Parent); LinearLayout buttonCell = new LinearLayout(Parent);
			LinearLayout rightCell = new LinearLayout(Parent);
			buttonRow.addView(buttonCell);
			buttonRow.addView(rightCell);
			buttonCell.addView(btn);buttonCell.addView(TXTSTORENAMESmall);
			TXTSTORENAMESmall.setText(TXTSmall);
			TXTSTORENAMESmall.setTextColor(Color.WHITE);
			buttonCell.setGravity(Gravity.LEFT);
			rightCell.setGravity(Gravity.RIGHT);

			// Sets the button width to the display width minus 150 pixels, so a 1080-pixel-wide
			// display gives a 930-pixel button.
			btn.setLayoutParams(new LinearLayout.LayoutParams(((PageTemplate) Parent).getWindowManager().getDefaultDisplay().getWidth() - 150, LayoutParams.WRAP_CONTENT));
			buttonCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		else {
			buttonRow.addView(btn);
			btn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		}

		btn.setText(BTNValue);
        btn.setTextSize(Style.GRID_TEXT_SIZE);
        btnIcon2 = new ImageButton(Parent);
		btnIcon2.setLayoutParams(new LinearLayout.LayoutParams(29, 23));
		btnIcon2.setBackgroundColor(Color.TRANSPARENT);

		btnIcon = new ImageButton(Parent);
		btnIcon.setLayoutParams(new LinearLayout.LayoutParams(29, 23));
		btnIcon.setBackgroundColor(Color.TRANSPARENT);

		txtImageCount = new TextView(Parent);


		iconRow.setGravity(Gravity.RIGHT);
		txtImageCount.setGravity(Gravity.TOP);

		txtImageCount.setTextColor(Color.WHITE);
		txtImageCount.setTextSize(16);
		Boolean picflag = false;
		Boolean showflag = false;
		// A nonzero count shows the plain camera and the count padded with two spaces on each
		// side, so 3 is shown as "  3  ".
		if (ImageCount != 0) {
			picflag = true;
			btnIcon.setImageResource(((MyApplication) ((Activity) Parent).getApplication()).DrawCamera);
			txtImageCount.setText("  " + Integer.toString(ImageCount) + "  ");
		}
		// Runs after the count check, so a missing-image state swaps in the red camera even when
		// images exist.
		if ((State == Constants.QUESTION_STATE_MISSING_REQ_IMAGE) || (State == Constants.QUESTION_STATE_BOTH)){
			picflag = true;
			btnIcon.setImageResource(((MyApplication) ((Activity) Parent).getApplication()).DrawRedCamera);
		}

		if (picflag == true) {
			iconRow.addView(btnIcon);
			showflag = true;
		}
		if (ImageCount != 0) {
			iconRow.addView(txtImageCount);
			showflag = true;
		}

		// Bold also gives the icon row its fixed 28-pixel height, even when no icon is shown.
		if (Bold == true) {
			showflag = true;
			btn.setTypeface(null, Typeface.BOLD);
		}

		// Without any of the three flags the empty icon row keeps the default wrap-content height
		// and takes no vertical space.
		if (showflag == true) iconRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 28));

		Value = BTNValue;
		DataValue = dataValue;

		// For types 2 and 4 the button background turns transparent, so the row's light drawable
		// shows through. This is the same drawable clGrid restores on unselect.
		if ((Type == 2) || (Type == 4)) {
			if (IsFirst) {
				Button line = new Button(Parent);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3));
				line.getBackground().setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP));
				line.setHeight(2);
				line.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						if (IsSelected) {
							IsSelected = false;
							_Grid.ItemUnselected();
						} else {
							IsSelected = true;
							_Grid.ItemSelected(Value, DataValue);
						}
					}
				});
			}
			btn.setGravity(Gravity.LEFT);
			btn.getBackground().setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
			btn.setTextColor(TextColor);
			btn.setBackgroundColor(Color.TRANSPARENT);
			setBackgroundResource(((MyApplication) ((Activity) Parent).getApplication()).DrawButtonSmallLight9);

			// On the new-expense page the button wraps its height, and this also replaces the
			// narrowed width set earlier for type 4.
			if (((MyApplication) ((Activity) Parent).getApplication()).CurrentPage == Constants.PAGE_NEWEXPENSE) {
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Inside this block Type != 4 means type 2, because type 4 already shows the small
			// text beside the button.
			if (!TXTSmall.equalsIgnoreCase("") && Type != 4) {
				TextView TXTSTORENAMESmall = new TextView(Parent);
				TXTSTORENAMESmall.setText(TXTSmall);
				TXTSTORENAMESmall.setTextColor(Color.WHITE);
				smallTextRow.addView(TXTSTORENAMESmall);
			}
			Button line = new Button(Parent);
			line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3));
			line.getBackground().setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP));
			line.setHeight(2);
			line.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (IsSelected) {
						IsSelected = false;
						_Grid.ItemUnselected();
					} else {
						IsSelected = true;
						_Grid.ItemSelected(Value, DataValue);
					}
				}
			});
		}

	    // Marks the host as scrolling from finger-down on the button until finger-up and stamps
	    // the start time. Returning false leaves the event to the button so its click still fires.
	    btn.setOnTouchListener(new OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        		((PageTemplate) Parent).IsScrolling = true;
					((PageTemplate) Parent).ScrollTime = new Date(System.currentTimeMillis());
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					((PageTemplate) Parent).IsScrolling = false;
				}
	        	return false;
	        }
	    });

	    // Tapping an unselected row selects it, and clGrid then clears the flag on every other
	    // row. Tapping it again calls ItemUnselected.
	    btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (IsSelected) {
					IsSelected = false;
					_Grid.ItemUnselected();
				} else {
					IsSelected = true;
					_Grid.ItemSelected(Value, DataValue);
				}
			}
		});

	}

	/**
	 * Returns the top edge of the button in screen coordinates, which is only meaningful once the
	 * row has been laid out on screen.
	 */
	public int GetLowestY()
	{
		int[] locationOnScreen = new int[2];
		btn.getLocationOnScreen(locationOnScreen);

		int y = locationOnScreen[1];

		return y;
	}


	/**
	 * Tints the current background drawable, whereas SetBackground replaces the drawable, which is
	 * what clGrid uses for highlighting.
	 */
	public void SetColor(int Color) {
		this.getBackground().setColorFilter(new PorterDuffColorFilter(Color, PorterDuff.Mode.SRC_ATOP));
	}
	public void SetBackground(int Drawable) {
		this.setBackgroundResource(Drawable);
	}

}
