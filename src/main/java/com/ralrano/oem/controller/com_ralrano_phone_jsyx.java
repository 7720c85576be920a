/*
 * Configures the jsyx build: the constructor runs initConfig, setting the package name and
 * switching domain and host to "jsyx".
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_jsyx extends BaseConfig {

    public com_ralrano_phone_jsyx() {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.jsyx");
        changeDomainAndHost("jsyx");
    }

}
