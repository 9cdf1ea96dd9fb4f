package com.renvetro.everiosync4moverio.platform.http;

/**
 * Address of the camera: scheme, host and port.
 */
public class ConnectInfo {

	private final String scheme;
	private final String host;
	private final int port;

	public ConnectInfo(String scheme, String host, int port) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
