/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.logging;

public class LogFactory {
    /** A log that writes each error to standard error. */
    public static Log getLog(Class<?> owner) {
        return error -> System.err.println(owner.getSimpleName() + ": " + error);
    }
}
