// 替代 xUtils 2 (com.lidroid.xutils) 的 DbException：数据库操作失败（受检异常）。
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(Throwable cause) {
		super(cause);
	}
}
