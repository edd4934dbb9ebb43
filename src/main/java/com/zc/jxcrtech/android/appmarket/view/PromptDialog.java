/*
 * Builds one of several prompt dialogs by inflating the layout chosen by type and wiring that
 * layout's buttons to this object. Clicks on dialog_cancel dismiss the dialog, and every other
 * wired click goes to the registered listener, which must be set before a click arrives. Touches
 * on the outer dialog_layout dismiss, while touches on the operation area are consumed without
 * dismissing. Which view fields are non-null depends on the type, so each getter or setter works
 * only for the type that inflated its view.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;

/**
 * 提示弹出框
 */
public class PromptDialog implements View.OnClickListener, View.OnTouchListener {
    /**
     * Any value outside 0–7 matches no branch, leaves view null, and makes the constructor throw
     * at the shared findViewById call below.
     */
    public static final int TYPE_EXIT = 0;//退出
    public static final int TYPE_SELECT = 1;//照片选择的来源对话框
    public static final int TYPE_DELETE = 2;//删除对话框
    public static final int TYPE_DOWN = 3;//下载对话框
    public static final int TYPE_NEW = 4;//软件更新
    public static final int TYPE_QUANXIAN = 5;//权限对话框
    public static final int TYPE_JF = 6;//积分对话框
    public static final int TYPE_EXIT_AD = 7;//广告类型的对话框

    private View view;
    private Button confirmBtn, cancelBtn;//确认取消按钮
    private TextView paizhao, xiangce;//拍照和相册TextView
    private CheckBox delCb;//是否删除下载文件
    private TextView sizeTv, contentTv;//软件大小、更新内容
    private Dialog dialog;
    private OnDialogButtonClickListener listener;
    private Button downBtn;//知道了回退按钮、下载
    private CheckBox tipsCb;//不再提示的checkbox
    private ImageView adIv;//广告图片
    private LinearLayout dialog_layout,operate_layout;
    /**
     * @param type 类型
     */
    public PromptDialog(Context cxt, int type) {
        if (type == TYPE_DELETE) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_del, null);
            delCb = (CheckBox) view.findViewById(R.id.dialog_del_cb);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        } else if (type == TYPE_SELECT) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_picfrom, null);
            paizhao = (TextView) view.findViewById(R.id.dialog_paizhao);
            xiangce = (TextView) view.findViewById(R.id.dialog_xiangce);
            paizhao.setOnClickListener(this);
            xiangce.setOnClickListener(this);
        } else if (type == TYPE_EXIT) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_exit, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        } else if (type == TYPE_DOWN) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_down, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        } else if (type == TYPE_NEW) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_new, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
            sizeTv = (TextView) view.findViewById(R.id.dialog_new_size);
            contentTv = (TextView) view.findViewById(R.id.dialog_new_content);

            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
        } else if (type == TYPE_QUANXIAN) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_quanxian, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            downBtn = (Button) view.findViewById(R.id.dialog_down);
            tipsCb = (CheckBox) view.findViewById(R.id.dialog_tips_cb);

            confirmBtn.setOnClickListener(this);
            downBtn.setOnClickListener(this);
        } else if (type == TYPE_JF) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_jf, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            downBtn = (Button) view.findViewById(R.id.dialog_down);
            tipsCb = (CheckBox) view.findViewById(R.id.dialog_tips_cb);

            confirmBtn.setOnClickListener(this);
            downBtn.setOnClickListener(this);
        } else if (type == TYPE_EXIT_AD) {
            view = LayoutInflater.from(cxt).inflate(R.layout.dialog_prompt_exit_ad, null);
            confirmBtn = (Button) view.findViewById(R.id.dialog_confirm);
            cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
            adIv = (ImageView) view.findViewById(R.id.dialog_ad);

            confirmBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            // The ad image is clickable and its clicks are forwarded to the listener like a
            // button.
            adIv.setOnClickListener(this);
        }

        // Every layout above must contain both of these ids, or setOnTouchListener throws.
        dialog_layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
        operate_layout = (LinearLayout) view.findViewById(R.id.dialog_operation);
        // Buttons inside the operation area still receive clicks because children get touch events
        // first; only touches that reach the operation area itself are consumed here.
        operate_layout.setOnTouchListener(this);
        dialog_layout.setOnTouchListener(this);

        // The dialog is created but not shown; showDialog must be called.
        dialog = new Dialog(cxt, R.style.TransparentStyleBottom);
        dialog.setContentView(view);
    }

    /**
     * 返回是否删除文件的值
     */
    public boolean isDelChecked(){
        // Only TYPE_DELETE sets delCb.
        return delCb.isChecked();
    }

    /**
     * 返回不再提示的值
     */
    public boolean isTipsChecked(){
        // Only TYPE_QUANXIAN and TYPE_JF set tipsCb.
        return tipsCb.isChecked();
    }

    /**
     * 设置广告图片
     */
    public void setAdImg(Bitmap bitmap){
        // Only TYPE_EXIT_AD sets adIv.
        adIv.setImageBitmap(bitmap);
    }

    public void setSizeAndContent(String size,String content){
        // Only TYPE_NEW sets these views. Concatenating with "" turns a null argument into the
        // text "null".
        sizeTv.setText(""+size);
        contentTv.setText(""+content);
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm, dialog_down, ad and photo-source clicks are forwarded without dismissing; the
        // listener decides whether to close.
        if (v.getId() == R.id.dialog_cancel) {
            dismissDialog();
        } else {
            listener.onDialogButtonClick(v);
        }

    }

    public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener) {
        this.listener = listener;
    }


    public interface OnDialogButtonClickListener {
        void onDialogButtonClick(View v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dismisses on the first touch event of any kind, not only a release. Returning true
        // consumes every touch on both layouts.
        if(v.getId() == R.id.dialog_layout){
            dismissDialog();
        }
        return true;
    }
}
