/*
 * Edit-page plugin for base data that keeps a version history. After a copy it clears the version
 * fields that belong to the source record. Two no-op operations open either the history edit page
 * for this record's version or its history list, both built by SWCHisBaseDataHelper with this page
 * as parent. Changing bsed or bsled runs a check that the effective date is earlier than the
 * expiry date, and bsled is cleared when it is not.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 主数据历史编辑页面插件
 */
public class SWCHisBaseDataEdit extends AbstractBasePlugIn {

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        DynamicObject dynamicObject = getModel().getDataEntity();
        // vid, mvid and ismodify identify the source record's version, so they are cleared;
        // setDataChanged(false) then keeps these resets from counting as user edits.
        dynamicObject.set("vid", null);
        dynamicObject.set("mvid", null);
        dynamicObject.set("ismodify", null);
        getModel().setDataChanged(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        switch (key) {
            case "donothing_modifyafteraudit":
                this.openHisPage();
                break;
            case "donothing_viewhis":
            	this.openHisListPage();
            	break;
            default:
                break;
        }
    }
    
    protected void openHisListPage() {
    	// The record id is passed with the entity number so that the helper can build a list of
    	// this record's history.
    	Long boId = this.getModel().getDataEntity().getLong("id");
    	String entityNumber = this.getView().getEntityId();
    	String parentPageId = this.getView().getPageId();
    	ListShowParameter showParam = SWCHisBaseDataHelper.getBaseDataHisListShowParemeter(parentPageId,entityNumber,boId);
    	this.getView().showForm(showParam);
    }

    /**
     * 打开历史页面
     */
    protected void openHisPage() {
        String entityNumber = this.getView().getEntityId();
        Long boId = this.getModel().getDataEntity().getLong("id");
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        // vid and mvid are read through SWCDataServiceHelper by id instead of being taken from the
        // form model.
        DynamicObject bo = helper.queryOne("id,vid,mvid",boId);
        Long vid = bo.getLong("vid");
        Long mvid = bo.getLong("mvid");
        String parentPageId = this.getView().getPageId();
        // The name in the current locale is passed as the title shown on the opened page.
        String showName = this.getModel().getDataEntity().getLocaleString("name").getLocaleValue();
        BillShowParameter showParam = SWCHisBaseDataHelper.getBaseDataHisPageBillShowParameter(parentPageId,entityNumber,boId,mvid,vid, showName);
        this.getView().showForm(showParam);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Both date fields trigger the same check, so changing either date revalidates the pair.
        switch (name) {
            case "bsed":
                this.checkBredAndBrled();
                break;
            case "bsled":
            	this.checkBredAndBrled();
                break;
        }

    }

    /**
     * 校验生效日期和失效日期
     */
    private void checkBredAndBrled(){
        Date bsed = this.getModel().getDataEntity().getDate("bsed");
        Date bsled  = this.getModel().getDataEntity().getDate("bsled");
        // When either date is empty there is nothing to compare yet, so no check is made.
        if(bsed != null && bsled != null){
            if(!SWCDateTimeUtils.dayBefore(bsed,bsled)){
                getView().showErrorNotification(ResManager.loadKDString("生效日期必须早于失效日期", "SWCHisBaseDataEdit_0", "swc-hsbp-formplugin", new Object[0]));
                // Clearing bsled fires propertyChanged again; the date is now null, so the check
                // skips and does not loop.
                this.getModel().setValue("bsled",null);
            }
        }
    }
}
