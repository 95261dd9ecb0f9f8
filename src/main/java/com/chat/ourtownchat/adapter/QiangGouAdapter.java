/*
 * Lists panic-buy entries (QiangGouEntity) as rows with an image, an intro, a price and a cart
 * icon. Data arrives after construction through refreshList, which also redraws, or setList, which
 * does not; until then the count is zero. Each image is loaded by
 * BaseApplication.mInstance.display from the upload base URL followed by the entry's small picture
 * path.
 */
package com.chat.ourtownchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.entity.QiangGouEntity;

import java.util.ArrayList;
import java.util.List;

public class QiangGouAdapter extends BaseAdapter {
    private ArrayList<QiangGouEntity> list;
    private LayoutInflater inflater;
    /**
     * The host comes from DConfig.IP. The small picture path is appended directly after "upload",
     * so a path "/a.jpg" yields ".../upload/a.jpg".
     */
    private String baseUrl = "http://" + com.mimevia.community.app.DConfig.IP + "/shopmycellapp/upload";

    public QiangGouAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }


    /**
     * The argument is cast to ArrayList, so any other List implementation throws
     * ClassCastException. The reference is stored as given, so later changes to that list show up
     * on the next redraw.
     */
    public synchronized void refreshList(List<QiangGouEntity> list) {
        this.list = (ArrayList<QiangGouEntity>) list;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; the caller must trigger notifyDataSetChanged for the rows to
     * change.
     */
    public void setList(ArrayList<QiangGouEntity> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A list that has not been set yet counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an entry when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        QiangGouEntity item = list.get(position);
        // A new row builds its holder and stores it in the tag; a recycled row reads the holder
        // back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_qianggou, null);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.item_qianggou_image);
            holder.tvMessage = (TextView) convertView.findViewById(R.id.item_qianggou_message);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.item_qianggou_price);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_qianggou_buy_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding is skipped for a null entry.
        if (item != null) {
            // The price is shown prefixed with the yen sign, e.g. 9.9 becomes "¥9.9".
            holder.tvPrice.setText("¥"+item.getPanicBuyPrice());
            list.get(position).getImgUrls();

            holder.tvMessage.setText(item.getIntro());
            holder.ivIcon.setImageResource(R.drawable.buy_car_icon);
            BaseApplication.mInstance.display(baseUrl + item.getSmallPicPath(), holder.ivImage);
        }
        return convertView;
    }


    class ViewHolder {
        ImageView ivImage;
        TextView tvMessage;
        TextView tvPrice;
        ImageView ivIcon;

    }
}
