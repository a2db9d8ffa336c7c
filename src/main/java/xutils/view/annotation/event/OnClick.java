/*
 * Retained at runtime because ViewUtils reads it by reflection, and one method may list several
 * ids.
 */
package xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件注解：方法参数为 (View)，value 为要绑定的控件 id
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
