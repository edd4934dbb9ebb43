// 替代 xUtils 2 (com.lidroid.xutils) 的同名注解；据调用方写成。
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 表名；不加时用类全名（点换成下划线） */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/**
	 * Lacks xUtils 2's execAfterTableCreated() member.
	 */
	String name();
}
