// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
