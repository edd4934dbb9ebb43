/*
 * An abstract fragment that gives every subclass a shared loading overlay. It inflates the layout
 * that getResouceId names, then finds the overlay views inside it and builds a spinning animation,
 * and only after that calls initview. Subclasses switch the overlay between three states with
 * loadingAnim, failedLoad and loadingFinish. The tag on load_text records whether the last state
 * was a failure. A tap on the overlay calls ReLoad only in that failed state. Each subclass layout
 * must contain the ids load_rel, loading_pic and loading_text.
 */
package com.zc.jxcrtech.android.appmarket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.jxcrtech.android.appmarket.R;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // With a null parent, the layout_ attributes on the inflated root are not applied.
        return inflater.inflate(getResouceId(), null);
    }

    RelativeLayout load_layout;
    ImageView load_pic;
    TextView load_text;
    /**
     * A linear interpolator keeps the spin at a constant speed.
     */
    final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
    Animation load_animation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load_layout = (RelativeLayout) view.findViewById(R.id.load_rel);
        load_pic = (ImageView) view.findViewById(R.id.loading_pic);
        load_text = (TextView) view.findViewById(R.id.loading_text);
        load_layout.setOnClickListener(this);
        // The image turns one full circle about its own centre (0.5 of its width and height) once
        // per second, and restarts without end.
        load_animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        load_animation.setInterpolator(ANIMATION_INTERPOLATOR);
        load_animation.setDuration(1000);
        load_animation.setRepeatCount(Animation.INFINITE);
        load_animation.setRepeatMode(Animation.RESTART);
        // initview runs last so subclasses can already use the overlay fields.
        initview(view);
    }

    public void loadingAnim() {
        load_layout.setVisibility(View.VISIBLE);
        load_pic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_animation_refresh_02));
        load_text.setText("正在努力加载…");
        // Tag 0 marks the loading state, so taps on the overlay are ignored.
        load_text.setTag(0);
        load_pic.startAnimation(load_animation);
    }

    public void loadingFinish() {
        // The view is only hidden; any running spin is not cleared here.
        load_layout.setVisibility(View.GONE);
    }

    public void failedLoad() {
        load_layout.setVisibility(View.VISIBLE);
        load_pic.clearAnimation();
        load_pic.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_failed_load));
        load_text.setText("加载失败,点击屏幕重试");
        // Tag 1 marks the failed state, so a tap on the overlay calls ReLoad.
        load_text.setTag((1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.load_rel) {
            // The tag holds a boxed Integer, so equals(1) is true only after failedLoad has set
            // it.
            if (load_text.getTag().equals(1)) {
                ReLoad();
            }
        }
    }

    protected abstract void ReLoad();

    protected abstract int getResouceId();

    protected abstract void initview(View view);
}
