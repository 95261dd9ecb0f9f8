/*
 * Backs a list of either groups or people with one row layout, reading name, text and avatar from
 * the item type chosen by setType. T is not checked: items are cast to GroupContact when type is 1
 * and to ChatContact otherwise, so the list contents must match the type. Avatars load through the
 * shared ImageLoader, with the placeholder setType picked shown for empty or failed images.
 */
package com.chat.ourtownchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友/群成员（type 2，ChatContact）或我的话题群（type 1，GroupContact）列表
 */
public class ChatUserAdapter<T> extends BaseAdapter {
    private List<T> list;
    private LayoutInflater inflater;
    private int type;
    /**
     * Built by setType and null until then.
     */
    DisplayImageOptions options;

    public ChatUserAdapter(Context context, ArrayList<T> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 1: 群（group_icon占位），2: 人（default_avatar占位）；须在第一次显示前调用
     */
    public void setType(int type) {
        this.type = type;
        int icon = type == 1 ? R.drawable.group_icon : R.drawable.default_avatar;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(icon).showImageOnFail(icon)
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    public List<T> getList() {
        return list;
    }

    /**
     * ChatContact does not override equals, so only the very instance held in the list is removed.
     */
    public void removeChatContact(ChatContact contact) {
        list.remove(contact);
        notifyDataSetChanged();
    }

    public void removeGroupId(String groupId) {
        // Stops at the first match. Removing inside a for-each and then continuing the loop would
        // throw ConcurrentModificationException.
        for (T item : list) {
            if (((GroupContact) item).id.equals(groupId)) {
                list.remove(item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with its item across removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder kept in the tag, so every field is set below,
        // even when blank.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_user, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name, message, headUrl;
        if (type == 1) {
            GroupContact group = (GroupContact) getItem(position);
            name = group.name;
            message = group.description;
            headUrl = group.icon;
        } else {
            ChatContact contact = (ChatContact) getItem(position);
            name = contact.realName;
            message = contact.sign;
            headUrl = contact.headUrl;
        }
        holder.name.setText(name);
        // The literal text "null" is treated as empty, since optString returns it for JSON null
        // values.
        holder.message.setText(TextUtils.isEmpty(message) || "null".equals(message) ? "" : message);
        if (!TextUtils.isEmpty(headUrl) && !"null".equals(headUrl)) {
            // headUrl is a path appended to the photo base url.
            ImageLoader.getInstance().displayImage(DConfig.F_PHOTO_URL + headUrl, holder.avatar, options);
        } else {
            holder.avatar.setImageResource(type == 1 ? R.drawable.group_icon : R.drawable.default_avatar);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
    }
}
