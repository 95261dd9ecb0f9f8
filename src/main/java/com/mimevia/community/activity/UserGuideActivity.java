/*
 * Decides at launch, from a flag in the DATA_MYHOUSE preferences, whether the first-run guide is
 * needed. If the guide was already seen, it goes straight to login without setting a layout.
 * Otherwise it builds one page per guide image and shows them in a ViewPager. The flag is cleared
 * only when the last page's button is pressed.
 */
package com.mimevia.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimevia.community.BaseActivity;
import com.mimevia.community.R;
import com.mimevia.community.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次使用的引导页，看完后（或已看过时直接）进入登录
 */
public class UserGuideActivity extends BaseActivity {
	/**
	 * GUIDES and POINTS are read by the same index, so both must have the same length.
	 */
	private static final int[] GUIDES = { R.drawable.guide11, R.drawable.guide12, R.drawable.guide13, R.drawable.guide14 };
	private static final int[] POINTS = { R.drawable.guide_point1, R.drawable.guide_point2, R.drawable.guide_point3,
			R.drawable.guide_point4 };
	private SharePreferenceUtil spData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spData = new SharePreferenceUtil(this, "DATA_MYHOUSE");
		if (!spData.getisFirst()) {
			// Returning here skips setContentView; the activity finishes before it is ever drawn.
			toLogin();
			return;
		}
		setContentView(R.layout.user_guide_activity);
		final List<View> pages = new ArrayList<View>();
		for (int i = 0; i < GUIDES.length; i++) {
			// 最后一页带“进入”按钮
			View page = mInflater.inflate(i == GUIDES.length - 1 ? R.layout.layout_guid2 : R.layout.layout_guide1, null);
			((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(GUIDES[i]);
			((ImageView) page.findViewById(R.id.iv_point)).setImageResource(POINTS[i]);
			pages.add(page);
		}
		// Only the last page's layout is expected to contain nextBtn.
		pages.get(pages.size() - 1).findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spData.setIsFirst(false);
				toLogin();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused. The same view is returned as the key, which
				// isViewFromObject compares by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	private void toLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
