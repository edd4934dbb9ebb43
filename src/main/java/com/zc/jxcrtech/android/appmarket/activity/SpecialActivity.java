/*
 * Shows a topic detail screen. init reads sid, sign and local from the intent and asks AppEngine
 * for the detail. The reply arrives as a SubjectDetailResp on handler, which colours the header,
 * title and content, shows the topic image and an optional score popup, then builds app rows in
 * one of three layouts chosen by model. onRestart rebuilds the same rows from the stored list,
 * bean and txtColor. onDestroy gives running downloads of the listed apps new callbacks.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.SubjectDataBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.SubjectDetailResp;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;
import com.zc.jxcrtech.android.appmarket.view.ScoreWindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

// 专题详情
public class SpecialActivity extends BaseActivity {
	private static final String TAG = "SpecialActivity";
	private AppEngine engine;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ArrayList<AppInfoVO> list;
	private SubjectDataBean bean;
	private Context context;
	private int sid;
	private String sign;
	private String local;
	/**
	 * Set from the response. 2 gives two alternating columns, 3 gives a single list with
	 * alternating item types 5 and 6, and any other value gives the default single list.
	 */
	private int model;// 专题样式

	private RelativeLayout title_rel;
	private PullToRefreshScrollView special_sv;

	// 主页面控件
	private ImageView picIv;
	private TextView titleTv, contentTv;
	private LinearLayout list_layout, list2_layout, list20_layout,
			list21_layout;

	private AddViewItem addViewItem;
	/**
	 * Must have at least six characters, because its last six are cut off to build alpha-prefixed
	 * variants. For example, "#FF3366" gives "#99FF3366" and "#ccFF3366".
	 */
	private String txtColor;// 专题文字颜色

	@Override
	protected int getResouceId() {
		return R.layout.activity_special_amt;
	}

	@Override
	protected String SettingTitle() {
		return "专题";
	}

	@Override
	protected void initview() {
		context = this;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_null_cx_nc_zt_big)
				.showImageForEmptyUri(R.drawable.ic_null_cx_nc_zt_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// Views are looked up before init sends the request, because the handler writes to them.
		initView();
		init();
	}

	@Override
	protected void DownButton() {

	}

	@Override
	protected void BackButton() {
		finish();
	}

	@Override
	protected void ReLoad() {
		loadingAnim();
		// Repeats the request with the same sid, sign and local that init read from the intent.
		engine.getSpecialDetail(context, handler, sid, sign, local);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// list can be null here, since the handler replaces it with resp.getApps().
		if (list == null) {
			return;
		}
		// Walks the packages that have an entry in DownloadUtil.mapHandler. Each one that matches
		// an app on this screen gets a new MyRequestCallBack built from that app's AppInfoVO.
		Set<String> keySet = DownloadUtil.mapHandler.keySet();
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			for (AppInfoVO vo : list) {
				if (next.equals(vo.getPackege())) {
					DownloadUtil.mapHandler.get(next).setRequestCallBack(
							new MyRequestCallBack(context, vo));
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// init sets list to an empty ArrayList. Returning here before the response arrives
		// therefore shows the empty-list page.
		if (list == null || list.size() < 1) {
			// 加载失败时，切换到对应的数据界面上
			failedLoad();
			load_pic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_applist_null_list));
			load_text.setText("专题应用列表为空");
		} else {
			// The list is passed through AppinfoUtil.inspect again and replaced by its result
			// before the rows are rebuilt.
			list = AppinfoUtil.inspect(list, context);
			if (model == 2) {
				list_layout.setVisibility(View.GONE);
				// 响应式专题
				list20_layout.removeAllViews();
				list21_layout.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setType(7);
					list.get(i).setOneColor(bean.getTxtColor());
					list.get(i).setThreeColor(
							"#cc"
									+ txtColor.substring(
											txtColor.length() - 6,
											txtColor.length()));
					// Even indexes go to the left column and odd indexes to the right. With 5
					// apps, indexes 0, 2 and 4 fill list20_layout and 1 and 3 fill list21_layout.
					if (i % 2 == 0) {
						list20_layout.addView(addViewItem.viewItem(list.get(i)));
					} else {
						list21_layout.addView(addViewItem.viewItem(list.get(i)));
					}
				}
			} else if (model == 3) {
				list2_layout.setVisibility(View.GONE);
				// Cleared for the same reason as the columns in model 2.
				list_layout.removeAllViews();
				// 横版专题
				for (int i = 0; i < list.size(); i++) {
					// Types alternate by position: index 0 gets 5, index 1 gets 6, index 2 gets 5,
					// and so on.
					if (i % 2 == 0) {
						list.get(i).setType(5);
					} else {
						list.get(i).setType(6);
					}
					list_layout.addView(addViewItem.viewItem(list.get(i)));
				}
			} else {
				list2_layout.setVisibility(View.GONE);
				list_layout.removeAllViews();
				// 默认样式
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setOneColor(bean.getTxtColor());
					// Secondary text uses the topic text colour at alpha 0x99, and the third
					// colour uses alpha 0xcc.
					list.get(i).setTwoColor(
							"#99"
									+ txtColor.substring(txtColor.length() - 6,
											txtColor.length()));
					list.get(i).setThreeColor(
							"#cc"
									+ txtColor.substring(txtColor.length() - 6,
											txtColor.length()));
					list_layout.addView(addViewItem.viewItem(list.get(i)));
				}
			}

		}
	}

	private void initView() {
		back_layout.setVisibility(View.VISIBLE);
		title_rel = (RelativeLayout) findViewById(R.id.title_rel);
		picIv = (ImageView) findViewById(R.id.special_pic);
		titleTv = (TextView) findViewById(R.id.special_tv1);
		contentTv = (TextView) findViewById(R.id.special_tv2);
		special_sv = (PullToRefreshScrollView) findViewById(R.id.special_sv);
		// Pulling is turned off, so the view acts only as a scroll container.
		special_sv.setMode(PullToRefreshBase.Mode.DISABLED);

		list_layout = (LinearLayout) findViewById(R.id.special_list_layout);
		list2_layout = (LinearLayout) findViewById(R.id.special_list2_layout);
		list20_layout = (LinearLayout) findViewById(R.id.special_list20_layout);
		list21_layout = (LinearLayout) findViewById(R.id.special_list21_layout);

	}

	// 初始化参数
	private void init() {
		engine = new AppEngine();
		addViewItem = new AddViewItem(this);
		list = new ArrayList<AppInfoVO>();
		// Integer.parseInt throws NumberFormatException if the "sid" extra is missing or not
		// numeric.
		sid = Integer.parseInt(getIntent().getStringExtra("sid"));
		sign = getIntent().getStringExtra("sign");
		local = getIntent().getStringExtra("local");
		loadingAnim();
		engine.getSpecialDetail(context, handler, sid, sign, local);
	}

	// 解析专题信息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is cast to SubjectDetailResp with no check. When isPass is false, bean stays
			// null and model stays 0.
			SubjectDetailResp resp = (SubjectDetailResp) msg.obj;
			if (!resp.isPass()) {
				failedLoad();
				return;
			}
			bean = resp.getData();
			model = bean.getModel();
			// Color.parseColor throws IllegalArgumentException if the server colour string cannot
			// be parsed.
			title_rel.setBackgroundColor(Color.parseColor(bean.getBgColor()));
			special_sv.setBackgroundColor(Color.parseColor(bean.getBgColor()));
			mTintManager.setTintColor(Color.parseColor(bean.getBgColor()));

			titleTv.setText(bean.getTitle());
			back_text.setText(bean.getTitle());
			txtColor = bean.getTxtColor();
			titleTv.setTextColor(Color.parseColor(txtColor));
			contentTv.setText(bean.getContent());
			// The content text uses the same 0x99 alpha variant of the text colour that the
			// default rows use.
			contentTv.setTextColor(Color.parseColor("#99"
					+ txtColor.substring(txtColor.length() - 6,
							txtColor.length())));

			imageLoader.displayImage(bean.getImages(), picIv, options);
			int iScore = resp.getiScore();
			// The score popup shows only for a positive score, and a new Handler removes it 2000
			// ms later.
			if (iScore > 0) {
				// 收集积分
				final ScoreWindowManager manager = new ScoreWindowManager(
						context);
				manager.addScore(iScore + "");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						manager.removeScore();
					}
				}, 2000);
			}

			// 返回集合
			list = resp.getApps();
			if (list == null || list.size() < 1) {
				// 加载失败时，切换到对应的数据界面上
				failedLoad();
				load_pic.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_applist_null_list));
				load_text.setText("专题应用列表为空");
			} else {
				list = AppinfoUtil.inspect(list, context);

				if (model == 2) {
					// The two-column layout hides the single list_layout. The other two layouts
					// hide list2_layout instead.
					list_layout.setVisibility(View.GONE);
					// 响应式专题
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setType(7);
						list.get(i).setOneColor(bean.getTxtColor());
						list.get(i).setThreeColor(
								"#cc"
										+ txtColor
												.substring(
														txtColor.length() - 6,
														txtColor.length()));
						if (i % 2 == 0) {
							list20_layout.addView(addViewItem.viewItem(list
									.get(i)));
						} else {
							list21_layout.addView(addViewItem.viewItem(list
									.get(i)));
						}
					}
				} else if (model == 3) {
					list2_layout.setVisibility(View.GONE);
					// 横版专题
					for (int i = 0; i < list.size(); i++) {
						if (i % 2 == 0) {
							list.get(i).setType(5);
						} else {
							list.get(i).setType(6);
						}
						list_layout.addView(addViewItem.viewItem(list.get(i)));
					}

				} else {
					list2_layout.setVisibility(View.GONE);
					// 默认样式
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setOneColor(bean.getTxtColor());
						list.get(i).setTwoColor(
								"#99"
										+ txtColor.substring(
												txtColor.length() - 6,
												txtColor.length()));
						list.get(i).setThreeColor(
								"#cc"
										+ txtColor.substring(
												txtColor.length() - 6,
												txtColor.length()));
						list_layout.addView(addViewItem.viewItem(list.get(i)));
					}
				}
				// Reached only when the list has apps. The empty case keeps the failure view with
				// the empty-list picture and text.
				loadingFinish();
			}

		}

	};

}
