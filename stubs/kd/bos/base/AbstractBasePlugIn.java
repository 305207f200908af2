// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of base data form plug-ins. */
public class AbstractBasePlugIn extends AbstractFormPlugin {
}
