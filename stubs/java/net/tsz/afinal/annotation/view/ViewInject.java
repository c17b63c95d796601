/*
 * Replacement for the afinal library's @ViewInject annotation (not the original library): written
 * for this project from what its callers use. FinalActivity reads it after setContentView.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在界面的控件字段上: id 为布局中的控件 id, click 为点击时调用的方法名(参数为一个 View)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
