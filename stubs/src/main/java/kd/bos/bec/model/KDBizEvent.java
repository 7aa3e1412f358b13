// Stand-in for the host platform's business event: id, number, source and variables.
package kd.bos.bec.model;

public abstract class KDBizEvent {
    private final Long eventId;
    private final String eventNumber;
    private final String source;
    private final String variables;

    protected KDBizEvent(Long eventId, String eventNumber, String source, String variables) {
        this.eventId = eventId;
        this.eventNumber = eventNumber;
        this.source = source;
        this.variables = variables;
    }

    public Long getEventId() {
        return eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public String getSource() {
        return source;
    }

    public String getVariables() {
        return variables;
    }
}
