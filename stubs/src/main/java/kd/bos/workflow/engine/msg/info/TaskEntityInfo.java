// Stand-in for the host platform's TaskEntityInfo: what a business task is created from.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class TaskEntityInfo {
    private LocaleString name;
    private LocaleString description;
    private String number;
    private LocaleString subject;
    private long starterId;
    private String entityNumber;
    private String businessKey;
    private String billNo;
    private List<ParticipantInfo> participantInfos;
    private boolean allowSendTodo;

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getSubject() {
        return subject;
    }

    public void setSubject(LocaleString subject) {
        this.subject = subject;
    }

    public long getStarterId() {
        return starterId;
    }

    public void setStarterId(long starterId) {
        this.starterId = starterId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public List<ParticipantInfo> getParticipantInfos() {
        return participantInfos;
    }

    public void setParticipantInfos(List<ParticipantInfo> participantInfos) {
        this.participantInfos = participantInfos;
    }

    public void setAllowSendTodo(boolean allowSendTodo) {
        this.allowSendTodo = allowSendTodo;
    }
}
