/*
 * Shows a three-page pager for upgrades, uninstalls and download history, and keeps it in step
 * with a radio group of three buttons. The title bar links to an ignore list and, unless the
 * launching intent sets "from" to false, to the download manager. On creation it shows the
 * pending-update count from DBManage in a badge and registers one receiver for two broadcast
 * actions; these refresh the update badge and the download-count badge. If the AllApp table does
 * not exist yet, it saves each installed package that AppUtils reports as non-system. The "to"
 * extra picks the starting page, and onDestroy unregisters the receiver.
 */
package com.zc.jxcrtech.android.appmarket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.constans.ColorConstans;
import com.zc.jxcrtech.android.appmarket.db.DBManage;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.fragment.AppDownHisFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AppUnInstallFrament;
import com.zc.jxcrtech.android.appmarket.fragment.AppUpGradeFrament;
import com.zc.jxcrtech.android.appmarket.utils.DownloadUtil;

import java.util.List;

import zc.android.utils.AppUtils;
import zc.android.utils.base.BaseConstans;

/**
 * 应用管理
 */
public class AppManageActivity extends BaseFragentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "AppManageActivity";

    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private RadioButton rB_up;
    private RadioButton rB_uninstall;
    private RadioButton rB_his;
    private RelativeLayout back_layout;
    private RelativeLayout report_layout;
    private RelativeLayout report_l; //屏蔽列表
    private RelativeLayout down_l; // 下载管理
    private TextView titleTv;

    /**
     * Badge for the number of pending updates, filled by num(); downNum is the badge for the
     * download count, filled by the receiver.
     */
    private TextView num;
    private TextView downNum;
    private DBManage dbManage;
    /**
     * Last value returned by dbManage.countUpdate(), refreshed on create, on restart and on each
     * ignore_num broadcast.
     */
    private int upNum;
    private SystemBarTintManager mTintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manage_amt);
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(false);
        mTintManager.setTintColor(ColorConstans.ACTIONBAR);
        // Defaults to true, so the download entry is shown unless the caller passes false
        // explicitly.
        boolean from = getIntent().getBooleanExtra("from", true);
        // Page index 0 to 2, defaulting to the upgrade page; it is applied only after the adapter
        // is set at the end of onCreate.
        int currentItem = getIntent().getIntExtra("to", 0);
        back_layout = (RelativeLayout) findViewById(R.id.title_rel_back);
        titleTv = (TextView) findViewById(R.id.title_rel_back_tv);
        back_layout.setVisibility(View.VISIBLE);
        back_layout.setOnClickListener(this);
        report_layout = (RelativeLayout) findViewById(R.id.title_rel_report);
        report_layout.setVisibility(View.VISIBLE);
        report_l = (RelativeLayout) findViewById(R.id.title_rel_report_1);
        down_l = (RelativeLayout) findViewById(R.id.title_rel_report_2);
        downNum = (TextView) findViewById(R.id.title_rel_report_down_num);
        if (from) {
            down_l.setVisibility(View.VISIBLE);
            down_l.setOnClickListener(this);
        } else {
            down_l.setVisibility(View.GONE);
        }
        report_l.setVisibility(View.VISIBLE);
        report_l.setOnClickListener(this);
        titleTv.setText("应用管理");
        viewPager = (ViewPager) findViewById(R.id.app_manage_pager);
        radioGroup = (RadioGroup) findViewById(R.id.app_manage_rg);
        rB_up = (RadioButton) findViewById(R.id.app_manage_rb1);
        rB_uninstall = (RadioButton) findViewById(R.id.app_manage_rb2);
        rB_his = (RadioButton) findViewById(R.id.app_manage_rb3);
        num = (TextView) findViewById(R.id.app_manage_num);

        radioGroup.setOnCheckedChangeListener(this);
        // The pager has no adapter yet, so the callback sees current item 0 and does not move the
        // pager.
        rB_up.setChecked(true);

        // dbManage must exist before num() runs on the next line, because num() queries it.
        dbManage = new DBManage(this);
        num();
        // One receiver serves both actions; registerAction registers it once per action.
        re = new ReceiverHandler(AppManageActivity.this);
        re.registerAction("com.zc.jxcrtech.android.appmarket.ignore_num");
        re.registerAction("com.zc.jxcrtech.android.appmarket.downnum.change");
        // Database in the cache directory named by BaseConstans.DB_NAME, version 2; the AllApp
        // check below depends on it.
        dbUtils = DbUtils.create(AppManageActivity.this, getCacheDir().getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
        try {

            // 首次进入时记录已安装的非系统应用
            if (!dbUtils.tableIsExist(AllApp.class)) {
                List<PackageInfo> list = AppUtils.InstalledAppsFeiSys(AppManageActivity.this);
                for (int i = 0; i < list.size(); i++) {
                    if (!AppUtils.isSystemApplication(AppManageActivity.this, list.get(i).packageName)) {
                        AllApp app = new AllApp();
                        app.packageName = list.get(i).packageName;
                        dbUtils.save(app);
                    }
                }

            }
        } catch (DbException e) {

        }
        // When "to" is not 0, setCurrentItem fires PageListener, which checks the matching radio
        // button.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new PageListener());
        viewPager.setCurrentItem(currentItem);
    }

    private DbUtils dbUtils;
    private ReceiverHandler re;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Recounts updates when returning from another screen, for example after apps were ignored
        // in IgnoreListActivity.
        num();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(re);
    }

    /**
     * Keeps the context it was built with so registerAction can register itself against that
     * context.
     */
    public class ReceiverHandler extends BroadcastReceiver {

        private Context context;

        public ReceiverHandler(Context context) {

            this.context = context;
        }

        public void registerAction(String action) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.ignore_num")) {
                num();
            } else if (intent.getAction().equals("com.zc.jxcrtech.android.appmarket.downnum.change")) {
                // DownloadUtil.mapNum is read directly; a value of 0 hides the badge, and for
                // example 2 shows "2".
                if (DownloadUtil.mapNum == 0) {
                    downNum.setVisibility(View.GONE);
                } else {
                    downNum.setVisibility(View.VISIBLE);
                    downNum.setText(DownloadUtil.mapNum + "");
                }
            }
        }
    }

    private void num() {
        // Example: countUpdate() returns 3, so the badge shows "3" and the "ignore" action is
        // broadcast; 0 hides the badge and sends nothing. The sent action differs from ignore_num,
        // so this receiver does not call num() again.
        upNum = dbManage.countUpdate();
        if (upNum > 0) {
            num.setVisibility(View.VISIBLE);
            num.setText(upNum + "");
            sendBroadcast(new Intent("com.zc.jxcrtech.android.appmarket.ignore"));
        } else {
            num.setVisibility(View.GONE);
        }

    }

    /**
     * Page 0 is upgrades and page 1 is uninstall; any other index, here only 2, gives the history
     * fragment. FragmentPagerAdapter calls getItem only when that page's fragment is not already
     * in the manager.
     */
    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return new AppUpGradeFrament();

            } else if (i == 1) {

                return new AppUnInstallFrament();

            } else {
                return new AppDownHisFrament();

            }
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An unknown id leaves index at 0.
        int index = 0;
        if (checkedId == R.id.app_manage_rb1) {
            index = 0;
        } else if (checkedId == R.id.app_manage_rb2) {
            index = 1;
        } else if (checkedId == R.id.app_manage_rb3) {
            index = 2;
        }
        // Skips the move when a swipe already selected this page, because PageListener checking a
        // button calls back here.
        if (viewPager.getCurrentItem() != index) {
            // false switches pages without a smooth scroll.
            viewPager.setCurrentItem(index, false);
        }
    }

    class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Reads the pager's current item, which by now equals arg0.
            switch (viewPager.getCurrentItem()) {
            case 0:
                rB_up.setChecked(true);
                break;
            case 1:
                rB_uninstall.setChecked(true);
                break;
            case 2:
                rB_his.setChecked(true);
                break;
            default:
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_rel_back:
            finish();
            break;
        case R.id.title_rel_report_1:
            Intent intent = new Intent(AppManageActivity.this, IgnoreListActivity.class);
            startActivity(intent);
            break;
        case R.id.title_rel_report_2:
            Intent i = new Intent(this, DownloadActivity.class);
            // Opens the download screen with "from" false.
            i.putExtra("from", false);
            startActivity(i);
            break;
        }
    }

}
