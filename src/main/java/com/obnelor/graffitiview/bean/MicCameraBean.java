/*
 * Holds a microphone or camera switch message: the switch value, a type, a subcommand and a user
 * id. Gson fills it by field name, except that the switch key goes through the annotation.
 */
package com.obnelor.graffitiview.bean;

import com.google.gson.annotations.SerializedName;

public class MicCameraBean {
    // JSON key "switch" is a Java keyword, so it is mapped onto switchX
    @SerializedName(value = "switch")
    private String switchX;

    /**
     * Without an annotation, Gson's default naming uses the field name itself as the JSON key.
     */
    private String type;
    private String subcommand;

    /**
     * Reads 0 when the key is absent.
     */
    private int userid;


    public String getSubcommand() {
        return subcommand;
    }

    public String getSwitchX() {
        return switchX;
    }

    public String getType() {
        return type;
    }

    public int getUserid() {
        return userid;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public void setSwitchX(String switchX) {
        this.switchX = switchX;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }
}
