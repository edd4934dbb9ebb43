/*
 * Keeps a per-id click counter in the guanggao table through one lazily created instance and a
 * static DbUtils handle. insertGg looks up the row for an id and raises its clicknum by one. If
 * there is no row, the cursor is null or any step throws, it saves a new row with count 1. findAll
 * and deletAll read or clear the whole table.
 */
package com.zc.jxcrtech.android.appmarket.db;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.zc.jxcrtech.android.appmarket.db.bean.Guanggao;

import java.util.ArrayList;
import java.util.List;

import zc.android.utils.base.BaseConstans;

public class GuanggaoDb {
	static GuanggaoDb guanggaoDb = null;
	static DbUtils dbUtils = null;

	private GuanggaoDb() {

	}

	/**
	 * The context is used only by the call that first creates dbUtils; later calls return the same
	 * objects.
	 */
	public static GuanggaoDb getInstance(Context context) {
		if (guanggaoDb == null) {
			guanggaoDb = new GuanggaoDb();
		}

		if (dbUtils == null) {
			dbUtils = DbUtils.create(context, context.getCacheDir()
					.getAbsolutePath(), BaseConstans.DB_NAME, 2, null);
		}

		return guanggaoDb;

	}

	/**
	 * A null or empty id is ignored without touching the table.
	 */
	public void insertGg(String guangaoid) {// insert|update
		if (guangaoid == null || "".equals(guangaoid)) {
			return;
		}

		if (dbUtils == null) {
			return;
		}
		// 查询
		try {
			Cursor cursor = dbUtils
					.execQuery(new SqlInfo("select * from guanggao where guanggaoid=?",
							guangaoid));

			if (cursor != null) {
				// update
				if (cursor.moveToNext()) {
					// A stored clicknum of 4 is written back as 5.
					int clicknum = cursor.getInt(cursor
							.getColumnIndex("clicknum"));

					clicknum = clicknum + 1;

					// The id is bound as a query parameter, while the new count is concatenated
					// into the SQL text.
					dbUtils.execNonQuery(new SqlInfo("update  guanggao set  clicknum ="
							+ clicknum + "  where guanggaoid=? ", guangaoid));

				} else {
					// insert

					Guanggao gg = new Guanggao();
					gg.clicknum = 1;
					gg.guanggaoid = guangaoid;
					dbUtils.save(gg);

				}
				cursor.close();

			} else {
				// insert

				Guanggao gg = new Guanggao();
				gg.clicknum = 1;
				gg.guanggaoid = guangaoid;
				dbUtils.save(gg);

			}

		} catch (Exception e) {
			// Any failure in the read or update path falls back to inserting a fresh row with
			// count 1.
			try {

				Guanggao gg = new Guanggao();
				gg.clicknum = 1;
				gg.guanggaoid = guangaoid;
				dbUtils.save(gg);

			} catch (Exception e1) {
			}

		}

	}

	/**
	 * Returns the empty list if the read throws; dbUtils must already exist, so getInstance comes
	 * first.
	 */
	public List<Guanggao> findAll() {
		List<Guanggao> list = new ArrayList<Guanggao>();
		try {
			list = dbUtils.findAll(Guanggao.class);
		} catch (Exception e) {

		}
		return list;
	}

	public void deletAll() {
		if (dbUtils == null) {
			return;
		}
		try {
			dbUtils.execNonQuery("delete from guanggao");
		} catch (Exception e) {

		}
	}
}
