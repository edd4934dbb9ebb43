/*
 * Row in the upapk table that tracks one chunked APK upload. UpApkEngine creates it, advances
 * finishnum after each accepted chunk, and deletes it once finishnum reaches totalnum.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 待上传的举报APK，记录上传进度
 */
@Table(name = "upapk")
public class UpApkBean {
	/**
	 * Primary key of the row; UpApkEngine looks rows up by filepath instead.
	 */
	private int id; // 主键
	private String filename;
	private long filesize;
	private String filepath;
	/** 已上传块数 */
	private int finishnum;
	/** 总块数 */
	private int totalnum;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getFinishnum() {
		return finishnum;
	}

	public void setFinishnum(int finishnum) {
		this.finishnum = finishnum;
	}

	public int getTotalnum() {
		return totalnum;
	}

	public void setTotalnum(int totalnum) {
		this.totalnum = totalnum;
	}

}
