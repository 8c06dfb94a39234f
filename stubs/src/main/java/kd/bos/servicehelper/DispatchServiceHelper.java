/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new HashMap<>();

    /** Puts a business service in place, as the platform's deployment would. */
    public static void register(String cloud, String app, String service, Object implementation) {
        SERVICES.put(key(cloud, app, service), implementation);
    }

    /** Calls the registered service's public method of that name that takes as many arguments. */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String key = key(cloud, app, service);
        Object implementation = SERVICES.get(key);
        if (implementation == null) {
            throw new IllegalStateException("No service " + key);
        }
        for (Method candidate : implementation.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                try {
                    return candidate.invoke(implementation, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + method + " with " + args.length + " arguments in " + service);
    }

    private static String key(String cloud, String app, String service) {
        return cloud + "/" + app + "/" + service;
    }
}
