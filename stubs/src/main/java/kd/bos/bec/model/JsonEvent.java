// Stand-in for the host platform's JSON event: its source is a JSON text.
package kd.bos.bec.model;

public class JsonEvent extends KDBizEvent {
    public JsonEvent(Long eventId, String eventNumber, String source, String variables) {
        super(eventId, eventNumber, source, variables);
    }
}
