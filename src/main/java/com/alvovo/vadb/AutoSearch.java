/*
 * Searches device storage for APK files on a background thread, lists each match as it is found,
 * and lets the user install one by tapping it. The search thread walks directories recursively
 * from the root and posts each match to handler_searchfile, which appends it to lstImageItem on
 * the main thread. Tapping an entry raises the installing overlay, which also sets searchStop so
 * the walk ends, then asks for confirmation before passing the path to Install. Every install
 * outcome ends in closeProgressBarView, which clears isInstalling so the next tap can install.
 */
package com.alvovo.vadb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AutoSearch extends Activity
{
	
	public static final String TAG = "apk_install";
	public FolderStack fs;
	private static final String RootPath = "/";
	private static final String DefaultPath = "/sdcard";
	public ListView listView;
	public SimpleAdapter listViewAdapter; 
	public LinearLayout fileitem;
	public ImageButton ibn;

	private ImageView img_back;

	Install install;
	
	public Button stopbtn;
	/**
	 * Set when the installing overlay opens and cleared by closeProgressBarView; while true, list
	 * taps only show a toast.
	 */
	boolean  isInstalling = false;

	
	public ArrayList<HashMap<String, Object>> lstImageItem = null; 
	
	public RelativeLayout rl_progressBarView;
	public TypeFaceTextView textView;
	
	/**
	 * Polled by the search thread between directory entries; setting it true on the main thread
	 * makes the recursive walk unwind.
	 */
	private boolean searchStop = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autosearch);
		
		install = new Install(handler);

		listView = (ListView)findViewById(R.id.listView1);
		textView = (TypeFaceTextView)findViewById(R.id.textView__AutoSearch);
		rl_progressBarView = (RelativeLayout)findViewById(R.id.InstallingLayout__AutoSearch);
		
		fileitem = (LinearLayout)findViewById(R.id.fileitem_layout_auto);
		stopbtn = (Button)findViewById(R.id.button_stop);
		
		lstImageItem = new ArrayList<HashMap<String, Object>>(); 
		// ItemImage fills the icon view and ItemName the title view of each row; ItemFilePath
		// stays in the map only for the click handler.
		listViewAdapter = new SimpleAdapter(this, 
				lstImageItem,					
				R.layout.fileitem,				
				new String[] {"ItemImage","ItemName"},
				new int[] {R.id.griditem_pic_auto,R.id.griditem_title_auto});
		
		listView.setAdapter(listViewAdapter);
		
		fs = new FolderStack();        
        fs.push(RootPath);
        fs.push(DefaultPath);
        
        // The scan starts at the root path, not at the default path pushed above.
        updateListViewApapter(RootPath);
        
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				HashMap<String, Object> item=(HashMap<String, Object>)parent.getItemAtPosition(position);
				
				String selectFilePath = (String)item.get("ItemFilePath"); 
				String selectFileName = (String)item.get("ItemName"); 

				if(isInstalling == false){
					showInstallingView();
					showInstallDialog(selectFileName, selectFilePath);
				}
				else{
					Toast.makeText(getApplicationContext(), "another app installinging...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		stopbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				closeProgressBarView();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// The key is still passed to the superclass after finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

    public void showInstallDialog(String fileName, final String fileFullName)
    {
    	Dialog dialog = new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.btn_star)
        .setTitle("安装程序")
        .setMessage("安装 " + fileName + " ?")
        .setPositiveButton("是", new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int which) 
            {
    			install.apkInstall(fileFullName);
            }
        })
        .setNegativeButton("否", new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	closeProgressBarView();
            }
        }).create();
        
        // Outside touches are ignored, so the dialog ends only through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
        // Back-key cancel closes the overlay like the negative button; without it isInstalling
        // would stay true and block every later tap.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) { closeProgressBarView(); }
        });
    	dialog.show();
    }
    
	/**
	 * Created as a field, so it binds to the looper of the thread building the activity, and its
	 * messages may touch views.
	 */
	public Handler handler = new Handler()
	{  
		@Override 
		public void handleMessage(Message msg)
		{  
			// Only END_OPERATION is handled. For arg1, STATUS_FAIL shows the code in arg2,
			// STATUS_SUCCESS reports success and STATUS_UNKNOW an unknown failure. Any of them
			// ends the install state.
			switch(msg.what)
			{  
				case Install.END_OPERATION:
					if(msg.arg1 == Install.STATUS_FAIL)
					{
						Log.e(TAG, "unknow! ");
						Dialog dialog = new AlertDialog.Builder(AutoSearch.this)
				        .setTitle("安装失败")
				        .setMessage("安装失败代码： " + msg.arg2)
				        .setPositiveButton("是", null).create();
						dialog.show();
					}
					
					if(msg.arg1 == Install.STATUS_SUCCESS)
					{
						Toast.makeText(AutoSearch.this, "install done", Toast.LENGTH_SHORT).show();
						
					}
					
					if(msg.arg1 == Install.STATUS_UNKNOW)
					{
						Dialog dialog = new AlertDialog.Builder(AutoSearch.this)
				        .setTitle("安装失败")
				        .setMessage("unknow !!")
				        .setPositiveButton("是", null).create();
						dialog.show();
					}
					
					closeProgressBarView();
				break; 
				
				default: 
				break;  
			}
		}
	};  
	
	class SearchThread extends Thread
	{
		private String searchPath;
		public SearchThread(String sp)
		{
			super();
			searchPath = sp;
		}

		@Override
		public void run()
		{
			// A null result means the search ran to the end without being stopped
			if(getFileItems(searchPath) == null)
			{
				Message msg = new Message();
				msg.what = STATUS_SEARCH_DONE;
				handler_searchfile.sendMessage(msg);
			}
		}
	}
	
	private static final int STATUS_SEARCH_DONE = 0;
	private static final int STATUS_SEARCH_ONE = 1;
	private static final int STATUS_SEARCH_FAILD = 2;
	
	public Handler handler_searchfile = new Handler()
	{  
		@Override 
		public void handleMessage(Message msg)
		{  
			switch(msg.what)
			{  
				case STATUS_SEARCH_DONE:
					closeProgressBarView();
					Toast.makeText(AutoSearch.this, "search done", Toast.LENGTH_SHORT).show();
				break; 
				
				case STATUS_SEARCH_ONE:
					if(msg.obj != null){
						addItem(msg.obj);
					}
				break; 
				
				default: 
				break;  
			}
		}
	};  
	
	private void showSeachingView(){
		textView.setText("Searching...");
		rl_progressBarView.setVisibility(View.VISIBLE);
		stopbtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Setting searchStop halts a running scan, since the walk checks it after each entry; the stop
	 * button is hidden for the install.
	 */
	private void showInstallingView(){
		isInstalling = true;
		searchStop = true;
		textView.setText("Installing...");
		rl_progressBarView.setVisibility(View.VISIBLE);
		stopbtn.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Clears the install lock and also stops the scan, so the stop button, an install result and a
	 * finished search all end the same way.
	 */
	private void closeProgressBarView(){
		isInstalling = false;
		searchStop = true;
		rl_progressBarView.setVisibility(View.INVISIBLE);
	}
	
	private void updateListViewApapter(String searchPath)
	{
		showSeachingView();
		// Reset before the thread starts, otherwise a true left by an earlier close makes
		// getFileItems return at once.
		searchStop = false;
		
		SearchThread sthread = new SearchThread(searchPath);
		new Thread(sthread).start();
	}
    
	/**
	 * Reports matches by message, not by return value; recursive results are ignored. Returns null
	 * when the path is missing, unlistable, already stopped on entry or fully walked, and
	 * lstImageItem when the stop flag is seen inside the loop, so SearchThread posts a done
	 * message only in the null cases.
	 */
	public ArrayList<HashMap<String, Object>> getFileItems(String searchPath)
	{
		File file = new File(searchPath);
		ArrayList<HashMap<String, Object>> fileItem = null;
		
		if(!file.exists()){ 
			return fileItem;
		}

		File[] files = file.listFiles();
		
		if(files == null){ 
			return fileItem;
		}

		if(searchStop){ 
			return fileItem;
		}
		
		for (int i = 0; i < files.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			String fileName = files[i].getName();
			
			if(!files[i].canRead() || files[i].isHidden()){
				if(searchStop){	
					return lstImageItem;
				}
				continue;
			}
			
			if (files[i].isDirectory())
			{
				// Directories named proc or sys, in any letter case and at any depth, are logged
				// and not entered.
				if(files[i].getName().equalsIgnoreCase("proc") || files[i].getName().equalsIgnoreCase("sys")){
					Log.e(TAG, "proc or sys file !!!!!!");
				}
				else{
					getFileItems(files[i].getAbsolutePath());
				}
			}
			else if (files[i].isFile() && fileName.contains(".apk"))
			{
				// Each match pauses the search thread 100 ms; an interruption is swallowed and the
				// match still posted.
				try {  
				  Thread.sleep(100);  
				} catch (Exception e) {  
	
				}  
				// The match is a substring test, so a.apk.bak counts too; for /sdcard/a.apk the
				// map holds ItemName a.apk and ItemFilePath /sdcard/a.apk.
				map.put("ItemName", fileName);
				map.put("ItemImage", R.drawable.icon_install);
				map.put("ItemFilePath", files[i].getAbsolutePath());
				
				// Removes any STATUS_SEARCH_DONE still waiting in the queue before posting the
				// match.
				handler_searchfile.removeMessages(STATUS_SEARCH_DONE);
				Message msg = new Message();
				msg.what = STATUS_SEARCH_ONE;
				msg.obj = map;
				handler_searchfile.sendMessage(msg);
			}
			
			// Checked after every entry, including ones returning from recursion, so a stop
			// unwinds each level in turn.
			if(searchStop){	
				return lstImageItem;
			}
		}
		return fileItem;
	}
    
    public void addItem(Object obj)
    { 
    	// Runs on the main thread through handler_searchfile; the cast relies on STATUS_SEARCH_ONE
    	// messages carrying the HashMap built in getFileItems.
    	lstImageItem.add((HashMap<String, Object>) obj);
    	listViewAdapter.notifyDataSetChanged();
		// Brings the searching overlay back while the scan is still live.
		if(!searchStop)
			showSeachingView();
    }
    
    private View.OnClickListener onClickListener1 = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
    };
}
