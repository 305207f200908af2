package kd.swc.hsbp.formplugin.web;

/**
 * 主数据历史编辑页面插件
 */
public class SWCHisBaseDataHisEdit extends SWCHisBaseDataHisCommonEdit {
	/* 什么也不需要写，作为历史修改页面继承使用*/
}
