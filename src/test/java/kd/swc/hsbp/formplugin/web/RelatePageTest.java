/*
 * Tests the hsbp_relatepage form, which lists an entity type's related pages as labels in a left
 * panel and opens the selected page next to them. The static block registers a hsbs_entitytype
 * with four pages, one of each page type 1 to 4, and a t8_card entity with two saved cards for
 * employee 42. Every test opens the form through open, which passes the type's id, the current
 * object's key and the page to select first. Assertions read results back through control
 * metadata, visibility, the newest shown form and the page caches.
 */
package kd.swc.hsbp.formplugin.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.cache.SWCPageCache;

class RelatePageTest {
    /**
     * TYPE is the saved page list that open points the form at; CARD_B is the card that the org
     * filter in the second test must pick out.
     */
    static final DynamicObject TYPE, CARD_B;

    static {
        MainEntityType type = new MainEntityType("hsbs_entitytype");
        EntryProp entry = new EntryProp("relatepageentry", "关联页面", new FieldProp("number", "编码"), new FieldProp("name", "名称"),
            new FieldProp("pagetype", "页面类型"), new FieldProp("url", "地址"), new FieldProp("mainpropname", "主属性"));
        type.add(entry);
        MainEntityType card = new MainEntityType("t8_card");
        card.add(new FieldProp("emp", "员工"));
        card.add(new FieldProp("org", "组织"));
        EntityMetadataCache.register(type);
        EntityMetadataCache.register(card);
        TYPE = new DynamicObject(type);
        // Each triple is number, page type and url, and each name is the number plus 名, so t8_c
        // shows as t8_c名. Only t8_c, of type 1, has a url, naming the t8_card form its card opens
        // in; mainpropname emp is the card field matched against the current object's key.
        for (String[] p : new String[][] {{"t8_c", "1", "t8_card"}, {"t8_l", "2", null}, {"t8_t", "4", null}, {"t8_f", "3", null}}) {
            DynamicObject row = new DynamicObject(entry.getItemType());
            row.set("number", p[0]);
            row.set("name", p[0] + "名");
            row.set("pagetype", p[1]);
            row.set("url", p[2]);
            row.set("mainpropname", "emp");
            TYPE.getDynamicObjectCollection("relatepageentry").add(row);
        }
        // Saving gives TYPE the id that open later passes as hsbs_entitytype_id.
        DataStore.save(TYPE);
        // Both cards have emp 42 and differ only by org, so the employee key alone cannot pick
        // one; the second test's org filter decides.
        DynamicObject cardA = new DynamicObject(card), cardB = new DynamicObject(card);
        cardA.set("emp", 42L);
        cardA.set("org", 1L);
        cardB.set("emp", 42L);
        cardB.set("org", 2L);
        DataStore.save(cardA);
        CARD_B = DataStore.save(cardB);
    }

    /**
     * Builds the show parameter from extra key/value params with DialogPluginTest.form. It then
     * adds the three custom params the form reads when it opens: whose pages to list, the current
     * object's key and the page to select first.
     */
    static FormView open(String page, String pk, Object... params) {
        FormShowParameter p = DialogPluginTest.form("hsbp_relatepage", params);
        p.setCustomParam("hsbs_entitytype_id", TYPE.getString("id"));
        p.setCustomParam("currentObjectPKId", pk);
        p.setCustomParam("currentRelatePage", page);
        return FormView.open(p);
    }

    static Object meta(FormView view, String key, String prop) { return view.getControlMeta(key).get(prop); }

    /**
     * The newest form the view has shown, which is what the last open or click produced.
     */
    static FormShowParameter last(FormView view) { return view.getShownForms().get(view.getShownForms().size() - 1); }

    @Test
    @SuppressWarnings("unchecked")
    void leftPanelListsPagesAndShowsTheClickedOne() {
        // Starts on the list page t8_l and gives it an icon through pageIcons; the icon is checked
        // later in its panel.
        FormView view = open("t8_l", "42", "pageIcons", Map.of("t8_l", "dot.png"));
        List<Map<String, Object>> panels = (List<Map<String, Object>>) meta(view, "flexpanelrelateinfo", "items");
        // There is one panel per entry row, in row order, and each is named by the page number
        // plus panel.
        assertEquals(List.of("t8_cpanel", "t8_lpanel", "t8_tpanel", "t8_fpanel"), panels.stream().map(m -> m.get("id")).toList());
        assertEquals("t8_c名", ((List<Map<String, Object>>) panels.get(0).get("items")).get(0).get("name"));
        assertInstanceOf(Label.class, view.getControl("t8_c"));
        assertInstanceOf(Container.class, view.getControl("t8_fpanel"));
        assertFalse(view.isVisible("flexpanelparttwo"));
        // imgdown expands the lower part and hides the down arrow; imgup collapses it again.
        view.click("imgdown");
        assertTrue(view.isVisible("flexpanelparttwo"));
        assertFalse(view.isVisible("flexpaneldownarrow"));
        view.click("imgup");
        assertFalse(view.isVisible("flexpanelparttwo"));
        // Page type 2 opens a bos_list whose bill form is the page number, placed in
        // mainpagepanel, and the current page's label takes themeColor.
        ListShowParameter list = (ListShowParameter) last(view);
        assertEquals("bos_list t8_l mainpagepanel", list.getFormId() + " " + list.getBillFormId() + " " + list.getOpenStyle().getTargetKey());
        assertEquals("themeColor", meta(view, "t8_l", "foreColor"));

        view.click("imgdown");
        // Clicking another label while the lower part is expanded collapses it. It also moves the
        // highlight from t8_l, back to #333333, to t8_f, and opens page type 3 as the form whose
        // id is the page number.
        view.click("t8_f");
        assertFalse(view.isVisible("flexpanelparttwo"));
        assertTrue(view.isVisible("flexpaneldownarrow"));
        assertEquals("themeColor", meta(view, "t8_f", "foreColor"));
        assertEquals("#333333", meta(view, "t8_l", "foreColor"));
        // The pageIcons image is the second item of t8_l's panel, after the label item.
        assertEquals("dot.png", ((List<Map<String, Object>>) meta(view, "t8_lpanel", "items")).get(1).get("imageKey"));
        assertEquals("t8_f", last(view).getFormId());
        // The selected page goes into the page cache, and the opened sub page's id is stored under
        // SUB_PAGE_ plus the page number.
        assertEquals("t8_f", view.getPageCache().get("currentRelatePage"));
        assertEquals(last(view).getPageId(), new SWCPageCache(view).get("SUB_PAGE_t8_f", String.class));
    }

    @Test
    void pageTypesOpenTheirFormsAndUnknownOpensNothing() {
        // customPKFilter maps a card form to a serialized filter; org = 2 narrows the two emp 42
        // cards to CARD_B.
        QFilter org2 = new QFilter("org", "=", 2L);
        FormView view = open("t8_t", "42", "customPKFilter", Map.of("t8_card", org2.toSerializedString()));
        // Page type 4 opens hsbp_cardviewtpl as a list whose bill form is the page number.
        ListShowParameter tpl = (ListShowParameter) last(view);
        assertEquals("hsbp_cardviewtpl t8_t", tpl.getFormId() + " " + tpl.getBillFormId());
        // Type 1 opens its url's form, t8_card, in view status on the card whose emp is 42 and
        // that also passes the filter.
        view.click("t8_c");
        BaseShowParameter card = (BaseShowParameter) last(view);
        assertEquals("t8_card", card.getFormId());
        assertEquals(OperationStatus.VIEW, card.getStatus());
        assertEquals(CARD_B.getPkValue(), view.getView(card.getPageId()).getModel().getDataEntity().getPkValue());
        assertEquals(card.getPageId(), new SWCPageCache(view).get("SUB_PAGE_t8_c", String.class));

        // No card has emp 7, so the card form opens as new data with no key.
        BaseShowParameter empty = (BaseShowParameter) last(open("t8_c", "7"));
        assertEquals(OperationStatus.ADDNEW, empty.getStatus());
        assertNull(empty.getPkId());

        // A page number that is not in the entry opens nothing, highlights no label and caches no
        // sub page id.
        FormView unknown = open("t8_x", "42");
        assertTrue(unknown.getShownForms().isEmpty());
        assertEquals("#333333", meta(unknown, "t8_c", "foreColor"));
        assertNull(new SWCPageCache(unknown).get("SUB_PAGE_t8_x", String.class));
    }

    @Test
    @SuppressWarnings("unchecked")
    void hideFilterListHidesFilterContainerAndFastSearch() {
        // A bos_list, here for t8_list, opens with its filter container and the fast search grid
        // inside it both set to vi 0.
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId("t8_list");
        FormView list = FormView.open(p);
        assertEquals(0, meta(list, "filtercontainerap", "vi"));
        Map<String, Object> fast = ((List<Map<String, Object>>) meta(list, "filtercontainerap", "items")).get(0);
        assertEquals(Map.of("id", "fastsearchgridview", "vi", 0), fast);
    }
}
