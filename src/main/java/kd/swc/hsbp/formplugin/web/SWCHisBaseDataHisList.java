/*
 * Lists the historical versions of a base-data entity and opens one selected version for change in
 * a new tab. After a successful change-history operation, openHisPage takes the selection from
 * getSelectedPK, loads the version's bo, id and datastatus through getHisInfo, and builds the page
 * with getBillShowParameter. Every view cast assumes a ListView. It also stamps each operation
 * with the current organisation and reorders the datastatus filter options.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.IEntityOperate;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.history.BaseDataHistoryHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;

/**
 * 基础数据历史列表页面插件
 */
public class SWCHisBaseDataHisList extends AbstractListPlugin {

    /**
     * Runs for every operation key, not just the two handled below, putting the request context's
     * organisation id, as a string, into the operation option variable createOrg.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String createOrg = Long.toString(RequestContext.getOrCreate().getOrgId());
        formOperate.getOption().setVariableValue("createOrg", createOrg);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        switch (formOperate.getOperateKey()) {
            // Success only adds the notification; setCancelRefresh(false) runs whether or not the
            // delete succeeded, so the list refresh is not cancelled in either case.
            case "donothing_delete":
                if (args.getOperationResult().isSuccess()) {
                    // 提示删除成功
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "SWCHisBaseDataHisCommonEdit_1", "swc-hsbp-formplugin", new Object[0]));
                }
                ((IEntityOperate) formOperate).setCancelRefresh(false);
                break;
            case "donothing_changehis":
                if (args.getOperationResult().isSuccess()) {
                    openHisPage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打开历史版本页面进行变更
     */
    private void openHisPage() {
        // An empty selection and a selection of two or more keys each stop with a tip, so exactly
        // one version reaches the query below.
        Set<Object> ids = this.getSelectedPK();
        if (CollectionUtils.isEmpty(ids)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "SWCHisBaseDataHisList_0", "swc-hsbp-formplugin", new Object[0]));
            return;
        }

        // 不支持多选
        if (ids.size() >= 2) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一个历史版本再进行变更。", "SWCHisBaseDataHisList_1", "swc-hsbp-formplugin", new Object[0]));
            return;
        }

        DynamicObject obj = this.getHisInfo(ids.toArray()[0]);
        ListView view = (ListView) this.getView();
        // The list's bill form id maps to a history entity model; its history entity number
        // becomes both the form id and the entityId parameter of the opened page.
        SWCHistoryEntityModel model = BaseDataHistoryHelper.getHistoryEntityModel(view.getBillFormId());
        String entityNumber = model.getHisEntityNumber();
        Long boId = obj.getLong("bo");
        Long vid = obj.getLong("id");

        // Ids travel as strings: bo 100 and id 205 give boId "100" and vid "205", plus change
        // "true".
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("boId", boId.toString());
        paramMap.put("vid", vid.toString());
        paramMap.put("change", "true");

        String parentPageId = this.getView().getPageId();
        Map<String, Object> map = new HashMap<>();
        map.put("formId", entityNumber);

        BillShowParameter showParam = getBillShowParameter(entityNumber, paramMap, parentPageId, map);
        // Only a datastatus of "-5" also sets the page's pk id to the version id; for any other
        // status only the custom parameters carry the ids.
        if ("-5".equals(obj.getString("datastatus"))) {
            showParam.setPkId(vid.toString());
        }
        this.getView().showForm(showParam);
    }

    /**
     * Protected so a subclass can change how the page opens; by default it is a new main tab with
     * its title shown, parented to this list page.
     */
    protected BillShowParameter getBillShowParameter(String entityNumber, Map<String, Object> paramMap, String parentPageId, Map<String, Object> map) {
        BillShowParameter showParam = (BillShowParameter) BillShowParameter.createFormShowParameter(map);
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(parentPageId);
        showParam.setCustomParam("entityId", entityNumber);
        showParam.setShowTitle(true);
        showParam.setCustomParams(paramMap);
        return showParam;
    }
    
    /**
     * 获取历史信息版本信息
     *
     * @param id 历史信息版本id
     * @return DynamicObject 需查询的内容
     */
    private DynamicObject getHisInfo(Object id) {
        ListView view = (ListView) this.getView();
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(view.getBillFormId());
        // Fetches a single row of the list's own entity by primary key, with only the three fields
        // openHisPage reads.
        QFilter qFilter = new QFilter("id", "=", id);
        return serviceHelper.queryOne("id,bo,datastatus", new QFilter[]{qFilter});
    }

    private Set<Object> getSelectedPK() {
        // A set, so a key that appears twice counts once; no selected rows yields an empty set.
        Set<Object> ids = new HashSet<Object>(10);
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            return ids;
        }
        for (ListSelectedRow row : selectedRows) {
            ids.add(row.getPrimaryKeyValue());
        }
        return ids;
    }
    
    
    /*
    * 低码自带筛选器数据按照状态大小排序展示
    */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for(FilterColumn filterColumn :filterColumnList){
            if ("datastatus".equals(filterColumn.getFieldName())) {
                List<ComboItem> comboItems = ((CommonFilterColumn) filterColumn).getComboItems();
                Collections.sort(comboItems, new Comparator<ComboItem>() {  
                    @Override  
                    public int compare(ComboItem o1, ComboItem o2) {  
                        // Each item gets a sort key: a non-negative value maps to 0 and a negative
                        // value v maps to -v + 10. For values "1", "-1" and "-5" the keys are 0,
                        // 11 and 15, so "1" comes first, then "-1", then "-5". Items with equal
                        // keys, such as all non-negative ones, keep their original order because
                        // Collections.sort is stable. A value that is not an integer string makes
                        // parseInt throw NumberFormatException.
                        int v1 =0;
                        int v2 =0;
                        if(Integer.parseInt(o1.getValue())<0){
                            v1 = -Integer.parseInt(o1.getValue())+10 ;
                        }
                        if(Integer.parseInt(o2.getValue())<0){
                            v2 = -Integer.parseInt(o2.getValue())+10 ;
                        }
                        int diff = v1 -v2;  
                        if(diff>0){  
                            return 1;  
                        }else if(diff<0){  
                            return -1;  
                        }  
                        return 0; //相等为0  
                    }  
                });
                ((CommonFilterColumn) filterColumn).setComboItems(comboItems); 
            }
        }
    }
}
