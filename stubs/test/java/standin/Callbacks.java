/*
 * Part of the native-engine stand-ins: calls the Java callbacks (protected methods) that the
 * native libraries call on the objects they serve.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class Callbacks {

    static void call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only, where JNI finds a method by name and
                // full signature.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        m.invoke(target, args);
                        return;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no callback " + name);
    }
}
