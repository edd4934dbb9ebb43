/*
 * Response whose data field is a list of MustDataResp groups, each with its own moldId, name and
 * apps array.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import java.io.Serializable;
import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class MustIndexResp extends BaseResp implements Serializable {
	private static final long serialVersionUID = -7316626729068090318L;
	private ArrayList<MustDataResp> data;

	public ArrayList<MustDataResp> getData() {
		return data;
	}

	public void setData(ArrayList<MustDataResp> data) {
		this.data = data;
	}
}
