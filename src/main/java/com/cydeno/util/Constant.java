package com.cydeno.util;

public class Constant {

    /** What a tap on a stock's star does to the player's watch list. */
    public enum WatchList {
        ADD, REMOVE
    }
}
