/*
 * Shows a three-page swipe guide with a row of dot indicators, and opens SearchDevice when the
 * start button on the last page is pressed. onCreate builds the pages, then the dots, then selects
 * page 0. The dot array is sized from the views list, so initViewPager must run before initDots.
 * Swipes reach setCurrentDot through MyPagerChangeListener, so the lit dot follows the page.
 */
package com.alvovo.vadb.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvovo.vadb.R;
import com.alvovo.vadb.SearchDevice;
import com.alvovo.vadb.upnpclient.data.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class VadbGuide extends Activity {

	private ViewPager mPager;
	private MyPagerAdapter mPagerAdapter;
	private ImageView[] mDotIcons;	
	List<View> views = new ArrayList<View>();
	private Button btn_start;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vadb_guide_layout);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		initViewPager();
		initDots();
		setCurrentPager(0);
	}

	private void initViewPager() {
		LayoutInflater layoutInflater = getLayoutInflater();
		// The third page is kept in its own variable because the start button is looked up inside
		// it after the adapter is set.
		View three = layoutInflater.inflate(R.layout.vadb_guide_content_three, null, false);
		mPager = (ViewPager) findViewById(R.id.viewpager_guide);
		views.add(layoutInflater.inflate(R.layout.vadb_guide_content_one, null, false));
		views.add(layoutInflater.inflate(R.layout.vadb_guide_content_two, null, false));
		views.add(three);
		mPagerAdapter = new MyPagerAdapter(views);
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new MyPagerChangeListener());
		
		btn_start = (Button) three.findViewById(R.id.button_start_experience);
		btn_start.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
            	startHomeVadb();
            }
        });
	}

	
	private void initDots() {
		LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.dots);
		mDotIcons = new ImageView[views.size()];
		for (int i = 0; i < views.size(); i++) {
			// Dots are taken by child index, so the dots layout needs at least one child per page,
			// in page order.
			mDotIcons[i] = (ImageView) dotsLayout.getChildAt(i);
			mDotIcons[i].setSelected(false);
		}
	}
	
	private void startHomeVadb() {
		Intent m_intent = new Intent(this, SearchDevice.class);
		startActivity(m_intent);
		// Finishing here means pressing back from SearchDevice does not return to the guide.
		finish();
	}
	
	
	private void setCurrentDot(int position) {
		// Positions outside the pages are ignored: with three pages only 0 to 2 pass, so 3 returns
		// with no change.
		if (position < 0 || position > views.size() - 1) {
			return;
		}
		// Clearing every dot first leaves exactly one selected.
		for (int i = 0; i < views.size(); i++) {
			mDotIcons[i].setSelected(false);
		}
		mDotIcons[position].setSelected(true);
	}

	private void setCurrentPager(int position) {
		if (position < 0 || position > views.size() - 1) {
			return;
		}
		mPager.setCurrentItem(position);
		setCurrentDot(position);
	}

	class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			setCurrentDot(position);
			switch (position) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
		}

	}
}
