/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
