// Stand-in host (see README): the example plays the platform, opening one of the project's forms.
package example;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

/** Opens the relate page form of an employee, then clicks the card page in its left panel. */
public class RelatePageExample {
    public static void main(String[] args) {
        RequestContext.get().setUserId("1");
        MainEntityType entityType = new MainEntityType("hsbs_entitytype");
        entityType.add(new EntryProp("relatepageentry", "关联页面", new FieldProp("number", "编码"), new FieldProp("name", "名称"),
            new FieldProp("pagetype", "页面类型"), new FieldProp("url", "地址"), new FieldProp("mainpropname", "主属性")));
        MainEntityType card = new MainEntityType("hsbp_empcard");
        card.add(new FieldProp("employee", "员工"));
        EntityMetadataCache.register(entityType);
        EntityMetadataCache.register(card);

        DynamicObject type = new DynamicObject(entityType);
        addPage(type, "hsbp_empcard", "员工卡片", "1", "employee");
        addPage(type, "hsbp_salaryfile", "薪资档案", "2", null);
        DataStore.save(type);
        DynamicObject employeeCard = new DynamicObject(card);
        employeeCard.set("employee", 42L);
        DataStore.save(employeeCard);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbp_relatepage");
        parameter.setCustomParam("hsbs_entitytype_id", type.getString("id"));
        parameter.setCustomParam("currentObjectPKId", "42");
        parameter.setCustomParam("currentRelatePage", "hsbp_salaryfile");
        FormView view = FormView.open(parameter);
        print("opened", view);
        view.click("hsbp_empcard");
        print("clicked 员工卡片", view);
    }

    private static void addPage(DynamicObject type, String number, String name, String pageType, String mainPropName) {
        DynamicObject row = new DynamicObject(((EntryProp) type.getDataEntityType().getProperties().get("relatepageentry")).getItemType());
        row.set("number", number);
        row.set("name", name);
        row.set("pagetype", pageType);
        row.set("mainpropname", mainPropName);
        type.getDynamicObjectCollection("relatepageentry").add(row);
    }

    @SuppressWarnings("unchecked")
    private static void print(String step, FormView view) {
        System.out.println("== " + step);
        for (Map<String, Object> panel : (List<Map<String, Object>>) view.getControlMeta("flexpanelrelateinfo").get("items")) {
            for (Map<String, Object> label : (List<Map<String, Object>>) panel.get("items")) {
                Object color = view.getControlMeta(label.get("id").toString()).get("foreColor");
                System.out.println("left panel: " + label.get("name") + ("themeColor".equals(color) ? " (selected)" : ""));
            }
        }
        System.out.println("lower panel shown: " + view.isVisible("flexpanelparttwo"));
        FormShowParameter shown = view.getShownForms().get(view.getShownForms().size() - 1);
        String entity = shown instanceof ListShowParameter ? " of " + ((ListShowParameter) shown).getBillFormId() : "";
        Object pk = view.getView(shown.getPageId()).getModel().getDataEntity().getPkValue();
        System.out.println("in " + shown.getOpenStyle().getTargetKey() + ": " + shown.getFormId() + entity
            + (pk == null ? "" : ", record " + pk + " (" + shown.getStatus() + ")"));
    }
}
