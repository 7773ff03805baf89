// Stand-in for the outside library class anywheresoftware.b4j.object.JavaObject: calls constructors,
// methods and fields by reflection, choosing the member whose parameters fit the arguments.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.ObjectWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class JavaObject extends AbsObjectWrapper<Object> {

    /** Holds the class itself, so RunMethod calls its static methods. */
    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        return this;
    }

    public JavaObject InitializeNewInstance(String className, Object[] args) throws Exception {
        Class<?> cls = Class.forName(className);
        Object[] a = args == null ? new Object[0] : args;
        for (int pass = 0; pass < 2; pass++) {
            for (Constructor<?> c : cls.getConstructors()) {
                Object[] fit = fit(c.getParameterTypes(), a, pass == 1);
                if (fit != null) {
                    setObject(unwrapInvocation(() -> c.newInstance(fit)));
                    return this;
                }
            }
        }
        throw new RuntimeException("No constructor of " + className + " fits the arguments.");
    }

    public Object RunMethod(String name, Object[] args) throws Exception {
        Object target = getObject();
        Object[] a = args == null ? new Object[0] : args;
        // a class held by InitializeStatic: its static methods first, then those of java.lang.Class
        if (target instanceof Class) {
            Object r = tryRun((Class<?>) target, null, name, a);
            if (r != NOT_FOUND)
                return r;
        }
        Object r = tryRun(target.getClass(), target, name, a);
        if (r == NOT_FOUND)
            throw new RuntimeException("Method " + name + " not found or its parameters do not fit.");
        return r;
    }

    /** The value of a field (also a non-public one) wrapped in a new JavaObject. */
    public JavaObject GetFieldJO(String name) throws Exception {
        Object target = getObject();
        boolean isStatic = target instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                JavaObject jo = new JavaObject();
                jo.setObject(f.get(Modifier.isStatic(f.getModifiers()) ? null : target));
                return jo;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new RuntimeException("Field " + name + " not found.");
    }

    // ---- matching ----

    private static final Object NOT_FOUND = new Object();

    private static Object tryRun(Class<?> cls, Object target, String name, Object[] a) throws Exception {
        ArrayList<Method> candidates = new ArrayList<Method>();
        for (Method m : cls.getMethods())
            if (m.getName().equals(name) && (target != null || Modifier.isStatic(m.getModifiers())))
                candidates.add(m);
        for (Class<?> c = cls; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && !Modifier.isPublic(m.getModifiers())
                        && (target != null || Modifier.isStatic(m.getModifiers())))
                    candidates.add(m);
        for (int pass = 0; pass < 2; pass++) {
            for (Method m : candidates) {
                Object[] fit = fit(m.getParameterTypes(), a, pass == 1);
                if (fit != null) {
                    Method callable = accessible(m);
                    return unwrapInvocation(() -> callable.invoke(target, fit));
                }
            }
        }
        return NOT_FOUND;
    }

    /** A method that can be invoked: the same one from a public type when its class is not public. */
    private static Method accessible(Method m) {
        if (Modifier.isPublic(m.getDeclaringClass().getModifiers()) && Modifier.isPublic(m.getModifiers()))
            return m;
        ArrayList<Class<?>> types = new ArrayList<Class<?>>();
        for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            types.add(c);
            for (Class<?> i : c.getInterfaces())
                types.add(i);
        }
        for (Class<?> t : types) {
            if (!Modifier.isPublic(t.getModifiers()))
                continue;
            try {
                return t.getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                // try the next type
            }
        }
        m.trySetAccessible();
        return m;
    }

    /**
     * The arguments converted for these parameter types, or null when they do not fit. Without
     * convert only boxing and assignment are allowed; with it numbers change type, a String names
     * an enum constant and wrappers give their inner object.
     */
    private static Object[] fit(Class<?>[] params, Object[] args, boolean convert) {
        if (params.length != args.length)
            return null;
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = box(params[i]);
            Object a = args[i];
            if (a == null) {
                if (params[i].isPrimitive())
                    return null;
                out[i] = null;
            } else if (p.isInstance(a)) {
                out[i] = a;
            } else if (!convert) {
                return null;
            } else if (a instanceof ObjectWrapper && p.isInstance(((ObjectWrapper<?>) a).getObject())) {
                out[i] = ((ObjectWrapper<?>) a).getObject();
            } else if (a instanceof Number && Number.class.isAssignableFrom(p)) {
                out[i] = number((Number) a, p);
                if (out[i] == null)
                    return null;
            } else if (a instanceof String && p.isEnum()) {
                out[i] = enumConstant(p, (String) a);
                if (out[i] == null)
                    return null;
            } else {
                return null;
            }
        }
        return out;
    }

    private static Object number(Number n, Class<?> p) {
        if (p == Integer.class)
            return n.intValue();
        if (p == Long.class)
            return n.longValue();
        if (p == Double.class)
            return n.doubleValue();
        if (p == Float.class)
            return n.floatValue();
        if (p == Short.class)
            return n.shortValue();
        if (p == Byte.class)
            return n.byteValue();
        return null;
    }

    private static Object enumConstant(Class<?> p, String name) {
        for (Object c : p.getEnumConstants())
            if (((Enum<?>) c).name().equals(name))
                return c;
        return null;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive())
            return c;
        if (c == int.class)
            return Integer.class;
        if (c == long.class)
            return Long.class;
        if (c == double.class)
            return Double.class;
        if (c == float.class)
            return Float.class;
        if (c == boolean.class)
            return Boolean.class;
        if (c == short.class)
            return Short.class;
        if (c == byte.class)
            return Byte.class;
        if (c == char.class)
            return Character.class;
        return Void.class;
    }

    private interface Call {
        Object call() throws Exception;
    }

    /** Runs the call, throwing the called code's own exception rather than the reflection wrapper. */
    private static Object unwrapInvocation(Call c) throws Exception {
        try {
            return c.call();
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception)
                throw (Exception) t;
            if (t instanceof Error)
                throw (Error) t;
            throw e;
        }
    }
}
