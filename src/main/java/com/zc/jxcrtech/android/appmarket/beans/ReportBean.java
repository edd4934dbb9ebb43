/*
 * Holds one report about an app as a Serializable bean: the app's name, package and version, a
 * shop name, the report content and explanation, and a resolved value. Every field has only a
 * plain getter and setter, with no checks.
 */
package com.zc.jxcrtech.android.appmarket.beans;

import java.io.Serializable;

public class ReportBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized reports readable after fields are added, as long
     * as the value stays the same.
     */
    private static final long serialVersionUID = 7969731770383970560L;
    private String            appname;
    private String            packege;
    private String            version;
    private String            shop_name;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPackege() {
        return packege;
    }

    public void setPackege(String packege) {
        this.packege = packege;
    }

    private String content;
    private String explains;
    /**
     * An Integer rather than an int, so resolved is null until it is set, not 0.
     */
    private Integer resolved;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExplains() {
        return explains;
    }

    public void setExplains(String explains) {
        this.explains = explains;
    }

    public Integer getResolved() {
        return resolved;
    }

    public void setResolved(Integer resolved) {
        this.resolved = resolved;
    }

}
