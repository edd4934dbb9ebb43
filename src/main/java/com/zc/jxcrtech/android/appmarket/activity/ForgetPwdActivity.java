/*
 * Runs a three-step password reset. In step 0 the account is checked with engine.checkNum.
 * userhandler then saves the account's email and moves to step 1, where a code can be emailed and
 * entered. checkhandler moves to step 2 when the server accepts the code, and the new password is
 * sent with that code. Each request shows uiLoading and its handler dismisses it first. The step,
 * user, email and code fields carry data from one step to the next, and init() shows the layout
 * for the current step.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.resp.AccountResp;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.engine.AcEngine;
import com.zc.jxcrtech.android.appmarket.view.UILoading;

import zc.android.utils.StringUtil;
import zc.android.utils.base.BaseHandler;
import zc.android.utils.ui.ToastUtil;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity
{
    public static final String TAG = "ForgetPwdActivity";
    private Context context;
    private RelativeLayout layout1;
    private LinearLayout layout2, layout3;
    private EditText userEt, codeEt, pwd1Et, pwd2Et;
    private TextView emailTv;
    private Button getCodeBtn, btn;
    private ImageView del0, del1, del2;
    private TimeCount timeCount;
    /**
     * Current stage: 0 is account entry, 1 is code entry, 2 is new-password entry. Only
     * userhandler and checkhandler move it forward, and each calls init() right after.
     */
    private int                step;
    private AcEngine engine;
    private UILoading          uiLoading;
    /**
     * Values kept across steps: user is sent with every request, email is filled by userhandler
     * and used by sendEmail, and code from step 1 is parsed again for updatePassword.
     */
    private String             user,
                               email,
                               code,
                               pwd1,
                               pwd2;
    
    @Override
    protected void initview()
    {
        context = this;
        back_layout.setVisibility(View.VISIBLE);
        layout1 = (RelativeLayout) findViewById(R.id.forget_layout1);
        layout2 = (LinearLayout) findViewById(R.id.forget_layout2);
        layout3 = (LinearLayout) findViewById(R.id.forget_layout3);
        userEt = (EditText) findViewById(R.id.forget_user);
        codeEt = (EditText) findViewById(R.id.forget_code);
        pwd1Et = (EditText) findViewById(R.id.forget_pwd_1);
        pwd2Et = (EditText) findViewById(R.id.forget_pwd_2);
        emailTv = (TextView) findViewById(R.id.forget_email);
        getCodeBtn = (Button) findViewById(R.id.forget_getcode);
        btn = (Button) findViewById(R.id.forget_sub);
        del0 = (ImageView) findViewById(R.id.forget_del_0);
        del1 = (ImageView) findViewById(R.id.forget_del_1);
        del2 = (ImageView) findViewById(R.id.forget_del_2);
        // 60000 ms total with a 1000 ms tick, so after a successful send the get-code button stays
        // locked for about a minute.
        timeCount = new TimeCount(getCodeBtn, 60000, 1000);
        
        // Each watcher shows or hides the clear icon paired with its field; the code field has no
        // clear icon.
        userEt.addTextChangedListener(new EditChangedListener(del0));
        pwd1Et.addTextChangedListener(new EditChangedListener(del1));
        pwd2Et.addTextChangedListener(new EditChangedListener(del2));
        
        getCodeBtn.setOnClickListener(this);
        btn.setOnClickListener(this);
        del0.setOnClickListener(this);
        del1.setOnClickListener(this);
        del2.setOnClickListener(this);
        
        uiLoading = new UILoading(context);
        engine = new AcEngine();
        step = 0;
        // Shows the step-0 layout; the same init() call is repeated whenever a handler moves step
        // forward.
        this.init();
    }
    
    /**
     * Makes exactly one of the three layouts visible for the current step and sets the shared
     * submit button's label: "next" for steps 0 and 1, "confirm" for step 2. Any other step value
     * leaves the views unchanged.
     */
    private void init()
    {
        switch (step)
        {
            case 0:
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.GONE);
                btn.setText("下一步");
                break;
            case 1:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.VISIBLE);
                layout3.setVisibility(View.GONE);
                btn.setText("下一步");
                break;
            case 2:
                layout1.setVisibility(View.GONE);
                layout2.setVisibility(View.GONE);
                layout3.setVisibility(View.VISIBLE);
                btn.setText("确认");
                break;
            default:
                break;
        }
    }

    @Override
    protected void BackButton()
    {
        this.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish do not run against this activity's
        // button after it is destroyed.
        timeCount.cancel();
    }

    @Override    
    protected void DownButton()
    {
    }

    @Override
    protected void ReLoad()
    {
    }

    @Override
    protected String SettingTitle()
    {
        return "忘记密码";
    }

    @Override
    protected int getResouceId()
    {
        return R.layout.activity_forget_pwd_amt;
    }
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.forget_del_0)
        {
            userEt.setText("");
        }
        else if (id == R.id.forget_del_1)
        {
            pwd1Et.setText("");
        }
        else if (id == R.id.forget_del_2)
        {
            pwd2Et.setText("");
        }
        else if (id == R.id.forget_getcode)
        {
            // Uses the user and email saved by userhandler, so this is only meaningful once step 0
            // has succeeded. The reply goes to codehandler.
            uiLoading.showDialog();
            engine.sendEmail(context, codehandler, user, email);
        }
        else if (id == R.id.forget_sub)
        {
            // The one submit button does different work depending on step. Every branch validates
            // locally first and returns with a toast before any request is made.
            switch (step)
            {
                case 0:
                    user = userEt.getText().toString();
                    if(StringUtil.isEmpty(user))
                    {
                        ToastUtil.showMsg(context, "请输入账号");
                        return;
                    }
                    uiLoading.showDialog();
                    engine.checkNum(context, userhandler, user);
                    break;
                case 1:
                    code = codeEt.getText().toString();
                    if(StringUtil.isEmpty(code))
                    {
                        ToastUtil.showMsg(context, "请输入验证码");
                        return;
                    }
                    uiLoading.showDialog();
                    // The typed code is sent as an int; checkhandler decides whether to move on to
                    // step 2.
                    engine.checkCode(context, checkhandler, user, Integer.parseInt(code));
                    break;
                case 2:
                    pwd1 = pwd1Et.getText().toString();
                    pwd2 = pwd2Et.getText().toString();
                    if(StringUtil.isEmpty(pwd1))
                    {
                        ToastUtil.showMsg(context, "请输入新密码");
                        return;
                    }
                    
                    // Only the lower bound is checked here: for example, a five-character password
                    // stops at this point.
                    if(pwd1.length()<6)
                    {
                        ToastUtil.showMsg(context, "密码长度应为6-18个字符");
                        return;
                    }
                    
                    if(StringUtil.isEmpty(pwd2))
                    {
                        ToastUtil.showMsg(context, "请输入确认密码");
                        return;
                    }
                    
                    // Reached only when both fields are non-empty; the values must match exactly.
                    if(!pwd2.equals(pwd1))
                    {
                        ToastUtil.showMsg(context, "两次输入的密码不一致");
                        return;
                    }
                    
                    uiLoading.showDialog();
                    // Sends the code entered in step 1 again alongside the new password; the
                    // result goes to handler.
                    engine.updatePassword(context, handler, user, pwd1, Integer.parseInt(code));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Handles the updatePassword reply. When isPass is true, status 0 shows success and closes the
     * screen, 1 shows a failure toast, and any other status is reported as a wrong code. When
     * isPass is false, the server message is shown; appending "" turns a null message into the
     * text "null".
     */
    BaseHandler handler = new BaseHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            uiLoading.dismissDialog();
            AccountResp resp = (AccountResp) msg.obj;
            if (resp.isPass())
            {
                if (resp.getStatus() == 0)
                {
                    ToastUtil.showMsg(context, "修改成功");
                    finish();
                }
                else if(resp.getStatus() == 1){
                    ToastUtil.showMsg(context, "修改失败");
                }else
                {
                    ToastUtil.showMsg(context, "验证码错误");
                }
            }
            else
            {
                ToastUtil.showMsg(context, resp.getMessage() + "");
            }
        }
    };
    
    /**
     * Handles the checkNum reply. Status 1 means the account exists: its email is stored and
     * shown, and the flow moves to step 1. Any other passing status is reported as an unknown
     * account.
     */
    BaseHandler userhandler = new BaseHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            uiLoading.dismissDialog();
            AccountResp resp = (AccountResp) msg.obj;
            if (resp.isPass())
            {
                if (resp.getStatus() == 1)
                {
                    email = resp.getEmail();
                    emailTv.setText("您的密保邮箱是: "+email+" ,请点击发送验证码");
                    step = 1;
                    init();
                }
                else
                {
                    ToastUtil.showMsg(context, "账号不存在");
                }
            }
            else
            {
                ToastUtil.showMsg(context, resp.getMessage() + "");
            }
        }
    };
    
    /**
     * Handles the sendEmail reply. Status 0 starts the 60-second countdown, -1 reports that no
     * email exists, and any other passing status reports a send failure. The countdown starts only
     * on success, so a failed send leaves the button clickable.
     */
    BaseHandler codehandler = new BaseHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            uiLoading.dismissDialog();
            AccountResp resp = (AccountResp) msg.obj;
            if (resp.isPass())
            {
                if (resp.getStatus() == 0)
                {
                    ToastUtil.showMsg(context, "验证码已发送");
                    timeCount.start();
                }
                else if(resp.getStatus() == -1){
                    ToastUtil.showMsg(context, "邮箱不存在");
                }else
                {
                    ToastUtil.showMsg(context, "发送失败");
                }
            }
            else
            {
                ToastUtil.showMsg(context, resp.getMessage() + "");
            }
        }
    };
    
    /**
     * Handles the checkCode reply. Only status 0 moves on to step 2; any other passing status
     * reports a wrong code, and the flow stays on step 1.
     */
    BaseHandler checkhandler = new BaseHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            uiLoading.dismissDialog();
            AccountResp resp = (AccountResp) msg.obj;
            if (resp.isPass())
            {
                if (resp.getStatus() == 0)
                {
                    step = 2;
                    init();
                }
                else
                {
                    ToastUtil.showMsg(context, "验证码错误");
                }
            }
            else
            {
                ToastUtil.showMsg(context, resp.getMessage() + "");
            }
        }
    };
    
    
    /**
     * Locks the given button and shows the remaining seconds while counting, then restores it as a
     * resend button when the count ends.
     */
    private class TimeCount extends CountDownTimer
    {
        private Button btn;

        public TimeCount(Button button, long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            btn = button;
        }

        @Override
        public void onFinish()
        {// 计时完毕时触发
            btn.setClickable(true);
            btn.setBackgroundResource(R.drawable.getcode_click_bg);
            try
            {
                // Loads the text colour selector from an XML resource. If this fails, the
                // exception is ignored and the gray colour set in onTick stays.
                btn.setTextColor(ColorStateList.createFromXml(ForgetPwdActivity.this.getResources(), getResources().getXml(R.color.getcode_seletor)));
            }
            catch (Exception e)
            {
            }
            btn.setText("重发验证码");
        }

        @Override
        public void onTick(long millisUntilFinished)
        {// 计时过程显示
            // Clickability is cleared on every tick, so the button stays locked for the whole
            // countdown.
            btn.setClickable(false);
            btn.setBackgroundResource(R.drawable.btn_send_verification_d);
            btn.setTextColor(ColorConstans.GRAY_9);
            // Subtracting 800 ms before integer division rounds the display down. For example,
            // 59990 ms left gives 59190 / 1000 = 59, shown as "59s", and 1500 ms left gives 700 /
            // 1000 = 0, shown as "0s".
            btn.setText((millisUntilFinished - 800) / 1000 + "s");
        }
    }
    
    private class EditChangedListener implements TextWatcher
    {
        private ImageView del;
        
        public EditChangedListener(ImageView v)
        {
            del = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // INVISIBLE, unlike GONE, keeps the icon's space, so the field layout does not shift
            // as text is added or removed.
            if (s.length() > 0)
            {
                del.setVisibility(View.VISIBLE);
            }
            else
            {
                del.setVisibility(View.INVISIBLE);
            }
        }
    }
}
