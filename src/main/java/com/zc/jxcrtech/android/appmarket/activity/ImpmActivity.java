/*
 * Lets the user pick a problem category, type a description and attach up to five images, submit
 * them as a feedback message, and see the message history in a list. Images live in three parallel
 * five-slot arrays: the path of a saved reduced copy, the picked original path and the thumbnail
 * bitmap. gvhandler keeps these arrays aligned when the grid reports a removal. On submit, uploads
 * run one at a time through uphandler, which collects the returned URLs and then posts the
 * message. handler appends the sent message locally, and listhandler replaces the list with the
 * server history.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.adapter.ImpmAdapter;
import com.zc.jxcrtech.android.appmarket.adapter.ImpmGvAdapter;
import com.zc.jxcrtech.android.appmarket.beans.MessageInfo;
import com.zc.jxcrtech.android.appmarket.beans.resp.MessageResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.UploadImgResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import zc.android.utils.AppUtils;
import zc.android.utils.ImageUtil;
import zc.android.utils.SDCardUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.annotation.ActionAnnotation;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.enums.UserActionEnum;
import zc.android.utils.ui.ToastUtil;

public class ImpmActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Each slot always saves its reduced copy under the same name in the SD card path, so a slot
	 * that is filled again reuses its file name.
	 */
	private static final String PHOTO_NAME1 = "temp1.jpg";
	private static final String PHOTO_NAME2 = "temp2.jpg";
	private static final String PHOTO_NAME3 = "temp3.jpg";
	private static final String PHOTO_NAME4 = "temp4.jpg";
	private static final String PHOTO_NAME5 = "temp5.jpg";
	
	/**
	 * Paths of the saved copies, one per slot. A non-empty entry is what gets uploaded. Filled
	 * slots stay contiguous from index 0 because adding takes the first empty slot and removal
	 * shifts later slots down.
	 */
	private String [] imgs = new String[5];
	
	private ImageView addimg;
	private EditText contentEt;
	private UILoading loading;
	private ListView listView;
	private GridView gridView;
	private Button submit;
	private RadioButton ll,ql,xt,yjfk;
	private Bitmap [] bitmaps = new Bitmap[5];
	private Bitmap bitmap = null;
	private Context context;
	private ImpmAdapter adapter;
	private ImpmGvAdapter adapter2;
	private String imgstr;
	private MessageInfo[] infos;
	private ArrayList<MessageInfo> list;
	private MessageInfo info;
	/**
	 * Static, so it outlives the activity instance; onDestroy clears it. The grid adapter receives
	 * this array through notifyData.
	 */
	public static String[] imgsurl = new String[5];
	/**
	 * Collects uploaded image URLs, each followed by a comma. A new builder is created for each
	 * submit.
	 */
	private StringBuilder sb;
	private String version;
	private File file;
	private String msgType;
	private String content;
	private String imageUrl;
	private int delnum;
	
	/**
	 * msg.what comes from the grid adapter. Values 0 to 4 name the slot to remove, and later slots
	 * shift left in all three arrays. Example: with slots 0 to 3 filled, removing 1 moves 2 to 1,
	 * 3 to 2 and the empty 4 to 3, so slots 0 to 2 stay filled. The value 100 opens the picker
	 * instead.
	 */
	Handler gvhandler = new BaseHandler() {
		public void handleMessage(android.os.Message msg) {
			
			delnum = msg.what;
			switch (delnum) {
			case 0:
				imgs[0] = imgs[1];
				imgs[1] = imgs[2];
				imgs[2] = imgs[3];
				imgs[3] = imgs[4];
				imgs[4] = null;
				
				imgsurl[0] = imgsurl[1];
				imgsurl[1] = imgsurl[2];
				imgsurl[2] = imgsurl[3];
				imgsurl[3] = imgsurl[4];
				imgsurl[4] = null;
				
				bitmaps[0] = bitmaps[1];
				bitmaps[1] = bitmaps[2];
				bitmaps[2] = bitmaps[3];
				bitmaps[3] = bitmaps[4];
				bitmaps[4] = null;
				break;
			case 1:
				imgs[1] = imgs[2];
				imgs[2] = imgs[3];
				imgs[3] = imgs[4];
				imgs[4] = null;
				
				imgsurl[1] = imgsurl[2];
				imgsurl[2] = imgsurl[3];
				imgsurl[3] = imgsurl[4];
				imgsurl[4] = null;
				
				bitmaps[1] = bitmaps[2];
				bitmaps[2] = bitmaps[3];
				bitmaps[3] = bitmaps[4];
				bitmaps[4] = null;
				break;
			case 2:
				imgs[2] = imgs[3];
				imgs[3] = imgs[4];
				imgs[4] = null;
				
				imgsurl[2] = imgsurl[3];
				imgsurl[3] = imgsurl[4];
				imgsurl[4] = null;
				
				bitmaps[2] = bitmaps[3];
				bitmaps[3] = bitmaps[4];
				bitmaps[4] = null;
				break;
			case 3:
				imgs[3] = imgs[4];
				imgs[4] = null;
				
				imgsurl[3] = imgsurl[4];
				imgsurl[4] = null;
				
				bitmaps[3] = bitmaps[4];
				bitmaps[4] = null;
				break;
			case 4:
				imgs[4] = null;
				imgsurl[4] = null;
				bitmaps[4] = null;
				break;
			case 100:
				tujia();
				break;
			default:
				break;
			}
			
			// This runs after every message, including 100. The grid refreshes if any slot still
			// holds a path; otherwise it is hidden.
			if (!StringUtil.isEmpty(imgs[0]) || !StringUtil.isEmpty(imgs[1]) || !StringUtil.isEmpty(imgs[2])
					|| !StringUtil.isEmpty(imgs[3]) || !StringUtil.isEmpty(imgs[4])) {
				adapter2.notifyData(imgsurl);
			}else {
				gridView.setVisibility(View.GONE);
			}
		};
	};
	
	
	/**
	 * Wires the history list adapter to the shared list and hands the grid adapter the bitmaps
	 * array itself, so slot shifts in gvhandler reach it. It then shows the loading animation and
	 * fetches the history.
	 */
	@ActionAnnotation(action = UserActionEnum.USER_ACTION_MY_PRODUCT, isReport = true)
	protected void initview() {
 		
 		context = this;
 		back_layout.setVisibility(View.VISIBLE);
 		submit = (Button) findViewById(R.id.impmsubmit_btn);
 		addimg = (ImageView) findViewById(R.id.impmaddimg_btn);
 		gridView = (GridView) findViewById(R.id.impm_gv);
 		listView = (ListView) findViewById(R.id.impm_lv);
 		contentEt = (EditText) findViewById(R.id.impmcontent_et);
 		ll = (RadioButton) findViewById(R.id.impmll_rb);
 		ql = (RadioButton) findViewById(R.id.impmql_rb);
 		xt = (RadioButton) findViewById(R.id.impmxt_rb);
 		yjfk = (RadioButton) findViewById(R.id.impmyjfk_rb);
 		
 		submit.setOnClickListener(this);
 		addimg.setOnClickListener(this);
 		ll.setOnCheckedChangeListener(this);
 		ql.setOnCheckedChangeListener(this);
 		xt.setOnCheckedChangeListener(this);
 		yjfk.setOnCheckedChangeListener(this);
 		
 		list = new ArrayList<MessageInfo>();
 		adapter = new ImpmAdapter(context, list);
 		listView.setAdapter(adapter);
 		
 		adapter2 = new ImpmGvAdapter(context, bitmaps, gvhandler);
 		gridView.setAdapter(adapter2);
 		
 		loading = new UILoading(context);
 		loadingAnim();
 		getList();
	}
 	
 	/**
 	 * 获得消息列表
 	 */
 	private void getList(){
 		// The reply arrives in listhandler.
 		new AcEngine().MessageList(this, listhandler);
 	}
 	
 	/**
 	 * Handles the MessageAdd reply. On status 0 it clears the input and all image slots, then
 	 * appends a locally built entry flagged isIm true, stamped with the current time and carrying
 	 * the joined image URLs. The list scrolls to the last row 500 ms after the adapter is
 	 * notified.
 	 */
 	Handler handler = new BaseHandler() {
 		
 		@Override
 		public void handleMessage(android.os.Message msg) {
 			MessageResp resp = (MessageResp) msg.obj;
 			loading.dismissDialog();
 			if (resp.isPass()) {
 				if (resp.getStatus().intValue() == 0) {
 					contentEt.setText("");
 					imgOver();
 					info = new MessageInfo();
 					info.setMsgType(msgType);
 					info.setContent(content);
 					info.setAddTime(System.currentTimeMillis());
 					info.setImageUrl(imageUrl);
 					info.setIsIm(true);
 					list.add(info);
 					// The text-only submit path passes this field unchanged, so it must be reset
 					// here or a later text-only message would carry the old URLs.
 					imageUrl = null;
 					adapter.notifyData(list);
 					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(adapter.getCount()-1);
						}
					}, 500);
 				}else {
 					ToastUtil.showMsg(context, "提交失败");
 				}
 			}else {
 				ToastUtil.showMsg(context, "网络连接错误");
 			}
 			super.handleMessage(msg);
 		}
 	};
 	
 	/**
 	 * Handles each UploadImg reply. Only one upload is in flight at a time: each success starts
 	 * the next filled slot in order 1 to 4 and nulls that slot at once, so it is never sent twice.
 	 * Example with three images: submit uploads slot 0. Reply 1 appends "u0," and uploads slot 1.
 	 * Reply 2 appends "u1," and uploads slot 2. Reply 3 appends "u2,", finds no slot left and
 	 * sends "u0,u1,u2" with the message.
 	 */
 	Handler uphandler = new BaseHandler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			UploadImgResp resp = (UploadImgResp) msg.obj;
			loading.dismissDialog();
			if (resp.isPass()) {
				if (resp.getStatus().intValue() == 0) {
					imgs[0] = null;
					sb.append(resp.getImageUrl()+",");
					
					if (StringUtil.isNotEmpty(imgs[1])) {
						loading.showDialog();
						AcEngine engine = new AcEngine();
						file = new File(imgs[1]);
						engine.UploadImg(ImpmActivity.this, uphandler, ImageUtil.getImgType(file) , msgType, file);
						imgs[1] = null;
					}else if (StringUtil.isNotEmpty(imgs[2])) {
						loading.showDialog();
						AcEngine engine = new AcEngine();
						file = new File(imgs[2]);
						engine.UploadImg(ImpmActivity.this, uphandler, ImageUtil.getImgType(file) , msgType, file);
						imgs[2] = null;
					}else if (StringUtil.isNotEmpty(imgs[3])) {
						loading.showDialog();
						AcEngine engine = new AcEngine();
						file = new File(imgs[3]);
						engine.UploadImg(ImpmActivity.this, uphandler, ImageUtil.getImgType(file) , msgType, file);
						imgs[3] = null;
					}else if (StringUtil.isNotEmpty(imgs[4])) {
						loading.showDialog();
						AcEngine engine = new AcEngine();
						file = new File(imgs[4]);
						engine.UploadImg(ImpmActivity.this, uphandler, ImageUtil.getImgType(file) , msgType, file);
						imgs[4] = null;
					}else {
						// Reaching this branch means a URL and comma were just appended, so the
						// builder is never empty and the trailing comma is removed.
						imageUrl = sb.deleteCharAt(sb.length()-1).toString();
						content = contentEt.getText().toString();
						// On this path the description is sent without the emptiness check that
						// the text-only branch applies.
						new AcEngine().MessageAdd(ImpmActivity.this, handler, msgType, content, version, imageUrl);
					}
				}else {
					// On any failed upload all image slots are discarded and the message is not
					// sent, including URLs already uploaded; the user must pick the images again.
					gridView.setVisibility(View.GONE);
					imgOver();
					ToastUtil.showMsg(context, "上传失败");
				}
			}else {
				gridView.setVisibility(View.GONE);
				imgOver();
				ToastUtil.showMsg(context, "网络连接错误");
			}
		};
	};
	
	
	/**
	 * Replaces the list with the server history. Entries whose dialogId is null are flagged isIm
	 * true and all others false. The list is reversed before display and scrolled to its last row.
	 * On failure a retry text is shown, and ReLoad repeats the fetch.
	 */
	Handler listhandler = new BaseHandler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			loadingFinish();
			MessageResp resp = (MessageResp) msg.obj;
			if (resp.isPass()) {
				if (resp.getStatus().intValue() == 0) {
					list.clear();
					infos = resp.getData();
					int length = infos.length;
					
					for (int i = 0; i < length; i++) {
						info = infos[i];
						if (info.getDialogId() == null) {
							info.setIsIm(true);
						}else {
							info.setIsIm(false);
						}
						list.add(info);
					}
					Collections.reverse(list);
					adapter.notifyData(list);
					listView.setSelection(adapter.getCount()-1);
				}else {
					failedLoad();
					load_text.setText("反馈内容获取失败，点击重试");
				}
			}else {
				failedLoad();
				load_text.setText("网络连接错误，点击重试");
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Submitting needs a chosen category. Because filled slots are contiguous, slot 0 alone shows
	 * whether any image is attached: if so, the chained upload starts; if not, a non-empty
	 * description is required and the message is sent directly.
	 */
	public void onClick(android.view.View v) {
		int id = v.getId();
		if (id == R.id.impmsubmit_btn) {
			if (StringUtil.isEmpty(msgType)) {
				ToastUtil.showMsg(context, "请选择问题类型");
				return;
			}
			version = AppUtils.getAppVersion(context);
			if (StringUtil.isNotEmpty(imgs[0])) {
				
				loading.showDialog();
				sb = new StringBuilder();
				AcEngine engine = new AcEngine();
				file = new File(imgs[0]);
				engine.UploadImg(ImpmActivity.this, uphandler, ImageUtil.getImgType(file) , msgType, file);
			}else {
				content = contentEt.getText().toString();
				if (StringUtil.isEmpty(content)) {
					ToastUtil.showMsg(context, "请输入问题描述");
					return;
				}
				loading.showDialog();
				new AcEngine().MessageAdd(this, handler, msgType, content, version, imageUrl);
			}
		}else if (id == R.id.impmaddimg_btn) {
			tujia();
		}
		super.onClick(v);
	}
	
	/**
	 * 打开多图选择，最多5张
	 */
	private void tujia(){
		// Slot 4 being filled means all five are full, given that filled slots are contiguous.
		if (StringUtil.isNotEmpty(imgs[4])) {
			ToastUtil.showMsg(context, "最多添加5张图片");
			return;
		}
		// Request code 200 is matched in onActivityResult.
		Intent intent = new Intent("appmarket.luminous.ACTION_MULTIPLE_PICK");
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each returned path goes into the first empty slot: a reduced bitmap is made, saved under
		// that slot's fixed name, and both paths are recorded. Paths beyond the free slots are
		// dropped. Example: with 2 slots filled and 4 images picked, they fill slots 2, 3 and 4,
		// and the fourth is skipped.
		if(requestCode == 200  && resultCode == RESULT_OK){
			String paths[] = data.getStringArrayExtra("all_path");
			int size = paths.length;
			if (size == 0) {
				return;
			}
			for (int i = 0; i < size; i++) {
				bitmap = ImageUtil.getSmallBitmap(paths[i]);
				imgstr = paths[i];
				if (StringUtil.isEmpty(imgs[0])) {
					ImageUtil.saveBitmap(PHOTO_NAME1, SDCardUtil.getSDCardPath(), bitmap);
					imgs[0] = SDCardUtil.getSDCardPath() + PHOTO_NAME1;
					bitmaps[0] = bitmap;
					imgsurl[0] = imgstr;
					gridView.setVisibility(View.VISIBLE);
				}else if (StringUtil.isEmpty(imgs[1])) {
					ImageUtil.saveBitmap(PHOTO_NAME2, SDCardUtil.getSDCardPath(), bitmap);
					imgs[1] = SDCardUtil.getSDCardPath() + PHOTO_NAME2;
					bitmaps[1] = bitmap;
					imgsurl[1] = imgstr;
				}else if (StringUtil.isEmpty(imgs[2])) {
					ImageUtil.saveBitmap(PHOTO_NAME3, SDCardUtil.getSDCardPath(), bitmap);
					imgs[2] = SDCardUtil.getSDCardPath() + PHOTO_NAME3;
					bitmaps[2] = bitmap;
					imgsurl[2] = imgstr;
				}else if (StringUtil.isEmpty(imgs[3])) {
					ImageUtil.saveBitmap(PHOTO_NAME4, SDCardUtil.getSDCardPath(), bitmap);
					imgs[3] = SDCardUtil.getSDCardPath() + PHOTO_NAME4;
					bitmaps[3] = bitmap;
					imgsurl[3] = imgstr;
				}else if (StringUtil.isEmpty(imgs[4])) {
					ImageUtil.saveBitmap(PHOTO_NAME5, SDCardUtil.getSDCardPath(), bitmap);
					imgs[4] = SDCardUtil.getSDCardPath() + PHOTO_NAME5;
					bitmaps[4] = bitmap;
					imgsurl[4] = imgstr;
				}
			}
			if (imgsurl.length > 0) {
				gridView.setVisibility(View.VISIBLE);
				adapter2.notifyData(imgsurl);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Clears all three arrays and hides the grid. The bitmaps are dropped here, not recycled.
	 */
	private void imgOver(){
		gridView.setVisibility(View.GONE);
		imgs[0] = null;
		imgs[1] = null;
		imgs[2] = null;
		imgs[3] = null;
		imgs[4] = null;
		
		imgsurl[0] = null;
		imgsurl[1] = null;
		imgsurl[2] = null;
		imgsurl[3] = null;
		imgsurl[4] = null;
		
		bitmaps[0] = null;
		bitmaps[1] = null;
		bitmaps[2] = null;
		bitmaps[3] = null;
		bitmaps[4] = null;
	}
	
	/**
	 * Only a button turning checked sets msgType, so the category from the last checked button
	 * stays in effect.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == R.id.impmll_rb) {
			if (isChecked) {
				msgType = "下载问题";
			}
		}else if (id == R.id.impmql_rb) {
			if (isChecked) {
				msgType = "积分问题";
			}
		}else if (id == R.id.impmxt_rb) {
			if (isChecked) {
				msgType = "活动问题";
			}
		}else if (id == R.id.impmyjfk_rb) {
			if (isChecked) {
				msgType = "意见建议";
			}
		}
	}
	
	
	@Override
	protected int getResouceId() {
		return R.layout.activity_impm_amt;
	}
	@Override
	protected void BackButton() {
		finish();
	}
	@Override
	protected void DownButton() {}
	@Override
	protected String SettingTitle() {
		return "反馈";
	}
	
	@Override
	protected void ReLoad() {
		loadingAnim();
		getList();
	}
	
	/**
	 * imgsurl is static and is cleared explicitly. The last decoded bitmap and every slot bitmap
	 * still held are recycled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgsurl[0] = null;
		imgsurl[1] = null;
		imgsurl[2] = null;
		imgsurl[3] = null;
		imgsurl[4] = null;
		if (bitmap != null) {
			bitmap.recycle();
		}
		for (int i = 0; i < bitmaps.length; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
			}
		}
	}

}
