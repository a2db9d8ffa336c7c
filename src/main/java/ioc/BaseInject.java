/*
 * Runtime type annotation carrying two flags, both false unless set, that BaseInjectUtils reads
 * through reflection.
 */
package ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)

@Target({ElementType.TYPE})
public @interface BaseInject {
    public boolean ismain() default false;
    public boolean eventbus() default false;

}
