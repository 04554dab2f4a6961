/*
 * Hosts the help screen: a content area with a title view and a left sliding drawer that holds
 * MenuListFragment. onCreate configures the drawer, places the list fragment into it and opens it.
 * When an entry is picked, the fragment calls showFragment. That lazily creates one
 * ViewContentFragment per help type and keeps it in a field for reuse. It swaps that page into the
 * content container unless the page is already visible, sets the title from the entry's tag and
 * slides the drawer closed.
 */
package com.alvovo.vadb.slidemenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alvovo.vadb.R;
import com.alvovo.vadb.VADB;
import com.alvovo.vadb.ViewContentFragment;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

public class SlidingHelpMenu extends FragmentActivity{
	
	private static final String TAG = "SlidingExample";
	
	private MenuContentFragment fragmentB;
	private MenuContentFragment fragmentA;
	private SlidingMenu menu;
	private MenuListFragment menuFragment;
	private ImageView img_menu;
	
	/**
	 * One cached page per help type, created on first request and reused afterwards, so a topic
	 * keeps the same fragment instance across repeated selections.
	 */
	private ViewContentFragment mVoiceHelpFragment;
	private ViewContentFragment mInstallHelpFragment;
	private ViewContentFragment mKeyboardHelpFragment;
	private ViewContentFragment mHelpRemoteDirection;
	private ViewContentFragment mHelpMouse;
	private ViewContentFragment mHelpAboutSoftware;
	private ViewContentFragment mHelpOther;
	private ViewContentFragment mHelpDigitProgram;
	private ViewContentFragment mHelpMultiScreen;
	private TypeFaceTextView tv_title;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("attach");
		// set the content view
		setContentView(R.layout.help_main);
		
		menuFragment = new MenuListFragment();
		
		// customize the SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// A swipe anywhere over the content can pull the drawer open, not only a swipe from the
		// screen edge.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		// Width of content that stays visible beside the open drawer, taken from a dimension
		// resource.
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// The drawer layout provides the help_menu_fragment container used by the transaction
		// below, so it must be set before that transaction runs.
		menu.setMenu(R.layout.help_menu_fragment);
		// The menu icon in the content's title area reopens the drawer.
		img_menu = (ImageView) findViewById(R.id.imageView_menu);
		img_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		tv_title = (TypeFaceTextView) findViewById(R.id.textView_title);
		// commit() only schedules the transaction, so the list fragment builds its views and sends
		// its first page request after onCreate returns.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.help_menu_fragment, menuFragment)
		.commit();
		
		// The drawer starts open so the topic list is visible on entry; picking a topic closes it.
		menu.showMenu();
		menuFragment.setControlListSelection(0);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void showMenu() {
		menu.showMenu();
	}

	/**
	 * Called by MenuListFragment for initial and tapped entries; delegates straight to
	 * changeHelpPageContent.
	 */
	public void showFragment(MenuListFragment.MenuItem item) {
		changeHelpPageContent(item);
	}

	/**
	 * item must be non-null; its type picks the page and its tag becomes the title.
	 */
	public void changeHelpPageContent(MenuListFragment.MenuItem item) {
		VADB.HelpType type = item.type;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
		// First pass: make sure a page instance exists for the type, e.g. the first HELP_MOUSE
		// pick creates mHelpMouse and later picks reuse it. The second pass relies on this pass
		// having run, since it dereferences the same field.
		switch (type) {
		case VOICE:
			if (mVoiceHelpFragment == null) {
        		mVoiceHelpFragment = new ViewContentFragment(VADB.HelpType.VOICE);
        	}
			break;
		case INSTALL:
			if (mInstallHelpFragment == null) {
        		mInstallHelpFragment = new ViewContentFragment(VADB.HelpType.INSTALL);
        	}
			break;
		case KEYBOARD:
			if (mKeyboardHelpFragment == null) {
        		mKeyboardHelpFragment = new ViewContentFragment(VADB.HelpType.KEYBOARD);
        	}
			break;
		case HELP_REMOTE_DIRECTION:
			if (mHelpRemoteDirection == null) {
				mHelpRemoteDirection = new ViewContentFragment(VADB.HelpType.HELP_REMOTE_DIRECTION);
        	}
			break;
		case HELP_MOUSE:
			if (mHelpMouse == null) {
				mHelpMouse = new ViewContentFragment(VADB.HelpType.HELP_MOUSE);
        	}
			break;
		case HELP_ABOUT_SOFTWARE:
			if (mHelpAboutSoftware == null) {
				mHelpAboutSoftware = new ViewContentFragment(VADB.HelpType.HELP_ABOUT_SOFTWARE);
			}
			break;
			
		case HELP_OTHER:
			if (mHelpOther == null)
				mHelpOther = new ViewContentFragment(VADB.HelpType.HELP_OTHER);
			break;
			
		case HELP_DIGIT_PROGRAM:
			if (mHelpDigitProgram == null)
				mHelpDigitProgram = new ViewContentFragment(VADB.HelpType.HELP_DIGIT_PROGRAM);
			break;
			
		case HELP_MULTI_SCREEN:
			if (mHelpMultiScreen == null)
				mHelpMultiScreen = new ViewContentFragment(VADB.HelpType.HELP_MULTI_SCREEN);
			break;
			
		// A type with no case creates nothing; the title still changes and the second pass adds no
		// replace.
		default:
			break;
		}
		tv_title.setText(item.tag);
		// Replace the container only when the page is not already on screen, so choosing the shown
		// topic again leaves it in place and just closes the drawer.
		switch (type) {
		case VOICE:
			if (!mVoiceHelpFragment.isVisible()) {
        		ft.replace(R.id.help_content_fragment, mVoiceHelpFragment);
        	} 
			break;
		case INSTALL:
			if (!mInstallHelpFragment.isVisible()) {
        		ft.replace(R.id.help_content_fragment, mInstallHelpFragment);
        	} 
			break;
		case KEYBOARD:
			if (!mKeyboardHelpFragment.isVisible()) {
        		ft.replace(R.id.help_content_fragment, mKeyboardHelpFragment);
        	} 
			break;
		case HELP_REMOTE_DIRECTION:
			if (!mHelpRemoteDirection.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpRemoteDirection);
        	} 
			break;
		case HELP_MOUSE:
			if (!mHelpMouse.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpMouse);
        	} 
			break;
		case HELP_ABOUT_SOFTWARE:
			if (!mHelpAboutSoftware.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpAboutSoftware);
        	} 
			break;
		case HELP_OTHER:
			if (!mHelpOther.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpOther);
        	}
			break;
			
		case HELP_DIGIT_PROGRAM:
			if (!mHelpDigitProgram.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpDigitProgram);
        	}
			break;
			
		case HELP_MULTI_SCREEN:
			if (!mHelpMultiScreen.isVisible()) {
				ft.replace(R.id.help_content_fragment, mHelpMultiScreen);
        	}
			break;
		default:
			break;
		}

        ft.commit();

        // Slides the drawer closed with animation to reveal the selected page.
        menu.showContent(true);
	}
	
}
