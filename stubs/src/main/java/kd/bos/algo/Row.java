// Stand-in for the host platform's data set row.
package kd.bos.algo;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    Row(DynamicObject values) {
        this.values = values;
    }

    public Long getLong(String name) {
        return (Long) values.get(name);
    }

    public Date getDate(String name) {
        return values.getDate(name);
    }
}
