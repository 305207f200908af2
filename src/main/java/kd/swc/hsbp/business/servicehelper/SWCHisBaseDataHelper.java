/*
 * Supports history versions of base data in two ways. It builds show parameters that open either
 * the list of one record's history versions or a history edit page, and both resolve the history
 * entity through BaseDataHistoryHelper. It also reads entity metadata into plain names and
 * property lists by walking each entity's properties. Entry properties mark sub-entities, and
 * every other property except id counts as a field. copyMulBaseDataField rebuilds a multi-select
 * base data field on one data object from the rows of another.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;

/**
 * 历史基础资料帮助类
 */
public class SWCHisBaseDataHelper {

    /**
     * 基础资料记录的历史版本列表
     */
    public static ListShowParameter getBaseDataHisListShowParemeter(String parentPageId, String entityNumber, Long id) {
        // Opens the generic bos_list form bound to the history entity, filtered on bo equal to the
        // record id, so only that record's versions are listed.
        ListShowParameter showParam = new ListShowParameter();
        showParam.setFormId("bos_list");
        showParam.setBillFormId(BaseDataHistoryHelper.getHistoryEntityModel(entityNumber).getHisEntityNumber());
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(parentPageId);
        showParam.getListFilterParameter().setFilter(new QFilter("bo", "=", id));
        return showParam;
    }

    /**
     * 基础资料记录的历史版本页面：有待生效版本(mvid)时打开该版本，否则以vid为来源新增版本
     */
    public static BillShowParameter getBaseDataHisPageBillShowParameter(String parentPageId, String entityNumber, Long id,
        Long mvid, Long vid, String showName) {
        BillShowParameter showParam = new BaseShowParameter();
        showParam.setFormId(BaseDataHistoryHelper.getHistoryEntityModel(entityNumber).getHisEntityNumber());
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(parentPageId);
        showParam.setCaption(showName);
        // A null mvid and an mvid of 0 both mean there is no pending version. Example: mvid 77
        // opens version 77 in EDIT with no custom params. With mvid 0, id 9 and vid 55, it opens
        // ADDNEW with boId "9" and vid "55". A null vid is passed as the text "null".
        if (mvid != null && mvid != 0L) {
            showParam.setPkId(mvid);
            showParam.setBillStatus(BillOperationStatus.EDIT);
            showParam.setStatus(OperationStatus.EDIT);
        } else {
            showParam.setBillStatus(BillOperationStatus.ADDNEW);
            showParam.setStatus(OperationStatus.ADDNEW);
            showParam.setCustomParam("boId", String.valueOf(id));
            showParam.setCustomParam("vid", String.valueOf(vid));
        }
        return showParam;
    }

    /**
     * 实体的全部属性，含单据体
     */
    public static String getSelectProperties(MainEntityType mainEntityType) {
        // Joins the keys of all top-level properties with commas, including id and entry
        // properties, for use as a select list.
        return String.join(",", mainEntityType.getProperties().keySet());
    }

    /**
     * 实体的字段，不含主键和单据体
     */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType) {
        return getFields(mainEntityType);
    }

    /**
     * 单据体的字段，不含主键和子单据体
     */
    public static List<IDataEntityProperty> getEntityPropeties(MainEntityType mainEntityType, String entryEntity) {
        // entryEntity must be a key of getAllEntities. The fields of that entry exclude id and its
        // own sub-entries.
        return getFields(mainEntityType.getAllEntities().get(entryEntity));
    }

    public static List<String> getEntryEntitys(MainEntityType mainEntityType) {
        // Lists only the entries directly under the main entity, in property order.
        return getEntryNames(mainEntityType);
    }

    /**
     * 单据体 -> 其下的子单据体
     */
    public static Map<String, List<String>> getSubEntryEntitys(MainEntityType mainEntityType) {
        // Entries without sub-entries are left out of the map. LinkedHashMap keeps the entries in
        // property order.
        Map<String, List<String>> subEntryMap = new LinkedHashMap<>();
        for (String entryEntity : getEntryNames(mainEntityType)) {
            List<String> subEntrys = getEntryNames(mainEntityType.getAllEntities().get(entryEntity));
            if (!subEntrys.isEmpty()) {
                subEntryMap.put(entryEntity, subEntrys);
            }
        }
        return subEntryMap;
    }

    /**
     * 实体、单据体、子单据体 -> 其字段名
     */
    public static Map<String, List<String>> getEntityFieldsMap(MainEntityType mainEntityType) {
        Map<String, List<String>> fieldsMap = new LinkedHashMap<>();
        // One list per entity, keyed by the entity's name. Each list holds field names, without id
        // or entry properties, using the same rule as getFields.
        for (EntityType entityType : mainEntityType.getAllEntities().values()) {
            List<String> fields = new ArrayList<>();
            getFields(entityType).forEach(field -> fields.add(field.getName()));
            fieldsMap.put(entityType.getName(), fields);
        }
        return fieldsMap;
    }

    /**
     * 复制多选基础资料字段：目标字段的行换为源字段所引用的基础资料
     */
    public static void copyMulBaseDataField(DynamicObject source, DynamicObject target, String fieldName) {
        // Throws ClassCastException if fieldName on target is not a multi-select base data
        // property.
        MulBasedataProp prop = (MulBasedataProp) target.getDataEntityType().getProperties().get(fieldName);
        DynamicObjectCollection targetRows = target.getDynamicObjectCollection(fieldName);
        // Clearing first makes the target hold exactly the source's references instead of adding
        // to what it had.
        targetRows.clear();
        for (DynamicObject sourceRow : source.getDynamicObjectCollection(fieldName)) {
            // Each new row is built from the target property's item type and copies only
            // fbasedataid. Example: source rows pointing to 甲 and 乙 leave the target with two
            // fresh rows pointing to 甲 and 乙.
            DynamicObject row = new DynamicObject(prop.getItemType());
            row.set("fbasedataid", sourceRow.get("fbasedataid"));
            targetRows.add(row);
        }
    }

    private static List<IDataEntityProperty> getFields(EntityType entityType) {
        List<IDataEntityProperty> fields = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getProperties().values()) {
            // Entry properties and the primary key id are both left out, so only plain fields
            // remain.
            if (!(property instanceof EntryProp) && !"id".equals(property.getName())) {
                fields.add(property);
            }
        }
        return fields;
    }

    private static List<String> getEntryNames(EntityType entityType) {
        // Collects the names of entry properties only, in property order; every other property is
        // ignored.
        List<String> entryNames = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getProperties().values()) {
            if (property instanceof EntryProp) {
                entryNames.add(property.getName());
            }
        }
        return entryNames;
    }
}
