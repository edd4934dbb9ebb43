/*
 * Auto-turning ad banner built on ViewPager. start stores the ads and dot settings, builds one dot
 * per ad in ovalLayout, installs an adapter that loads each ad's picture into a stretched
 * ImageView, and posts the turn runnable. The page listener set in the constructor recolours the
 * dots whenever a page is selected, whether by the timer or by a swipe. The timer is removed on
 * detach and posted again on reattach once start has run.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.jxcrtech.android.appmarket.beans.ADBean;

import java.util.List;

/**
 * 自动轮播的广告图，下方圆点指示当前页
 */
public class MyPagerGalleryView extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int position);
	}

	private List<ADBean> ads;
	private int switchTime;
	private LinearLayout ovalLayout;
	private int focusedId;
	private int normalId;
	private MyOnItemClickListener listener;

	/** 定时翻页，最后一页之后回到第一页 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// With 3 ads, pages go 0, 1, 2, 0: the modulo wraps the last page back to the first.
			setCurrentItem((getCurrentItem() + 1) % ads.size());
			// Reposting itself keeps the cycle going until removeCallbacks cancels it.
			postDelayed(this, switchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// ovalLayout is null before start runs or when start got no dot layout, so paging
				// works without dots.
				if (ovalLayout == null) {
					return;
				}
				for (int i = 0; i < ovalLayout.getChildCount(); i++) {
					((ImageView) ovalLayout.getChildAt(i))
							.setImageResource(i == position ? focusedId : normalId);
				}
			}
		});
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示广告并开始每switchTime毫秒翻一页
	 */
	public void start(Context context, List<ADBean> ads, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId) {
		this.ads = ads;
		this.switchTime = switchTime;
		this.ovalLayout = ovalLayout;
		this.focusedId = focusedId;
		this.normalId = normalId;
		// The dots are cleared and rebuilt so a repeated start doesn't stack them, and the first
		// dot starts focused to match page 0.
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			for (int i = 0; i < ads.size(); i++) {
				ImageView dot = new ImageView(context);
				dot.setPadding(5, 0, 5, 0);
				dot.setImageResource(i == 0 ? focusedId : normalId);
				ovalLayout.addView(dot);
			}
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return MyPagerGalleryView.this.ads.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView iv = new ImageView(container.getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(
						MyPagerGalleryView.this.ads.get(position).getPicture(), iv);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(position);
						}
					}
				});
				// The page adds itself to the container and is returned as its own key, which
				// isViewFromObject compares by identity.
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Removing before posting leaves a single pending turn when start is called again.
		removeCallbacks(turn);
		postDelayed(turn, switchTime);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (ads != null) {
			removeCallbacks(turn);
			postDelayed(turn, switchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the self-reposting runnable so it stops turning pages while the view is
		// detached.
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
