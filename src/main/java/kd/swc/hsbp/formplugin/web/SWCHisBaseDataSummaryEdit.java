/*
 * Shows a summary panel inside a base-data edit form and keeps it current. After data binding, and
 * after each listed operation that succeeds, changeAboutSummary hides the summaryap panel for a
 * new record or, otherwise, shows it and either refreshes the summary child view whose page id is
 * in the page cache or opens it for the first time. Subclasses adjust the content through the
 * fixed key list, the live summary list and the delimiter flag.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCBaseDataSummaryHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SummaryObjectList;

/**
 * @description: 基础数据汇总信息编辑插件
 */
public class SWCHisBaseDataSummaryEdit extends SWCDataBaseEdit {
    /**
     * Key of the panel that is hidden or shown, and that loadSummary passes to the helper as the
     * container.
     */
    protected static final String AP_SUMMARY = "summaryap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        changeAboutSummary();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Only these seven operation keys refresh the summary, and only when the result is a
        // success; other keys leave it untouched.
        switch (args.getOperateKey()) {
            case "save":
            case "submit":
            case "unsubmit":
            case "audit":
            case "unaudit":
            case "disable":
            case "enable":
                if (args.getOperationResult().isSuccess()) {
                    changeAboutSummary();
                }
                break;
            default:
                break;
        }
    }

    protected void changeAboutSummary() {
        if (SWCBaseDataSummaryHelper.isNew(this.getModel().getDataEntity())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{AP_SUMMARY});

        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{AP_SUMMARY});
            String summaryPageId = getSummaryPageId();
            if (SWCStringUtils.isNotEmpty(summaryPageId)) {
                updateSummary(summaryPageId); // 更新汇总信息页面
            } else {
                loadSummary();// 第一次加载汇总信息
            }

        }
    }

    private String getSummaryPageId() {
        SWCPageCache cache = new SWCPageCache(this.getView());
        String summaryPageId = cache.get("SummaryPageId", String.class);
        // A blank cached SummaryPageId is turned into null, so changeAboutSummary falls back to
        // loadSummary both when nothing is cached and when an empty string is.
        if (SWCStringUtils.isEmpty(summaryPageId)) {
            return null;
        }
        return summaryPageId;
    }

    // 更新汇总信息的页面
    protected void updateSummary(String summaryPageId) {
        IFormView formView = this.getView();
        if (SWCStringUtils.isNotEmpty(summaryPageId)) {
            IFormView summaryView = formView.getView(summaryPageId);
            // If the cached page id no longer resolves to a view, nothing is updated and no new
            // summary page is opened either.
            if (summaryView == null) {
                return;
            }
            FormShowParameter formShowParameter = summaryView.getFormShowParameter();
            List<String> fixSummarykeyList = getFixSummarykeyList();
            SummaryObjectList fixSummaryObjectList = SWCBaseDataSummaryHelper.getBaseDataSummaryObjectList(fixSummarykeyList, formView);
            // Both lists travel as JSON custom parameters of the existing child page; the live
            // list is set only when non-null, so any earlier liveSummaryObjectList parameter is
            // left as it was. updateView and then sendFormAction push the rebuilt view to the
            // client.
            formShowParameter.setCustomParam("fixSummaryObjectList", SWCBaseUtils.pojo2Json(fixSummaryObjectList));
            SummaryObjectList liveSummaryObjectList = getLiveSummaryObjectList();
            if (liveSummaryObjectList != null) {
                formShowParameter.setCustomParam("liveSummaryObjectList", SWCBaseUtils.pojo2Json(liveSummaryObjectList));
            }
            summaryView.updateView();
            formView.sendFormAction(summaryView);
        }
    }

    // 加载汇总信息的页面
    protected void loadSummary() {
        List<String> fixSummarykeyList = getFixSummarykeyList();
        SummaryObjectList liveSummaryObjectList = getLiveSummaryObjectList();
        FormShowParameter formShowParameter = null;
        // A null live list selects the helper overload that takes no live data.
        if (liveSummaryObjectList == null) {
            formShowParameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter(AP_SUMMARY, isShowDelimiter(), fixSummarykeyList, this.getView());

        } else {
            formShowParameter = SWCBaseDataSummaryHelper.getBaseDataSummaryFormShowParameter(AP_SUMMARY, isShowDelimiter(), fixSummarykeyList, liveSummaryObjectList, this.getView());
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * Builds a new list on each call with six field keys; a subclass overrides it to change the
     * fixed summary fields.
     */
    protected List<String> getFixSummarykeyList() {
        List<String> fixSummarykeyList = new ArrayList<String>();
        fixSummarykeyList.add("name");
        fixSummarykeyList.add("number");
        fixSummarykeyList.add("bsed");
        fixSummarykeyList.add("status");
        fixSummarykeyList.add("enable");
        fixSummarykeyList.add("ismodify");
        return fixSummarykeyList;
    }

    /**
     * Default hook returning null, which means no live summary parameters are sent or set.
     */
    protected SummaryObjectList getLiveSummaryObjectList() {
        return null;
    }

    protected boolean isShowDelimiter() {
        return true;
    }

}
