package com.renvetro.everiosync4moverio.platform.http;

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
		try (InputStream in = conn.getInputStream()) {
			return new String(readAll(in), "UTF-8");
		}
	}
}
