/*
 * Shows five help pages in a swipeable pager with an "n/5" counter, a title per page, and left and
 * right arrows that step between pages. onCreate inflates the five layouts once into a list, and
 * the inner pager adapter adds and removes those same views as pages come and go. The page-change
 * listener records the current index in mPages, updates the counter and title, and hides any arrow
 * that would lead past either end. The arrow clicks then move one page from mPages, and either
 * back control closes the screen.
 */
package com.mitabex.dartbotcar2;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpImageActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewpager;
	/**
	 * Prebuilt page views in display order; a list index equals a pager position.
	 */
	private ArrayList<View> list = new ArrayList<View>();

	private TextView page;//页数显示
	private RelativeLayout back;
	private ImageView back2;
	private ViewPagerAdapter adapter;
	private TextView textViewtop;

	private ImageView mLeftIv;
	private ImageView mRightIv;
	/**
	 * Index of the last selected page, set only by onPageSelected; it starts at 0, matching the
	 * first page.
	 */
	private int mPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		back = (RelativeLayout) findViewById(R.id.helpimage_back21);
		back.setOnClickListener(this);
		back2 = (ImageView) findViewById(R.id.helpimage_back22);
		back2.setOnClickListener(this);

		mLeftIv = (ImageView) findViewById(R.id.left_iv);
		mRightIv = (ImageView) findViewById(R.id.right_iv);
		mLeftIv.setOnClickListener(this);
		mRightIv.setOnClickListener(this);

		// The pager opens on the first page, where there is no earlier page to step back to.
		mLeftIv.setVisibility(View.GONE);
		viewpager = (ViewPager) findViewById(R.id.viewhelp);
		page = (TextView) findViewById(R.id.helppage);
		textViewtop = (TextView) findViewById(R.id.textViewtop);

		View view1;
		View view2;
		View view3;
		View view4;
		View view5;

		LayoutInflater lf = LayoutInflater.from(HelpImageActivity.this);
		view1 = lf.inflate(R.layout.help1, null);
		view2 = lf.inflate(R.layout.help2, null);
		view3 = lf.inflate(R.layout.help3, null);
		view4 = lf.inflate(R.layout.help4, null);
		view5 = lf.inflate(R.layout.help5, null);

		list.add(view1);
		list.add(view2);
		list.add(view3);
		list.add(view4);
		list.add(view5);

		adapter = new ViewPagerAdapter();
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Converts the zero-based position to a one-based count, e.g. position 2 shows
				// "3/5"; the total is fixed at five, matching the five views added to the list.
				page.setText((position + 1) + "/" + "5");
				mPages = position;
				switch (position) {
					case 0:
						textViewtop.setText(getString(R.string.first_page));
						mLeftIv.setVisibility(View.GONE);
						mRightIv.setVisibility(View.VISIBLE);
						break;
					case 1:
						textViewtop.setText(getString(R.string.control_page));
						mLeftIv.setVisibility(View.VISIBLE);
						mRightIv.setVisibility(View.VISIBLE);
						break;
					case 2:
						textViewtop.setText(getString(R.string.drawBezier_control_page));
						mLeftIv.setVisibility(View.VISIBLE);
						mRightIv.setVisibility(View.VISIBLE);
						break;
					case 3:
						textViewtop.setText(getString(R.string.voice_recognition_control_page));
						mLeftIv.setVisibility(View.VISIBLE);
						mRightIv.setVisibility(View.VISIBLE);
						break;
					case 4:
						textViewtop.setText(getString(R.string.gravity_control_page));
						mLeftIv.setVisibility(View.VISIBLE);
						// The last page hides the right arrow, so an arrow click never asks for an
						// index past 4.
						mRightIv.setVisibility(View.GONE);
						break;
					default:
						break;
				}
			}
		});
	}

	public class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the view itself, because instantiateItem returns the list entry it
			// adds.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		/**
		 * Adds the prebuilt view for this position to the pager and returns that same view as the
		 * key; views are reused and never inflated again.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position), 0);
			return list.get(position);
		}
	}

	private void clickBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.helpimage_back21:
				clickBack();
				break;
			case R.id.helpimage_back22:
				clickBack();
				break;
			case R.id.left_iv:
				// The left arrow is hidden on page 0, so a click here never asks for an index
				// below 0.
				viewpager.setCurrentItem(mPages - 1);
				break;
			case R.id.right_iv:
				viewpager.setCurrentItem(mPages + 1);
				break;
			default:
				break;
		}
	}
}
