/*
 * Rebuilds the approval page's PC buttons when the button-setting custom event arrives. The
 * standard buttons are restyled, renumbered and put with an extra exit button into a "first"
 * group. Five new buttons form a "second" group, in which buttons 1 to 4 sit under button 0. The
 * standard group is then removed and the event marked modified. Clicks on both groups are listened
 * for: the five new keys show a message, and every other key goes to the base plugin.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.udlayout.AbstractFullApprovalPageUDPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;

/**
 * 审批详情页自定义按钮测试
 */
public class ApprovalButtonSettingTest extends AbstractFullApprovalPageUDPlugin {

    @Override
    public void customEvent(CustomEventArgs e) {
        // Other custom events pass through untouched, so the casts below only run on the
        // button-setting event.
        if (!(e instanceof ApprovalButtonSettingCustomEvent)) {
            return;
        }
        // 1. 重设标准按钮的样式，并追加退出按钮
        List<ApprovalButtonSetting> buttonSettingList =
                ((ApprovalButtonSettingCustomEvent) e).getButtonSettingMap().get(ApprovalButtonSettingCustomEvent.KEY_PC_FORBUTTONSETTINGMAP);
        // The standard list must be present in the map, or the loop cannot run. Buttons enter
        // "first" in their original order, and seq is rewritten from that order: three standard
        // buttons get seq 0, 1 and 2, whatever their earlier numbers.
        List<ApprovalButtonSetting> first = new ArrayList<>();
        int firstIndex = 0;
        for (ApprovalButtonSetting approvalButtonSetting : buttonSettingList) {
            // 设置按钮背景色和前景色
            approvalButtonSetting.setBackColor("#C41E3D");
            approvalButtonSetting.setForeColor("#ffffff");
            approvalButtonSetting.setBtnStyle(0);
            // 重置排序号
            approvalButtonSetting.setSeq(firstIndex);
            approvalButtonSetting.setHeight(new LocaleString("30px"));
            approvalButtonSetting.setRadius("10");
            first.add(approvalButtonSetting);
            firstIndex++;
        }

        // Unlike the restyled standard buttons, the exit button sets no seq and no fore color, and
        // it is added after all of them.
        ApprovalButtonSetting exitApprovalButtonSetting = new ApprovalButtonSetting();
        exitApprovalButtonSetting.setTitle(new LocaleString("exist"));
        exitApprovalButtonSetting.setKey("btnexit");
        exitApprovalButtonSetting.setBackColor("#C41E3D");
        exitApprovalButtonSetting.setBtnStyle(0);
        exitApprovalButtonSetting.setHeight(new LocaleString("30px"));
        exitApprovalButtonSetting.setRadius("10");
        first.add(exitApprovalButtonSetting);

        ((ApprovalButtonSettingCustomEvent) e).getButtonSettingMap().put("first", first);

        // 2. 动态新增按钮
        List<ApprovalButtonSetting> second = new ArrayList<>();
        // Keys "0" to "4" must stay unique within the group, and itemClick matches on exactly
        // these strings.
        for (int i = 0; i < 5; i++) {
            ApprovalButtonSetting approvalButtonSetting = new ApprovalButtonSetting();
            approvalButtonSetting.setTitle(new LocaleString(String.format("button%s",i)));
            // 每一个按钮的key标识，需保证按钮的唯一性
            approvalButtonSetting.setKey(String.valueOf(i));
            approvalButtonSetting.setBackColor("#C41E3D");
            approvalButtonSetting.setBtnStyle(0);
            approvalButtonSetting.setSeq(i);
            approvalButtonSetting.setHeight(new LocaleString("30px"));
            approvalButtonSetting.setRadius("10");
            approvalButtonSetting.setOperationStyle(1);
            // 其余按钮作为按钮0的子按钮
            if(i != 0){
                approvalButtonSetting.setParentKey("0");
            }
            second.add(approvalButtonSetting);
        }
        ((ApprovalButtonSettingCustomEvent) e).getButtonSettingMap().put("second", second);


        // 移除标准按钮配置，不再渲染标准按钮
        ((ApprovalButtonSettingCustomEvent) e).getButtonSettingMap()
                .remove(ApprovalButtonSettingCustomEvent.KEY_PC_FORBUTTONSETTINGMAP);
        ((ApprovalButtonSettingCustomEvent) e).setModified(true);
    }

    /**
     * Listens for clicks on the two group keys put into the button map, so their item clicks reach
     * itemClick.
     */
    public void registerListener(EventObject e){
        addItemClickListeners("first", "second");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Only the five dynamic keys are handled here; the exit button and the restyled standard
        // buttons take the default branch to the base plugin.
        switch (key){
            case "0":
            case "1":
            case "2":
            case "3":
            case "4":
                getView().showMessage(ResManager.loadKDString("自定义按钮，需要实现自己的逻辑","",""));
                break;
            default:
                super.itemClick(evt);
                break;
        }
    }


}
