/*
 * Shows the .jpg files stored for the current transaction in a grid, and adds new ones from the
 * camera or the device gallery. onCreate picks one of three per-transaction folders from the
 * IncompleteMode and ExpensedMode flags and counts the images there. If there are any, it draws
 * the grid with Camera, Gallery and Done footer buttons; if there are none, it launches the camera
 * or the picker straight away. Each capture or pick first reserves a numbered .jpg path through
 * getTempFile, and onActivityResult hands that path to a TaskFragment, after ImageCopy has copied
 * a picked gallery file into it. The fragment's onPostExecute callback draws or refreshes the grid
 * and re-enables the buttons.
 */
package com.lansaria.expense;

import Data.ExpenseInstance.TransactionImageDTO;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import android.provider.DocumentsContract;

import com.lansaria.expense.classes.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.UUID;

import org.joda.time.DateTime;

public class ViewImages extends PageTemplate implements TaskFragment.TaskCallbacks {

    /**
     * Request code for the gallery chooser; onActivityResult uses it to tell a pick apart from a
     * camera capture (CAMERA_PIC_REQUEST, 5000).
     */
    private static final int SELECTED_IMAGE = 1000;
	/**
	 * Absolute path of the .jpg that getTempFile reserved for the current capture or pick. It is
	 * saved across recreation and passed to TaskFragment, and it is the destination ImageCopy
	 * writes to.
	 */
	public String Imagefilename;
    /**
     * With ExpensedMode it selects the folder: IncompleteMode true gives IDocuments; otherwise
     * ExpensedMode false gives CDocuments and true gives BDocuments.
     */
    boolean IncompleteMode;
    boolean ExpensedMode;
    public GridView gridview;	
	public ImageAdapter imageadapter;        
	public int NumberOfImages = 0;
	Button btnAddGalleryImage;
	public Button btnCamera;
	public Button btnDone;
	public Thread t1;

	public int CAMERA_PIC_REQUEST = 5000;
	public File CurrentTempFile = null;
	public File CurrentFile = null;
	public Uri CurrentUri = null;
	public String sFilePath = "";	
    public String imageID = "";
    /**
     * Number of .jpg files found by findImageCount in onCreate; zero sends the user straight to
     * the camera or the gallery.
     */
    int imageCount = 0;
    FragmentManager fm;
    /**
     * Taken from the launching intent's OpenGallery extra (default false); it chooses the gallery
     * over the camera when the folder is empty.
     */
    Boolean openGallery;
    /**
     * Media-store _id of the newest image, recorded just before the camera or picker opens;
     * deleteGalleryImage1 compares later rows against it.
     */
    private String captureLastId;
    MyApplication myApp;
    /**
     * Set true just before an external activity is launched, and back to false when that activity
     * is cancelled or its processing fails.
     */
    boolean ignoreConfig = false;
    /**
     * Fragment found or added under the tag "task"; it receives the image path and id and runs the
     * work after a capture or copy.
     */
    private TaskFragment mTaskFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The whole setup runs in one try block, so any failure is only logged and the page keeps
		// whatever was drawn before it.
		try{
			
			super.onCreate(savedInstanceState);

			myApp = ((MyApplication)this.getApplication());
			
			fm = this.getFragmentManager();
	        // Looking the fragment up by its tag lets a fragment added by a previous instance be
	        // reused, instead of a second one being created in onActivityResult.
	        mTaskFragment = (TaskFragment) fm.findFragmentByTag("task");
			
			// On recreation the flags come from the bundle, falling back to the current field
			// values (false on a fresh instance); openGallery is still read from the launching
			// intent because it is never saved.
			if(savedInstanceState != null){
				
				Imagefilename = savedInstanceState.getString("ImageFilename");		
				this.IncompleteMode = savedInstanceState.getBoolean("IncompleteMode", this.IncompleteMode);
				this.ExpensedMode = savedInstanceState.getBoolean("ExpensedMode",  this.ExpensedMode);
				captureLastId = savedInstanceState.getString("captureLastId");
				openGallery = getIntent().getBooleanExtra("OpenGallery", false);
				
			}
			else{
	
				Intent intent = this.getIntent();
				
				// On first launch the intent must carry extras: getExtras() returns null
				// otherwise, and the resulting exception lands in the catch below and leaves the
				// page empty.
				this.IncompleteMode = intent.getExtras().getBoolean("IncompleteMode");
				this.ExpensedMode = intent.getExtras().getBoolean("ExpensedMode");
				openGallery = intent.getBooleanExtra("OpenGallery", false);
			}			
					
			
			imageCount = findImageCount();
			
			// When images exist the grid is drawn now. When none exist, no grid is built here, and
			// onPostExecute draws it after the first image has been handled.
			if (imageCount>0) {
				DrawPage();	
			}
			else{
				if (openGallery) {
					((MyApplication)this.getApplication()).CurrentPage1 = Constants.PAGE_GALLERY_ACTIVITY;
					openDeviceGallery();
				} else {
					((MyApplication)this.getApplication()).CurrentPage1 = Constants.PAGE_CAMERA_ACTIVITY;
					StartCamera();
				}
			}
		}
		
		catch(Exception ex){
			Log.e(ERROR_TAG, Log.getStackTraceString(ex));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshes the application reference every time the activity returns to the foreground.
		myApp = ((MyApplication)this.getApplication());
	}
	
    
    @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            try{
                super.onSaveInstanceState(savedInstanceState);

                // These four values are the ones onCreate reads back when the activity is
                // recreated, for example after the camera app has run.
                savedInstanceState.putString("ImageFilename", this.Imagefilename);
                savedInstanceState.putString("captureLastId", this.captureLastId);
                savedInstanceState.putBoolean("IncompleteMode", IncompleteMode);
                savedInstanceState.putBoolean("ExpensedMode", ExpensedMode);
            }
            catch(Exception ex){
                Log.e(ERROR_TAG, Log.getStackTraceString(ex));

            }

        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            try{
                // This writes the current field values into the bundle rather than reading from
                // it; the fields themselves are read back in onCreate.
                super.onRestoreInstanceState(savedInstanceState);

                savedInstanceState.putString("ImageFilename", Imagefilename);
                savedInstanceState.putString("captureLastId", captureLastId);
                savedInstanceState.putBoolean("IncompleteMode", IncompleteMode);
                savedInstanceState.putBoolean("ExpensedMode", ExpensedMode);
            }
            catch(Exception ex){
                Log.e(ERROR_TAG, Log.getStackTraceString(ex));

            }

        }

        /**
         * Reserves a file for the pick, records the newest media-store id as a baseline and opens
         * a chooser over the image picker. Nothing is launched if getTempFile returns null.
         */
        private void openDeviceGallery() {
            Log.d("ViewImages", "hertz ViewImages openDeviceGallery() called");

            final String SELECTED_PICTURE = "SELECTED_PICTURE";

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            Imagefilename = getTempFile(this);

            if (Imagefilename != null) {
                // The baseline is taken before launch, so deleteGalleryImage1 can later spot a
                // media-store row created after it.
                captureLastId = getImageID();
                // A file: Uri of the reserved path goes in as EXTRA_OUTPUT. The picked image's
                // path is still read from the returned data Uri, and ImageCopy copies that file
                // into the reserved path.
                Uri fromFile = Uri.fromFile(new File(Imagefilename));
                photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
                ignoreConfig = true;

                startActivityForResult(Intent.createChooser(photoPickerIntent, SELECTED_PICTURE), SELECTED_IMAGE);
            } /* ( Imagefilename != null) */
        }      /*openDeviceGallery() method */

       /* gallery button click called the above method */

		private void StartCamera() {
			try {			
				// Launches the camera with the reserved path as its output target; any exception
				// is logged and no camera is started.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
				Imagefilename = getTempFile(this);
				if( Imagefilename != null ) {				
					captureLastId = getImageID();						
					// The camera gets a FileProvider content Uri instead of a file: Uri. The
					// authority string must match a FileProvider entry declared for this app, or
					// getUriForFile throws.
					Uri newUri = FileProvider.getUriForFile(this,
							"com.lansaria.expense.provider",
							new File(Imagefilename));

					intent.putExtra(MediaStore.EXTRA_OUTPUT, newUri);
					intent.putExtra(".nomedia", ".nomedia");
					ignoreConfig = true;
					startActivityForResult(intent, CAMERA_PIC_REQUEST);
					
				}
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
		}		
		
		// Id of the most recently taken image in the media store
        public String getImageID(){
    		 String id="";

    		    String[] projection ={MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN};

    		    // Appending " desc Limit 1" to the sort order makes the query return only the
    		    // newest row by DATE_TAKEN. managedQuery ties the cursor to the activity's
    		    // lifecycle.
    		    final Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "", null, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc Limit 1");

                // With no images in the media store, the method returns "", which
                // deleteGalleryImage1 treats as having no baseline.
                if(cursor.moveToFirst()){
                    id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                }
                return id;
        }

        /**
         * Sets CurrentUri to a file: Uri for a non-empty path and returns it. An empty path leaves
         * CurrentUri as it was (initially null), and a null path is caught and logged, returning
         * the current value.
         */
        public Uri setsFilePath(String sFile){

            try{
                if(!sFile.equalsIgnoreCase("")){
                    CurrentUri = Uri.fromFile( new File(sFile));
                }
            }
            catch(Exception ex){
                Log.e(ERROR_TAG, Log.getStackTraceString(ex));

            }
            return CurrentUri;
        }

        /**
         * Order matters: SetEventHandlers dereferences the footer buttons, so SetFooter must
         * create them first.
         */
        private void DrawPage() {
            try{

                RenderGridPage();
                SetFooter();
                SetEventHandlers();
            }
            catch(Exception ex){
                Log.e(ERROR_TAG, Log.getStackTraceString(ex));

            }

        } /* DrawPage() method */

        private void SetFooter() {
            try {
                // Each button is created only while its field is null, so repeated DrawPage calls
                // add no duplicate buttons.
                if (btnCamera == null) {
                    btnCamera = AddBottomButton(btnCamera, "Camera", 0, false);
                    btnCamera.setTextColor(Color.WHITE);
                }

                if (btnAddGalleryImage == null) {
                    btnAddGalleryImage = AddBottomButton(btnAddGalleryImage, "Gallery", 0, false);
                    btnAddGalleryImage.setTextColor(Color.WHITE);
                }

                if (btnDone == null) {
                    btnDone = AddBottomButton(btnDone, "Done", 0, false);
                    btnDone.setTextColor(Color.WHITE);
                }
            } /* try */
            catch (Exception ex) {
                Log.e(ERROR_TAG, Log.getStackTraceString(ex));
            }
        }/* method SetFooter()*/

		
		private void RenderGridPage() {
			try {
				// The grid is inflated and attached only once; after that, onPostExecute refreshes
				// it by replacing the adapter.
				if (gridview == null) { 
					gridview = (GridView) this.getLayoutInflater().inflate(R.layout.gridview, null); 
					Uri[] uris = FindImages();
					
					// FindImages returns null when the folder is missing or listing fails; then no
					// adapter is set and the grid is not added to LayoutContent.
					if (uris != null) {
						imageadapter = new ImageAdapter(this, uris);
						gridview.setAdapter(imageadapter);
						
						gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					        @Override
					        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					             // The tapped grid position is the only link to the image, so
					             // ImageDetail receives it as a string through CurrentImageId.
					             imagedetail(position);			       

					        }
				    	}); //setOnItemClickListener()	
						
						LayoutContent.addView(gridview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
					}
				}
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
		 
		}	  /*RenderGridPage() method*/

		protected void imagedetail(int position) {
			try{
				((MyApplication)this.getApplication()).CurrentImageId = String.valueOf(position);
				// PendingPage is set before GetPage so the application records the detail page
				// before that activity starts.
				myApp.PendingPage =  Constants.PAGE_IMAGE_DETAIL;
                myApp.GetPage();
                final Intent intent = new Intent(ViewImages.this, ImageDetail.class);
                intent.putExtra("IncompleteMode", this.IncompleteMode);
                intent.putExtra("ExpensedMode",  this.ExpensedMode);
                ViewImages.this.startActivity(intent);
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
		}
		
		Bitmap thumbnail;
		/**
		 * Builds the mode folder, creates it and an empty .nomedia marker, then reserves the first
		 * unused numbered name from GetImageIndex upward. For example, with 1.jpg and 3.jpg
		 * present the count gives 3; 3.jpg exists, so 4.jpg is chosen. Returns null if anything
		 * throws.
		 */
		private String getTempFile(Context context) {
			
			String s = null ;
			String folder_path = "";
			try{
				if (this.IncompleteMode == true) {
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID + "/";
				} /*  this.IncompleteMode == true */	
				else {
					if (this.ExpensedMode == false) {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID + "/";
					} // this.ExpensedMode == false 
					else {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@", myApp.User) + myApp.transID +"/";
					}/* this.ExpensedMode == false ( else ) */
				}/* this.IncompleteMode != true */ 	
				File f = new File(folder_path);
                // A .nomedia file is the Android convention that stops the media scanner from
                // indexing the folder, so receipts stay out of the device gallery.
                File fNoMedia = new File(folder_path + "/.nomedia");

                if(!f.exists())
					f.mkdirs();
                if (!fNoMedia.exists())
                    fNoMedia.createNewFile();

	        	int i = GetImageIndex();
	        	
	        	((MyApplication)this.getApplication()).CurrentTempFile = new File(folder_path + String.valueOf(i) + ".jpg");
	        	
	        	// The count-plus-one start can land on an existing name when numbers have gaps, so
	        	// the index keeps stepping up until it finds a free name.
	        	while (((MyApplication)this.getApplication()).CurrentTempFile.exists()) {
	        		++i;
	        		((MyApplication)this.getApplication()).CurrentTempFile = new File (folder_path + String.valueOf(i) + ".jpg");
	        	}
	
	        	// The reserved file is also kept in the application's CurrentTempFile, which
	        	// getTempFile2 returns.
	        	s = ((MyApplication)this.getApplication()).CurrentTempFile.getAbsolutePath();
	        	
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));
			}
        	return s;								
		}
		
		/**
		 * Returns the number of .jpg files in the mode folder plus one, or 0 when the listing is
		 * null or an exception occurs. The folder rules here must match getTempFile, FindImages
		 * and findImageCount.
		 */
		public int GetImageIndex() {
			int i = 0;
			
			try{
	        	String folder_path ;
	        	
	        	if (this.IncompleteMode == true) {
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID + "/";
				} /*  this.IncompleteMode == true */	
				else {
					if (this.ExpensedMode == false) {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID + "/";
					} // this.ExpensedMode == false 
					else {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@", myApp.User) + myApp.transID +"/";
					}/* this.ExpensedMode == false ( else ) */
				}/* this.IncompleteMode != true */ 	
				
				File directory = new File(folder_path);	        
	
		        File[] Images = ((MyApplication)this.getApplication()).parser.listjpgFiles(directory);
	
		        if(Images != null) { 
		        	i=Images.length+1;
		        }
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));
			}
	        
			return i;
		}
		
		/**
		 * Returns the file most recently reserved by getTempFile, held on the application object.
		 */
		private File getTempFile2(Context context) {
			return ((MyApplication)this.getApplication()).CurrentTempFile;
		
		}	
		
		/**
		 * Only the Gallery button's clickability is turned off here; onPostExecute turns it back
		 * on once the picked image has been processed.
		 */
		public void btnGallery_click() {
			try {

				btnAddGalleryImage.setClickable(false);
				ResetButton(btnAddGalleryImage);
		        openDeviceGallery();

			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));
			}
		}
		
		/**
		 * Camera and Done stay disabled while the capture is in progress; onPostExecute re-enables
		 * both.
		 */
		public void btnCamera_click() {
			try {
				   
				   btnCamera.setEnabled(false);
				   btnCamera.setClickable(false);
				   btnDone.setEnabled(false);
				   btnDone.setClickable(false);

				   ResetButton(btnCamera);
				   StartCamera();
			   
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));
			}
		}		   
		   
		/**
		 * Shows the pressed footer background; onPostExecute restores expense_footer_image on
		 * every button.
		 */
		public void ResetButton(Button btn) {
			btn.setBackgroundDrawable(getResources().
    				getDrawable(R.drawable.expense_footer_clicked_image));
		}	
		
		/**
		 * Rebuilds the application's GalleryList from the DISPLAY_NAME of every external
		 * media-store image. Clearing it first keeps repeated calls from adding duplicates.
		 */
		private void FillPhotoList() {
			
			((MyApplication)this.getApplication()).GalleryList.clear();	
			String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
			Uri uri;
			Cursor cursor = null;
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			cursor = (uri != null) ? managedQuery(uri, projection, null, null, null) : null;
			if (cursor != null) {			
				if (cursor.moveToFirst()) {				
					do {
						((MyApplication)this.getApplication()).GalleryList.add(cursor.getString(0));
					} while (cursor.moveToNext());
				} // cursor.moveToFirst() 
			} // cursor != null	
							
		}
			
		/**
		 * Returns a file: Uri for each .jpg the parser lists in the mode folder, in the order it
		 * lists them, and stores that count in ImageViewerCount. Returns null when the folder does
		 * not exist or an exception is caught.
		 */
		public Uri[] FindImages()
		{
			Log.i("ViewImage", "FindImages() called");
			Uri[] images = null;
			
			try {
				String folder_path = "";	
				if (this.IncompleteMode == true) {
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID + "/";
				} /* this.IncompleteMode == true */
				else {
					if (this.ExpensedMode == false) {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID + "/";
					}
					else {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@", myApp.User) + myApp.transID +"/";
					}/* this.ExpensedMode == false ( else )*/	
				} /*this.IncompleteMode != true */
					
				File directory = new File(folder_path);
		
				if(directory.exists()) {
		        
					((MyApplication)this.getApplication()).parser.listtxtFiles(directory);
						
						File[] files = ((MyApplication)this.getApplication()).parser.listjpgFiles(directory);
			
						images = new Uri[files.length];
						
						if (files == null || files.length==0)
							{}					
						else { 
							for (int i = 0; i < files.length; i++) {
								images[i] = Uri.fromFile(files[i]);
								 	
								Log.i("ViewImage", "FindImages() uri value: " + String.valueOf(images[i].toString()));
							}
						}//else of Files =Null
						   
						((MyApplication)this.getApplication()).ImageViewerCount = files.length;
						
				}  ////DOC folder exists
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
			return images;
		}
		
		/**
		 * Counts the .jpg files in the mode folder; returns 0 when the folder is missing, the
		 * listing is null, or anything throws.
		 */
		private int findImageCount() {
			int count = 0;
			try {
			
				String folder_path = "";	
				if (this.IncompleteMode == true) {
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@",  myApp.User) + myApp.transID + "/";
				} /*  this.IncompleteMode == true */	
				else {
					if (this.ExpensedMode == false) {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@",  myApp.User) + myApp.transID + "/";
					} // this.ExpensedMode == false 
					else {
						folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/BDocuments/".replace("@",  myApp.User) + myApp.transID +"/";
					}/* this.ExpensedMode == false ( else ) */
				}/* this.IncompleteMode != true */ 
			        
			    File directory = new File(folder_path);
			    
			    if(directory.exists())
			    {
			        // Get all files in directory
			        File[] files = ((MyApplication)this.getApplication()).parser.listjpgFiles(directory);
			        
			        if ( files != null )
			        	count = files.length;
			    }
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
		    
	    	return count;		        	    	
		}
		
		/**
		 * Always uses IDocuments, whatever the mode flags say. Returns the file count plus one, or
		 * 1 when the folder does not exist or an exception is caught.
		 */
		public int GetNextImageNumber() {
			
			int iResult = 1;
			
			try {

				String folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", ((MyApplication)this.getApplication()).User) + myApp.transID;  
				
				File directory = new File(folder_path);
		
			    if(directory.exists())
			    {
			        // Get all files in directory
			        File[] files = myApp.parser.listjpgFiles(directory);
			        
			        iResult = files.length + 1;
			    }
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
		    
	    	return iResult;		        	    	
		}	/* GetNextImageNumber () */
		
		/**
		 * Checks only IncompleteMode: IDocuments when it is true and CDocuments otherwise, with
		 * ExpensedMode not consulted. Its caller, the Done handler, runs only in IncompleteMode,
		 * so there it counts IDocuments.
		 */
		public int getImageCount() {
			int count = 0;
			try {
				String folder_path = "";	
				if (this.IncompleteMode == true) {
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/IDocuments/".replace("@", myApp.User) + myApp.transID;		
				} /*  this.IncompleteMode == true  */
				else
					folder_path = "/sdcard/data/com.lansaria.expense/@/Expense/CDocuments/".replace("@", myApp.User) + myApp.transID;       
			    
				File directory = new File(folder_path);
		    
			    if(directory.exists())
			    {
			        // Get all files in directory
			        File[] files = myApp.parser.listjpgFiles(directory);
			        
			        if ( files != null )
			        	count = files.length;
			    }
			}
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));

			}
	    	return count;		        	    	
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			Log.i("ViewImages called", "Inside onActivityResult");

			try {
				
				if (resultCode == RESULT_OK) {
					if (requestCode == CAMERA_PIC_REQUEST){

						// The fragment is created and added only when none exists. In both
						// branches the path and baseline id are set before startTask, so the task
						// works on this capture's file.
						if(mTaskFragment==null) {
							mTaskFragment = new TaskFragment();

							mTaskFragment.setImagefilename(Imagefilename);
							mTaskFragment.setcaptureLastId(captureLastId);
							// The fragment is added under "task" so that onCreate's
							// findFragmentByTag finds it after the activity is recreated.
							fm.beginTransaction().add(mTaskFragment, "task").commit();
							mTaskFragment.startTask();
						} else {

		    			   mTaskFragment.setImagefilename(Imagefilename);
		    			   mTaskFragment.setcaptureLastId(captureLastId);
                           mTaskFragment.startTask();
		    				
		    		    }
					} /* RESULT_OK && CAMERA_PIC_REQUEST */ 
					else if (requestCode == SELECTED_IMAGE && resultCode == RESULT_OK && null != data) {
                        Uri pickedUri = data.getData();

                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        String picturePath = "";

                        // Picker Uris from the media documents provider carry an id such as
                        // "image:42". It is split into type "image" and row "42", and the media
                        // store is queried with _id=? bound to 42.
                        if (isMediaDocument(pickedUri)) {
                            final String docId = DocumentsContract.getDocumentId(pickedUri);
                            final String[] split = docId.split(":");
                            final String type = split[0];

                            Uri contentUri = null;
                            if ("image".equals(type)) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            }
                            final String selection = "_id=?";
                            final String[] selectionArgs = new String[] {
                                    split[1]
                            };

                            picturePath = getDataColumn(getApplicationContext(), contentUri, selection, selectionArgs);

                        } else {
                            // Any other Uri is queried directly for its DATA column, which holds
                            // the file path.
                            Cursor cursor = getContentResolver().query(pickedUri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                            cursor.close();
                        }

                        if (resultCode == RESULT_OK) {
                            // The copy runs off the UI thread, and ImageCopy's onPostExecute then
                            // starts the TaskFragment on the copied file.
                            ImageCopy task = new ImageCopy(this); //Copy file and than call real AsycTask
                            task.execute(picturePath);
                        }
			}
				}
				else if (resultCode == RESULT_CANCELED) {
					// Cancelling may still leave a new row in the media store, so
					// deleteGalleryImage1 removes it before the page steps back and finishes.
					deleteGalleryImage1();
					
					((MyApplication)this.getApplication()).CurrentPage1 = -1;				
		        	PageBack();
		        	ignoreConfig = false;
		        	this.finish();
				}
				else {
					deleteGalleryImage1();
					((MyApplication)this.getApplication()).CurrentPage1 = -1;				
		        	PageBack();
		        	ignoreConfig = false;
		        	
				}
			}
			
			catch(Exception ex){
				Log.e(ERROR_TAG, Log.getStackTraceString(ex));
			ignoreConfig = false;
			ex.printStackTrace();
			}
			
			
		}

    /***
     * Get the value of the _data column for this Uri.
     *
     * @param context The context.
     * @param uri The Uri to query.
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        // Returns the DATA value of the first matching row, or null when the query returns no
        // cursor or no rows. The cursor is closed in finally, and exceptions from the query reach
        // the caller.
        Log.d("ViewImages", "hertz ViewImages getDataColumn() called");
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }
    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    public static boolean isMediaDocument(Uri uri) {
        // True only when the Uri's authority is the media documents provider, which selects the
        // document-id lookup in onActivityResult.
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Rotates the image file to its EXIF orientation, writes it back and saves its image record.
     * @param imagePath path of the image file
     * @return a reduced bitmap of the image
     */
		public Bitmap processImage(String imagePath){
			// Decodes the file to about 480000 pixels, rotates it for EXIF 90, 180 or 270, and
			// overwrites the file as JPEG at quality 100. It then writes a .txt record beside it
			// and returns a Constants.THUMB_SIZE bitmap. Any other orientation is written back
			// unrotated. The stored file is therefore replaced by the reduced image.
			TransactionImageDTO dto = new TransactionImageDTO();
			Log.i("ViewImage", "processImage called");
			File file = null;
			try {
				File imageFile = new File(imagePath);

thumbnail = null;
                Uri uri = Uri.fromFile(imageFile);

				 ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			 	 String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

			 	 ContentResolver cr = this.getContentResolver();
					
					// For example, a 4000x3000 photo comes back as 800x600 (see getBitmap).
					thumbnail = getBitmap(uri,cr, 480000);
					// An image that cannot be decoded is kept as it is
					if (thumbnail == null) {
						throw new IOException("Cannot decode " + imageFile.getName());
					}
					// Opening the stream empties the file, so the bitmap must be fully decoded
					// into memory before this line.
					FileOutputStream fos = new FileOutputStream(imageFile);
				 if(orientation != null && orientation.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_90))){
                             
			 		Matrix matrix = new Matrix();
			 		matrix.postRotate(90);
                       
                              thumbnail = Bitmap.createBitmap(thumbnail,0,0 , thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else if(orientation != null && orientation.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_180))){
			 		Matrix matrix = new Matrix();
			 		matrix.postRotate(180);
                      		thumbnail = Bitmap.createBitmap(thumbnail,0,0,thumbnail.getWidth(),thumbnail.getHeight(),matrix,true);
				
				    thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else if(orientation != null && orientation.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_ROTATE_270))){
			 		Matrix matrix = new Matrix();
			 		matrix.postRotate(270);
                              thumbnail = Bitmap.createBitmap(thumbnail,0,0,thumbnail.getWidth(),thumbnail.getHeight(),matrix,true);
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else if(orientation != null && orientation.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_UNDEFINED))){
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else if(orientation != null && orientation.equalsIgnoreCase(String.valueOf(ExifInterface.ORIENTATION_NORMAL))){
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else if(orientation == null){
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }else{
				
					thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				 }
			 	 
				fos.close();
			 	// The file name must be numeric: "3.jpg" gives fname "3", index 3 and record
			 	// "3.txt". A non-numeric name makes parseInt throw, and the generic catch below
			 	// handles it.
			 	String fname = imageFile.getName().replace(".jpg", "");
			 	file = new File(imageFile.getAbsolutePath().replace(".jpg", ".txt"));	
				
			 	dto.IsSent = false;
				dto.Image = myApp.parser.ConvertFiletoString(imageFile);
				dto.ImageID = UUID.randomUUID();
				dto.TransID =  myApp.transID;
				dto.index=Integer.parseInt(fname);
				// The stored name is the shortened user, "_", the time formatted as month, day,
				// four-digit year and seconds, and ".jpg". That is prefixed with the processed
				// incomExpItem.M1 and "_", then passed through validateImageName.
				String name = this.getShorterUserName(myApp.User) + "_" + new DateTime().toString("MMddyyyyss") + ".jpg";
                name = myApp.removeAnyCharactersFromMerchantName(myApp.incomExpItem.M1) + "_" + name;
                dto.Name = myApp.validateImageName(name);

				myApp.parser.writeTransImageFile(dto, file);
				
thumbnail = getBitmap(uri,cr, Constants.THUMB_SIZE);
			 	}

						
		     catch (FileNotFoundException e) {
					 e.printStackTrace();
		    } 
			catch (IOException e) {
				e.printStackTrace();
				
		    } catch (Exception e ){
		    	// For other failures after the record path is known, the record is still written
		    	// with whatever fields dto had received by then.
		    	if(file !=  null){
		    		myApp.parser.writeTransImageFile(dto, file);
		    	}
                e.printStackTrace();
			
		    }

			return thumbnail;
}

        /**
         * A name containing a dot becomes the first character before the dot plus the part after
         * it, so "first.last" gives "flast". Any parts after a second dot are dropped, and a name
         * without a dot is returned unchanged.
         */
        private String getShorterUserName(String name){
            if(name.contains(".")){
                String[] arr = name.split("\\.");
                name = arr[0].substring(0,1) + arr[1];
            }
            return name;
        }	
		
		/**
		 * Reads the image twice: first only its bounds, then the pixels. It searches for the
		 * smallest integer scale with width*height/scale² at or below targetPixels, decodes with
		 * inSampleSize scale-1, and resizes exactly to that area while keeping the aspect ratio.
		 * Any exception is swallowed, and bitmap is returned as it stands, which is null if
		 * decoding never succeeded.
		 */
		private Bitmap getBitmap(Uri uri, ContentResolver contentResolver, int targetPixels) {
			Log.i("ViewImage", "getBitmap called");
			
			Bitmap bitmap = null;
			try {
				System.gc();
				InputStream firstInputStream = contentResolver.openInputStream(uri);
				//  Get original width and height
				BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				onlyBoundsOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeStream( firstInputStream, null, onlyBoundsOptions );
				firstInputStream.close();				
				int originalWidth = onlyBoundsOptions.outWidth;
				int originalHeight = onlyBoundsOptions.outHeight;

				//  Initialize the scaling variable.  scale = 2 means reduce image by half. 
				int scale = 1;
				//  If the original image is bigger than requested size 
				//  then calculate the scaling needed.
				if ((originalWidth * originalHeight) > targetPixels){
					// 4000x3000 = 12,000,000 with target 480000 needs scale² ≥ 25, so scale = 5
					// and inSampleSize = 4. That decodes to 1000x750, and the resize gives y =
					// sqrt(480000/(1000/750)) = 600 and x = 800.
					while ( (originalWidth * originalHeight) * (1 / Math.pow(scale, 2)) > targetPixels)							
						scale++;
				}
				

				//  Show the orig and reduced sizes in the log file 
				Log.d( "Image Information","scale = " + scale + ", orig-width: " + originalWidth + ", orig-height: " + originalHeight );
								
								
				// Use the calculated scale to decode the image into memory. 
				InputStream secondInputStream = contentResolver.openInputStream(uri);
				// An image already within the target area keeps its original size.
				if (scale <= 1 ) 
					bitmap = BitmapFactory.decodeStream(secondInputStream);								
				else {	
					BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
					resizeOptions.inSampleSize = scale-1;
					bitmap = BitmapFactory.decodeStream(secondInputStream, null, resizeOptions);
					int height = bitmap.getHeight(); 
					int width = bitmap.getWidth(); 
					Log.d( "Image Information","1th scale operation dimenions - width: " + width + ", height: " + height);
					double y = Math.sqrt(targetPixels / (((double) width) / height));
					double x = (y / height) * width;

					Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true); 
					bitmap.recycle(); 
					bitmap = scaledBitmap;
					System.gc();
					
					
				}
				if (secondInputStream != null){
					secondInputStream.close(); 
				}			
				Log.d( "Image Information","bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight() );
			} 
			catch (Exception e) {
				
			}

			return bitmap;
			} //getBitmap


		/**
		 * Deletes only the most recently modified file in the array, which must not be empty. On
		 * equal times the earlier entry is kept.
		 */
		private void deleteImages(File[] possibleTransImageFiles) {
	        File Newest = possibleTransImageFiles[0];
            
	        // Get newest file
	        for (int i = 1; i < possibleTransImageFiles.length; i++)
            {
                if (possibleTransImageFiles[i].lastModified() > Newest.lastModified())
                {
                	Newest = possibleTransImageFiles[i];
                }
            }
	        
	        Newest.delete();
		}

		/**
		 * Removes the media-store row a capture may have added. The newest row is deleted when
		 * there was no baseline and the query returned one row, or when its _id is exactly
		 * baseline+1. For example, baseline 120 with newest 121 deletes 121, while newest 125 is
		 * kept.
		 */
		public void deleteGalleryImage1(){
			
			String[] projection ={MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN};
			
			Uri Image_URL = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			
			Cursor imagecursor = managedQuery(Image_URL, projection, "", null, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc Limit 1");
			
			if(imagecursor!=null)
			{
			int count = imagecursor.getCount();
			
			int captureLastId=0;
			
			if(this.captureLastId!=null && !this.captureLastId.equalsIgnoreCase(""))
				captureLastId = Integer.valueOf(this.captureLastId);
			int lastCaptureID = 0;
			if(imagecursor.moveToFirst()){
				String id = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

				if(captureLastId!=0)
					lastCaptureID = Integer.valueOf(id);

				if(this.captureLastId.equalsIgnoreCase("") && count==1){
					
					getContentResolver().delete(Image_URL, MediaStore.Images.ImageColumns._ID + "= ?", new String[] { id });
				}
				else{
					if(captureLastId !=0 && lastCaptureID !=0){
						if(lastCaptureID == captureLastId+1){
							getContentResolver().delete(Image_URL, MediaStore.Images.ImageColumns._ID + "= ?", new String[] { id });
						}
					}
				}

			}
			}
			
			
			String[] projection2a ={MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DESCRIPTION, MediaStore.Images.ImageColumns.DISPLAY_NAME};
			// The second query looks for rows with _id above the baseline. When exactly one
			// exists, the id taken from the first cursor's newest row is deleted.
			String[] selectionArgs = {this.captureLastId};
			Cursor imagecursor2 = getContentResolver().query(Image_URL, projection2a, MediaStore.Images.ImageColumns._ID  + ">?",  selectionArgs, MediaStore.Images.ImageColumns._ID + " DESC");

			if( imagecursor2 != null) { 
				if( imagecursor2.getCount() == 1) {

					if(imagecursor.moveToFirst()){
						String id2 = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						getContentResolver().delete(Image_URL, MediaStore.Images.ImageColumns._ID + "= ?", new String[] { id2 });

					}
					
				}
				imagecursor2.close();
			}
			
			
		}

        /**
         * Copies the picked gallery file byte for byte into Imagefilename on a background thread
         * and always returns a null bitmap. Failures are only logged, so onPostExecute still
         * starts the fragment on whatever the destination holds.
         */
        private class ImageCopy extends AsyncTask<String, Void, Bitmap> {
            private Context mContext;
            FileChannel source = null;
            FileChannel destination = null;
            public ImageCopy(Context context){
                Log.d("ViewImages", "hertz ViewImages ImageCopy() called");
                mContext = context;
            }

            /**
             * @param params The filename of the image to copy, as a path
             */
            @Override
            protected Bitmap doInBackground(String... params) {
                try {
                    source = new FileInputStream(params[0]).getChannel();
                    destination = new FileOutputStream(Imagefilename).getChannel();
                    if (destination != null && source != null) {
                        // transferFrom writes source.size() bytes starting at offset 0 of the
                        // destination.
                        destination.transferFrom(source, 0, source.size());
                    }
                    if (source != null) {
                        source.close();
                    }
                    if (destination != null) {
                        destination.close();
                    }
                } catch (IllegalArgumentException iae) {
                    Log.e("Error", Log.getStackTraceString(iae));
                } catch (NonReadableChannelException nrce) {
                    Log.e("Error", Log.getStackTraceString(nrce));
                } catch (NonWritableChannelException nwce) {
                    Log.e("Error", Log.getStackTraceString(nwce));
                } catch (IOException ioe) {
                    Log.e("Error", Log.getStackTraceString(ioe));
                } catch (Exception e) {
                    Log.e("Error", Log.getStackTraceString(e));
                }

                return null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                //Then call off to TaskFragment to handle
                if(mTaskFragment==null) {
                    mTaskFragment = new TaskFragment();

                    mTaskFragment.setImagefilename(Imagefilename);
                    mTaskFragment.setcaptureLastId(captureLastId);
                    fm.beginTransaction().add(mTaskFragment, "task").commit();
                    mTaskFragment.startTask();
                } else {


                    mTaskFragment.setImagefilename(Imagefilename);
                    mTaskFragment.setcaptureLastId(captureLastId);
                    mTaskFragment.startTask();


                }
            }
        }



		@Override
		public void SetEventHandlers() {
			if (IncompleteMode) {
				btnCamera.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	btnCamera_click();
	                }
				});
				btnAddGalleryImage.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	btnGallery_click();
	                }
				});

				btnDone.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	try{
	                		myApp.PendingPage =  Constants.PAGE_RECEIPTDETAILS;
	                		myApp.GetPage();
	                		// The image count is written before ArchieveExpense runs, so that call
	                		// sees the current count.
	                		myApp.incomExpItem.ImageCount = getImageCount();
	                		myApp.ArchieveExpense();
	                		ViewImages.this.finish();
	                		ViewImages.this.overridePendingTransition(R.anim.a, R.anim.b);
	                	}
	                	catch(Exception e){ e.printStackTrace(); }
	                	
	                }
					});	 
			}
			else {
				btnDone.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	ViewImages.this.finish();
	                }
					});	 
			}
		}

		/**
		 * Package-private accessor for the reserved image path.
		 */
		String getImageFilename() {
			Log.i("ViewImage", "getImageFileName called");
			return Imagefilename;
		}


		/**
		 * Empty implementations of TaskCallbacks methods, which the interface requires even though
		 * this page does nothing at these points.
		 */
		@Override
		public void onPreExecute() {
			
		}


		@Override
		public void onPostExecute() {
			Log.i("ViewImage", "onPostExecute----");
			
			try {
				if (gridview == null) {
					DrawPage();
				}		
				else {
					Uri[] uris = FindImages();
					if (uris != null) {
						imageadapter = new ImageAdapter(this, uris);
						gridview.setAdapter(imageadapter);
					}	
					btnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.expense_footer_image));
					btnAddGalleryImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.expense_footer_image));
					btnDone.setBackgroundDrawable(getResources().getDrawable(R.drawable.expense_footer_image));
					
					btnCamera.setEnabled(true);
					btnCamera.setClickable(true);
					btnAddGalleryImage.setEnabled(true);
					btnAddGalleryImage.setClickable(true);
					btnDone.setEnabled(true);
					btnDone.setClickable(true);
				}
				// Forces the grid to redraw with the new adapter contents.
				gridview.invalidate();
			} catch (Exception e) {
			Log.e(ERROR_TAG, Log.getStackTraceString(e));
			btnDone.setEnabled(true);
			btnDone.setClickable(true);
			btnDone.setEnabled(true);
			btnDone.setClickable(true);
			ignoreConfig = false;

		}
		}


		@Override
		public void onProgressUpdate(int percent) {
			
		}


		@Override
		public void onCancelled() {
			
		}

	/**
	 * Does nothing; because it takes a Bundle, it is a separate method from the lifecycle
	 * onStop().
	 */
	public void OnStop(Bundle savedInstanceState) {
	}

		
}
