// Stand-in for the host platform's CustomizedAuditResult.
package kd.bos.workflow.engine.dynprocess;

public class CustomizedAuditResult {
    private boolean over;
    private boolean pass;
    private String resultNumber;

    public boolean isOver() {
        return over;
    }

    public void setOver(boolean over) {
        this.over = over;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public String getResultNumber() {
        return resultNumber;
    }

    public void setResultNumber(String resultNumber) {
        this.resultNumber = resultNumber;
    }
}
