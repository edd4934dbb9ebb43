/*
 * Runtime-retained marker for methods, carrying a UserActionEnum action label and an isReport flag
 * that defaults to true.
 */
package zc.android.utils.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import zc.android.utils.enums.UserActionEnum;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
/**
 * 埋点注解
 *
 */
public @interface ActionAnnotation {
    UserActionEnum action();        //行为标签

    boolean isReport()  default true;
}
