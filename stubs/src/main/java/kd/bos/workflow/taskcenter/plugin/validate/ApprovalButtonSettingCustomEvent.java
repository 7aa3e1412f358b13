// Stand-in for the host platform's approval button setting event: the page's button groups by key.
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.List;
import java.util.Map;

import kd.bos.form.events.CustomEventArgs;

public class ApprovalButtonSettingCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;
    public static final String KEY_PC_FORBUTTONSETTINGMAP = "pc_forbuttonsettingmap";
    private final Map<String, List<ApprovalButtonSetting>> buttonSettingMap;
    private boolean modified;

    public ApprovalButtonSettingCustomEvent(Object source, Map<String, List<ApprovalButtonSetting>> buttonSettingMap) {
        super(source);
        this.buttonSettingMap = buttonSettingMap;
    }

    public Map<String, List<ApprovalButtonSetting>> getButtonSettingMap() {
        return buttonSettingMap;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
