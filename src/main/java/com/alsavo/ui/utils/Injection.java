package com.alsavo.ui.utils;

import android.view.View;

import com.alsavo.ui.R;

import java.lang.reflect.Field;

/**
 * Fills @InjectByName fields with the views of root whose id names equal the field names; a
 * name that is no id, or an id that root does not hold, leaves the field null.
 */
public class Injection {

    /** The fields that target's own class declares. */
    public static void init(Object target, View root) {
        inject(target, target.getClass(), root);
    }

    /** The fields of target's class and of all its superclasses. */
    public static void init2(Object target, View root) {
        // Walks from the subclass up, stopping before Object. Fields of the same name in different
        // classes are each filled.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            inject(target, c, root);
        }
    }

    private static void inject(Object target, Class<?> c, View root) {
        for (Field field : c.getDeclaredFields()) {
            if (!field.isAnnotationPresent(InjectByName.class)) {
                continue;
            }
            try {
                // The id is looked up by the field's name among the static fields of R.id, hence
                // getInt(null).
                int id = R.id.class.getField(field.getName()).getInt(null);
                // Needed so private fields can be set.
                field.setAccessible(true);
                // findViewById gives null when root holds no view with that id.
                field.set(target, root.findViewById(id));
            } catch (NoSuchFieldException e) {
                // no id of that name
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
