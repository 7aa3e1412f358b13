// Stand-in for the host platform's entity property.
package kd.bos.dataentity.metadata;

import kd.bos.entity.MainEntityType;

public interface IDataEntityProperty {
    String getName();

    MainEntityType getParent();
}
