// Stand-in for the host platform's message service handler base: the message centre's hooks and its posting loop.
package kd.bos.workflow.engine.msg.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.model.yzj.MessageUser;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

public abstract class AbstractServiceHandler {
    private static final Log LOG = LogFactory.getLog(AbstractServiceHandler.class);

    protected void clearMessageUserCollection(ToDoInfo todoInfo, MessageInfo messageInfo) {
    }

    public void sendMessage(MessageContext ctx, MessageInfo message) {
        LOG.debug("send message: " + message.getTitle());
    }

    public void createToDo(MessageContext ctx, ToDoInfo info) {
        LOG.debug("create to-do: " + info.getTaskId());
    }

    public abstract void beforePostMessage(MessageInfo message);

    public abstract Map<String, Object> postMessage(MessageInfo message, List<MessageUser> users);

    protected List<MessageInfo> rebuildMessageInfos(MessageInfo message) {
        return new ArrayList<>(Collections.singletonList(message));
    }

    protected void sendServiceMessage(List<MessageInfo> messages, List<MessageUser> users, boolean flag) {
        for (MessageInfo message : messages) {
            beforePostMessage(message);
            Map<String, Object> result = postMessage(message, users);
            if (!Boolean.TRUE.equals(result.get("result"))) {
                throw new WFMessageServiceException(null, WFErrorCode.smsSendMsgError(), result.get("description"));
            }
        }
    }
}
