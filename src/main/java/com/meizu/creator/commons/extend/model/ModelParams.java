/*
 * Request descriptor with an int type, up to three payload objects and a callback. Each
 * constructor fills the leading fields and leaves the rest null.
 */
package com.meizu.creator.commons.extend.model;

public class ModelParams {
	public Object data;
	public int type;
	public ModelCallback mCallback;
	public Object data2;
	public Object data3;

	public ModelParams(int type, ModelCallback callback) {
		super();
		this.type = type;
		// Skipping a null callback still leaves mCallback null, so the result is the same either
		// way.
		if(callback != null) {
			this.mCallback = callback;
		}
	}

	public ModelParams(int type, Object data, ModelCallback callback) {
		super();
		this.type = type;
		this.data = data;
		if(callback != null) {
			this.mCallback = callback;
		}
	}

	public ModelParams(int type, Object data, Object data2,
			ModelCallback callback) {
		super();
		this.type = type;
		this.data = data;
		this.data2 = data2;
		if(callback != null) {
			this.mCallback = callback;
		}
	}
	
	public ModelParams(int type, Object data, Object data2, Object data3,
			ModelCallback callback) {
		super();
		this.type = type;
		this.data = data;
		this.data2 = data2;
		this.data3 = data3;
		if(callback != null) {
			this.mCallback = callback;
		}
	}
	

}
