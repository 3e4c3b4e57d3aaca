/*
 * Message record with a kind k, text m and count c. toMap writes exactly these three keys,
 * matching the names derived from the getters.
 */
package model.o;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.database.Exclude;

public class MsgData {

	private String kind;
	private String message;
	private int count;

	/**
	 * Fields stay null and 0 until the setters run.
	 */
	public MsgData() {
	}

	@Exclude
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("k", getK());
		map.put("m", getM());
		map.put("c", getC());
		return map;
	}

	public int getC() {
		return count;
	}

	public String getK() {
		return kind;
	}

	public String getM() {
		return message;
	}

	public void setC(int count) {
		this.count = count;
	}

	public void setK(String kind) {
		this.kind = kind;
	}

	public void setM(String message) {
		this.message = message;
	}

	/**
	 * Prints the fields under the same short keys that the map uses.
	 */
	@Exclude
	@Override
	public String toString() {
		return "MsgData{" +
				"k='" + kind + '\'' +
				", m='" + message + '\'' +
				", c=" + count +
				'}';
	}
}
