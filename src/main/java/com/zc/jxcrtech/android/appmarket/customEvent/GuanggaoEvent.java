/*
 * Click-listener base class that adds one abstract callback taking a string.
 */
package com.zc.jxcrtech.android.appmarket.customEvent;

import android.view.View;

public abstract class GuanggaoEvent implements View.OnClickListener {

	public abstract void GuanggaoEventOnclick(String guanggao);

}
