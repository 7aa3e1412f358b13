// Stand-in for the host platform's task error codes.
package kd.bos.workflow.exception;

public enum TaskErrorCodeEnum {
    PERMISSION_DENIED("bos.wf.task.permissionDenied", "没有权限。");

    private final String code;
    private final String desc;

    TaskErrorCodeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
