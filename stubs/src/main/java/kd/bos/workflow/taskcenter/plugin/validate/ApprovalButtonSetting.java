// Stand-in for the host platform's approval page button setting.
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.dataentity.entity.LocaleString;

public class ApprovalButtonSetting {
    private String key;
    private String parentKey;
    private LocaleString title;
    private LocaleString height;
    private String backColor;
    private String foreColor;
    private String radius;
    private int btnStyle;
    private int operationStyle;
    private int seq;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setBtnStyle(int btnStyle) {
        this.btnStyle = btnStyle;
    }

    public void setOperationStyle(int operationStyle) {
        this.operationStyle = operationStyle;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
