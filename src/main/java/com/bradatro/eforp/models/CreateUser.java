/*
 * Serializable id-and-name pair for whoever created an item; DongTaiCreateUser extends it
 * unchanged.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

/**
 * 发布人（动态、任务、分享人员），Gson 字段名即服务器的 key
 */
public class CreateUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String ID;
    private String Name;

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
