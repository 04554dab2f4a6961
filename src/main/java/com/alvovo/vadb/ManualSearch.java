/*
 * Lets the user browse the device's folders, starting at /sdcard, and pick an APK file to install.
 * A FolderStack records each folder the user enters, and every change of folder rebuilds the grid
 * from a fresh listing. Choosing an apk shows the installing overlay and sets isInstalling, then
 * asks for confirmation. Confirming passes the full path to Install, which reports the result as
 * an END_OPERATION message to handler; that message hides the overlay and clears the flag. While
 * the flag is set, further apk clicks only show a toast.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Browses folders for APK files and installs the selected one.
 */
public class ManualSearch extends Activity {
	public static final String TAG="apk_install";
	public GridView gridview;
	public SimpleAdapter gridviewAdapter;
	public ImageButton ibn;
	public TypeFaceTextView dirTypeFaceTextView;
	public RelativeLayout rl_install;
	public FolderStack fs;
	private static final String RootPath="/";
	private static final String DefaultPath="/sdcard";
	
	Install install;
	/**
	 * Set only by showInstallingView. Cleared by closeInstallingView on decline, on cancel, or
	 * when the END_OPERATION message arrives.
	 */
	boolean isInstalling=false;
	
	private ImageView img_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.manualsearch);
		
		// handler is a field initializer, so it already exists here. It was created with the
		// no-argument Handler constructor on the thread that built the activity, so Install's
		// result messages run handleMessage on that thread.
		install=new Install(handler);
		
		gridview=(GridView) findViewById(R.id.gridView1);
		ibn=(ImageButton) findViewById(R.id.Back);
		dirTypeFaceTextView=(TypeFaceTextView)findViewById(R.id.Dir);
		rl_install=(RelativeLayout) findViewById(R.id.InstallingLayout);
		fs=new FolderStack();
		// Both seed paths are pushed, so the stack starts with a size of 2. The first Back press
		// from /sdcard therefore pops once before the getSize check stops further pops.
		fs.push(RootPath);
		fs.push(DefaultPath);
		
		// img_back is never looked up, so guard against null
		if(img_back!=null){
			img_back.setOnClickListener(onClickListener1);
		}
		updategridviewAdapter(DefaultPath);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each item is one of the HashMaps built by getFileItems. Its "type" value, either
				// "Directory" or "apk", picks the branch below.
				HashMap<String,Object> item=(HashMap<String,Object>)parent.getItemAtPosition(position);
				String selectFilePath = (String)item.get("ItemFilePath");
				String selectFileName=(String)item.get("ItemName");
				if(item.get("type").equals("Directory")){	
					fs.push(selectFilePath);
					updategridviewAdapter(selectFilePath);
				}
				else if(item.get("type").equals("apk")){							
					if(!isInstalling){
						// The overlay and flag are set before the dialog opens. A second apk tap
						// while the dialog is still up therefore gets the toast instead of a
						// second dialog.
						showInstallingView();
						showInstallDialog(selectFileName,selectFilePath);
					}
					else{
						Toast.makeText(getApplicationContext(), "another app installinging...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		ibn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Keeps at least one entry on the stack so fs.getFirst() always has a folder to
				// show. When only one is left, the press just logs a warning.
				if(fs.getSize()>1){
					fs.pop();
					updategridviewAdapter(fs.getFirst());
				}
				else{
					Log.w(TAG,"the last directory");
				}
			}		
		});				
	}
	
	private View.OnClickListener onClickListener1 =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		    ManualSearch.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);			
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with the same slide animation as img_back. The event is still
		// passed to super afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		    ManualSearch.this.overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);			
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	  public Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            // END_OPERATION ends an install attempt. arg1 STATUS_FAIL means failure with the
	            // code in arg2. Any arg1 closes the installing view and clears the flag.
	            case Install.END_OPERATION:
					if(msg.arg1 == Install.STATUS_FAIL){
						Dialog dialog = new AlertDialog.Builder(ManualSearch.this)
                          .setTitle("安装失败")
                          .setMessage("安装失败代码： " +msg.arg2)
                          .setPositiveButton("是", null)
                          .create();                          
                dialog.show();
					}
					if(msg.arg1 == Install.STATUS_SUCCESS){
						 Toast.makeText(ManualSearch.this, "install done", Toast.LENGTH_SHORT).show();
					}
					if(msg.arg1 == Install.STATUS_UNKNOW){
						Dialog dialog = new AlertDialog.Builder(ManualSearch.this)
                          .setTitle("安装失败")
                          .setMessage("unknow!!")
                          .setPositiveButton("是", null)
                          .create();                          
               dialog.show();		
					}
					closeInstallingView();
					break;				
			}
		}
	};
	
	public void showInstallDialog(String fileName,final String fileFullName)
	{
		 Dialog dialog = new AlertDialog.Builder(ManualSearch.this)
                         .setIcon(android.R.drawable.btn_star)
                         .setTitle("安装程序")
                         .setMessage("安装 "+fileName+" ?")
                         .setPositiveButton("是", new DialogInterface.OnClickListener() {		
							@Override
							public void onClick(DialogInterface dialog, int which) {	
								// The overlay stays up after this call. It closes only when
								// Install posts END_OPERATION to handler.
								install.apkInstall(fileFullName);
							}
						})
                         .setNegativeButton("否", new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
		            	    	closeInstallingView();
							} 
						})
                        .create();
        // An outside touch would close the dialog without running either button, leaving the
        // installing view shown and the flag set; Back declines as the negative button does.
        dialog.setCanceledOnTouchOutside(false);//ダイアログが外にタッチすると閉じない                 
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) { closeInstallingView(); }
        });
       dialog.show();
	}
	
	private void showInstallingView()
	{
		isInstalling=true;
		rl_install.setVisibility(View.VISIBLE);
	}
	
	private void closeInstallingView()
	{
		isInstalling=false;
		rl_install.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	private void updategridviewAdapter(String filePath){	
		// File.listFiles returns null when the path is not a directory or can't be read.
		// getFileItems passes that null through to the check below.
		File[] files =folderScan(filePath);
		dirTypeFaceTextView.setText(filePath);
		ArrayList<HashMap<String,Object>> lstImageItem;
		lstImageItem= getFileItems(files);
		// A folder that can't be listed shows empty.
		if (lstImageItem == null) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();
		}
		// A new adapter is built for every folder change. It binds "ItemImage" to the picture view
		// and "ItemName" to the title view of each fileitem cell.
		gridviewAdapter=new SimpleAdapter(this, lstImageItem, R.layout.fileitem,
				new String[] { "ItemImage", "ItemName" }, new int[] {
						R.id.griditem_pic, R.id.griditem_title });	
		gridview.setAdapter(gridviewAdapter);
		gridviewAdapter.notifyDataSetChanged();
	}
	
	public ArrayList<HashMap<String, Object>> getFileItems(File[] files)
	{
		String fileName,filePath;
		ArrayList<HashMap<String,Object>> lstImageItem=new ArrayList<HashMap<String, Object>>();	
		// A null listing returns null rather than an empty list, so callers can tell an unlistable
		// folder from an empty one.
		if(files == null)	{
			lstImageItem=null;
		}
		else{
			for (int i = 0; i < files.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				fileName=files[i].getName();
				filePath=files[i].getAbsolutePath();	
				
				// Hidden or unreadable entries are dropped. The rest keep listFiles' order, which
				// the code does not sort.
				if (!files[i].isHidden() && files[i].canRead()) {
					if(files[i].isDirectory()){
						map.put("ItemName", fileName);
						map.put("ItemImage", R.drawable.folder);
						map.put("type", "Directory");
						map.put("ItemFilePath",filePath);
						lstImageItem.add(map);
					}
					else if (files[i].isFile()&&(fileName.contains(".apk"))) {
						map.put("ItemName", fileName);
						map.put("ItemImage", R.drawable.icon_install);
						map.put("type","apk");
						map.put("ItemFilePath",filePath);
						lstImageItem.add(map);
					}
				}
			}
		}
		return lstImageItem;	
	}
	public File[] folderScan(String filePath) {
		// A path that doesn't exist gives a null array from listFiles, not an exception.
		File file = new File(filePath);
		File[] files = file.listFiles();
		return files;
	}
}
