/*
 * Adds only its own serialVersionUID to CreateUser.
 */
package com.bradatro.eforp.models;

/**
 * 动态评论的评论人、被回复人，与发布人同形
 */
public class DongTaiCreateUser extends CreateUser {
    private static final long serialVersionUID = 1L;
}
