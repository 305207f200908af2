package kd.swc.hsbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * <p>
 * Title:有效期区块基础资料历史列表<br>
 * </p>
 */
@Deprecated
public class SWCHisBlockBaseDataHisList extends AbstractListPlugin {



}
