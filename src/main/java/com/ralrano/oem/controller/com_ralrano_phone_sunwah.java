/*
 * Configures the sunwah build: the constructor runs initConfig, setting the package name and
 * switching domain and host to "sunwah".
 */
package com.ralrano.oem.controller;

public class com_ralrano_phone_sunwah extends BaseConfig {

    public com_ralrano_phone_sunwah() {
        initConfig();
    }

    @Override
    public void initConfig() {
        setAppPackageName("com.ralrano.phone.sunwah");
        changeDomainAndHost("sunwah");
    }
}
