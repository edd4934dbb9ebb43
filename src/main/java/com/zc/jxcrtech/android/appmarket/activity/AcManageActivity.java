/*
 * Account screen that reads the UserBean cached in ACache under "userBean" and shows its avatar,
 * nickname, level and personal details. It also handles logout, opens the detail and level
 * screens, toggles the details panel and changes the avatar. The avatar flow runs in order: a
 * PromptDialog picks camera or gallery through ImageUtils, and onActivityResult sends each picture
 * to cropping. When cropping ends, the cropped file is uploaded through AcEngine. handler then
 * writes the new avatar URLs back into the cached bean, shows the new image and deletes the
 * temporary files. Because the bean lives in the shared cache, init runs again in onRestart.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.UserBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.UploadImgResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.utils.ImageUtils;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import java.io.File;

import zc.android.utils.FileUtil;
import zc.android.utils.ImageUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

public class AcManageActivity extends BaseActivity {
	private static final String TAG="AcManageActivity";
	private Button backBtn;
	private RelativeLayout head_layout, nicheng_layout,dengji_layout;
	private RelativeLayout userinfo_layout;
	private LinearLayout info_layout;
	private ImageView headpicIv;
	/**
	 * Whether the details panel was last opened by a click on ac_user_info; each such click flips
	 * this flag and the panel's visibility together.
	 */
	private boolean infoIslook = false;
	private TextView nickTv, levelTv, nameTv, phoneTv, addressTv;
	private Context context;
	private ACache cache;
	private AcEngine engine;
	private UserBean userBean;
	private String nick, name, phone, address;
	private int level;
	/**
	 * picfile is the cropped image that is uploaded and later deleted; yfile is the original
	 * camera photo, deleted after a successful upload.
	 */
	private File picfile,yfile;
	private UILoading loading;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	

	@Override
	protected int getResouceId() {
		return R.layout.activity_ac_manage_amt;
	}

	@Override
	protected String SettingTitle() {
		return "账号管理";
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void DownButton() {

	}

	@Override
	protected void initview() {
		context = this;
		back_layout.setVisibility(View.VISIBLE);
		head_layout = (RelativeLayout) findViewById(R.id.ac_head);
		nicheng_layout = (RelativeLayout) findViewById(R.id.ac_nicheng);
		dengji_layout = (RelativeLayout) findViewById(R.id.ac_dengji);
		userinfo_layout = (RelativeLayout) findViewById(R.id.ac_user_info);
		info_layout = (LinearLayout) findViewById(R.id.ac_info);
		headpicIv = (ImageView) findViewById(R.id.ac_head_pic);
		backBtn = (Button) findViewById(R.id.ac_back);
		nickTv = (TextView) findViewById(R.id.ac_nick);
		levelTv = (TextView) findViewById(R.id.ac_level);
		nameTv = (TextView) findViewById(R.id.ac_info_name);
		phoneTv = (TextView) findViewById(R.id.ac_info_phone);
		addressTv = (TextView) findViewById(R.id.ac_info_add);

		backBtn.setOnClickListener(this);
		head_layout.setOnClickListener(this);
		nicheng_layout.setOnClickListener(this);
		userinfo_layout.setOnClickListener(this);
		dengji_layout.setOnClickListener(this);
		info_layout.setOnClickListener(this);
		
		
		imageLoader=ImageLoader.getInstance();
		// While loading, and for an empty URI, the default user drawable is shown. Images are
		// cached in memory and on disk, scaled exactly, and drawn with a corner radius of 100 by
		// RoundedBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_user3_default)
		.showImageForEmptyUri(R.drawable.ic_user3_default)
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		// An empty URI makes the loader show the default drawable until init loads the cached
		// avatar.
		imageLoader.displayImage("", headpicIv, options);
		
		cache = ACache.get(context);
		engine = new AcEngine();
		loading = new UILoading(context);

		init();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		init();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.picfile=null;
		this.yfile=null;
	}

	private void init(){
		// A user counts as logged in only when the bean exists and accountId > 0, because logout
		// sets it to 0. Otherwise the load-failure view appears with the text "app error". Empty
		// fields leave just their label, and a grade of 3 shows as "V3".
		userBean = (UserBean) cache.getAsObject("userBean");

		if (userBean != null && userBean.getAccountId() > 0) {
			imageLoader.displayImage(userBean.getHeadLarge(), headpicIv,
					options);
			nick = userBean.getNickName();
			name = userBean.getRealName();
			phone = userBean.getMobile();
			address = userBean.getAddress();
			level = userBean.getGrade();

			if (StringUtil.isNotEmpty(nick)) {
				nickTv.setText("" + nick);
			} else {
				nickTv.setText("");
			}
			levelTv.setText("V" + level);
			if (StringUtil.isNotEmpty(name)) {
				nameTv.setText("姓名: " + name);
			} else {
				nameTv.setText("姓名: ");
			}

			if (StringUtil.isNotEmpty(phone)) {
				phoneTv.setText("电话: " + phone);
			} else {
				phoneTv.setText("电话: ");
			}

			if (StringUtil.isNotEmpty(address)) {
				addressTv.setText("详细地址: " + address);
			} else {
				addressTv.setText("详细地址: ");
			}
		}else{
			failedLoad();
			load_text.setText("应用异常");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		if (id == R.id.ac_back) {
			// The quit request passes a null handler, so its reply is not handled here. The global
			// BaseConstans.accountId and the cached bean are then both set to 0, so init and other
			// readers of the cache see a logged-out user. The bean's other fields stay cached.
			engine.accountQuit(context, null, userBean.getAccountNum());//退出登录
			
			BaseConstans.accountId = 0;
			userBean.setAccountId(0);
			cache.put("userBean", userBean);
			finish();
		} else if (id == R.id.ac_head) { //修改头像
			// Each dialog button starts the camera or gallery through ImageUtils and closes the
			// dialog; the picture comes back in onActivityResult.
			final PromptDialog dialog=new PromptDialog(context, PromptDialog.TYPE_SELECT);
			dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
				@Override
				public void onDialogButtonClick(View v) {
					int id = v.getId();
					if (id == R.id.dialog_paizhao) {
						ImageUtils.openCameraImage(AcManageActivity.this);
						dialog.dismissDialog();
					} else if (id == R.id.dialog_xiangce) {
						ImageUtils.openLocalImage(AcManageActivity.this);
						dialog.dismissDialog();
					}
				}
			});
			dialog.showDialog();
		} else if (id == R.id.ac_nicheng) { // 账号详情
			Intent intent = new Intent();
			intent.setClass(context, ReInfoActivity.class);
			// ReInfoActivity is opened with "type" 0 from the nickname row and with 1 from the
			// details panel.
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if(id==R.id.ac_dengji){
			Intent intent2=new Intent(context,LevelActivity.class);
			startActivity(intent2);
		}else if (id == R.id.ac_user_info) { // 个人信息
			if (infoIslook) {
				info_layout.setVisibility(View.GONE);
				infoIslook = false;
			} else {
				info_layout.setVisibility(View.VISIBLE);
				infoIslook = true;
			}
		} else if (id == R.id.ac_info) { // 账号详情
			Intent intent1 = new Intent();
			intent1.setClass(context, ReInfoActivity.class);
			intent1.putExtra("type", 1);
			startActivity(intent1);
		}
	}

	// 处理上传图片
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, gallery or crop step ends the avatar flow.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
	        // The camera writes to the URI held statically in ImageUtils.imageUriFromCamera, so
	        // the result intent is not read. Cropping starts only when that URI is set.
	        case 5001: //拍照裁剪图片
	        	if (ImageUtils.imageUriFromCamera != null) {
	                ImageUtils.cropImage(AcManageActivity.this,ImageUtils.imageUriFromCamera);
	            }
				break;
	        case 5002://本地图片裁剪
	        	// The gallery returns the chosen image's URI in the result intent; with no data,
	        	// nothing happens.
	        	if (data != null && data.getData() != null) {
	            	ImageUtils.cropImage(AcManageActivity.this,data.getData());
	            }
				break;
	
	        case 5003://裁剪完成，上传头像
	        	// The finished crop is at ImageUtils.cropImageUri. It is resolved to a file path,
	        	// the loading dialog is shown, and the file is uploaded with its image type. Other
	        	// request codes fall through and are ignored.
	        	if (ImageUtils.cropImageUri != null) {
	        		picfile=new File(ImageUtil.getImageAbsolutePath(AcManageActivity.this, ImageUtils.cropImageUri));
	        		loading.showDialog();
	        		engine.accountUploadImg(context, handler, ImageUtil.getImgType(picfile), picfile);
	        	}
	        	
				break;
		}
	}
	

	BaseHandler handler = new BaseHandler() {
		// Casts msg.obj to UploadImgResp. Only a passing response with status 0 updates all three
		// avatar URLs in the bean and the cache. The on-screen update and file cleanup then wait
		// 2000 ms. A passing response with another status shows "upload failed", and a failing one
		// shows its message.
		public void handleMessage(Message msg) {
			final UploadImgResp resp = (UploadImgResp) msg.obj;
			if (resp.isPass()) {
				if (resp.getStatus()==0) {
					userBean.setHeadLarge(resp.getHeadLarge());
					userBean.setHeadMedium(resp.getHeadMedium());
					userBean.setHeadSmall(resp.getHeadSmall());
					
					cache.put("userBean", userBean);
					
					new Handler().postDelayed(new Runnable() {
						public void run() {
							//读取缓存，设定头像
							imageLoader.displayImage(resp.getHeadMedium(), headpicIv, options);
							
							ToastUtil.showMsg(context, "上传成功");
							//删除图片裁剪文件，及源文件
							if (FileUtil.IsExists(ImageUtil.getImageAbsolutePath(AcManageActivity.this, ImageUtils.cropImageUri))) {
								picfile=new File(ImageUtil.getImageAbsolutePath(AcManageActivity.this, ImageUtils.cropImageUri));
								picfile.delete();
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picfile));  
								sendBroadcast(intent);
							}
							if (FileUtil.IsExists(ImageUtil.getImageAbsolutePath(AcManageActivity.this, ImageUtils.imageUriFromCamera))) {
								yfile=new File(ImageUtil.getImageAbsolutePath(AcManageActivity.this, ImageUtils.imageUriFromCamera));
								yfile.delete();
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(yfile));  
								sendBroadcast(intent);
							}
							
						}
					},2000);
				}else{
					ToastUtil.showMsg(context, "上传失败");
				}
				
			} else {
				ToastUtil.showMsg(context, ""+resp.getMessage());
			}
			
			// The loading dialog is dismissed 2000 ms after any result, the same delay as the
			// success work, so it stays up until the new avatar is shown.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loading.dismissDialog();
				}
			},2000);
			
		}
	};

	@Override
	protected void ReLoad() {
		
	}
	
}
