// Stand-in for the host platform's list view: a list over an entity with the rows the user selected.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.db.DB;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private ListView(String formId) {
        super(formId, read(formId));
    }

    public static ListView open(String formId, Object... selectedPks) {
        ListView view = new ListView(formId);
        for (Object pk : selectedPks) {
            view.selectedRows.add(new ListSelectedRow(pk));
        }
        view.start(null);
        return view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    protected void delete() {
        for (ListSelectedRow row : selectedRows) {
            DB.delete(entityType, row.getPrimaryKeyValue());
        }
    }
}
