// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mvc.base;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.bill.BillView;

/** The page of a base data object. */
public class BaseView extends BillView {
    public BaseView(FormShowParameter parameter) { super(parameter); }
}
