/*
 * Hands a list of strings to a receiver in a single callback.
 */
package com.cydeno.interfaces;

import java.util.List;

public interface OnPassList {
    void onPassList(List<String> list);
}
