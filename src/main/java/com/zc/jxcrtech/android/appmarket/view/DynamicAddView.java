/*
 * Lays children out left to right and wraps to a new row when the running width passes a limit,
 * giving a flow layout for dynamically added views. onMeasure counts rows against screenWidth to
 * size the view. onLayout repeats the same walk against the view's own width to place each child.
 * Row height is taken from child heights, so the layout assumes children of equal height.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import zc.android.utils.DensityUtil;

/**
 * 动态添加View
 */

public class DynamicAddView extends ViewGroup {

    /**
     * After construction these hold px values, which onMeasure and onLayout use as they are.
     */
    private int WIDTH_MARGIN = 8;
    private int HEIGHT_MARGIN = 4;
    /**
     * Display width minus 16dp. Used as the wrap limit in onMeasure and as the width when the
     * width spec is not EXACTLY.
     */
    private int screenWidth = 0;

    public DynamicAddView(Context context) {
        super(context);
        WIDTH_MARGIN = DensityUtil.dip2px(context, WIDTH_MARGIN);
        HEIGHT_MARGIN = DensityUtil.dip2px(context, HEIGHT_MARGIN);
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        screenWidth = DensityUtil.getDisplayWidth((Activity) context) - DensityUtil.dip2px(context, 16);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //获得控件宽度模式
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        //获得控件高度模式
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        //获得控件宽度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获得控件高度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //初始化宽度
        int currentWidth = 0;
        //初始化行数
        int row = 0;
        //测量子控件
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //不断获得子控件
        int count = getChildCount();
        // Only the last child's height survives the loop, and every row is sized from it.
        int h = 0;
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            //测量子控件宽度
            int width = view.getMeasuredWidth();
            //测量子控件高度
            int height = view.getMeasuredHeight();
            h = height;
            //叠加宽度
            currentWidth += width + WIDTH_MARGIN;
            //如果宽度大于屏幕的宽度
            if (currentWidth > screenWidth) {
                //那么就让把宽度重置为0
                currentWidth = 0;
                //再加上子控件的宽度 + 两个子控件之间的距离
                currentWidth += width + WIDTH_MARGIN;
                //行数自增
                row++;
            }
        }

        if (widthModel != MeasureSpec.EXACTLY) {
            widthSize = screenWidth;
        }
        if (heightModel != MeasureSpec.EXACTLY) {
            //加上最后一行的高度
            heightSize = Math.max((HEIGHT_MARGIN + h) * row + HEIGHT_MARGIN,
                    row * (HEIGHT_MARGIN + h) + HEIGHT_MARGIN + h);
        }
        //设置控件
        setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //获得子控件的数量
        int count = getChildCount();
        //获得行数
        int rows = 0;
        //获得布局在X轴上的起点（子view的坐标相对本控件，不含l、t）
        int childRight = 0;
        int childBottom;
        //遍历所有子view
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            //获得子view的长度
            int childWidth = view.getMeasuredWidth();
            //获得子view的高度
            int childHeight = view.getMeasuredHeight();
            //将子view的长度加上子view之间的距离给childRight(通过X轴，定位控件)
            childRight += childWidth + WIDTH_MARGIN;
            //将控件的起点的Y坐标 加上子view的高度 加上 子view之间的距离 给childBottom
            childBottom = (childHeight + HEIGHT_MARGIN) * rows + HEIGHT_MARGIN + childHeight;

            //超出右边界时换行
            if (childRight > r - l) {
                //childRight重新给值
                childRight = WIDTH_MARGIN + childWidth;
                //行数增加
                rows++;
                //Y轴重新给值
                childBottom = (childHeight + HEIGHT_MARGIN) * rows + HEIGHT_MARGIN + childHeight;
            }
            //设置子view可被显示出来
            view.setVisibility(View.VISIBLE);
            //定义子view的布局范围
            view.layout(childRight - childWidth, childBottom - childHeight, childRight, childBottom);
        }
    }
}
