package kd.swc.hsbp.formplugin.web;

import kd.bos.base.AbstractBasePlugIn;

/**
 * 基础资料编辑页面插件基类
 */
public class SWCDataBaseEdit extends AbstractBasePlugIn {
}
