/*
 * An AlertDialog that shows a message in the progress_dialog layout; show(resid) sets that text
 * before showing the dialog. Unless it was built with search set to true, any key press posts
 * MSG_CANCEL_BROWSE to the handler given by its creator. Key presses are always consumed.
 */
package com.alvovo.vadb.upnpclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alvovo.vadb.R;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

public class TmProgressDialog extends AlertDialog implements DialogInterface.OnDismissListener {
	private TypeFaceTextView mMsg;
    /**
     * When true, key presses send no cancel message, though they are still consumed.
     */
    private boolean search = false;
	private Handler mHandler;
	
	/**
	 * When search is false, handler must be non-null because onKeyDown posts messages to it.
	 */
	protected TmProgressDialog( Context context, Handler handler ) {
        super(context);
        mHandler = handler;
        search = false;
        buildContent();
    }
	
	protected TmProgressDialog( Context context, Handler handler,boolean search ) {
        super(context);
        mHandler = handler;
        this.search = search;
        buildContent();
    }
	
	/**
	 * Called from both constructors, so mMsg is set before show(int) can use it.
	 */
	private void buildContent() {
        LayoutInflater mInflater = getLayoutInflater();
        View dialogview = mInflater.inflate(R.layout.progress_dialog, null);
        setView(dialogview);
        mMsg = (TypeFaceTextView) dialogview.findViewById(R.id.message);
    }
	
	public void show(int resid) {
        mMsg.setText(resid);
        show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(!search){
			Toast.makeText(getContext(), "Dialog onKeyDown", Toast.LENGTH_SHORT).show();
            // Clearing a pending cancel first means repeated presses leave at most one queued.
            mHandler.removeMessages(MediaItemsActivity.MsgType.MSG_CANCEL_BROWSE);
            mHandler.sendEmptyMessage(MediaItemsActivity.MsgType.MSG_CANCEL_BROWSE);
        }
        // The superclass onKeyDown is never called, so its default handling does not run for any
        // key.
        return true;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
