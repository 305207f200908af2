/*
 * Binds one entity name to DataStore queries: fetch by id, fetch the first row matching some
 * filters, fetch all matches as an array, and make a blank row for a named entry of the entity.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 实体数据查询服务
 */
public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * 按主键查询一条数据，没有时返回null
     */
    public DynamicObject queryOne(String selectProperties, Object pk) {
        // Filters on id equal to pk. Any failure or empty result follows the filter overload
        // below.
        return queryOne(selectProperties, new QFilter[] {new QFilter("id", "=", pk)});
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entityName, selectProperties, filters);
        // Returns the first row in the order DataStore gives them, or null when nothing matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return DataStore.query(entityName, selectProperties, filters).toArray(new DynamicObject[0]);
    }

    /**
     * 生成单据体或子单据体的空行
     */
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        // entryName must be a key of the main entity's getAllEntities map, that is, the name of
        // one of its entries or sub-entries.
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName).getAllEntities().get(entryName));
    }
}
