/*
 * Shows the recommended section as four tabbed pages, using the same ViewPager, tab strip and
 * broadcast-receiver setup as the game screen. The receiver returns to the first tab when the home
 * action arrives. exitDialog is static and shared with GameActivity. It builds an exit prompt from
 * cached ad data when both the ad object and its image are in ACache, and a plain prompt
 * otherwise. Both prompts unregister the caller's receiver and finish the activity on confirm.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.beans.ADBean;
import com.zc.jxcrtech.android.appmarket.fragment.HP_BestFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_CXFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_MustFrament;
import com.zc.jxcrtech.android.appmarket.fragment.HP_SubjectFrament;
import com.zc.jxcrtech.android.appmarket.view.PromptDialog;

import zc.android.utils.StringUtil;
import zc.android.utils.annotation.ActionAnnotation;
import zc.android.utils.enums.UserActionEnum;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

/**
 *推荐
 */
public class HomePageActivity extends BaseFragentActivity
{
    private static final String TAG = "HomePageActivity";
    private Context context;
    PagerSlidingTabStrip tabs;
    ViewPager pager;
    MyPagerAdapter adapter;
    private ACache aCache;
    ReceiverHandler receiver;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_amt);
        context = this;
        init();
    }
    
    @ActionAnnotation(action = UserActionEnum.USER_ACTION_SOUYE,isReport=true)
    private void init()
    {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        
        receiver =  new ReceiverHandler(context);
        // Registered here and unregistered only inside exitDialog's confirm handler or the
        // non-app-market Back path.
        receiver.registerAction("com.zc.jxcrtech.android.appmarket.home");

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        aCache = ACache.get(context);

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the gap between pages; at density 3.0 this gives 12 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);// 绑定菜单和控件
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // In app-market mode the dialog decides whether to exit; the method then falls through
            // and returns false.
            if(MainActivity.ISAPPMARKET)
            {
                exitDialog(this,aCache,receiver);
            }
            else
            {
                unregisterReceiver(receiver);
                this.finish();
                return true;
            }
           
        }
        return false;
    }
    
    /**
     * The caller must pass a receiver that is still registered, because confirm unregisters it and
     * then finishes the caller. The ad variant is used only when both "app_exit_bean" and
     * "app_exit_img" are found in the cache; if either is missing, the plain exit prompt is shown.
     */
    public static void exitDialog(Activity context,ACache aCache,BroadcastReceiver receiver)
    {
        Object cachedBean = aCache.getAsObject("app_exit_bean");
        Bitmap adimg = aCache.getAsBitmap("app_exit_img");
        if(cachedBean!= null && adimg!=null)
        {
            // The cached object is cast to ADBean, so the "app_exit_bean" entry is expected to
            // hold that type.
            final ADBean adBean = (ADBean) cachedBean;
            final PromptDialog dialog = new PromptDialog(context,PromptDialog.TYPE_EXIT_AD);
            dialog.setAdImg(adimg);
            dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener()
            {
                @Override
                public void onDialogButtonClick(View v)
                {
                    // The confirm button exits. The ad image opens a target and then closes the
                    // dialog. Any other button in the ad dialog is ignored by this listener.
                    if(v.getId()==R.id.dialog_confirm)
                    {
                        context.unregisterReceiver(receiver);
                        context.finish();
                    }else if(v.getId()==R.id.dialog_ad)
                    {
                        // With an empty showWay nothing is opened, but the dialog is still
                        // dismissed. Show type 1 opens a web page, 3 opens a special page and 2
                        // opens app details, with showWay passed as "showWay" or "sid". Any other
                        // show type opens nothing.
                        if(StringUtil.isNotEmpty(adBean.getShowWay()))
                        {
                            if(adBean.getShowType()==1)
                            {
                                Intent intent = new Intent();
                                intent.setClass(context, ADWebviewActivity.class);
                                intent.putExtra("showWay", adBean.getShowWay());
                                intent.putExtra("sign", adBean.getSign());
                                intent.putExtra("local", adBean.getLocal());
                                context.startActivity(intent);
                            }
                            else if(adBean.getShowType()==3)
                            {
                                Intent intent = new Intent();
                                intent.setClass(context, SpecialActivity.class);
                                intent.putExtra("sid", adBean.getShowWay());
                                intent.putExtra("sign", adBean.getSign());
                                intent.putExtra("local", adBean.getLocal());
                                context.startActivity(intent);
                            }
                            else if(adBean.getShowType()==2)
                            {
                                Intent intent = new Intent();
                                intent.setClass(context, AppDetailsActivity.class);
                                intent.putExtra("sid", adBean.getShowWay());
                                intent.putExtra("packege", adBean.getPackege());
                                intent.putExtra("sign", adBean.getSign());
                                intent.putExtra("local", adBean.getLocal());
                                context.startActivity(intent);
                            }
                        }
                     
                        dialog.dismissDialog();
                    }
                }
            });
            dialog.showDialog();
        }else{
            // Without cached ad data, confirm exits and any other button only dismisses the
            // dialog.
            final PromptDialog dialog = new PromptDialog(context,PromptDialog.TYPE_EXIT);
            dialog.setOnDialogButtonClickListener(new PromptDialog.OnDialogButtonClickListener()
            {
                @Override
                public void onDialogButtonClick(View v)
                {
                    if(v.getId()==R.id.dialog_confirm)
                    {
                        context.unregisterReceiver(receiver);
                        context.finish();
                    }else{
                        dialog.dismissDialog();
                    }
                }
            });
            dialog.showDialog();
        }
    }
    
    class MyPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The array order fixes the page positions 0 to 3, and its length is the page count.
         */
        private final String[] TITLES = { "精品", "专题", "必备", "尝鲜" };

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return TITLES[position];
        }

        @Override
        public int getCount()
        {
            return TITLES.length;
        }

        /**
         * Creates a new fragment for the position and passes the position in its "position"
         * argument. Positions 0 to 2 each get their own class, and any other position gets the
         * last fragment class.
         */
        @Override
        public Fragment getItem(int position)
        {
            PipLog.i(TAG, TITLES[position]);
            if (position == 0)
            {
                HP_BestFrament f = new HP_BestFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else if (position == 1)
            {
                HP_SubjectFrament f = new HP_SubjectFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else if (position == 2)
            {
                HP_MustFrament f = new HP_MustFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else
            {
                HP_CXFrament f = new HP_CXFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
        }
    }
    
    public class ReceiverHandler extends BroadcastReceiver
    {
        private Context context;
        
        public ReceiverHandler(Context context)
        {
            this.context = context;
        }
        
        public void registerAction(String action)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Reacts only to the home action and moves the pager back to the first tab.
            if(intent.getAction().equals("com.zc.jxcrtech.android.appmarket.home"))
            {
                pager.setCurrentItem(0);
            }
        }
    }
}
