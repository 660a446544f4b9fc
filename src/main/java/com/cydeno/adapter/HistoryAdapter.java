/*
 * Renders History records read-only, one row per trade with symbol, price, date and an operation
 * and quantity in brackets. It has no click handling. It uses the list it is given directly, and
 * treats a null list as empty.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydeno.models.data.History;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.AdapterViewHolder>{

    private Context context;
    private ArrayList<History> list;

    public HistoryAdapter(Context context, ArrayList<History> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public AdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.history_list_item,viewGroup,false);
        return new AdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterViewHolder adapterViewHolder, int position) {
        adapterViewHolder.name.setText(list.get(position).getStockSymbol());
        // Prefixing an empty string turns the price into text whatever its numeric type.
        adapterViewHolder.price.setText(""+list.get(position).getStockPrice());
        adapterViewHolder.date.setText(list.get(position).getDate());
        // For an operation type X and a quantity of 3, the text is "(X: 3)".
        adapterViewHolder.type.setText("("+list.get(position).getOperationType()+": " + list.get(position).getQuantity()+")");
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called and never reads from
        // it.
        return list != null ? list.size() : 0;
    }

    class AdapterViewHolder extends RecyclerView.ViewHolder{
        private TextView name,type,price,date;

        public AdapterViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.nameOfStock_historyTxt);
            price=(TextView)itemView.findViewById(R.id.priceOfStock_historyTxt);
            type=(TextView)itemView.findViewById(R.id.typeAndQuantity_historyTxt);
            date = (TextView)itemView.findViewById(R.id.date_history);
        }
    }
}
