// Stand-in for the host platform's message centre service: builds a message's link.
package kd.bos.workflow.message.service.impl;

import java.util.Collections;
import java.util.Map;

public class MessageCenterServiceImpl {
    /** The link under "data", at this machine's address (setting "wf.host.url"). */
    public Map<String, Object> builMessageUrl(String formId, String mobFormId, Long pkId, String accountId) {
        return Collections.singletonMap("data", System.getProperty("wf.host.url", "http://127.0.0.1:8080/ierp")
                + "/integration/yzjShareOpen.do?formId=" + formId + "&mb_formId=" + mobFormId + "&pkId=" + pkId);
    }
}
