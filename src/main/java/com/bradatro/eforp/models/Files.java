/*
 * Adds only its own serialVersionUID to AnnounceImage.
 */
package com.bradatro.eforp.models;

/**
 * 动态的附件（不支持预览的文件），与公告图片同为文件记录
 */
public class Files extends AnnounceImage {
    private static final long serialVersionUID = 1L;
}
