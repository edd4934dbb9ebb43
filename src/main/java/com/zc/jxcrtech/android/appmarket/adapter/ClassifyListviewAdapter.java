/*
 * Builds the rows of a category list, where each row shows a group title, an icon loaded through
 * the shared ImageLoader, and an embedded grid fed by a new ClassifyGridviewAdapter holding
 * exactly six sub-items. Tapping the icon or a grid cell opens MoldListActivity with the whole
 * group bean and the constructor's type; a cell tap also passes the cell index. notifyData swaps
 * the backing list and redraws.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.MoldListActivity;
import com.zc.jxcrtech.android.appmarket.beans.MoldData2Bean;
import com.zc.jxcrtech.android.appmarket.beans.MoldDataBean;
import com.zc.jxcrtech.android.appmarket.view.CustomGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zc.android.utils.StringUtil;

public class ClassifyListviewAdapter extends BaseAdapter {

	private ArrayList<MoldData2Bean> list;
	
	private Context context;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	/**
	 * Passed unchanged as the "type" extra on every MoldListActivity launch from this adapter.
	 */
	private int type;
	
	public ClassifyListviewAdapter(ArrayList<MoldData2Bean> list,Context context,int type){
		this.list = list;
		this.context = context;
		this.type = type;
		
		imageLoader = ImageLoader.getInstance();
		// A placeholder drawable shows while loading and for empty URIs; images are cached in
		// memory and on disk, decoded as RGB_565 and scaled exactly to the view.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_null_class)
			.showImageForEmptyUri(R.drawable.ic_null_class)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
	}
	
	/**
	 * Stores the caller's list reference itself, so later changes the caller makes to it show on
	 * the next redraw.
	 */
	public void notifyData(ArrayList<MoldData2Bean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListComs coms = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_listview, null);
			coms = new ListComs();
			coms.text = (TextView) convertView.findViewById(R.id.listview_item_text);
			coms.imageView = (ImageView) convertView.findViewById(R.id.listview_item_img);
			coms.gridView = (CustomGridView) convertView.findViewById(R.id.listview_item_gridView);
			convertView.setTag(coms);
		}else{
			coms = (ListComs) convertView.getTag();
		}
		MoldData2Bean bean = list.get(position);
		coms.text.setText(bean.getTitle());
		imageLoader.displayImage(bean.getIco(), coms.imageView, options);
		// Normalises the sub-list to six entries. Longer lists become a subList view of the first
		// six. Shorter ones are padded in place with empty MoldDataBean objects, so the bean's own
		// molds list grows and keeps the blanks on later binds.
		List<MoldDataBean> listGv = bean.getMolds();
		if(listGv.size()>=6){
			listGv = listGv.subList(0, 6);
		}else{
			// For a list of size 4, i=0..3 add nothing while i=4 and i=5 each add one blank bean,
			// giving six.
			for (int i = 0; i < 6; i++) {
				if(listGv.size()<=i){
					listGv.add(new MoldDataBean());
				}
			}
		}
		ClassifyGridviewAdapter adapter = new ClassifyGridviewAdapter(listGv,context);
		coms.gridView.setAdapter(adapter);
		// Opens the list only when the first sub-item has a title, so a group whose first entry is
		// a blank padding bean does nothing. The listener reads list when tapped, so after
		// notifyData it sees the new list.
		coms.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isNotEmpty(list.get(position).getMolds().get(0).getTitle())){
					Intent intent = new Intent();
					intent.setClass(context, MoldListActivity.class);
					intent.putExtra("bean", (Serializable) list.get(position));
					intent.putExtra("type", type);
					context.startActivity(intent);
				}
			}
		});
		// Blank padding cells have no title, so tapping them does nothing. The cell index travels
		// as the "position" extra together with the group bean.
		coms.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int cellPosition, long id) {
				// position is the outer row and cellPosition the tapped cell. Indices 0–5 match
				// between the bean's list and the six-cell view, so get(cellPosition) reads the same
				// sub-item the cell shows.
				if(StringUtil.isNotEmpty(list.get(position).getMolds().get(cellPosition).getTitle())){
					Intent intent = new Intent();
					intent.setClass(context, MoldListActivity.class);
					intent.putExtra("position", cellPosition);
					intent.putExtra("type", type);
					intent.putExtra("bean", (Serializable) list.get(position));
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class ListComs{
		CustomGridView gridView;
		TextView text;
		ImageView imageView;
	}
	
}
