/*
 * Represents one slot in a bracket: its position, a bye flag, the Game played there, and the
 * string ids of the nodes the winner and loser move on to. Nodes refer to each other by id rather
 * than by reference.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class BracketNode implements Serializable {

	private static final long serialVersionUID = -1960676381704145641L;
	/**
	 * Boxed types, so a value missing from the input stays null; unboxing getPosition or getBye
	 * into a primitive then throws NullPointerException.
	 */
	private Integer position;
	private Boolean bye;
	
	private Game game;
	/**
	 * Node ids, not objects, so reaching the next node requires looking it up by id elsewhere.
	 */
	private String winner_node_id;
	private String looser_node_id;

    public String getWinner_node_id() {
		return winner_node_id;
	}

	public void setWinner_node_id(String winner_node_id) {
		this.winner_node_id = winner_node_id;
	}

	public String getLooser_node_id() {
		return looser_node_id;
	}

	public void setLooser_node_id(String looser_node_id) {
		this.looser_node_id = looser_node_id;
	}

	public BracketNode() {
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Boolean getBye() {
        return bye;
    }

    public void setBye(Boolean bye) {
        this.bye = bye;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }
}
