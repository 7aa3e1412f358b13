// Stand-in for the host platform's form config: the entity the form binds.
package kd.bos.form;

public class FormConfig {
    private final String entityTypeId;

    FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
