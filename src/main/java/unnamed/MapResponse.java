/*
 * Adapts a map into a NetworkResponse. The "code" entry gives the status, the "body" string feeds
 * both the body and raw streams, and the "headers" entry becomes a multi-valued header map. An
 * extra "apc" header carries the apcEnabled flag, which is false unless the two-argument
 * constructor sets it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response backed by a map holding "code", "body" and "headers" entries.
 */
public class MapResponse implements NetworkResponse {

	private HashMap<String, Object> data;
	private boolean apcEnabled;

	public MapResponse(HashMap<String, Object> data) {
		this.data = data;
		apcEnabled = false;
	}

	private byte[] bodyBytes() {
		// A null map or a missing body entry yields "{}". getBytes uses the platform default
		// charset.
		String body = "{}";
		if (data != null && data.containsKey("body")) {
			body = (String) data.get("body");
		}
		return body.getBytes();
	}

	public HashMap<String, Object> getData() {
		return data;
	}

	@Override
	public InputStream getBodyStream() throws IOException {
		return new ByteArrayInputStream(bodyBytes());
	}

	@Override
	public int getCode() throws IOException {
		// Only a null map gives -1. Otherwise the entry is cast to Integer and unboxed, so it must
		// be present.
		if (data != null) {
			return (Integer) data.get("code");
		}
		return -1;
	}

	@Override
	public InputStream getRawStream() throws IOException {
		return new ByteArrayInputStream(bodyBytes());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, List<String>> getHeaders() throws IOException {
		HashMap<String, List<String>> headers = new HashMap<String, List<String>>();
		String enabled = String.valueOf(apcEnabled);
		ArrayList<String> apc = new ArrayList<String>();
		apc.add(enabled);
		// This is put first, so a "headers" entry named "apc" replaces it.
		headers.put("apc", apc);
		if (data != null && data.containsKey("headers")) {
			HashMap<String, Object> temp = (HashMap<String, Object>) data.get("headers");
			if (temp != null) {
				for (Map.Entry<String, Object> entry : temp.entrySet()) {
					// String values are wrapped in one-element lists, List values are used as
					// given, and values of any other type are dropped.
					if (entry.getValue() instanceof String) {
						String value = (String) entry.getValue();
						ArrayList<String> list = new ArrayList<String>();
						list.add(value);
						headers.put(entry.getKey(), list);
					} else if (entry.getValue() instanceof List) {
						List<String> list = (List<String>) entry.getValue();
						headers.put(entry.getKey(), list);
					}
				}
			}
		}
		return headers;
	}

	public MapResponse(HashMap<String, Object> data, boolean apcEnabled) {
		this.data = data;
		this.apcEnabled = apcEnabled;
	}
}
