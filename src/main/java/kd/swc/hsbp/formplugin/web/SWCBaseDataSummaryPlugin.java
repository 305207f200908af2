/*
 * Fills a summary area on a list form from two JSON parameters supplied by the opener.
 * beforeBindData first hides every summary control. It then decodes fixSummaryObjectList into
 * individual field values and liveSummaryObjectList into one HTML line, making visible only the
 * controls that receive a value. Finally it records this view's page id in the parent page's cache
 * under SummaryPageId, so anything holding the parent page id can look up this view. A new summary
 * key has to appear both in the hiding list and in the fixed-value mapping to be reset and shown.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObject;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * 列表汇总区域插件
 */
public class SWCBaseDataSummaryPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Hiding everything before filling means a control stays hidden unless its summary item is
        // present and non-empty.
        this.setAllVisible(false);
        SummaryObjectList fixSummaryObjectList = getFixSummaryObjectList();
        SummaryObjectList liveSummaryObjectList = getLiveSummaryObjectList();
        if (null != fixSummaryObjectList) {
            setFixSummaryValue(fixSummaryObjectList);
        }
        if (null != liveSummaryObjectList) {
            setLiveSummaryValue(liveSummaryObjectList);
        }
        // Runs after filling, and only when the form has a parent page id.
        sendPageIdToPageCache();
    }

    private void sendPageIdToPageCache() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if (null != formShowParameter) {
            String pageId = formShowParameter.getParentPageId();
            if (SWCStringUtils.isNotEmpty(pageId)) {
                // The cache is opened with the parent page's id, so the entry lands in the
                // parent's cache, not this view's.
                SWCPageCache cache = new SWCPageCache(pageId);
                cache.put("SummaryPageId", this.getView().getPageId());
            }
        }
    }

    private void setLiveSummaryValue(SummaryObjectList liveSummaryObjectList) {
        if (null != liveSummaryObjectList) {
            List<SummaryObject> list = liveSummaryObjectList.getSummaryList();
            String result = "";
            for (SummaryObject summaryObject : list) {
                // Empty items are skipped; each kept item is shown as name, full-width colon,
                // value, separated from the previous item by twelve &nbsp;.
                if (SWCBaseDataSummaryHelper.isNotEmptySummary(summaryObject)) {
                    result = this.drawLiveLabel(result,
                        summaryObject.getName() + "\uff1a" + summaryObject.getValue(), 12);
                }
            }
            // The paragraph wrapper is added even when no item was kept, and the live area is
            // still made visible.
            result = "<p>" + result + "</p>";

            Html html = (Html)this.getView().getControl("livemsg");
            html.setConent(result);
            this.getView().setVisible(Boolean.TRUE, new String[] {"livemsg"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"livesumap"});
        }
    }

    /**
     * Inserts blankNum non-breaking spaces only between items, never before the first. For
     * example, "" plus "A：1" gives "A：1". Adding "B：2" then gives "A：1", twelve &nbsp;, and "B：2".
     */
    private String drawLiveLabel(String leftValue, String rightValue, int blankNum) {
        // A non-positive gap discards both the accumulated text and the new item.
        if (blankNum <= 0) {
            return "";
        }
        String result = leftValue;
        // A null left value also yields an empty string, dropping the new item.
        if (null == result) {
            return "";
        }
        StringBuilder sb = new StringBuilder(result);
        if (SWCStringUtils.isNotEmpty(result)) { // 如果原数据有内容，则补充空格
            for (int i = 0; i < blankNum; i++) {
                sb.append("&nbsp;");
            }
        }
        sb.append(rightValue);
        return sb.toString();
    }

    private SummaryObjectList getLiveSummaryObjectList() {
        String summaryObjectListString =
            (String)this.getView().getFormShowParameter().getCustomParams().get("liveSummaryObjectList");

        SummaryObjectList summaryObjectList = null;
        // A missing or empty parameter returns null, and the caller then skips the live section.
        if (SWCStringUtils.isNotEmpty(summaryObjectListString)) {
            summaryObjectList =
                SWCBaseUtils.json2Pojo(SummaryObjectList.class, summaryObjectListString);
        }
        return summaryObjectList;
    }

    /**
     * 设置固定式汇总值
     * 
     * @param summaryObjectList
     */
    private void setFixSummaryValue(SummaryObjectList summaryObjectList) {
        if (null != summaryObjectList) {
            // An empty list shows nothing, leaving every control hidden by setAllVisible.
            if (summaryObjectList.getSummaryList().size() > 0) {
                List<SummaryObject> summaryList = summaryObjectList.getSummaryList();
                for (SummaryObject summaryObject : summaryList) {
                    if (SWCBaseDataSummaryHelper.isEmptySummary(summaryObject)) {
                        continue;
                    }
                    String key = summaryObject.getKey();
                    String value = summaryObject.getValue();
                    // status and enable show the item's name rather than its value, in the field
                    // of the same key.
                    if (SWCStringUtils.equals(key, "status")) {// 状态
                        String name = summaryObject.getName();
                        this.getModel().setValue(key, name);
                        this.getView().setVisible(Boolean.TRUE, new String[] {key});
                    } else if (SWCStringUtils.equals(key, "enable")) {// 使用状态
                        String name = summaryObject.getName();
                        this.getModel().setValue(key, name);
                        this.getView().setVisible(Boolean.TRUE, new String[] {key});
                    } else if (SWCStringUtils.equals(key, "bsed")) {
                        this.getModel().setValue(key, value);
                        this.getView().setVisible(Boolean.TRUE, new String[] {"bredap"});
                    } else if (SWCStringUtils.equals(key, "ismodify")) {// 是否可改，有修改锁的时候显示
                        this.getModel().setValue(key, value);

                        this.getView().setVisible(Boolean.TRUE, new String[] {"ismodify"});
                        this.getView().setVisible(Boolean.TRUE, new String[] {"ismodifyimg"});
                        this.getView().setVisible(Boolean.TRUE, new String[] {"ap_ismodify"});
                    } else if (SWCStringUtils.equals(key, "country")) {// 国家
                        this.getModel().setValue(key, value);
                        this.getView().setVisible(Boolean.TRUE, new String[] {"country"});
                    } else if (SWCStringUtils.equals(key, "countryimg")) {// 国家图片
                        this.getView().setVisible(Boolean.TRUE, new String[] {"countryimg"});
                        Image img = (Image)this.getView().getControl("countryimg");
                        img.setUrl(value);
                        this.getView().updateView("countryimg");
                    } else {
                        this.getModel().setValue(key, value);
                        this.getView().setVisible(Boolean.TRUE, new String[] {key});
                    }
                }
            }
        }
    }

    private SummaryObjectList getFixSummaryObjectList() {
        String summaryObjectListString =
            (String)this.getView().getFormShowParameter().getCustomParams().get("fixSummaryObjectList");

        SummaryObjectList summaryObjectList = null;
        if (SWCStringUtils.isNotEmpty(summaryObjectListString)) {
            summaryObjectList =
                SWCBaseUtils.json2Pojo(SummaryObjectList.class, summaryObjectListString);
        }
        return summaryObjectList;
    }

    /**
     * Keys listed here should match those made visible by the two fill methods; a control not
     * listed is not reset to hidden before filling.
     */
    private void setAllVisible(boolean visible) {
        this.getView().setVisible(visible, new String[] {"name"});
        this.getView().setVisible(visible, new String[] {"number"});
        this.getView().setVisible(visible, new String[] {"currency"});
        this.getView().setVisible(visible, new String[] {"started"});
        this.getView().setVisible(visible, new String[] {"countryimg"});
        this.getView().setVisible(visible, new String[] {"country"});
        this.getView().setVisible(visible, new String[] {"bredap"});
        this.getView().setVisible(visible, new String[] {"status"});
        this.getView().setVisible(visible, new String[] {"enable"});
        this.getView().setVisible(visible, new String[] {"ismodifyimg"});
        this.getView().setVisible(visible, new String[] {"ismodify"});
        this.getView().setVisible(visible, new String[] {"livemsg"});
        this.getView().setVisible(visible, new String[] {"livesumap"});
        this.getView().setVisible(visible, new String[] {"ap_ismodify"});
        this.getView().setVisible(visible, new String[] {"sublabel"});

    }

}
