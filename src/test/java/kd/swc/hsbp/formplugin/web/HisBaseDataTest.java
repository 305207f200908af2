/*
 * Tests the versioned pages of a t4_grade record and its t4_gradehis versions. register() declares
 * three entity types, saves two currencies and sets request org 7. version() writes a version with
 * entries, sub-entries and currencies, then a grade record pointing to it, and links the version
 * back to that record. Tests open the grade list or bill, or the history list or page, invoke
 * operations, and check the shown-form parameters, notifications and copied data. save and
 * openBill are also used by BlockBaseDataLockTest.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

class HisBaseDataTest {

    static final MainEntityType GRADE = new MainEntityType("t4_grade");
    static final MainEntityType HIS = new MainEntityType("t4_gradehis");
    static final MainEntityType CURRENCY = new MainEntityType("t4_currency");
    static DynamicObject cny;
    static DynamicObject usd;

    @BeforeAll
    static void register() {
        CURRENCY.add(new FieldProp("name", "名称"));
        GRADE.add(new FieldProp("name", "名称"), new FieldProp("vid", "版本"), new FieldProp("mvid", "待生效版本"),
            new BooleanProp("ismodify", "变更中"), new FieldProp("bsed", "生效日期"), new FieldProp("bsled", "失效日期"));
        // The combo declares the statuses in the order 1, -2, 0, -1, -5; the history list test
        // expects a different order.
        HIS.add(new FieldProp("name", "名称"), new FieldProp("bo", "主数据"), new FieldProp("sourcevid", "来源版本"),
            new ComboProp("datastatus", "数据状态", "1", "生效中", "-2", "已失效", "0", "待生效", "-1", "已废弃", "-5", "新建"),
            new FieldProp("bsed", "生效日期"), new FieldProp("bsled", "失效日期"), new FieldProp("modifynotes", "变更说明"),
            new FieldProp("prevbsed", "原生效日期"), new FieldProp("prevmodifynotes", "原变更说明"),
            new BasedataProp("currency", "币别", "t4_currency"), new MulBasedataProp("currencies", "币别", "t4_currency"),
            new EntryProp("entryentity", "明细", new FieldProp("amount", "金额"),
                new EntryProp("subentryentity", "子明细", new FieldProp("note", "备注"))));
        List.of(GRADE, HIS, CURRENCY).forEach(EntityMetadataCache::register);
        cny = save(CURRENCY, "name", "人民币");
        usd = save(CURRENCY, "name", "美元");
        // Org 7 is what delete and save later pass as createOrg.
        RequestContext.get().setOrgId(7L);
    }

    /**
     * values are name/value pairs. Only a main entity type is saved, so entry rows come back
     * unsaved and are stored when the version holding them is saved.
     */
    static DynamicObject save(EntityType type, Object... values) {
        DynamicObject obj = new DynamicObject(type);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return type instanceof MainEntityType ? DataStore.save(obj) : obj;
    }

    static FormView openList(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(entity);
        return FormView.open(parameter);
    }

    static FormView openBill(String entity, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entity);
        parameter.setPkId(pkId);
        return FormView.open(parameter);
    }

    /**
     * The newest page shown is the last entry of getShownForms, found by its page id.
     */
    static FormView lastShown(FormView view) {
        List<FormShowParameter> shown = view.getShownForms();
        return (FormView) view.getView(shown.get(shown.size() - 1).getPageId());
    }

    /** A version of a record with two entry rows, the second holding two sub-entry rows. */
    static DynamicObject version(String datastatus) {
        // The version is saved before the grade record so its id can go into vid. It is saved
        // again once bo is known.
        DynamicObject version = new DynamicObject(HIS);
        version.set("name", "一级");
        version.set("datastatus", datastatus);
        version.set("bsed", new Date(0));
        version.set("modifynotes", "初版");
        version.set("currency", cny);
        DynamicObjectCollection entries = version.getDynamicObjectCollection("entryentity");
        EntityType entryType = HIS.getAllEntities().get("entryentity");
        // The seq values 5 and 9 let the version page test show that copied rows are renumbered
        // from 1.
        entries.add(save(entryType, "amount", 10, "seq", 5));
        entries.add(save(entryType, "amount", 20, "seq", 9));
        EntityType subType = HIS.getAllEntities().get("subentryentity");
        entries.get(1).getDynamicObjectCollection("subentryentity").add(save(subType, "note", "a"));
        entries.get(1).getDynamicObjectCollection("subentryentity").add(save(subType, "note", "b"));
        DynamicObject tag = new DynamicObject(((MulBasedataProp) HIS.getProperties().get("currencies")).getItemType());
        tag.set("fbasedataid", usd);
        version.getDynamicObjectCollection("currencies").add(tag);
        DataStore.save(version);
        // With mvid 0 the modify page is built from vid. A pending version in mvid is opened
        // directly instead, as the list test shows.
        DynamicObject record = save(GRADE, "name", "一级", "vid", version.getLong("id"), "mvid", 0L);
        version.set("bo", record.getLong("id"));
        return DataStore.save(version);
    }

    @Test
    void baseDataListOpensHistoryPageAndHistoryListOfOneRecord() {
        DynamicObject version = version("1");
        long boId = version.getLong("bo");
        FormView list = openList("t4_grade");
        ((ListView) list).focus(boId);
        // With one focused record the list opens t4_gradehis in a main new tab, captioned with the
        // record's name and passing boId and the current vid.
        list.invokeOperation("donothing_modifyafteraudit");
        BillShowParameter page = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("t4_gradehis", page.getFormId());
        assertEquals(ShowType.MainNewTabPage, page.getOpenStyle().getShowType());
        assertEquals("一级", page.getCaption());
        assertEquals(list.getPageId(), page.getParentPageId());
        assertEquals(String.valueOf(boId), page.getCustomParam("boId"));
        assertEquals(version.getString("id"), page.getCustomParam("vid"));

        // Once mvid points to a pending -5 version, the same operation opens that version by
        // primary key.
        DynamicObject pending = save(HIS, "bo", boId, "datastatus", "-5");
        DynamicObject record = DataStore.load("t4_grade", boId);
        record.set("mvid", pending.getLong("id"));
        DataStore.save(record);
        list.invokeOperation("donothing_modifyafteraudit");
        assertEquals(pending.getLong("id"), ((BillShowParameter) list.getShownForms().get(1)).getPkId());
        assertEquals(pending.getLong("id"), lastShown(list).getModel().getDataEntity().getLong("id"));

        list.invokeOperation("viewhis");
        ListShowParameter hisList = (ListShowParameter) list.getShownForms().get(2);
        assertEquals("bos_list", hisList.getFormId());
        assertEquals("t4_gradehis", hisList.getBillFormId());
        // The history list filter accepts versions of this record and rejects a version of another
        // record.
        assertTrue(hisList.getListFilterParameter().getFilter().test(version));
        assertFalse(hisList.getListFilterParameter().getFilter().test(version("1")));
    }

    @Test
    void baseDataListNeedsExactlyOneSelectedRecord() {
        FormView list = openList("t4_grade");
        // With no selection viewhis gives the first tip. With two selected, both operations give
        // their own tip and nothing is opened.
        list.invokeOperation("viewhis");
        ((ListView) list).select(1L, 2L);
        list.invokeOperation("donothing_modifyafteraudit");
        list.invokeOperation("viewhis");
        assertEquals(List.of("tip:请选择要执行的数据。",
            "tip:不可选择多个版本同时进行变更，为了保证变更的准确性，请选择一个历史版本再进行变更。", "tip:请选择一个历史版本再进行操作。"),
            list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());
    }

    @Test
    void baseDataEditCopiesWithoutVersionAndChecksDates() {
        DynamicObject version = version("1");
        FormView edit = openBill("t4_grade", version.getLong("bo"));
        edit.invokeOperation("donothing_modifyafteraudit");
        assertEquals(version.getString("id"), edit.getShownForms().get(0).getCustomParam("vid"));
        edit.invokeOperation("donothing_viewhis");
        assertEquals("t4_gradehis", ((ListShowParameter) edit.getShownForms().get(1)).getBillFormId());

        edit.getModel().setValue("ismodify", true);
        // Copy clears vid, mvid and ismodify but keeps the name, and the model is left unchanged.
        edit.invokeOperation("copy");
        DynamicObject copy = edit.getModel().getDataEntity();
        assertNull(copy.get("vid"));
        assertNull(copy.get("mvid"));
        assertNull(copy.get("ismodify"));
        assertEquals("一级", copy.getString("name"));
        assertFalse(edit.getModel().getDataChanged());

        // Dates are whole days since the epoch, 86,400,000 ms each. Setting bsed equal to bsled
        // (day 10) is rejected and clears bsled, so the start must be strictly earlier. Day 11
        // then passes with no new notification.
        edit.getModel().setValue("bsled", new Date(86_400_000L * 10));
        edit.getModel().setValue("bsed", new Date(86_400_000L * 10));
        assertEquals(List.of("error:生效日期必须早于失效日期"), edit.getNotifications());
        assertNull(edit.getModel().getValue("bsled"));
        edit.getModel().setValue("bsled", new Date(86_400_000L * 11));
        assertEquals(1, edit.getNotifications().size());
    }

    @Test
    void historyListChangesOneVersionAndSortsStatuses() {
        DynamicObject version = version("1");
        FormView list = openList("t4_gradehis");
        // Delete on the history list passes createOrg "7" from the request org and does not cancel
        // the refresh.
        list.invokeOperation("donothing_delete");
        assertEquals("7", list.getLastOperate().getOption().getVariableValue("createOrg"));
        assertFalse(list.getLastOperate().isCancelRefresh());
        // changehis needs exactly one selected version; none or two each give a tip.
        list.invokeOperation("donothing_changehis");
        ((ListView) list).select(1L, 2L);
        list.invokeOperation("donothing_changehis");
        assertEquals(List.of("success:删除成功。", "tip:请选择要执行的数据。", "tip:请选择一个历史版本再进行变更。"), list.getNotifications());

        ((ListView) list).select(version.getLong("id"));
        // An effective version opens a history page with boId, vid, change "true" and entityId,
        // and no pkId, so a new version is built from it.
        list.invokeOperation("donothing_changehis");
        BillShowParameter page = (BillShowParameter) list.getShownForms().get(0);
        assertEquals("t4_gradehis", page.getFormId());
        assertEquals(List.of(version.getString("bo"), version.getString("id"), "true", "t4_gradehis"), List.of(
            page.getCustomParam("boId"), page.getCustomParam("vid"), page.getCustomParam("change"), page.getCustomParam("entityId")));
        assertNull(page.getPkId());
        // A draft (-5) version is opened directly by its pkId, compared here as a string id.
        DynamicObject draft = version("-5");
        ((ListView) list).select(draft.getLong("id"));
        list.invokeOperation("donothing_changehis");
        assertEquals(draft.getString("id"), ((BillShowParameter) list.getShownForms().get(1)).getPkId());

        CommonFilterColumn column = (CommonFilterColumn) ((ListView) list).getCommonFilterColumns().get(0);
        // The common filter column orders the statuses 1, 0, -1, -2, -5 rather than in their
        // declared order.
        assertEquals(List.of("1", "0", "-1", "-2", "-5"), column.getComboItems().stream().map(ComboItem::getValue).toList());
    }

    @Test
    void versionPageCopiesTheSourceVersionAsNew() {
        DynamicObject source = version("1");
        // Opening the version page with only boId and vid creates a new version copied from the
        // source.
        BillShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("t4_gradehis");
        parameter.setCustomParam("boId", source.getString("bo"));
        parameter.setCustomParam("vid", source.getString("id"));
        FormView page = FormView.open(parameter);
        DynamicObject data = page.getModel().getDataEntity();
        // The copy gets status -5, sourcevid set to the source id, the same bo, and the source's
        // modifynotes as prevmodifynotes. prevbsed takes the source's bsed, and bsled is set to
        // 2199-12-31.
        assertEquals(List.of("一级", "-5", source.getLong("id"), source.getLong("bo"), "初版"), List.of(data.getString("name"),
            data.getString("datastatus"), data.getLong("sourcevid"), data.getLong("bo"), data.getString("prevmodifynotes")));
        assertEquals(new Date(0), data.getDate("prevbsed"));
        assertEquals("2199-12-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(data.getDate("bsled")));
        assertEquals(cny.getLong("id"), data.getDynamicObject("currency").getLong("id"));
        assertEquals("美元", data.getDynamicObjectCollection("currencies").get(0).getDynamicObject("fbasedataid").getString("name"));
        DynamicObjectCollection entries = data.getDynamicObjectCollection("entryentity");
        // Entry rows with seq 5 and 9 become 1 and 2, and sub-entry rows also count from 1, while
        // amounts and notes are kept.
        assertEquals(List.of(1, 2), entries.stream().map(e -> e.get("seq")).toList());
        assertEquals(List.of(10, 20), entries.stream().map(e -> e.get("amount")).toList());
        assertEquals(List.of(1, 2), entries.get(1).getDynamicObjectCollection("subentryentity").stream().map(e -> e.get("seq")).toList());
        assertEquals("b", entries.get(1).getDynamicObjectCollection("subentryentity").get(1).getString("note"));
        // The copied rows are flagged as pushed changes, yet the model reports no change.
        assertTrue(entries.get(0).getDataEntityState().isPushChanged());
        assertFalse(page.getModel().getDataChanged());

        // The delete button shows only after the version is saved, and save passes createOrg "7".
        assertFalse(page.isVisible("bar_delete"));
        page.invokeOperation("save");
        assertTrue(page.isVisible("bar_delete"));
        assertEquals("7", page.getLastOperate().getOption().getVariableValue("createOrg"));
        // Confirm change turns the page to VIEW and hides its own button; delete then succeeds.
        page.invokeOperation("donothing_confirmchange");
        assertEquals(OperationStatus.VIEW, page.getStatus());
        assertFalse(page.isVisible("bar_confirmchange"));
        page.invokeOperation("donothing_delete");
        assertEquals(List.of("success:变更成功。", "success:删除成功。"), page.getNotifications());

        // An existing effective version opened by pk shows in VIEW status.
        FormView effective = openBill("t4_gradehis", source.getLong("id"));
        assertEquals(BillOperationStatus.VIEW, ((BillView) effective).getBillStatus());
        assertEquals(OperationStatus.VIEW, effective.getFormShowParameter().getStatus());
    }
}
