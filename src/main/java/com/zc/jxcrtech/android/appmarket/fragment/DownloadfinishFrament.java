/*
 * Shows the apps whose download record is INSTALLED or DONE, building one inflated row per record
 * inside a scroll view. init re-reads the records from DBManage on every onStart and whenever the
 * down_finish broadcast arrives. When nothing is found, it reuses the base overlay to show an
 * empty-list message. Each row shows the size, the icon and an open or install button. A check on
 * the row expands an operation panel. Which row is expanded is stored as the operaview flag on the
 * shared list's AppInfoVO objects, so reAddView can redraw every row from memory. Clearing a row
 * asks for confirmation, can delete the apk, and marks the record CANCEL.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;
import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.ui.ToastUtil;

/**
 * 下载完成Fragment
 * 
 */
public class DownloadfinishFrament extends BaseFragment {
	private static final String TAG = "DownloadfinishFrament";
	private LinearLayout linearLayout;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DBManage dbManage;
	/**
	 * Replaced by each init call; the row listeners read and change the objects in it.
	 */
	private ArrayList<AppInfoVO> list;
	/**
	 * Registered in initview and unregistered in onDestroy.
	 */
	private ReceiverHandler receiver;

	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fragemnt_sv);
		// Pull-to-refresh is disabled, so the view only scrolls; refreshes come from onStart and
		// the broadcast.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		linearLayout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		imageLoader = ImageLoader.getInstance();
		// A placeholder icon shows while loading and for empty URIs. Images are cached in memory
		// and on disk, decoded as RGB_565 (two bytes per pixel) and drawn with a 12dp corner
		// radius.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12))).build();
		dbManage = new DBManage(getActivity());
		receiver = new ReceiverHandler(getActivity());
		// The receiver registers on the activity, which is why onDestroy unregisters it through
		// getActivity().
		receiver.registerAction("com.zc.jxcrtech.android.appmarket.down_finish");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading on each start picks up installs or removals made while the fragment was
		// hidden.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private void init() {
		// Both states are fetched in one query, so rows mix openable and installable apps.
		list = dbManage.findAllByState(new int[] { DownState.INSTALLED, DownState.DONE });
		linearLayout.removeAllViews();
		// The overlay is hidden first; the empty branch shows it again.
		loadingFinish();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				linearLayout.addView(DownloadfinishItem(list.get(i)));
			}
		} else {
			// failedLoad shows the overlay and stops the spinner, and its image and text are then
			// replaced with the empty-list versions.
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_null_list));
			load_text.setText("没有下载应用");
		}
	}

	/**
	 * Unlike init, this does not query the database, so the in-memory operaview flags decide which
	 * row is drawn expanded.
	 */
	private void reAddView() {
		linearLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			linearLayout.addView(DownloadfinishItem(list.get(i)));
		}
	}

	/**
	 * 下载完成列表的条目布局
	 * 
	 * 
	 */
	public LinearLayout DownloadfinishItem(final AppInfoVO appInfoVO) {
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(
				R.layout.item_downloadfinish, null);
		final LinearLayout operation = (LinearLayout) layout.findViewById(R.id.item_app_down_operation);
		final LinearLayout clear = (LinearLayout) layout.findViewById(R.id.item_app_down_clear);
		RelativeLayout but = (RelativeLayout) layout.findViewById(R.id.item_app_click);
		CheckBox check = (CheckBox) layout.findViewById(R.id.item_app_check);
		final CheckBox more = (CheckBox) layout.findViewById(R.id.item_app_more);
		final TextView item_app_click_text = (TextView) layout.findViewById(R.id.item_app_click_text);
		TextView item_app_size = (TextView) layout.findViewById(R.id.item_app_size);
		TextView item_app_name = (TextView) layout.findViewById(R.id.item_app_name);
		TextView item_app_vision = (TextView) layout.findViewById(R.id.item_app_version);
		ImageView item_app_icon = (ImageView) layout.findViewById(R.id.item_app_icon);
		operation.setVisibility(View.GONE);
		more.setVisibility(View.VISIBLE);
		item_app_name.setText(appInfoVO.getAppname() + "");
		item_app_vision.setText(appInfoVO.getVersion() + "");
		// A remote size of 0 falls back to the size of the local file at localapkurl; for example,
		// a record with size 0 and a 5 MB apk shows the apk's size. The same fallback is used if
		// formatting throws.
		long size = appInfoVO.getRemoteFileSize();
		try {
			if (size == 0) {
				item_app_size.setText(UnitUtil.convertFileSize(getActivity(),
						FileUtil.getDirSize(new File(appInfoVO.getLocalapkurl()))));
			} else {
				item_app_size.setText(UnitUtil.convertFileSize(getActivity(), size));
			}
		} catch (Exception e) {
			item_app_size.setText(UnitUtil.convertFileSize(getActivity(),
					FileUtil.getDirSize(new File(appInfoVO.getLocalapkurl()))));
		}
		imageLoader.displayImage(appInfoVO.getIco(), item_app_icon, options);

		//更多后边的check操作
		if (appInfoVO.getOperaview() == 1) {
			operation.setVisibility(View.VISIBLE);
			clear.setVisibility(View.VISIBLE);
			more.setChecked(true);
			check.setChecked(true);
		}
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the item that indexOf finds first gets operaview 1 and all others get 0.
				// Every row is then rebuilt, which collapses whichever row was open before.
				if (isChecked) {
					for (int i = 0; i < list.size(); i++) {
						if (i == list.indexOf(appInfoVO)) {
							list.get(i).setOperaview(1);
						} else {
							list.get(i).setOperaview(0);
						}
					}
					reAddView();
				} else {
					// Unchecking only hides this row's panel views.
					operation.setVisibility(View.GONE);
					clear.setVisibility(View.GONE);
					more.setChecked(false);
				}
			}
		});
		// The state is captured when the row is built, so the button acts on that state until the
		// rows are rebuilt.
		final int download_state = appInfoVO.getDownload_state();
		if (download_state == DownState.INSTALLED) {
			item_app_click_text.setText("打开");
			item_app_click_text.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
			but.setBackgroundResource(R.drawable.click_down_installed);
		} else if (download_state == DownState.DONE) {
			item_app_click_text.setText("安装");
			item_app_click_text.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
			but.setBackgroundResource(R.drawable.click_down_pause);
		}

		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (download_state == DownState.INSTALLED) {
					AppinfoUtil.openApp(getActivity(), appInfoVO.getPackege());
				} else if (download_state == DownState.DONE) {
					// If the apk is gone, the record becomes DOWNLOADING, a new download starts,
					// and init drops the row because that state is not queried.
					if (FileUtil.IsExists(appInfoVO.getLocalapkurl())) {
						AppUtils.installApk(getActivity(), appInfoVO.getLocalapkurl());
					} else {
						ToastUtil.showMsg(getActivity(), "安装包不存在，将重新下载");
						appInfoVO.setDownload_state(DownState.DOWNLOADING);
						dbManage.saveOrUpdate(appInfoVO);
						DownloadUtil.download(appInfoVO, getActivity(),
								null);
						init();
					}
				}
			}
		});

		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final PromptDialog dialog = new PromptDialog(getActivity(), 2);
				dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
					public void onDialogButtonClick(View clickView) {
						// The file is removed only if the dialog's delete option is ticked and the
						// path exists.
						if (dialog.isDelChecked() && FileUtil.IsExists(appInfoVO.getLocalapkurl())) {
							FileUtil.deleteDir(new File(appInfoVO.getLocalapkurl()));
						}
						// The record is looked up again by package name. Setting CANCEL keeps it
						// out of the next init query, so the row disappears.
						AppInfoVO app = dbManage.findByPackageName(appInfoVO.getPackege());
						app.setDownload_state(DownState.CANCEL);
						dbManage.saveOrUpdate(app);
						init();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();
			}
		});

		return layout;
	}

	/**
	 * Left empty, so a tap on the empty-list overlay does nothing.
	 */
	protected void ReLoad() {

	}

	protected int getResouceId() {
		return R.layout.fragment_downloadfinish;
	}

	/**
	 * Registers itself on the context it was given; each down_finish broadcast rebuilds the list
	 * through init.
	 */
	public class ReceiverHandler extends BroadcastReceiver {
		private Context context;

		public ReceiverHandler(Context context) {
			this.context = context;
		}

		public void registerAction(String action) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.down_finish")) {
				init();
			}
		}
	}

}
