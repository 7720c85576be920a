/*
 * Configures the cfsat build, setting its package name and switching domain and host to "cfsat".
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_cfsat extends BaseConfig {

	public com_ralrano_phone_cfsat() {
		initConfig();
	}

	@Override
	public void initConfig() {
		setAppPackageName("com.ralrano.phone.cfsat");
		changeDomainAndHost("cfsat");
	}
}
