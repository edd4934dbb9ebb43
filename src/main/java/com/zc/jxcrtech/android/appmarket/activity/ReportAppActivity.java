/*
 * Lets the user file a complaint against an installed app. The user picks the app and its source
 * channel from bottom list dialogs, ticks behaviour boxes or types extra text, and enters contact
 * details. The installed-app list is loaded once on a background task and cached in apps. The
 * channel list is fetched once through AcEngine and cached in shopList. Both replies reach
 * handler, which hides the loading dialog and opens the matching list dialog. A pick in that
 * dialog fills the fields that onClick checks and submits. The complaint reply (what 2) chooses
 * the toast, an optional APK upload through WorkService, and whether the screen closes.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.ReportBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReportResp;
import com.zc.jxcrtech.android.appmarket.beans.resp.ShopNameResp;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.service.WorkService;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zc.android.utils.AndroidUtil;
import zc.android.utils.AppUtils;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;
import zc.android.utils.ui.ToastUtil;

public class ReportAppActivity extends BaseActivity {

	private static final String TAG = "ReportAppActivity";
	private Context context;
	private ImageView icon;
	private TextView nameTv;
	private TextView vazTv;
	private TextView addTv;
	/**
	 * When ticked, the APK is uploaded after a successful report, but only if the server answers
	 * isUpload 0.
	 */
	private CheckBox upapkCb;
	private CheckBox userCb;//窃取用户隐私
	private CheckBox llCb;//私自消耗流量
	private CheckBox adCb;//内置广告插件
	private CheckBox kfCb;//恶意扣费
	private CheckBox smsCb;//私自发送短信
	/**
	 * Ticked automatically when the extra-text field is tapped; submit validation never reads it,
	 * only the text in moreEt.
	 */
	private CheckBox moreCb;
	private CheckBox mmCb;//存在木马病毒
	/**
	 * Starts non-focusable, so the first tap reaches onClick, which then makes it editable.
	 */
	private EditText moreEt;
	/**
	 * Never editable; its text is set only from the channel dialog.
	 */
	private EditText fromEt;
	private UILoading 		uiLoading;							//加载loading
	
	private EditText phoneEt;//联系人电话
	private Button subBtn;
	
	private AcEngine engine;
	/**
	 * Selects both the adapter and the item-click branch used in showReportDialog.
	 */
	private static final int TYPE_APPS=0;
	private static final int TYPE_SHOP=1;
	/**
	 * Installed-app maps read by keys apppackage, appname, appversion, appicon, sourceDir and
	 * appsize; filled off the UI thread and reused on later opens.
	 */
	private List<Map<String, Object>> apps;
	private String appname;
	private String version;
	private String packege;
	private String source;
	private String more;
	private String complainantname;
	/**
	 * APK path of the selected app; used both for the MD5 and for the optional upload after a
	 * successful report.
	 */
	private String path;
	private String content;
	/**
	 * MD5 of the selected APK, sent with the complaint.
	 */
	private String file_encrypt;
	private long size;
	private ArrayList<ReportBean> shopList;
	private StringBuilder sbContent;
	@Override
	protected void initview() {
		context=this;
		back_layout.setVisibility(View.VISIBLE);
		report_layout=(RelativeLayout)findViewById(R.id.title_rel_report);
		title_rel_report_2=(RelativeLayout)findViewById(R.id.title_rel_report_2);
		report_layout.setVisibility(View.VISIBLE);
		title_rel_report_2.setVisibility(View.GONE);
		report_layout.setOnClickListener(this);
		icon=(ImageView)findViewById(R.id.report_app_icon);
		addTv=(TextView)findViewById(R.id.report_app_add);
		nameTv=(TextView)findViewById(R.id.report_app_name);
		vazTv=(TextView)findViewById(R.id.report_app_v_s);
		upapkCb=(CheckBox)findViewById(R.id.report_app_up);
		adCb=(CheckBox)findViewById(R.id.report_app_ad_cb);
		smsCb=(CheckBox)findViewById(R.id.report_app_sms_cb);
		userCb=(CheckBox)findViewById(R.id.report_app_user_cb);
		llCb=(CheckBox)findViewById(R.id.report_app_ll_cb);
		kfCb=(CheckBox)findViewById(R.id.report_app_kf_cb);
		mmCb=(CheckBox)findViewById(R.id.report_app_mm_cb);
		moreCb=(CheckBox)findViewById(R.id.report_app_more_cb);
		fromEt=(EditText)findViewById(R.id.report_app_from_et);
		moreEt=(EditText)findViewById(R.id.report_app_more_et);
		phoneEt=(EditText)findViewById(R.id.report_app_phone_et);
		subBtn=(Button)findViewById(R.id.report_app_sub);
		subBtn.setOnClickListener(this);
		icon.setOnClickListener(this);
		addTv.setOnClickListener(this);
		nameTv.setOnClickListener(this);
		vazTv.setOnClickListener(this);
		fromEt.setOnClickListener(this);
		// With focus disabled, a tap fires a click that opens the channel dialog instead of the
		// keyboard.
		fromEt.setFocusable(false);
		fromEt.setFocusableInTouchMode(false);
		moreEt.setOnClickListener(this);
		moreEt.setFocusable(false);
		moreEt.setFocusableInTouchMode(false);
		uiLoading = new UILoading(context);
		engine = new AcEngine();
	}

	@Override
	protected String SettingTitle() {
		return "应用举报";
	}

	@Override
	protected int getResouceId() {
		return R.layout.activity_report_amt;
	}

	/**
	 * 选择上报应用
	 */
	private void getApps(){
		// A non-empty cache opens the dialog at once; otherwise the list is loaded first and the
		// dialog opens from handler case 0.
		if(apps!=null&&apps.size()>0){
			showReportDialog(TYPE_APPS);
		}else{
			uiLoading.showDialog();//启动hander加载框
			TaskExecutor.taskAsyn(
					new AbsEngine() {
						@Override
						public void runs() {
							apps = AppUtils.getInstalledApps(context,false);
							// Removing index i shifts the next entry into i, so i-- re-checks that
							// slot. For example, if entries 2 and 3 both match, entry 3 becomes
							// entry 2 after the removal and would be skipped without the
							// decrement.
							for (int i = 0; i < apps.size(); i++) {  //去掉本公司的应用
								if (apps.get(i).get("apppackage").toString().startsWith("com.zc.jxcrtech")) {
									apps.remove(i);
									i--;
								}
							}
							// Hands control back to the UI thread; handler case 0 hides the
							// loading dialog and shows the app list.
							handler.sendEmptyMessage(0);
						}
					});
		}
	}

	/**
	 * 获取应用渠道
	 */
	private void getShopName(){
		if(shopList!=null&&shopList.size()>0){
			showReportDialog(TYPE_SHOP);
		}else{
			uiLoading.showDialog();//启动hander加载框
			// The reply arrives with what 1, which handler answers by caching shopList and showing
			// the channel dialog.
			engine.getShopName(context, handler, 1);
		}
	}
	private RelativeLayout report_layout;
	private RelativeLayout title_rel_report_2;
	/**
	 * Replaced on every showReportDialog call; the listeners dismiss whichever dialog is current.
	 */
	private Dialog dialog;
	/**
	 * 上报点击dialog框
	 */
	private void showReportDialog(final int type){
		View dialog_view=LayoutInflater.from(context).inflate(R.layout.dialog_report_list, null);
		LinearLayout dialog_layout=(LinearLayout) dialog_view.findViewById(R.id.dialog_layout);
		ListView listView=(ListView) dialog_view.findViewById(R.id.dialog_listview);
		// Any touch on the root layout closes the dialog; returning true consumes the event.
		dialog_layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//ListView中条目点击
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// position indexes apps directly because AppsAdapter shows apps in the same order.
				if(type==TYPE_APPS){//点击应用
					addTv.setVisibility(View.GONE);
					nameTv.setVisibility(View.VISIBLE);
					vazTv.setVisibility(View.VISIBLE);
					icon.setImageDrawable((Drawable)apps.get(position).get("appicon"));   	//icon	
					appname=apps.get(position).get("appname").toString();
					Object versionObj=apps.get(position).get("appversion");
					// A missing version falls back to "1.0", the same default AppsAdapter
					// displays.
					version=versionObj==null?"1.0":versionObj.toString();
					packege=apps.get(position).get("apppackage").toString();
					path=apps.get(position).get("sourceDir").toString();
					file_encrypt=AndroidUtil.getFileMD5(path);
					// Stored for the size label and passed to WorkService.uploadApk if the APK is
					// uploaded.
					size=(Long) apps.get(position).get("appsize");
					nameTv.setText(""+appname);    										 //名称
					vazTv.setText(version+"  "+UnitUtil.convertFileSize(context, size));  //版本+大小
				}else{//点击渠道
					source=shopList.get(position).getShop_name();
					fromEt.setText(""+source);
				}
				dialog.dismiss();
			}
		});
		if(type==TYPE_APPS){
			listView.setAdapter(new AppsAdapter());
		}else{
		listView.setAdapter(new ShopAdapter());
		}
		// Assigned before show, so the field is set by the time any click or touch listener calls
		// dismiss.
		dialog = new Dialog(context,
				R.style.TransparentStyleBottom);
		dialog.setContentView(dialog_view);
		dialog.show();
	}

	/**
	 * 渠道listView+adapter
	 */
	private class ShopAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return shopList.size();
		}
		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_report_shop, null);
				holder=new ViewHolder();
				holder.from=(TextView) convertView.findViewById(R.id.item_report_app_from);
				holder.line=(ImageView) convertView.findViewById(R.id.item_report_bline);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.from.setText(""+shopList.get(position).getShop_name());    
			// The divider is hidden on every channel row.
			holder.line.setVisibility(View.GONE);
			return convertView;
		}	
		class ViewHolder{
			private TextView from;
			private ImageView line;
		}
	}

	/**
	 * 应用listView+adapter
	 */
	private class AppsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return apps.size();
		}
		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
			if (convertView == null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.item_report_apps, null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.item_report_app_name);
				holder.vas=(TextView) convertView.findViewById(R.id.item_report_app_v_s);
				holder.icon=(ImageView) convertView.findViewById(R.id.item_report_icon);
				holder.line=(ImageView) convertView.findViewById(R.id.item_report_bline);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageDrawable((Drawable)apps.get(position).get("appicon"));      			          //设置icon
			holder.name.setText(""+apps.get(position).get("appname").toString());                                    				          //名称  
			Object versionObj=apps.get(position).get("appversion");
			if(versionObj==null){
				holder.vas.setText(""+"1.0"+"  "+UnitUtil.convertFileSize(context,Long.parseLong(apps.get(position).get("appsize").toString())));  //大小
			}else{
				holder.vas.setText(""+versionObj.toString()+"  "+UnitUtil.convertFileSize(context,Long.parseLong(apps.get(position).get("appsize").toString())));  //大小
			}
			// Only the last row hides its bottom divider; recycled rows must turn it back on,
			// hence the else branch.
			if(position==getCount()-1){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}	
		class ViewHolder{
			private ImageView icon;
			private TextView name;
			private TextView vas;
			private ImageView line;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vid=v.getId();
		switch (vid) {
		case R.id.title_rel_report:
			startActivity(new Intent(context, ReportListActivity.class));
			break;
			
		case R.id.report_app_sub:
			// Checks run in order (app, source, behaviour, contact); the first one that fails
			// shows a toast and returns without sending.
			if(StringUtil.isEmpty(appname)||StringUtil.isEmpty(version)||StringUtil.isEmpty(packege)){
				ToastUtil.showMsg(context, "请添加举报应用");
				return;
			}
			if(StringUtil.isEmpty(source)){
				ToastUtil.showMsg(context, "请选择应用来源");
				return;
			}
			more=moreEt.getText().toString();
			// At least one of the six behaviour boxes or non-empty extra text is required.
			if(!adCb.isChecked()&&!smsCb.isChecked()&&!userCb.isChecked()&&!llCb.isChecked()&&!kfCb.isChecked()&&!mmCb.isChecked()&&StringUtil.isEmpty(more)){
				ToastUtil.showMsg(context, "请选择或填写举报行为");
				return;
			}
			complainantname=phoneEt.getText().toString();
			if(StringUtil.isEmpty(complainantname)){
				ToastUtil.showMsg(context, "请填写您的联系方式");
				return;
			}
			 // Ticked labels are joined in a fixed order, each ending with ";", and the free text
			 // is appended last. For example, with ad and SMS ticked and text "xyz", content is
			 // "内置广告插件;私自发送短信;xyz".
			 sbContent=new StringBuilder();
			if(adCb.isChecked()){
				sbContent.append("内置广告插件;");
			}
			if(smsCb.isChecked()){
				sbContent.append("私自发送短信;");
			}
			if(userCb.isChecked()){
				sbContent.append("窃取用户隐私;");
			}
			if(llCb.isChecked()){
				sbContent.append("私自消耗流量;");
			}
			if(kfCb.isChecked()){
				sbContent.append("恶意扣费;");
			}
			if(mmCb.isChecked()){
				sbContent.append("存在木马病毒;");
			}
			if(StringUtil.isNotEmpty(more)){
				sbContent.append(more);
			}
			content=sbContent.toString();
			uiLoading.showDialog();
			// The reply comes back on handler with what 2.
			engine.comolaint(context, handler, 2,appname,version,packege,source,content,complainantname,file_encrypt);
			break;
			
		case R.id.report_app_icon:
		case R.id.report_app_add:
		case R.id.report_app_name:
		case R.id.report_app_v_s:
			getApps();
			break;
			
		case R.id.report_app_from_et:
			getShopName();
			break;
			
		case R.id.report_app_more_et:
			// Ticks the "more" box and makes the field editable so the next tap opens the
			// keyboard.
			moreCb.setChecked(true);
			moreEt.setFocusable(true);
			moreEt.setFocusableInTouchMode(true);
			break;
			
		default:
			break;
		}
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
	
	BaseHandler handler=new BaseHandler(){
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed on every message, whether the reply passed or
			// failed.
			uiLoading.dismissDialog();
			switch (msg.what) {
			case 0:
				showReportDialog(TYPE_APPS);
				break;
			case 1:
				ShopNameResp shopResp=(ShopNameResp) msg.obj;
				if(shopResp.isPass()){
					shopList=shopResp.getData();
					showReportDialog(TYPE_SHOP);
				}else{
					ToastUtil.showMsg(context, ""+shopResp.getMessage());
				}
					break;
			case 2:
				ReportResp respone=(ReportResp) msg.obj;
				if(respone.isPass()){
					// Data code 0 means reported, 1 already reported and 2 failed; any other code
					// shows nothing and keeps the screen open.
					if(respone.getData()==0){
						ToastUtil.showMsg(context, "举报成功");
			
						// Uses path, packege and size from the app picked in the dialog.
						if(respone.getIsUpload()==0&&upapkCb.isChecked()){
							WorkService.uploadApk(context, path, packege, size);
						}
						finish();
					}else if(respone.getData()==1){
						ToastUtil.showMsg(context, "已举报过");
					}else if(respone.getData()==2){
						ToastUtil.showMsg(context, "举报失败");
					}
				}else{
					ToastUtil.showMsg(context, ""+respone.getMessage());
				}
				
				break;
			default:
				break;
			}
		}
	};
}
