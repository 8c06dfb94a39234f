/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** Gives the text itself: this stand-in has no translations. */
    public static String loadKDString(String text, String key, String project) {
        return text;
    }
}
