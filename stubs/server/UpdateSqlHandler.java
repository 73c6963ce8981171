/*
 * Stand-in for the app's own HTTP server: updateSql.do, answered from data/local.json.
 */
package server;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * updateSql.do?method=list&version=N : the SQL that brings the app's local tables (app_area,
 * app_shop, wumart_notice) up to date with every record of data/local.json whose "version" is
 * greater than N. Each record is sent as a delete of its key followed by an insert, so running the
 * list twice leaves one row per key.
 * Answer: {"retCode":"0","maxVersion":3,"sqlList":["delete ...","insert ..."]}, or
 * {"retCode":"-1"} when nothing is newer than N.
 */
public class UpdateSqlHandler implements Handler {

	/** Table name, then its key column, then the other columns, as in the app's RtgoDBHelper. */
	private static final String[][] TABLES = {
		{ "app_area", "area_no", "area_name", "parent_no", "depth" },
		{ "app_shop", "shop_no", "shop_name", "area_no", "photo_path", "sale_time", "customer_service_tel",
			"group_purchase_tel", "address", "baidu_map_params", "regular_bus_ins", "delivery_ins",
			"coupon_pay_ins", "mtk_ins", "shop_descrpt" },
		{ "wumart_notice", "notice_id", "title", "content", "publish_time", "read_over_flag", "type",
			"start_date", "end_date" },
	};

	private final DataStore store;

	public UpdateSqlHandler(DataStore store) {
		this.store = store;
	}

	@Override
	public String answer(Map<String, String> params) throws Exception {
		int version = Handler.intParam(params, "version", 0);
		JSONObject local = store.get("local");
		JSONArray sqlList = new JSONArray();
		int maxVersion = version;
		for (String[] table : TABLES) {
			JSONArray rows = local.optJSONArray(table[0]);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				int v = row.optInt("version");
				if (v <= version) {
					continue;
				}
				maxVersion = Math.max(maxVersion, v);
				sqlList.put("delete from " + table[0] + " where " + table[1] + "=" + quote(row.optString(table[1])));
				sqlList.put(insert(table, row));
			}
		}
		JSONObject answer = new JSONObject();
		if (sqlList.length() == 0) {
			answer.put("retCode", "-1");
		} else {
			answer.put("retCode", "0");
			answer.put("maxVersion", maxVersion);
			answer.put("sqlList", sqlList);
		}
		return answer.toString();
	}

	private static String insert(String[] table, JSONObject row) {
		StringBuilder cols = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int c = 1; c < table.length; c++) {
			if (c > 1) {
				cols.append(',');
				values.append(',');
			}
			cols.append(table[c]);
			values.append(quote(row.optString(table[c])));
		}
		return "insert into " + table[0] + "(" + cols + ") values (" + values + ")";
	}

	/** A SQL string literal: single quotes around, single quotes inside doubled. */
	static String quote(String s) {
		return "'" + s.replace("'", "''") + "'";
	}
}
