/*
 * Checks that SeatunnelScriptConverter turns a SeaTunnel job config plus a JSON datasource mapping
 * into a DataWorks DI script: steps[0] is the reader, steps[1] the writer, and the order hops lead
 * from one to the other.
 */
package com.aliyun.migration.workflow.migration.common.transform.di.seatunnel;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SeatunnelScriptConverterTest {
    /**
     * Each entry maps a source datasource name and type to a target: hive_db (hive) to mc_db
     * (odps), db1 (mysql) to polar1 (polardb).
     */
    static final String MAPPING = "[{\"srcName\":\"hive_db\",\"srcType\":\"hive\",\"tgtName\":\"mc_db\",\"tgtType\":\"odps\"},"
        + "{\"srcName\":\"db1\",\"srcType\":\"mysql\",\"tgtName\":\"polar1\",\"tgtType\":\"polardb\"}]";

    @Test
    void seatunnelJobBecomesDiScript() {
        // The jdbc sink names its database only through the URL path, db1, which the mapping then
        // resolves.
        String job = "env { parallelism = 2 }\n"
            + "source {\n  Hive {\n    table_name = \"hive_db.orders\"\n    read_columns = [id, amount]\n"
            + "    read_partitions = [\"dt=20240101\"]\n  }\n}\n"
            + "sink {\n  jdbc {\n    url = \"jdbc:mysql://h:3306/db1?useSSL=false\"\n"
            + "    query = \"insert into orders(id, amount) values(?, ?)\"\n    data_save_mode = DROP_DATA\n  }\n}\n";
        JSONObject script = JSON.parseObject(new SeatunnelScriptConverter().convert(job, MAPPING));
        JSONArray steps = script.getJSONArray("steps");
        JSONObject reader = steps.getJSONObject(0).getJSONObject("parameter");
        assertEquals("odps", steps.getJSONObject(0).getString("stepType"));
        assertEquals("mc_db", reader.getString("datasource"));
        // The table keeps its name while its database part is swapped, hive_db.orders to
        // mc_db.orders.
        assertEquals("mc_db.orders", reader.getString("table"));
        assertEquals(List.of("id", "amount"), reader.getJSONArray("column"));
        JSONObject writer = steps.getJSONObject(1).getJSONObject("parameter");
        assertEquals("polardb", steps.getJSONObject(1).getString("stepType"));
        assertEquals("polar1", writer.getString("datasource"));
        // Writer columns come from the column list of the insert query.
        assertEquals(List.of("id", "amount"), writer.getJSONArray("column"));
        // data_save_mode DROP_DATA is expected to become a truncate statement run before writing.
        assertEquals(List.of("truncate table orders;"), writer.getJSONArray("preSql"));
        assertEquals("Writer", script.getJSONObject("order").getJSONArray("hops").getJSONObject(0).getString("to"));
    }
}
