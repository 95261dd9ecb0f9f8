// Small replacement for the lidroid ViewUtils (a stand-in written from its callers): binds the
// activity's @ViewInject fields and @OnItemClick methods by reflection. Injecting twice only
// binds the same views again.
package com.lidroid;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xview.annotation.ViewInject;
import com.lidroid.xview.annotation.event.OnItemClick;

public class ViewUtils {

	public static void inject(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject inject = f.getAnnotation(ViewInject.class);
				if (inject != null) {
					View view = activity.findViewById(inject.value());
					try {
						f.setAccessible(true);
						f.set(activity, view);
					} catch (Exception e) {
						throw new RuntimeException("ViewInject " + f + " <- " + view, e);
					}
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				OnItemClick click = m.getAnnotation(OnItemClick.class);
				if (click == null) {
					continue;
				}
				m.setAccessible(true);
				for (int id : click.value()) {
					View view = activity.findViewById(id);
					if (view instanceof AdapterView) {
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								invoke(m, activity, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	private static void invoke(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
