// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.bill;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;

/** Opens a bill of an entity: with a primary key it loads that object, else it creates new data. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;

    /** The host opens every bill as base data. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> map) {
        BillShowParameter parameter = new BaseShowParameter();
        parameter.setFormId((String) map.get("formId"));
        return parameter;
    }

    public void setPkId(Object pkId) { this.pkId = pkId; }

    public Object getPkId() { return pkId; }

    public void setBillStatus(BillOperationStatus billStatus) { this.billStatus = billStatus; }

    public BillOperationStatus getBillStatus() { return billStatus; }
}
