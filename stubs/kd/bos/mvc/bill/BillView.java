// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mvc.bill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

/** The page of a bill: opened with a primary key it loads that object from the data store. */
public class BillView extends FormView {
    private BillOperationStatus billStatus;

    protected BillView(FormShowParameter parameter) {
        super(parameter);
        this.billStatus = ((BillShowParameter) parameter).getBillStatus();
    }

    @Override
    protected void createData() {
        Object pkId = ((BillShowParameter) parameter).getPkId();
        if (pkId == null) {
            super.createData();
        } else {
            loadData(pkId);
        }
    }

    public void setBillStatus(BillOperationStatus billStatus) { this.billStatus = billStatus; }

    public BillOperationStatus getBillStatus() { return billStatus; }
}
