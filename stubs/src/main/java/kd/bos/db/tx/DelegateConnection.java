// Stand-in for the host platform's route connection: one database, so every route shares its catalog.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class DelegateConnection implements AutoCloseable {
    private final Connection connection;

    DelegateConnection(Connection connection) {
        this.connection = connection;
    }

    public DBConfig getDBConfig() throws SQLException {
        return new DBConfig(connection.getCatalog());
    }

    public void close() throws SQLException {
        connection.close();
    }

    public static class DBConfig {
        private final String sharingId;

        DBConfig(String sharingId) {
            this.sharingId = sharingId;
        }

        public String getSharingId() {
            return sharingId;
        }
    }
}
