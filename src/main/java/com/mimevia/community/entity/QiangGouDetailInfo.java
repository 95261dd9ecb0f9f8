package com.mimevia.community.entity;

/**
 * 机能描述:抢购详情（字段与列表项相同）
 */
public class QiangGouDetailInfo extends QiangGouEntity {
}
