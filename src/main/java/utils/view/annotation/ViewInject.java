/*
 * Field annotation kept at run time that holds a view id and an optional parent id.
 */
package utils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/***
 * view注解，用于关联view的id和属性,替换findViewById()
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();

    /**
     * When omitted, the parent id is 0.
     */
    int parentId() default 0;
}
