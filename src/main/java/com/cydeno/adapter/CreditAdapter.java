/*
 * Binds a list of Transaction records to credit rows, each showing a dollar value, a type label
 * and one action button. The adapter keeps a reference to the caller's list, so changes to that
 * list appear once the adapter is notified of them. Taps on the button go to the
 * OnItemClickListener, along with the row position. That listener is given at construction and can
 * be replaced later through setCustomOnItemClickListener.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.models.data.Transaction;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.CreditViewHolder>{

    private ArrayList<Transaction> list;
    private Context context;
    protected OnItemClickListener onItemClickListener;

    public CreditAdapter(Context context,ArrayList<Transaction> list,OnItemClickListener onItemClickListener) {
        this.list = list;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
 }

    @Override
    public CreditViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.credit_list_item,viewGroup,false);
            return new CreditViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditViewHolder creditViewHolder, final int position) {
            // The value is prefixed with "$" exactly as returned, so a credit value of 10 reads
            // "$10".
            creditViewHolder.value.setText("$"+list.get(position).getCreditValue());
        // Credit type id 2 gets the green style and the buy label. Every other id, including 0 or
        // 1, gets the blue style and the get label.
        if(list.get(position).getCreditTypeId()==2){
            creditViewHolder.getOrBuyBtn.setBackground(context.getResources().getDrawable(R.drawable.credit_text_green_selector));
            creditViewHolder.getOrBuyBtn.setText(context.getResources().getString(R.string.buy));
        }else{
            creditViewHolder.getOrBuyBtn.setBackground(context.getResources().getDrawable(R.drawable.credit_blue_btn_selector));
            creditViewHolder.getOrBuyBtn.setText(context.getResources().getString(R.string.get));
        }
            // Concatenating with an empty string turns whatever getCreditType returns into text,
            // so a null type shows as "null".
            creditViewHolder.price.setText(""+list.get(position).getCreditType());
        // A new listener is set on each bind and replaces the one left from the holder's previous
        // row. It reports the position captured at bind time.
        creditViewHolder.getOrBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view,position);
            }
        });
        }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class CreditViewHolder extends RecyclerView.ViewHolder{
        TextView value,price;
        Button getOrBuyBtn;
        public CreditViewHolder(View itemView) {
            super(itemView);
            value = (TextView)itemView. findViewById(R.id.credit_value);
            price=(TextView)itemView.findViewById(R.id.credit_price);
            getOrBuyBtn=(Button)itemView.findViewById(R.id.credit_buyORgetBtn);
        }
    }
    public void setCustomOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
