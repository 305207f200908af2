// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.business.dao.factory;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/** The data access of one entity, on the host's data store. */
public class HRBaseDaoFactory {
    private final String entity;

    private HRBaseDaoFactory(String entity) { this.entity = entity; }

    public static HRBaseDaoFactory getInstance(String entity) { return new HRBaseDaoFactory(entity); }

    public DynamicObject[] query(String selectFields, QFilter filter) {
        return DataStore.query(entity, selectFields, filter).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return DataStore.query(entity, selectFields, filter).stream().findFirst().orElse(null);
    }

    /** The rows in stored order; the order by is not applied. */
    public DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.query(entity, selectFields, filters));
        return rows;
    }
}
