/*
 * Shows one app's comment page: a score summary, a paged comment list, a praise button on each
 * comment, and a form for posting a new comment. initview binds the views and either requests the
 * first page through AppEngine or shows the empty state without a request. Responses arrive in
 * handler, which rebuilds everything when start is 0 and otherwise appends only the newly received
 * comments; onRefresh moves start forward one page when the user pulls from the end. Posting goes
 * through addHandler, which reloads from the first page on success. Whether sending is enabled is
 * kept in write_btn_text's tag, written by EditChangedListener and read by onClick.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.AppDetailsActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.beans.CommentBean;
import com.zc.jxcrtech.android.appmarket.beans.resp.ReadCommentsResp;
import com.zc.jxcrtech.android.appmarket.constans.MarketConstans;
import com.zc.jxcrtech.android.appmarket.engine.AppEngine;
import com.zc.jxcrtech.android.appmarket.utils.PullViewUtil;
import com.zc.jxcrtech.android.appmarket.utils.UnitUtil;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import java.util.ArrayList;

import zc.android.utils.AppUtils;
import zc.android.utils.DateUtil;
import zc.android.utils.NetUtil;
import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.base.BaseResp;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.ToastUtil;

/**
 * 软件评论页
 */
public class AppCommentFrament extends BaseFragment implements
		OnRefreshListener<ScrollView>, OnClickListener {

	private PullToRefreshScrollView pullToRefreshScrollView;
	private UILoading loading;
	private LinearLayout score_layout, layout,write_text_layout;
	private AppEngine engine;
	/**
	 * Holds every comment loaded so far across pages; its size before an addAll marks where the
	 * new rows begin.
	 */
	private ArrayList<CommentBean> list;
	/**
	 * start is the offset passed to getReadComments, and 0 makes handler reset the list and the
	 * score block; total is the server's comment count that onRefresh compares against to decide
	 * whether another page exists.
	 */
	private int start, sid, total;
	/**
	 * Set only by onRefresh, so handler can tell that a response came from a pull and must scroll
	 * and end the refresh animation.
	 */
	private boolean isMove;
	private RelativeLayout write_layout,write_btn_click,has_layout;
	private EditText write_et;
	private Button has_btn;
	private ImageView has_img;
	private TextView comment_score,comment_num_pople,write_btn_text,null_text;
	private TextView write_text_hp,write_text_yb,write_text_cp;
	private ACache cache;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private AppInfoVO infoVO;
	private ProgressBar progressbar_good,progressbar_commonly,progressbar_bad;
	private CheckBox write_cb;

	@Override
	protected void initview(View view) {
		pullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.fragemnt_sv);
		pullToRefreshScrollView.setOnRefreshListener(this);
		layout = (LinearLayout) view.findViewById(R.id.fragemnt_layout);
		write_text_layout = (LinearLayout)view.findViewById(R.id.write_text_layout);
		score_layout = (LinearLayout)view.findViewById(R.id.app_comment_score_layout);
		write_layout = (RelativeLayout)view.findViewById(R.id.write_layout);
		write_btn_click = (RelativeLayout)view.findViewById(R.id.write_btn_click);
		has_layout = (RelativeLayout)view.findViewById(R.id.has_layout);
		has_btn = (Button)view.findViewById(R.id.has_btn);
		write_text_hp = (TextView)view.findViewById(R.id.write_text_hp);
		write_text_yb = (TextView)view.findViewById(R.id.write_text_yb);
		write_text_cp = (TextView)view.findViewById(R.id.write_text_cp);
		write_btn_text = (TextView)view.findViewById(R.id.write_btn_text);
		comment_score = (TextView)view.findViewById(R.id.app_comment_score);
		comment_num_pople = (TextView)view.findViewById(R.id.app_comment_num_pople);
		progressbar_good = (ProgressBar)view.findViewById(R.id.app_comment_progressbar_good);
		progressbar_commonly = (ProgressBar)view.findViewById(R.id.app_comment_progressbar_commonly);
		progressbar_bad = (ProgressBar)view.findViewById(R.id.app_comment_progressbar_bad);
		write_et = (EditText)view.findViewById(R.id.write_et);
		write_cb = (CheckBox)view.findViewById(R.id.write_cb);
		has_img = (ImageView)view.findViewById(R.id.app_comment_has_img);
		null_text = (TextView)view.findViewById(R.id.app_comment_text_null);
		write_text_hp.setOnClickListener(this);
		write_text_yb.setOnClickListener(this);
		write_text_cp.setOnClickListener(this);
		write_btn_click.setOnClickListener(this);
		// send button starts disabled until text is entered
		write_btn_click.setBackgroundResource(R.drawable.btn_comment_send_d);
		write_btn_text.setTextColor(Color.parseColor("#999999"));
		// The tag holds the send-enabled flag as a Boolean; onClick casts it, so it has to be set
		// here before any click can arrive.
		write_btn_text.setTag(false);
		write_et.addTextChangedListener(new EditChangedListener());
		// Checking the box swaps the text field for the quality picker row; choosing a quality in
		// onClick unchecks it, which brings the text field back.
		write_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if(checked){
					write_text_layout.setVisibility(View.VISIBLE);
					write_et.setVisibility(View.INVISIBLE);
				}else{
					write_text_layout.setVisibility(View.GONE);
					write_et.setVisibility(View.VISIBLE);
				}
			}
		});
		imageLoader = ImageLoader.getInstance(); 
		// Avatars are drawn rounded, use the default picture while loading or when the URL is
		// empty, and are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.drawable.ic_user4_default )    
		.showImageForEmptyUri(R.drawable.ic_user4_default ) 
		.cacheInMemory(true)     
		.cacheOnDisk(true)     
		.bitmapConfig(Bitmap.Config.RGB_565)    
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(100))
		.build(); 
		// The fragment's arguments must carry an AppInfoVO under "infoVO"; its id becomes sid for
		// every read and post request.
		infoVO = (AppInfoVO) getArguments().getSerializable("infoVO");
		engine = new AppEngine();
		cache = ACache.get(getActivity());
		loading = new UILoading(getActivity());
		list = new ArrayList<CommentBean>();
		sid = infoVO.getId();
		start = 0;
		loadingAnim();
		// The comment count from infoVO decides whether any request is made; with zero comments,
		// pulling is disabled and the empty text is shown, and the write/install block is chosen
		// here because handler will not run.
		if(infoVO.getCommentTotal()>0){
			engine.getReadComments(getActivity(), handler, sid, start);
			pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
			score_layout.setVisibility(View.VISIBLE);
			has_img.setVisibility(View.VISIBLE);
			null_text.setVisibility(View.GONE);
		}else{
			pullToRefreshScrollView.setMode(Mode.DISABLED);
			score_layout.setVisibility(View.GONE);
			has_img.setVisibility(View.GONE);
			null_text.setVisibility(View.VISIBLE);
			// The comment form is shown only when the app's package is installed on the device;
			// otherwise has_layout is shown instead.
			if(AppUtils.checkApkExist(getActivity(), infoVO.getPackege())){
				write_layout.setVisibility(View.VISIBLE);
				has_layout.setVisibility(View.GONE);
			}else{
				write_layout.setVisibility(View.GONE);
				has_layout.setVisibility(View.VISIBLE);
			}
			loadingFinish();
		}
	}

	@Override
	protected void ReLoad() {
		start = 0;
		loadingAnim();
		engine.getReadComments(getActivity(), handler, sid, start);
	}

	/**
	 * Receives every getReadComments response, whether it was requested by initview, ReLoad,
	 * onRefresh or addHandler.
	 */
	BaseHandler handler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			// If the fragment is no longer attached to an activity, the response is dropped so no
			// views are touched.
			if (getActivity() == null) {
				return;
			}
			ReadCommentsResp resp = (ReadCommentsResp) msg.obj;
			// Also closes the dialog that onClick opened while posting, since a successful post
			// ends with a reload that lands here.
			loading.dismissDialog();
			if (resp.isPass()) {
			
				total = resp.getTotal();
				// On the first page, pulling is re-enabled when total > 0; this covers a page that
				// started empty and has just received its first comment.
				if (start == 0) {
					if(total>0){
						pullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
						score_layout.setVisibility(View.VISIBLE);
						has_img.setVisibility(View.VISIBLE);
						null_text.setVisibility(View.GONE);
					}
					layout.removeAllViews();
					list.clear();
					progressbar_good.setProgress(resp.getrGood());
					progressbar_commonly.setProgress(resp.getrUsual());
					progressbar_bad.setProgress(resp.getrBad());
					comment_score.setText(resp.getScore()+"");
					comment_num_pople.setText(UnitUtil.convertNum(resp.getComments())+"人评论过");
				}
				// only the newly loaded comments are appended to the layout
				int oldSize = list.size();
				list.addAll(resp.getData());
				if (list != null && list.size() > 0) {
					for (int i = oldSize; i < list.size(); i++)
						layout.addView(commentItem(list.get(i)));
				}
				// Repeated on every response so the form reflects whether the app has been
				// installed or removed since the page opened.
				if(AppUtils.checkApkExist(getActivity(), infoVO.getPackege())){
					write_layout.setVisibility(View.VISIBLE);
					has_layout.setVisibility(View.GONE);
				}else{
					write_layout.setVisibility(View.GONE);
					has_layout.setVisibility(View.VISIBLE);
				}
				// Only after a pull: scroll to show the new rows and stop the pull-to-refresh
				// indicator.
				if (isMove) {
					PullViewUtil.scrollViewBy(getActivity(), pullToRefreshScrollView);
					pullToRefreshScrollView.onRefreshComplete();
					isMove = false;
				}
				loadingFinish();
			} else{
				failedLoad();
			}
		}
	};

	/**
	 * Inflates one comment row and fills it in. Each row gets its own cHandler that captures this
	 * row's count view and comment id, so a successful praise updates only this row.
	 */
	public LinearLayout commentItem(final CommentBean bean) {
		LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.item_app_comment, null);
		final TextView nameView = (TextView) layout.findViewById(R.id.item_comment_name);// 用户名
		final TextView dateView = (TextView) layout.findViewById(R.id.item_comment_date);// 评论时间
		final TextView num = (TextView) layout.findViewById(R.id.item_comment_zannum);// 点赞数
		final TextView contentView = (TextView) layout.findViewById(R.id.item_comment_content);// 评论内容
		final ImageView headView = (ImageView) layout.findViewById(R.id.item_comment_headpic);// 头像
		final ImageView zanView = (ImageView) layout.findViewById(R.id.item_comment_zanpic);// 点赞按钮
		final ImageView zanClickView = (ImageView) layout.findViewById(R.id.item_comment_zanpic_click);// 点赞按钮点击效果
		final ImageView typeView = (ImageView) layout.findViewById(R.id.item_comment_typepic);// 评价类型
		imageLoader.displayImage(bean.getHeadImage(), headView, options);
		final String nickName = bean.getNickName();
		final String accountNum = bean.getAccountNum();
		final int accountId = bean.getAccountId();
		final int id = bean.getId();
		String commContext = bean.getCommContext();
		int commPraise = bean.getCommPraise();
		int commQuality = bean.getCommQuality();
		long commTime = bean.getCommTime();
		final BaseHandler cHandler = new BaseHandler() {

			@Override
			public void handleMessage(Message msg) {
				if (getActivity() == null) {
					return;
				}
				super.handleMessage(msg);
				BaseResp resp = (BaseResp) msg.obj;
				if (resp.isPass()) {
					ToastUtil.showMsg(getActivity(), "点赞成功");
					// Records the praise under "comment_" plus the comment id; the click listener
					// below checks this key, so the mark is written only after the server accepts
					// the praise.
					cache.put("comment_"+id, "1");
					// an empty count text means zero praises
					String numText = num.getText().toString();
					// A blank count is treated as zero: "" becomes 1, and "4" becomes 5.
					int numCount = (StringUtil.isEmpty(numText) ? 0 : Integer.parseInt(numText))+1;
					num.setText(numCount+"");
				} else {
					ToastUtil.showMsg(getActivity(), "点赞失败，请稍后重试");
				}
			}
		};
		// An accountId of 0 marks a guest; otherwise the nickname is shown, falling back to the
		// account number when the nickname is empty.
		if (accountId != 0) {
			if (StringUtil.isNotEmpty(nickName)) {
				nameView.setText(nickName);
			} else {
				nameView.setText(accountNum);
			}
		} else {
			nameView.setText("游客");
		}
		dateView.setText(DateUtil.getStrDate(commTime, "yyyy-MM-dd HH:mm:ss"));
		// A count of zero is shown as blank text, which cHandler reads back as zero.
		if(0==commPraise){
			num.setText("");
		}else{
			num.setText(commPraise + "");
		}
		contentView.setText(commContext + "");
		// 2 maps to bad and 3 to general; every other value, including the 5 that onClick sends
		// for a good rating, shows the good icon.
		if(commQuality==2){
			typeView.setBackgroundResource(R.drawable.ic_comment_bad);
		}else if(commQuality==3){
			typeView.setBackgroundResource(R.drawable.ic_comment_general);
		}else{
			typeView.setBackgroundResource(R.drawable.ic_comment_good);
		}
		zanClickView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A praise is requested only when no cache mark exists for this comment id, which
				// blocks repeat praise across rows and page reloads.
				String val = cache.getAsString("comment_"+id);
				if(StringUtil.isNotEmpty(val)){
					ToastUtil.showMsg(getActivity(), "已经点过赞了");
				}else{
					engine.getAppCommentsLaud(getActivity(), cHandler, id);
				}
			}
		});
		return layout;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Without a network connection, a notice is shown and start stays unchanged, so the next
		// pull retries the same page.
		if(!NetUtil.isConnect(getActivity())){
			PullViewUtil.noNetConnect(getActivity(), pullToRefreshScrollView);
			return;
		}
		// Example, if DEFAULT_MUCH were 20 and total 45: start goes from 0 to 20 to 40, then 45 >
		// 60 fails and loading is marked finished.
		if (total > start + MarketConstans.DEFAULT_MUCH) {
			start = start + MarketConstans.DEFAULT_MUCH;
			engine.getReadComments(getActivity(), handler, sid, start);
			isMove = true;
		} else {
			PullViewUtil
					.finishLoading(getActivity(), pullToRefreshScrollView);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.write_btn_click://发布评论
			// The button is ignored while the tag is false. Text made only of spaces still enables
			// it, because the watcher checks raw length, so the trimmed check below catches that
			// case.
			if(!(Boolean)write_btn_text.getTag()){
				return;
			}
			String edit = write_et.getText().toString();
			if(StringUtil.isEmpty(edit.trim())){
				ToastUtil.showMsg(getActivity(), "请输入评论内容");
				return;
			}
			int quality;
			// The quality comes from the checkbox label that the three picker cases set: 差评 gives
			// 2, 一般 gives 3, and any other label gives 5.
			String tite = write_cb.getText().toString();
			if(tite.equals("差评")){
				quality = 2;
			}else if(tite.equals("一般")){
				quality = 3;
			}else{
				quality = 5;
			}
			// The dialog stays open until handler dismisses it after the reload, or until
			// addHandler dismisses it when posting fails.
			loading.showDialog();
			engine.getAppCommentsAdd(getActivity(), addHandler, sid, edit, quality);
			break;
		case R.id.write_text_hp://好评
			write_cb.setChecked(false);
			write_cb.setText("好评");
			break;
		case R.id.write_text_yb://一般
			write_cb.setChecked(false);
			write_cb.setText("一般");
			break;
		case R.id.write_text_cp://差评
			write_cb.setChecked(false);
			write_cb.setText("差评");
			break;
		}
	}

	/**
	 * Handles the result of posting a comment. On success it raises AppDetailsActivity.commentNum,
	 * broadcasts the comment_add action, clears the input (which disables sending again through
	 * the watcher) and reloads from the first page.
	 */
	BaseHandler addHandler = new BaseHandler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			BaseResp resp = (BaseResp) msg.obj;
			if (resp.isPass()) {
				ToastUtil.showMsg(getActivity(), "评论成功");
				AppDetailsActivity.commentNum++;
				getActivity().sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.comment_add"));
				write_et.setText("");
				start = 0;
				engine.getReadComments(getActivity(), handler, sid, start);
			} else{
				loading.dismissDialog();
				ToastUtil.showMsg(getActivity(), "评论失败，请稍后重试");
			}
		}

	};

	@Override
	protected int getResouceId() {
		return R.layout.fragment_app_comment;
	}

	/**
	 * Only afterTextChanged acts: any non-empty text switches the send button to its active look
	 * and sets the tag to true, and empty text reverts both.
	 */
	private class EditChangedListener implements TextWatcher {
		public EditChangedListener() {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable edit) {
			if (edit.length() > 0) {
				write_btn_click.setBackgroundResource(R.drawable.comment_click_bg);
				write_btn_text.setTextColor(Color.parseColor("#FFFFFF"));
				write_btn_text.setTag(true);
			} else {
				write_btn_click.setBackgroundResource(R.drawable.btn_comment_send_d);
				write_btn_text.setTextColor(Color.parseColor("#999999"));
				write_btn_text.setTag(false);
			}
		}
	}
}
