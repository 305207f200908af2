/*
 * Base class for the history-version edit page. When the page opens with boId and vid custom
 * parameters, afterCreateNewData copies the stored version vid into the new model: header fields
 * outside an ignore set, multi-basedata fields, entry rows and sub-entry rows. It then marks the
 * copy with status "-5" and a default expiry date, and sets the push-changed flag on every row.
 * beforeBindData locks any record whose datastatus is not "-5" into view mode and fills prevbsed
 * and prevmodifynotes from the version named in sourcevid. Each operation receives the current org
 * as createOrg, and the results of save, confirmchange and delete update the toolbar or notify the
 * user.
 */
package kd.swc.hsbp.formplugin.web;

import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillView;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 主数据历史编辑页面插件基类
 */
public class SWCHisBaseDataHisCommonEdit extends SWCDataBaseEdit {

    private static Log logger = LogFactory.getLog(SWCHisBaseDataHisEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The open status is read before the datastatus check below can change it, so the delete
        // button is hidden according to how the page was opened.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        DynamicObject dy = this.getView().getModel().getDataEntity();
        String dataStatus = dy.getString("datastatus");
        BillView view = (BillView) this.getView();
        // 非新建状态的数据只能查看
        if(!"-5".equals(dataStatus)){
            view.setBillStatus(BillOperationStatus.VIEW);
            view.getFormShowParameter().setStatus(OperationStatus.VIEW);
            // The changed show parameter is cached so that later requests on this page also see
            // the VIEW status.
            view.cacheFormShowParameter();
        }
        if (OperationStatus.ADDNEW.equals(status)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_delete"});
        }
        // When no stored version matches sourcevid, setPrevbsedAndModifyNotes returns early and
        // leaves both fields unset.
        setPrevbsedAndModifyNotes(dy.getLong("sourcevid"));
    }
    /**
     设置来源版本的生效日期和变更说明
     @param sourceVid 来源版本id
     */
    private void setPrevbsedAndModifyNotes(long sourceVid){
        SWCDataServiceHelper helper = new SWCDataServiceHelper(this.getView().getEntityId());
        DynamicObject dynamicObject = helper.queryOne("bsed,modifynotes", Long.valueOf(sourceVid));
        if(dynamicObject == null){
            return;
        }
        this.getModel().setValue("prevbsed",dynamicObject.getDate("bsed"));
        this.getModel().setValue("prevmodifynotes",dynamicObject.getString("modifynotes"));
        // Filling these display-only fields would otherwise mark the model as changed.
        this.getModel().setDataChanged(false);
    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // The org id of the current request is put on the operation's options as text under the
        // key createOrg, where operation-side logic can read it.
        String createOrg = Long.toString(RequestContext.getOrCreate().getOrgId());
        formOperate.getOption().setVariableValue("createOrg", createOrg);
    }

	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            // 保存成功后显示删除按钮
            case "save":
                if (args.getOperationResult().isSuccess()) {
                    // Delete stays hidden on a page opened for a new record (see beforeBindData)
                    // and is shown once a save succeeds.
                    this.getView().setVisible(Boolean.TRUE, new String[]{"bar_delete"});
                }
                break;
            case "donothing_confirmchange":
                if (args.getOperationResult().isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("变更成功。", "SWCHisBaseDataHisCommonEdit_0", "swc-hsbp-formplugin", new Object[0]));
                    // A successful confirm switches the page to view mode and caches the show
                    // parameter in the same way as beforeBindData, and the confirm button is
                    // hidden.
                    this.getView().setStatus(OperationStatus.VIEW);
                    this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                    this.getView().cacheFormShowParameter();
                    this.getView().setVisible(Boolean.FALSE, new String[]{"bar_confirmchange"});
                }
                break;

            case "donothing_delete":
                if (args.getOperationResult().isSuccess()) {
                    this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "SWCHisBaseDataHisCommonEdit_1", "swc-hsbp-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }

    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
    	super.afterCreateNewData(e);
    	BaseView view = (BaseView) getView();
        BaseShowParameter parameter = (BaseShowParameter) view.getFormShowParameter();
        Long boId = getLongValue(parameter.getCustomParam("boId"));
        Long vid = getLongValue(parameter.getCustomParam("vid"));
        // Rows without data are cleared first so that the copied entry rows are not preceded by
        // blank ones.
        this.getModel().forceClearNoDataRow();
        createNewHisData(vid,boId);
    }
    private Long getLongValue(Object longObj) {
    	// A missing parameter becomes 0, which createNewHisData treats as nothing to copy; a
    	// non-numeric value throws NumberFormatException.
    	if(longObj == null) {
    		return 0L;
    	}
    	return Long.valueOf(longObj.toString());
    }
    
    /**
     * 新增结束日期为2199-12-31
     * @return 默认失效日期
     */
    protected Date getDefBsled(){
        // When parsing fails, the error is logged and null is returned, which leaves bsled empty
        // on the new version.
        Date endDate = null;
        try{
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
            endDate = sdf.parse("2199-12-31");
        }catch(Exception e){
            logger.error("日期格式转换错误");
        }
        return endDate;
    }

    private void createNewHisData(Long vid, Long boId) {
    	// A vid of 0 means no source version was passed, so the page stays an empty new record.
    	if(vid == 0L) {
			return;
		}
        String hisEntity = this.getView().getEntityId();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(hisEntity);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(hisEntity);
        // The same entity type supplies the selected properties here and the field and entry lists
        // below, so the loaded source and the new record share one layout.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties(mainEntityType);
        // When no stored version matches vid, nothing is copied and sourcevid is not set.
        DynamicObject dynamicObject = helper.queryOne(selectProperties, vid);
		if (dynamicObject == null) {
			return;
		}
		// sourcevid is in the ignore set, so it is written here; beforeBindData later uses it to
		// show the source version's bsed and modifynotes.
		this.getModel().setValue("sourcevid", vid);
        List<IDataEntityProperty> properties = SWCHisBaseDataHelper.getEntityPropeties(mainEntityType);
        for (IDataEntityProperty property : properties) {
            String fieldName = property.getName();
            Set<String> ignoreFields = getCompareIgnoreKeySet();
            if(ignoreFields.contains(fieldName)){
                continue;
            }
            // Multi-basedata values are collections, so the helper copies them instead of setting
            // them as a single value.
            if (property instanceof MulBasedataProp) {
                SWCHisBaseDataHelper.copyMulBaseDataField(dynamicObject,this.getModel().getDataEntity(), fieldName);
            } else {
                Object objValue = dynamicObject.get(fieldName);
                // Basedata references are set by id, and the model resolves the referenced object;
                // any other value is set as it is.
                if (objValue instanceof DynamicObject) {
                    long objValueId = ((DynamicObject) objValue).getLong("id");
                    this.getModel().setValue(fieldName, objValueId);
                } else {
                    this.getModel().setValue(fieldName, objValue);
                }
            }
            //设置生命周期状态为新建
            this.getModel().setValue("datastatus","-5");
            //默认结束日期为2199-12-31
            this.getModel().setValue("bsled",getDefBsled());
        }
        // 处理单据体和子单据体
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(hisEntity);
        // Entries are taken in the helper's order, and each top-level entry is filled before its
        // sub-entries.
        List<String> allEntryEntitys = SWCHisBaseDataHelper.getEntryEntitys(mainEntityType);
        Map<String, List<String>> subEntryEntityMap = SWCHisBaseDataHelper.getSubEntryEntitys(mainEntityType);
        for (String entryEntity : allEntryEntitys) {
            DynamicObjectCollection coll = dynamicObject.getDynamicObjectCollection(entryEntity);
            // 源数据没有值，子单据体也不需要处理
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            // This must run before addNewSubEntryEntitys, which finds each new parent row by the
            // same index i as the source row.
            addNewEntryEntity(mainEntityType, serviceHelper, entryEntity, coll);
            if (subEntryEntityMap.containsKey(entryEntity)) {
                addNewSubEntryEntitys(subEntryEntityMap, mainEntityType, serviceHelper, entryEntity, coll);
            }
        }
        // The new record is parsed into an ExtendedDataEntitySet so that every row of every entity
        // can be reached, and each row's push-changed flag is set.
        ExtendedDataEntitySet dataEntitySet = new ExtendedDataEntitySet();
        DynamicObject[] dynamicObjs = new DynamicObject[] {this.getModel().getDataEntity()};
        dataEntitySet.Parse(dynamicObjs, getModel().getDataEntityType());
        for (EntityType entityType : getModel().getDataEntityType().getAllEntities().values()) {
            ExtendedDataEntity[] rows = dataEntitySet.FindByEntityKey(entityType.getName());
            for (ExtendedDataEntity row : rows) {
                row.getDataEntity().getDataEntityState().setPushChanged(true);
            }
        }
    }

    private void addNewSubEntryEntitys(Map<String, List<String>> subEntryEntityMap, MainEntityType mainEntityType,
                                       SWCDataServiceHelper serviceHelper, String entryEntity, DynamicObjectCollection coll) {
        // Field lists are looked up by sub-entry name; each sub-entry in entryEntityList is copied
        // row by row for every parent row in coll.
        Map<String, List<String>> fieldMaps = SWCHisBaseDataHelper.getEntityFieldsMap(mainEntityType);
        List<String> entryEntityList = subEntryEntityMap.get(entryEntity);
        DynamicObject newDynamicObject = this.getModel().getDataEntity();
        for (String subEntryPropName : entryEntityList) {
            for (int i = 0; i < coll.size(); i++) {
                DynamicObject entryEntityObj = coll.get(i);
                DynamicObjectCollection subEntryEntityColl = entryEntityObj.getDynamicObjectCollection(subEntryPropName);
                // 源数据没有值，子单据体也不需要处理
                if (subEntryEntityColl != null && !subEntryEntityColl.isEmpty()) {
                    DynamicObjectCollection entryEntityHisColl = newDynamicObject.getDynamicObjectCollection(entryEntity);
                    // New parent row i matches source row i because addNewEntryEntity appended the
                    // rows in source order.
                    DynamicObjectCollection subEntryEntityHisEmptyColl =
                            entryEntityHisColl.get(i).getDynamicObjectCollection(subEntryPropName);
                    // seq restarts at 1 for each parent row; for example, a parent with three
                    // source sub-rows gets new sub-rows numbered 1, 2 and 3.
                    int index = 1;
                    for (DynamicObject entryDynamicObject : subEntryEntityColl) {
                        DynamicObject newSubDynamicObject =
                                serviceHelper.generateEmptyEntryDynamicObject(subEntryPropName);
                        List<String> subEntryFields = fieldMaps.get(subEntryPropName);
                        // Sub-entry fields come from getEntityFieldsMap and are copied as plain
                        // values, without the multi-basedata handling used for header and entry
                        // fields.
                        for (String entryField : subEntryFields) {
                            newSubDynamicObject.set(entryField, entryDynamicObject.get(entryField));
                        }
                        // Each new sub-row is marked dirty so that it counts as changed data.
                        newSubDynamicObject.getDataEntityState().setDirty(true);
                        entryEntityObj.getDataEntityState().setPushChanged(true);
                        newSubDynamicObject.set("seq", Integer.valueOf(index));
                        subEntryEntityHisEmptyColl.add(newSubDynamicObject);
                        index++;
                    }
                }
                entryEntityObj.getDataEntityState().setDirty(true);
                entryEntityObj.getDataEntityState().setBizChangeFlags(entryEntityObj.getDataEntityState().getDirtyFlags());
                entryEntityObj.getDataEntityState().setPushChanged(true);
            }
        }
    }

    private void addNewEntryEntity(MainEntityType mainEntityType, SWCDataServiceHelper serviceHelper,
            String entryEntity, DynamicObjectCollection oldColl) {
        // Only the properties of this entry are copied, and every one is copied, with no ignore
        // set as the header uses.
        List<IDataEntityProperty> entryProperties = SWCHisBaseDataHelper.getEntityPropeties(mainEntityType, entryEntity);
        DynamicObjectCollection newColl = this.getModel().getEntryEntity(entryEntity);
        // seq is renumbered from 1 in source order and overwrites any copied seq; source rows
        // numbered 2, 5 and 7 become 1, 2 and 3.
        int i = 1;
        for (DynamicObject oldEntryDy : oldColl) {
            DynamicObject newEntryDy = serviceHelper.generateEmptyEntryDynamicObject(entryEntity);
            for (IDataEntityProperty entryProperty : entryProperties) {
                String entryField = entryProperty.getName();
                if (entryProperty instanceof MulBasedataProp) {
                    SWCHisBaseDataHelper.copyMulBaseDataField(oldEntryDy,newEntryDy, entryField);
                } else {
                    newEntryDy.set(entryField,oldEntryDy.get(entryField));
                }
            }
            newEntryDy.set("seq",Integer.valueOf(i));
            newEntryDy.getDataEntityState().setDirty(true);
            // Business-change flags are taken from the dirty flags, so every copied field counts
            // as changed.
            newEntryDy.getDataEntityState().setBizChangeFlags(newEntryDy.getDataEntityState().getDirtyFlags());
            newColl.add(newEntryDy);
            i++;
        }
    }

    /**
     * Fields left out of the header copy so that the new version does not inherit them;
     * createNewHisData sets bsled, datastatus and sourcevid itself, and the rest keep the values
     * of the new record.
     */
    private static Set<String> getCompareIgnoreKeySet(){
        Set<String> keySet = Sets.newHashSetWithExpectedSize(30);
        keySet.add("bsled");
        keySet.add("bred");
        keySet.add("bredt");
        keySet.add("brled");
        keySet.add("brledt");
        keySet.add("ce");
        keySet.add("cedt");
        keySet.add("lme");
        keySet.add("lmedt");
        keySet.add("ee");
        keySet.add("eedt");
        keySet.add("lee");
        keySet.add("leedt");
        keySet.add("de");
        keySet.add("dedt");
        keySet.add("lde");
        keySet.add("ldedt");
        keySet.add("datastatus");
        keySet.add("islastversion");
        keySet.add("isnewbo");
        keySet.add("sourcevid");
        keySet.add("creator");
        keySet.add("createtime");
        keySet.add("modifier");
        keySet.add("modifytime");
        return keySet;
    }
}
