// Stand-in for the host platform's workflow SQL helper.
package kd.bos.workflow.engine;

import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;

public class WfDBUtils {
    /** Runs the SQL once per batch of values, its "(?)" widened to one placeholder a value. */
    public static void executeBatchDeleteByIn(String sql, List<Object> values, int batchSize, boolean ignored) {
        for (int from = 0; from < values.size(); from += batchSize) {
            List<Object> batch = values.subList(from, Math.min(values.size(), from + batchSize));
            DB.execute(sql.replace("(?)", "(" + String.join(",", Collections.nCopies(batch.size(), "?")) + ")"),
                    batch.toArray());
        }
    }
}
