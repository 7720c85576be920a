/*
 * Configures the huli build, setting its package name and switching domain and host to "huli".
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_huli extends BaseConfig {

	public com_ralrano_phone_huli() {
		initConfig();
	}

	@Override
	public void initConfig() {
		setAppPackageName("com.ralrano.phone.huli");
		changeDomainAndHost("huli");
	}
}
