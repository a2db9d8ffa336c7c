/*
 * Wires an Activity from annotations in one call. The layout is set first. Then, for the concrete
 * class and each superclass up to the framework, annotated fields get their views and annotated
 * methods become click listeners, all through reflection. Views are looked up in the activity's
 * current content, so inject only finds what exists at the time of the call.
 */
package utils.view;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import utils.ViewFinder;
import utils.view.annotation.ContentView;
import utils.view.annotation.ViewInject;
import xutils.view.annotation.event.OnClick;

/**
 * 注解注入：@ContentView 设置布局，@ViewInject 查找控件，@OnClick 绑定点击方法。
 * 从当前类向上处理到 android 的类为止，私有字段和方法也会处理；找不到的控件保持 null
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        Class<?> cls = activity.getClass();
        ContentView contentView = cls.getAnnotation(ContentView.class);
        // The layout has to be in place before the lookups below can find views. Without
        // @ContentView, the activity must already have called setContentView.
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // getDeclaredFields and getDeclaredMethods leave out inherited members, so each class
        // level is handled in turn. The walk stops at the first class whose name starts with
        // "android.", so only the app's own hierarchy is scanned.
        while (cls != null && !cls.getName().startsWith("android.")) {
            injectViews(activity, cls);
            injectEvents(activity, cls);
            cls = cls.getSuperclass();
        }
    }

    private static void injectViews(Activity activity, Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject == null) {
                continue;
            }
            // If the id is missing, the field keeps its current value and nothing is thrown.
            View view = ViewFinder.findViewById(activity, viewInject.value());
            if (view != null) {
                field.setAccessible(true);
                try {
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void injectEvents(final Activity activity, Class<?> cls) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Making the method accessible lets private handlers be invoked from the listener.
            method.setAccessible(true);
            // One method may be bound to several ids, and each view that is found gets its own
            // listener. setOnClickListener replaces any listener the view already had.
            for (int id : onClick.value()) {
                View view = ViewFinder.findViewById(activity, id);
                if (view == null) {
                    continue;
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The handler must take exactly one View parameter. Any other
                            // signature makes invoke throw IllegalArgumentException, and it only
                            // does so when the view is clicked.
                            method.invoke(activity, v);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        } catch (InvocationTargetException e) {
                            // The handler's own exception is unwrapped, so the crash reports the
                            // real cause rather than the reflection wrapper.
                            throw new RuntimeException(e.getCause());
                        }
                    }
                });
            }
        }
    }
}
