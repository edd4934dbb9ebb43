// 替代 xUtils 2 (com.lidroid.xutils) 的 WhereBuilder：拼 WHERE 条件，值作为参数绑定。
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * xUtils 2 inlines values into the SQL its toString returns; this stub keeps them as bind args in
 * getArgs, and its toString is Object's.
 */
public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName).append(' ');
		if ("in".equalsIgnoreCase(op) || "not in".equalsIgnoreCase(op)) {
			// 值可以是数组（含 int[]）或 Iterable
			List<Object> items = new ArrayList<Object>();
			if (value != null && value.getClass().isArray()) {
				for (int i = 0; i < Array.getLength(value); i++) {
					items.add(Array.get(value, i));
				}
			} else if (value instanceof Iterable) {
				for (Object o : (Iterable<?>) value) {
					items.add(o);
				}
			}
			sql.append(op.toUpperCase()).append(" (");
			for (int i = 0; i < items.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(items.get(i));
			}
			sql.append(')');
		} else if (value == null) {
			sql.append("=".equals(op) ? "IS NULL" : "IS NOT NULL");
		} else {
			sql.append(op).append(" ?");
			args.add(value);
		}
		return this;
	}

	public String toSql() {
		return sql.toString();
	}

	public List<Object> getArgs() {
		return args;
	}
}
