/*
 * Runs the app market's search screen. On start it requests hot-search data through AppEngine, and
 * the reply arrives in handler. The handler fills the full app and keyword lists, deals a few of
 * each into the grid and the keyword strip, and starts a timer that rotates the search box hint
 * every two seconds. Each shown batch comes from a shuffled queue (list3, hot3) that is refilled
 * once it holds less than a full batch. Searches are kept as a JSONArray in ACache under
 * "search_his", shown newest first, and open MustListActivity with the key, or AppDetailsActivity
 * when an empty box falls back to a hint with an app id.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.adapter.SearchGridviewAdapter;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.SearchHintBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.SearchHotResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.view.CustomGridView;
import com.zc.jxcrtech.android.appmarket.view.DynamicAddView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import zc.android.utils.StringUtil;
import zc.android.utils.storage.ACache;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG="SearchActivity";
	
	RelativeLayout search_layout;
	EditText search_edit;
	ImageView search_icon;
	
	RelativeLayout search_his;
	RelativeLayout search_hot;
	
	LinearLayout layout_hot;
	LinearLayout layout_his;
	
	LinearLayout layout_change;
	LinearLayout layout_clear;
	
	CustomGridView gridView;
	
	/**
	 * Rotating hints from the hot-search reply; timerindex modulo its size picks both the hint
	 * text shown and the one searched when the box is left empty.
	 */
	List<SearchHintBean> hints;
	
	List<String> hot;//全量
	List<String> hot2;//少量
	/**
	 * Queue of shuffled keywords; each batch of up to STR_NUM is removed from its front into hot2,
	 * which initHot renders.
	 */
	LinkedList<String> hot3;//待填充
	private static final int STR_NUM=10;//搜索数
	private static final int ICON_NUM=4;//应用数
	
	ArrayList<AppInfoVO> list;//全量
	List<AppInfoVO> list2;//少量
	/**
	 * Queue of shuffled apps; each batch of up to ICON_NUM is removed from its front into list2
	 * for the grid.
	 */
	LinkedList<AppInfoVO> list3;//待填充
	
	DynamicAddView view_hot;
	DynamicAddView view_his;
	
	
	private ACache aCache;
	
	AppEngine engine;
	
	LinearLayout.LayoutParams params;
	
	
	
	/**
	 * 搜索key
	 */
	String searchStr;
	
	/**
	 * 历史记录
	 */
	JSONArray his_search;
	
	/**
	 * Reversed copy of his_search built by initHis; the history click listeners read it by the
	 * same index as the rendered views, so it must match their order.
	 */
	JSONArray jsonArray;
	
	
	
	Context context;
	
	private SearchGridviewAdapter adapter;
	
	/**
	 * Binds views and listeners, loads the stored history and starts the hot-search request; the
	 * timer is only created here and is scheduled once hints arrive in handler.
	 */
	@Override
	protected void initview() {
		context=this;
		
		
		back_layout.setVisibility(View.VISIBLE);
		
	
		search_layout=(RelativeLayout)findViewById(R.id.title_search);
		search_layout.setVisibility(View.VISIBLE);
		search_edit=(EditText)findViewById(R.id.title_search_edit);
		search_icon=(ImageView)findViewById(R.id.title_search_icon);
		
		search_his=(RelativeLayout)findViewById(R.id.search_his);
		search_hot=(RelativeLayout)findViewById(R.id.search_hot);
		
		layout_hot=(LinearLayout)findViewById(R.id.search_layout1);
		layout_his=(LinearLayout)findViewById(R.id.search_layout2);
		layout_change=(LinearLayout)findViewById(R.id.search_layout_change);
		layout_clear=(LinearLayout)findViewById(R.id.search_layout_clear);
		
		gridView=(CustomGridView)findViewById(R.id.search_gridView);
		gridView.setOnItemClickListener(this);
		
		search_icon.setOnClickListener(this);
		layout_clear.setOnClickListener(this);
		layout_change.setOnClickListener(this);
		
		aCache =ACache.get(context);
		his_search=aCache.getAsJSONArray("search_his");
		
		list=new ArrayList<AppInfoVO>();
		// list2 is the adapter's backing list and is only cleared and refilled, never reassigned,
		// so the adapter and onItemClick keep seeing the same object.
		list2=new ArrayList<AppInfoVO>();
		adapter=new SearchGridviewAdapter(context, list2);
		gridView.setAdapter(adapter);
		
		engine=new AppEngine();
		loadingAnim();
		engine.getAppSearchHot(context, handler);
		
		timer=new Timer();
		
		
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_search_amt;
	}

	@Override
	protected String SettingTitle() {
		return "";
	}
	
	@Override
	protected void BackButton() {
		finish();
	}
	
	/**
	 * Repeats the hot-search request; handler checks whether the hint task has already run before
	 * scheduling it.
	 */
	@Override
	protected void ReLoad() {
		loadingAnim();
		engine.getAppSearchHot(context, handler);
	}
	
	@Override
	protected void DownButton() {
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Deals the next batch of apps and keywords. With 9 apps, the reply leaves 4 of 8 queued;
		// the first change takes those 4, and the next finds 0 < ICON_NUM and reshuffles.
		if (id == R.id.search_layout_change) {
			list2.clear();
			// On a shortfall the leftovers are dropped and the queue refilled from a fresh shuffle
			// of the full list, so one batch does not mix two rounds.
			if (list3.size()<ICON_NUM) {
				list3.clear();
				list3.addAll(shuffleAndSub(list, list.size()-1));
			}
			for (int i = 0; i <ICON_NUM && !list3.isEmpty(); i++) {
				list2.add(list3.removeFirst());
			}
			adapter.notifyData(list2);
			
			hot2.clear();
			if (hot3.size()<STR_NUM) {
				hot3.clear();
				hot3.addAll(shuffleAndSub(hot, hot.size()-1));
			}
			for (int i = 0; i < STR_NUM && !hot3.isEmpty(); i++) {
				hot2.add(hot3.removeFirst());
			}
			
			initHot();
		}else if (id == R.id.search_layout_clear) {
			// Drops both the in-memory array and the cached copy; initHis then hides the history
			// section because his_search is null.
			his_search=null;
			aCache.remove("search_his");
			initHis();
		} else if (id == R.id.title_search_icon) {// 搜索按钮
			searchStr = search_edit.getText().toString();
			addSearch(searchStr);
		} 
	}
	
	/**
	 * 随机打乱并截取
	 * @param list
	 * @param len
	 * @param <T>
	 * @return
	 */
	private <T> List<T> shuffleAndSub(List<T> list,int len){
		if (list.isEmpty()) {
			return Collections.emptyList();
		}
		Collections.shuffle(list);
		if (list.size()<=len) {
			return list;
		}
		return list.subList(0, len);
	}
	
	/**
	 * 历史记录添加
	 * @param key
	 */
	private void addSearch(String key) {
		int appid=0;
		// A blank box falls back to a hint picked by timerindex modulo the hint count, which also
		// supplies an app id; with no hints a fixed key is used.
		if (StringUtil.isEmpty(key.trim())) {//未输入
			if (hints==null||hints.size()==0) {
				key="信息安全管家";
			}else {
				int len=hints.size();
				appid=hints.get(timerindex%len).getId();
				key=hints.get(timerindex%len).getAppname();
			}
		}
		// History keeps one entry per distinct key; a repeated key is not appended again, so its
		// position stays where it first appeared.
		boolean flag=false;
		if (his_search==null||his_search.length()<1) {
			his_search=new JSONArray();
			his_search.put(key);
		} else {
			for (int i = 0; i < his_search.length(); i++) {
				String hisString = his_search.optString(i);
				if (hisString.equals(key)) {
					flag=true;
				}
			}
			if (!flag) {//记录中不存在
				his_search.put(key);
			}
		}
		// The whole array is rewritten to the cache after every search so the stored copy matches
		// his_search.
		aCache.remove("search_his");
		aCache.put("search_his", his_search);
		initHis();
		// A positive app id only comes from the hint fallback and opens the details screen
		// directly; any other search passes the key to the list screen.
		if (appid>0) {
			Intent intent=new Intent();
			intent.setClass(context, AppDetailsActivity.class);
			intent.putExtra("sid",""+appid);
			intent.putExtra("packege", "");
			intent.putExtra("sign", "");
			intent.putExtra("local", "");
			startActivity(intent);
		}else {
			Intent intent=new Intent(context, MustListActivity.class);
			intent.putExtra("key", key);
			startActivity(intent);
		}
	}
	
	Timer timer;
	int timerindex=0;
	/**
	 * Once scheduled, posts to hintHandler every 2 s; timerindex is incremented on the timer
	 * thread and read by hintHandler on the main thread.
	 */
	TimerTask hintChange=new TimerTask() {
		
		@Override
		public void run() {
			hintHandler.sendEmptyMessage(timerindex++);
		}
	};
	
	/**
	 * Updates the hint on the main thread; the task is only scheduled when hints is non-empty, so
	 * the modulo divisor is nonzero.
	 */
	Handler hintHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int len=hints.size();
			String hintString=hints.get(timerindex%len).getAppname();
			search_edit.setHint(hintString);
		}
	};
	
	/**
	 * 初始化热搜
	 */
	private void initHot() {
		// Rebuilds the keyword strip from hot2 as one gray 16sp TextView per keyword; each view's
		// tag is its index into hot2, read back on click.
		if (hot2==null||hot2.size()<1) {
			search_hot.setVisibility(View.GONE);
			return;
		}
		// Old views are removed first because each call adds a new DynamicAddView.
		layout_hot.removeAllViews();
		search_hot.setVisibility(View.VISIBLE);
		view_hot = new DynamicAddView(context);
		final TextView[] views = new TextView[hot2.size()];
		for (int i = 0; i <hot2.size(); i++) {
			views[i] = new TextView(context);
			views[i].setText(hot2.get(i));
			views[i].setTextColor(ColorConstans.GRAY_9);
			views[i].setTextSize(16);
			view_hot.addView(views[i]);
		}
		params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_hot.addView(view_hot,params);
		for (int i = 0; i < views.length; i++) {
			views[i].setTag(i);
			views[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					search_edit.setText(hot2.get(index));
					addSearch(hot2.get(index));
				}
			});
		}
		
	}
	
	/**
	 * 初始化历史
	 */
	private void initHis() {
		if (his_search==null||his_search.length()<1) {
			search_his.setVisibility(View.GONE);
			return;
		}
		jsonArray=null;
		jsonArray=new JSONArray(); 
		// Copies his_search backwards so the newest search comes first; [a, b, c] is shown as c,
		// b, a.
		for (int i = his_search.length(); i >0; i--) {
			jsonArray.put(his_search.optString(i - 1));
		}
		layout_his.removeAllViews();
		search_his.setVisibility(View.VISIBLE);
		view_his = new DynamicAddView(context);
		final TextView[] views = new TextView[jsonArray.length()];
		for (int i = 0; i <jsonArray.length(); i++) {
			views[i] = new TextView(context);
			views[i].setText("" + jsonArray.optString(i));
			views[i].setTextColor(ColorConstans.GRAY_9);
			views[i].setTextSize(16);
			view_his.addView(views[i]);
		}
		params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_his.addView(view_his,params);
		for (int i = 0; i < views.length; i++) {
			views[i].setTag(i);
			views[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A history tap opens the list screen directly without addSearch, so the
					// stored history is not changed.
					int index = (Integer) v.getTag();
					search_edit.setText(jsonArray.optString(index));
					Intent intent=new Intent(context, MustListActivity.class);
					intent.putExtra("key", jsonArray.optString(index));
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Handles the hot-search reply on the main thread after hiding the loading animation.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			loadingFinish();
			SearchHotResp resp = (SearchHotResp) msg.obj;
			// On failure the error view is shown only when there is no history to display; the hot
			// section is hidden either way.
			if (!resp.isPass()) {
				if (his_search==null||his_search.length()<1) {
					failedLoad();
				}
				
				search_hot.setVisibility(View.GONE);
				return;
			}
			//单应用热搜
			list=resp.getData();
			//标签热搜
			hot=resp.getKeys();
			//搜索提示
			hints=resp.getSearchs();
			// scheduledExecutionTime() stays 0 until the task first runs, so a retry after that
			// does not schedule it again; scheduling one TimerTask twice throws
			// IllegalStateException.
			if (hints!=null&&hints.size()>0&&hintChange.scheduledExecutionTime()==0) {//重试时提示已在轮换
				timer.schedule(hintChange, 0, 2000);
			}
			// Either list being null or empty counts as an empty result and shows the empty-state
			// picture and text.
			if (list==null||list.size()<=0||hot==null||hot.size()<=0) {
				failedLoad();
				load_pic.setImageDrawable(getResources().getDrawable(R.drawable.ic_applist_null_list));
				load_text.setText("热门搜索为空");
			}else {
				// The first ICON_NUM shuffled apps go to the grid, and the rest wait in list3 for
				// the change button.
				list3 =new LinkedList<AppInfoVO>();
				list3.addAll(shuffleAndSub(list, list.size()-1));
				
				for (int i = 0; i <ICON_NUM && !list3.isEmpty(); i++) {
					list2.add(list3.removeFirst());
				}
				adapter.notifyData(list2);
				
				hot2=new ArrayList<String>();
				hot3=new LinkedList<String>();
				
				// Same split for keywords: up to STR_NUM shown now, the remainder queued in hot3.
				hot3.addAll(shuffleAndSub(hot, hot.size()-1));
       			for (int i = 0; i < STR_NUM && !hot3.isEmpty(); i++) {
					hot2.add(hot3.removeFirst());
				}

				initHot();
				initHis();
			}
		};
	};
	
	/**
	 * position indexes list2, the adapter's backing list, so it maps to the tapped app.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		intent.setClass(context, AppDetailsActivity.class);
		intent.putExtra("sid",""+list2.get(position).getId());
		intent.putExtra("packege", list2.get(position).getPackege());
		startActivity(intent);
	}


	/**
	 * Cancels the timer so no hint messages are posted after the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer!=null) {
			timer.cancel();
		}
		
	}
}
