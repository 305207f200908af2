/*
 * Tests the summary panel of base data bills. A saved t6_grade record embeds hsbp_basedatasummary
 * in summaryap, passes it the summary entries as JSON, and refreshes it in place after an
 * operation. The static block registers t6_grade with text, date, combo and boolean fields. The
 * list helper builds entry lists for the second test, which opens the summary form alone with
 * fixed and live entries.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.mvc.form.FormView;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

class SummaryPanelTest {

    static final MainEntityType GRADE = new MainEntityType("t6_grade");

    static {
        // The combos map stored values to captions, C to 已审核 and 1 to 可用; the summary shows
        // captions, not stored values.
        GRADE.add(new FieldProp("name", "名称"), new FieldProp("number", "编码"), new FieldProp("bsed", "生效日期"),
            new ComboProp("status", "数据状态", "A", "暂存", "C", "已审核"), new ComboProp("enable", "使用状态", "1", "可用"),
            new BooleanProp("ismodify", "变更中"));
        EntityMetadataCache.register(GRADE);
    }

    /**
     * Reads the arguments as key, name, value triples, so list("country", "国家", "中国") gives one
     * entry. A count that is not a multiple of three throws ArrayIndexOutOfBoundsException on the
     * last partial triple.
     */
    static SummaryObjectList list(String... keyNameValues) {
        SummaryObjectList list = new SummaryObjectList();
        for (int i = 0; i < keyNameValues.length; i += 3) {
            list.getSummaryList().add(new SummaryObject(keyNameValues[i], keyNameValues[i + 1], keyNameValues[i + 2]));
        }
        return list;
    }

    @Test
    void savedDataShowsItsSummaryAndOperationsUpdateItInPlace() {
        BillShowParameter fresh = new BillShowParameter();
        fresh.setFormId("t6_grade");
        // A bill opened without a key has nothing saved, so the summary area stays hidden and no
        // summary form opens.
        FormView unsaved = FormView.open(fresh);
        assertFalse(unsaved.isVisible("summaryap"));
        assertTrue(unsaved.getShownForms().isEmpty());

        // The grade is saved first and opened by the long id that save returns, so the bill shows
        // stored data.
        FormView edit = HisBaseDataTest.openBill("t6_grade", HisBaseDataTest.save(GRADE, "name", "一级", "number", "G01",
            "bsed", new Date(0), "status", "C", "enable", "1", "ismodify", false).getLong("id"));
        assertTrue(edit.isVisible("summaryap"));
        FormShowParameter shown = edit.getShownForms().get(0);
        assertEquals(List.of("hsbp_basedatasummary", ShowType.InContainer, "summaryap"),
            List.of(shown.getFormId(), shown.getOpenStyle().getShowType(), shown.getOpenStyle().getTargetKey()));
        // The embedded page's id is kept under SummaryPageId in the bill's page cache.
        assertEquals(shown.getPageId(), new SWCPageCache(edit).get("SummaryPageId", String.class));
        SummaryObjectList fix = SWCBaseUtils.json2Pojo(SummaryObjectList.class, (String) shown.getCustomParam("fixSummaryObjectList"));
        // Fixed entries follow field order. A combo uses its caption as both name and value, so C
        // gives 已审核:已审核. The date is written as yyyy-MM-dd, and ismodify, false here, gives no
        // entry.
        assertEquals(List.of("名称:一级", "编码:G01", "生效日期:1970-01-01", "已审核:已审核", "可用:可用"),
            fix.getSummaryList().stream().map(s -> s.getName() + ":" + s.getValue()).toList());

        FormView summary = (FormView) edit.getView(shown.getPageId());
        // The summary model holds the caption 已审核 for status, not the stored C.
        assertEquals(List.of("一级", "已审核"), List.of(summary.getModel().getValue("name"), summary.getModel().getValue("status")));
        // The fields with entries and bredap are shown. ismodify stays hidden while false, and
        // currency and livemsg, which have no entries, are hidden.
        assertEquals(List.of(true, true, true, true, false, false, false), List.of(summary.isVisible("name"), summary.isVisible("status"),
            summary.isVisible("enable"), summary.isVisible("bredap"), summary.isVisible("ismodify"), summary.isVisible("currency"),
            summary.isVisible("livemsg")));

        edit.getModel().setValue("name", "二级");
        edit.getModel().setValue("ismodify", true);
        // After audit the same embedded form is updated and no second one opens. It shows the new
        // name and, now that ismodify is true, the ismodify image and panel, and exactly one
        // action goes to that page.
        edit.invokeOperation("audit");
        assertEquals(1, edit.getShownForms().size());
        assertEquals("二级", summary.getModel().getValue("name"));
        assertTrue(summary.isVisible("ismodify") && summary.isVisible("ismodifyimg") && summary.isVisible("ap_ismodify"));
        assertEquals(List.of(summary.getPageId()), edit.getFormActionsSent());
        // donothing_other sends no further action to the summary page.
        edit.invokeOperation("donothing_other");
        assertEquals(1, edit.getFormActionsSent().size());
    }

    @Test
    void summaryFormFillsFixedEntriesAndLiveMessage() {
        // In the fixed list, countryimg has an image url and no name, country has a value, and
        // number has an empty value. The live list has an empty value between two filled ones.
        FormView summary = FormView.open(DialogPluginTest.form("hsbp_basedatasummary",
            "fixSummaryObjectList", SWCBaseUtils.pojo2Json(list("countryimg", "", "/img/cn.png", "country", "国家", "中国", "number", "编码", "")),
            "liveSummaryObjectList", SWCBaseUtils.pojo2Json(list("", "人数", "3", "", "部门", "", "", "金额", "5"))));
        // An entry whose key is an Image control sets that image's url.
        assertEquals("/img/cn.png", ((Image) summary.getControl("countryimg")).getUrl());
        // An empty value hides its field, as with number.
        assertEquals(List.of(true, true, "中国", false), List.of(summary.isVisible("countryimg"), summary.isVisible("country"),
            summary.getModel().getValue("country"), summary.isVisible("number")));
        // Live entries that have a value are joined in one paragraph as name：value, with twelve
        // &nbsp; between them; 部门, whose value is empty, is left out.
        assertEquals("<p>人数：3" + "&nbsp;".repeat(12) + "金额：5</p>", ((Html) summary.getControl("livemsg")).getContent());
        assertTrue(summary.isVisible("livemsg") && summary.isVisible("livesumap"));
    }
}
