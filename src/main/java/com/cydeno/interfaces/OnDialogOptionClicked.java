/*
 * Reports which view in a dialog was clicked, along with that dialog.
 */
package com.cydeno.interfaces;

import android.app.Dialog;
import android.view.View;

public interface OnDialogOptionClicked {

     void onDialogOptionClicked(View v, Dialog dialog);

}
