/*
 * Shows a log file saved under /data/log, chosen by the "key" extra, in pages of about 7000 bytes.
 * onCreate opens the file and starts a thread that reads every line to count the pages, keeping
 * only the first page's text. The menu then changes the static page index, and moveToPage reads
 * just that page on a new thread. Each reader thread closes the file and posts its text to
 * mHandler with code 1010, which puts it in the TextView on the UI thread. page, totalPages and
 * the open file are static fields shared by these calls and threads.
 */
package com.sec.android.RilServiceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ViewRilLog extends Activity{
	private static final String TAG = "ViewRilLog";
	
	private TextView mTextView;
	/**
	 * Reopened for each read and closed by the thread that did the reading.
	 */
	private static RandomAccessFile in;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private String inFile;
	private static int page;
	private static int totalPages;
	// bytes per page
	private static int parsingLength = 7000;
	
	private static StringBuilder LogMessage;
	
	private static int current_page;
	
	/**
	 * Created on the UI thread, so its cases run there. Only 1010 has an effect: it shows the text
	 * a reader thread sent through sendParsedString.
	 */
	public Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	        
	        case 1001:                    
            	Log.i(TAG, "EVENT_TICK!");
                break;

            case 1009:
                 Log.i(TAG, "Ril dump Success");
                 break;
                 
	        case 1010:
            	Log.i(TAG, "PARSING_DONE ... ");
            	LogMessage = (StringBuilder)msg.obj;
            	mTextView.setSingleLine(false);
            	mTextView.setText(LogMessage);
            	mTextView.setVisibility(View.VISIBLE);
                 break;

	    	default:
	    		break;
	        }
	    }
	};
	 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_ril_log);
		
		// Only "ViewRilLog" and "ViewIPCDumpLog" pick a file; both names use the dump time
		// returned by Sec_Ril_Dump.getRilDumpTime.
		String dumpType = getIntent().getStringExtra("key");
		
		mTextView = (TextView)findViewById(R.id.ril_log);
		mTextView.setVisibility(View.VISIBLE);
        
		builder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Ril Log...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		// Not cancelable, so it stays up until a reader thread or a catch block dismisses it.
		progressDialog.show();
		
		try {
			page = 0;
			totalPages = 0;
			 
			if(dumpType.equals("ViewRilLog")){
				inFile = "/data/log/" + "ril" + "_" + Sec_Ril_Dump.getRilDumpTime() + ".log";
			} else if (dumpType.equals("ViewIPCDumpLog")){
				inFile = "/data/log/" + "ipcdump" + "_" + Sec_Ril_Dump.getRilDumpTime() + ".log";
			}
			
			in = new RandomAccessFile(inFile, "r");
			Log.e(TAG, inFile+" : "+in.length()/1024+"Kb");
			
			new Thread(new Runnable() {
   			    public void run() {
   			    	StringBuilder firstPageMessage = new StringBuilder();
   			    	
			try {
		 			String poststr = "";
			    	
			    	// read the whole file to count the pages, keep only the first page
			    	while((poststr = in.readLine()) != null){
			    		// A line is kept only if the file pointer after it is below 7000, so the
			    		// line that reaches offset 7000 is left off the first page.
			    		if(in.getFilePointer() < parsingLength){
				    		firstPageMessage.append(poststr);
				    		firstPageMessage.append("\n");
			    		}
			    	}
					
					Log.e(TAG, "Last FilePointer: "+in.getFilePointer());
					// Gives the number of pages from the end offset. For example, 15000 bytes
					// gives 14999 / 7000 + 1 = 3, and 14000 bytes gives 2. Until this runs,
					// totalPages stays 0.
					totalPages = ((int) in.getFilePointer() - 1) / parsingLength + 1;
					Log.e(TAG, "totalPages = "+totalPages);
					
				} catch (FileNotFoundException e) {
					DisplayMessageDialog("File open fail!");
					progressDialog.dismiss();
			    	e.printStackTrace();
				} catch (IOException e) {
					DisplayMessageDialog("File open fail!");
					progressDialog.dismiss();
			    	e.printStackTrace();
				} finally {
					// Always runs, so the file is closed and the text is posted even after an
					// error, and possibly empty.
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					progressDialog.dismiss();
			    	sendParsedString(firstPageMessage);
				}		   	 
			    }
			}).start();	
			
		} catch (FileNotFoundException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
    	} catch (IOException e) {
    		DisplayMessageDialog("File open fail!");
    		e.printStackTrace();
    		progressDialog.dismiss();
		}
		
		Toast.makeText(ViewRilLog.this, "You can move to next page by menu key.", Toast.LENGTH_LONG).show();
	}

	/**
	 * obtainMessage makes mHandler the target, so sendToTarget queues the text to the UI thread
	 * even when called from a reader thread.
	 */
	private void sendParsedString(StringBuilder message){
		Message msg = mHandler.obtainMessage(1010, message);
		msg.sendToTarget();
		Log.e(TAG, "sendParsedString...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Item ids 3 to 6 are handled in onOptionsItemSelected as previous, next, first and last.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
			menu.clear();
			menu.add(0, 3, 0, R.string.prev_page);
			menu.add(0, 4, 0, R.string.next_page);
			menu.add(0, 6, 0, R.string.first_page);
			menu.add(0, 5, 0, R.string.last_page);
			return true;
	}
		
	/**
	 * Previous and Next refuse to step past the ends. For example, with 3 pages, Next from page 1
	 * goes to 2, and Next again shows "This page is Last".
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	    case 3:
	    	if(page == 0){
	    		DisplayMessageDialog("This page is First");
	    	}else{
	    		page = page - 1;
	    		moveToPage();
	    	}
		   return true;
		   
	    case 4:
	    	if(page == totalPages-1){
	    		DisplayMessageDialog("This page is Last");
	    	}else{
	    		page = page + 1;
				moveToPage();
			}
	    	return true;
   		   
	   case 5:
	    	page = totalPages-1;
    		moveToPage();
			return true;
	   case 6:
	    	page = 0;
    		moveToPage();
			return true;
	    default:
	    	return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Reads from offset page * 7000 and stops after the first line that ends past (page + 1) *
	 * 7000, so a page includes the line that crosses its end. For page 1, it seeks to 7000 and
	 * stops after the line that passes 14000.
	 */
	private void moveToPage() {
		builder = new AlertDialog.Builder(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading Ril Log...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		try {
			in = new RandomAccessFile(inFile, "r");
			Log.e(TAG, inFile+" : "+in.length()/1024+"Kb");
			
			new Thread(new Runnable() {
   			    public void run() {
   			    	StringBuilder mStringBuilder = new StringBuilder();
   			    	try { 
   			    		int linecount = 0;
   			    		String logline = "";
   			    		
   			    		// The long cast keeps the offset from overflowing int for high page
   			    		// numbers.
   			    		in.seek((long) page * parsingLength);
   			    		
   					    while((logline = in.readLine()) != null){
   			    			linecount++;
   			    			Log.d(TAG, "(" + in.getFilePointer() + ") " + linecount + " : " + logline);
   			    			mStringBuilder.append(logline);
   			    			mStringBuilder.append("\n");
   			    			
   			    			// 1L makes the product long for the same reason.
   			    			if(in.getFilePointer() > (page + 1L) * parsingLength) break;
   			    		}
   					    
	   			    	Log.e(TAG, "Last FilePointer: "+in.getFilePointer());
						
					} catch (FileNotFoundException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
				    	e.printStackTrace();
					} catch (IOException e) {
						DisplayMessageDialog("File open fail!");
						progressDialog.dismiss();
				    	e.printStackTrace();
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
				    	Log.w(TAG, mStringBuilder.toString());
				    	sendParsedString(mStringBuilder);
					}
   			    }
			}).start();	
			
		} catch (FileNotFoundException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		} catch (IOException e) {
			DisplayMessageDialog("File open fail!");
			e.printStackTrace();
			progressDialog.dismiss();
		}
	    // Shows the 1-based page, set before the thread finishes; with page 1 of 3, the toast
	    // reads "2/3pages".
	    current_page = page + 1;
		Toast.makeText(ViewRilLog.this, current_page+"/"+totalPages+"pages", Toast.LENGTH_LONG).show();
	}
    
    private void DisplayMessageDialog(final String msg) {
    	// The reader threads report their errors here too, so the dialog is shown on the UI thread.
    	runOnUiThread(new Runnable() {
    		public void run() {
    	builder.setMessage(msg);
    	builder.setPositiveButton(android.R.string.ok, null);
    	builder.setCancelable(true);
    	builder.show();
    		}
    	});
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back finishes the activity, and the default handling still runs afterwards.
    	switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
    	}
        return super.onKeyDown(keyCode, event);
    }
}
