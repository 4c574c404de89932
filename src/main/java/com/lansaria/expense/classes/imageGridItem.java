/*
 * Shows one thumbnail cell for imageGrid: an ImageButton of THUMB_SIZE dimensions displaying the
 * bitmap scaled to fit a 210 by 210 box. A tap toggles IsSelected and calls the grid's
 * ItemSelected with the label, data value and incomplete-mode flag, or calls ItemUnselected when
 * the cell was already selected. The fields declared after the constructor are still assigned
 * inside it, because Java initialises instance fields before the constructor body runs.
 */
package com.lansaria.expense.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class imageGridItem extends LinearLayout {
	String Value = "";
	String DataValue = "";
	int Type = 0;
	imageGrid _Grid;
	Context Parent;
    ImageButton btn;

    public imageGridItem(Context parent, final String BTNValue, imageGrid grid, String dataValue, final int type, boolean IsFirst, Bitmap pic, int Index, final boolean incompleteMode) {
		super(parent);

		setOrientation(VERTICAL);
		setBackgroundColor(Color.BLACK);
		LinearLayout topRow = new LinearLayout(parent);
		LinearLayout buttonRow = new LinearLayout(parent);
		LinearLayout bottomRow = new LinearLayout(parent);
		this.addView(topRow); this.addView(buttonRow); this.addView(bottomRow);

		this.Index = Index;
		this.Image = pic;
		Type = type;
		_Grid = grid;
		Parent = parent;
		btn = new ImageButton(Parent);
		this.DataValue = String.valueOf(this.Index);
		this.incompleteMode = incompleteMode;

		btn.setLayoutParams(new LinearLayout.LayoutParams(Constants.THUMB_SIZE_WIDTH, Constants.THUMB_SIZE_HEIGHT));

		buttonRow.addView(btn);

		Value = BTNValue;
		DataValue = dataValue;

		btn.setBackgroundColor(Color.BLACK);

        // Image must be non-null, because getResizedBitmap reads its width and height.
        btn.setImageBitmap(getResizedBitmap(Image,210, 210));

		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (IsSelected) {
					IsSelected = false;
                    _Grid.ItemUnselected();
				} else {
					IsSelected = true;
                    _Grid.ItemSelected(Value, DataValue, incompleteMode);
				}
			}
		});
	}

    Bitmap Image;
	Boolean IsSelected = false;
	int Index = 0;
    boolean incompleteMode;

	// Scales by the longer side so the image fits the bounding box
	public Bitmap getResizedBitmap(Bitmap image,  int bounding, int boundingbig) {
		int width = image.getWidth();
		int height = image.getHeight();

		float xScale = ((float) boundingbig) / width;
		float yScale = ((float) bounding) / height;

		if (width > height) {
			yScale = xScale;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(yScale, yScale);

		// Builds a new scaled bitmap from the whole source image, and the false flag turns off
		// bilinear filtering.
		Bitmap result = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
		return result;
	}


	/**
	 * Tints the button's background drawable, which imageGrid uses with black to reset every item.
	 */
	public void SetColor(int Color) {
		btn.getBackground().setColorFilter(new PorterDuffColorFilter(Color, PorterDuff.Mode.SRC_ATOP));
	}

}
