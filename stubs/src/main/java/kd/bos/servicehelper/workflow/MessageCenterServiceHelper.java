// Stand-in for the host platform's message centre: records the messages sent.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.service.impl.MessageCenterServiceImpl;

public class MessageCenterServiceHelper {
    private static final Log LOG = LogFactory.getLog(MessageCenterServiceHelper.class);
    public static final List<MessageInfo> SENT = new ArrayList<>();

    /**
     * This stub only records the message in SENT and logs it, while the platform delivers it to
     * its receivers.
     */
    public static void sendMessage(MessageInfo info) {
        SENT.add(info);
        LOG.info("send message " + info.getTitle() + " to " + info.getUserIds());
    }

    public static Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, String accountId) {
        return new MessageCenterServiceImpl().builMessageUrl(formId, mobFormId, pkId, accountId);
    }
}
