/*
 * Splash screen. It goes full screen with transparent system bars, initialises the push manager
 * and shows a cached welcome bitmap if one exists. After 1.5 seconds it requests six runtime
 * permissions through AndPermission and opens MainActivity once they are granted. A denial leads
 * to dialogs that either retry, send the user to the app's settings, or close the app. Returning
 * from settings comes back through onActivityResult, which checks the permissions again.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.SettingService;
import com.zc.jxcrtech.android.appmarket.R;

import java.util.List;

import zc.android.utils.storage.ACache;

public class WelcomeActivity extends Activity{
	private Context context;
	public static final String TAG = WelcomeActivity.class.getSimpleName();
	private ACache cache;
	private ImageView imageView;
	private SystemBarTintManager mTintManager;
	/**
	 * Copy of the requested permissions, filled by requestPermission and read again in
	 * onActivityResult.
	 */
	String[] permissionslist = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_welcome_amt);

		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView()
		.setSystemUiVisibility( 
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		mTintManager.setTintColor(android.graphics.Color.TRANSPARENT);

		context = this;
		PushManager.getInstance().initialize(this.getApplicationContext()); 
		imageView = (ImageView) findViewById(R.id.welcome_pic);
		cache = ACache.get(context);
		// Without a cached bitmap, the image the layout defines stays in place.
		Bitmap bitmap = cache.getAsBitmap("welcome_pic");
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		
		// The permission request runs 1500 ms after onCreate, so the splash image is visible
		// first.
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				requestFilePermission();
			}}, 1500);
	}
	private void requestFilePermission() {
		requestPermission(WelcomeActivity.this,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after the settings screen opened with request code 100. It opens MainActivity
		// only if every listed permission is now held, and otherwise closes the app.
		boolean hasPermissions = AndPermission.hasPermissions(this, permissionslist);
		if (hasPermissions) {
			goHomeActivity();
		}else {
			finish();
		}
    }

	void goHomeActivity(){
		Intent intent = new Intent(context,MainActivity.class);
		startActivity(intent);
		// Finishing the splash means Back from MainActivity cannot return to it.
		finish();
	}

	public void requestPermission(Activity activity, String... permission) {
		// The copy is skipped for null or empty input, and permissionslist then stays as it was.
		if (permission != null && permission.length > 0) {
			permissionslist = new String[permission.length];
			for (int i = 0; i < permission.length; i++) {
				permissionslist[i] = permission[i];
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AndPermission.with(activity)
			.runtime()
			.permission(permission)
			.rationale(new Rationale<List<String>>() {
				@Override
				public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
					final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.TransparentStyleBottom);
					View v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_prompt_permission, null);
					dialog.setContentView(v);
					TextView message = (TextView)v.findViewById(R.id.message);
					TextView title = (TextView)v.findViewById(R.id.title);
					Button cancel_btn = (Button)v.findViewById(R.id.dialog_cancel);
					Button confirm_btn = (Button)v.findViewById(R.id.dialog_confirm);
					title.setText("友好提醒");
					message.setText("你已经拒绝必要的权限,为了更好的体验清理授予权限，否则无法正常使用");
					cancel_btn.setText("拒绝");
					confirm_btn.setText("授予");

					confirm_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							executor.execute();
							dialog.dismiss();
						}
					});
					cancel_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							executor.cancel();
							dialog.dismiss();
							WelcomeActivity.this.finish();
						}
					});
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}).onGranted(new Action<List<String>>() {
				@Override
				public void onAction(List<String> permissions) {
					goHomeActivity();
				}
			}).onDenied(new Action<List<String>>() {
				@Override
				public void onAction(List<String> permissions) {
					final SettingService settingService = AndPermission.permissionSetting(WelcomeActivity.this);
					final Dialog dialog = new Dialog(WelcomeActivity.this, R.style.TransparentStyleBottom);
					View v = LayoutInflater.from(WelcomeActivity.this).inflate(R.layout.dialog_prompt_permission, null);
					dialog.setContentView(v);
					TextView message = (TextView)v.findViewById(R.id.message);
					TextView title = (TextView)v.findViewById(R.id.title);
					Button cancel_btn = (Button)v.findViewById(R.id.dialog_cancel);
					Button confirm_btn = (Button)v.findViewById(R.id.dialog_confirm);
					title.setText("权限申请失败");
					message.setText("我们需要的一些权限被你拒绝，请你到设置页面手动授权，否则功能无法正常使用");
					cancel_btn.setText("取消");
					confirm_btn.setText("去设置");

					confirm_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							settingService.execute(100);
							dialog.dismiss();
						}
					});
					cancel_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							settingService.cancel();
							dialog.dismiss();
							WelcomeActivity.this.finish();
						}
					});
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			}).start();
		} else {// 6.0以下安装时已授予
			goHomeActivity();
		}
	}
	/**
	 * 屏蔽所有按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
