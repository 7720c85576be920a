/*
 * Configures the njwiwj build; the domain key "5i5jnj" differs from the package suffix.
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_njwiwj extends BaseConfig {
	public com_ralrano_phone_njwiwj() {
		initConfig();
	}

	@Override
	public void initConfig() {
		setAppPackageName("com.ralrano.phone.njwiwj");
		changeDomainAndHost("5i5jnj");
	}
}
