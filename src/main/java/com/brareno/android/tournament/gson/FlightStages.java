/*
 * Holds the stages of a flight as one list of FlightStageBase, with pool and single-elimination
 * stages appended in the order the add methods are called.
 */
package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

import java.util.ArrayList;
import java.util.List;

public class FlightStages implements Response {

	private static final long serialVersionUID = 5991852857726346542L;

	List<FlightStageBase> result;
	
	public FlightStages() {
		// The list is created here, so the add methods work right after construction.
		result = new ArrayList<FlightStageBase>();
	}
	
	public void addPool(FlightStagePool pool) {
		result.add(pool);
	}
	
	public void addSingleElimination(FlightStageSingleElimination elimination) {
		result.add(elimination);
	}
	
	public List<FlightStageBase> getResult() {
		return result;
	}

	public void setResult(List<FlightStageBase> result) {
		// After setResult(null), addPool and addSingleElimination throw NullPointerException.
		this.result = result;
	}
}
