/*
 * Comment listing response: a string score, three int counters rGood, rUsual and rBad, an int
 * comments count, and a list of CommentBean in data.
 */
package com.zc.jxcrtech.android.appmarket.beans.resp;

import com.zc.jxcrtech.android.appmarket.beans.CommentBean;

import java.util.ArrayList;

import zc.android.utils.base.BaseResp;

public class ReadCommentsResp extends BaseResp {
	private String score;
	/**
	 * The int counters default to 0 when never set, and each is stored independently of comments.
	 */
	private int rGood;
	private int rUsual;
	private int rBad;
	private int comments;
	private ArrayList<CommentBean> data;
	
	public ArrayList<CommentBean> getData() {
		return data;
	}

	public void setData(ArrayList<CommentBean> data) {
		this.data = data;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public int getrGood() {
		return rGood;
	}

	public void setrGood(int rGood) {
		this.rGood = rGood;
	}

	public int getrUsual() {
		return rUsual;
	}

	public void setrUsual(int rUsual) {
		this.rUsual = rUsual;
	}

	public int getrBad() {
		return rBad;
	}

	public void setrBad(int rBad) {
		this.rBad = rBad;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

}
