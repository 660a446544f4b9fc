package com.cydeno.util;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.cydeno.controllers.ServerManager;
import com.cydeno.vst.R;

/**
 * Base of MainActivity's screens: the signed-in player's id and the shared helpers, moving to
 * another screen, the toolbar's colour and title, and the "no internet" message.
 */
public class BaseFragment extends Fragment {

    protected int userId;
    protected ServerManager serverManager;
    protected GeneralHandler generalHandler;
    protected GeneralController generalController;
    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userId = SharedPreferencesUtil.getIntPreferences(context, "vst_user_id");
        serverManager = ServerManager.getInstance(context);
        generalHandler = GeneralHandler.getInstance(context);
        generalController = new GeneralController(context);
    }

    /** Shows fragment in the main content, Back returning to the screen before it. */
    public void navigateToFragment(Bundle bundle, Fragment fragment, String backStackName) {
        fragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(backStackName)
                .commit();
    }

    public void setToolbarColor(int color, String title) {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.app_bar_title);
        toolbar.setBackgroundColor(color);
        ((TextView) toolbar.findViewById(R.id.toolbar_titleTxt)).setText(title);
    }

    public void showMsgNoInternetConnection() {
        Snackbar.make(getActivity().findViewById(((BaseActivity) getActivity()).getId()),
                R.string.no_internet, Snackbar.LENGTH_LONG).show();
    }
}
