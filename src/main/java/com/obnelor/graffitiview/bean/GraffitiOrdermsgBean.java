/*
 * Carries one order message as three strings: the object id it refers to, a type and the message
 * text. It has no logic beyond access to these fields.
 */
package com.obnelor.graffitiview.bean;

public class GraffitiOrdermsgBean {
    /**
     * A String here, while the whiteboard messages carry objid as int, so moving ids between them
     * needs a conversion.
     */
    private String objId;
    private String type;

    private String orderMsg;

    public GraffitiOrdermsgBean() {
    }

    /**
     * All three parameters are String, so arguments passed in the wrong order still compile.
     */
    public GraffitiOrdermsgBean(String objId, String type, String orderMsg) {
        this.objId = objId;
        this.type = type;
        this.orderMsg = orderMsg;
    }

    public String getObjId() {
        return objId;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public String getType() {
        return type;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

    public void setType(String type) {
        this.type = type;
    }
}
