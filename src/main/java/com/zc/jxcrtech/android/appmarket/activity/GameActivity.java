/*
 * Shows the game section as four tabbed pages: a ViewPager filled by MyPagerAdapter and bound to a
 * PagerSlidingTabStrip. A broadcast receiver registered in init() jumps back to the first tab when
 * the game action arrives. The Back key either opens the exit dialog shared with HomePageActivity,
 * which unregisters the receiver when the user confirms, or unregisters the receiver itself and
 * finishes.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.astuetz.PagerSlidingTabStrip;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_HotFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_MoldFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_NetFrament;
import com.zc.jxcrtech.android.appmarket.fragment.GAME_SingleFrament;

import zc.android.utils.annotation.ActionAnnotation;
import zc.android.utils.enums.UserActionEnum;
import zc.android.utils.storage.ACache;
import zc.android.utils.ui.PipLog;

/**
 *游戏
 */
public class GameActivity extends BaseFragentActivity
{
    private static final String TAG = "GameActivity";
    private PagerSlidingTabStrip tabs;
    private Context context;
    private ViewPager pager;
    private ACache aCache;
    /**
     * Registered in init() and unregistered only on the exit paths started by the Back key.
     */
    ReceiverHandler receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_amt);
        context = this;
        init();
    }
    
    @ActionAnnotation(action = UserActionEnum.USER_ACTION_GEME,isReport=true)
    private void init()
    {
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        
        // Built with the context field, so context must already be assigned in onCreate before
        // init() runs.
        receiver =  new ReceiverHandler(context);
        receiver.registerAction("com.zc.jxcrtech.android.appmarket.game");
        
        
        GameActivity.MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        
        aCache = ACache.get(context);

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the gap between pages; for example, at density 2.0 it
        // becomes 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip reads its tab titles from the pager's adapter, so the adapter is set on the
        // pager before binding.
        tabs.setViewPager(pager);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // In app-market mode the dialog decides whether to exit; the method then falls through
            // and returns false, reporting Back as not handled.
            if(MainActivity.ISAPPMARKET)
            {
                HomePageActivity.exitDialog(this,aCache,receiver);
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
    
    class MyPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The array order fixes the page positions 0 to 3, and its length is the page count.
         */
        private final String[] TITLES = { "热门", "网游", "单机", "分类" };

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
         * category fragment.
         */
        @Override
        public Fragment getItem(int position)
        {
            PipLog.i(TAG, TITLES[position]);
            if (position == 0)
            {
                GAME_HotFrament f = new GAME_HotFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else if (position == 1)
            {
                GAME_NetFrament f = new GAME_NetFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else if (position == 2)
            {
                GAME_SingleFrament f = new GAME_SingleFrament();
                Bundle args = new Bundle();
                args.putInt("position", position);
                f.setArguments(args);
                return f;
            }
            else
            {
                GAME_MoldFrament f = new GAME_MoldFrament();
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
            // Compares the action again even though the filter holds only this one action, then
            // resets the pager to the first tab.
            if(intent.getAction().equals("com.zc.jxcrtech.android.appmarket.game"))
            {
                pager.setCurrentItem(0);
            }
        }
    }
}
