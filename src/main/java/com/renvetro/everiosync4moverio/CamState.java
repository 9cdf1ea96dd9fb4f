package com.renvetro.everiosync4moverio;

import com.renvetro.everiosync4moverio.platform.http.HttpClientString;

/**
 * Shared state of the screens and the service: the connect mode chosen on the top screen (it
 * picks the address setting the service connects to), the pan flag of the latest camera status,
 * and the Monitor's control client.
 */
public class CamState {

	private static final CamState instance = new CamState();
	private static HttpClientString httpControl;

	/** Key (string resource id) of the address setting for the chosen mode. */
	private int addressKey = R.string.KEY_PREF_ADDR_DIRECT;
	private boolean pan_exist;

	public static CamState getStateInstance() {
		return instance;
	}

	public static void set_httpControl(HttpClientString client) {
		httpControl = client;
	}

	public static HttpClientString get_httpControl() {
		return httpControl;
	}

	public boolean getPan_exist() {
		return pan_exist;
	}

	void setPan_exist(boolean exist) {
		pan_exist = exist;
	}

	public void setDirectMonitor() {
		addressKey = R.string.KEY_PREF_ADDR_DIRECT;
	}

	public void setInsideMonitor() {
		addressKey = R.string.KEY_PREF_ADDR_INSIDE;
	}

	public void setOutsideMonitor() {
		addressKey = R.string.KEY_PREF_ADDR_OUTSIDE;
	}

	int getAddressKey() {
		return addressKey;
	}
}
