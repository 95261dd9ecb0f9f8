/*
 * Shows search results as list rows, either groups or contacts depending on the mode chosen by
 * setType, and sends an add request when a row's add area is tapped. setType must run before rows
 * are bound, because it builds the image options that getView passes to the image loader. getView
 * binds each row through a cached ViewHolder and stores the row's model on the clickable
 * LinearLayout, so the click listener reads the model from the view it gets. Each request shows
 * the shared waiting dialog and hides it in onFinish. On success the listener sets the model's
 * hasAdd, and later rebinds show the added state too.
 */
package com.chat.ourtownchat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.MyContactActivity;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.ChatContact;
import com.chat.ourtownchat.module.GroupContact;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mimevia.community.R;
import com.mimevia.community.utils.LodingWaitUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchUserAdapter<T> extends BaseAdapter {
    /**
     * Kept as the caller's own list instance, so addList and clear change the caller's list too.
     * Elements must match the mode: GroupContact for SEARCH_GROUDS, ChatContact otherwise, or the
     * casts in getView throw ClassCastException.
     */
    private List<T> list;
    private Context theContext;
    /**
     * Stays 0 until setType is called; getView and the click handler both branch on it.
     */
    private int type;
    private LayoutInflater inflater;
    /**
     * Only read by the MYGROUDS_FRIENDS invite request, so it must be set before a row is tapped
     * in that mode.
     */
    public String groupId;
    /**
     * One dialog helper shared by every row; each request shows it on tap and hides it when the
     * request finishes.
     */
    private LodingWaitUtil loadUtil;
    /**
     * Built by setType and null before that call.
     */
    DisplayImageOptions options;

    public SearchUserAdapter(Context context, List<T> list) {
        this.list = list;
        theContext = context;
        this.inflater = LayoutInflater.from(context);
        loadUtil = new LodingWaitUtil(context);
    }

    /**
     * Needs a non-null list from the constructor, unlike getCount, getItem and clear, which allow
     * null.
     */
    public void addList(List<T> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        // In MYFRIENDS mode, loading, empty and failed images use group_icon. Every other mode
        // uses default_avatar.
        if (type == MyContactActivity.MYFRIENDS) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.group_icon)
                    .showImageForEmptyUri(R.drawable.group_icon)
                    .showImageOnFail(R.drawable.group_icon).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
        } else {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
                    .cacheOnDisc(true).considerExifParams(true).build();
        }

    }

    public int getType() {
        return type;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions throw from List.get; only a null list gives null.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_chat_searchuser, parent,
                    false);
        }

        // A recycled row already carries its holder in the tag, so the findViewById lookups run
        // only once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.button = (ImageView) convertView.findViewById(R.id.addButton);
            holder.list_item_layout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        }

        String name = "";
        String message = "";
        String headUrl = "";
        boolean hasAdd = false;

        // Chooses the model class and fields by mode. Groups supply name, description and icon,
        // while contacts supply realName, sign and headUrl.
        if (type == MyContactActivity.SEARCH_GROUDS) {
            GroupContact user = (GroupContact) getItem(position);
            name = user.name;
            message = user.description;
            hasAdd = user.hasAdd;
            headUrl = user.icon;
        } else {
            ChatContact user = (ChatContact) getItem(position);
            name = user.realName;
            message = user.sign;
            hasAdd = user.hasAdd;
            headUrl = user.headUrl;
        }

        // The literal text "null" counts as no image. For example, headUrl "null" sets
        // default_avatar directly, and "a.jpg" loads F_PHOTO_URL + "a.jpg".
        if (!TextUtils.isEmpty(headUrl) && !"null".equals(headUrl)) {
            ImageLoader.getInstance().displayImage(com.mimevia.community.app.DConfig.F_PHOTO_URL + headUrl, holder.avatar, options);
        } else {
            holder.avatar.setImageResource(R.drawable.default_avatar);
        }
        holder.name.setText(name);
        if (!TextUtils.isEmpty(message) && !"null".equals(message)) {
            holder.message.setText(message);
        } else {
            holder.message.setText("");
        }

        // The listener reads this tag and not the position, so a recycled row always sends the
        // request for the item it currently shows.
        holder.linearLayout.setTag(getItem(position));

        // Both branches set the icon, the enabled flag and the label, because a recycled view may
        // still carry the other state from its previous item.
        if (hasAdd) {
            holder.button.setBackgroundResource(R.drawable.added_friend);
            // A disabled layout does not deliver the click, so an item already marked hasAdd
            // cannot send a second request from this row.
            holder.linearLayout.setEnabled(false);
            holder.state.setText("已添加");
        } else {
            holder.button.setBackgroundResource(R.drawable.add_friend);
            holder.linearLayout.setEnabled(true);
            holder.state.setText("添加");
        }

        // A new listener replaces the old one on every bind. It captures no position or item and
        // gets everything from v and the adapter's fields.
        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadUtil.showAlertDialog();
                // MYFRIENDS sends a relation apply for the contact's userId.
                if (type == MyContactActivity.MYFRIENDS) {
                    final ChatContact item = (ChatContact) v.getTag();
                    HttpUtil.relationapply(theContext, item.userId, new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // When needRelogin reports true, the response body is ignored. In
                            // either case the dialog is still hidden in onFinish.
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                            } else {
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    // Marking the model means a later getView call shows the added
                                    // state. The direct view updates below change the visible row
                                    // right away.
                                    item.hasAdd = true;
                                    ((ImageView) v.findViewById(R.id.addButton))
                                            .setBackgroundResource(R.drawable.added_friend);
                                    ((TextView) v.findViewById(R.id.state)).setText("已添加");
                                    // addButton and state are looked up under v, the clicked
                                    // LinearLayout, so they must be its descendants in
                                    // row_chat_searchuser.
                                    v.setEnabled(false);
                                } else {
                                    ToastUtil.showFailure(theContext, r.message);
                                }
                                Log.i("response", "" + response);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // The async HTTP handler calls onFinish after either success or
                            // failure, so the dialog is hidden on both paths.
                            loadUtil.cancelAlertDialog();
                        }
                    });
                } else if (type == MyContactActivity.MYGROUDS_FRIENDS) {
                    final ChatContact item = (ChatContact) v.getTag();
                    HttpUtil.groupinvite(theContext, groupId, item.userId,
                            new JsonHttpResponseHandler() {
                                public void onSuccess(int statusCode,
                                                      Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                                    } else {
                                        Response r = new Response(response);
                                        Log.i("response", "" + response);
                                        if (r.success) {
                                            item.hasAdd = true;
                                            ((ImageView) v
                                                    .findViewById(R.id.addButton))
                                                    .setBackgroundResource(R.drawable.added_friend);
                                            ((TextView) v.findViewById(R.id.state)).setText("已添加");
                                            v.setEnabled(false);
                                        } else {
                                            ToastUtil.showFailure(theContext, r.message);
                                        }
                                        Log.i("response", "" + response);
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable,
                                            errorResponse);
                                    if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    loadUtil.cancelAlertDialog();
                                }
                            });
                } else if (type == MyContactActivity.SEARCH_GROUDS) {
                    final GroupContact item = (GroupContact) v.getTag();
                    HttpUtil.groupapply(theContext, item.id, new JsonHttpResponseHandler() {
                        public void onSuccess(int statusCode,
                                              Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                            } else {
                                Response r = new Response(response);
                                Log.i("response", "" + response);
                                if (r.success) {
                                    item.hasAdd = true;
                                    ((ImageView) v
                                            .findViewById(R.id.addButton))
                                            .setBackgroundResource(R.drawable.added_friend);
                                    ((TextView) v.findViewById(R.id.state)).setText("已添加");
                                    v.setEnabled(false);
                                } else {
                                    ToastUtil.showFailure(theContext, r.message);
                                }
                                Log.i("response", "" + response);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            if (CookieExpireUtil.getInstance().needRelogin(statusCode, null, theContext)) {
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            loadUtil.cancelAlertDialog();
                        }
                    });
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views and lives in the row's tag. list_item_layout is filled but not
     * read in getView.
     */
    private static class ViewHolder {
        TextView name;
        TextView message;
        ImageView avatar;
        ImageView button;
        RelativeLayout list_item_layout;
        TextView state;
        LinearLayout linearLayout;
    }


    /**
     * Does nothing when the list is null, including the redraw.
     */
    public void clear() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }

    }

}
