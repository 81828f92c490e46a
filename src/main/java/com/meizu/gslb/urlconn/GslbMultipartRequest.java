/*
 * Collects form parts in an Apache MultipartEntity and streams them as the request body.
 * GslbHttpClient recognises this subtype, forces POST and passes the connection's output stream to
 * writeTo. setParams turns each map entry into a UTF-8 text part, so params travel inside the
 * multipart body instead of being URL-encoded.
 */
package com.meizu.gslb.urlconn;

import com.meizu.logging.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Used for uploading multipart data
 */
public class GslbMultipartRequest extends GslbRequest {
	private MultipartEntity mMultipartEntity;
	
	public GslbMultipartRequest(String url) {
		super(url);
		mMultipartEntity = new MultipartEntity();
	}
	
	@Override
	public void setParams(Map<String, String> params) {
		// A null or empty map adds nothing. Repeated calls, like the addPart methods, append parts
		// and never clear earlier ones.
		if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                try {
                	StringBody param = new StringBody(value, Charset.forName(Utils.CHARSET));
					addPart(key, param);
				} catch (UnsupportedEncodingException e) { // can't reach here
					LogUtil.warn("UnsupportedEncoding!");
				}
            }
        }
	}
	
	/**
	 * @see MultipartEntity#addPart(FormBodyPart)
	 * @param part
	 */
	public void addPart(FormBodyPart part) {
		mMultipartEntity.addPart(part);
	}
	
	/**
	 * @see MultipartEntity#addPart(String, ContentBody)
	 * @param name
	 * @param contentBody
	 */
	public void addPart(String name, ContentBody contentBody) {
		mMultipartEntity.addPart(name, contentBody);
	}
	
	/**
	 * Package-private, so only same-package code such as GslbHttpClient writes the entity.
	 */
	void writeTo(OutputStream outputStream) throws IOException {
		mMultipartEntity.writeTo(outputStream);
	}
}
