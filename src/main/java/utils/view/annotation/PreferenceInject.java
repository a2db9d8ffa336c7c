/*
 * Field annotation kept at run time, so reflection can read its single string value.
 */
package utils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
	 * PreferenceView
	 *
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PreferenceInject {
	    String value();
	}
