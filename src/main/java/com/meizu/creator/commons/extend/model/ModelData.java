/*
 * Serializable result holder with up to two payloads, an int result code and a size.
 */
package com.meizu.creator.commons.extend.model;

import java.io.Serializable;

public class ModelData implements IModleResult, Serializable {
	public Object data;
	public Object data2;
	/**
	 * -10 is kept by the constructors that do not take a result. size stays 0 unless the
	 * three-argument size constructor sets it.
	 */
	public int result = -10;
	public int size;
	
	public ModelData() {
		super();
	}

	public ModelData(int result) {
		super();
		this.result = result;

	}

	public ModelData(Object data, int result) {
		super();
		this.data = data;
		this.result = result;
	}
	
	public ModelData(Object data, Object data2, int result) {
		super();
		this.data = data;
		this.data2 = data2;
		this.result = result;
	}
	
	public ModelData(Object data, int result, int size) {
		super();
		this.data = data;
		this.result = result;
		this.size = size;
	}
	
}
