// Stand-in for the share SDK's JSON helper (outside code, not served): JSON text to and from
// HashMap/ArrayList, on org.json.
package cn.sharesdk.framework.buffer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonConverter {

	/** Objects become HashMap, arrays ArrayList, whole numbers Integer or Long; null if unparsable. */
	public HashMap<String, Object> fromJson(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (Throwable t) {
			Logger.logError(t);
			return null;
		}
	}

	public String toJson(HashMap map) {
		try {
			return ((JSONObject) wrap(map)).toString();
		} catch (Throwable t) {
			Logger.logError(t);
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject obj) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, unwrap(obj.get(key)));
		}
		return map;
	}

	private static Object unwrap(Object value) throws Exception {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(unwrap(array.get(i)));
			}
			return list;
		} else if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
			return ((Long) value).intValue();
		}
		return value;
	}

	private static Object wrap(Object value) throws Exception {
		if (value instanceof Map) {
			JSONObject obj = new JSONObject();
			for (Object e : ((Map) value).entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				obj.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
			}
			return obj;
		} else if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List) value) {
				array.put(wrap(item));
			}
			return array;
		} else if (value == null) {
			return JSONObject.NULL;
		} else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		return String.valueOf(value);
	}
}
