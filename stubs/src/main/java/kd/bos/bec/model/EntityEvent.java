// Stand-in for the host platform's entity event: an entity number and the business keys of its rows.
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private final String entityNumber;
    private final List<String> businesskeys;

    public EntityEvent(Long eventId, String eventNumber, String variables, String entityNumber, List<String> businesskeys) {
        super(eventId, eventNumber, null, variables);
        this.entityNumber = entityNumber;
        this.businesskeys = businesskeys;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<String> getBusinesskeys() {
        return businesskeys;
    }
}
