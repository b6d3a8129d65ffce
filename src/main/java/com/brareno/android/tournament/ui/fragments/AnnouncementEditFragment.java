/*
 * Creates a new announcement or edits an existing one for the current tournament, as a screen
 * inside MainMenuActivity. onCreate picks the mode from whether the passed announcement has a
 * created time, and onCreateView fills the fields only in edit mode. When crudSelected is called,
 * the input is validated, copied into a request body whose type depends on the publish switch, and
 * sent with OAuth headers to the create or the edit operation. mAnnouncementCallback then pops the
 * back stack once after a create and twice after an edit, or it shows an error toast for the
 * current mode.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.Announcement;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.Operation;
import com.brareno.android.tournament.webservices.Request;
import com.brareno.android.tournament.webservices.WebServiceTask;
import com.brareno.android.tournament.webservices.WebServiceUtils;

public class AnnouncementEditFragment extends SherlockFragment implements CrudFragment {
	private static final String TAG = AnnouncementEditFragment.class.getSimpleName();

	/**
	 * Modes set in onCreate and read by onCreateView, crudSelected and the callback.
	 */
	private static final int EDIT_MODE = 1;
	private static final int CREATE_MODE = 2;

	private int mMode;

	private Announcement mAnnouncement;

	private MainMenuActivity mMainActivity;

	private EditText mTitle;

	private EditText mContent;

	private Switch mPublishSwitch;

	public AnnouncementEditFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each argument value is treated as the announcement, and the last key decides the mode.
		// An empty or null created time is taken to mean the announcement has not been saved yet,
		// so it is created.
		for (String key : getArguments().keySet()) {
			mAnnouncement = (Announcement) getArguments().get(key);
			if (TextUtils.isEmpty(mAnnouncement.getCreatedAt())) {
				mMode = CREATE_MODE;
			} else {
				mMode = EDIT_MODE;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_announcement_edit, container, false);
		String title = "";
		if (mMode == EDIT_MODE) {
			title = getString(R.string.cap_edit_announcement);
		} else {
			title = getString(R.string.cap_new_announcement);
		}
		((TextView)rootView.findViewById(R.id.tv_title)).setText(title);
		mTitle = ((EditText) rootView.findViewById(R.id.et_announ_title));
		mContent = ((EditText) rootView.findViewById(R.id.et_announ_content));
		mPublishSwitch = ((Switch) rootView.findViewById(R.id.sw_publish));
		if (mMode == EDIT_MODE) {
			populateViews();
		}
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	/**
	 * While this screen is visible, the accept icon replaces the edit icon; onStop switches them
	 * back.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mMainActivity.hideEditIcon();
		mMainActivity.showAcceptIcon();
	}

	@Override
	public void onStop() {
		super.onStop();
		mMainActivity.showEditIcon();
		mMainActivity.hideAcceptIcon();
	}

	private void populateViews() {
		mTitle.setText(mAnnouncement.getTitle());
		mContent.setText(mAnnouncement.getContent());
		mPublishSwitch.setChecked(mAnnouncement.isPublished());
	}

	@Override
	public void crudSelected() {
		// If the check fails, nothing is sent and a dialog lists the empty fields instead.
		if (validate()) {
			if (mPublishSwitch.isChecked()) {
				PublishedAnnouncementRequest publishedRequest = new PublishedAnnouncementRequest();
				fillRequest(publishedRequest);
				if (mMode == CREATE_MODE) {
					sendNewAnnouncement(publishedRequest);
				} else {
					sendEditAnnouncement(publishedRequest);
				}
			} else {
				UnpublishedAnnouncementRequest unpublishedRequest = new UnpublishedAnnouncementRequest();
				fillRequest(unpublishedRequest);
				if (mMode == CREATE_MODE) {
					sendNewAnnouncement(unpublishedRequest);
				} else {
					sendEditAnnouncement(unpublishedRequest);
				}
			}
		} else {
			showValidationErrorDialog();
		}
	}

	/**
	 * The cast makes the call resolve to the base overload; without it, the call would pick this
	 * overload again and recurse. The base version fills the shared fields, and then
	 * publish_after_save is set to 1, a field that only published requests carry.
	 */
	private void fillRequest(PublishedAnnouncementRequest publishedRequest) {
		fillRequest((UnpublishedAnnouncementRequest) publishedRequest);
		publishedRequest.publish_after_save = 1;
	}

	private void fillRequest(UnpublishedAnnouncementRequest unpublishedRequest) {
		unpublishedRequest.mobile_announcement.title = mTitle.getText().toString();
		unpublishedRequest.mobile_announcement.content = mContent.getText().toString();
		unpublishedRequest.mobile_announcement.published_at = mAnnouncement.getPublishedAt();
		// Takes the first of the payload's site ids, so the payload must hold at least one;
		// published_at is copied unchanged from the original announcement.
		unpublishedRequest.mobile_announcement.site_id = TournamentApp.getMobileProductsPayload().getSite_ids()[0];
		unpublishedRequest.mobile_announcement.tournament_id = TournamentApp.getCurrentlySelectedTournament().getId();
	}

	private void showValidationErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		String msg = "";
		// Each empty field adds its message on its own line, so with both fields empty the dialog
		// shows the title message, a newline, then the content message.
		if (TextUtils.isEmpty(mTitle.getText())) {
			msg = msg + getString(R.string.announ_title_empty);
		}
		if (TextUtils.isEmpty(mContent.getText())) {
			if (msg.length() > 0) {
				msg = msg + "\n";
			}
			msg = msg + getString(R.string.announ_content_empty);
		}
		builder
		.setMessage(msg)
		.setTitle(R.string.announ_dialog_title)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private boolean validate() {
		return !TextUtils.isEmpty(mTitle.getText()) && !TextUtils.isEmpty(mContent.getText());
	}

	private void showErrorUpdateMsg() {
		String msg = mMainActivity.getString(R.string.error_updating_announcement);
		Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
	}

	private void showErrorCreateMsg() {
		String msg = mMainActivity.getString(R.string.error_create_announcement);
		Toast.makeText(mMainActivity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shared by create and edit; it reads mMode when the response arrives to decide what to do.
	 */
	private Callback<Announcement> mAnnouncementCallback = new Callback<Announcement>() {
		@Override
		public void onServiceSuccess(Announcement... response) {
			mMainActivity.setProgressBarIndeterminateVisibility(false);
			mMainActivity.goBackFragmentStack();
			if (mMode == EDIT_MODE) {
				// The edit screen is opened from the details screen, so an edit pops both screens.
				mMainActivity.goBackFragmentStack();
			}
		}

		@Override
		public void onServiceError(String errorMessage) {
			mMainActivity.setProgressBarIndeterminateVisibility(false);
			if (mMode == CREATE_MODE) {
				showErrorCreateMsg();
			} else {
				showErrorUpdateMsg();
			}
		}
	};

	private void sendNewAnnouncement(UnpublishedAnnouncementRequest announcement) {
		WebServiceTask<Request, Announcement> webservice = new WebServiceTask<>(Operation.TOURNAMENT_ANNOUNCEMENTS_CREATE, Announcement[].class, mAnnouncementCallback, WebServiceUtils.prepareOauthHeaders());
		mMainActivity.setProgressBarIndeterminateVisibility(true);
		// Sends the fragment's shared request, which carries the site and tournament ids, along
		// with the announcement body.
		webservice.executeQuickly(mAnnouncementsRequest, announcement);
	}

	private void sendEditAnnouncement(UnpublishedAnnouncementRequest announcement) {
		WebServiceTask<Request, Announcement> webservice = new WebServiceTask<>(Operation.TOURNAMENT_ANNOUNCEMENTS_EDIT, Announcement[].class, mAnnouncementCallback, WebServiceUtils.prepareOauthHeaders());
		mMainActivity.setProgressBarIndeterminateVisibility(true);
		// Built for each send, so it holds the id of the announcement being edited.
		Request announcementsEditRequest = new Request() {
			private static final long serialVersionUID = -2049647904601685866L;

			public String announcementId = mAnnouncement.getId();
		};
		webservice.executeQuickly(announcementsEditRequest, announcement);
	}

	/**
	 * Its ids are read from the app state when the fragment object is constructed, not on each
	 * send, so changing the selected tournament afterwards does not change them.
	 */
	private Request mAnnouncementsRequest= new Request() {
		private static final long serialVersionUID = -2049647904601685866L;

		private String siteId = "" + TournamentApp.getMobileProductsPayload().getSite_ids()[0];

		private String tournamentId = "" + TournamentApp.getCurrentlySelectedTournament().getId();
	};

	/**
	 * Request body: the announcement fields sit under the nested mobile_announcement object, which
	 * every request creates up front so that fillRequest can assign into it directly.
	 */
	class UnpublishedAnnouncementRequest implements Request {
		public MobileAnnouncement mobile_announcement = new MobileAnnouncement();

		public UnpublishedAnnouncementRequest() {
		}

		public class MobileAnnouncement {
			public String title;
			public String content;
			public String published_at;
			public int site_id;
			public String tournament_id;
		}
	}

	/**
	 * Adds only the publish flag; fillRequest sets it to 1 whenever the publish switch is on.
	 */
	class PublishedAnnouncementRequest extends UnpublishedAnnouncementRequest {
		public int publish_after_save;
	}
}
