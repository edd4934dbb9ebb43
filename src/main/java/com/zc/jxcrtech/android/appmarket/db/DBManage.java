/*
 * Wraps one xUtils DbUtils handle with lookup, count, save and delete helpers over the AppInfoVO,
 * AllApp and TempApp tables. Each helper catches DbException and discards it, so callers get a
 * fallback value (false, a blank object, an empty list or zero) instead of an error. The
 * temp-table methods work as a sequence: saveTempApp adds rows, updateTempApp flags them all as
 * uploaded, and deleteTempApp removes the flagged rows of type 4.
 */
package com.zc.jxcrtech.android.appmarket.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.zc.jxcrtech.android.appmarket.beans.AppInfoVO;
import com.zc.jxcrtech.android.appmarket.db.bean.AllApp;
import com.zc.jxcrtech.android.appmarket.db.bean.TempApp;

import java.util.ArrayList;
import java.util.List;

import zc.android.utils.base.BaseConstans;

public class DBManage {
	/**
	 * Set once by the constructor and shared by every helper below.
	 */
	private DbUtils utils;

	/**
	 * Uses the app cache directory and the shared BaseConstans.DB_NAME file name.
	 */
	public DBManage(Context mContext) {
		this(mContext, mContext.getCacheDir().getAbsolutePath(),
				BaseConstans.DB_NAME);
	}

	/**
	 * Keeps the cache directory but takes a caller-chosen database name.
	 */
	public DBManage(Context mContext, String namePath) {
		this(mContext, mContext.getCacheDir().getAbsolutePath(), namePath);
	}

	/**
	 * The store lives under path + "_sql" at schema version 2; the upgrade listener only logs, so
	 * a version change runs no migration.
	 */
	public DBManage(Context mContext, String path, String namePath) {
		utils = DbUtils.create(mContext, path + "_sql", namePath,

				2, new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils dbs, int oldVersion,
							int newVersion) {
						LogUtils.i("数据库更新了");
					}
				});
	}

	/**
	 * True only when the first AllApp row with this packege has state 1; a missing row or a
	 * DbException gives false.
	 */
	public boolean isInstall(String packege) {
		AllApp app = null;
		boolean isinstall = false;
		try {
			app = utils.findFirst(Selector.from(AllApp.class).where("packege",
					"=", packege));
			if (app != null) {
				isinstall = app.state == 1;
			}
		} catch (DbException e) {

		}
		return isinstall;
	}

	/** 查询临时表中是否有该应用 */
	public boolean isTemp(String packagename) {
		TempApp app = null;
		// Starts true and is cleared only when no row comes back; a DbException leaves app null,
		// so that case also answers false.
		boolean istemp = true;
		try {
			app = utils.findFirst(Selector.from(TempApp.class).where(
					"packagename", "=", packagename));
		} catch (DbException e) {
		}
		if (app == null) {
			istemp = false;
		}
		return istemp;
	}

	/** 保存应用信息到临时表 */
	public void saveTempApp(int app_id, String packagename, int type) {
		try {
			// Each call adds a new row stamped with the current epoch millis; isupload is not set
			// here.
			TempApp app = new TempApp();
			app.app_id = app_id;
			app.packege = packagename;
			app.type = type;
			app.date = System.currentTimeMillis();
			utils.save(app);
		} catch (DbException e) {
		}
	}

	/** 将临时表中的应用标记为已上传 */
	public void updateTempApp() {
		try {
			// Flags every tempapp row, not only rows saved since the last call.
			utils.execNonQuery("update tempapp set  isupload=1");
		} catch (DbException e) {
		}
	}

	/** 删除上传过的应用数据 */
	public void deleteTempApp() {
		try {
			// Only rows that are both uploaded and of type 4 are removed; other types stay even
			// after upload.
			WhereBuilder wb = WhereBuilder.b("isupload", "=", 1).and("type",
					"=", 4);
			utils.delete(TempApp.class, wb);
		} catch (DbException e) {
		}
	}

	/**
	 * 通过ID查询APP数据
	 */
	public AppInfoVO findById(int id) {
		AppInfoVO vo = null;
		try {
			vo = utils.findById(AppInfoVO.class, id);
		} catch (DbException e) {
		}
		// Returns a blank AppInfoVO on a miss or an error, so a null check cannot detect "not
		// found".
		if (vo == null) {
			vo = new AppInfoVO();
		}
		return vo;
	}

	public AppInfoVO findByPackageName(String packgename) {
		AppInfoVO vo = null;
		try {
			vo = utils.findFirst(Selector.from(AppInfoVO.class).where("packege",
					"=", packgename));
		} catch (DbException e) {
		}
		if (vo == null) {
			vo = new AppInfoVO();
		}
		return vo;
	}

	/**
	 * Matches any download_state in the array; for example {3, 4, 5} selects downloading, paused
	 * and waiting apps. On error the empty list is returned.
	 */
	public ArrayList<AppInfoVO> findAllByState(int[] state) {
		ArrayList<AppInfoVO> aiList = new ArrayList<AppInfoVO>();
		Selector select = Selector.from(AppInfoVO.class).where(
				"download_state", "in", state);
		try {
			aiList = (ArrayList<AppInfoVO>) utils.findAll(select);
		} catch (DbException e) {

		}
		return aiList;
	}

	public ArrayList<AppInfoVO> findAllByInstall(int[] state) {
		ArrayList<AppInfoVO> aiList = new ArrayList<AppInfoVO>();
		Selector select = Selector.from(AppInfoVO.class).where(
				"download_install", "in", state);
		try {
			aiList = (ArrayList<AppInfoVO>) utils.findAll(select);
		} catch (DbException e) {
		}
		return aiList;
	}

	/**
	 * Both IN conditions are ANDed, so a row must match one value from each array.
	 */
	public ArrayList<AppInfoVO> findAllByInstallAndState(int[] install,
			int[] state) {
		ArrayList<AppInfoVO> aiList = new ArrayList<AppInfoVO>();
		Selector select = Selector.from(AppInfoVO.class)
				.where("download_install", "in", install)
				.and("download_state", "in", state);
		try {
			aiList = (ArrayList<AppInfoVO>) utils.findAll(select);
		} catch (DbException e) {
		}
		return aiList;
	}

	/**
	 * On error the initial empty list is returned.
	 */
	public ArrayList<AppInfoVO> findAll() {
		List<AppInfoVO> aiList = new ArrayList<AppInfoVO>();
		try {
			aiList = utils.findAll(AppInfoVO.class);
		} catch (DbException e) {
		}
		return (ArrayList<AppInfoVO>) aiList;
	}

	public ArrayList<AllApp> findAllApp() {
		List<AllApp> aiList = new ArrayList<AllApp>();
		try {
			aiList = utils.findAll(AllApp.class);
		} catch (DbException e) {
		}
		return (ArrayList<AllApp>) aiList;
	}

	/**
	 * Deletes by primary key; an absent id is silently ignored like any error.
	 */
	public void delById(int id) {
		try {
			utils.deleteById(AppInfoVO.class, id);
		} catch (DbException e) {
		}
	}

	public void delByPackageName(String packge) {
		try {
			utils.delete(AppInfoVO.class,
					WhereBuilder.b("packege", "=", packge));
		} catch (DbException e) {
		}
	}

	public void saveOrUpdate(AppInfoVO vo) {
		try {
			utils.saveOrUpdate(vo);
		} catch (DbException e) {
		}
	}

	public void saveOrupdateAll(List<AppInfoVO> list) {
		try {
			utils.saveOrUpdateAll(list);
		} catch (DbException e) {
		}
	}

	/** 获取给定几种状态的数量 */
	public int countState(int[] state) {
		// The long count is narrowed to int; an error gives 0.
		Selector select = Selector.from(AppInfoVO.class).where(
				"download_state", "in", state);
		long count = 0;
		try {
			count = utils.count(select);
		} catch (DbException e) {
		}
		return (int) count;
	}

	/** 获取某一种状态的数量 */
	public int countState(int state) {
		Selector select = Selector.from(AppInfoVO.class).where(
				"download_state", "=", state);
		long count = 0;
		try {
			count = utils.count(select);
		} catch (DbException e) {
		}
		return (int) count;
	}

	/** 获取可更新的应用数量 */
	public int countUpdate() {
		// Counts upgradable apps (download_install 2) whose state is 0 through 8. This excludes
		// state 9, so an upgradable app in the ignored state is left out.
		Selector select = Selector.from(AppInfoVO.class).where(
				"download_install", "=", 2)
				.and("download_state", "in", new int[] { 0, 1, 2, 3, 4, 5, 6,
						7, 8 });
		long count = 0;
		try {
			count = utils.count(select);
		} catch (DbException e) {
		}
		return (int) count;
	}
}
