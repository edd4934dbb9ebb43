/*
 * Shows the complaints the user has already filed. initview starts the loading animation and asks
 * AcEngine for the list, and ReLoad repeats the same request. handler receives each reply and
 * either binds ReportListAdapter or shows the failed or empty state.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.ReportBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReportListResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;

import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.ui.ToastUtil;

public class ReportListActivity extends BaseActivity {

	private static final String TAG = "ReportListActivity";
	private ListView listView;
	private PullToRefreshListView pullToRefreshListView;
	private ReportListAdapter adapter;
	private AcEngine engine;
	private ArrayList<ReportBean> list;
	private Context context;
	
	@Override
	protected void initview() {
		context=this;
		back_layout.setVisibility(View.VISIBLE);
		loadingAnim();  //加载动画
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.report_lv);
		// Pull-to-refresh is disabled, so the view acts as a plain ListView.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView=pullToRefreshListView.getRefreshableView();
		list=new ArrayList<ReportBean>();
		engine=new AcEngine();
		engine.getUserComplaint(context, handler);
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
		engine.getUserComplaint(context, handler);
	}
	
	@Override
	protected String SettingTitle() {
		return "应用举报名单";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_report_list_amt;
	}

	/**
	 *返回
	 */ 
	BaseHandler handler = new BaseHandler() {
		@Override
		public void handleMessage(Message msg) {
			loadingFinish();  //加载完成
			ReportListResp listResp=(ReportListResp) msg.obj;
			if(listResp.isPass()){
				// The list is replaced with the server data, and a new adapter is bound each time.
				list=listResp.getData();
				if (list != null && list.size() > 0){ 
					adapter=new ReportListAdapter();
					listView.setAdapter(adapter);
				}else{
					failedLoad();
					load_pic.setVisibility(View.GONE);
					load_text.setText("举报恶意应用 防护个人安全");
				}
			}else{  //加载失败
				failedLoad();
				ToastUtil.showMsg(context, ""+listResp.getMessage());
			}
		};
	};
	
	private class ReportListAdapter extends BaseAdapter{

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_reportlist, null);
				holder=new ViewHolder();
				holder.iconIv=(ImageView) convertView.findViewById(R.id.item_app_icon);
				holder.nameTv=(TextView) convertView.findViewById(R.id.item_app_name);
				holder.versionTv=(TextView) convertView.findViewById(R.id.item_app_version);
				holder.pakTv=(TextView) convertView.findViewById(R.id.item_app_pak);
				holder.stateTv=(TextView) convertView.findViewById(R.id.item_app_click_text);
				holder.contentTv=(TextView) convertView.findViewById(R.id.item_app_content_text);
				holder.contentLay=(LinearLayout) convertView.findViewById(R.id.item_app_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ReportBean bean =list.get(position);
			holder.nameTv.setText(""+bean.getAppname());
			holder.versionTv.setText("V"+bean.getVersion());
			holder.pakTv.setText("包名:"+bean.getPackege());
			holder.contentTv.setText(""+bean.getExplains());
			// Resolved codes: 0 pending, 1 in review, 2 done; any other value shows as not passed.
			if(bean.getResolved()==0){
				holder.stateTv.setText("待审核");
			}else if(bean.getResolved()==1){
				holder.stateTv.setText("审核中");
			}else if(bean.getResolved()==2){
				holder.stateTv.setText("审核完成");
			}else{
				holder.stateTv.setText("审核未通过");
			}
			// The explanation block is shown only when the server sent explanation text; it is
			// hidden again on recycled rows.
			if(StringUtil.isNotEmpty(bean.getExplains())){
				holder.contentLay.setVisibility(View.VISIBLE);
			}else{
				holder.contentLay.setVisibility(View.GONE);
			}
			// The icon is looked up from the installed package with the same package name, not
			// taken from the report data.
			holder.iconIv.setBackgroundDrawable(AppUtils.getAppIcon(bean.getPackege(),context));	
			return convertView;
		}
		
		class ViewHolder{
			private ImageView iconIv;
			private TextView nameTv;
			private TextView pakTv;
			private TextView versionTv;
			private TextView contentTv;
			private TextView stateTv;
			private LinearLayout contentLay;
		}	
	}
}
