/*
 * Feeds a navigation list whose rows show a title with an icon, optionally topped by a header row
 * that shows the selected tournament's name and date range. The five-argument constructor collects
 * tournament names and builds a single-choice picker dialog. Tapping the header's text opens that
 * dialog, and the caller's listener handles the choice. After the app's current tournament
 * changes, selectTournament redraws the list, so the header reads it again from TournamentApp.
 */
package com.brareno.android.tournament.adapters.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.Tournament;
import com.brareno.android.tournament.gson.Tournaments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuAdapter extends CustomArrayAdapter<BaseMenuItem>{
	
	private Context mContext;
	private TextView mTournamentsText;
	private boolean mIsLogoVisible;
	private int mLayoutId;
	
	/**
	 * Names are kept in the same order as tournaments.getResult(), so a choice index from the
	 * dialog is also an index into that list.
	 */
	private CharSequence[] mTournamentNames; 
	private AlertDialog mChangeTournamentDialog;
	
	/**
	 * Shared by all instances. This one parses the API's yyyy-MM-dd dates; the format below
	 * renders them as a short month and day such as "Jun 05".
	 */
	private static final SimpleDateFormat jsonDateTournaments = new SimpleDateFormat("yyyy-MM-dd", Consts.LOCALE);
	private static final SimpleDateFormat formatedDateTournaments = new SimpleDateFormat("MMM dd", Consts.LOCALE);
	
	public MenuAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
		mLayoutId = resource;
		mIsLogoVisible = false;
		mTournamentNames = null;
		mChangeTournamentDialog = null;
	}
	
	/**
	 * Constructor for main menu
	 * 
	 * @param context
	 * @param textViewResourceId - layout resource for the menu rows
	 * @param isLogoVisible - ignored, the header is always shown initially
	 * @param listener - listener to handle tournament selection
	 */
	public MenuAdapter(Context context, int textViewResourceId, boolean isLogoVisible, 
			Tournaments tournaments, DialogInterface.OnClickListener listener) {
		super(context, 0);
		mContext = context;
		mLayoutId = textViewResourceId;
		mIsLogoVisible = true;
		
		List<String> tnames = new ArrayList<String>();
		// Stays 0 when no tournament is selected or its id is not in the list, so the dialog then
		// pre-checks the first entry.
		int selectedIndex = 0;
		Tournament selectedTournament = TournamentApp.getCurrentlySelectedTournament();
		for (int i=0;i < tournaments.getResult().size(); ++i ) {
			Tournament t = tournaments.getResult().get(i);
			if (selectedTournament != null && t.getId().equals(selectedTournament.getId())) {
				selectedIndex = i;
			}
			tnames.add(t.getName());
		}
		mTournamentNames = tnames.toArray(new CharSequence[tnames.size()]);
		
		// Built once here; every later tap on the header shows this same dialog instance.
		mChangeTournamentDialog = new AlertDialog.Builder(mContext)
		    .setTitle( mContext.getString(R.string.select_tournament) )
		    .setSingleChoiceItems(mTournamentNames, selectedIndex, listener)
		    .create();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        	View itemView; 
		// Position 0 becomes the header only while mIsLogoVisible is true. The header is inflated
		// anew on every call and the recycled convertView is not reused.
		if(position == 0 && mIsLogoVisible) {
			itemView = getLayoutInflater().inflate(R.layout.list_item_mainmenu_logo, null, false);
			
			// Kept in a field, so it always points at the most recently built header.
			mTournamentsText = (TextView) itemView.findViewById(R.id.tv_switch_tournament);
			Tournament currentTournament = TournamentApp.getCurrentlySelectedTournament();
			// While no tournament is selected the header shows no name; a tap still opens the picker.
			if (currentTournament != null) {
				mTournamentsText.setText(Html.fromHtml(formatTournament(currentTournament)));
			}
			mTournamentsText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mChangeTournamentDialog.show();
				}
			});
        	}
        	else {
            	// The position goes to getItem unchanged, with no offset for the header row.
            	BaseMenuItem item = getItem(position);
            		itemView = LayoutInflater.from(getContext()).inflate(mLayoutId, null);
            		TextView tv = (TextView) itemView.findViewById(R.id.row_title);
            		tv.setText( item.name );
            		
            		Drawable icon = mContext.getResources().getDrawable(item.resId);
            		// Sets the gap in pixels between the icon and the title text.
            		tv.setCompoundDrawablePadding(11);
            		tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        	}

		return itemView;
	}
	
	@Override
	public boolean isEnabled(int position) {
			// The header row reports itself as disabled, so list item clicks skip it; its
			// tournament text handles taps through its own listener instead.
			return (position==0 && mIsLogoVisible) ? false : super.isEnabled(position);
	}
	
	public void selectTournament() {
        // Redraws every row, so the header reads the current tournament from TournamentApp again.
        notifyDataSetChanged();
	}
	
	public boolean isLogoVisible() {
		return mIsLogoVisible;
	}
	
	/**
	 * Set the visibility of the header form the outside
	 * @param isLogoVisible
	 */
	public void setLogoVisible(boolean isLogoVisible) {
		// Only stores the flag; the rows change once the list is redrawn, for example through
		// selectTournament.
		mIsLogoVisible = isLogoVisible;
	}
	
    /**
     * Builds HTML such as "Cup <font color='#dddddd'>Jun 05-Jun 07</font>" from dates given as
     * yyyy-MM-dd. If either date is missing or fails to parse, only the name is given.
     */
    private String formatTournament(Tournament tournament) {
    	Date startDate = null;
    	Date endDate = null;
    	try {
    		startDate = jsonDateTournaments.parse(tournament.getStart_date());
    		endDate = jsonDateTournaments.parse(tournament.getEnd_date());
    	} catch (ParseException | NullPointerException e) {
    		e.printStackTrace();
    	}
    	if (startDate == null || endDate == null) {
    		return tournament.getName();
    	}
    	return String.format("%s <font color='#dddddd'>%s-%s</font>", 
    			tournament.getName(), formatedDateTournaments.format(startDate), formatedDateTournaments.format(endDate));
    }

}
