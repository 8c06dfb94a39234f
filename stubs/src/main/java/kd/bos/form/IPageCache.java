/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
