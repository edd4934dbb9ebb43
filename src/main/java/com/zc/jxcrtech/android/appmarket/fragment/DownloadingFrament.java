/*
 * Shows every unfinished download (downloading, paused, waiting or failed) as one row in a scroll
 * view and lets the user pause, resume, retry or cancel each one. init reads the matching records
 * from DBManage and builds a row per record with downloadingItem. Each row's RequestCallBack
 * writes progress back to the database and updates that row's views. Running transfers are tracked
 * in the static DownloadUtil.mapHandler, keyed by package name and shared with code outside this
 * fragment. A broadcast on the downing action reloads the list, and onDestroy hands live transfers
 * to another callback.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;

import java.io.File;
import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;

public class DownloadingFrament extends BaseFragment {

	private static final String TAG = "DownloadingFrament";
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout linearLayout;
	private DBManage dbManage;
	/**
	 * Records behind the current rows, in query order; the check-box handler also uses it to
	 * decide which row's operation panel stays open.
	 */
	private ArrayList<AppInfoVO> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Registered in initview and unregistered in onDestroy; while registered, each downing
	 * broadcast rebuilds the whole list from the database.
	 */
	private ReceiverHandler receiver;

	@Override
	protected int getResouceId() {
		return R.layout.fragment_downloading;
	}
	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.fragemnt_sv);
		// Pull-to-refresh is switched off; the list is refreshed only by init calls and
		// broadcasts.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		imageLoader = ImageLoader.getInstance();
		// Icons are cached in memory and on disk, decoded as RGB_565 and drawn with corners
		// rounded by 12dp converted to pixels.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12.0F)))
				.build();
		
		dbManage = new DBManage(getActivity());
		receiver = new ReceiverHandler(getActivity());
		receiver.registerAction("com.zc.jxcrtech.android.appmarket.downing");
		init();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters on the activity, which is the context that registerAction registered this
		// receiver with.
		getActivity().unregisterReceiver(receiver);
		// hand running downloads over to a callback that outlives this fragment
		for(String key :DownloadUtil.mapHandler.keySet()){
			// Handlers are matched to records by package name, so only transfers still listed here
			// get the replacement callback.
			for(final AppInfoVO vo : list){
				if(key.equals(vo.getPackege())){
					DownloadUtil.mapHandler.get(key).setRequestCallBack(new MyRequestCallBack(getActivity(),vo));
				}
			}
		}
	}
	@Override
	protected void ReLoad() {
		
	}

	/**
	 * Rebuilds the list from scratch: re-queries the four unfinished states, drops all rows and
	 * adds one row per record. When nothing matches, it shows the base fragment's empty view with
	 * the no-download-tasks picture and text instead.
	 */
	private void init(){
		// CANCEL and DONE are not in this set, so a record moved to either state disappears on the
		// next init.
		list = dbManage.findAllByState(new int[] { DownState.DOWNLOADING, DownState.PAUSE, DownState.WAIT, DownState.FAIL });
		linearLayout.removeAllViews();
		loadingFinish();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(downloadingItem(list.get(i)));
			}
		} else {
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_null_list));
			load_text.setText("没有下载任务");
		}
	}
	/**
	 * Redraws the rows from the in-memory list without re-querying, so operaview flags just set on
	 * the list take effect.
	 */
	private void reAddView() {
		linearLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			linearLayout.addView(downloadingItem(list.get(i)));
		}
	}

	/**
	 * Inflates one row for a record, sets its views from the stored download state, and wires its
	 * buttons. All of its buttons share one callback, and every handler re-reads the record by
	 * package name instead of trusting the captured object.
	 */
	public LinearLayout downloadingItem(final AppInfoVO appInfoVO) {
		final LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_downloading, null);
		

		final LinearLayout operation = (LinearLayout) layout.findViewById(R.id.item_app_down_operation); // 操作
		final LinearLayout cancelLayout = (LinearLayout) layout.findViewById(R.id.item_app_down_cancel);
		final LinearLayout repeatLayout = (LinearLayout) layout.findViewById(R.id.item_app_down_repeat);
		final RelativeLayout downrel = (RelativeLayout) layout.findViewById(R.id.item_app_click);
		final CheckBox box = (CheckBox) layout.findViewById(R.id.item_app_check);
		final CheckBox more = (CheckBox) layout.findViewById(R.id.item_app_more);

		final TextView downtext = (TextView) layout.findViewById(R.id.item_app_click_text);
		final TextView localsize = (TextView) layout.findViewById(R.id.item_app_localsize);
		final TextView size = (TextView) layout.findViewById(R.id.item_app_size);
		final TextView state = (TextView) layout.findViewById(R.id.item_app_down_state);
		final TextView appName = (TextView) layout.findViewById(R.id.item_app_name);
		final ImageView icon = (ImageView) layout.findViewById(R.id.item_app_icon);

		final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.item_app_progressBar);
		operation.setVisibility(View.GONE);
		appName.setText(appInfoVO.getAppname());
		size.setText(UnitUtil.convertFileSize(getActivity(), appInfoVO.getRemoteFileSize()));
		imageLoader.displayImage(appInfoVO.getIco(), icon,options);
		
		// An operaview of 1 marks the single row whose operation panel was left open, so a rebuild
		// keeps it open.
		if(appInfoVO.getOperaview()==1){
			operation.setVisibility(View.VISIBLE);
			more.setChecked(true);
			box.setChecked(true);
		}

		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				if (isChecked) {
					// only the checked item keeps its operation panel open
					for(int i = 0;i<list.size();i++){
						if(i==list.indexOf(appInfoVO)){
							list.get(i).setOperaview(1);
						}else{
							list.get(i).setOperaview(0);
						}
					}
					reAddView();
				} else {
					// Unchecking only hides this row's panel and clears the more toggle; no redraw
					// happens.
					operation.setVisibility(View.GONE);
					more.setChecked(false);
				}
			}
		});
		// Drives this row while a transfer runs. It is passed to DownloadUtil.download or attached
		// to an existing handler, and it persists every event to the database.
		final RequestCallBack<File> callBack = new RequestCallBack<File>() {
			@Override
			public void onStart() {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				if(vo.getLastLocalFileSize()==0){
					vo.setLastLocalFileSize(0);
					dbManage.saveOrUpdate(vo);
				}
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				
				// Speed is the bytes received since the previous callback. For example, if the
				// last stored size is 1,000,000 and current is 1,250,000, the speed is 250,000.
				// current then becomes the new baseline.
				vo.setLocalFileSize(current);
				vo.setRemoteFileSize(total);
				vo.setDownload_state(DownState.DOWNLOADING);
				vo.setDownloadSpeed(current - vo.getLastLocalFileSize());
				vo.setLastLocalFileSize(current);
				
				dbManage.saveOrUpdate(vo);

				downtext.setText("暂停");
				downtext.setTextColor(ColorConstans.CLICK_DOWN_ING);
				downrel.setBackgroundResource(R.drawable.click_down_ing);
				localsize.setText(UnitUtil.convertFileSize(getActivity(), vo.getLocalFileSize()));
				size.setText(UnitUtil.convertFileSize(getActivity(), vo.getRemoteFileSize()));
				state.setText(UnitUtil.convertFileSize(getActivity(), vo.getDownloadSpeed())+"/s");

				// A fresh drawable has no bounds, so it copies the old one's bounds to draw over
				// the same area.
				Drawable drawable = getResources().getDrawable(R.drawable.progress_green);
				drawable.setBounds(progressBar.getProgressDrawable().getBounds());
				progressBar.setProgressDrawable(drawable);
				progressBar.setProgress(vo.getProgress());
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				vo.setDownload_state(DownState.DONE);
				vo.setLocalapkurl(responseInfo.result.getAbsolutePath());
				dbManage.saveOrUpdate(vo);
				// After the record is marked DONE and the APK install is started, a finish report
				// is sent only when downwhile is 1. The rebuild then drops the row because DONE is
				// not queried.
				dbManage.saveTempApp(vo.getId(), vo.getPackege(), 1);
				UpLogEngine.upLog(getActivity());
				AppUtils.installApk(getActivity(), responseInfo.result.getAbsolutePath());
				if(vo.getDownwhile()==1){
					MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
				}
				linearLayout.removeView(layout);
				init();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				// 416: the file on disk is already complete
				if(error.getExceptionCode()==416){
					vo.setDownload_state(DownState.DONE);
					// The APK path is rebuilt as external storage plus /pips/ plus the last
					// segment of appurl. For example, appurl a/b/game.apk gives
					// <storage>/pips/game.apk.
					vo.setLocalapkurl(Environment.getExternalStorageDirectory()+ "/pips/" + vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/") + 1));
					AppUtils.installApk(getActivity(),Environment.getExternalStorageDirectory()+ "/pips/" + vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/") + 1));
					if(vo.getDownwhile()==1){
						MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
					}
					linearLayout.removeView(layout);
					init();
				}else{
					vo.setDownload_state(DownState.FAIL);
					downtext.setText("重新下载");
					state.setText("下载失败");
					downtext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					downrel.setBackgroundResource(R.drawable.click_down_pause);

					if (vo.getLocalFileSize() == 0) {
						localsize.setText("-");
					} else {
						localsize.setText(UnitUtil.convertFileSize(getActivity(), vo.getLocalFileSize()));
					}
					Drawable drawable = getResources().getDrawable(R.drawable.progress_red);
					drawable.setBounds(progressBar.getProgressDrawable().getBounds());
					progressBar.setProgressDrawable(drawable);
					progressBar.setProgress(vo.getProgress());
				}
				// Both branches are persisted here, after the state change.
				dbManage.saveOrUpdate(vo);
			}

		};
		
		// Sets the initial look from the stored state. Only DOWNLOADING touches a transfer, by
		// reattaching this row's callback to an existing handler or by starting a new download.
		switch (appInfoVO.getDownload_state()) {
			case DownState.WAIT : // 未下载(或者尚未下载完)
				downtext.setText("等待");
				state.setText("等待");
				Drawable drawable = getResources().getDrawable(R.drawable.progress_green);
				drawable.setBounds(progressBar.getProgressDrawable().getBounds());
				progressBar.setProgressDrawable(drawable);
				break;
			case DownState.PAUSE: // 下载暂停
				downtext.setText("继续");
				state.setText("暂停中");
				downtext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				downrel.setBackgroundResource(R.drawable.click_down_pause);
				localsize.setText(UnitUtil.convertFileSize(getActivity(), appInfoVO.getLocalFileSize()));
				Drawable yellow = getResources().getDrawable(R.drawable.progress_yellow);
				yellow.setBounds(progressBar.getProgressDrawable().getBounds());
				progressBar.setProgressDrawable(yellow);
				progressBar.setProgress(appInfoVO.getProgress());
				break;
			case DownState.DOWNLOADING: // 正在下载
				if(DownloadUtil.mapHandler.containsKey(appInfoVO.getPackege())){
					DownloadUtil.mapHandler.get(appInfoVO.getPackege()).setRequestCallBack(callBack);
				}else{
					DownloadUtil.download(appInfoVO,getActivity(), callBack);
					// If download registered no handler under the package, the row is shown and
					// stored as waiting instead.
					if(!DownloadUtil.mapHandler.containsKey(appInfoVO.getPackege())){
						downtext.setText("等待");
						appInfoVO.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(appInfoVO);
					}
				}
				break;
			case DownState.FAIL:
				downtext.setText("重新下载");
				state.setText("下载失败");
				downtext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				downrel.setBackgroundResource(R.drawable.click_down_pause);
				Drawable red = getResources().getDrawable(R.drawable.progress_red);
				red.setBounds(progressBar.getProgressDrawable().getBounds());
				progressBar.setProgressDrawable(red);
				localsize.setText(UnitUtil.convertFileSize(getActivity(), appInfoVO.getLocalFileSize()));
				progressBar.setProgress(appInfoVO.getProgress());
				break;
			default:
				linearLayout.removeView(layout);
				break;
		}
		// The retry panel is offered only for failed downloads.
		if(appInfoVO.getDownload_state()==DownState.FAIL){
			repeatLayout.setVisibility(View.VISIBLE);
		}else{
			repeatLayout.setVisibility(View.GONE);
		}

		// The main button cycles the stored state. Downloading pauses and cancels the handler.
		// Paused removes the old handler and resumes. Any other state deletes the local file, if
		// present, and restarts from zero.
		downrel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				if (vo.getDownload_state() == DownState.DOWNLOADING) {
					vo.setDownload_state(DownState.PAUSE); // 暂停
					dbManage.saveOrUpdate(vo);
					downtext.setText("继续");
					downtext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
					downrel.setBackgroundResource(R.drawable.click_down_pause);
					state.setText("暂停中");
					localsize.setText(UnitUtil.convertFileSize(getActivity(), vo.getLocalFileSize()));
					Drawable drawable = getResources().getDrawable(R.drawable.progress_yellow);
					drawable.setBounds(progressBar.getProgressDrawable().getBounds());
					progressBar.setProgressDrawable(drawable);
					progressBar.setProgress(vo.getProgress());
					if(DownloadUtil.mapHandler.containsKey(vo.getPackege())){
						// The cancelled handler stays in mapHandler; the paused branch removes it
						// before resuming.
						DownloadUtil.mapHandler.get(vo.getPackege()).cancel();
					}
				} else if (vo.getDownload_state() == DownState.PAUSE) {
					if(DownloadUtil.mapHandler.containsKey(vo.getPackege())){
						DownloadUtil.mapHandler.remove(vo.getPackege());
					}
					DownloadUtil.download(vo,getActivity(), callBack); 
					if(!DownloadUtil.mapHandler.containsKey(vo.getPackege())){
						downtext.setText("等待");
						vo.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(vo);
					}
				} else {
					if (FileUtil.IsExists(appInfoVO.getLocalapkurl())) {
						FileUtil.deleteDir((new File(vo.getLocalapkurl())));
					}
					if(DownloadUtil.mapHandler.containsKey(vo.getPackege())){
						DownloadUtil.mapHandler.remove(vo.getPackege());
					}
					DownloadUtil.download(vo,getActivity(), callBack);
					if(!DownloadUtil.mapHandler.containsKey(vo.getPackege())){
						downtext.setText("等待");
						vo.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(vo);
					}
				}
				// Writes the record again after every branch, so the state set above is stored
				// even when no WAIT fallback happened.
				dbManage.saveOrUpdate(vo);
			}
		});

		// The retry action deletes any local file, cancels and removes the running handler, and
		// then starts a new download with this row's callback.
		repeatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				if(StringUtil.isNotEmpty(vo.getLocalapkurl())){
					FileUtil.deleteDir((new File(vo.getLocalapkurl())));
				}
				if(DownloadUtil.mapHandler.containsKey(vo.getPackege())){
					DownloadUtil.mapHandler.get(vo.getPackege()).cancel();
					DownloadUtil.mapHandler.remove(vo.getPackege());
				}
				DownloadUtil.download(vo,getActivity(), callBack);
				if(!DownloadUtil.mapHandler.containsKey(vo.getPackege())){
					downtext.setText("等待");
					vo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(vo);
				}
			}
		});

		// The cancel action stops and forgets the transfer and stores CANCEL. The following init
		// then leaves this record out of the list.
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppInfoVO vo = dbManage.findByPackageName(appInfoVO.getPackege());
				if(DownloadUtil.mapHandler.containsKey(vo.getPackege())){
					DownloadUtil.mapHandler.get(vo.getPackege()).cancel();
					DownloadUtil.mapHandler.remove(vo.getPackege());
				}
				vo.setDownload_state(DownState.CANCEL);
				dbManage.saveOrUpdate(vo);
				linearLayout.removeView(layout);
				init();
			}
		});

		return layout;
	}
	

	/**
	 * Inner receiver that registers itself on the given context for one action and reloads the
	 * fragment's list when that action arrives.
	 */
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;
		public ReceiverHandler(Context context) {
			super();
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(action);
			context.registerReceiver(this, filter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, since the receiver acts only on the downing action.
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.downing")) {
				init();
			}
		}
	}
}
