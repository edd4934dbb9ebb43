/*
 * Fills a grid of subject images: each cell loads the icon URL of one SubjectDataBean through the
 * shared ImageLoader with rounded corners and placeholders. Tapping a cell starts SpecialActivity
 * with that item's id as the string extra "sid". The constructor computes the cell size and image
 * options once, and getView reuses recycled cells through a GridComs holder kept in the view tag.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.SpecialActivity;
import com.zc.jxcrtech.android.appmarket.beans.SubjectDataBean;

import java.util.List;

import zc.android.utils.DensityUtil;

public class SubjectGridviewAdapter extends BaseAdapter {
	private Context context;
	private List<SubjectDataBean> mlist;
	private int screenWidth,width,heigth;
	/** 图片显示配置 */
	private DisplayImageOptions options;
	/** ImageLoader实例化对象 */
	private ImageLoader imageLoader;

	public SubjectGridviewAdapter(Context context, List<SubjectDataBean> list) {
		this.mlist = list;
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		screenWidth = DensityUtil.getDisplayWidth((Activity) context);
		// Two columns share the width left after 24dp of spacing: on a 1080px screen where 24dp is
		// 72px, width = (1080 - 72) / 2 = 504 and height = (int) (504 * 0.595) = 299.
		width = (screenWidth - DensityUtil.dip2px(context, 24)) / 2;
		heigth = (int) (width * 0.595);
		// 初始化ImageLoader, 获得Image Loader实例
		imageLoader = ImageLoader.getInstance();
		// 显示Options设置
		int radius = DensityUtil.dip2px(context, 6);
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, and EXACTLY decodes
		// the image to the target view size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_zt_min)
				.showImageForEmptyUri(R.drawable.ic_null_zt_min)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/**
	 * Replaces the list reference, without copying it, and redraws the grid.
	 */
	public void notifyData(List<SubjectDataBean> list) {
		mlist = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GridComs coms ;
		if (convertView == null) {
			// 优化listview,只有第一次加载item时才使用LayoutInflater Inflate view文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_subject_gv, null);
			coms = new GridComs();
			coms.img = (ImageView) convertView.findViewById(R.id.item_app_pic1);
			// The size is set only when a cell is inflated, because recycled cells keep it.
			ViewGroup.LayoutParams layoutParams = coms.img.getLayoutParams();
			layoutParams.height = heigth;
			layoutParams.width = width;
			coms.img.setLayoutParams(layoutParams);
			convertView.setTag(coms);
		}else{
			coms = (GridComs) convertView.getTag();
		}
		imageLoader.displayImage(mlist.get(position).getIco(), coms.img,
				options);
		// The listener is set on every bind so that it captures the current position, not the
		// position the recycled view was first built for.
		coms.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SpecialActivity.class);
				intent.putExtra("sid",
						"" + mlist.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class GridComs {
		ImageView img;
	}

}
