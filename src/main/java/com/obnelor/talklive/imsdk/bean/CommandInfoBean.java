/*
 * Holds a command reply as three mutable properties: a success flag, a code string and the command
 * text. A new instance starts as false, null and null, and nothing checks or links the values.
 */
package com.obnelor.talklive.imsdk.bean;

public class CommandInfoBean {
    private boolean Result;
    private String code;
    private String Command;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCommand() {
        return Command;
    }

    public void setCommand(String Command) {
        this.Command = Command;
    }
}
