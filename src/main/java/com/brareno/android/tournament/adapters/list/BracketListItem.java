/*
 * One grid cell of the bracket: node, round, 1-based game number, placeholder flag.
 */
package com.brareno.android.tournament.adapters.list;

import com.brareno.android.tournament.gson.BracketNode;

public class BracketListItem extends BaseSimpleListItem {
    public BracketNode model;
    public int round;
    public int game;
    public boolean empty = false;
}
