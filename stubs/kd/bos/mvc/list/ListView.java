// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;

public class ListView extends AbstractListView {
    public ListView(FormShowParameter parameter) { super(parameter); }
}
