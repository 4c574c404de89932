/*
 * Feeds thumbnails to an adapter view from an array of image URIs: getCount reports the array
 * length, and getView loads each URI with Picasso, resized to 200 by 200 and centered inside, into
 * a black-backed ImageView. getItem and getItemId return placeholders, so callers work by
 * position.
 */
package com.lansaria.expense;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    Uri[] uri;

    public ImageAdapter(ViewImages context, Uri[] u) {
        mContext = context;
        uri = u;
    }

    @Override
    public int getCount() {

    	// A null array yields zero cells instead of an exception.
    	if (uri != null)
        	return uri.length;
        else
        	return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// Recycled views are reused as they are; only newly made ones get the fixed 200-pixel
    	// size, crop and padding.
    	ImageView imageView = (ImageView)convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);

			imageView.setLayoutParams(new AbsListView.LayoutParams(200, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setPadding(8, 8, 8, 8);
		}

        String u = uri[position].toString();

        Picasso
        .with(mContext)
        .load(u)
        .resize(200, 200)
        .centerInside()
        .into(imageView);

        return imageView;
    }
}
