// Stand-in for the host platform: raw SQL, run unchanged in an in-memory H2 database whose tables are
// filled from the stored rows through the schema's table and column names.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Each query here ignores the route and runs in a fresh in-memory H2 database, built and filled
 * from the stored rows on every call, so writes made through SQL do not last past the call; the
 * platform runs the query on the database the route names.
 */
public class DB {
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            for (String entity : Store.entities()) {
                fill(connection, entity, Store.type(entity));
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                List<Row> rows = new ArrayList<>();
                ResultSet result = statement.executeQuery();
                while (result.next()) {
                    Map<String, Object> row = new HashMap<>();
                    for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                        row.put(result.getMetaData().getColumnLabel(i).toLowerCase(), result.getObject(i));
                    }
                    rows.add(new Row(row));
                }
                return new DataSet(rows);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(algoKey + ": " + e.getMessage(), e);
        }
    }

    /** A table "fid" plus the declared columns ("column [type]", text by default); a null bigint is 0. */
    private static void fill(Connection connection, String entity, JSONObject type) throws SQLException {
        JSONObject columns = type.getJSONObject("columns");
        if (type.getString("table") == null || columns == null) {
            return;
        }
        List<String> fields = new ArrayList<>(columns.keySet());
        StringBuilder ddl = new StringBuilder("create table " + type.getString("table") + " (fid bigint");
        for (String field : fields) {
            String[] column = columns.getString(field).split("\\s+");
            ddl.append(", ").append(column[0]).append(' ').append(column.length > 1 ? column[1] : "varchar");
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(ddl.append(')').toString());
        }
        String insert = "insert into " + type.getString("table") + " values (?" + ",?".repeat(fields.size()) + ")";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (DynamicObject row : Store.select(entity, null)) {
                statement.setObject(1, row.getPkValue());
                for (int i = 0; i < fields.size(); i++) {
                    Object value = row.getValues().get(fields.get(i));
                    value = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                    boolean number = columns.getString(fields.get(i)).toLowerCase().endsWith(" bigint");
                    statement.setObject(i + 2, value == null && number ? Long.valueOf(0) : value);
                }
                statement.executeUpdate();
            }
        }
    }
}
