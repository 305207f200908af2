/*
 * Builds the summary shown in the hsbp_basedatasummary form from the current view's data entity.
 * getBaseDataSummaryObjectList turns the chosen field keys into key, name and value triples.
 * getBaseDataSummaryFormShowParameter serializes that list to JSON and packs it into a show
 * parameter, together with an optional live list. That parameter opens the form inside a container
 * of the parent page. The isNew and empty checks are small helpers for callers deciding whether a
 * summary applies.
 */
package kd.swc.hsbp.business.servicehelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * 基础资料汇总信息帮助类
 */
public class SWCBaseDataSummaryHelper {

    /** 汇总信息表单 */
    public static final String SUMMARY_FORM_ID = "hsbp_basedatasummary";

    /**
     * 未保存过的数据为新数据
     */
    public static boolean isNew(DynamicObject dataEntity) {
        // True while the entity's state says it was not loaded from the database.
        return !dataEntity.getDataEntityState().getFromDatabase();
    }

    public static boolean isEmptySummary(SummaryObject summaryObject) {
        // A null object, a null value and an empty value all count as empty.
        return summaryObject == null || SWCStringUtils.isEmpty(summaryObject.getValue());
    }

    public static boolean isNotEmptySummary(SummaryObject summaryObject) {
        return !isEmptySummary(summaryObject);
    }

    /**
     * 按字段从当前数据组装汇总信息：名称为字段标题（状态、使用状态为当前值的标题），值为显示值；ismodify仅为是时汇总
     */
    public static SummaryObjectList getBaseDataSummaryObjectList(List<String> keys, IFormView view) {
        SummaryObjectList summaryObjectList = new SummaryObjectList();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // Keys are processed in list order, so the summary entries come out in that same order.
        for (String key : keys) {
            IDataEntityProperty property = view.getModel().getProperty(key);
            // && binds before ||, so a key the model does not know is always skipped, but ismodify
            // is skipped only when it is false. A true ismodify stays in the summary.
            if (property == null || "ismodify".equals(key) && !dataEntity.getBoolean(key)) {
                continue;
            }
            String value = getDisplayValue(property, dataEntity.get(key));
            String name = property.getDisplayName().getLocaleValue();
            // For combo fields named status or enable, the name becomes the caption of the current
            // item. The entry then shows that caption as both name and value, and a null value
            // leaves the name null.
            if (("status".equals(key) || "enable".equals(key)) && property instanceof ComboProp) {
                name = value;
            }
            summaryObjectList.getSummaryList().add(new SummaryObject(key, name, value));
        }
        return summaryObjectList;
    }

    private static String getDisplayValue(IDataEntityProperty property, Object value) {
        // Property type is checked before the value's Java type. A combo or base data field
        // therefore always uses its item caption or base data display value, even when the raw
        // value is a Boolean or a Date.
        if (value == null) {
            return null;
        } else if (property instanceof ComboProp) {
            // The combo item is looked up by the string form of the value. An unknown key gives
            // null.
            return ((ComboProp) property).getItems().get(value.toString());
        } else if (property instanceof BasedataProp) {
            return ((BasedataProp) property).getDisplayValue((DynamicObject) value);
        } else if (value instanceof Boolean) {
            // Booleans show as localized yes or no text, loaded from the resource keys given here.
            return (Boolean) value ? ResManager.loadKDString("是", "SWCBaseDataSummaryHelper_0", "swc-hsbp-business")
                : ResManager.loadKDString("否", "SWCBaseDataSummaryHelper_1", "swc-hsbp-business");
        } else if (value instanceof Date) {
            // Dates use yyyy-MM-dd in the JVM's default zone. A new formatter is made each call
            // because SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        } else if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value.toString();
    }

    public static FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey, boolean showDelimiter,
        List<String> fixSummarykeyList, IFormView view) {
        // Same as the overload below, with no live summary list.
        return getBaseDataSummaryFormShowParameter(targetKey, showDelimiter, fixSummarykeyList, null, view);
    }

    /**
     * 在容器中打开汇总信息表单
     */
    public static FormShowParameter getBaseDataSummaryFormShowParameter(String targetKey, boolean showDelimiter,
        List<String> fixSummarykeyList, SummaryObjectList liveSummaryObjectList, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(SUMMARY_FORM_ID);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setParentPageId(view.getPageId());
        showParameter.setCustomParam("showDelimiter", showDelimiter);
        // The fixed list is built from the parent view at the moment of this call. Edits made
        // after that only appear if a new parameter is built.
        showParameter.setCustomParam("fixSummaryObjectList",
            SWCBaseUtils.pojo2Json(getBaseDataSummaryObjectList(fixSummarykeyList, view)));
        // The liveSummaryObjectList parameter is set only when a live list is passed in. Otherwise
        // the form receives no such parameter.
        if (liveSummaryObjectList != null) {
            showParameter.setCustomParam("liveSummaryObjectList", SWCBaseUtils.pojo2Json(liveSummaryObjectList));
        }
        return showParameter;
    }
}
