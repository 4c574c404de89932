/*
 * Lays out thumbnail items in rows inside a vertically scrolling view, with each row holding as
 * many THUMB_SIZE_WIDTH columns as fit the display width. Each row is a horizontal LinearLayout
 * that starts with an invisible spacer half the leftover width wide, which centres the thumbnails.
 * AddRow appends an imageGridItem to CurrentLayout and opens a new row once NewCount reaches
 * MaxColumns. A tapped item calls ItemSelected, which passes the label, data value and
 * incomplete-mode flag on to the hosting PageTemplate.
 */
package com.lansaria.expense.classes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lansaria.expense.PageTemplate;

import java.util.ArrayList;

public class imageGrid extends ScrollView {

	String SelectedValue = "";
	public int Count = 0;
	int NewCount = 0;
	int Rows = 0;
	ArrayList items = new ArrayList();
	public int Mode = 1;
	Boolean MultiSelect = false;

	int StartXMotion = 0;
	int StartYMotion = 0;

	int EndXMotion = 0;
	int EndYMotion = 0;

	boolean MotionStarted = false;

	public View.OnTouchListener productGestureListener;
	public GestureDetector productGestureDetector;

	Activity Parent;
	LinearLayout Layout;
	public LinearLayout CurrentLayout;

	public imageGrid(Activity parent, int mode) {
		super(parent);

		Mode = mode;

		Parent = parent;

		Layout = new LinearLayout(Parent);
		Layout.setOrientation(LinearLayout.VERTICAL);
		this.addView(Layout);

		// Opens the first row here, so AddRow starts adding to an existing row and Rows begins at
		// 1.
		LinearLayout new_layout = new LinearLayout(Parent);
		Layout.addView(new_layout);
		CurrentLayout = new_layout;

		AddSpacer();

		Rows = 1;

		Display display = Parent.getWindowManager().getDefaultDisplay();
		// Sizes the grid to the full display width and to the display height minus
		// GRID_BOTTOM_PADDING.
		this.setLayoutParams(new ViewGroup.LayoutParams(display.getWidth(), display.getHeight()-Constants.GRID_BOTTOM_PADDING));

	}

	public int MaxColumns() {
		Display display = Parent.getWindowManager().getDefaultDisplay();
		return display.getWidth() / Constants.THUMB_SIZE_WIDTH;
	}

	public void AddSpacer() {
		Button item = new Button(Parent);
		item.setHeight(Constants.THUMB_SIZE_HEIGHT);
		item.setWidth(GetSpacerWidth());
		item.setVisibility(INVISIBLE);
		CurrentLayout.addView(item);
	}

	public int GetSpacerWidth() {
		Display display = Parent.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		// With a 1000-pixel display and a thumb width of 300, count is 3, 100 pixels are left over
		// and the spacer is 50 wide.
		int count = width / Constants.THUMB_SIZE_WIDTH;
		int left = width - (count * Constants.THUMB_SIZE_WIDTH);
		int padding = left / 2;

		return padding;
	}

	public void AddItem(View v) {
		Layout.addView(v);
	}

	public void AddRow(String BTNText, String DataValue, int Type, Bitmap pic, int IDINVENTORY, boolean incompleteMode) {

		// NewCount counts the items in the current row and resets when a new row with its own
		// leading spacer is opened.
		if (NewCount == MaxColumns()) {
			NewCount = 0;
			LinearLayout newLayout = new LinearLayout(Parent);
			Layout.addView(newLayout);
			CurrentLayout = newLayout;

			AddSpacer();
		}

		Boolean IsFirst = false;
		if (Count == 0) {
			IsFirst = true;
		}

		if (DataValue.equalsIgnoreCase("")) {
			DataValue = BTNText;
		}

		// Passes Count+1 as the 1-based position of the new item across the whole grid.
		imageGridItem newItem = new imageGridItem(Parent, BTNText, this,DataValue,Type,IsFirst, pic, Count+1, incompleteMode);
		CurrentLayout.addView(newItem);
		Count++;
		NewCount++;
		items.add(newItem);
	}


	public void ItemSelected(String BTNValue, String DataValue, boolean incompleteMode) {

		SelectedValue = BTNValue;
		PageTemplate parnt = (PageTemplate) Parent;
		parnt.ReceiveEvent("grid", BTNValue, DataValue, incompleteMode);
		invalidate();
	}


	/**
	 * Tints every item's button black, clearing any colour set through SetColor.
	 */
	public void ItemUnselected() {
		SelectedValue = "";
		for (int i=0; i<=items.size()-1;i++) {
			((imageGridItem) items.get(i)).SetColor(Color.BLACK);
		}
		invalidate();

	}

}
