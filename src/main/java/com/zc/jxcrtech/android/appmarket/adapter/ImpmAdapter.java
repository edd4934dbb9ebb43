/*
 * Renders a message thread in which each MessageInfo uses one of two layouts. Rows with getIsIm
 * true use the right-hand layout and all others the left; getItemViewType and getViewTypeCount
 * report this so the list recycles a row only into the same layout. Each row shows optional text,
 * up to five images drawn with rounded corners, and a timestamp line. Tapping an image calls
 * dianji, which opens PhotoVPActivity with all of the message's image URLs and the tapped index.
 */
package com.zc.jxcrtech.android.appmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.PhotoVPActivity;
import com.zc.jxcrtech.android.appmarket.beans.MessageInfo;

import java.util.List;

import zc.android.utils.DateUtil;
import zc.android.utils.DensityUtil;
import zc.android.utils.StringUtil;

public class ImpmAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
	private List<MessageInfo> list;
	
	private ImageLoader imageLoader;
	
	private DisplayImageOptions options;
	
	private Context context;
	
	/**
	 * View type ids. getItemViewType returns only these two, and both must stay below TYPE_COUNT,
	 * because the adapter contract requires types in the range 0 to getViewTypeCount() minus one.
	 */
	private static final int TYPE_TO = 0;
	private static final int TYPE_FROM = 1;
	private static final int TYPE_COUNT = 2;
	
	
	public ImpmAdapter(Context context,List<MessageInfo> list){
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The corner radius is 6 dp converted to pixels for the screen density, so the rounding
		// looks the same across devices.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_null_zt_min)
			.showImageForEmptyUri(R.drawable.ic_null_zt_min)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(context, 6.0F)))
			.build();
	}
	
	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void notifyData(List<MessageInfo> list){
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

	/**
	 * 用于判断返回的类型(来，发)
	 */
	@Override
	public int getItemViewType(int position) {
		if(list.get(position).getIsIm()){
			return TYPE_TO;
		}
		return TYPE_FROM;
	}
	
	/**
	 * Shared click target for every image slot. It passes the whole URL array so the viewer can
	 * page through all of the message's images, starting at the given index.
	 */
	void dianji(String[] urls,int position){
		Intent intent = new Intent(context,PhotoVPActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImpmComs coms = null;
		if(convertView == null){
			// The layout is chosen only when inflating. A recycled convertView already has the
			// right layout because the list reuses rows only within the same view type.
			if(getItemViewType(position) == TYPE_TO){
				convertView = mInflater.inflate(R.layout.item_impm_right_amt, null);
			}else{
				convertView = mInflater.inflate(R.layout.item_impm_left_amt, null);
			}
			// One holder type serves both layouts, so both must define the same ids for the five
			// image slots, the date line and the content text.
			coms = new ImpmComs();
			coms.img1 = (ImageView) convertView.findViewById(R.id.im_img1);
			coms.img2 = (ImageView) convertView.findViewById(R.id.im_img2);
			coms.img3 = (ImageView) convertView.findViewById(R.id.im_img3);
			coms.img4 = (ImageView) convertView.findViewById(R.id.im_img4);
			coms.img5 = (ImageView) convertView.findViewById(R.id.im_img5);
			coms.dateTv = (TextView) convertView.findViewById(R.id.im_date_type);
			coms.contentTv = (TextView) convertView.findViewById(R.id.im_content);
			convertView.setTag(coms);
		}else{
			coms = (ImpmComs) convertView.getTag();
		}
		
		MessageInfo info = list.get(position);
		// Visibility is set in both branches because a recycled row may still show the previous
		// message's text state.
		if(StringUtil.isNotEmpty(info.getContent())){
			coms.contentTv.setText(info.getContent());
			coms.contentTv.setVisibility(View.VISIBLE);
		}else{
			coms.contentTv.setVisibility(View.GONE);
		}
		if(StringUtil.isNotEmpty(info.getImageUrl())){//有图片信息的
			// The image field holds comma-separated URLs. For example, "a.jpg,b.jpg" splits to
			// length 2, which shows img1 and img2 and hides img3 to img5.
			final String[] urls = info.getImageUrl().split(",");
			int length = urls.length;
			// Each case shows the first length slots, hides the rest, loads urls[i] into slot i+1
			// and binds a click that opens index i. A length outside 1 to 5 matches no case, so
			// the slots keep whatever the recycled view last held.
			switch (length) {
			case 1:
				coms.img1.setVisibility(View.VISIBLE);
				coms.img2.setVisibility(View.GONE);
				coms.img3.setVisibility(View.GONE);
				coms.img4.setVisibility(View.GONE);
				coms.img5.setVisibility(View.GONE);
				imageLoader.displayImage(urls[0], coms.img1 ,options);
				// urls is final so each listener captures this message's array, not one from a
				// later bind of the same recycled view.
				coms.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,0);
					}
				});
				break;
			case 2:
				coms.img1.setVisibility(View.VISIBLE);
				coms.img2.setVisibility(View.VISIBLE);
				coms.img3.setVisibility(View.GONE);
				coms.img4.setVisibility(View.GONE);
				coms.img5.setVisibility(View.GONE);
				imageLoader.displayImage(urls[0], coms.img1 ,options);
				coms.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,0);
					}
				});
				imageLoader.displayImage(urls[1], coms.img2 ,options);
				coms.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,1);
					}
				});
				break;
			case 3:
				coms.img1.setVisibility(View.VISIBLE);
				coms.img2.setVisibility(View.VISIBLE);
				coms.img3.setVisibility(View.VISIBLE);
				coms.img4.setVisibility(View.GONE);
				coms.img5.setVisibility(View.GONE);
				imageLoader.displayImage(urls[0], coms.img1 ,options);
				coms.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,0);
					}
				});
				imageLoader.displayImage(urls[1], coms.img2 ,options);
				coms.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,1);
					}
				});
				imageLoader.displayImage(urls[2], coms.img3 ,options);
				coms.img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,2);
					}
				});
				break;
			case 4:
				coms.img1.setVisibility(View.VISIBLE);
				coms.img2.setVisibility(View.VISIBLE);
				coms.img3.setVisibility(View.VISIBLE);
				coms.img4.setVisibility(View.VISIBLE);
				coms.img5.setVisibility(View.GONE);
				imageLoader.displayImage(urls[0], coms.img1 ,options);
				coms.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,0);
					}
				});
				imageLoader.displayImage(urls[1], coms.img2 ,options);
				coms.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,1);
					}
				});
				imageLoader.displayImage(urls[2], coms.img3 ,options);
				coms.img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,2);
					}
				});
				imageLoader.displayImage(urls[3], coms.img4 ,options);
				coms.img4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,3);
					}
				});
				break;
			case 5:
				coms.img1.setVisibility(View.VISIBLE);
				coms.img2.setVisibility(View.VISIBLE);
				coms.img3.setVisibility(View.VISIBLE);
				coms.img4.setVisibility(View.VISIBLE);
				coms.img5.setVisibility(View.VISIBLE);
				imageLoader.displayImage(urls[0], coms.img1 ,options);
				coms.img1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,0);
					}
				});
				imageLoader.displayImage(urls[1], coms.img2 ,options);
				coms.img2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,1);
					}
				});
				imageLoader.displayImage(urls[2], coms.img3 ,options);
				coms.img3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,2);
					}
				});
				imageLoader.displayImage(urls[3], coms.img4 ,options);
				coms.img4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,3);
					}
				});
				imageLoader.displayImage(urls[4], coms.img5 ,options);
				coms.img5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dianji(urls,4);
					}
				});
				break;
			}
		}else{
			// When a message has no image URL, all five slots are hidden so a recycled row shows
			// no leftover pictures.
			coms.img1.setVisibility(View.GONE);
			coms.img2.setVisibility(View.GONE);
			coms.img3.setVisibility(View.GONE);
			coms.img4.setVisibility(View.GONE);
			coms.img5.setVisibility(View.GONE);
		}
		// The time is formatted as "yyyy/MM/dd HH:mm", followed by two spaces and the message
		// type. Left-hand rows insert the literal 回复 (reply) before the type.
		if(info.getIsIm()){
			coms.dateTv.setText(DateUtil.getStrDate(info.getAddTime(), "yyyy/MM/dd HH:mm") + "  " + info.getMsgType());
		}else{
			coms.dateTv.setText(DateUtil.getStrDate(info.getAddTime(), "yyyy/MM/dd HH:mm") + "  回复" + info.getMsgType());
		}
		return convertView;
	}

	/**
	 * Makes the list keep a separate recycle pool for each of the two layouts.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	/**
	 * Holds the views cached once per inflated row, reused through the view tag.
	 */
	class ImpmComs{
		private TextView dateTv,contentTv;
		private ImageView img1,img2,img3,img4,img5;
	}

}
