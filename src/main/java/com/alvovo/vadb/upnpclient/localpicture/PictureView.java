/*
 * Shows one picture at a time and pushes each shown picture to the UPnP client service as a push
 * request. Pictures come either from a local tree of file paths or from a list of remote content
 * items. In local mode the tree setter fixes the current node, and the move methods step along its
 * perNode and nextNode links. Each step decodes the file on the calling thread and sends an http
 * path on the local server. In remote mode the list setter sets isRemotePicture and starts a
 * download thread, and moves wrap around the list and push the item's own metadata through an
 * AsyncTask. Buttons and horizontal flings drive the same two move methods, and the stop button
 * sends a stop action and removes the inflated layout from the FloatView.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.UpnpClientService;
import com.alvovo.vadb.upnpclient.data.TmContentItem;
import com.alvovo.vadb.upnpclient.service.TmContentDirectoryService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.common.util.MimeType;

public class PictureView extends ImageView{
	public final static String TAG="pictureview";
	Activity pvcontext;
	View view;
	Canvas canvas;
	/**
	 * Pictures are drawn into this ImageView from the inflated layout, not into this view itself;
	 * callers place that layout using getView.
	 */
	ImageView iv;
	private FloatView floatView;
    KeyListener keyListener;
    public GestureDetector gestureDetector;
    PictureTree<String> picTree;
    /**
     * Local-mode cursor into picTree; it is only read when isRemotePicture is false.
     */
    PictureTree<String>.Node currentNode;
    
    /**
     * Selects which branch the move methods take; the list setter sets it to true and nothing
     * shown resets it to false.
     */
    private boolean isRemotePicture = false;
    private ArrayList<TmContentItem> itemList = new ArrayList<TmContentItem>();
    /**
     * Index into itemList; it stays -1 until the list setter runs.
     */
    private int position = -1;
    /**
     * Last bitmap shown; the remote path writes it only on the UI thread.
     */
    Bitmap currentBitmap;

    Animation rInAnim, rOutAnim;
    
	/**
	 * Only this constructor sets pvcontext, floatView and the button listeners, which the push,
	 * stop and download code all go through.
	 */
	public PictureView(Activity context,FloatView fv) {
		super(context);
		pvcontext=context;
		floatView=fv;
		view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pictureview, null, false);
		iv = (ImageView)view.findViewById(R.id.pictureView);
		// The detector gets its events from dispatchTouchEvent, and its fling callback drives the
		// move methods.
		gestureDetector = new GestureDetector(new PictureViewGestureDetectorListener());
		rInAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_right_in);
		rOutAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.push_right_out);
		view.setBackgroundColor(0xFF000000);
		
		btn_previous = (ImageButton) view.findViewById(R.id.button_previous);
		btn_next = (ImageButton) view.findViewById(R.id.button_next);
		btn_stop = (ImageButton) view.findViewById(R.id.button_stop);
		btn_previous.setOnClickListener(onClickListener);
		btn_next.setOnClickListener(onClickListener);
		btn_stop.setOnClickListener(onClickListener);
	}

	public PictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pictureview, null, false);
		iv = (ImageView)view.findViewById(R.id.pictureView);
		gestureDetector = new GestureDetector(new PictureViewGestureDetectorListener());
		
	}

	public PictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pictureview, null, false);
		iv = (ImageView)view.findViewById(R.id.pictureView);
		gestureDetector = new GestureDetector(new PictureViewGestureDetectorListener());
		
	}

	/**
	 * Local entry point: decodes the node's file synchronously, shows it, then pushes its path,
	 * and logs the path as a warning.
	 */
	public void setPictureViewData(PictureTree<String> pt, PictureTree<String>.Node node) 
	{
		this.picTree = pt;
		this.currentNode = node;	
		currentBitmap = getBitmapBuffer(this.currentNode);
		iv.setImageBitmap(currentBitmap);
		sendPicturePath(picTree.getNodeData(this.currentNode));
		Log.w(TAG, picTree.getNodeData(this.currentNode));
	}

	/**
	 * Remote entry point: creates the one shared download runnable that the move methods later
	 * reuse, so it must run before any remote move. Unlike a move, it does not push the item to
	 * the service.
	 */
	public void setPictureViewData(ArrayList<TmContentItem> itemList, int position){
		isRemotePicture = true;
		this.itemList = itemList;
		this.position = position;
		TmContentItem it = itemList.get(position);
		String uri = it.getContent().getFirstResource().getValue();
		mAddImageThread = new AddImageItemThumbnail();
		mAddImageThread.setUriPath(uri);
		new Thread(mAddImageThread).start();
	}
	
	public View getView() 
	{
		return view;
	}

	
	
	
	private ImageButton btn_previous;
	private ImageButton btn_next;
	private ImageButton btn_stop;
	private OnClickListener onClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.button_previous:{
				turnPerPicture();
				break;
			}
			case R.id.button_next:{
				turnNextPicture();
				break;
			}
			// Asks the service to stop playback, then detaches the whole inflated layout from the
			// floating window.
			case R.id.button_stop:{
				Intent intent = new Intent();
				intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
				intent.setAction("com.alvovo.vadb.ACTION_STOP_PLAY");
				pvcontext.startService(intent);
				floatView.removeFloatView(getView());
				break;
			}
			}
		}
	};
	
	/**
	 * Returns false only for a null list entry or, in local mode, when there is no previous node;
	 * local mode does not wrap.
	 */
	public boolean turnPerPicture()
	{
		if(isRemotePicture){
			// Wraps to the end: with 5 items, position 0 becomes -1 and then 4.
			position--;
			if (position < 0 ) {
				position = itemList.size() - 1;
			}
			TmContentItem it = itemList.get(position);
			if (it == null) {
				return false;
			}
			// A folder beside the pictures is neither shown nor pushed.
			if (!(it.getContent() instanceof Item)) {
				// Containers are skipped by moving again in the same direction.
				return turnPerPicture();
			}
			String uri = null;
			if (it.getContent().getFirstResource() == null) {
				uri = null;
			}else {
				uri = it.getContent().getFirstResource().getValue();
			}
			// Overwriting the shared uri before starting a new thread means an earlier download
			// still running sees a changed field and drops its result.
			mAddImageThread.setUriPath(uri);
			new Thread(mAddImageThread).start();
			
			Item item = (Item)it.getContent();
			// The service is told of the new item off the UI thread, in parallel with the
			// download.
			new pushTask().execute(item);
		}else {
			if(currentNode.perNode==null)
				return false;
			else
				currentNode=currentNode.perNode;
			currentBitmap = getBitmapBuffer(this.currentNode);
			iv.setImageBitmap(currentBitmap);
			sendPicturePath(picTree.getNodeData(this.currentNode));
		}
		return true;
	}
	public boolean turnNextPicture()
	{
		if (isRemotePicture) {
			position ++;
			// Wraps to the start: with 5 items, position 4 becomes 5 and then 0.
			if(position==itemList.size())
			{
				position=0;
			}
			TmContentItem it = itemList.get(position);
			if (it == null) {
				return false;
			}
			if (!(it.getContent() instanceof Item)) {
				return turnNextPicture();
			}
			String uri = null;
			if (it.getContent().getFirstResource() == null) {
				uri = null;
			}else {
				uri = it.getContent().getFirstResource().getValue();
			}
			mAddImageThread.setUriPath(uri);
			new Thread(mAddImageThread).start();
			
			Item item = (Item)it.getContent();
			new pushTask().execute(item);
		}else {
			if(currentNode.nextNode==null)
				return false;
			else
				currentNode=currentNode.nextNode;
			currentBitmap = getBitmapBuffer(this.currentNode);
			iv.setImageBitmap(currentBitmap);
			sendPicturePath(picTree.getNodeData(this.currentNode));
		}
		return true;
	}
	/**
	 * Decodes in two passes. The first reads only the bounds to pick a sample factor, and the
	 * second decodes pixels at that factor.
	 */
	public Bitmap getBitmapBuffer(PictureTree<String>.Node node)
	{
		if(node==null)
			return null;
		int sc=1;
		Bitmap bp=null;

			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(picTree.getNodeData(node), opts);
				double x=opts.outWidth;
				double y=opts.outHeight;
				// Example: 4000x3000 exceeds the limit, so max is 4000, 4000/2048 + 1 is 2.95, and
				// sc becomes 2. Exactly 1920x1080 keeps sc at 1.
				if(x>1920.0||y>1080.0)
				{
					double max=x>y?x:y;
					sc=(int) (max/2048+1);
				}
			}catch(Exception e){
				Log.e(TAG, "big file ,out of memory!!");
				sc=1;
			}
			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize=sc;
				opts.inJustDecodeBounds = false;
				bp=BitmapFactory.decodeFile(picTree.getNodeData(node), opts);
			}catch(OutOfMemoryError e){
				// Out of memory hands over to the retry routine, which starts at double this
				// factor.
				bp=getBitmapBufferByPacking(node,sc);
			}
		
		return bp;
	}
	
	/**
	 * Doubles the factor on each out-of-memory retry: passed 2, it tries 4, then 8, and so on
	 * until a decode returns.
	 */
	public Bitmap getBitmapBufferByPacking(PictureTree<String >.Node node,int sampleszie)
	{
		if(node==null)
			return null;
		int sc=sampleszie;
		sc=sc*2;
		
		Bitmap bp=null;
			try
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				opts.inSampleSize=sc;
				bp=BitmapFactory.decodeFile(picTree.getNodeData(node), opts);
			}catch(OutOfMemoryError e){
				bp=getBitmapBufferByPacking(node,sc);
			}
		return bp;
	}
	
	/**
	 * Builds an http URL for the local file, wraps it in a DIDL ImageItem and sends ACTION_PUSH
	 * with uri and meta extras. A null converted path yields a null item, so nothing is sent. A
	 * metadata error still sends the intent, with null meta.
	 */
	public void sendPicturePath(String path) {
		String meta = null;
		if(path!=null) {
			path = convertToHttpPath(path);
			DIDLContent didl = new DIDLContent();
			Item item = generateDefaultItem("image/*", path);
			if (item != null) {
				didl.addItem(item);
				try {
					meta = new DIDLParser().generate(didl);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.putExtra("uri", path);
				intent.putExtra("meta", meta);
				intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
				intent.setAction("com.alvovo.vadb.ACTION_PUSH");
				pvcontext.startService(intent);
			}
			
		}
	}
	
	/**
	 * Returns null for a null or empty uri. The title is the uri, the size is fixed at 1000 and
	 * the duration at "0:0:0", and both ids are "unknown".
	 */
	private Item generateDefaultItem(String  contentType, String uri) {
		if(uri == null || "".equals(uri)) {
    		return null;
        }
    	String title = uri;
    	String creator = "unknown";
    	ImageItem imageitem=null;
    	String id = "unknown";
		String parentId = "unknown";
		
    	MimeType mt = new MimeType(contentType.substring(0, contentType.indexOf('/')), contentType.substring(contentType.indexOf('/') + 1));
		Res res = new Res(mt, 1000L, uri);
		URI importUri = null;
		try {
			importUri = new URI(uri);
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		// importUri stays null if the uri does not parse.
		res.setImportUri(importUri);
		String duration = "0:0:0";
		res.setDuration(duration);
		imageitem=new ImageItem(id, parentId, title, creator, res);
		return imageitem;
	}

	private String convertToHttpPath(String path) {
		String httpPath = null;
		TmContentDirectoryService cds = new TmContentDirectoryService();
		String localIp = cds.getIpAddress();
		if (localIp == null) {
			return httpPath;
		}
		if (path == null || "".equals(path)) {
			return httpPath;
		}
		URI uri = null;
		if (path.startsWith("file://")) {
			path = path.replace("file://", "");
		}else if (path.startsWith("content://")) {
			path = path.replace("content://", "");
		}else if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		try {
			// The multi-argument URI constructor quotes illegal characters, so a space in the path
			// becomes %20 in the result.
			uri = new URI("http", null, localIp, UpnpClientService.SERVER_PORT, path, null, null);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (uri == null) {
			httpPath = null;
		}else {
			httpPath = uri.toString();
		}
		return httpPath;
	}
	
	/**
	 * Pushes a remote item using its own first resource URI and DIDL metadata, rather than a local
	 * http path. Runs off the UI thread.
	 */
	public class pushTask extends AsyncTask<Item, Void, Void> {
		@Override
		protected Void doInBackground(Item... params) {
			Item item = params[0];
			DIDLContent didl = new DIDLContent();
			didl.addItem(item);
			String uri = null;
			String meta = null;
			if (item.getFirstResource() == null) {
				uri = null;
			}else {
				uri = item.getFirstResource().getValue();
			}
			try {
				meta = new DIDLParser().generate(didl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("uri", uri);
			intent.putExtra("meta", meta);
			intent.setClassName("com.alvovo.vadb", "com.alvovo.vadb.upnpclient.UpnpClientService");
			intent.setAction("com.alvovo.vadb.ACTION_PUSH");
			pvcontext.startService(intent);
			return null;
		}
	}
	
	
	
	/**
	 * GestureDetector reports ACTION_DOWN as handled because onDown returns true, so every down
	 * event, and any other event it handles, reaches the superclass as a cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(gestureDetector.onTouchEvent(ev)){
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	class PictureViewGestureDetectorListener implements GestureDetector.OnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only horizontal travel above 120 pixels counts: a rightward swipe goes back and a
			// leftward swipe goes forward. Velocity and vertical travel are ignored.
			if(e2.getX() - e1.getX() > 120)
				return turnPerPicture();
			else if(e2.getX() - e1.getX() < -120)
				return turnNextPicture();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	}
	
	
	/**
	 * Returning false leaves every key event to other handlers.
	 */
	class PictureViewKeyListener implements OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	}
	
	class PictureViewKeyEventListener implements OnKeyListener
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			return false;
		}
	}

	private AddImageItemThumbnail mAddImageThread;
	
	/**
	 * One instance is shared by all remote moves, and each move runs it on a new Thread after
	 * replacing uri.
	 */
	private class AddImageItemThumbnail implements Runnable{
        private String uri;
        private volatile boolean stopped = false;

        /**
         * Sets the flag that addBitmap checks before and after the download, then waits up to 50
         * ms on this object's monitor.
         */
        public void stopThread() {
            stopped = true;
            try {
                synchronized (this) {
                    this.wait(50);
                }
            } catch (Exception e) {
            }
        }

        public void setUriPath(String uri) {
            this.uri = uri;
        }
        
        @Override
        public void run() {
        	// The download and decode run off the UI thread. Only the result is posted back,
        	// because views may only be touched on the UI thread; a download that a later move
        	// overtook is dropped there.
        	final String wanted = uri;
        	final Bitmap bitmap = addBitmap(wanted);
        	pvcontext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Compares references: the bitmap is kept only if no later setUriPath replaced
					// the field with another String object since this run read it.
					if (wanted == uri) {
						currentBitmap = bitmap;
						iv.setImageBitmap(currentBitmap);
					}
				}
			});
        }
    	
    	/**
    	 * Returns null when stopped, when the uri is null, or on a bad URL or I/O error. The first
    	 * decode uses a fixed sample factor of 3.
    	 */
    	public Bitmap addBitmap(String uripath) {
            Bitmap bitmap;
            if(stopped) {
            	return null;
            }

            if(uripath == null){
            	return null;
            }

            int sample = 3;
            InputStream in = null;
            try{
            	URL url=new URL(uripath);
            	HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            	// Only the read timeout is set, at 8000 ms.
            	conn.setReadTimeout(8000);
            	in = conn.getInputStream();
            	BitmapFactory.Options option = new BitmapFactory.Options();
	            try{
	            	option.inJustDecodeBounds = false;
	            	option.inSampleSize = sample;
	            	bitmap = BitmapFactory.decodeStream(in, null, option);
	            }catch(OutOfMemoryError e){
	            	// The retry routine doubles the factor first, so the first retry decodes at
	            	// 10.
	            	bitmap = getBitmapBufferByPacking(in, 5);
	            }
	        	in.close();
            }catch(MalformedURLException e) {
            	e.printStackTrace();
            	return null;
    		} catch (IOException e) {
    			e.printStackTrace();
    			return null;
    		}

            if(stopped) {
                return null;
            }

            return bitmap;
        }    	
    	
        /**
         * Each retry doubles the factor: given 5, it tries 10, then 20, and so on. It returns null
         * as soon as stopped is set.
         */
        public Bitmap getBitmapBufferByPacking(InputStream in, int sampleszie) {

            Bitmap bp=null;
            if(stopped){
            	return null;
            }
            int sc=sampleszie;

            try
            {
                sc=sc*2;
                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                option.inSampleSize = sc;
            	bp = BitmapFactory.decodeStream(in, null, option);
            }catch(Exception e){
                bp=getBitmapBufferByPacking(in,sc);
            }
            return bp;
        }
    }
}
