/*
 * Builds a vertically scrolling list of clGriditem rows inside one vertical LinearLayout and keeps
 * track of which row is highlighted. AddRow creates each row, appends it to the layout and to the
 * items list, and counts it. A tapped row calls back into ItemSelected or ItemUnselected. Those
 * methods repaint the row backgrounds from drawables held by MyApplication, then report the choice
 * to the hosting PageTemplate through ReceiveEvent with the tag "grid". The parent Activity must
 * be a PageTemplate, because the constructor and both selection methods cast it.
 */
package com.lansaria.expense.classes;

import android.app.Activity;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lansaria.expense.MyApplication;
import com.lansaria.expense.PageTemplate;

import java.util.ArrayList;

public class clGrid extends ScrollView {

	/**
	 * Holds the display label of the last chosen row, not its data value, and is reset to empty on
	 * unselect.
	 */
	String SelectedValue = "";
	int Count = 0;
	/**
	 * Holds rows in the order they were added, as a raw list whose entries are cast back to
	 * clGriditem on each read.
	 */
	ArrayList items = new ArrayList();

	Boolean MultiSelect = false;

	int StartXMotion = 0;
	int StartYMotion = 0;
	int EndXMotion = 0;
	int EndYMotion = 0;
	boolean MotionStarted = false;

	int VisibleItem = 0;
	int VisibleItemTop = 0;
	int PendingItemTop = 0;
	int AdditionalPadding = 0;

	public CheckBox checkSelectAll = null;
	ImageButton btnSelectAll = null;
	LinearLayout LSelectAll;
	Boolean IsSelected = false;
	int Page;
	Display display;
	Activity Parent;
	LinearLayout Layout;
	clGriditem lastItem;
	ExpenseItem expenseitem;

	public View.OnTouchListener productGestureListener;
	public GestureDetector productGestureDetector;

	/**
	 * onDown returns true so a GestureDetector goes on receiving the rest of the gesture, and
	 * onFling returns false so flings are not consumed.
	 */
	class ProductGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
	}

	public clGrid(Activity parent, int additionalpadding, int page) {
		super(parent);

		Parent = parent;

		AdditionalPadding = additionalpadding;

		Layout = new LinearLayout(Parent);
		Layout.setOrientation(LinearLayout.VERTICAL);
		this.addView(Layout);

		Page = page;

		display = Parent.getWindowManager().getDefaultDisplay();

		// Throws ClassCastException unless the parent is a PageTemplate, and centres the host's
		// content area horizontally so the grid sits in the middle.
		PageTemplate temp = (PageTemplate) Parent;
		temp.LayoutContent.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Records the current row count as a 1-based visible item together with PendingItemTop, which
	 * ShowVisibleItem then reads at index VisibleItem-1.
	 */
	public void SetVisibleItem()
	{
		VisibleItem = Count;
		VisibleItemTop = PendingItemTop;
	}

	public void ShowVisibleItem()
	{
		// Throws IndexOutOfBoundsException when VisibleItem is still 0, so SetVisibleItem must
		// first run after at least one row exists.
		clGriditem Temp = (clGriditem) items.get(VisibleItem-1);
	}
	public void AddItem(View v) {
		Layout.addView(v);
	}

	/**
	 * Returns the on-screen Y of the most recently added row's button, and throws
	 * NullPointerException before any AddRow because lastItem starts null.
	 */
	public int GetLowestY()
	{
		return lastItem.GetLowestY();
	}

	public void AddRow(String BTNText, String DataValue, int Type, int TXTColor, boolean Bold, int ImageCount, String TXTSmall) {
		// Delegates with Constants.QUESTION_STATE_NONE as the row state.
		AddRow(BTNText, DataValue, Type, TXTColor, Bold, ImageCount, TXTSmall, Constants.QUESTION_STATE_NONE);
	}

	/**
	 * DataValue must not be null, since equalsIgnoreCase is called on it. An empty value falls
	 * back to the label, so AddRow("Food", "", ...) stores DataValue "Food". Only the row added
	 * while Count is 0 gets IsFirst true.
	 */
	public void AddRow(String BTNText, String DataValue, int Type, int TXTColor, boolean Bold, int ImageCount, String TXTSmall, int State) {
		Boolean IsFirst = false;
		if (Count == 0) {
			IsFirst = true;
		}

		if (DataValue.equalsIgnoreCase("")) {
			DataValue = BTNText;
		}

		clGriditem newItem = new clGriditem(Parent, BTNText, this,DataValue,Type,IsFirst,TXTColor, Bold, ImageCount, TXTSmall, State);
		Layout.addView(newItem);
		Count++;
		PendingItemTop = newItem.getTop();
		items.add(newItem);
		lastItem = newItem;
	}

	/**
	 * Highlights the row whose data value matches and notifies the host as if it had been tapped,
	 * passing the data value as the display value as well.
	 */
	public void SetSelected(String DataValue)
	{
		ItemSelected(DataValue, DataValue);
	}

	/**
	 * Matches case-insensitively, so every row with an equal DataValue is highlighted and every
	 * other row gets the light background with IsSelected false. After a tap on one row, a tap on
	 * a different row therefore selects that row rather than unselecting.
	 */
	public void ItemSelected(String BTNValue, String DataValue) {

		SelectedValue = BTNValue;
		for (int i=0; i<=items.size()-1;i++) {
			if (((clGriditem) items.get(i)).DataValue.equalsIgnoreCase(DataValue)) {
				((clGriditem) items.get(i)).SetBackground(((MyApplication) Parent.getApplication()).DrawButtonSelected);
				((clGriditem) items.get(i)).IsSelected = true;
			} else {
				((clGriditem) items.get(i)).SetBackground(((MyApplication) Parent.getApplication()).DrawButtonSmallLight9);
				((clGriditem) items.get(i)).IsSelected = false;
			}
		}
		PageTemplate parnt = (PageTemplate) Parent;
		parnt.ReceiveEvent("grid", BTNValue, DataValue);
		invalidate();
	}


	/**
	 * Restores the light background on every row without touching each row's IsSelected flag,
	 * because the tapped row clears its own flag before calling here. The host is then told with
	 * empty values.
	 */
	public void ItemUnselected() {
		SelectedValue = "";
		for (int i=0; i<=items.size()-1;i++) {
			((clGriditem) items.get(i)).SetBackground(((MyApplication) Parent.getApplication()).DrawButtonSmallLight9);
		}
		PageTemplate parnt = (PageTemplate) Parent;
		parnt.ReceiveEvent("grid", "", "");
		invalidate();

	}
}
