/*
 * Keeps a per-module click counter in the mokuai table, following the same lazily created
 * singleton pattern as the guanggao counter. insertGg raises clicknum for an existing row. If
 * there is no row, the cursor is null or any step throws, it saves a new row with count 1. findAll
 * and deletAll read or clear the whole table.
 */
package com.zc.jxcrtech.android.appmarket.db;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.zc.jxcrtech.android.appmarket.db.bean.Mokuai;

import java.util.ArrayList;
import java.util.List;

import zc.android.utils.base.BaseConstans;

public class MokuaiDb {
	static MokuaiDb mokuaiDb = null;
	static DbUtils dbUtils = null;

	private MokuaiDb() {

	}

	/**
	 * The context matters only on the call that first creates the static dbUtils.
	 */
	public static MokuaiDb getInstance(Context context) {
		if (mokuaiDb == null) {
			mokuaiDb = new MokuaiDb();
		}

		if (dbUtils == null) {
			dbUtils = DbUtils.create(context, context.getCacheDir()
					.getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
		}

		return mokuaiDb;

	}

	/**
	 * An id of 0 is treated as absent and skipped.
	 */
	public void insertGg(int mokuaiid) {// insert|update
		if (mokuaiid == 0) {
			return;
		}

		if (dbUtils == null) {
			return;
		}
		// 查询
		try {
			// The int id is concatenated straight into the query text.
			Cursor cursor = dbUtils
					.execQuery("select * from mokuai where mokuaiid="
							+ mokuaiid + "");

			if (cursor != null) {
				// update
				if (cursor.moveToNext()) {
					// For example, a stored count of 7 becomes 8 before the update.
					int clicknum = cursor.getInt(cursor
							.getColumnIndex("clicknum"));

					clicknum = clicknum + 1;

					dbUtils.execNonQuery("update  mokuai set  clicknum ="
							+ clicknum + "  where mokuaiid=" + mokuaiid + " ");

				} else {
					// insert

					Mokuai gg = new Mokuai();
					gg.clicknum = 1;
					gg.mokuaiid = mokuaiid;
					dbUtils.save(gg);

				}
				cursor.close();

			} else {
				// insert

				Mokuai gg = new Mokuai();
				gg.clicknum = 1;
				gg.mokuaiid = mokuaiid;
				dbUtils.save(gg);

			}

		} catch (Exception e) {
			// Any exception above results in a new row with count 1 being saved.
			try {

				Mokuai gg = new Mokuai();
				gg.clicknum = 1;
				gg.mokuaiid = mokuaiid;
				dbUtils.save(gg);

			} catch (Exception e1) {
			}

		}

	}

	/**
	 * Falls back to the empty list when the read throws.
	 */
	public List<Mokuai> findAll() {
		List<Mokuai> list = new ArrayList<Mokuai>();
		try {
			list = dbUtils.findAll(Mokuai.class);
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Clears every mokuai row; does nothing if dbUtils was never created.
	 */
	public void deletAll() {
		if (dbUtils == null) {
			return;
		}
		try {
			dbUtils.execNonQuery("delete from mokuai");
		} catch (Exception e) {

		}
	}
}
