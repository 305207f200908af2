// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.filter;

import java.util.List;

import kd.bos.form.field.ComboItem;

/** A common filter of a drop-down field, offering its items. */
public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems;

    public CommonFilterColumn(String fieldName, List<ComboItem> comboItems) {
        super(fieldName);
        this.comboItems = comboItems;
    }

    public List<ComboItem> getComboItems() { return comboItems; }

    public void setComboItems(List<ComboItem> comboItems) { this.comboItems = comboItems; }
}
