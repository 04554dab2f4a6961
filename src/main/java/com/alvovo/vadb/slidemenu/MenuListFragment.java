/*
 * Builds the help navigation menu: three lists (control topics, about, multi-screen), each backed
 * by its own adapter of MenuItem entries that pair a title, an icon resource and a VADB.HelpType.
 * onCreateView inflates the layout and fills the lists, then sends the first control entry to the
 * host activity so a page appears at once. Any tap is routed by onItemClick to the matching
 * set...Selection method. That method checks the index against its adapter, asks the host to show
 * the entry's page and moves the list selection. The host activity must be a SlidingHelpMenu,
 * because every page request casts getActivity() to it.
 */
package com.alvovo.vadb.slidemenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovo.vadb.R;
import com.alvovo.vadb.VADB;
import com.alvovo.vadb.upnpclient.view.TypeFaceTextView;

public class MenuListFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View mView;
	/**
	 * Set in onCreateView and null before it; the selection methods check for null before using
	 * them.
	 */
	private ListView lv_control, lv_about, lv_multiScreen;
	private SampleAdapter controlAdapter, aboutAdapter, multiAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not resolved against a
		// container; the root is kept so the three lists can be looked up from it.
		mView = inflater.inflate(R.layout.help_menu_list, null);
		lv_control = (ListView) mView.findViewById(R.id.menu_control_list);
		lv_about = (ListView) mView.findViewById(R.id.menu_about_list);
		lv_multiScreen = (ListView) mView.findViewById(R.id.menu_multi_screen);
		// Must follow the three lookups, since initViews sets adapters and listeners on these
		// lists.
		initViews();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Adds entries in display order, so control position 0 is the voice entry and position 5 is
	 * the "other" entry, each with the same system search icon. It ends by asking the host
	 * activity to show control item 0, which gives the screen its first page as soon as the lists
	 * exist.
	 */
	private void initViews() {
		FragmentActivity activity = getActivity();
		controlAdapter = new SampleAdapter(activity);
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_voice),
				android.R.drawable.ic_menu_search, VADB.HelpType.VOICE));
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_remote),
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_REMOTE_DIRECTION));
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_install),
				android.R.drawable.ic_menu_search, VADB.HelpType.INSTALL));
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_mouse),
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_MOUSE));
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_digit_program),
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_DIGIT_PROGRAM));
		controlAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_other),
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_OTHER));
		lv_control.setAdapter(controlAdapter);
        lv_control.setOnItemClickListener(this);
        aboutAdapter = new SampleAdapter(activity);
        aboutAdapter.add(new MenuItem("软件信息",
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_ABOUT_SOFTWARE));
        lv_about.setAdapter(aboutAdapter);
        lv_about.setOnItemClickListener(this);
        
        multiAdapter = new SampleAdapter(activity);
        multiAdapter.add(new MenuItem(activity.getResources().getString(R.string.man_multi_screen),
				android.R.drawable.ic_menu_search, VADB.HelpType.HELP_MULTI_SCREEN));
        lv_multiScreen.setAdapter(multiAdapter);
        lv_multiScreen.setOnItemClickListener(this);
        
        ((SlidingHelpMenu) activity).showFragment(controlAdapter.getItem(0));
	}

	/**
	 * Rows come from help_menu_row and show the item's icon and tag; the resource id passed to
	 * super is 0 because getView inflates rows itself.
	 */
	public class SampleAdapter extends ArrayAdapter<MenuItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so both the icon and the title are set again for
            // every position to overwrite the previous item's values.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.help_menu_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TypeFaceTextView title = (TypeFaceTextView) convertView.findViewById(R.id.row_title);
            title.setText(getItem(position).tag);

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Identifies the clicked list by reference; position is relative to that list alone, e.g.
    	// position 0 in lv_about is its single entry.
    	if (parent == lv_control)
    		setControlListSelection(position);
    	else if (parent == lv_about)
    		setAboutListSelection(position);
    	else if (parent == lv_multiScreen)
    		setMultiScreenListSelection(position);
    }

    /**
     * One menu entry: type selects the help page the activity shows, and tag becomes the row text
     * and the page title.
     */
    public class MenuItem {
        public String tag;
        public int iconRes;
        public VADB.HelpType type;

        public MenuItem(String tag, int iconRes, VADB.HelpType type) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.type = type;
        }
    }
    
    /**
     * Negative positions are ignored, and a position past the end returns early, e.g. 6 when the
     * control list holds entries 0 to 5. When the adapter is still null, the page request is
     * skipped but the list selection is still attempted.
     */
    public void setControlListSelection(int position) {
    	if (position >= 0) {
    		if (controlAdapter != null) {
    			if (position >= controlAdapter.getCount())
    				return;
    		    ((SlidingHelpMenu) getActivity()).showFragment(controlAdapter.getItem(position));
    		}
    		// An IllegalStateException from setSelection is printed and swallowed, so a failed
    		// highlight does not undo the page change made above.
    		try {
    		if (lv_control != null)
    			lv_control.setSelection(position);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}
    	
    	}
    }
    
    /**
     * Same rules as setControlListSelection; the about list holds one entry, so only position 0
     * shows a page.
     */
    public void setAboutListSelection(int position) {
    	if (position >= 0) {
    		if (aboutAdapter != null) {
    			if (position >= aboutAdapter.getCount())
    				return;
    		    ((SlidingHelpMenu) getActivity()).showFragment(aboutAdapter.getItem(position));
    		}
    		try {
    		if (lv_about != null)
    			lv_about.setSelection(position);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}
    	
    	}
    }
    
    /**
     * Same rules as setControlListSelection; the multi-screen list holds one entry, so only
     * position 0 shows a page.
     */
    public void setMultiScreenListSelection(int position) {
    	if (position >= 0) {
    		if (multiAdapter != null) {
    			if (position >= multiAdapter.getCount())
    				return;
    		    ((SlidingHelpMenu) getActivity()).showFragment(multiAdapter.getItem(position));
    		}
    		try {
    		if (lv_multiScreen != null)
    			lv_multiScreen.setSelection(position);
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}
    	
    	}
    }
}
