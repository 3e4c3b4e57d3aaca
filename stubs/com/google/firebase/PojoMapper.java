// Stand-in helper shared by the Firebase stand-ins (Realtime Database, Firestore): converts Java objects
// to plain data (Map/List/Long/Double/Boolean/String) by bean getters, setters and public fields, and back.
package com.google.firebase;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns objects into plain maps and lists by reading bean getters and public fields. It turns them
 * back by calling the class's no-argument constructor, even a private one, and then a setter or
 * field for each key. Keys with no matching property are skipped.
 */
public final class PojoMapper {
    private PojoMapper() {
    }

    /** A Java value as plain data: maps, lists, Long, Double, Boolean and String. */
    public static Object toPlain(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Float || o instanceof Double) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        // Characters become one-letter strings here, whereas Firebase refuses to serialize them.
        if (o instanceof Character) return o.toString();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            // Keys that are not strings are turned into strings here, where Firebase throws for
            // maps with non-string keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
            return m;
        }
        List<Object> list = new ArrayList<>();
        if (o instanceof Collection) {
            for (Object x : (Collection<?>) o) list.add(toPlain(x));
            return list;
        }
        // Arrays become lists here, while Firebase rejects arrays and asks for lists.
        if (o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) list.add(toPlain(Array.get(o, i)));
            return list;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Member> p : properties(o.getClass(), true).entrySet()) {
                Member mb = p.getValue();
                m.put(p.getKey(), toPlain(mb instanceof Method ? ((Method) mb).invoke(o) : ((Field) mb).get(o)));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + o.getClass().getName(), e);
        }
        return m;
    }

    /** Plain data as an instance of the given class (null stays null). */
    @SuppressWarnings("unchecked")
    public static <T> T toObject(Object plain, Class<T> cls) {
        return (T) convert(plain, cls);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type) {
        Class<?> c = raw(type);
        if (v == null) {
            if (!c.isPrimitive()) return null;
            if (c == boolean.class) return false;
            v = 0L;
        }
        if (c == Object.class) return v;
        if (c == String.class) return v.toString();
        if (c == boolean.class || c == Boolean.class) return v;
        if (c == int.class || c == Integer.class) return ((Number) v).intValue();
        if (c == long.class || c == Long.class) return ((Number) v).longValue();
        if (c == double.class || c == Double.class) return ((Number) v).doubleValue();
        if (c == float.class || c == Float.class) return ((Number) v).floatValue();
        if (c == short.class || c == Short.class) return ((Number) v).shortValue();
        if (c == byte.class || c == Byte.class) return ((Number) v).byteValue();
        if (c.isEnum()) return Enum.valueOf((Class) c, v.toString());
        if (Map.class.isAssignableFrom(c)) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), convert(e.getValue(), typeArg(type, 1)));
            return m;
        }
        if (Collection.class.isAssignableFrom(c)) {
            List<Object> l = new ArrayList<>();
            for (Object x : v instanceof Map ? ((Map<?, ?>) v).values() : (Collection<?>) v) l.add(convert(x, typeArg(type, 0)));
            return l;
        }
        if (!(v instanceof Map)) return v;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object o = ctor.newInstance();
            Map<String, Member> props = properties(c, false);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Member mb = props.get(String.valueOf(e.getKey()));
                if (mb instanceof Method) ((Method) mb).invoke(o, convert(e.getValue(), ((Method) mb).getGenericParameterTypes()[0]));
                else if (mb != null) ((Field) mb).set(o, convert(e.getValue(), ((Field) mb).getGenericType()));
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + c.getName(), e);
        }
    }

    /** Property name -> getter or field (read), or setter or field (write); accessors win over fields. */
    private static Map<String, Member> properties(Class<?> c, boolean read) {
        Map<String, Member> props = new LinkedHashMap<>();
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !(!read && Modifier.isFinal(mod)) && !excluded(f))
                props.put(f.getName(), f);
        }
        for (Method m : c.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) || excluded(m) || m.getDeclaringClass() == Object.class) continue;
            String n = m.getName();
            if (read && m.getParameterCount() == 0 && n.startsWith("get") && n.length() > 3 && m.getReturnType() != void.class)
                props.put(decap(n.substring(3)), m);
            else if (read && m.getParameterCount() == 0 && n.startsWith("is") && n.length() > 2
                    && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
                props.put(decap(n.substring(2)), m);
            else if (!read && m.getParameterCount() == 1 && n.startsWith("set") && n.length() > 3)
                props.put(decap(n.substring(3)), m);
        }
        return props;
    }

    /**
     * Only an annotation named Exclude is honoured, so PropertyName and Firebase's other mapping
     * annotations have no effect: each property is named only after its getter, setter or field.
     */
    private static boolean excluded(AnnotatedElement e) {
        for (Annotation a : e.getAnnotations())
            if (a.annotationType().getSimpleName().equals("Exclude")) return true;
        return false;
    }

    private static String decap(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static Class<?> raw(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return raw(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return raw(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }
}
