// Stand-in for the host platform's job states.
package kd.bos.workflow.engine.impl.persistence.entity.job;

public enum JobStateEnum {
    CREATED("created"), COMPLETED("completed"), ERRORED("errored");

    private final String number;

    JobStateEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
