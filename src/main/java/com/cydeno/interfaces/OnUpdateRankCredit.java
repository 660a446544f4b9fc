/*
 * Delivers new rank, credit and wealth values together in one callback.
 */
package com.cydeno.interfaces;

public interface OnUpdateRankCredit {
    void onUpdate(int rank, float credit, float wealth);
}
