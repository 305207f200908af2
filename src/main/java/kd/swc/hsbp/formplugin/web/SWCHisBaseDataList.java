/*
 * Adds two single-row actions to a base-data list: after a successful change-after-audit operation
 * it opens the selected record's history page for change, and after a successful view-history
 * operation it opens the record's history list. Both paths take keys from getSelectedPK, refuse
 * zero or several, and pass the list's bill form id with the one key to SWCHisBaseDataHelper,
 * which builds the show parameter.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * @description: 基础数据维护列表插件
 */
public class SWCHisBaseDataList extends AbstractListPlugin {
    /**
     * Operation keys matched in afterDoOperation; each action runs only when its operation result
     * is a success.
     */
    public static final String OPERATION_MODIFYAFTERAUDIT = "donothing_modifyafteraudit";
    public static final String OPERATION_VIEWHIS = "viewhis";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            case OPERATION_MODIFYAFTERAUDIT:
                // 审核后变更
                if (args.getOperationResult().isSuccess()) {
                    modifyAfterAudit();
                }
                break;
            case OPERATION_VIEWHIS:
                // 查看历史记录
                if (args.getOperationResult().isSuccess()) {
                    openHisListPage();
                }
                break;
            default:
                break;
        }
    }

    protected void openHisListPage() {
        List<Object> ids = this.getSelectedPK();
        if (CollectionUtils.isEmpty(ids)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SWCHisBaseDataHisList_0", "swc-hsbp-formplugin", new Object[0]));
            return;
        }

        // 不支持多选
        if (ids != null && ids.size() >= 2) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一个历史版本再进行操作。", "SWCHisBaseDataHisList_1", "swc-hsbp-formplugin", new Object[0]));
            return;
        }
        // Exactly one key remains here; the cast assumes the list's primary keys are Long values,
        // and any other type throws ClassCastException.
        openHisListPageOne((Long) ids.get(0));
    }

    /**
     * Opens the history list for one record of the list's own entity, parented to this page.
     */
    protected void openHisListPageOne(Long id) {
        AbstractListView listView = (AbstractListView) this.getView();
        String entityNumber = listView.getBillFormId();
        String parentPageId = this.getView().getPageId();

        ListShowParameter showParam = SWCHisBaseDataHelper.getBaseDataHisListShowParemeter(parentPageId, entityNumber, id);
        this.getView().showForm(showParam);
    }

    protected void modifyAfterAudit() {
        List<Object> ids = this.getSelectedPK();
        if (CollectionUtils.isEmpty(ids)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SWCHisBaseDataHisList_0", "swc-hsbp-formplugin", new Object[0]));
            return;
        }
        // 审核后变更，不支持多选
        if (ids.size() >= 2) {
            this.getView().showTipNotification(ResManager.loadKDString("不可选择多个版本同时进行变更，为了保证变更的准确性，请选择一个历史版本再进行变更。", "SWCHisBaseDataHisList_1", "swc-hsbp-formplugin", new Object[0]));
            return;
        }

        openHisPage((Long) ids.get(0));
    }

    /**
     * Resolves the entity number from the list view before delegating, so the view must be an
     * AbstractListView.
     */
    protected void openHisPage(Long id) {
        AbstractListView listView = (AbstractListView) this.getView();
        String entityNumber = listView.getBillFormId();
        this.openHisPageWithEntityNumber(id, entityNumber);
    }

    /**
     * Split from openHisPage so a caller can name the entity itself; it loads the record's vid and
     * mvid and passes the localized value of its name field as showName.
     */
    protected void openHisPageWithEntityNumber(Long id, String entityNumber) {

        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        DynamicObject bo = helper.queryOne("id,vid,mvid,name", id);
        Long vid = bo.getLong("vid");
        Long mvid = bo.getLong("mvid");

        String parentPageId = this.getView().getPageId();
        String showName = bo.getLocaleString("name").getLocaleValue();
        BillShowParameter showParam = SWCHisBaseDataHelper.getBaseDataHisPageBillShowParameter(parentPageId, entityNumber, id, mvid, vid, showName);
        this.getView().showForm(showParam);
    }

    private List<Object> getSelectedPK() {
        List<Object> ids = new ArrayList<Object>(10);
        IListView listView = (IListView) this.getView();
        // 有焦点行时只取焦点行
        if (listView.getFocusRowPkId() != null) {
            ListSelectedRow row = listView.getCurrentSelectedRowInfo();
            ids.add(row.getPrimaryKeyValue());
            return ids;
        }
        // With no focus and no selection the empty list is returned, which callers answer with the
        // select-data tip.
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            return ids;
        }
        for (ListSelectedRow row : selectedRows) {
            ids.add(row.getPrimaryKeyValue());
        }
        return ids;
    }
}
