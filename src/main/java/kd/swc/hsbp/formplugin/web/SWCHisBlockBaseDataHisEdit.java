package kd.swc.hsbp.formplugin.web;

/**
 * <p>
 * Title:有效期区块的历史基础资料编辑页面<br>
 */
public class SWCHisBlockBaseDataHisEdit extends SWCHisBaseDataHisEdit {

}
