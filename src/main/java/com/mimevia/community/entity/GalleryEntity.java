package com.mimevia.community.entity;

/**
 * 机能描述:相册
 */
public class GalleryEntity{
    public String id; // id
    public int picType; // 类型
    public String picUrl; // 图片url 地址
    public String objId;// 所有id
    public String picName;// 图片名称
}
