package com.bradatro.eforp.models;

/**
 * 被转发的源动态，与动态同形
 */
public class QuoteDyn extends DynamicMessage {
}
