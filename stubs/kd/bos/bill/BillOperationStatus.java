// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
