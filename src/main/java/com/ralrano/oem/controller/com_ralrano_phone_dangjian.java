/*
 * Configures the dangjian build: the constructor sets its package name and switches domain and
 * host to "dangjian".
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_dangjian extends BaseConfig {
	
		public com_ralrano_phone_dangjian() {
			initConfig();
		}
		@Override
		public void initConfig() {
			setAppPackageName("com.ralrano.phone.dangjian");
			changeDomainAndHost("dangjian");
		}

}
