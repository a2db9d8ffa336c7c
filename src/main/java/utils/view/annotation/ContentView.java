/*
 * Class-level annotation kept at run time, so reflection can read its single layout resource id.
 */
package utils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * activity(activity,fragment,view),
 * 设置view,替换setContentView()
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
	int value();
}
