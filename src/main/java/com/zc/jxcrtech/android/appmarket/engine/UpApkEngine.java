/*
 * Uploads a reported app's APK in 512 KB chunks and keeps the progress in the upapk table.
 * uploadFile either saves a new row or loads the row for filePath, then uploadPart copies the
 * current chunk to a cache file and posts it. On success, the main-thread handler bumps finishnum
 * and either deletes the row after the last chunk or saves it and queues the next chunk. Chunks
 * are therefore sent strictly one after another, and a failed answer leaves the row in place for a
 * later resume.
 */
package com.zc.jxcrtech.android.appmarket.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zc.jxcrtech.android.appmarket.beans.UpApkBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import zc.android.utils.base.BaseConstans;
import zc.android.utils.base.BaseReq;
import zc.android.utils.base.BaseResp;
import zc.android.utils.enums.AppMarketUriEnum;
import zc.android.utils.http.Params;
import zc.android.utils.http.RequestUtil;
import zc.android.utils.threads.AbsEngine;
import zc.android.utils.threads.TaskExecutor;

/**
 * 举报应用安装包分块上传，进度存在UpApkBean表中，传完删除记录
 */
public class UpApkEngine {

	/** 每块512KB */
	private static final int PART_SIZE = 512 * 1024;

	/** 上传参数：文件名、文件大小、本块序号(已传块数)、总块数 */
	static class UpApkReq extends BaseReq {
		private static final long serialVersionUID = 1L;
		String filename;
		long filesize;
		int finishnum;
		int totalnum;
	}

	/**
	 * finishNum为-1时新建任务，否则从记录的进度续传
	 */
	public static void uploadFile(Context context, String fileName, long fileSize,
			String filePath, int finishNum, int totalNum) {
		DbUtils dbUtils = DbUtils.create(context, context.getCacheDir().getAbsolutePath(),
				BaseConstans.DB_NAME, 2, null);
		UpApkBean bean;
		try {
			if (finishNum < 0) {
				bean = new UpApkBean();
				bean.setFilename(fileName);
				bean.setFilesize(fileSize);
				bean.setFilepath(filePath);
				// Rounds up: a 1,300,000-byte file gives (1300000 + 524287) / 524288 = 3 chunks.
				bean.setTotalnum((int) ((fileSize + PART_SIZE - 1) / PART_SIZE));
				dbUtils.save(bean);
			} else {
				// Resuming reads the saved progress from the row with this filepath, so the path
				// must match the one stored when the task began.
				bean = dbUtils.findFirst(Selector.from(UpApkBean.class).where("filepath", "=", filePath));
			}
		} catch (DbException e) {
			return;
		}
		uploadPart(context, dbUtils, bean);
	}

	private static void uploadPart(final Context context, final DbUtils dbUtils, final UpApkBean bean) {
		// The chunk is staged in the internal cache dir under the file's name and deleted once the
		// server answers.
		final File part = new File(context.getCacheDir(), bean.getFilename());
		long offset = (long) bean.getFinishnum() * PART_SIZE;
		try {
			// The last chunk is shorter. For the 1,300,000-byte file, chunk 2 starts at 1,048,576
			// and reads 251,424 bytes.
			byte[] buf = new byte[(int) Math.min(PART_SIZE, bean.getFilesize() - offset)];
			RandomAccessFile in = new RandomAccessFile(bean.getFilepath(), "r");
			in.seek(offset);
			in.readFully(buf);
			in.close();
			FileOutputStream out = new FileOutputStream(part);
			out.write(buf);
			out.close();
		} catch (IOException e) {
			// 安装包已不在，放弃该任务
			delete(dbUtils, bean);
			return;
		}
		UpApkReq req = new UpApkReq();
		req.filename = bean.getFilename();
		req.filesize = bean.getFilesize();
		req.finishnum = bean.getFinishnum();
		req.totalnum = bean.getTotalnum();
		Params p = new Params();
		p.setContext(context);
		p.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				part.delete();
				// 失败时保留进度，由WorkService的定时任务在WiFi下续传
				if (!((BaseResp) msg.obj).isPass()) {
					return;
				}
				// finishnum counts the chunks the server has accepted, and is also the index of
				// the next chunk to send.
				bean.setFinishnum(bean.getFinishnum() + 1);
				if (bean.getFinishnum() >= bean.getTotalnum()) {
					delete(dbUtils, bean);
					return;
				}
				try {
					dbUtils.saveOrUpdate(bean);
				} catch (DbException e) {
				}
				TaskExecutor.taskAsyn(new AbsEngine() {
					@Override
					public void runs() {
						uploadPart(context, dbUtils, bean);
					}
				});
			}
		});
		p.setUriEnum(AppMarketUriEnum.AC_UPLOAD_APK);
		p.setReq(req);
		p.setClassz(BaseResp.class);
		RequestUtil.getPostResult(p, part, false);
	}

	/**
	 * Removes every row with this file path; database errors are ignored.
	 */
	private static void delete(DbUtils dbUtils, UpApkBean bean) {
		try {
			dbUtils.delete(UpApkBean.class, WhereBuilder.b("filepath", "=", bean.getFilepath()));
		} catch (DbException e) {
		}
	}
}
