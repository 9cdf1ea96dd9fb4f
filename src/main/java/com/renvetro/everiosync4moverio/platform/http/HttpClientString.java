package com.renvetro.everiosync4moverio.platform.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * HTTP client that hands the whole response body as a String.
 */
public class HttpClientString extends HttpClientCommunication {

	public HttpClientString() {
		super();
	}

	@Override
	Object read(HttpURLConnection conn, Receiver receiver) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		}
		return out.toString("UTF-8");
	}
}
