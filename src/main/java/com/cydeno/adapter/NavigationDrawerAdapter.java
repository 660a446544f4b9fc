/*
 * Builds navigation drawer rows from three parallel sources indexed by the same position: a title
 * array, a TypedArray of icon resources and a TypedArray of color resources. It keeps one selected
 * row, painted with a lighter background, and moves that highlight when a row is tapped, after
 * notifying the listener set through setCustomOnItemClickListener. The row count comes from the
 * title array alone, so both TypedArrays need at least that many entries. The divider view under
 * each row is hidden on the last row.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.interfaces.OnItemClickListener;
import com.cydeno.vst.R;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.NavigationViewHolder> {
    private String[] titlesList;
    /**
     * Drawable resource ids for the row icons, read by position. A missing entry yields id 0.
     */
    private TypedArray iconList;
    /**
     * Color resource ids for the title text, read by position with the same fallback of 0.
     */
    private TypedArray colorList;
    private Context context;

    /**
     * Taken from the context once at construction, so each bind avoids calling getResources again.
     */
    private Resources resources;

    /**
     * The row view currently painted as selected, and its position. It is null until that position
     * is bound.
     */
    private View viewSelected;
    /**
     * Changed only by the click listener. Replacing the titles does not reset it.
     */
    private int positionSelected;

    protected OnItemClickListener onItemClickListener;


    public NavigationDrawerAdapter(Context context, String[] titlesList, TypedArray iconList, TypedArray colorList) {
        this.context = context;
        this.titlesList = titlesList;
        this.iconList = iconList;
        this.colorList = colorList;
        resources = context.getResources();
    }

    @Override
    public NavigationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item,viewGroup,false);
        return new NavigationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavigationViewHolder navigationViewHolder, final int i) {
        navigationViewHolder.itemTitle.setText(titlesList[i]);
        // Entry i is a color resource id that is resolved here. A missing entry falls back to id
        // 0, which getColor cannot resolve and reports with Resources.NotFoundException.
        navigationViewHolder.itemTitle.setTextColor(resources.getColor(colorList.getResourceId(i,0)));
        navigationViewHolder.itemIcon.setImageResource(iconList.getResourceId(i, 0));
        // Position 0 starts as the selection, so the first item shows as selected before any tap.
        // A recycled or rebound row is painted as its position stands.
        if(i==positionSelected){
            navigationViewHolder.itemView.setBackgroundColor(resources.getColor(R.color.veryLightGray));
            viewSelected=navigationViewHolder.itemView;
        }else{
            navigationViewHolder.itemView.setBackgroundColor(resources.getColor(R.color.lightGrayishBlue));
        }
        // The divider hides only on the last row: with 4 titles, position 3 hides it and positions
        // 0 to 2 show it. Both branches set visibility because holders are reused across
        // positions.
        if(i==getItemCount()-1){
            navigationViewHolder.view.setVisibility(View.GONE);
        }else{
            navigationViewHolder.view.setVisibility(View.VISIBLE);
        }
        // The listener is notified first, then the old row is repainted unselected and the tapped
        // row painted selected. This relies on the selected position having been bound so
        // viewSelected is set.
        navigationViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view,i);
                viewSelected.setBackgroundColor(resources.getColor(R.color.lightGrayishBlue));
                // The click target is the inner layout, so the view repainted here is that layout.
                // Binding, by contrast, paints the whole itemView.
                view.setBackgroundColor(resources.getColor(R.color.veryLightGray));
                viewSelected = navigationViewHolder.itemView;
                positionSelected = i;
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null title array counts as zero rows.
        return titlesList != null ? titlesList.length : 0;
    }

    class NavigationViewHolder extends RecyclerView.ViewHolder {
        ImageView itemIcon;
        TextView itemTitle;
        View view;
        RelativeLayout layout;

        public NavigationViewHolder(View itemView) {
            super(itemView);
            itemIcon = (ImageView) itemView.findViewById(R.id.navIcon);
            itemTitle = (TextView) itemView.findViewById(R.id.navTitle);
            view = itemView.findViewById(R.id.navView);
            layout = (RelativeLayout)itemView.findViewById(R.id.navigationItemLayout);
        }
    }

    public void setCustomOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
