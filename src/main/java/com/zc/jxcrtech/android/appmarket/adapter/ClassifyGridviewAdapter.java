/*
 * Supplies cells for a grid of category titles, inflating one layout per new cell and keeping its
 * three child views in a GridComs holder stored as the view tag, so recycled cells skip the
 * lookups. Each cell shows the title of the bean at its position and hides divider images
 * according to the position.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.MoldDataBean;

import java.util.List;

public class ClassifyGridviewAdapter extends BaseAdapter {

	private List<MoldDataBean> list;
	
	private Context context;
	
	public ClassifyGridviewAdapter(List<MoldDataBean> list,Context context){
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridComs coms = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_gridview, null);
			coms = new GridComs();
			coms.text = (TextView) convertView.findViewById(R.id.gridview_item_text);
			coms.rightLines = (ImageView) convertView.findViewById(R.id.gridview_item_lines1);
			coms.bottomLines = (ImageView) convertView.findViewById(R.id.gridview_item_lines2);
			convertView.setTag(coms);
		}else{
			coms = (GridComs) convertView.getTag();
		}
		coms.text.setText(list.get(position).getTitle());
		// Odd positions hide the right divider and even ones show it. Both branches set visibility
		// because a recycled cell may still carry the other state.
		if(position%2!=0){
			coms.rightLines.setVisibility(View.GONE);
		}else{
			coms.rightLines.setVisibility(View.VISIBLE);
		}
		// Positions 4 and 5 hide the bottom divider and every other position shows it. With the
		// six cells that ClassifyListviewAdapter always supplies, these are the last two cells.
		if(position==4||position==5){
			coms.bottomLines.setVisibility(View.GONE);
		}else{
			coms.bottomLines.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	class GridComs{
		TextView text;
		ImageView rightLines;
		ImageView bottomLines;
	}
	
}
