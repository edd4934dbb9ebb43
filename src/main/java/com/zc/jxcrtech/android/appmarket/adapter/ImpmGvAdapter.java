/*
 * Feeds a grid of picked photos from a fixed-size Bitmap array. A slot with a bitmap shows the
 * picture and a delete button, the first empty slot after a filled one shows an add tile, and
 * other empty slots are hidden. Clicks are relayed to the owner's Handler: delete sends the slot
 * index and the add tile sends 100. A photo tap opens PhotoVPActivity with the file URLs built by
 * notifyData.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.PhotoVPActivity;

import zc.android.utils.StringUtil;

public class ImpmGvAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	private Bitmap[] imgs;
	
	private Handler handler;

	private String[] urls;
	
	public ImpmGvAdapter(Context context,Bitmap[] imgs,Handler handler){
		this.context = context;
		this.imgs = imgs;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}
	
	public void notifyData(String[] paths){
		int k = 0;
		for (int j = 0; j < paths.length; j++) {
			String str = paths[j];
			if(StringUtil.isNotEmpty(str)){
				k=j+1;
			}
		}
		urls = new String[k];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = "file://"+paths[i];
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The count is the array length, not the number of photos, so every slot gets a view.
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_impm_gv_amt, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.impm_img);
			holder.del = (ImageView) convertView.findViewById(R.id.impm_del);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// A photo tap passes the slot index as the viewer's start index. This lines up with urls
		// because both are indexed from slot 0.
		if(imgs[position]!=null){
			holder.iv.setVisibility(View.VISIBLE);
			holder.del.setVisibility(View.VISIBLE);
			holder.iv.setImageBitmap(imgs[position]);
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PhotoVPActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			});
		}else{
			holder.del.setVisibility(View.GONE);
			// An empty slot shows the add tile only when the slot before it holds a bitmap. For
			// example, with [bmp, bmp, null, null], slot 2 is the add tile and slot 3 is hidden.
			if(imgs[position - 1] == null){
				holder.iv.setVisibility(View.GONE);
				holder.iv.setOnClickListener(null);
			}else{
				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setImageResource(R.drawable.ic_photo_add_square);
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends message 100 to the owner's handler, while the delete button sends
						// the slot index instead.
						handler.sendEmptyMessage(100);
					}
				});
			}
		}
		// The delete listener is bound for every slot, but its button is hidden on empty slots.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(position);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		private ImageView iv;
		private ImageView del;
	}

}
