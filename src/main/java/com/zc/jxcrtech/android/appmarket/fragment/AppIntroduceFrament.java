/*
 * Shows one app's details: version, update date as yyyy-MM-dd, developer, a collapsible
 * description and a horizontal strip of screenshots. initview binds the views, reads the AppInfoVO
 * passed in the fragment arguments, builds the shared image options and then calls initdata.
 * initdata fills the text and inflates one clickable tile per image URL. A tap on a tile opens
 * PhotoVPActivity at that image, and the checkbox switches the description between 3 and 100
 * lines.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zc.jxcrtech.android.appmarket.R;
import com.zc.jxcrtech.android.appmarket.activity.PhotoVPActivity;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;

import zc.android.utils.DateUtil;
import zc.android.utils.DensityUtil;
import zc.android.utils.ui.PipLog;

/***
 * 应用特征
 */
public class AppIntroduceFrament extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private TextView appVersion, appTime, appDeveloper, appDescription;
    private LinearLayout imgLly, imgaddLly;
    private CheckBox linesCb;
    private AppInfoVO infoVO;
    private String version, updatetime, developer, description;
    private String[] imgurls;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private static final String TAG = "AppIntroduceFrament";

    @Override
    protected int getResouceId() {
        return R.layout.fragment_app_introduce;
    }

    @Override
    protected void initview(View view) {
        this.appVersion = (TextView) view.findViewById(R.id.app_intorduce_version);
        this.appTime = (TextView) view.findViewById(R.id.app_intorduce_updatetime);
        this.appDeveloper = (TextView) view.findViewById(R.id.app_intorduce_developer);
        this.appDescription = (TextView) view.findViewById(R.id.app_intorduce_description);
        linesCb = (CheckBox) view.findViewById(R.id.app_intorduce_description_lines);
        imgLly = (LinearLayout) view.findViewById(R.id.app_intorduce_imglayout);
        linesCb.setOnCheckedChangeListener(this);
        this.appDescription.setOnClickListener(this);
        // The arguments must hold an AppInfoVO under "infoVO"; initdata reads it with no null
        // check, so it has to be set before the call below.
        infoVO = (AppInfoVO) getArguments().getSerializable("infoVO");
        imageLoader = ImageLoader.getInstance();
        // Both the loading state and an empty URI show the same placeholder; RGB_565 stores 2
        // bytes per pixel instead of 4, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appinfo_null_imgs)
                .showImageForEmptyUri(R.drawable.appinfo_null_imgs).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
        initdata();

    }

    private void initdata() {
        this.version = infoVO.getVersion();
        this.updatetime = DateUtil.getStrDate(infoVO.getUpdateDate(), "yyyy-MM-dd");
        this.developer = infoVO.getAuthor();
        this.description = infoVO.getIntro();
        // Appending "" turns a null field into the visible text "null" instead of an empty view.
        this.appVersion.setText(version + "");
        this.appTime.setText(updatetime + "");
        this.appDeveloper.setText(developer + "");
        this.appDescription.setText(description + "");
        // getImages must not return null; an empty array simply adds no tiles.
        imgurls = this.infoVO.getImages();
        for (int i = 0; i < imgurls.length; i++) {
            imgaddLly = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.app_details_addimg_amt, null);
            // The tile's position is stored as its tag and read back in the click handler, so each
            // tile knows which image it shows.
            imgaddLly.setTag(i);
            ImageView addiv = (ImageView) imgaddLly.findViewById(R.id.addiv);
            // Only tiles after the first get an 8dp left margin, so gaps fall between images: with
            // three images the margins are 0, 8dp, 8dp.
            if (i > 0) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) addiv.getLayoutParams();
                margin.setMargins(DensityUtil.dip2px(getActivity(), 8f), 0, 0, 0);
            }
            imgaddLly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PipLog.i(TAG, "" + v.getTag() + imgurls);
                    Intent intent = new Intent(getActivity(), PhotoVPActivity.class);
                    // The whole URL array goes to the viewer with the tapped index, e.g. index 2
                    // of 4 opens the third screenshot and still allows paging to the others.
                    intent.putExtra("image_urls", imgurls);
                    intent.putExtra("image_index", Integer.parseInt(v.getTag().toString()));
                    startActivity(intent);
                }
            });
            imgLly.addView(imgaddLly);
            // The image loads asynchronously into a tile that is already in the strip.
            imageLoader.displayImage(imgurls[i], addiv, options);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked expands the description to up to 100 lines and labels the box "收起"; unchecked
        // collapses it to 3 lines with "展开".
        if (isChecked) {
            buttonView.setText("收起");
            appDescription.setMaxLines(100);
        } else {
            buttonView.setText("展开");
            appDescription.setMaxLines(3);
        }
    }

    @Override
    protected void ReLoad() {

    }

    @Override
    public void onClick(View view) {
        // The description case falls through to default, so a tap on it does nothing beyond the
        // base class handling.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_intorduce_description:

            default:
                break;
        }
    }
}
