// Stand-in for xUtils 2 (com.lidroid.xutils): fills @ViewInject fields and sets @OnClick methods as click handlers, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        // No @ContentView layout is set here, unlike xUtils 2, whose inject(Activity) calls
        // setContentView for a class marked with it. The activity must set its layout before this
        // call, or every lookup under the decor view finds nothing.
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Looks the ids up under view; an id that is not there leaves its field or handler unset. */
    public static void inject(final Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (c.getName().startsWith("android.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View found = inject == null ? null : view.findViewById(inject.value());
                if (found != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, found);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick.value()) {
                    View target = view.findViewById(id);
                    if (target != null) {
                        target.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    method.invoke(handler, v);
                                } catch (IllegalAccessException e) {
                                    throw new IllegalStateException(e);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause() instanceof RuntimeException
                                            ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
