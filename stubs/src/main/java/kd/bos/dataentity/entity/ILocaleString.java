/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
