/* Stand-in for the platform class of the same name: plain and in memory, only what this project calls. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;

public class BusinessDataServiceHelper {
    /** Records by entity name, then by the text of their "id". */
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();

    /** Stores records, as a save on the platform would; the example and tests fill the store this way. */
    public static void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            STORE.computeIfAbsent(record.getDataEntityType().getName(), name -> new HashMap<>()).put(record.getString("id"), record);
        }
    }

    /** The stored records of that entity with those ids, in the order of the ids; unknown ids are skipped. */
    public static DynamicObject[] load(Object[] pks, IDataEntityType type) {
        Map<String, DynamicObject> records = STORE.getOrDefault(type.getName(), new HashMap<>());
        List<DynamicObject> found = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = records.get(String.valueOf(pk));
            if (record != null) {
                found.add(record);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }
}
