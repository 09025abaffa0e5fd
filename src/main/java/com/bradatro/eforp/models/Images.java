/*
 * Image record for a post, inheriting everything from AnnounceImage unchanged.
 */
package com.bradatro.eforp.models;

/**
 * 动态的图片，与公告图片同为文件记录
 */
public class Images extends AnnounceImage {
    private static final long serialVersionUID = 1L;
}
