// Stand-in for the host platform's transactions.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    public static TXHandle requiresNew() {
        Connection connection = DB.open();
        try {
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        DB.begin(connection);
        return new TXHandle(connection);
    }

    public static DelegateConnection __getConnection(String routeKey, boolean flag) {
        return new DelegateConnection(DB.open());
    }
}
