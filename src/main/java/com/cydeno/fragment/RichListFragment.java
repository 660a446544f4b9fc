/*
 * Shows a ranked list of users fetched from the server and marks where the current user stands in
 * it. onCreateView wires the views, starts the fetch and registers row clicks. A successful
 * response replaces richList, binds a new RichAdapter and then scans the list for the current
 * user's id to choose the header picture. Failures and a missing network connection show a message
 * with a refresh button, and that button re-runs the same fetch. Each server callback checks
 * isAdded before touching views or resources, because the response can arrive after the fragment
 * has left its activity.
 */
package com.cydeno.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydeno.adapter.RichAdapter;
import com.cydeno.controllers.VstApplication;
import com.cydeno.interfaces.OnResponseListener;
import com.cydeno.interfaces.RecyclerItemTouchListener;
import com.cydeno.models.data.Response;
import com.cydeno.models.data.UserResponse;
import com.cydeno.util.BaseFragment;
import com.cydeno.vst.R;
import com.cydeno.vst.UserHistoryActivity;

import java.util.ArrayList;

public class RichListFragment extends BaseFragment implements View.OnClickListener {

    private RichAdapter richAdapter;
    private RecyclerView richRecyclerView;
    /**
     * Rows from the last successful load, and the list that click positions index into. It starts
     * empty in initializeViews and each success replaces it as a whole rather than merging.
     */
    private ArrayList< UserResponse > richList;
    private TextView noItem,fragmentMessage;
    private ProgressBar progressBar;
    private ImageView manImage,refreshBtn;
    private RelativeLayout fragmentMessageLayout;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rich_list, container, false);
        initializeViews(v);
        // Written to a static on the application object each time this view is created, before the
        // load begins.
        VstApplication.numOfFragment = 3;
        getRichList();
        handleRecyclerViewClicks();
        RecyclerView.OnItemTouchListener disabler = new RecyclerItemTouchListener();
        richRecyclerView.addOnItemTouchListener(disabler);
        return v;
    }

    /**
     * Opens another user's history on a row tap. The tapped position is looked up in richList, so
     * it relies on the adapter being bound to that same list.
     */
    private void handleRecyclerViewClicks() {
        richRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the current user's own row does nothing. Only other users open
                // UserHistoryActivity, with their id under "id" and their name under "name".
                if (richList.get(position).getUser().getUserId() != userId){
                    Intent intent = new Intent(getActivity(), UserHistoryActivity.class);
                    intent.putExtra("id", richList.get(position).getUser().getUserId());
                    intent.putExtra("name", richList.get(position).getUser().getUsername());
                    Log.i("name", richList.get(position).getUser().getUsername());
                    startActivity(intent);
                }
            }
        }));
    }

    /**
     * Loads the list and drives every loading and error state. With a network, the refresh button
     * is hidden and the spinner shown before the request goes out; without one, the spinner is
     * hidden and the no-internet message and refresh button are shown at once.
     */
    private void getRichList() {
        if(generalController.isNetworkAvailable()){
            refreshBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            serverManager.getRichList("http://203.0.113.10:8080/smartTradeWS/resources/VstService/getRichList", new OnResponseListener() {
                @Override
                public void onSuccess( Response response ) {
                    // The callback can arrive after the fragment was removed. getString and the
                    // views need an attached fragment, so the whole update is skipped in that
                    // case.
                    if(isAdded()) {
                        richList = response.getArrayList();
                        Log.i("getRichList", richList.size() + "");
                        setAdapter();
                        progressBar.setVisibility(View.INVISIBLE);
                        // Runs after setAdapter so the header picture reflects the same list that
                        // is now on screen.
                        checkUserInRichList();
                    }
                }

                @Override
                public void onFailure( Response response ) {
                    Log.i("richList","onFailure");
                    if(isAdded()) {
                        // This one status gets the same "no user" text as an empty list. Any other
                        // failure status shows the try-again message with the refresh button.
                        if (response.getStatus().equals("0008")) {
                            noItem.setVisibility(View.VISIBLE);
                            noItem.setText(getString(R.string.no_user));
                        }else {
                            fragmentMessageLayout.setVisibility(View.VISIBLE);
                            fragmentMessage.setText(getString(R.string.try_again));
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }else {
            if(isAdded()) {
                progressBar.setVisibility(View.INVISIBLE);
                fragmentMessageLayout.setVisibility(View.VISIBLE);
                fragmentMessage.setText(getString(R.string.no_internet));
                refreshBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * An empty result shows the noItem text and leaves the previous adapter, if any, in place. A
     * non-empty one builds a fresh RichAdapter over richList on every load.
     */
    private void setAdapter(){
        if (richList.size() == 0) {
            noItem.setVisibility(View.VISIBLE);
            noItem.setText(getString(R.string.no_user));
        } else {
            richAdapter = new RichAdapter(getActivity(), richList);
            richRecyclerView.setAdapter(richAdapter);
        }
    }

    /**
     * Linear scan that stops at the first row whose user id equals userId, giving its index, or -1
     * when the user is absent. For example, if the user is the third row, the index is 2.
     */
    private void checkUserInRichList(){
        int userPosition = -1;
        for (int i = 0; i < richList.size(); i++) {
            if (richList.get(i).getUser().getUserId() == userId){
                userPosition = i;
                break;
            }
        }
        setImageMan(userPosition);
    }

    /**
     * Maps the user's rank index to a picture: 0 to 4 pick richlist_man1 to richlist_man5 in
     * order. For example, index 2 shows richlist_man3.
     */
    private void setImageMan(int position){
        switch (position){
            case 0:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man1));
                break;
            case 1:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man2));
                break;
            case 2:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man3));
                break;
            case 3:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man4));
                break;
            case 4:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man5));
                break;
            // Covers -1 (user not in the list) and any index of 5 or more, which reuse the fifth
            // picture.
            default:
                manImage.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.richlist_man5));
                break;
        }
    }
    private void initializeViews(View view) {
        progressBar = (ProgressBar)view. findViewById(R.id.progressBar_richList);
        richRecyclerView = (RecyclerView)view. findViewById(R.id.richListRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        richRecyclerView.setLayoutManager(linearLayoutManager);
        richList = new ArrayList<>();
        noItem = (TextView)view.findViewById(R.id.textNoItem);
        manImage = (ImageView)view.findViewById(R.id.richList_image);
        fragmentMessageLayout = (RelativeLayout)view.findViewById(R.id.fragment_message_layout);
        // The message text and the refresh button are found inside the message layout, so showing
        // or hiding that layout shows or hides both together.
        fragmentMessage = (TextView)fragmentMessageLayout.findViewById(R.id.fragment_message);
        refreshBtn = (ImageView)fragmentMessageLayout.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        VstApplication.getInstance().trackScreenView("RichListFragment");
    }

    /**
     * Refresh first hides the error message, then re-runs getRichList. With no network that call
     * shows the message and the button again right away.
     */
    @Override
    public void onClick( View v) {
        switch ( v.getId()) {
            case R.id.refresh_btn:
                progressBar.setVisibility(View.VISIBLE);
                if (fragmentMessageLayout.getVisibility() == View.VISIBLE){
                    fragmentMessageLayout.setVisibility(View.GONE);
                }
                getRichList();
                break;
            default:
                break;
        }

    }


}
