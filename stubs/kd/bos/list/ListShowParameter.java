// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.list;

import java.util.Map;

import kd.bos.form.FormShowParameter;

/** Opens the list of an entity; the list's plug-ins are the "listPlugins" of the entity's layout. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean lookUp;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }

    public String getBillFormId() { return billFormId; }

    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }

    public boolean isLookUp() { return lookUp; }

    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }

    @Override
    public Map<String, Object> getLayout() { return readLayout(billFormId); }

    @Override
    protected String pluginsKey() { return "listPlugins"; }
}
