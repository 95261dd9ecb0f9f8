/*
 * Shows a pager of images from the string array passed under MODEL, opened at CURRENT_INDEX
 * (default 0), with an "n/count" page label. Page changes update the label and the current index,
 * and a single tap on a zoom image closes the screen.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.viewcomponent.ProductDetailPagerAdapter;
import com.mimevia.community.widget.ZoomImageView;

public class DetailActivity extends Activity implements
		ViewPager.OnPageChangeListener, ZoomImageView.OneClickListener {
	public static final String MODEL = "model";
	public static final String CURRENT_INDEX = "current_index";

	private ViewPager viewPager;
	private TextView titlePage;
	private String[] products;
	private int count, currentIndex;

	private ProductDetailPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_activity);
		Intent intent = getIntent();
		products = intent.getStringArrayExtra(MODEL);
		currentIndex = intent.getIntExtra(CURRENT_INDEX, 0);

		init();
	}

	private void init() {
		viewPager = (ViewPager) findViewById(R.id.product_detail_viewPager);
		titlePage = (TextView) findViewById(R.id.product_item_page);
		// The page count comes from the passed array, so the MODEL extra must be present.
		count = products.length;

		adapter = new ProductDetailPagerAdapter(this,
				R.drawable.ic_launcher);
		// The pages are built from the array and the starting index before the adapter is
		// attached.
		adapter.createViews(products, currentIndex, this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentIndex);
		initDescription(currentIndex);
	}

	private void initDescription(int position) {
		currentIndex = position;
		// Shows the position counting from one; position 0 of 5 pages reads "1/5".
		titlePage.setText((position + 1) + "/" + count);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		initDescription(position);
	}

	@Override
	public void onClick() {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_item_back: // 退出
			finish();
			break;
		}
	}
}
