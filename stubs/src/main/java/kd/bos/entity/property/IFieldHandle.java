// Stand-in for the host platform's field handle: a field with a display name.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public interface IFieldHandle {
    LocaleString getDisplayName();
}
