package com.renvetro.everiosync4moverio.platform.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP client for multipart/x-mixed-replace streams: each part (sized by its Content-Length) is
 * handed as a ByteArrayInputStream. A response that is not multipart is one part holding the
 * whole body.
 */
public class HttpClientMultipart extends HttpClientCommunication {

	public HttpClientMultipart() {
		super();
	}

	@Override
	Object read(HttpURLConnection conn, Receiver receiver) throws IOException {
		String type = conn.getContentType();
		try (InputStream in = new BufferedInputStream(conn.getInputStream())) {
			if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) {
				byte[] all = readAll(in);
				receiver.onPart(all.length, new ByteArrayInputStream(all));
				return null;
			}
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
			long total = 0;
			int length = -1;
			String line;
			while ((line = readLine(in)) != null) {
				if (line.startsWith(boundary)) {
					if (line.endsWith("--")) {
						break;
					}
					length = -1;
				} else if (line.isEmpty()) {
					if (length >= 0) {
						byte[] part = new byte[length];
						for (int off = 0; off < length; ) {
							int n = in.read(part, off, length - off);
							if (n < 0) {
								throw new EOFException();
							}
							off += n;
						}
						total += length;
						receiver.onPart(total, new ByteArrayInputStream(part));
						length = -1;
					}
				} else if (line.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(line.substring(15).trim());
				}
			}
		}
		return null;
	}

	/** A line without its CR LF, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return (c == -1 && sb.length() == 0) ? null : sb.toString();
	}
}
