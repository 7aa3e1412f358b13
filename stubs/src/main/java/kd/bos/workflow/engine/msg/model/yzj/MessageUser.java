// Stand-in for the host platform's message recipient: a user id and the address the channel sends to.
package kd.bos.workflow.engine.msg.model.yzj;

public class MessageUser {
    private final Long userId;
    private final String openId;

    public MessageUser(Long userId, String openId, String email, String eid) {
        this.userId = userId;
        this.openId = openId;
    }

    public Long getUserId() {
        return userId;
    }

    public String getOpenId() {
        return openId;
    }
}
