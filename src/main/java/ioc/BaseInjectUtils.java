/*
 * Reads the BaseInject annotation on an activity's or fragment's runtime class and, for each flag
 * that is true, invokes the matching public setter with Boolean true. Both overloads behave the
 * same way, and reflective failures are caught and printed rather than thrown.
 */
package ioc;

import com.cytano.BaseActivity;
import com.cytano.fragment.BaseFragment;

import java.lang.reflect.Method;

public class BaseInjectUtils {
    /**
     * Both setters are looked up with getMethod, so each must be public (an inherited one is found
     * too) and must take a Boolean parameter, not a primitive boolean.
     */
    static final String isRegisterEventBus="setIsRegisterEventBus";
    static final String isMainActivity="setIsMainActivity";

    public static void injectEventBus(BaseActivity activity){
        Class<? extends BaseActivity> clazz=activity.getClass();
        BaseInject inject=clazz.getAnnotation(BaseInject.class);
        if(inject!=null)
        try{
            if(inject.eventbus()){
                // Both lookups share one try block, so if setting the event-bus flag fails, the
                // main-activity setter is skipped as well.
                Method method=clazz.getMethod(isRegisterEventBus, Boolean.class);
                method.setAccessible(true);
                method.invoke(activity,true);
            }if(inject.ismain()){
                Method method=clazz.getMethod(isMainActivity,Boolean.class);
                method.setAccessible(true);
                method.invoke(activity,true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void injectEventBus(BaseFragment fragment){
        Class<? extends BaseFragment> clazz=fragment.getClass();
        BaseInject inject=clazz.getAnnotation(BaseInject.class);
        if(inject!=null)
            try{
                if(inject.eventbus()){
                    Method method=clazz.getMethod(isRegisterEventBus, Boolean.class);
                    method.setAccessible(true);
                    method.invoke(fragment,true);
                }if(inject.ismain()){
                    Method method=clazz.getMethod(isMainActivity,Boolean.class);
                    method.setAccessible(true);
                    method.invoke(fragment,true);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

}
