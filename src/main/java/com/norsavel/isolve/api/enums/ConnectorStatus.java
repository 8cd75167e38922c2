/*
 * Maps each status to a fixed int code and back, through a TreeMap filled from values() when the
 * enum class loads.
 */
package com.norsavel.isolve.api.enums;

import java.util.TreeMap;

public enum ConnectorStatus {
	OPEN(0),
	CLOSED(1);

	private final int value;

	private static TreeMap<Integer, ConnectorStatus> _map = new TreeMap<Integer, ConnectorStatus>();
	static {
		for (ConnectorStatus e : ConnectorStatus.values())
			_map.put(e.value, e);
	}

	ConnectorStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	/**
	 * Returns null for a code with no status, such as 2.
	 */
	public static ConnectorStatus lookup(int value) {
		return _map.get(value);
	}
}
