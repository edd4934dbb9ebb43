// 替代 xUtils 2 (com.lidroid.xutils) 的 DbUtils：实体类与 SQLite 表之间的存取，只含调用方用到的方法；
// 建在 android.database.sqlite 上，据调用方写成。
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个库名只有一个实例（第一次 create 定下目录，之后传入的目录不再起作用）。
 * 主键是名为 id 的字段；int/long 的 id 自增，@NoAutoIncrement 时由调用方给出并用 REPLACE 保存。
 * 表不存在时 find* 返回 null、count 返回 0、delete 什么也不做；save* 先建表。
 * 写操作按实例加锁，读直接走 SQLiteDatabase（它自身线程安全）。
 */
public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<String, DbUtils> daos = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

	private final Context appContext;
	private final SQLiteDatabase database;

	private DbUtils(Context context, String dbDir, String dbName) {
		appContext = context.getApplicationContext();
		File dir = new File(dbDir);
		dir.mkdirs();
		database = SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null);
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		return create(context, dbDir, dbName, 1, null);
	}

	public static synchronized DbUtils create(Context context, String dbDir, String dbName,
			int dbVersion, DbUpgradeListener listener) {
		DbUtils dao = daos.get(dbName);
		// 按库名缓存；换了 Application（测试里每个用例一个）才重新打开
		if (dao == null || dao.appContext != context.getApplicationContext()) {
			dao = new DbUtils(context, dbDir, dbName);
			daos.put(dbName, dao);
		}
		int oldVersion = dao.database.getVersion();
		if (oldVersion != dbVersion) {
			if (oldVersion != 0) {
				if (listener != null) {
					listener.onUpgrade(dao, oldVersion, dbVersion);
				} else {
					dao.dropTables();
				}
			}
			dao.database.setVersion(dbVersion);
		}
		return dao;
	}

	private synchronized void dropTables() {
		Cursor c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		for (String name : names) {
			database.execSQL("DROP TABLE \"" + name + "\"");
		}
	}

	// ---------- 表 ----------

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		return tableExists(entity(entityType));
	}

	private boolean tableExists(Entity e) throws DbException {
		Cursor c = query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new Object[] { e.table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	private void createTableIfNotExist(Entity e) throws DbException {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(e.table).append("\" (");
		for (int i = 0; i < e.cols.size(); i++) {
			Col col = e.cols.get(i);
			sb.append(i == 0 ? "" : ", ").append('"').append(col.name).append("\" ").append(col.sqlType);
			if (col == e.id) {
				sb.append(e.auto ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			if (col.field.isAnnotationPresent(NotNull.class)) {
				sb.append(" NOT NULL");
			}
		}
		exec(sb.append(')').toString(), new Object[0]);
	}

	// ---------- 写 ----------

	public synchronized void save(Object entity) throws DbException {
		insert(entity, false);
	}

	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Entity e = entity(entity.getClass());
		if (e.auto) {
			Object id = e.id.get(entity);
			if (id == null || ((Number) id).longValue() == 0) {
				insert(entity, false);
			} else {
				update(e, entity, id);
			}
		} else {
			insert(entity, true);
		}
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		for (Object entity : entities) {
			saveOrUpdate(entity);
		}
	}

	private void insert(Object entity, boolean replace) throws DbException {
		Entity e = entity(entity.getClass());
		createTableIfNotExist(e);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Col col : e.cols) {
			if (col == e.id && e.auto) {
				continue;
			}
			names.append(names.length() == 0 ? "\"" : ", \"").append(col.name).append('"');
			marks.append(marks.length() == 0 ? "?" : ", ?");
			args.add(col.get(entity));
		}
		String sql = (replace ? "REPLACE INTO \"" : "INSERT INTO \"") + e.table
				+ "\" (" + names + ") VALUES (" + marks + ")";
		try {
			SQLiteStatement st = database.compileStatement(sql);
			try {
				bind(st, args.toArray());
				long rowId = st.executeInsert();
				if (e.auto) {
					e.id.set(entity, e.id.field.getType() == long.class || e.id.field.getType() == Long.class
							? (Object) rowId : (Object) (int) rowId);
				}
			} finally {
				st.close();
			}
		} catch (RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	private void update(Entity e, Object entity, Object id) throws DbException {
		StringBuilder sb = new StringBuilder("UPDATE \"").append(e.table).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Col col : e.cols) {
			if (col != e.id) {
				sb.append(args.isEmpty() ? "\"" : ", \"").append(col.name).append("\" = ?");
				args.add(col.get(entity));
			}
		}
		args.add(id);
		exec(sb.append(" WHERE \"").append(e.id.name).append("\" = ?").toString(), args.toArray());
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Entity e = entity(entityType);
		if (tableExists(e)) {
			exec("DELETE FROM \"" + e.table + "\"" + where(whereBuilder),
					whereBuilder == null ? new Object[0] : whereBuilder.getArgs().toArray());
		}
	}

	public synchronized void deleteById(Class<?> entityType, Object idValue) throws DbException {
		Entity e = entity(entityType);
		delete(entityType, WhereBuilder.b(e.id.name, "=", idValue));
	}

	public void execNonQuery(String sql) throws DbException {
		execNonQuery(new SqlInfo(sql));
	}

	public synchronized void execNonQuery(SqlInfo sqlInfo) throws DbException {
		exec(sqlInfo.getSql(), sqlInfo.getBindArgs());
	}

	// ---------- 读 ----------

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** 返回原始 List（ArrayList），调用方自行转型 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List findAll(Selector selector) throws DbException {
		Entity e = entity(selector.getEntityType());
		if (!tableExists(e)) {
			return null;
		}
		WhereBuilder wb = selector.getWhereBuilder();
		Cursor c = query("SELECT * FROM \"" + e.table + "\"" + where(wb),
				wb == null ? new Object[0] : wb.getArgs().toArray());
		List list = new ArrayList();
		try {
			while (c.moveToNext()) {
				list.add(e.read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> list = findAll(selector);
		return list == null || list.isEmpty() ? null : (T) list.get(0);
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Entity e = entity(entityType);
		return findFirst(Selector.from(entityType).where(e.id.name, "=", idValue));
	}

	public long count(Selector selector) throws DbException {
		Entity e = entity(selector.getEntityType());
		if (!tableExists(e)) {
			return 0;
		}
		WhereBuilder wb = selector.getWhereBuilder();
		Cursor c = query("SELECT COUNT(*) FROM \"" + e.table + "\"" + where(wb),
				wb == null ? new Object[0] : wb.getArgs().toArray());
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	public Cursor execQuery(String sql) throws DbException {
		return query(sql, new Object[0]);
	}

	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		return query(sqlInfo.getSql(), sqlInfo.getBindArgs());
	}

	// ---------- SQL 执行 ----------

	private static String where(WhereBuilder wb) {
		return wb == null || wb.toSql().length() == 0 ? "" : " WHERE " + wb.toSql();
	}

	private static void bind(android.database.sqlite.SQLiteProgram program, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			DatabaseUtils.bindObjectToProgram(program, i + 1, args[i]);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			if (args.length == 0) {
				database.execSQL(sql);
			} else {
				database.execSQL(sql, args);
			}
		} catch (RuntimeException ex) {
			throw new DbException(ex);
		}
	}

	/** 参数按类型绑定（数字为整数、boolean 为 1/0），不转成字符串 */
	private Cursor query(String sql, final Object[] args) throws DbException {
		Cursor c = null;
		try {
			c = database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver,
						String editTable, SQLiteQuery query) {
					bind(query, args);
					return new SQLiteCursor(driver, editTable, query);
				}
			}, sql, null, null);
			c.getCount(); // 在这里执行，出错时抛 DbException
			return c;
		} catch (RuntimeException ex) {
			if (c != null) {
				c.close();
			}
			throw new DbException(ex);
		}
	}

	// ---------- 实体映射 ----------

	private static synchronized Entity entity(Class<?> type) throws DbException {
		Entity e = entities.get(type);
		if (e == null) {
			e = new Entity(type);
			entities.put(type, e);
		}
		return e;
	}

	private static final class Entity {
		final Constructor<?> constructor;
		final String table;
		final List<Col> cols = new ArrayList<Col>();
		Col id;
		boolean auto;

		Entity(Class<?> type) throws DbException {
			Table t = type.getAnnotation(Table.class);
			table = t != null ? t.name() : type.getName().replace('.', '_');
			for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					String sqlType = sqlType(f.getType());
					if (sqlType == null || Modifier.isStatic(f.getModifiers())
							|| f.isAnnotationPresent(Transient.class)) {
						continue;
					}
					Col col = new Col(f, sqlType);
					if ("id".equals(f.getName()) && id == null) {
						id = col;
						Class<?> it = f.getType();
						auto = (it == int.class || it == Integer.class || it == long.class || it == Long.class)
								&& !f.isAnnotationPresent(NoAutoIncrement.class);
						cols.add(0, col);
					} else {
						cols.add(col);
					}
				}
			}
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException ex) {
				throw new DbException(ex);
			}
		}

		Object read(Cursor c) throws DbException {
			try {
				Object o = constructor.newInstance();
				for (Col col : cols) {
					int i = c.getColumnIndex(col.name);
					if (i >= 0 && !(c.isNull(i) && col.field.getType().isPrimitive())) {
						col.set(o, col.read(c, i));
					}
				}
				return o;
			} catch (DbException ex) {
				throw ex;
			} catch (Exception ex) {
				throw new DbException(ex);
			}
		}
	}

	private static final List<Class<?>> INTEGERS = Arrays.<Class<?>> asList(int.class, Integer.class,
			long.class, Long.class, boolean.class, Boolean.class);

	/** String 存 TEXT，int/long/boolean 存 INTEGER；其他类型不成列 */
	private static String sqlType(Class<?> t) {
		return t == String.class ? "TEXT" : INTEGERS.contains(t) ? "INTEGER" : null;
	}

	/** 一列：有 getXxx/setXxx 时经由它们，否则直接读写字段 */
	private static final class Col {
		final Field field;
		final String name;
		final String sqlType;
		final Method getter;
		final Method setter;

		Col(Field f, String sqlType) {
			field = f;
			field.setAccessible(true);
			Column c = f.getAnnotation(Column.class);
			name = c != null ? c.column() : f.getName();
			this.sqlType = sqlType;
			String cap = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
			getter = method(f.getDeclaringClass(), "get" + cap);
			setter = method(f.getDeclaringClass(), "set" + cap, f.getType());
		}

		private static Method method(Class<?> k, String name, Class<?>... params) {
			try {
				return k.getMethod(name, params);
			} catch (NoSuchMethodException ex) {
				return null;
			}
		}

		Object get(Object o) throws DbException {
			try {
				return getter != null && getter.getReturnType() == field.getType() ? getter.invoke(o) : field.get(o);
			} catch (Exception ex) {
				throw new DbException(ex);
			}
		}

		void set(Object o, Object v) throws DbException {
			try {
				if (setter != null) {
					setter.invoke(o, v);
				} else {
					field.set(o, v);
				}
			} catch (Exception ex) {
				throw new DbException(ex);
			}
		}

		Object read(Cursor c, int i) {
			Class<?> t = field.getType();
			if (c.isNull(i)) {
				return null;
			} else if (t == String.class) {
				return c.getString(i);
			} else if (t == int.class || t == Integer.class) {
				return c.getInt(i);
			} else if (t == long.class || t == Long.class) {
				return c.getLong(i);
			}
			return c.getInt(i) == 1;
		}
	}
}
