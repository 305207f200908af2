// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BuildTreeListFilterEvent;

/** Base of list plug-ins, with the list's own events. */
public class AbstractListPlugin extends AbstractFormPlugin {
    public void filterContainerInit(FilterContainerInitArgs args) {}

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {}
}
