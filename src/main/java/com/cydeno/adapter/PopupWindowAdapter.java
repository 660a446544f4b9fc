/*
 * Shows users as a checkbox list for choosing up to five recipients. The signed-in user's row is
 * left unbound; that user's id is read from shared preferences under "vst_user_id". Checked
 * usernames are kept in a static list shared by every instance. The constructor clears that list,
 * so building a new adapter drops earlier picks. Each change to the selection, and each call to
 * passList, hands that same list object to the OnPassList callback. Pictures for users not marked
 * "NO_IMAGE" are fetched through the application's Volley ImageLoader.
 */
package com.cydeno.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnPassList;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.AlertDialogUtility;
import com.cydeno.util.CircleImageView;
import com.cydeno.util.SharedPreferencesUtil;
import com.cydeno.vst.R;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowAdapter extends RecyclerView.Adapter<PopupWindowAdapter.PopupViewHolder> {
    // Usernames of the checked users, shared by all instances
    private static ArrayList<String> selectedUsernames = new ArrayList<String>();
    private ArrayList<String> imageList = new ArrayList<String>();
    private List<UserResponse> list;
    private Context context;
    protected OnPassList onPassList;


    public PopupWindowAdapter(Context context, List<UserResponse> list, OnPassList onPassList) {
        this.list = list;
        this.context = context;
        selectedUsernames.clear();
        this.onPassList =onPassList;
    }

    private void checkUserImage() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getUser().getUserId() != SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")) {
                if (!list.get(i).getUser().getUserImage().equals("NO_IMAGE")) {
                    imageList.add(list.get(i).getUser().getUsername());
                    Log.i("pic", list.get(i).getUser().getUsername());
                }
            }

        }


    }

    @Override
    public PopupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_list_item, viewGroup, false);
        return new PopupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PopupViewHolder popupViewHolder, final int position) {
        // The signed-in user's row gets no name, image, checked state or listener, so its inflated
        // layout is shown unchanged.
        if (list.get(position).getUser().getUserId() != SharedPreferencesUtil.getIntPreferences(context, "vst_user_id")) {

            if (!list.get(position).getUser().getUserImage().equals("NO_IMAGE")) {
                // Doubled single quotes are removed, then only the last path segment is kept and
                // appended to the fixed image base URL. For example, a stored path "a/b/pic.png"
                // loads the base URL plus "pic.png".
                String split[] = list.get(position).getUser().getUserImage().replaceAll("''", "").split("/");
                String pathImage = "http://203.0.113.10:8080/images/images/userImages/" + split[split.length - 1];
                ImageLoader imageLoader = VstApplication.getInstance().getImageLoader();
                popupViewHolder.userImage.setImageUrl(pathImage, imageLoader);
            }
            popupViewHolder.name.setText(list.get(position).getUser().getUsername());

            // The checked state is restored by username from the shared list on every bind, rather
            // than kept in the holder.
            if (selectedUsernames.indexOf(list.get(position).getUser().getUsername()) != -1) {
                popupViewHolder.checkBox.setChecked(true);
            } else {
                popupViewHolder.checkBox.setChecked(false);
            }
            popupViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The click has already toggled the box, so isChecked reports the new state.
                    if (popupViewHolder.checkBox.isChecked()) {
                        // Five is the cap. With five names already selected, a sixth tick shows a
                        // warning and unticks the box, leaving the list unchanged and the callback
                        // uncalled.
                        if (selectedUsernames.size() < 5) {
                            selectedUsernames.add(list.get(position).getUser().getUsername());
                            onPassList.onPassList(selectedUsernames);
                        } else {
                            AlertDialogUtility.showWarningDialog(context, "Maximum Reached", context.getResources().getString(R.string.maximumSend_msg));
                            popupViewHolder.checkBox.setChecked(false);
                        }
                    } else {
                        // ArrayList.remove drops only the first matching username.
                        selectedUsernames.remove(list.get(position).getUser().getUsername());
                        onPassList.onPassList(selectedUsernames);
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means RecyclerView never hands a holder from one
        // position to another. Every row therefore gets its own inflated layout.
        return position;
    }

    class PopupViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        CheckBox checkBox;
        CircleImageView userImage;

        public PopupViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.popup_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.popup_checkbox);
            userImage = (CircleImageView) itemView.findViewById(R.id.popup_userPic);

        }
    }

    /**
     * Replaces the callback and immediately pushes the current selection to it, so a new listener
     * starts in step with the checked boxes.
     */
    public void passList(OnPassList onPassList) {
        this.onPassList = onPassList;
        onPassList.onPassList(selectedUsernames);
    }


}
