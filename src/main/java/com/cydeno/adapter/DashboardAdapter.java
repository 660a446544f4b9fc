/*
 * Shows a list of StockResponse entries as rows with the stock symbol, its price followed by "$",
 * and an up or down arrow. Each holder sends clicks on the row layout and on its sell button to
 * the shared OnItemClickListener. It passes the clicked view, so the listener can tell which of
 * the two was tapped. The listener field is read at click time, so a listener set later through
 * setCustomOnItemClickListener also applies to rows already on screen.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.models.data.StockResponse;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
    private ArrayList<StockResponse> list;
    private Context context;
    private OnItemClickListener onItemClickListener;


    public DashboardAdapter(Context context, ArrayList<StockResponse> list,OnItemClickListener onItemClickListener) {
        this.list = list;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_list_item, viewGroup, false);
        return new DashboardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DashboardViewHolder dashboardViewHolder, int position) {
        // Binding reads the nested stock and price objects, so an entry with either of them null
        // throws a NullPointerException here or on the next line.
        dashboardViewHolder.name.setText(list.get(position).getStock().getStockSymbol());
        // The price is written before the currency sign, so a price of 12.5 shows "12.5$".
        dashboardViewHolder.price.setText(list.get(position).getStockPrice().getPrice() + "$");
        // Only indicator 1 shows the green arrow. Any other value, including 0, shows the red one.
        if(list.get(position).getStock().getIndicator()==1){
            dashboardViewHolder.indicatorPic.setBackgroundResource(R.drawable.arrow_green1);
        }else{
            dashboardViewHolder.indicatorPic.setBackgroundResource(R.drawable.arrow_red1);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Listeners are attached once in the holder's constructor rather than on each bind, so
     * recycling a holder keeps the same listeners.
     */
    class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView price;
        Button sellBtn;
        ImageView indicatorPic;
        RelativeLayout layout;

        public DashboardViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.nameOfStock_dashboardTxt);
            price = (TextView) itemView.findViewById(R.id.priceOfStock_dashboardTxt);
            sellBtn = (Button) itemView.findViewById(R.id.sell_dashboardBtn);
            indicatorPic = (ImageView) itemView.findViewById(R.id.arrow_dashboard);
            layout = (RelativeLayout) itemView.findViewById(R.id.dashboardLayout);
            layout.setOnClickListener(this);
            sellBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's position at the moment of the click, so the
            // reported index follows the row even after items move.
            onItemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    public void setCustomOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
