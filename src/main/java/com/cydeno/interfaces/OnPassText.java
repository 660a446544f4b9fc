/*
 * Hands a single string to a receiver through the text callback.
 */
package com.cydeno.interfaces;

public interface OnPassText {
    void text(String text);
}
