/*
 * Lists service people with name, a salary-prefixed price and phone, each row holding a select
 * button. All select buttons share the adapter as their listener and carry their position as a
 * tag. The callback registered through setCallBack therefore receives the button and can recover
 * the row, and it has to be set before a tap.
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

public class PrePersonAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private List<PreServiceEntity> list;
    /**
     * Null until setCallBack is called; onClick forwards to it without a check.
     */
    private TextViewCallBack callBack;

    public void setCallBack(TextViewCallBack callBack) {
		this.callBack = callBack;
	}

	public PrePersonAdapter(Context context,List<PreServiceEntity> list){
        this.context=context;
        this.list =list;
    }

    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

   /**
    * Swaps the list reference and redraws.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.preperson_item, null);
            holder.personName=(TextView)convertView.findViewById(R.id.person_name);
            holder.personPrice=(TextView)convertView.findViewById(R.id.person_price);
            holder.personPhone=(TextView)convertView.findViewById(R.id.person_phone);
            holder.selectBtn=(Button)convertView.findViewById(R.id.select_btn);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final String preServContent = list.get(position).getServicePersonMark();
        holder.personName.setText(list.get(position).getServicePersonName());
        // The price is shown after the "薪水:" prefix, e.g. "100" becomes 薪水:100.
        holder.personPrice.setText("薪水:"+list.get(position).getServicePersonPrice());
        holder.personPhone.setText(list.get(position).getServicePersonPhone());
        holder.selectBtn.setOnClickListener(this);
        // Reset on each bind so a recycled button carries its current row position.
        holder.selectBtn.setTag(position);
        return convertView;
    }

    /**
     * Shows the given text in a dialog that closes by back or an outside touch.
     */
    private void showInfoDialog(String preServContent) {
        final Dialog dialog = new Dialog(context,R.style.MyDialogStyle2);
        dialog.setContentView(R.layout.service_info);
        TextView tv = (TextView)dialog.findViewById(R.id.message);
        tv.setText(preServContent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    class ViewHolder{
        TextView personName;
        TextView personPrice;
        TextView personMark;
        Button selectBtn;
		TextView personPhone;
    }

	@Override
	public void onClick(View v) {
		// The clicked view is the select button, and its tag holds the Integer row position.
		callBack.click(v);
	}

	public interface TextViewCallBack {
		void click(View view);
	}
}
