/*
 * Serializable record of one show-post comment and its reply. The commenter's fields use parent
 * names and the replier's use child names, alongside image lists and shop ids. Nested replies sit
 * in childs, which is never null on a new object but can be replaced with null through setChilds.
 */
package com.mimevia.community.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 机能描述:我型我秀留言及回复
 */
public class MessageInfoEntity implements Serializable {
	/**
	 * The version id is fixed at 1, so serialized forms stay compatible while the fields do not
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String replyId;
	private String parentId;
	private String parentName;
	private String parentIcon;
	private String parentContent;
	private String parentTime;
	/**
	 * Image lists have no default and stay null until set, unlike childs.
	 */
	private List<String> parentImg;
	private String houseId;
	/**
	 * The child fields mirror the parent fields, for the replying side.
	 */
	private String childId;
	private String childName;
	private String childIcon;
	private String childContent;
	private String childTime;
	private List<String> childImg;
	private String fromShopId;
	private String toShopId;
	/**
	 * Created eagerly, so getChilds on a fresh object returns a list that can be added to straight
	 * away.
	 */
	private List<MessageInfoEntity> childs = new ArrayList<MessageInfoEntity>();

	public String getCommentId() {
		return commentId;
	}
	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}
	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentName() {
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public String getParentIcon() {
		return parentIcon;
	}
	public void setParentIcon(String parentIcon) {
		this.parentIcon = parentIcon;
	}
	public String getParentContent() {
		return parentContent;
	}
	public void setParentContent(String parentContent) {
		this.parentContent = parentContent;
	}
	public String getParentTime() {
		return parentTime;
	}
	public void setParentTime(String parentTime) {
		this.parentTime = parentTime;
	}
	public List<String> getParentImg() {
		return parentImg;
	}
	public void setParentImg(List<String> parentImg) {
		this.parentImg = parentImg;
	}
	public String getHouseId() {
		return houseId;
	}
	public void setHouseId(String houseId) {
		this.houseId = houseId;
	}
	public void setChildId(String childId) {
		this.childId = childId;
	}
	public void setChildName(String childName) {
		this.childName = childName;
	}
	public void setChildIcon(String childIcon) {
		this.childIcon = childIcon;
	}
	public String getChildContent() {
		return childContent;
	}
	public void setChildContent(String childContent) {
		this.childContent = childContent;
	}
	public void setChildTime(String childTime) {
		this.childTime = childTime;
	}
	public void setChildImg(List<String> childImg) {
		this.childImg = childImg;
	}
	public void setFromShopId(String fromShopId) {
		this.fromShopId = fromShopId;
	}
	public void setToShopId(String toShopId) {
		this.toShopId = toShopId;
	}
	public List<MessageInfoEntity> getChilds() {
		// Returns the live list, not a copy, so additions through it change this object.
		return childs;
	}
	/**
	 * Replaces the list outright; passing null makes getChilds return null.
	 */
	public void setChilds(List<MessageInfoEntity> childs) {
		this.childs = childs;
	}
}
