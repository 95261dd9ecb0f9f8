/*
 * Shows pending request notices (SocketMessage items) in a list where each row has an agree and a
 * reject button that answer the request on the server. A click reads the row position from the
 * button's tag and gets the message for that position. It then picks the HTTP call from the
 * message type: relation_apply, group_apply or group_invite. One shared, non-cancellable progress
 * dialog is shown while the request runs. Each response handler first asks CookieExpireUtil
 * whether the status code needs a new login. If not, the handler dismisses the dialog and parses
 * the body into a Response. Depending on the branch, it then deletes the message from the local
 * DbService store and from the adapter, so the row disappears.
 */
package com.chat.ourtownchat.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.ourtownchat.SocketMessage;
import com.chat.ourtownchat.db.DbService;
import com.chat.ourtownchat.http.HttpUtil;
import com.chat.ourtownchat.module.Response;
import com.chat.ourtownchat.util.CookieExpireUtil;
import com.chat.ourtownchat.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mimevia.community.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NoticeAdapter extends ArrayAdapter<SocketMessage> {

    private LayoutInflater inflater;
    /**
     * One dialog serves every row and both buttons. It is built once in the constructor, shown
     * before each request and dismissed by that request's handler.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds a row's child views so findViewById runs once per inflated row rather than on every
     * bind; it is kept in the row view's tag.
     */
    private static class ViewHolder {
        TextView textView;
        Button buttonReject;
        Button buttonAgree;
        RelativeLayout list_item_layout;
    }

    /**
     * textViewResourceId is only handed to ArrayAdapter; getView inflates row_notice itself. The
     * dialog is created here from the same context, so that context is the one the dialog is shown
     * in.
     */
    public NoticeAdapter(Context context, int textViewResourceId,
                         List<SocketMessage> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("加载中...");
        // Neither outside touches nor the back key close the dialog, so the user cannot tap
        // another row's button while a request is in flight; only code dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row the ListView offers; attachToRoot is false because the ListView
        // adds the returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_notice, parent, false);
        }
        // A recycled row already carries its holder in its tag, while a freshly inflated one has
        // null and gets a holder built below.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textView);
            holder.buttonReject = (Button) convertView.findViewById(R.id.buttonReject);
            holder.buttonAgree = (Button) convertView.findViewById(R.id.buttonAgree);
            holder.list_item_layout = (RelativeLayout) convertView
                    .findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
        // Despite its name, this is the notice message; its content becomes the row text.
        SocketMessage user = getItem(position);
        holder.textView.setText(user.getContent());
        // The position is stored on the button and read back at click time instead of being
        // captured. The listener is replaced on every bind, so the tag always matches the row's
        // latest binding.
        holder.buttonAgree.setTag(position);
        holder.buttonAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown before the request is chosen; the handler of the request
                // sent below dismisses it.
                progressDialog.show();
                // Resolves the message from the tagged position, e.g. a button bound at position 2
                // calls getItem(2) when clicked.
                final SocketMessage tmpUser = (SocketMessage) getItem((Integer) v.getTag());
                // Matching ignores case, so "RELATION_APPLY" also takes this branch; getType must
                // not return null or the click throws.
                if (tmpUser.getType().equalsIgnoreCase("relation_apply")) {
                    // Accepting a contact request sends the requesting sender and the message id.
                    HttpUtil.relationaccept(getContext(), tmpUser.getSender(),
                            tmpUser.getMessageId(), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    // needRelogin receives the status code and the dialog. When it
                                    // returns true, this handler does nothing further, including
                                    // not dismissing the dialog itself.
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        // Response wraps the JSON body; its success flag and
                                        // message decide what happens to the row.
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        // Only on success is the notice deleted from the database
                                        // and the adapter; on failure the row stays with its
                                        // buttons and the server's message is toasted.
                                        if (response2.success) {
                                            DbService.getInstance(getContext())
                                                    .deleteSocketMessage(tmpUser);
                                            // Dropping the item shifts later rows up one position;
                                            // the redraw rebinds them, and getView retags their
                                            // buttons with the new positions.
                                            remove(tmpUser);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    // On a transport or HTTP error, only the dialog is closed
                                    // (unless the relogin path applies). The notice stays in the
                                    // list and database, and no toast is shown.
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                } else if (tmpUser.getType().equalsIgnoreCase("group_apply")) {
                    // A group join request is accepted with the group, the applicant (sender) and
                    // the message id.
                    HttpUtil.groupaccept(getContext(), tmpUser.getGroup(), tmpUser.getSender(),
                            tmpUser.getMessageId(), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        if (response2.success) {
                                            DbService.getInstance(getContext())
                                                    .deleteSocketMessage(tmpUser);
                                            remove(tmpUser);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                } else if (tmpUser.getType().equalsIgnoreCase("group_invite")) {
                    // A group invite is answered with the receiver, the invited user, instead of
                    // the sender.
                    HttpUtil.groupInviteAccept(getContext(), tmpUser.getGroup(),
                            tmpUser.getReceiver(), tmpUser.getMessageId(),
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        // Here the notice is deleted locally before success is
                                        // checked, so it is removed even when the server reports
                                        // failure; the toast then shows the server's message.
                                        DbService.getInstance(getContext()).deleteSocketMessage(
                                                tmpUser);
                                        remove(tmpUser);
                                        notifyDataSetChanged();
                                        if (!response2.success) {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                }
            }
        });
        // The reject button is tagged and resolved the same way as the agree button.
        holder.buttonReject.setTag(position);
        holder.buttonReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                final SocketMessage tmpUser = (SocketMessage) getItem((Integer) v.getTag());
                if (tmpUser.getType().equalsIgnoreCase("relation_apply")) {
                    // A rejected contact request, like an accepted group invite, is removed
                    // locally whatever the server's success flag says.
                    HttpUtil.relationreject(getContext(), tmpUser.getSender(),
                            tmpUser.getMessageId(), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        // Deletion precedes the success check; a failure only adds
                                        // a toast.
                                        DbService.getInstance(getContext()).deleteSocketMessage(
                                                tmpUser);
                                        remove(tmpUser);
                                        notifyDataSetChanged();
                                        if (!response2.success) {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                } else if (tmpUser.getType().equalsIgnoreCase("group_apply")) {
                    // A rejected group join request is removed only when the server reports
                    // success.
                    HttpUtil.groupreject(getContext(), tmpUser.getGroup(), tmpUser.getSender(),
                            tmpUser.getMessageId(), new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        if (response2.success) {
                                            DbService.getInstance(getContext())
                                                    .deleteSocketMessage(tmpUser);
                                            remove(tmpUser);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                } else if (tmpUser.getType().equalsIgnoreCase("group_invite")) {
                    // A rejected group invite is also removed only on success, unlike the accept
                    // branch above.
                    HttpUtil.groupInviteReject(getContext(), tmpUser.getGroup(),
                            tmpUser.getReceiver(), tmpUser.getMessageId(),
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        progressDialog.dismiss();
                                        Response response2 = new Response(response);
                                        Log.i("response", "" + response);
                                        if (response2.success) {
                                            DbService.getInstance(getContext())
                                                    .deleteSocketMessage(tmpUser);
                                            remove(tmpUser);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showFailure(getContext(), response2.message);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable,
                                                      JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (!CookieExpireUtil.getInstance().needRelogin(
                                            statusCode, progressDialog, getContext())) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }
                            });
                }
            }
        });

        // The same row view is returned whether it was inflated or recycled.
        return convertView;
    }

}
