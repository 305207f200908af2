/*
 * Edit-page plugin that runs an after-audit modify flow from the advanced toolbar and guards it
 * with a cross-session "modify" data mutex. afterBindData shows or hides the save, cancel and
 * history items from the record's status and ismodify flag. beforeDoOperation tags each operation
 * with the page id and base data type. It takes the lock for edit and modifyafteraudit, and
 * releases it on refresh. The pkid page-cache entry records that this page holds the lock;
 * removeMutexLock, openHisListPage and pageRelease read it to release. The noreleaseLock flag lets
 * the refresh inside the modify flow keep the lock just taken.
 */
package kd.swc.hsbp.formplugin.web;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCHisBaseDataType;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * <p>
 * Title:全局历史区块配置实体定义基类<br>
 * </p>
 */
public class SWCHisBlockBaseDataCommEdit extends SWCHisBaseDataEdit {

    private static final String ADVBAR_VIEWHIS = "advbar_viewhis";

    private static final String ADVBAR_CANCELAFTERAUDIT = "advbar_cancelafteraudit";

    private static final String ADVBAR_CANCEL = "advbar_cancel";

    private static final String ADVBAR_SAVEAFTERAUDIT = "advbar_saveafteraudit";

    private static final String ADVBAR_MODIFYAFTERAUDIT = "advbar_modifyafteraudit";

    private static final String MODIFY_AFTER_AUDIT = "modifyafteraudit";

    private static final String EDIT = "edit";

    /**
     * Page-cache key holding the id of the record this page has locked; empty or absent means this
     * page holds no lock.
     */
    private static final String PKID = "pkid";

    public static final String OPTION_TMPVAR = "tmpVar";

    public static final String OPTION_PAGEVAR = "pageOption";

    public static final String OPTION_AFTERCONFIRM= "afterConfirm";

    public static final String OPERATION_SAVE = "saveafteraudit";

    public static final String OPERATION_REFRESH = "refresh";

    public static final String OPERATION_VIEWHIS = "viewhis";

    /**
     * Page-cache flag set only around the internal refresh in beforeDoOperation, so that refresh's
     * removeMutexLock call skips the release.
     */
    private static final String CACHE_NO_RELEASE_MUTEX_LOCK = "noreleaseLock";

    private static final Log logger = LogFactory.getLog(SWCHisBlockBaseDataCommEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers on the advtoolbar so that itemClick receives its item keys.
        this.addItemClickListeners("advtoolbar");
    }

    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Only the two cancel items act here; the modify, save and view-history cases do nothing
        // in this method.
        switch (key) {
            case ADVBAR_MODIFYAFTERAUDIT :
                break;
            case ADVBAR_CANCEL:
                // Plain cancel first drops the view to VIEW status, then refreshes like the
                // after-audit cancel.
                this.getView().setStatus(OperationStatus.VIEW);
                showCancelPage();
                break;
            case ADVBAR_CANCELAFTERAUDIT:
                // 取消后要返回前台界面,没有专门处理后台业务的情况
                showCancelPage();
                break;
            case ADVBAR_SAVEAFTERAUDIT:
                break;
            case ADVBAR_VIEWHIS:
                break;
        }

    }

    private void showCancelPage() {
        // The refresh passes through beforeDoOperation, whose refresh case releases this page's
        // lock unless noreleaseLock is set.
        this.getView().invokeOperation(OPERATION_REFRESH);
    }

    @Override
    public void afterBindData(EventObject e) {
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // A record in status A cannot be modified again, so its modify item is hidden.
        if (SWCStringUtils.equals(dynamicObject.getString("status"), "A")) {
            this.getView().setVisible(Boolean.FALSE, ADVBAR_MODIFYAFTERAUDIT);
        }

        // 记录为修改中状态
        if (dynamicObject.getBoolean("ismodify")) {
            this.getView().setVisible(Boolean.TRUE, ADVBAR_SAVEAFTERAUDIT);
            this.getView().setVisible(Boolean.TRUE, ADVBAR_CANCELAFTERAUDIT);
            this.getView().setVisible(Boolean.TRUE, ADVBAR_VIEWHIS);
        } else { // 非修改状态，要隐藏保存取消按钮
            this.getView().setVisible(Boolean.FALSE, ADVBAR_SAVEAFTERAUDIT);
            this.getView().setVisible(Boolean.FALSE, ADVBAR_CANCELAFTERAUDIT);
            // Outside modify mode, history is offered only for status C or E; status A, for
            // example, hides it.
            if ("C".equals(dynamicObject.getString("status")) || "E".equals(dynamicObject.getString("status"))) {
                this.getView().setVisible(Boolean.TRUE, ADVBAR_VIEWHIS);
            } else {
                this.getView().setVisible(Boolean.FALSE, ADVBAR_VIEWHIS);
            }
        }

    }

    @Override
    protected void openHisListPage() {
        Long boId = this.getModel().getDataEntity().getLong("id");
        String entityNumber = this.getView().getEntityId();
        // 子类根据实际使用的实体转换时，需要这样做
        entityNumber = convertEntityNumber(entityNumber);
        String parentPageId = this.getView().getPageId();
        ListShowParameter showParam = SWCHisBaseDataHelper.getBaseDataHisListShowParemeter(parentPageId, entityNumber, boId);
        // Passes the personid received by this form on to the history list unchanged.
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("personid");
        showParam.setCustomParam("personid", personId);
        // For the two relation entities, the list gets the datastatus of the latest history
        // version, or -1 when none exists. The branches differ only in the filter field:
        // empposorgrel here, bo for the entry.
        if (SWCStringUtils.equals(entityNumber, "hsas_empposorgrel")) {
            QFilter qIdFilter = new QFilter("empposorgrel", "=", boId);
            QFilter qVersionFilter = new QFilter("islastversion", "=", 1);
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_empposorgrelentryhis");
            DynamicObject entry = serviceHelper.queryOne("datastatus", new QFilter[]{qIdFilter, qVersionFilter});
            if (entry != null) {
                showParam.setCustomParam("datastatus", entry.getInt("datastatus"));
            } else {
                showParam.setCustomParam("datastatus", -1);
            }
        } else if (SWCStringUtils.equals(entityNumber, "hsas_empposorgrelentry")) {
            QFilter qIdFilter = new QFilter("bo", "=", boId);
            QFilter qVersionFilter = new QFilter("islastversion", "=", 1);
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsas_empposorgrelentryhis");
            DynamicObject entry = serviceHelper.queryOne("datastatus", new QFilter[]{qIdFilter, qVersionFilter});
            if (entry != null) {
                showParam.setCustomParam("datastatus", entry.getInt("datastatus"));
            } else {
                showParam.setCustomParam("datastatus", -1);
            }
        }
        this.getView().showForm(showParam);

        // 打开历史记录后，释放本页面加的锁
        String pkId = this.getPageCache().get(PKID);
        // Releases only if this page acquired the lock; removeMutexLock checks pkid and the
        // noreleaseLock flag again.
        if(!SWCStringUtils.isEmpty(pkId)) {
        	this.removeMutexLock();
        }
        
        
    }

    /**
     * 本方法用于子类重载,转换实际使用的实体编码
     * @param entityNumber
     * @return
     */
    protected String convertEntityNumber(String entityNumber) {
        // Identity by default, so the view's own entity number is used.
        return entityNumber;
    }

    /**
     *
     * 子类可重载的方法,标识该实体的基础资料类型
     * @return 基础资料类型,请查看枚举定义
     */
    protected SWCHisBaseDataType getBaseDataType() {
        // Default type for non-block data; subclasses return their own type, which reaches
        // operations as baseDataType.
        return SWCHisBaseDataType.NOTSHISBLOCKBASEDATA;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate operate = (FormOperate)args.getSource();
        // Operations read the page id and the base data type code from these option variables.
        operate.getOption().setVariableValue("pageId", this.getView().getPageId());
        operate.getOption().setVariableValue("baseDataType", getBaseDataType().getCode());

        // Runs before the state change below, and the modify operation itself tries to take the
        // lock; a lock held by anyone else cancels it and leaves the page as it was.
        this.mutexLock(operate, args);

        // Only a modifyafteraudit that the lock check did not cancel switches the page into modify
        // mode.
        if (StringUtils.equals(operate.getOperateKey(), MODIFY_AFTER_AUDIT) && !args.isCancel()) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // The invoked refresh re-enters beforeDoOperation, and its refresh case would release
            // the lock just taken. The flag blocks that, and removing it right afterwards lets a
            // later cancel or refresh release normally.
            pageCache.put(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.TRUE);
            this.getView().invokeOperation("refresh");
            pageCache.remove(CACHE_NO_RELEASE_MUTEX_LOCK);
            // Set after the refresh reloads the entity, so the reload does not overwrite the
            // in-memory A status and modify flag.
            this.getView().getModel().getDataEntity().set("status", "A");
            this.getView().getModel().getDataEntity().set("ismodify", Boolean.TRUE);
            // The EDIT status is put on the show parameter and that parameter is cached for the
            // page, keeping the page in edit status.
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().cacheFormShowParameter();
            this.getView().setVisible(Boolean.TRUE, ADVBAR_SAVEAFTERAUDIT);
            this.getView().setVisible(Boolean.TRUE, ADVBAR_CANCELAFTERAUDIT);
        }
    }

    private void mutexLock(FormOperate operate, BeforeDoOperationEventArgs args) {
        // Operations other than these three leave the lock untouched.
        switch (operate.getOperateKey()) {
            case MODIFY_AFTER_AUDIT:
            case EDIT:
                // 设置单据互斥
                String entityId = this.getView().getEntityId();
                String pkId = this.getModel().getDataEntity().getString("id");
                // Edit and modifyafteraudit share one group, built from the entity and "modify",
                // so either one blocks the other.
                String groupId = MutexHelper.getMutexGroupId(entityId, "modify");
                DataMutex dataMutex = DataMutex.create();

                // The holder is checked before acquiring; lockInfo is empty when nobody holds the
                // record.
                Map<String, String> lockInfo = this.getMutexLockInfo(entityId, pkId, groupId, dataMutex);
                // A lock already held by anyone, or an acquire that fails, cancels the operation.
                // Only a successful acquire records the pk id for later release.
                if ((null == lockInfo || lockInfo.isEmpty()) && this.addMutexLock(entityId, pkId, groupId, dataMutex)) {
                    // 未加锁，可以加锁
                    this.getPageCache().put(PKID, pkId);


                } else {
                    // Lock info is read again so the tip can name whoever holds the lock now.
                    args.setCancel(true);
                    this.showMutexNotification(this.getMutexLockInfo(entityId, pkId, groupId, dataMutex));
                }

                try {
                    // The mutex client is closed whether or not the lock was taken; a close
                    // failure is only logged.
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
                break;
            case OPERATION_REFRESH:
                // 当取消时，是刷新，取消时也把锁删除了
                this.removeMutexLock();
                break;
        }
    }

    /**
     *
     * 加锁不成功提示
     * @param lockInfo
     */
    private void showMutexNotification(Map<String, String> lockInfo){

        String userId = lockInfo.get("userid");
        String operateKey = lockInfo.get("opkey");
        // Shows no tip unless the lock has a user id and was taken by "modify". Long.parseLong
        // throws NumberFormatException on a non-numeric user id.
        if (SWCStringUtils.isEmpty(userId) ) {
            return;
        }
        if (!SWCStringUtils.equals(operateKey, "modify") ) {  // 不是点了“修改”就不提示
            return;
        }

        Map<String,Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
        // A null user lookup shows no tip at all; a user without a name gets the generic message
        // instead.
        if (null != userInfo) {
            String userName = (String)userInfo.get("name");
            if (!SWCStringUtils.isEmpty(userName)) {
                // The tip starts with the holder's name, e.g. a holder named Zhang sees "Zhang"
                // followed by the resource text.
                this.getView().showTipNotification(userName + ResManager.loadKDString("正在编辑该记录，当前无法进行修改。", "SWCHisBlockBaseDataEdit_0", "swc-hsbp-formplugin", new Object[0]));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("网络互斥检测出有人正在编辑该记录，当前无法进行修改。", "SWCHisBlockBaseDataEdit_1", "swc-hsbp-formplugin", new Object[0]));
            }
        }

    }

    /**
     *
     * 删除不必要的锁
     */
    private void removeMutexLock() {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Boolean noReleaseMutexLock = pageCache.get(CACHE_NO_RELEASE_MUTEX_LOCK, Boolean.class);
        // Releases only when the flag is absent and this page acquired the lock. Any cached value,
        // even FALSE, blocks the release.
        if (null == noReleaseMutexLock && !SWCStringUtils.isEmpty(this.getPageCache().get(PKID))) {
            // The id is read from the current entity rather than from the cached pkid value.
            String entityId = this.getView().getEntityId();
            String pkId = this.getModel().getDataEntity().getString("id");
            DataMutex dataMutex = DataMutex.create();
            try {
                // Releases the current entity's lock by id; the page no longer holds it afterwards.
                dataMutex.release(pkId, entityId, "modify");
                this.getPageCache().remove(PKID);
            } finally {
                try {
                    // Closed in finally so the mutex client is closed even when release throws.
                    dataMutex.close();
                } catch (IOException e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * 获取锁的占用信息
     * @param entityId
     * @param pkId
     * @param groupId
     * @param dataMutex
     * @return
     */
    private Map<String, String> getMutexLockInfo(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // DataMutex takes pkId, groupId and entityId in a different order from this method's
        // parameters.
        return dataMutex.getLockInfo(pkId, groupId, entityId);
    }

    /**
     *
     * 添加锁
     * @param entityId 实体
     * @param pkId 主键
     * @param groupId 分组标识
     * @param dataMutex
     */
    private boolean addMutexLock(String entityId, String pkId, String groupId, DataMutex dataMutex) {
        // Returns whether the "modify" lock was acquired; false leads mutexLock to cancel the
        // operation.
        return dataMutex.require(pkId, groupId, entityId, "modify");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate operate = (FormOperate)args.getSource();

        OperationResult operationResult = args.getOperationResult();
        // A failed or missing result triggers none of the follow-up steps.
        if (null != operationResult && operationResult.isSuccess()) {
            // 修改后的保存
            if (StringUtils.equals(operate.getOperateKey(), OPERATION_SAVE)) {
                // After a successful saveafteraudit, the refresh reloads the record and its
                // refresh case releases the lock.
                this.showCancelPage();
            } else if (StringUtils.equals(operate.getOperateKey(), OPERATION_VIEWHIS)) {
                // History opens only after the viewhis operation itself has succeeded.
                this.openHisListPage();
            } else if (StringUtils.equals(operate.getOperateKey(), "save") || StringUtils.equals(operate.getOperateKey(), "formsave")) {
                // 保存后进行刷新
                this.getView().setStatus(OperationStatus.VIEW);
                // Ordinary save returns to VIEW status, and the refresh also releases any lock the
                // page holds.
                this.getView().invokeOperation("refresh");
            }
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // Runs on page close; unlike removeMutexLock, it does not check the noreleaseLock flag.
        String pkId = this.getPageCache().get(PKID);
        if(!SWCStringUtils.isEmpty(pkId)) {
            String entityId = this.getView().getEntityId();
            DataMutex dataMutex = DataMutex.create();
            try {
                // Uses the cached pkid, because it is the id of the record this page locked.
                dataMutex.release(pkId, entityId, "modify");
            } finally {
                try {
                    dataMutex.close();
                } catch (IOException ioException) {
                    logger.error(ioException);
                }
            }
        }
    }
}
