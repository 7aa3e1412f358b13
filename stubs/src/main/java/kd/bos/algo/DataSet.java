// Stand-in for the host platform's data set: rows read at once, iterated, then closed.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Row> rows = new ArrayList<>();

    public DataSet(DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            this.rows.add(new Row(row));
        }
    }

    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    public void close() {
    }
}
