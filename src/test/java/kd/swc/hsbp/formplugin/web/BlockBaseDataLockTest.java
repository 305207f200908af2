/*
 * Tests the lock a t5_grade bill takes while it is edited after audit; two relation entities are
 * also registered for the history case. open() switches the request user, saves a record and opens
 * its bill, reopen() opens the same record again for another user, and lock() reads the mutex
 * entry of the record. The tests run operations on these views and check toolbar visibility,
 * notifications, form status and whether the lock is held or empty. Users 501 and 502 have names
 * and 503 has an empty one, which changes the wording of the rejection tip.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.list.ListShowParameter;
import kd.bos.mutex.DataMutex;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.user.UserServiceHelper;

class BlockBaseDataLockTest {

    static final MainEntityType GRADE = new MainEntityType("t5_grade");

    @BeforeAll
    static void register() {
        GRADE.add(new FieldProp("name", "名称"), new FieldProp("status", "数据状态"), new BooleanProp("ismodify", "变更中"));
        EntityMetadataCache.register(GRADE);
        MainEntityType entry = new MainEntityType("hsas_empposorgrelentry");
        entry.add(new FieldProp("status", "数据状态"), new BooleanProp("ismodify", "变更中"));
        MainEntityType his = new MainEntityType("hsas_empposorgrelentryhis");
        his.add(new FieldProp("bo", "主数据"), new FieldProp("islastversion", "最新版本"), new FieldProp("datastatus", "数据状态"));
        List.of(entry, his).forEach(EntityMetadataCache::register);
        UserServiceHelper.addUser(501L, "张三");
        UserServiceHelper.addUser(502L, "李四");
        UserServiceHelper.addUser(503L, "");
    }

    /**
     * Sets the request user before saving, so the record and its bill page are made under that
     * user. values are name/value pairs handed to HisBaseDataTest.save.
     */
    static FormView open(String userId, MainEntityType type, Object... values) {
        RequestContext.get().setUserId(userId);
        DynamicObject record = HisBaseDataTest.save(type, values);
        return HisBaseDataTest.openBill(type.getName(), record.getLong("id"));
    }

    static FormView reopen(String userId, FormView view) {
        RequestContext.get().setUserId(userId);
        // Opens a second page on the same entity and primary key, so lock ownership can be
        // compared between pages and users.
        return HisBaseDataTest.openBill(view.getEntityId(), view.getModel().getDataEntity().getPkValue());
    }

    static Map<String, String> lock(FormView view) {
        // The lock is keyed by record id, the "modify" operation key and the entity id. An empty
        // map means no lock is held.
        return DataMutex.create().getLockInfo(view.getModel().getDataEntity().getString("id"), "modify", view.getEntityId());
    }

    @Test
    void toolbarFollowsStatusAndModifyState() {
        // Audited status C with no modify shows modify-after-audit and history and hides save and
        // cancel after audit. Status B hides history. Status A with ismodify true flips the three
        // buttons.
        FormView audited = open("501", GRADE, "status", "C", "ismodify", false);
        assertEquals(List.of(true, false, false, true), List.of(audited.isVisible("advbar_modifyafteraudit"),
            audited.isVisible("advbar_saveafteraudit"), audited.isVisible("advbar_cancelafteraudit"), audited.isVisible("advbar_viewhis")));
        assertFalse(open("501", GRADE, "status", "B", "ismodify", false).isVisible("advbar_viewhis"));
        FormView modifying = open("501", GRADE, "status", "A", "ismodify", true);
        assertEquals(List.of(false, true, true, true), List.of(modifying.isVisible("advbar_modifyafteraudit"),
            modifying.isVisible("advbar_saveafteraudit"), modifying.isVisible("advbar_cancelafteraudit"), modifying.isVisible("advbar_viewhis")));
    }

    @Test
    void modifyAfterAuditTakesTheLockAndOthersAreTurnedAway() {
        FormView mine = open("501", GRADE, "status", "C", "ismodify", false);
        // A successful modify after audit moves the record to status A with ismodify true and puts
        // the form in EDIT. It also passes the page id and base data type "2" as operation
        // variables.
        assertTrue(mine.invokeOperation("modifyafteraudit").isSuccess());
        assertEquals(mine.getPageId(), mine.getLastOperate().getOption().getVariableValue("pageId"));
        assertEquals("2", mine.getLastOperate().getOption().getVariableValue("baseDataType"));
        DynamicObject data = mine.getModel().getDataEntity();
        assertEquals("A", data.getString("status"));
        assertTrue(data.getBoolean("ismodify"));
        assertEquals(OperationStatus.EDIT, mine.getFormShowParameter().getStatus());
        assertTrue(mine.isVisible("advbar_saveafteraudit") && mine.isVisible("advbar_cancelafteraudit"));
        assertEquals(Map.of("userid", "501", "opkey", "modify"), lock(mine));

        // User 502 on a second page is refused both edit and modify after audit, with one tip per
        // attempt naming the holder. The record and toolbar stay in their audited state, and the
        // lock stays with 501.
        FormView theirs = reopen("502", mine);
        assertFalse(theirs.invokeOperation("edit").isSuccess());
        assertFalse(theirs.invokeOperation("modifyafteraudit").isSuccess());
        assertEquals(List.of("tip:张三正在编辑该记录，当前无法进行修改。", "tip:张三正在编辑该记录，当前无法进行修改。"), theirs.getNotifications());
        assertEquals("501", lock(mine).get("userid"));
        assertEquals(List.of("C", false, false), List.of(theirs.getModel().getDataEntity().getString("status"),
            theirs.getModel().getDataEntity().getBoolean("ismodify"), theirs.isVisible("advbar_saveafteraudit")));
        assertNotEquals(OperationStatus.EDIT, theirs.getFormShowParameter().getStatus());

        // When the holder's name is empty, the tip uses a generic wording without a name.
        FormView blank = open("503", GRADE, "status", "C");
        blank.invokeOperation("edit");
        FormView other = reopen("502", blank);
        other.invokeOperation("edit");
        assertEquals(List.of("tip:网络互斥检测出有人正在编辑该记录，当前无法进行修改。"), other.getNotifications());
    }

    @Test
    void refreshInsideModifyKeepsTheLockItFinds() {
        FormView view = open("501", GRADE, "status", "C");
        view.invokeOperation("edit");
        // Modify after audit on the page that already holds the lock from edit fails, yet the lock
        // it finds stays with 501.
        assertFalse(view.invokeOperation("modifyafteraudit").isSuccess());
        assertEquals("501", lock(view).get("userid"));
    }

    @Test
    void cancelOnAPageThatTookNoLockKeepsTheLock() {
        FormView mine = open("501", GRADE, "status", "C");
        mine.invokeOperation("modifyafteraudit");
        // Cancel clicked on a new page of the same user, which took no lock itself, leaves the
        // first page's lock in place, so 502 is still refused.
        reopen("501", mine).itemClick("advtoolbar", "advbar_cancel");
        assertEquals("501", lock(mine).get("userid"));
        assertFalse(reopen("502", mine).invokeOperation("edit").isSuccess());
    }

    @Test
    void cancelSaveAndCloseReleaseTheLock() {
        FormView view = open("501", GRADE, "status", "C");
        view.invokeOperation("modifyafteraudit");
        // Cancel, cancel after audit, save after audit, save and close each release the lock.
        // After close another user can edit and becomes the holder.
        view.itemClick("advtoolbar", "advbar_cancel");
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertTrue(lock(view).isEmpty());

        view.invokeOperation("modifyafteraudit");
        view.itemClick("advtoolbar", "advbar_cancelafteraudit");
        assertTrue(lock(view).isEmpty());
        view.invokeOperation("edit");
        view.invokeOperation("saveafteraudit");
        assertTrue(lock(view).isEmpty());

        view.invokeOperation("edit");
        // Save also keeps the edited name and returns the form to VIEW.
        view.getModel().setValue("name", "二级");
        view.invokeOperation("save");
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals("二级", view.getModel().getDataEntity().getString("name"));
        assertTrue(lock(view).isEmpty());

        view.invokeOperation("edit");
        view.close();
        assertTrue(lock(view).isEmpty());
        FormView next = reopen("502", view);
        assertTrue(next.invokeOperation("edit").isSuccess());
        assertEquals("502", lock(next).get("userid"));
    }

    @Test
    void viewHistoryPassesPersonAndLatestStatusThenReleases() {
        FormView view = open("501", GRADE, "status", "C");
        // The bill's personid custom param is forwarded to the history list, whose bill form id is
        // the entity id followed by "his". For t5_grade no datastatus is passed, and the lock is
        // released.
        view.getFormShowParameter().setCustomParam("personid", "88");
        view.invokeOperation("edit");
        view.invokeOperation("viewhis");
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals(List.of("t5_gradehis", "88"), List.of(list.getBillFormId(), list.getCustomParam("personid")));
        assertFalse(list.getCustomParams().containsKey("datastatus"));
        assertTrue(lock(view).isEmpty());

        MainEntityType entry = EntityMetadataCache.getDataEntityType("hsas_empposorgrelentry");
        FormView relation = open("501", entry, "status", "C");
        // For hsas_empposorgrelentry the list does get a datastatus, -1 while no history row
        // exists.
        relation.invokeOperation("viewhis");
        assertEquals(-1, relation.getShownForms().get(0).getCustomParam("datastatus"));
        long boId = relation.getModel().getDataEntity().getLong("id");
        // Of the two history rows, only the one with islastversion true supplies the status, so -5
        // is passed rather than 1.
        HisBaseDataTest.save(EntityMetadataCache.getDataEntityType("hsas_empposorgrelentryhis"), "bo", boId, "islastversion", false, "datastatus", "1");
        HisBaseDataTest.save(EntityMetadataCache.getDataEntityType("hsas_empposorgrelentryhis"), "bo", boId, "islastversion", true, "datastatus", "-5");
        relation.invokeOperation("viewhis");
        assertEquals(-5, relation.getShownForms().get(1).getCustomParam("datastatus"));
    }
}
