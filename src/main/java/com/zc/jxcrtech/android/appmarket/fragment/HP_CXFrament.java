/*
 * Fragment that lists apps in three stacked sections. It fetches one index response for the first
 * screen and then pages the last section as the user pulls up. The single handler routes a message
 * with what 102 to the paging branch and every other message to the index branch. The middle
 * section builds its own rows, each with a countdown and a download button. A click on that button
 * goes through downClick; when the record has no URL yet, handlerDown fetches it first. Each row's
 * RequestCallBack then keeps the database record and the button label in step with the download.
 * Countdown timers are collected in timers so that each rebuild and onDestroyView can cancel them.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.activity.LoginActivity;
import com.zc.jxcrtech.android.appmarket.activity.MainActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppUrlResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.AppsDataResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.JustIndexResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.constans.DownState;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.engine.UpLogEngine;
import com.zc.jxcrtech.android.appmarket.utils.AppinfoUtil;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyHttpUtil;
import com.zc.jxcrtech.android.appmarket.utils.MyRequestCallBack;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.utils.UStats;
import com.zc.jxcrtech.android.appmarket.view.AddViewItem;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import java.io.File;
import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DateUtil;
import zc.android.utils.DensityUtil;
import zc.android.utils.FileUtil;
import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseConstans;
import zc.android.utils.storage.ACache;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.PipLog;
import zc.android.utils.ui.ToastUtil;

public class HP_CXFrament extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ScrollView>
{
	/**
	 * Reused for the title of whichever section header was inflated last.
	 */
	private TextView textView;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * layout receives every header and row; itemAdd and titleAdd only hold the views inflated most
	 * recently.
	 */
	private LinearLayout layout,itemAdd,titleAdd;
	private ImageLoader imageLoader;
	/**
	 * options draws rounded app icons; optionsYj is used for the large pictures in the
	 * prize-download rows.
	 */
	private DisplayImageOptions options,optionsYj;
	private AppEngine engine;
	private DBManage dbManage;
	private AddViewItem addViewItem;
	/**
	 * Data for the three sections, filled from the index response's data_100, data_101 and
	 * data_102; list102 also grows with each loaded page.
	 */
	private ArrayList<AppInfoVO> list100,list101,list102;
	/**
	 * total is the server's item count for the paged section; start is the offset of the last page
	 * requested.
	 */
	private int total,start;
	/**
	 * Set when onRefresh issues a page request, so the handler scrolls the list once that page has
	 * been appended.
	 */
	private boolean isMove;
	/**
	 * Stores the two "don't show again" choices of the download prompt dialogs.
	 */
	private ACache aCache;
	private ArrayList<CountDownTimer> timers = new ArrayList<CountDownTimer>();
	@Override
	protected void initview(View view)
	{
		pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fragemnt_sv);
		// Only pull-up is enabled, and it serves solely to load the next page of the last section.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshScrollView.setOnRefreshListener(this);
		layout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_app_default)
		.showImageForEmptyUri(R.drawable.ic_app_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(DensityUtil.dip2px(getActivity(), 12)))
		.build();
		optionsYj = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_null_cx_yj)
		.showImageForEmptyUri(R.drawable.ic_null_cx_yj)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		
		engine = new AppEngine();
		dbManage = new DBManage(getActivity());
		aCache = ACache.get(getActivity());
		addViewItem = new AddViewItem(getActivity());
		
		list100 = new ArrayList<AppInfoVO>();
		list101 = new ArrayList<AppInfoVO>();
		list102 = new ArrayList<AppInfoVO>();
		
		// The first page comes from the index response, so paging offsets start from zero.
		start = 0;
	}
	
	@Override
	protected int getResouceId()
	{
		return R.layout.fragment_just;
	}

	@Override
	protected void ReLoad()
	{
		// The response arrives in the handler's non-102 branch, which ends the loading state and
		// rebuilds the sections.
		loadingAnim();
		engine.getJustIndex(getActivity(),handler);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		PipLog.i("HP_CXFrament", "onStart");
		// list102 starts as an empty list in initview, so the first start always loads. A later
		// start with data still held rebuilds the views without a network call.
		if(list102!=null&&list102.size()>0)
		{
			initaddview();
		}
		else
		{
			loadingAnim();
			// The index request runs through TaskExecutor, and its result comes back through
			// handler.
			TaskExecutor.taskAsyn(new AbsEngine()
			{
				@Override
				public void runs()
				{
					engine.getJustIndex(getActivity(), handler);
				}
			});
		}
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Messages that arrive after the fragment is detached are dropped, because every
			// branch needs the activity.
			if(getActivity() == null)
			{
				return;
			}
			// A what of 102 marks a page response from getJustList, sent from onRefresh.
			if(msg.what == 102)
			{
				AppsDataResp resp = (AppsDataResp) msg.obj;
				if(!resp.isPass())
				{
					// Undoes the advance onRefresh made, so the next pull asks for the same page
					// again.
					start = start - MarketConstans.DEFAULT_MUCH;
					isMove = false;
					pullToRefreshScrollView.onRefreshComplete();
					return;
				}
				total = resp.getTotal();
				ArrayList<AppInfoVO> list = AppinfoUtil.inspect(resp.getData(),getActivity());
				if(list!=null&&list.size()>0)
				{
					// New rows are appended to the existing views without calling initaddview, so
					// earlier rows and their countdown timers stay untouched.
					for (int i = 0; i < list.size(); i++)
					{
						AppInfoVO vo = list.get(i);
						list102.add(vo);
						layout.addView(addViewItem.viewItem(vo));
					}
				}
				pullToRefreshScrollView.onRefreshComplete();
				if(isMove)
				{
					PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
					isMove = false;
				}
			}
			else
			{
				// Any other what is treated as the index response.
				loadingFinish();
				JustIndexResp resp = (JustIndexResp) msg.obj;
				if(resp.isPass())
				{
					// All three lists are replaced, and total is reset to the paged section's
					// count before the full rebuild.
					list100 = resp.getData_100().getApps();
					list101 = resp.getData_101().getApps();
					total = resp.getData_102().getTotal();
					list102 = resp.getData_102().getApps();
					initaddview();
				}
				else
				{
					failedLoad();
				}
			}
		}
	};

	/**
	 * Rebuilds the whole page from list100, list101 and list102, adding a header only for a
	 * section that is non-empty.
	 */
	private void initaddview()
	{
		layout.removeAllViews();
		// Old countdowns are cancelled together with their views. Without this they would keep
		// writing to detached TextViews, and timers would keep growing with each rebuild.
		cancelTimers();
		if(list100!=null&&list100.size()>0)
		{
			list100 = AppinfoUtil.inspect(list100,getActivity());
			titleAdd = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_just_title, null);
			textView = (TextView) titleAdd.findViewById(R.id.just_title_txt);
			textView.setText("劲爆内测");
			layout.addView(titleAdd);
			for (int i = 0; i < list100.size(); i++)
			{
				AppInfoVO vo = list100.get(i);
				layout.addView(addViewItem.viewItem(vo));
			}
		}
		if(list101!=null&&list101.size()>0)
		{
			list101 = AppinfoUtil.inspect(list101,getActivity());
			titleAdd = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_just_title, null);
			textView = (TextView) titleAdd.findViewById(R.id.just_title_txt);
			textView.setText("有奖下载");
			layout.addView(titleAdd);
			for (int i = 0; i < list101.size(); i++)
			{
				final AppInfoVO infoVO = list101.get(i);
				// Only rows whose finish time has not passed are built; expired entries get no row
				// at all.
				if(infoVO.getFinishTime()>=System.currentTimeMillis())
				{
					itemAdd = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_just_app, null);
					ImageView picView = (ImageView) itemAdd.findViewById(R.id.item_app_pic1);
					ImageView iconView = (ImageView) itemAdd.findViewById(R.id.item_app_icon);
					TextView nameView = (TextView) itemAdd.findViewById(R.id.item_app_name);
					TextView endTimeView = (TextView) itemAdd.findViewById(R.id.item_app_endtime);
					TextView contentView = (TextView) itemAdd.findViewById(R.id.item_app_content);
					final RelativeLayout click = (RelativeLayout) itemAdd.findViewById(R.id.item_app_click);
					final TextView clicktext = (TextView) itemAdd.findViewById(R.id.item_app_click_text);
					nameView.setText(""+infoVO.getAppname());
					String resume = infoVO.getResume();
					if(StringUtil.isEmpty(resume))
						contentView.setText(""+infoVO.getIntro());
					else
						contentView.setText(""+resume);
					
					// The timer counts down the time left until the finish time, ticking every
					// 1000 ms, and is kept so it can be cancelled later.
					timers.add(new TimeCount(endTimeView,infoVO.getFinishTime(), 1000).start());
					imageLoader.displayImage(infoVO.getPicture(), picView,optionsYj);
					imageLoader.displayImage(infoVO.getIco(), iconView,options);
					// One callback per row, bound to this row's label and button. Every event
					// reads the record again from the database by package name, so the stored
					// state stays current.
					final RequestCallBack<File> requestCallBack = new RequestCallBack<File>()
					{
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo)
						{
							// Marks the download DONE and saves the file path, then switches the
							// button to install and starts installation. When downwhile is 1, it
							// also reports the finished download.
							AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
							vo.setDownload_state(DownState.DONE);
							vo.setLocalapkurl(responseInfo.result.getAbsolutePath());
							dbManage.saveOrUpdate(vo);
							clicktext.setText("安装");
							clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
							click.setBackgroundResource(R.drawable.click_down_pause);
							dbManage.saveTempApp(vo.getId(),vo.getPackege(),1);
							UpLogEngine.upLog(getActivity());
							AppUtils.installApk(getActivity(),responseInfo.result.getAbsolutePath());
							
							if(vo.getDownwhile() == 1)
							{
								MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
							}
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading)
						{
							super.onLoading(total, current, isUploading);
							AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
							vo.setLocalFileSize(current);
							vo.setRemoteFileSize(total);
							// Speed is the bytes received since the previous callback: with
							// 1,000,000 stored before and 1,250,000 now, it is 250,000.
							vo.setDownloadSpeed(current - vo.getLastLocalFileSize());
							vo.setLastLocalFileSize(current);
							vo.setDownload_state(DownState.DOWNLOADING);
							dbManage.saveOrUpdate(vo);
							clicktext.setText("暂停");
							clicktext.setTextColor(ColorConstans.CLICK_DOWN_ING);
							click.setBackgroundResource(R.drawable.click_down_ing);
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
							// HTTP 416 means the requested byte range lies past the end of the
							// file, and the code takes this as a file already complete on disk.
							// The path is rebuilt as external storage plus "/pips/" plus the last
							// URL segment, so an appurl ending in "x/game.apk" gives
							// "<external>/pips/game.apk".
							if(error.getExceptionCode() == 416)
							{
								vo.setDownload_state(DownState.DONE);
								clicktext.setText("安装");
								clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
								click.setBackgroundResource(R.drawable.click_down_pause);
								vo.setLocalapkurl(Environment.getExternalStorageDirectory()+"/pips/"+vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/")+1));
								AppUtils.installApk(getActivity(),Environment.getExternalStorageDirectory()+"/pips/"+vo.getAppurl().substring(vo.getAppurl().lastIndexOf("/")+1));
								
								if(vo.getDownwhile() == 1)
								{
									MyHttpUtil.sendDownfinsh(BaseConstans.accountId, vo.getId(), vo.getPackege());
								}
							}
							else
							{
								vo.setDownload_state(DownState.FAIL);
								clicktext.setText("下载失败");
								clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
								click.setBackgroundResource(R.drawable.click_down_pause);
							}
							dbManage.saveOrUpdate(vo);
						}

						@Override
						public void onStart()
						{
							AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
							// Only a record with no previous progress is written here, which
							// resets the speed baseline before the first onLoading.
							if(vo.getLastLocalFileSize() == 0){
								vo.setLastLocalFileSize(0);
								dbManage.saveOrUpdate(vo);
							}
						}
					};
					
					// Receives the result of engine.getAppUrl and looks the record up with
					// msg.arg1 as its id. On failure it returns the row to "下载"; on success it
					// stores the URL and starts the download with this row's callback.
					final Handler handlerDown = new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if (getActivity() == null) {
								return;
							}
							AppUrlResp appUrlResp = (AppUrlResp) msg.obj;
							AppInfoVO vo = dbManage.findById(msg.arg1);
							if(!appUrlResp.isPass())
							{
								ToastUtil.showMsg(getActivity(), "下载地址获取失败");
								vo.setDownload_state(DownState.NOT);
								clicktext.setText("下载");
								clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
								click.setBackgroundResource(R.drawable.click_down_not);
								dbManage.saveOrUpdate(vo);
								return;
							}
							vo.setAppurl(appUrlResp.getData());
							dbManage.saveOrUpdate(vo);
							// Any stale handler entry for the package is removed, so
							// DownloadUtil.download starts a new transfer.
							if (DownloadUtil.mapHandler.containsKey(vo.getPackege()))
								DownloadUtil.mapHandler.remove(vo.getPackege());
							DownloadUtil.download(vo, getActivity(),requestCallBack);
						}
					};
					// The button's first state is taken from the server record's download fields.
					int download_state = infoVO.getDownload_state();
					int download_install = infoVO.getDownload_install();
					if(download_state == DownState.DOWNLOADING)
					{
						// If a download of this package is already running, only this row's
						// callback is attached to it, so its progress reaches the newly built
						// views.
						if (DownloadUtil.mapHandler.containsKey(infoVO.getPackege()))
							DownloadUtil.mapHandler.get(infoVO.getPackege()).setRequestCallBack(requestCallBack);
						else 
						{
							DownloadUtil.download(infoVO, getActivity(),requestCallBack);
							// When download leaves no handler registered for the package, the
							// transfer is taken to be queued and the row is marked WAIT.
							if(!DownloadUtil.mapHandler.containsKey(infoVO.getPackege()))
							{
								clicktext.setText("等待");
								infoVO.setDownload_state(DownState.WAIT);
								dbManage.saveOrUpdate(infoVO);
							}
						}
					}
					else if(download_state == DownState.PAUSE)
					{
						clicktext.setText("继续");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					else if(download_state == DownState.WAIT)
					{
						clicktext.setText("等待");
					}
					else if(download_state == DownState.DONE)
					{
						clicktext.setText("安装");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					else if(download_state == DownState.FAIL)
					{
						clicktext.setText("下载失败");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					else if(download_state == DownState.INSTALLED)
					{
						clicktext.setText("打开");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_INSTALLED);
						click.setBackgroundResource(R.drawable.click_down_installed);
					}
					else
					{
						clicktext.setText("下载");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_NOT);
						click.setBackgroundResource(R.drawable.click_down_not);
					}
					// A download_install of 2 overrides whatever label the state chose and shows
					// "更新".
					if(download_install == 2)
					{
						clicktext.setText("更新");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
					}
					
					// An expired row keeps its view but the button is disabled.
					if(infoVO.getFinishTime()<System.currentTimeMillis()){
						clicktext.setText("已结束");
						clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
						click.setBackgroundResource(R.drawable.click_down_pause);
						click.setEnabled(false);
					}
					
					click.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// A guest (accountId 0) pressing "下载" sees dialog type 6 unless it was
							// muted. Confirm leads to login; the other button goes on with the
							// download.
							if(clicktext.getText().equals("下载")&&BaseConstans.accountId==0&&StringUtil.isEmpty(aCache.getAsString("down_dialog_jf")))
							{
								final PromptDialog dialog = new PromptDialog(getActivity(),6);
								dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {
									
									@Override
									public void onDialogButtonClick(View clickedView) {
										if(dialog.isTipsChecked())
											aCache.put("down_dialog_jf","no",604800);
										if(clickedView.getId() == R.id.dialog_confirm){
											// ISAPPMARKET chooses between this module's
											// LoginActivity and a login activity addressed by
											// class name.
											if(MainActivity.ISAPPMARKET)
											{
												Intent intent = new Intent(getActivity(), LoginActivity.class);
												getActivity().startActivity(intent);
											}
											else
											{
												Intent intent = new Intent();
												intent.setClassName(getActivity(), "com.zc.jxcrtech.android.activity.LoginActivity");
												getActivity().startActivity(intent);
											}
											dialog.dismissDialog();
										}else{
											downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
											dialog.dismissDialog();
										}
									}
								});
								dialog.showDialog();
							}
							else if(clicktext.getText().equals("下载")&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH)
							{
								if(StringUtil.isEmpty(aCache.getAsString("down_dialog_qx")))
								{
									if(UStats.getUsageStatsList(getActivity()).isEmpty()){
										final PromptDialog dialog = new PromptDialog(getActivity(),5);
										dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener() {

											@Override
											public void onDialogButtonClick(View clickedView) {
												if(dialog.isTipsChecked())
													aCache.put("down_dialog_qx","no",604800);
												if(clickedView.getId() == R.id.dialog_confirm){
													Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
													getActivity().startActivity(intent);
													dialog.dismissDialog();
												}else{
													downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
													dialog.dismissDialog();
												}
											}
										});
										dialog.showDialog();
									}
									else{
										downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
									}
								}
								else{
									downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
								}
							}
							else
								downClick(infoVO, clicktext, click, handlerDown, requestCallBack);
						}
					});
					// Tapping the row anywhere outside the button opens the details screen,
					// passing the id as the "sid" string and the package name.
					itemAdd.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent();
				            intent.setClass(getActivity(), AppDetailsActivity.class);
				            intent.putExtra("sid", ""+infoVO.getId());
				            intent.putExtra("packege", infoVO.getPackege());
				            startActivity(intent);
						}
					});
					layout.addView(itemAdd);
				}
			}
		}
		if(list102!=null&&list102.size()>0)
		{
			// Page responses appended later are inspected in the handler before they are added, so
			// each entry of this section passes through inspect.
			list102 = AppinfoUtil.inspect(list102,getActivity());
			titleAdd = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.item_just_title, null);
			textView = (TextView) titleAdd.findViewById(R.id.just_title_txt);
			textView.setText("全新上线");
			layout.addView(titleAdd);
			for (int i = 0; i < list102.size(); i++)
			{
				AppInfoVO vo = list102.get(i);
				// Only the first item of the new-release section is flagged with topview 1.
				if(i == 0) vo.setTopview(1);
				layout.addView(addViewItem.viewItem(vo));
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The views the timers write to are being destroyed, so the countdowns stop here as well.
		cancelTimers();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Every running download whose package belongs to the prize section gets a
		// MyRequestCallBack in place of the row callback. After this the download no longer refers
		// to this fragment's views.
		for (String key : DownloadUtil.mapHandler.keySet())
		{
			for (int i = 0; list101 != null && i < list101.size(); i++)
			{
				if(key.equals(list101.get(i).getPackege()))
				{
					DownloadUtil.mapHandler.get(key).setRequestCallBack(new MyRequestCallBack(getActivity(), list101.get(i)));
				}
			}
		}
	}

	/**
	 * Cancels every countdown, then clears the list so later rebuilds start empty.
	 */
	private void cancelTimers()
	{
		for (CountDownTimer timer : timers)
		{
			timer.cancel();
		}
		timers.clear();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
	{
		if(!NetUtil.isConnect(getActivity()))
		{
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}
		// Pages advance only while items remain. With a DEFAULT_MUCH of 20 and total 45, start
		// goes from 0 to 20 to 40, and the next pull ends loading because 45 is not greater than
		// 60.
		if(total > (start+MarketConstans.DEFAULT_MUCH))
		{
			start = start + MarketConstans.DEFAULT_MUCH;
			engine.getJustList(getActivity(), handler, start);
			isMove = true;
		}
		else
		{
			PullViewUtil.finishLoading(getActivity(), pullToRefreshScrollView);
		}
	}
	
	/**
	 * Copies the server fields onto the database record for the package, then acts on the current
	 * label and stored state: open, pause, resume, install or start.
	 */
	void downClick(AppInfoVO infoVO,TextView clicktext,RelativeLayout click,Handler handlerDown,RequestCallBack<File> requestCallBack)
	{
		AppInfoVO vo = dbManage.findByPackageName(infoVO.getPackege());
		vo.setId(infoVO.getId());
		vo.setAppname(infoVO.getAppname());
		vo.setIco(infoVO.getIco());
		vo.setPackege(infoVO.getPackege());
		vo.setSource(infoVO.getSource());
		vo.setStatus(infoVO.getStatus());
		vo.setSize(infoVO.getSize());
		vo.setVersion(infoVO.getVersion());
		vo.setVersionCode(infoVO.getVersionCode());
		// The "打开" label opens the app whatever the stored state says.
		if (clicktext.getText().equals("打开")) 
		{
			AppinfoUtil.openApp(getActivity(), vo.getPackege());
		}
		else
		{
			int download_state = vo.getDownload_state();
			// Pausing marks the record PAUSE and cancels the running handler; a later resume
			// restarts it through download.
			if (download_state == DownState.DOWNLOADING) 
			{
				clicktext.setText("继续");
				clicktext.setTextColor(ColorConstans.CLICK_DOWN_PAUSE);
				click.setBackgroundResource(R.drawable.click_down_pause);
				vo.setDownload_state(DownState.PAUSE);
				dbManage.saveOrUpdate(vo);
				if(DownloadUtil.mapHandler.containsKey(vo.getPackege()))
					DownloadUtil.mapHandler.get(vo.getPackege()).cancel();
			} 
			else if (download_state == DownState.PAUSE) 
			{
				// Resuming drops the old handler entry and downloads again. If no handler gets
				// registered, the record waits as WAIT.
				if (DownloadUtil.mapHandler.containsKey(vo.getPackege()))
					DownloadUtil.mapHandler.remove(vo.getPackege());
				DownloadUtil.download(vo, getActivity(),requestCallBack);
				if(!DownloadUtil.mapHandler.containsKey(vo.getPackege()))
				{
					clicktext.setText("等待");
					vo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(vo);
				}
			}
			else if (download_state == DownState.DONE) 
			{
				// If the downloaded file is missing, the record is deleted so that the next build
				// of this row no longer sees the download as finished.
				if(FileUtil.IsExists(vo.getLocalapkurl())){
					AppUtils.installApk(getActivity(),vo.getLocalapkurl());
				}
				else{
					dbManage.delByPackageName(vo.getPackege());
				}
			}
			else if(download_state == DownState.INSTALLED)
			{
				AppinfoUtil.openApp(getActivity(), vo.getPackege());
			}
			else {
				// Without a URL the row waits while getAppUrl runs; handlerDown then stores the
				// URL and starts the download.
				if (StringUtil.isEmpty(vo.getAppurl()))
				{
					clicktext.setText("等待");
					vo.setDownload_state(DownState.WAIT);
					dbManage.saveOrUpdate(vo);
					engine.getAppUrl(getActivity(), handlerDown,vo.getVersion(),vo.getPackege(),vo.getStatus(),vo.getSource(),vo.getVersionCode(),vo.getId());
				}
				else 
				{
					if (DownloadUtil.mapHandler.containsKey(vo.getPackege()))
						DownloadUtil.mapHandler.remove(vo.getPackege());
					DownloadUtil.download(vo, getActivity(),requestCallBack);
					if(!DownloadUtil.mapHandler.containsKey(vo.getPackege()))
					{
						clicktext.setText("等待");
						vo.setDownload_state(DownState.WAIT);
						dbManage.saveOrUpdate(vo);
					}
				}
			}
		}
	}
	
	/**
	 * Countdown to an absolute finish time that writes the remaining time into one TextView and
	 * shows "已结束" when it ends.
	 */
	class TimeCount extends CountDownTimer
	{
		private long finishTime;
		private TextView textView;

		public TimeCount(TextView textView,long finishTime, long countDownInterval)
		{
			// The duration is fixed when the timer is built: a finish time 90,000 ms ahead gives a
			// 90-second countdown with ticks every 1000 ms.
			super(finishTime - System.currentTimeMillis(), countDownInterval);
			this.textView = textView;
			this.finishTime = finishTime;
		}

		@Override
		public void onFinish()
		{
			textView.setText("已结束");
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			// The text is computed by DateUtil from the stored finish time, not from
			// millisUntilFinished.
			textView.setText(DateUtil.getSurplusTime(this.finishTime));

		}
	}
}
