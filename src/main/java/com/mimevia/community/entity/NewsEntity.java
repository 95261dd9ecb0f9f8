/*
 * Announcement record: id, integer type, title, summary and content.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:公告
 */
public class NewsEntity {
    public String newsId;
    public int newsType;
    public String contentIntro;
    public String title;
    public String content;
}
