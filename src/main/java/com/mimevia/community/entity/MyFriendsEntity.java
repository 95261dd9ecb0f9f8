/*
 * Mutable holder for one friend-list row: avatar image URL, name, a text field and a boolean
 * friend flag. Setters store values as given.
 */
package com.mimevia.community.entity;

/**
 * 机能描述:好友
 */
public class MyFriendsEntity {
	private String imgUrl;
	private String name;
	private String seayContent;
	/**
	 * False until setFriend is called.
	 */
	private boolean friend;

	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSeayContent() {
		return seayContent;
	}
	public void setSeayContent(String seayContent) {
		this.seayContent = seayContent;
	}
	public boolean isFriend() {
		return friend;
	}
	public void setFriend(boolean friend) {
		this.friend = friend;
	}
}
