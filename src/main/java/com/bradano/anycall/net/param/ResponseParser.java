package com.bradano.anycall.net.param;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON：{"state":int,"msg":"...","data":[{...},...]}
 * 不是 JSON 对象的返回在构造时抛出 JSONException
 */
public class ResponseParser {

	private int state;
	private String msg;
	private JSONArray dataJsonArray;

	public ResponseParser(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		state = object.getInt("state");
		msg = object.optString("msg", null);
		dataJsonArray = object.optJSONArray("data");
		if (dataJsonArray == null) {
			dataJsonArray = new JSONArray();
		}
	}

	public int getState() {
		return state;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * data 数组，没有 data 时为空数组
	 */
	public JSONArray getDataJsonArray() {
		return dataJsonArray;
	}
}
