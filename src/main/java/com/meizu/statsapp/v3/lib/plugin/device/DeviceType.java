/*
 * Gives each device category a fixed integer code, which toString returns as decimal text instead
 * of the constant name.
 */
package com.meizu.statsapp.v3.lib.plugin.device;

public enum DeviceType {

	PHONE(1),

	FLYME_TV(2),

	PAD(3),

	WEARABLE(4);

	private final int code;

	DeviceType(final int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return String.valueOf(this.code);
	}
}
