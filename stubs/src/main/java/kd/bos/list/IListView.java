// Stand-in for the host platform's list view.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {
    ListSelectedRowCollection getSelectedRows();
}
