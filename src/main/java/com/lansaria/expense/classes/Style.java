/*
 * Holds the app's shared style constants: colors as packed ints built with Color, text sizes as
 * floats and paddings and heights as ints. The values carry no unit here; what they mean depends
 * on the calls that use them. The constants are static and final, so every screen reads the same
 * values. The title and question colors share one value, as do the title, comment and grid split
 * sizes.
 */
package com.lansaria.expense.classes;

import android.graphics.Color;

public class Style {
	
	public static final int TITLE_TEXT_COLOR=Color.rgb(255, 215, 0);
	public static final int TITLE_QUESTION_TEXT_COLOR = Color.rgb(255, 215, 0);
	public static final float TITLE_TEXT_SIZE= 20;
	public static final float TITLE_QUESTION_TEXT_SIZE=24;
	public static final float TITLE_ALTERNATE_TEXT_SIZE=22;
	public static final float BUTTON_TEXT_SIZE = 16;
	public static final float COMMENT_TEXT_SIZE = 20;
	public static final float CALL_TEXT_SIZE = 24;
	public static final float MESSAGE_TEXT_SIZE = 16;
	public static final float MESSAGE_VERSION_TEXT_SIZE = 16;
	public static final int MESSAGE_VERSION_TEXT_COLOR = Color.rgb(153, 153, 153);
	public static final float MESSAGE_TEXT_FV = 14;
	public static final int MESSAGE_TOP_PADDING = 130;
	public static final int BOTTOM_BUTTON_HEIGHT=80;
	public static final float BOTTOMBUTTON_TEXT_SIZE= 18;
	public static final int BUTTON_BACKCOLOR = Color.rgb(69, 69, 69);
	public static final int BUTTON_TEXTCOLOR = Color.WHITE;
	public static final int BUTTON_DISABLEDBACKCOLOR = Color.DKGRAY;
	public static final int BUTTON_DISABLEDTEXTCOLOR = Color.BLACK;
	
	public static final float GRID_TEXT_SIZE = 22;
	public static final float GRID_SPLIT_TEXT_SIZE = 20;
	public static final float GRID_ETEXT_SIZE = 22;
	
	public static final float QUESTIONNUMBER_TEXT_SIZE = 12;
	public static final int QUESTIONNUMBER_TOP_PADDING = 5;
	public static final int QUESTIONNUMBER_RIGHT_PADDING = 25;

	/**
	 * Four colors for grid items, one normal and three numbered states.
	 */
	public static final int GRID_ITEM_NORMAL = Color.WHITE;
	public static final int GRID_ITEM_STATE1 = Color.YELLOW;
	public static final int GRID_ITEM_STATE2 = Color.GREEN;
	public static final int GRID_ITEM_STATE3 = Color.RED;

	public static final int NETWORK_CONNECTED_COLOR = Color.GREEN;
	public static final int NETWORK_OFFLINE_COLOR = Color.RED;

	
}
