// Stand-in for the host platform's to-do: a task shown to its users.
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

public class ToDoInfo {
    private Long taskId;
    private String url;
    private String content;
    private List<Long> userIds;
    private Map<String, Object> params;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
