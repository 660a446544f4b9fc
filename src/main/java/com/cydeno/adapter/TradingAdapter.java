/*
 * Binds a list of StockResponse rows into a RecyclerView. Each row shows the stock symbol
 * underlined, its price after a dollar sign, a star for its watch flag, and a green or red
 * background chosen by its indicator. The inner view holder sends taps on the suggest button, the
 * name-and-price layout and the star to the shared OnItemClickListener, along with the adapter
 * position. Tapping a watched star first opens an unwatch dialog, and the click is reported only
 * when its remove button is pressed. The adapter keeps the caller's list by reference, so
 * updateWatchItem changes the model in place and then rebinds that row.
 */
package com.cydeno.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.interfaces.OnDialogOptionClicked;
import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.models.data.StockResponse;
import com.cydeno.util.DialogHandler;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class TradingAdapter extends RecyclerView.Adapter<TradingAdapter.TradingViewHolder> {

    private ArrayList<StockResponse> list;
    private Context context;
    protected OnItemClickListener onItemClickListener;

    public TradingAdapter(Context context, ArrayList<StockResponse> list, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public TradingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.trading_list_item, parent, false);
        return new TradingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TradingViewHolder holder, int position) {

        // The star image is set in both branches because recycled holders still carry the previous
        // row's image.
        if (list.get(position).getStock().getWatch())
            holder.star.setImageResource(R.drawable.trading_room_star_on);
        else
            holder.star.setImageResource(R.drawable.trading_room_star_off);

        SpannableString content = new SpannableString(list.get(position).getStock().getStockSymbol());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        holder.name.setText(content);
        holder.profitORloss.setText("$" + list.get(position).getStockPrice().getPrice());

        // Only an indicator of exactly 1 gets the green shape; any other value, including 0, gets
        // the red one.
        if (list.get(position).getStock().getIndicator() == 1)
            holder.profitORloss.setBackground(ContextCompat.getDrawable(context, R.drawable.credit_text_green_shape));
        else
            holder.profitORloss.setBackground(ContextCompat.getDrawable(context, R.drawable.trading_text_red_shape));
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    class TradingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, price, profitORloss;
        Button suggest;
        RelativeLayout layout;
        ImageView star;

        public TradingViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.trading_nameOfStock);
            price = (TextView) itemView.findViewById(R.id.trading_priceOfStockTxt);
            profitORloss = (TextView) itemView.findViewById(R.id.trading_profiORloss);
            star = (ImageView) itemView.findViewById(R.id.trading_star_addToWatchList);
            suggest = (Button) itemView.findViewById(R.id.trading_suggest);
            layout = (RelativeLayout) itemView.findViewById(R.id.trading_nameAndPrice_layout);
            suggest.setOnClickListener(this);
            layout.setOnClickListener(this);
            star.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.trading_star_addToWatchList:
                    // The watch flag is only read here, never changed; the star image is flipped
                    // locally for quick feedback. The model changes only when updateWatchItem is
                    // called, which also rebinds the row.
                    if (list.get(getAdapterPosition()).getStock().getWatch()) {
                        DialogHandler dialogHandler = new DialogHandler();
                        dialogHandler.showUnWatchDialog(context, new OnDialogOptionClicked() {
                            @Override
                            public void onDialogOptionClicked(View view, Dialog dialog) {
                                switch (view.getId()) {
                                    case R.id.remove_btn:
                                        star.setImageResource(R.drawable.trading_room_star_off);
                                        // getAdapterPosition is read when the remove button is
                                        // pressed, so it gives the row's position at that moment
                                        // rather than when the star was tapped.
                                        onItemClickListener.onItemClick(v, getAdapterPosition());
                                        break;
                                }
                            }
                        });
                    } else {
                        // Both branches pass the star view v to the listener, so the listener can
                        // tell a watch toggle apart from a name or suggest tap by the view's id.
                        onItemClickListener.onItemClick(v, getAdapterPosition());
                        star.setImageResource(R.drawable.trading_room_star_on);
                    }

                    break;
                default:
                    // Taps on the suggest button and on the name-and-price layout both end up
                    // here.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setCustomOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * Writes the flag straight into the shared list entry and rebinds only that row, and
     * onBindViewHolder redraws the star from the flag.
     */
    public void updateWatchItem(int pos, boolean flag) {
        list.get(pos).getStock().setWatch(flag);
        notifyItemChanged(pos);


    }
}
