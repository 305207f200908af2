/*
 * Tests four dialogs, each opened as a child of a parent page: operation confirm, operation
 * result, confirm box and effective-date box. Each test opens a dialog with custom params and
 * clicks its buttons. It then checks controls, visibility, forms shown, data returned to the
 * parent and whether the dialog closed. JUnit makes a new instance per test method, so each test
 * gets its own parent page from the field initializer.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.common.enums.SWCConfirmType;

class DialogPluginTest {

    /**
     * Every dialog in one test shares this parent, so indexes into parent.getShownForms() also
     * count earlier dialogs.
     */
    private final FormView parent = FormView.open(form("hsbp_parentpage"));

    /**
     * params alternate key and value, so an even count is expected. AdminOrgListTest also uses
     * this to build a lookup parent.
     */
    static FormShowParameter form(String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        return parameter;
    }

    private FormView open(String formId, Object... params) {
        FormShowParameter parameter = form(formId, params);
        // Showing through the parent gives the parameter the page id used to fetch the child view
        // back.
        parent.showForm(parameter);
        return (FormView) parent.getView(parameter.getPageId());
    }

    @SuppressWarnings("unchecked")
    private static void assertFailList(String json) {
        // The fail list is stored as JSON whose allErrorInfo entries carry message, title and
        // errorLevel. This expects one Error entry per failed item, titled with the operation
        // name.
        List<Map<String, Object>> errors = (List<Map<String, Object>>) SerializationUtils.fromJsonString(json, Map.class).get("allErrorInfo");
        assertEquals(List.of("a", "b"), errors.stream().map(e -> e.get("message")).toList());
        assertTrue(errors.stream().allMatch(e -> "审核".equals(e.get("title")) && "Error".equals(e.get("errorLevel"))));
    }

    @Test
    void operationConfirmShowsMessageAndMoreOpensResultFromOwnCache() {
        FormView dialog = open("hsbp_operationconfirm", "title", "审核失败", "errorMsg", "<b>2条失败</b>", "hasMore", true,
            "failList", List.of("a", "b"), "operateName", "审核", "pkNumbers", "P1");
        assertEquals("审核失败", ((Label) dialog.getControl("ftitle")).getText());
        assertEquals("<b>2条失败</b>", ((Html) dialog.getControl("fcontent")).getContent());
        assertTrue(dialog.isVisible("btnmore"));

        // More stores the result in the dialog's own page cache and opens the result form modally
        // with pkNumbers, while the dialog stays open.
        dialog.click("btnmore");
        assertFailList(dialog.getPageCache().get("operationresult"));
        FormShowParameter shown = dialog.getShownForms().get(0);
        assertEquals("ide_showoperationresult", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("P1", shown.getCustomParam("pkNumbers"));
        assertFalse(dialog.isClosed());

        dialog.click("btnok");
        assertEquals(Boolean.TRUE, dialog.getDataReturnedToParent());
        assertTrue(dialog.isClosed());
        // hasMore given as the string "true" leaves the more button hidden; the Boolean true above
        // shows it.
        assertFalse(open("hsbp_operationconfirm", "hasMore", "true").isVisible("btnmore"));
    }

    @Test
    void operationResultMoreOpensResultOnParentAndCloses() {
        FormView dialog = open("hsbp_operationresult", "title", "", "errorMsg", "失败", "hasMore", true,
            "failList", List.of("a", "b"), "operateName", "审核");
        // An empty title hides the flexline panel, and any title shows it, as the last check
        // confirms.
        assertFalse(dialog.isVisible("flexline"));
        assertTrue(dialog.isVisible("btnmore"));

        // Here More writes the result to the parent's cache and has the parent show the result
        // form, at index 1 after the dialog itself. The dialog then sends its actions to the
        // parent and closes.
        dialog.click("btnmore");
        assertFailList(parent.getPageCache().get("operationresult"));
        assertEquals("ide_showoperationresult", parent.getShownForms().get(1).getFormId());
        assertEquals(List.of(parent.getPageId()), dialog.getFormActionsSent());
        assertTrue(dialog.isClosed());
        assertTrue(open("hsbp_operationresult", "title", "结果").isVisible("flexline"));
    }

    private static void assertShown(FormView dialog, String... visibleKeys) {
        List<String> shown = List.of(visibleKeys);
        // Checks every known button, so a button that shows when it should not also fails the
        // test.
        for (String key : List.of("btnok", "btncancel", "btnyes", "btnno", "btninsert", "btndelete")) {
            assertEquals(shown.contains(key), dialog.isVisible(key), key);
        }
    }

    @Test
    void confirmBoxShowsTheButtonsOfItsTypeAndReturnsTheAnswer() {
        FormView dialog = open("hsbp_confirmdlg", "message", "确定删除？");
        assertEquals("确定删除？", ((Label) dialog.getControl("message")).getText());
        assertShown(dialog, "btnok", "btncancel");
        // The confirm type is accepted both as its value and as a string.
        assertShown(open("hsbp_confirmdlg", "confirmType", SWCConfirmType.YESNOCANCEL.getValue()), "btnyes", "btnno", "btncancel");
        assertShown(open("hsbp_confirmdlg", "confirmType", "" + SWCConfirmType.INSERTDELETECANCEL.getValue()),
            "btninsert", "btndelete", "btncancel");
        assertShown(open("hsbp_confirmdlg", "confirmType", SWCConfirmType.YESNO.getValue()), "btnyes", "btnno");

        // Each answer button returns its mapped value and closes; btnok and btnyes both give
        // "Yes".
        Map<String, String> answers = Map.of("btnok", "Yes", "btnyes", "Yes", "btnno", "No", "btninsert", "insert", "btndelete", "delete");
        answers.forEach((button, answer) -> {
            FormView box = open("hsbp_confirmdlg");
            box.click(button);
            assertEquals(answer, box.getDataReturnedToParent());
            assertTrue(box.isClosed());
        });
        FormView box = open("hsbp_confirmdlg");
        // Cancel closes the box and returns nothing.
        box.click("btncancel");
        assertNull(box.getDataReturnedToParent());
        assertTrue(box.isClosed());
    }

    @Test
    void effectiveDateBoxReturnsTheChosenDate() {
        FormView dialog = open("hsbp_brledconfirm", "content", "请选择失效日期", "mustInput", true, "tipsContent", "说明",
            "tipsTitle", "提示");
        assertEquals("请选择失效日期", ((Html) dialog.getControl("fcontent")).getContent());
        assertTrue(((FieldEdit) dialog.getControl("bsled")).isMustInput());
        Label title = (Label) dialog.getControl("title");
        assertEquals("说明", title.getTips().get(0).getContent().getLocaleValue());
        assertEquals("提示", title.getTips().get(0).getTitle().getLocaleValue());

        // Clicking btncanel leaves the dialog open.
        dialog.click("btncanel");
        assertFalse(dialog.isClosed());
        Date bsled = new Date();
        dialog.getModel().setValue("bsled", bsled);
        dialog.click("btnok");
        // OK returns the chosen date both as return data and to the parent.
        assertEquals(bsled, dialog.getReturnData());
        assertEquals(bsled, dialog.getDataReturnedToParent());
        assertTrue(dialog.isClosed());

        // With only tipsContent given, the tip has no title and bsled is optional. OK with no date
        // closes and returns null.
        FormView empty = open("hsbp_brledconfirm", "tipsContent", "说明");
        assertNull(((Label) empty.getControl("title")).getTips().get(0).getTitle());
        assertFalse(((FieldEdit) empty.getControl("bsled")).isMustInput());
        empty.click("btnok");
        assertNull(empty.getDataReturnedToParent());
        assertTrue(empty.isClosed());
    }
}
