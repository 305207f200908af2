/*
 * One summary entry made of a key, a display name and a display value. The no-arg constructor and
 * setters let Jackson rebuild it from JSON in SWCBaseUtils.
 */
package kd.swc.hsbp.common.vo;

/**
 * 汇总信息项
 */
public class SummaryObject {

    private String key;
    private String name;
    private String value;

    public SummaryObject() {
    }

    public SummaryObject(String key, String name, String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
