/*
 * Signals that watching ended, and whether a dialog was canceled.
 */
package com.cydeno.interfaces;

public interface OnPlayVideo {
    void finishWatched(boolean dialogCanceled);
}
