/*
 * Grid view that sizes itself to the full height of all its rows instead of scrolling inside
 * itself.
 */
package com.zc.jxcrtech.android.appmarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，放在ScrollView或ListView里时显示全部行
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large size lets GridView measure every row, and the shift
		// keeps that size within the 30 bits a MeasureSpec holds.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
