// Stand-in for the host platform's data-clean compact configs: an entity file's "compact" flag.
package kd.bos.workflow.engine.impl.clean.model;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class EntityCompactConfigFactory {
    /** The compacted entity's type, null when the entity is not compacted. */
    public static MainEntityType getCompactConfig(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        return type != null && type.isCompact() ? type : null;
    }
}
