/*
 * Shows search results as a grid of app cells, each with the app name and an icon loaded through
 * the shared ImageLoader with rounded corners. The cell layout also has a click area with its own
 * label, which this adapter hides on every bind and never fills. notifyData swaps the backing list
 * and redraws.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;

import java.util.List;

public class SearchGridviewAdapter extends BaseAdapter {

	private List<AppInfoVO> mlist;
	
	private Context context;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	public SearchGridviewAdapter(Context context,List<AppInfoVO> mlist){
		this.mlist = mlist;
		this.context = context;
		
		imageLoader = ImageLoader.getInstance();
		// Here the RoundedBitmapDisplayer radius is 6 in raw pixels, not converted from dp as in
		// ImpmAdapter, so the rounding looks smaller on denser screens.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_app_default)
			.showImageForEmptyUri(R.drawable.ic_app_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(6))
			.build();
	}
	
	/**
	 * Replaces the list reference and redraws; the grid then shows the new list's size and items.
	 */
	public void notifyData(List<AppInfoVO> mlist){
		this.mlist = mlist;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridComs coms = null;
		// Child views are looked up once per inflated cell and kept in a GridComs holder on the
		// view tag for recycled cells.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_necessary_gridview, null);
			coms = new GridComs();
			coms.name = (TextView) convertView.findViewById(R.id.gridview_item_text);
			coms.img = (ImageView) convertView.findViewById(R.id.gridview_item_img);
			coms.layout = (RelativeLayout) convertView.findViewById(R.id.gridview_item_click);
			coms.downTv = (TextView) convertView.findViewById(R.id.gridview_item_click_text);
			convertView.setTag(coms);
		}else{
			coms = (GridComs) convertView.getTag();
		}
		// Hidden on every bind, including for recycled cells, so the click area never appears in
		// search results.
		coms.layout.setVisibility(View.GONE);
		AppInfoVO vo = mlist.get(position);
		coms.name.setText(vo.getAppname());
		// Loads through the shared loader, which first shows the default app icon and keeps it
		// when getIco is empty.
		imageLoader.displayImage(vo.getIco(), coms.img, options);
		return convertView;
	}

	class GridComs{
		RelativeLayout layout;
		TextView name,downTv;
		ImageView img;
	}
	
}
