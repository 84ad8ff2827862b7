// Stand-in for the afinal library's FinalActivity (not served by any registry): an Activity base that binds @ViewInject fields by reflection, and the static binders used by fragments and holders.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FinalActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjectedView(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjectedView(this);
    }

    /** Binds the @ViewInject fields of the activity to the views of its content. */
    public static void initInjectedView(Activity activity) {
        initInjectedView(activity, activity.getWindow().getDecorView());
    }

    /**
     * Binds the @ViewInject fields of injectedSource (its class and superclasses up to the
     * framework's) to the views found under sourceView, and sets the click handlers they name.
     */
    public static void initInjectedView(Object injectedSource, View sourceView) {
        for (Class<?> c = injectedSource.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = sourceView.findViewById(inject.id());
                field.setAccessible(true);
                try {
                    field.set(injectedSource, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("cannot inject " + field, e);
                }
                if (view != null && inject.click().length() > 0) {
                    view.setOnClickListener(new MethodClickListener(injectedSource, inject.click()));
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    /** Calls the named method (taking a View) of the owner on click. */
    private static class MethodClickListener implements View.OnClickListener {
        private final Object owner;
        private final String methodName;

        MethodClickListener(Object owner, String methodName) {
            this.owner = owner;
            this.methodName = methodName;
        }

        @Override
        public void onClick(View v) {
            Method method = findMethod(owner.getClass(), methodName);
            if (method == null) {
                throw new RuntimeException("no method " + methodName + "(View) in " + owner.getClass().getName());
            }
            try {
                method.invoke(owner, v);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }

        private static Method findMethod(Class<?> c, String name) {
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name, View.class);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            return null;
        }
    }
}
