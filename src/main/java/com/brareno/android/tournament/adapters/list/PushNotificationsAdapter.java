package com.brareno.android.tournament.adapters.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.Tournament;

import java.util.List;

/**
 * Lists tournaments with a check mark showing whether push notifications are on for each. The
 * state is read from the prefs on every row, so notifyDataSetChanged shows a changed flag.
 */
public class PushNotificationsAdapter extends CustomArrayAdapter<Tournament> {

    public PushNotificationsAdapter(Context context, List<Tournament> tournaments) {
        super(context, tournaments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so each row shows the current name and the
        // current prefs flag.
        View itemView = layoutInflater.inflate(R.layout.list_item_push, parent, false);
        Tournament tournament = getItem(position);
        ((TextView) itemView.findViewById(R.id.row_title)).setText(tournament.getName());
        ((CheckBox) itemView.findViewById(R.id.cb_push)).setChecked(
                TournamentPrefs.getHasPushNotifications(context, tournament.getId()));
        return itemView;
    }
}
