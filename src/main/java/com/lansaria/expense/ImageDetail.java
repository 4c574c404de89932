package com.lansaria.expense;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Full-screen view of one image, chosen by CurrentImageId and by the folder for the mode passed in
 * the intent.
 */
public class ImageDetail extends PageTemplate {
	ImageView Viewer;
	File photoFile;
	Bitmap Image;
	public int imageIndex;
	public String photoDir;
	boolean IncompleteMode, ExpensedMode;

@Override
    public void onCreate(Bundle savedInstanceState) {
        try{
        	super.onCreate(savedInstanceState);

        	Log.d("ExpenseActivity","cawthon ImageDetail onCreate");

            //Retrieve the display mode from the intent
            Intent i = getIntent();
            // getExtras() is null when the intent carries no extras. The exception is then logged
            // by the catch and the page is not rendered. Missing keys read as false.
            IncompleteMode = i.getExtras().getBoolean("IncompleteMode");
            ExpensedMode = i.getExtras().getBoolean("ExpensedMode");

            RenderPage();
        	SetEventHandlers();

        }
        catch (Exception e) {
            Log.e(ERROR_TAG, Log.getStackTraceString(e));

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	//********************************************************************************
    //*
    //* RenderPage
    //*   Draw the Screen
    //*
    //* Returns
    //*     Void
    //**********************************************************************************
    public void RenderPage(){

    	//Local Object Initialization
    	Viewer = new ImageView(this);

		Viewer.setPadding(15,15,15,15);

    	LayoutContent.addView(Viewer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    	//Center the images.
    	LayoutContent.setGravity(Gravity.CENTER_VERTICAL);

    	//Set the path and file to display based upon the CurrentImageId variable
    	String path = "";
    	// CurrentImageId starts at 0 while the files start at 1, so id "0" opens "1.jpg".
    	int index = Integer.parseInt(((MyApplication) getApplication()).CurrentImageId)+1;
    	// IncompleteMode wins if both flags are set. With neither set, the CDocuments folder is
    	// used.
    	if (IncompleteMode)
    		path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID + "/";
    	else if (ExpensedMode)
    		path = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@", myApp.User) + myApp.transID + "/";
    	else
    		path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID + "/";

    	photoFile = new File(path+index+".jpg");

        try{

        	//Calculate the resize value based upon the screen dimensions
        	DisplayMetrics displaymetrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        	int h = displaymetrics.heightPixels;
        	int w = displaymetrics.widthPixels;

        	//Check the image file can be opened, then load it using Picasso.
			try (FileInputStream check = new FileInputStream(photoFile)) {
				BitmapFactory.decodeStream(check);
			}

			// A missing file throws FileNotFoundException from the decode above and skips loading,
			// which leaves the viewer blank.
			Picasso.Builder builder = new Picasso.Builder(this);
			builder.listener(new Picasso.Listener() {
			    @Override
			    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
			        exception.printStackTrace();
			    }
			});
			Picasso built = builder.build();
			// Resizing to the screen with centerInside keeps the aspect ratio. For example, a
			// 1000x2000 photo on a 1080x1920 screen becomes 960x1920.
			built
			.load(photoFile)
			.resize(w, h)
			.centerInside()
			.into(Viewer);

    	} catch (Exception ex){
    		ex.printStackTrace();
    	} //try

    	txtTitle.setVisibility(View.GONE);

   }

	@Override
	public void ReceiveEvent(String id, String item, String value){

    	try{
    		// Only the "option" event deletes, and only in IncompleteMode. Other ids and modes are
    		// ignored.
    		if (id.equalsIgnoreCase("option")){

    			if (IncompleteMode)
    				btnDelete_click();
    		}

    	}
    	catch (Exception e) {
            Log.e(ERROR_TAG, Log.getStackTraceString(e));

        } //try

    }

	public void RenumberImages(){}

	/**
	 * Closes gaps in the numbering by renaming each existing image and its .txt to the next free
	 * number, so 1, 3, 4 become 1, 2, 3. Only numbers 1 to 199 are scanned.
	 */
	public void ResequenceImages() {

		String path = "";
		if (IncompleteMode)
			path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID + "/";
		else
			path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID + "/";

        int count = 1;

        //Sequence the images.
        for(int i = 1; i < 200; i++){

        	File f = new File(path + i + ".jpg");
        	File t = new File(path + count + ".jpg");
        	try {

				// A missing number throws FileNotFoundException here, which skips the rename and
				// leaves count unchanged.
				BitmapFactory.decodeStream(new FileInputStream(f));

	        	//Rename the Image.
	        	f.renameTo(t);

	        	//Rename the Notations
	        	f = new File(path + i + ".txt");
	        	File n = new File(path + count + ".txt");
	        	f.renameTo(n);

	        	//Update the Sequence count
	        	count++;

			}
			catch (FileNotFoundException e) {
				//Missing images are skipped
			}

        }

	}

	@Override
	public void onClick(View v) {
		//Not used in this page
	}

	/**
	 * Deletes the image and its notation, renumbers the rest, then closes the page.
	 */
	public void btnDelete_click(){

		//Delete the Image selected.
		photoFile.delete();

		//Delete the Notation
		String notationFile = photoFile.getAbsolutePath().replace(".jpg", ".txt");
		// replace changes every ".jpg" in the path, not only the extension.
		File n = new File(notationFile);
		n.delete();

		//Finally resequence the images
		ResequenceImages();

		finish();
	}

	/**
	 * One ratio scales both axes, so the aspect ratio is kept. Height drives it for portrait or
	 * square images, width otherwise. For example, a 400x800 bitmap with newHeight 1600 gives
	 * ratio 2.0 and comes out 800x1600. Note the argument order is height, then width.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();

		float ratio = (float)newWidth/(float)width;

		if(width <= height)
			ratio = (float)newHeight/(float)height;


	    Matrix matrix = new Matrix();

	    // RESIZE THE BIT MAP
	    matrix.postScale(ratio, ratio);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm,
	    0, 0, width, height, matrix, false);

	    return resizedBitmap;
	}

	@Override
    public void SetEventHandlers(){

           btnNext.setOnClickListener(new View.OnClickListener() {
    	        @Override
    	    	public void onClick(View v) {

					int count = Integer.parseInt(myApp.CurrentImageId);
					// With ImageViewerCount 5, id 4, the last picture, closes the viewer.
					if (count >= myApp.ImageViewerCount - 1) {
					    //Last Picture, Close the intent and return to the image gallery.
						finish();
					}
					else{
						//Not Last Picture, Create an Intent Object so that we can loop.
						myApp.CurrentImageId = String.valueOf(Integer.parseInt(myApp.CurrentImageId) + 1);
						// finish followed by startActivity(getIntent()) reloads this page for the
						// new id with the same extras, so the mode is kept.
						finish();
						startActivity(getIntent());

					}

				overridePendingTransition(R.anim.left1,R.anim.left2);

    	    	}
    	 });

           btnBack.setOnClickListener(new View.OnClickListener() {
       	       @Override
       	       public void onClick(View v) {

       	    	   	int count = Integer.parseInt(myApp.CurrentImageId);

				       	// An id of 0 or below counts as the first image, and ArchieveExpense runs
				       	// before the page closes.
				       	if (count <= 0){
				       	   //First Picture, Close the intent and return to the image gallery.
							myApp.ArchieveExpense();
							finish();

				       	}
				       	else{
				       	   //Not the First Picture, Create an Intent Object so that we can loop.
					    	myApp.CurrentImageId = String.valueOf(Integer.parseInt(myApp.CurrentImageId) - 1);
		    	   			finish();
							startActivity(getIntent());


				       	}

       	    	   overridePendingTransition(R.anim.right1,R.anim.right2);

       	       }
           });
	}
}
