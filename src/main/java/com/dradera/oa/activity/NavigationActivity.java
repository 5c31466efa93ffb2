/*
 * Runs a one-time intro guide. If a stored flag says the guide was already shown, it forwards
 * straight to LogoActivity. Otherwise it shows full-screen images in a ViewPager, with a row of
 * dot views from the layout as page indicators. Swipes and dot taps both go through setCurDot,
 * which keeps exactly one dot disabled to mark the current page. The finish button shows on the
 * last page; pressing it records the flag and moves on.
 */
package com.dradera.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dradera.oa.R;
import com.dradera.oa.adapter.ViewPagerAdapter;
import com.dradera.oa.util.SharedPrefsUtil;

import java.util.ArrayList;

public class NavigationActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private ViewPager		viewPager;
	private ViewPagerAdapter	vpAdapter;
	private ArrayList<View>		views;
	private ImageView[]		points;
	private Button			btn_finish;
	private final static int[]	pics		= {R.drawable.loading01, R.drawable.loading02, R.drawable.loading03};
	private int			currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Returning right after finish keeps the layout and listeners from being set up on an
		// activity that is already closing.
		if (SharedPrefsUtil.isNavigationShown()) {
			startActivity(new Intent(this, LogoActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_navigation);
		btn_finish = (Button)findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(view -> {
			// The flag is written only here, so leaving the guide any other way shows it again on
			// the next launch.
			SharedPrefsUtil.recordNavigationShownStatus(true);
			startActivity(new Intent(this, LogoActivity.class));
			finish();
		});

		initView();
		initData();
	}

	private void initView()
	{
		views = new ArrayList<View>();
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		// The adapter gets the same list object that initData fills afterwards, so initView must
		// run first; the adapter is attached to the pager only once the list is filled.
		vpAdapter = new ViewPagerAdapter(views);
	}

	private void initData()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		for (int pic : pics)
		{

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pic);
			views.add(iv);
		}
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
		initPoint();
	}

	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		points = new ImageView[pics.length];

		for (int i = 0; i < pics.length; i++) {
			// Child i of the dot container becomes the dot for page i, so the layout must hold at
			// least pics.length ImageView children in page order.
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setOnClickListener(this);
			// The tag carries the page index that onClick reads back.
			points[i].setTag(i);
		}

		currentIndex = 0;
		// A disabled dot marks the current page; all the others start enabled.
		points[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
		// With three pictures, only position 2 shows the button; any other page hides it again.
		if (position == pics.length - 1) btn_finish.setVisibility(View.VISIBLE);
		else btn_finish.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onClick(View v)
	{
		int position = (Integer)v.getTag();
		// setCurrentItem also fires onPageSelected when the page actually changes, and that call
		// hides the button away from the last page.
		setCurView(position);
		setCurDot(position);
		if (position == pics.length - 1) btn_finish.setVisibility(View.VISIBLE);
	}

	private void setCurView(int position) {
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	private void setCurDot(int position) {
		// This guard returns for out-of-range or unchanged positions, so the second call for the
		// same page from onClick and onPageSelected does nothing.
		if (position < 0 || position > pics.length - 1 || currentIndex == position) {
			return;
		}

		// Example: with currentIndex 0 and position 2, dot 2 is disabled, dot 0 is re-enabled, and
		// currentIndex becomes 2.
		points[position].setEnabled(false);
		points[currentIndex].setEnabled(true);

		currentIndex = position;
	}

	@Override
	public void onCancelClick()
	{

	}

	@Override
	public void onOkClick()
	{

	}

}
