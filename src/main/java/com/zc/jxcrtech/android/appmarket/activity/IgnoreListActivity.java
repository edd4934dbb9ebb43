/*
 * Lists the apps that the local database holds with install flag 2 and download state IGNORE, one
 * inflated row per app, and lets the user un-ignore each one. initview sets up the views, the icon
 * options and DBManage, then calls initaddview, which queries the database and builds each row
 * through upGradeItem. Checking a row's checkbox marks only that app's operaview as 1 and rebuilds
 * every row from the in-memory list with reAddView, so one row at a time is expanded. The row
 * button writes state NOT to the database and re-queries, so the list matches the stored state.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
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
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.db.DBManage;

import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DensityUtil;

/**
 * 忽略更新应用
 */
public class IgnoreListActivity extends BaseActivity {

	/**
	 * Set to this in initview; used for the dp-to-pixel conversion and the installed-version
	 * lookup.
	 */
	private Context context;
	private static final String TAG = "IgnoreListActivity";
	/**
	 * Replaced by each query in initaddview. reAddView and the checkbox listener read it, so it
	 * must be the same list whose items were bound to the rows.
	 */
	private ArrayList<AppInfoVO> list;
	private DisplayImageOptions options;
	private LinearLayout linearLayout;
	private ImageLoader imageLoader;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private DBManage dbManage;

	@Override
	protected void initview() {
		context = this;
		back_layout.setVisibility(View.VISIBLE);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.fragemnt_sv);
		// Pull-to-refresh is turned off; the rows are rebuilt only by initaddview and reAddView.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		linearLayout = (LinearLayout) findViewById(R.id.fragemnt_layout);
		back_text.setText("忽略更新应用");

		imageLoader = ImageLoader.getInstance();
		// Icons show the default drawable while loading or when the URI is empty. They are cached
		// in memory and on disk, decoded as RGB_565, and drawn with corners of 12dp converted to
		// pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_app_default)
				.showImageForEmptyUri(R.drawable.ic_app_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(
						new RoundedBitmapDisplayer(DensityUtil.dip2px(context,
								12)))
				.build();
		list = new ArrayList<AppInfoVO>();
		dbManage = new DBManage(context);
		// Runs last because it needs linearLayout, dbManage and options, which are set above.
		initaddview();
	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void DownButton() {
	}

	@Override
	protected void ReLoad() {
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_apps_list_amt;
	}

	// 应用
	private void initaddview() {
		linearLayout.removeAllViews();
		// Reads from the database rather than reusing list, so a state saved by a row's button
		// shows up on the next call.
		list = dbManage.findAllByInstallAndState(new int[] { 2 }, new int[] { DownState.IGNORE });
		// A null or empty result shows the empty state through failedLoad, with its own picture
		// and text.
		if (list != null && list.size() >= 1) {
			for (int i = 0; i < list.size(); i++) {
				final AppInfoVO appInfoVO = list.get(i);
				linearLayout.addView(upGradeItem(appInfoVO));
			}
		} else {
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("没有忽略应用");
		}
	}

	/**
	 * Rebuilds from the current list without querying, so the operaview flags set by the checkbox
	 * listener decide which row is expanded.
	 */
	private void reAddView() {
		linearLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final AppInfoVO appInfoVO = list.get(i);
			linearLayout.addView(upGradeItem(appInfoVO));
		}
	}

	/**
	 * 构建忽略应用的列表项，点击可取消忽略
	 */
	public LinearLayout upGradeItem(final AppInfoVO infoVO) {
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_downloadfinish, null);
		TextView item_app_name = (TextView) layout
				.findViewById(R.id.item_app_name);
		TextView item_app_size = (TextView) layout
				.findViewById(R.id.item_app_size);
		TextView item_app_version = (TextView) layout
				.findViewById(R.id.item_app_version);
		ImageView item_app_icon = (ImageView) layout
				.findViewById(R.id.item_app_icon);
		RelativeLayout item_app_click = (RelativeLayout) layout
				.findViewById(R.id.item_app_click);
		TextView item_app_click_text = (TextView) layout
				.findViewById(R.id.item_app_click_text);
		TextView item_app_down_content = (TextView) layout
				.findViewById(R.id.item_app_down_content);
		final TextView item_app_version_new = (TextView) layout
				.findViewById(R.id.item_app_version_new);
		final CheckBox item_app_more = (CheckBox) layout
				.findViewById(R.id.item_app_more);
		CheckBox item_app_check = (CheckBox) layout
				.findViewById(R.id.item_app_check);
		final LinearLayout item_app_down_operation = (LinearLayout) layout
				.findViewById(R.id.item_app_down_operation);
		final LinearLayout item_app_down_up_content = (LinearLayout) layout
				.findViewById(R.id.item_app_down_up_content);

		imageLoader.displayImage(infoVO.getIco(), item_app_icon, options);
		item_app_name.setText("" + infoVO.getAppname());
		item_app_size.setText("" + infoVO.getSize());
		item_app_version.setText("V"
				+ AppUtils.getAppVersion(context, infoVO.getPackege()) + " > ");
		item_app_click_text.setText("更新");
		item_app_down_content.setText("" + infoVO.getIntro());
		item_app_version_new.setText("" + infoVO.getVersion());

		item_app_more.setVisibility(View.VISIBLE);
		item_app_version_new.setVisibility(View.VISIBLE);

		// Only operaview 1 opens the operation and content panels and checks both boxes; any other
		// value keeps the layout's defaults.
		if (infoVO.getOperaview() == 1) {
			item_app_down_operation.setVisibility(View.VISIBLE);
			item_app_down_up_content.setVisibility(View.VISIBLE);
			item_app_more.setChecked(true);
			item_app_check.setChecked(true);
		}
		item_app_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// For example, with three rows, checking the second sets the flags to 0,
						// 1, 0. The rebuild then expands that row and collapses any row that was
						// open before.
						if (isChecked) {
							for (int i = 0; i < list.size(); i++) {
								if (i == list.indexOf(infoVO)) {
									list.get(i).setOperaview(1);
								} else {
									list.get(i).setOperaview(0);
								}
							}
							reAddView();
						} else {
							// Unchecking collapses this row in place; the flags are left as they
							// are and nothing is rebuilt.
							item_app_down_operation.setVisibility(View.GONE);
							item_app_down_up_content.setVisibility(View.GONE);
							item_app_more.setChecked(false);
						}
					}
				});
		// Replaces the "更新" label set above, so the button offers un-ignoring.
		item_app_click_text.setText("取消忽略");
		item_app_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the stored record by package name and saves it with state NOT.
				// initaddview then queries again and redraws the list.
				AppInfoVO appInfo = dbManage.findByPackageName(infoVO.getPackege());
				appInfo.setDownload_state(DownState.NOT);
				dbManage.saveOrUpdate(appInfo);
				initaddview();
			}
		});
		return layout;
	}

	@Override
	protected String SettingTitle() {
		// No title text for this screen.
		return "";
	}

}
