/*
 * Shows users in list order with a round profile picture, username and whole-dollar credit. The
 * first five rows get a money icon by position. The icon follows each row's place in the list, not
 * its credit value, and the adapter does no sorting. Pictures come from the application's Volley
 * ImageLoader. Rows marked "NO_IMAGE" get a default drawable, and the divider line is hidden under
 * the last row.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cydeno.controllers.VstApplication;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.CircleImageView;
import com.cydeno.vst.R;

import java.util.ArrayList;

public class RichAdapter extends RecyclerView.Adapter<RichAdapter.RichListViewHolder>{
    private Context context;
    private ArrayList<UserResponse> list;

    public RichAdapter(Context context, ArrayList<UserResponse> list) {
        this.context = context;
        this.list = list;
        // The constructor reads list.size(), so a null list throws a NullPointerException at
        // construction.
        Log.i("richAdapter",""+list.size());
    }

    @Override
    public RichListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.rich_list_item,viewGroup,false);
        return new RichListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RichListViewHolder richListViewHolder, int position) {
        // Rows marked "NO_IMAGE" show the default picture.
        if (!list.get(position).getUser().getUserImage().equals("NO_IMAGE")) {
            String path = "http://203.0.113.10:8080/images/images/userImages/";
            // Doubled single quotes are removed and only the final path segment is kept. For
            // example, "x/y/u1.jpg" becomes the base path plus "u1.jpg".
            String split[] = list.get(position).getUser().getUserImage().replaceAll("''", "").split("/");
            path = path + split[split.length - 1];
            ImageLoader imageLoader = VstApplication.getInstance().getImageLoader();
            richListViewHolder.userImage.setImageUrl(path, imageLoader);
        } else {
            // Setting a default resource and then a null URL makes a reused holder drop the
            // picture of the row it showed before and show the default image.
            richListViewHolder.userImage.setDefaultImageResId(R.drawable.default_user);
            richListViewHolder.userImage.setImageUrl(null, VstApplication.getInstance().getImageLoader());
        }
        richListViewHolder.name.setText(list.get(position).getUser().getUsername());
        // The cast to int drops any fraction, so a credit of 1234.9 shows "$1234".
        richListViewHolder.credit.setText("$" + (int) list.get(position).getUserProfile().getUserCredit());
        // Position 0 gets c5 down to position 4 getting c1. Positions from 5 on show no icon.
        switch (position) {
            case 0:
                richListViewHolder.moneyImageView.setBackground(context.getResources().getDrawable(R.drawable.c5));
                break;
            case 1:
                richListViewHolder.moneyImageView.setBackground(context.getResources().getDrawable(R.drawable.c4));
                break;
            case 2:
                richListViewHolder.moneyImageView.setBackground(context.getResources().getDrawable(R.drawable.c3));
                break;
            case 3:
                richListViewHolder.moneyImageView.setBackground(context.getResources().getDrawable(R.drawable.c2));
                break;
            case 4:
                richListViewHolder.moneyImageView.setBackground(context.getResources().getDrawable(R.drawable.c1));
                break;
            default:
                // Clearing the background matters because holders are reused. Without it, a row at
                // position 5 or later could keep the icon from a top-five row it showed earlier.
                richListViewHolder.moneyImageView.setBackground(null);
                break;
        }
        // With 6 users, only position 5 hides the divider. Both branches set visibility because a
        // reused holder may arrive with the divider hidden.
        if(position==getItemCount()-1){
            richListViewHolder.view.setVisibility(View.GONE);
        }else{
            richListViewHolder.view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RichListViewHolder extends RecyclerView.ViewHolder{
        TextView name,credit;
        View view;
        CircleImageView userImage;
        ImageView moneyImageView;

        public RichListViewHolder(View itemView) {
            super(itemView);
            name=(TextView)itemView.findViewById(R.id.rich_userNmae);
            credit = (TextView)itemView.findViewById(R.id.rich_userCreditTxt);
            view=itemView.findViewById(R.id.rich_LineView);
            userImage = (CircleImageView)itemView.findViewById(R.id.rich_UserImage);
            moneyImageView=(ImageView)itemView.findViewById(R.id.rich_ImageMoney);
        }
    }

}
