/*
 * Lists StockResponse entries as hot-stock rows with symbol, price and a green or red arrow, and
 * forwards taps on the row layout to onItemClickListener with the row position. The constructor
 * takes no listener and the class has no setter for it. The protected field therefore has to be
 * assigned by other code before any row is tapped.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.models.data.StockResponse;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class HotStockAdapter extends RecyclerView.Adapter<HotStockAdapter.HotStockViewHolder> {
    private ArrayList<StockResponse> list;
    private Context context;
    protected OnItemClickListener onItemClickListener;

    public HotStockAdapter(Context context, ArrayList<StockResponse> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public HotStockViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.hot_stock_list_item, viewGroup, false);
        return new HotStockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotStockViewHolder hotStockViewHolder, final int position) {
        hotStockViewHolder.name.setText(list.get(position).getStock().getStockSymbol());

        // The price comes before the currency sign, so 7.25 shows "7.25$".
        hotStockViewHolder.price.setText(list.get(position).getStockPrice().getPrice() + "$");
        // Only indicator 1 gives the green arrow; every other value gives the red one.
        if(list.get(position).getStock().getIndicator()==1){
            hotStockViewHolder.indicatorPic.setBackgroundResource(R.drawable.arrow_green1);
        }else{
            hotStockViewHolder.indicatorPic.setBackgroundResource(R.drawable.arrow_red1);
        }

            // The click listener is replaced on each bind and reports the position captured at
            // that bind. The onItemClickListener field itself is read only when the tap happens.
            hotStockViewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                onItemClickListener.onItemClick(view, position);
                }
            });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; its size is the row count.
        return list.size();
    }

    class HotStockViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        TextView name, price;
        ImageView indicatorPic;

        public HotStockViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.hotStockLayout);
            name = (TextView) itemView.findViewById(R.id.nameOfStock_hotStockTxt);
            price = (TextView) itemView.findViewById(R.id.priceOfStock_hotStockTxt);
            indicatorPic =(ImageView)itemView.findViewById(R.id.arrow_hotStock);
        }
    }

}
