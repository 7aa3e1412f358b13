// Stand-in for the host platform's workflow message utilities.
package kd.bos.workflow.engine.msg.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class MessageUtils {
    // A missing content becomes empty text.
    public static void wrapMessageContent(MessageInfo message, String serviceType) {
        if (message.getContent() == null) {
            message.setContent("");
        }
    }

    public static boolean isBlankMessage(List<MessageInfo> messages) {
        return messages.stream().allMatch(m -> WfUtils.isEmptyString(m.getContent()));
    }

    // The phones of the to-do's users ("phones"), else of the message's users as phone to user id ("useridAndPhone").
    public static Map<String, Object> getPhonesByParamsForSms(ToDoInfo todo, MessageInfo message) {
        List<Long> userIds = todo != null ? todo.getUserIds() : message.getUserIds();
        List<String> phones = new ArrayList<>();
        Map<String, Long> userIdAndPhone = new HashMap<>();
        for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,phone",
                new QFilter[] {new QFilter("id", "in", userIds)})) {
            String phone = user.getString("phone");
            if (WfUtils.isNotEmpty(phone)) {
                phones.add(phone);
                userIdAndPhone.put(phone, user.getLong("id"));
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put(todo != null ? "phones" : "useridAndPhone", todo != null ? phones : userIdAndPhone);
        return result;
    }
}
