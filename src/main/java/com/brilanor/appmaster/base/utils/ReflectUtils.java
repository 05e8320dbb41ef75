package com.brilanor.appmaster.base.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads fields, hidden ones included, of an object's class and its superclasses.
 */
public class ReflectUtils {

    /**
     * The field's value, or null when the class has no such field.
     */
    public static Object obtainFieldValue(Object object, String name) {
        // Searches from the object's own class upward. A field in a subclass hides one of the same
        // name in a superclass.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // A field that exists but cannot be read also yields null, as does a field holding
                // null.
                return null;
            }
        }
        return null;
    }

    /**
     * The values of the static int fields whose names start with the prefix.
     */
    public static Integer[] obtainFieldIntValues(Object object, String prefix) {
        List<Integer> values = new ArrayList<>();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
                        && field.getName().startsWith(prefix)) {
                    try {
                        field.setAccessible(true);
                        // Static fields need no instance, so the object only supplies the class to
                        // scan.
                        values.add(field.getInt(null));
                    } catch (Exception e) {
                        Logger.logWarn("ReflectUtils", String.valueOf(e));
                    }
                }
            }
        }
        // The order follows getDeclaredFields, which is unspecified. The array is empty when
        // nothing matches.
        return values.toArray(new Integer[0]);
    }
}
