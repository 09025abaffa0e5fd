/*
 * Serializable holder that pairs an AnnounceImage with a local flag and a local path, all set and
 * read through plain accessors with no checks between them.
 */
package com.bradatro.eforp.models;

import java.io.Serializable;

public class AnnounceTypeImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private AnnounceImage image; // 公告封面
    /**
     * Defaults to false, and nothing ties it to localPath, so callers set both together.
     */
    private boolean isLocal;
    private String localPath;

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public AnnounceImage getImage() {
        return image;
    }

    public void setImage(AnnounceImage image) {
        this.image = image;
    }
}
