/*
 * Wraps an HTTP entity so its body is read through gzip decompression, and reports the length as
 * unknown (-1) because the decompressed size differs from the received size.
 */
package com.rallanor.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipEntity extends HttpEntityWrapper {
	
	public GzipEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() throws IOException {
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
		return -1;
	}

}
