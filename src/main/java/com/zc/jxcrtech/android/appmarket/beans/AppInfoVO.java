/*
 * Holds one app's catalogue details, its download and install progress, and ad display fields as a
 * bean with getters and setters. The xUtils table mapping stores the fields in table "appinfo" and
 * skips those marked @Transient. Those skipped fields are filled only in memory. The class
 * implements both Serializable and Parcelable. getProgress is the one derived value: it computes a
 * percentage from the byte counts when both are known.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "appinfo")
public class AppInfoVO implements Serializable, Parcelable {
	/**
	 * An explicit serialVersionUID stops Java from deriving one from the class shape, so adding a
	 * field does not by itself change the stream version.
	 */
	private static final long serialVersionUID = 1L;
	/** key值，数据来源唯一标识 */
	@NoAutoIncrement
	@NotNull
	private int id;
	/** 应用名称 */
	private String appname;
	/** 应用包名 */
	private String packege;
	/** 应用版本号 */
	private String version;
	/** 应用版本号 */
	private int versionCode;
	/** 应用大小 */
	private String size;
	/** 下载地址 */
	private String appurl;
	private String localapkurl;
	/** 应用简介 */
	private String intro;
	/** 推荐指数 */
	@Transient
	private int rank;
	/** 版本升级项 */
	@Transient
	private String resume;
	/** 是否置顶 */
	@Transient
	private int topview;
	/** 是否为运营推荐 */
	@Transient
	private int operaview;
	/** 开发商 */
	@Transient
	private String author;
	/** 最近更新日期 */
	@Transient
	private long updateDate;
	/** 1-安卓手机应用 2-安卓平板应用 3-平台工具 */
	@Transient
	private int type;
	/** 审核状态 */
	@Transient
	private String checks;
	/** 评论总数 */
	@Transient
	private int commentTotal;
	@Transient
	private int grade;
	/** 下载数量 */
	@Transient
	private int download;

	// *********************m_downloadinfo*****************
	/** 本地已下载文件大小 */
	private long localFileSize;
	/** 未暂停前本地已下载文件大小 */
	private long lastLocalFileSize;
	/** 远程文件大小 */
	private long remoteFileSize;
	/** 下载速度 */
	private long downloadSpeed;
	/** 安装状态,0：已安装，1：未安装，2：更新 3.卸载 */
	private int download_install;
	/** 下载状态,0：准备下载，1：下载中，2：已完成，3：等待 */
	private int download_state;
	/** 下载百分比 */
	private int progress;

	// ******************m_downloadinfo end************
	// ***********m_ads*************************
	@Transient
	private ArrayList<ADBean> ads;
	@Transient
	private String oneColor;
	@Transient
	private String twoColor;
	@Transient
	private String threeColor;
	@Transient
	private String picture;
	@Transient
	private String[] images;
	// ***************************************
	/**
	 * 下载来源。1代表公安部推荐、2代表专题发布、3代表安管平台、4代表省专题、5代表 6代表手机平台
	 */
	private int source;
	/**
	 * 应用状态，0代表正常
	 */
	private int status;

	/**
	 * 下载瞬时速度
	 */
	private int downwhile;
	/**
	 * 应用icon
	 */
	private String ico;

	/**
	 * 应用下载完成时间
	 */
	@Transient
	private long finishTime;

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getChecks() {
		return checks;
	}

	public void setChecks(String checks) {
		this.checks = checks;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public ArrayList<ADBean> getAds() {
		return ads;
	}

	public void setAds(ArrayList<ADBean> ads) {
		this.ads = ads;
	}

	public String getOneColor() {
		return oneColor;
	}

	public void setOneColor(String oneColor) {
		this.oneColor = oneColor;
	}

	public String getTwoColor() {
		return twoColor;
	}

	public void setTwoColor(String twoColor) {
		this.twoColor = twoColor;
	}

	public String getThreeColor() {
		return threeColor;
	}

	public void setThreeColor(String threeColor) {
		this.threeColor = threeColor;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getTopview() {
		return topview;
	}

	public void setTopview(int topview) {
		this.topview = topview;
	}

	public int getOperaview() {
		return operaview;
	}

	public void setOperaview(int operaview) {
		this.operaview = operaview;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getPackege() {
		return packege;
	}

	public void setPackege(String packege) {
		this.packege = packege;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public long getLastLocalFileSize() {
		return lastLocalFileSize;
	}

	public void setLastLocalFileSize(long lastLocalFileSize) {
		this.lastLocalFileSize = lastLocalFileSize;
	}

	public long getRemoteFileSize() {
		return remoteFileSize;
	}

	public void setRemoteFileSize(long remoteFileSize) {
		this.remoteFileSize = remoteFileSize;
	}

	public long getDownloadSpeed() {
		return downloadSpeed;
	}

	public void setDownloadSpeed(long downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public int getDownload_install() {
		return download_install;
	}

	public void setDownload_install(int download_install) {
		this.download_install = download_install;
	}

	public int getDownload_state() {
		return download_state;
	}

	public void setDownload_state(int download_state) {
		this.download_state = download_state;
	}

	public String getLocalapkurl() {
		return localapkurl;
	}

	public void setLocalapkurl(String localapkurl) {
		this.localapkurl = localapkurl;
	}

	/**
	 * Derives the percentage from the byte counts when both are non-zero; otherwise it falls back
	 * to the stored progress, which also avoids dividing by zero. For example, localFileSize 512
	 * and remoteFileSize 2048 give 512 * 100 / 2048 = 25.
	 */
	public int getProgress() {
		if (localFileSize == 0 || remoteFileSize == 0) {
			return progress;
		} else {
			// The multiplication happens in long before the division, so the integer division
			// keeps the percentage instead of truncating it to 0.
			return (int) (localFileSize * 100 / remoteFileSize);
		}
	}

	/**
	 * The stored value is read back only while localFileSize or remoteFileSize is 0.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDownwhile() {
		return downwhile;
	}

	public void setDownwhile(int downwhile) {
		this.downwhile = downwhile;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Leaves every field at its default, so id is 0 and both file sizes are 0 until they are set.
	 */
	public AppInfoVO() {
	}

	private AppInfoVO(Parcel in) {
		ads = in.readArrayList(ADBean.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel content carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Android requires a static CREATOR to rebuild a Parcelable; createFromParcel delegates to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<AppInfoVO> CREATOR = new Parcelable.Creator<AppInfoVO>() {
		@Override
		public AppInfoVO createFromParcel(Parcel in) {
			return new AppInfoVO(in);
		}

		@Override
		public AppInfoVO[] newArray(int size) {
			// Returns an array of the requested size whose elements are all null.
			return new AppInfoVO[size];
		}
	};

}
