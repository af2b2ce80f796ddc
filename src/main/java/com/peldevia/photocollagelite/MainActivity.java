/*
 * Shows the saved collages as pages of a horizontal pager, framed by a fixed first page and a
 * fixed last page, and sends taps on them to PhotoCollageActivity. onResume calls addViewsToPager,
 * which prepares and opens the database and reads each row's id and folder path. It decodes that
 * folder's viewBitmap.png as the page thumbnail, closes the database, then builds the pages and
 * their click handlers. onPause and onStop undo this through clearVariable. setPos carries the
 * chosen page across these calls, a row_id extra can move it to a given collage's page, and every
 * navigation sends a chk_new_collage code and then finishes this activity.
 */
package com.peldevia.photocollagelite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The touch listener is the add button, which starts a new collage on finger release.
 */
public class MainActivity extends Activity implements View.OnTouchListener{
	 
	
	private HorizontalPager pager;
	private LayoutInflater inflater;
	private PagerControl control;
	/**
	 * Saved in onPause and applied on the next addViewsToPager, unless a matching row_id extra
	 * overrides it.
	 */
	private int setPos = 0;
	
	private ImageView ivBtnAddTap;
	
	/**
	 * Element i belongs to pager child i + 1, because child 0 is the fixed first page.
	 */
	private ArrayList<Data> listDataDB;
	
	private DatabaseHelper myDbHelper;
	private Cursor cursor;
	
	private static final String log_tag = "log_tag";
	
	public static String TAG = "Error at Add";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//creating the ad with this context
		GlobalPhotoCollage.adHelper.creatAd(this);
		
		inflater = LayoutInflater.from(this);
		pager = (HorizontalPager)findViewById(R.id.pager);
        
       // Listen for page changes
       control = (PagerControl)findViewById(R.id.control);
       pager.addOnScrollListener(new HorizontalPager.OnScrollListener(){ 
            public void onScroll(int scrollX) {
                // Maps pager scroll pixels onto the indicator's width. For example, 3 pages of 480
                // px give 1440 px; with a 360 px control the scale is 4, so scrollX 960 puts the
                // indicator at 240.
                float scale = (float)(pager.getPageWidth()*pager.getChildCount())/control.getWidth();
                control.setPosition((int)(scrollX/scale));
            }
            public void onViewScrollFinished(int currentPage) {
            	    control.setCurrentPage(currentPage);
            	}
        });
        
       
       
       //click for create new collage 
       ivBtnAddTap = (ImageView)findViewById(R.id.iv_btn_add_tap);
       ivBtnAddTap.setOnTouchListener(this); 
       
	}
	
	
	@Override
	protected void onPause() {
		//adHelper pause method
		GlobalPhotoCollage.adHelper.onAdPause();
		
		// Pages are dropped here and rebuilt from the database in onResume.
		clearVariable();
		
		//seting view pos
		if (pager != null)
			setPos = pager.getCurrentPage();

		Log.i(TAG, "OnPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//adHelper resume method
		GlobalPhotoCollage.adHelper.onAdResume();
		
		
		Log.i(TAG, "OnResume");
		addViewsToPager();
		
	}
	
	/**
	 * Recycles each thumbnail before the list is dropped. A second call, as in onStop after
	 * onPause, finds the list and cursor already null and only empties the pager again.
	 */
	private void clearVariable(){
		pager.removeAllViews();
		if(listDataDB != null){
			if(!listDataDB.isEmpty()){
				for (int i = 0; i < listDataDB.size(); i++) {
					if(listDataDB.get(i).viewBitmap != null){
						listDataDB.get(i).viewBitmap.recycle();
						listDataDB.get(i).viewBitmap = null;
					}
				}
			}
			listDataDB.clear();
			listDataDB = null;
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
	}
	private void addViewsToPager(){
		listDataDB = new ArrayList<MainActivity.Data>();
		//get data base object 
		myDbHelper = new DatabaseHelper(this);
		
		//database class have method for create database which is present into asset folder 
        try {
        	// Copies the bundled database only on the first run. Later calls find the file already
        	// there and return.
        	myDbHelper.createDataBase();
     	} catch (IOException ioe) {
     		
     		ioe.printStackTrace();
     	}
        
        //need to open database bofore use 
        try {
        	myDbHelper.openDataBase();
     	}catch(SQLException sqle){
     		sqle.printStackTrace();
     		
     	}
       
        //checking external storage is mounted or not 
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		//getting all records from database...
        	cursor = myDbHelper.selectAllViewBitmap();
        	// The cursor is read fully and closed further down, so it is handed back before the
        	// method returns.
        	startManagingCursor(cursor);
        	
        	
        	//loading all records into list using Data
        	if (cursor != null){
        		// Each row becomes one Data item. decodeFile gives null when the png is missing or
        		// unreadable, and that page then shows no image.
        		if (cursor.moveToFirst()){
        			do{
        				Data data = new Data();
        				
        				//getting row id of particular row
        				data.rowId = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ROWID));
        				
        				//getting folder name where this view is store
        				String mImagesDrawablePath = cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_M_IMAGES_DRAWABLE_PATH));
        				data.mImagesDrawablePath = mImagesDrawablePath;
        				
        				if(mImagesDrawablePath == null)
        					Log.d(log_tag, "mImagesDrawablePath is null...");
        				else
        					data.viewBitmap = BitmapFactory.decodeFile(mImagesDrawablePath + "/viewBitmap.png");
        				
        				listDataDB.add(data);
        			} while (cursor.moveToNext());
        		}
        		// closed here, so the activity must not requery it on restart
        		stopManagingCursor(cursor);
        		cursor.close();
        	}
        }
        else{
        	// The list stays empty, so only the first and last pages are built.
        	Toast.makeText(this, "You have not mounted SD card.", Toast.LENGTH_LONG).show();
        }
		// The database is closed once loading ends, so the delete handler has to reopen it.
		myDbHelper.close();
		
		
		
		//loading image from list data to pager child view
		for(int i = 0; i < listDataDB.size()+2; i++){
			FrameLayout viewFrame = (FrameLayout)inflater.inflate(R.layout.view_for_pager, null);
			ImageView imageView = (ImageView)viewFrame.findViewById(R.id.iv_view_for_pager);
			
			if(i == 0){
				imageView.setImageResource(R.drawable.first_page);
				
				//removing delete button fron first page
				Button button = (Button)viewFrame.findViewById(R.id.btn_delete_view);
				button.setVisibility(View.GONE);
				
			}
			else if (i == listDataDB.size()+1){
				imageView.setImageResource(R.drawable.last_page); 

				//removing delete button fron last page
				Button button = (Button)viewFrame.findViewById(R.id.btn_delete_view);
				button.setVisibility(View.GONE);
			}
			else{
				imageView.setImageBitmap(listDataDB.get(i-1).viewBitmap);
			}
				pager.addView(viewFrame);
		}
		 Log.d(log_tag, "all viewBitmap is loaded...");
    	 
        //setting total number of pager child view
        control.setNumPages(pager.getChildCount());
        
        Bundle extra = getIntent().getExtras();
        if (extra != null){
        	 int row_id = extra.getInt("row_id");
        	 // getInt returns 0 when the key is absent, so 0 means no collage was requested. A
        	 // matching row selects page i + 1.
        	 if (row_id != 0){
        		 for (int i = 0; i < listDataDB.size(); i++) {
					if(listDataDB.get(i).rowId == row_id){
						setPos = i + 1;
						break;
					}
				}
        	 }
        }
        
        //setting current pos of pager
        pager.setCurrentPage(setPos);
        
        
        
		//handling click on child's of pager
        pager.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(log_tag, "first page is clicked ");
				Intent intentGoCollage = new Intent(MainActivity.this, PhotoCollageActivity.class);
				// Code 1 marks a tap on the fixed first page.
				intentGoCollage.putExtra("chk_new_collage", 1);
				startActivity(intentGoCollage);
				finish();
			}
		});
        
        // The last page sends code 2, the same code as the add button.
        pager.getChildAt(pager.getChildCount()-1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(log_tag, "last page is clicked.");
				Intent intentGoCollage = new Intent(MainActivity.this, PhotoCollageActivity.class);
				
				pager.removeAllViews();
				intentGoCollage.putExtra("chk_new_collage", 2);
				startActivity(intentGoCollage);
				finish();
			}
		});
        
        // Middle pages send code 3 with the row id. The index comes from the pager's current page,
        // not from i, so the tapped page is assumed to be the current one.
        for (int i = 1; i < pager.getChildCount()-1; i++) {
        	pager.getChildAt(i).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.d(log_tag, "pager is clickerd position is : " + pager.getCurrentPage());
						Intent intentGoCollage = new Intent(MainActivity.this, PhotoCollageActivity.class);
						
						pager.removeAllViews();
						
						intentGoCollage.putExtra("chk_new_collage", 3);
						intentGoCollage.putExtra("rowId", listDataDB.get(pager.getCurrentPage()-1).rowId);
						
						
						startActivity(intentGoCollage);
						finish();
					}
				});
		}
        
        //handling delete button of child's of pager
        for (int i = 1; i < pager.getChildCount()-1; i++) {
        	
        	// Only collage pages get a working delete button, because the first and last pages hid
        	// theirs when they were built.
        	Button btn = (Button)pager.getChildAt(i).findViewById(R.id.btn_delete_view);
        	btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder dialogForConformDel = new AlertDialog.Builder(MainActivity.this);
						dialogForConformDel.setIcon(android.R.drawable.ic_dialog_alert);
						dialogForConformDel.setTitle("Delete");
						dialogForConformDel.setMessage("Are you sure,You want to delete this Collage?");
						
						dialogForConformDel.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The current page pos maps to list index pos - 1, which
										// is the same offset used when the pages were built.
										int pos = pager.getCurrentPage();
										Log.d(log_tag, "delete btn clicked at position " + pos);
										
										int rowId = listDataDB.get(pos-1).rowId;

										
										// The database row is deleted only after its folder, if it
										// has one, is removed. Otherwise the list, pager and database
										// all stay unchanged.
										if(listDataDB.get(pos-1).mImagesDrawablePath == null || PhotoCollageActivity.deleteDirectory(new File(listDataDB.get(pos-1).mImagesDrawablePath))){
											Log.d(log_tag, "Folder is deleted...");
											
											Log.d(log_tag, "delete row's rowID " + rowId);
											
											try {
												// Reopened because addViewsToPager closed the helper
												// after loading.
												myDbHelper.openDataBase();
											} catch (SQLException e) {
												e.printStackTrace();
											}
											
											// After this point the list entry and the page are
											// removed whatever chk reports.
											int chk = myDbHelper.deleteRow(rowId);
											
											myDbHelper.close();
											
											if(chk > 0)
												Log.d(log_tag, "Row is deleted....responce chk :" + chk);
											else
												Log.d(log_tag, "Row is not deleted....responce chk :" + chk);
											
											
											
											//removing  Data of particular pos which user want to delete
											listDataDB.remove(pos-1);
											
											//removing view from pager that equel to position 
											pager.removeViewAt(pos);
											
											//setting new number of pages to control
											control.setNumPages(pager.getChildCount());
											
										}
										else
											Log.d(log_tag, "Folder is not deleted...");
										
									}
								});
						// A null listener simply dismisses the dialog.
						dialogForConformDel.setNegativeButton("No, Thanks", null);
						dialogForConformDel.show();
					}
				});
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//adhelper destroy method
		GlobalPhotoCollage.adHelper.onAdDestroy();
		
		Log.i(TAG, "Activity destroyed");
		
		//unbound views on destroy so that memery is well manage
		unbindDrawables(findViewById(R.id.RootViewMain));
		System.gc();
		
		Log.d(log_tag, "Main Activity : unbindDrawables() is execucted...");
	}
	
	/**
	 * Recurses depth-first through the tree. Children are removed only after the loop, because
	 * removing them inside it would shift the indices being walked.
	 */
	private void unbindDrawables(View view) {
		if(view.getBackground() != null){
			view.getBackground().setCallback(null);
		}
		
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			
			((ViewGroup) view).removeAllViews();
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		//adHelper method 
		GlobalPhotoCollage.adHelper.onAdConfigurationChanged();
	}
	
	@Override
	protected void onStop() {
		// Runs clearVariable a second time after onPause; the null checks turn this repeat call
		// into little more than emptying the pager.
		clearVariable();
		
		//calling gc manual
		System.gc();
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// The activity finishes only after the user confirms with Yes.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Choice");
		dialog.setMessage("Are you really want to quit?");
		dialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// Returning true for ACTION_DOWN is what makes the same view receive the later ACTION_UP.
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.iv_btn_add_tap:
				
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.iv_btn_add_tap:
				
				//going to create new collage
				Intent intentGoCollage = new Intent(this, PhotoCollageActivity.class);
				
				pager.removeAllViews();
				if(listDataDB != null){
					listDataDB.clear();
					listDataDB = null;
				}
				if(cursor != null){
					cursor = null;
				}
				System.gc();
				
				// Code 2 requests a new collage, as the last page does. The list and cursor
				// references are dropped here, but the bitmaps are not recycled.
				intentGoCollage.putExtra("chk_new_collage", 2);
				startActivity(intentGoCollage);
				finish();
				break;
			}
			break;
		}
			
		return true;
	}
	
	/**
	 * One saved collage: its row id, its folder, and the thumbnail decoded from that folder, which
	 * is null if the path was null or decoding failed.
	 */
	class Data{
		int rowId;
		String mImagesDrawablePath;
		Bitmap viewBitmap;	
	}
}
