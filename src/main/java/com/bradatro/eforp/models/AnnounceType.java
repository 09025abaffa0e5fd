/*
 * Serializable holder for one announcement type's id, name and IndexCode.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

/**
 * 通知类型，Gson 字段名即 getnotifytypes 的 key
 */
public class AnnounceType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int ID;
    private String TypeName;
    /**
     * IndexCode has a setter and no getter.
     */
    private int IndexCode;

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public void setIndexCode(int indexCode) {
        IndexCode = indexCode;
    }
}
