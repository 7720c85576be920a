package com.obnelor.graffitiview.bean;

/**
 * The class timer command ("timer": start, sync, stop).
 */
public class ClockBean {
    private String type;
    private String subcommand;

    public void setType(String type) {
        this.type = type;
    }

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }
}
