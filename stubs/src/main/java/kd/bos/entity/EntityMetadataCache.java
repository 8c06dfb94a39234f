/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class EntityMetadataCache {
    public static IDataEntityType getDataEntityType(String name) {
        return () -> name;
    }
}
