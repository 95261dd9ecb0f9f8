/*
 * Lists preliminary service entries showing service and person name, price and phone, with a
 * detail link and a confirm button on each row. The detail link opens a dialog with the entry's
 * service info text, captured when the row was bound. Confirm buttons share the adapter as their
 * click listener and carry their row position as the view tag, so the callback set through
 * setCallBack receives the button and can read which row was chosen. setCallBack must be called
 * before any tap.
 */
package com.mimevia.community.viewcomponent;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimevia.community.R;
import com.mimevia.community.entity.PreServiceEntity;

import java.util.List;

public class PreOrderAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private List<PreServiceEntity> list;
    /**
     * Null until setCallBack is called; onClick dereferences it directly.
     */
    private TextViewCallBack callBack;

    public void setCallBack(TextViewCallBack callBack) {
		this.callBack = callBack;
	}

    public PreOrderAdapter(Context context,List<PreServiceEntity> list){
        this.context=context;
        this.list =list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

   /**
    * Replaces the list reference and redraws the rows.
    */
   public  synchronized void refresh(List<PreServiceEntity> p){
	   list=p;
	   this.notifyDataSetChanged();
   }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.preorder_item, null);
            holder.serviceName =(TextView)convertView.findViewById(R.id.serviceName);
            holder.preInfo =(TextView)convertView.findViewById(R.id.pre_info);
            holder.servicePrice=(TextView)convertView.findViewById(R.id.servicePrice);
            holder.servUserPhone=(TextView)convertView.findViewById(R.id.servUserPhone);
            holder.sureBtn =(Button)convertView.findViewById(R.id.select_sure);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // Service name and person name are joined with a full-width colon, e.g. "A" and "B" become
        // "A：B".
        holder.serviceName.setText(list.get(position).getServiceName()+"："+list.get(position).getServicePersonName());
        holder.servicePrice.setText(list.get(position).getServicePersonPrice());
        holder.servUserPhone.setText(list.get(position).getServicePersonPhone());
        holder.sureBtn.setOnClickListener(this);
        // The tag is reset on every bind, so a recycled button reports its current row rather than
        // the one it was inflated for.
        holder.sureBtn.setTag(position);
        // Captured per bind so the listener shows the text of the row it belongs to.
        final String preServInfo = list.get(position).getServiceInfo();
        holder.preInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showInfoDialog(preServInfo);
            }
        });
        return convertView;
    }

    /**
     * The info dialog has no buttons; it closes via back or a touch outside it.
     */
    private void showInfoDialog(String preServInfo) {
        final Dialog dialog = new Dialog(context,R.style.MyDialogStyle2);
        dialog.setContentView(R.layout.service_info);
        TextView tv = (TextView)dialog.findViewById(R.id.message);
        tv.setText(preServInfo);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    class ViewHolder{
        TextView serviceName;
        TextView servicePrice;
        TextView servUserPhone;
        TextView preInfo;
        Button sureBtn;
    }

    @Override
	public void onClick(View view) {
		// Forwards the tapped confirm button; its row position is available from its tag as an
		// Integer.
		callBack.click(view);
	}

	public interface TextViewCallBack {
		void click(View view);
	}
}
