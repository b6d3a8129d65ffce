/*
 * Lets the user compose a text, photo or video post for the selected tournament and send it to the
 * server. The AddContentItem taken from the fragment arguments sets the action type, which picks
 * the header title, the thumbnail preview and, in submitPost, which upload task runs and with what
 * string parameters. Each task reports back through onFinishedConnection, which stores a
 * notification code and message. If the fragment is stopped at that moment, mPostFinished defers
 * the back-stack pop and the replay of the notification until onStart. The navigation menu is
 * disabled while the view is built and re-enabled on detach, when the camera and video temp files
 * are also deleted.
 */
package com.brareno.android.tournament.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.R;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.TournamentPrefs;
import com.brareno.android.tournament.gson.AddContentItem;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.webservices.WebServiceUtils;
import com.brareno.android.tournament.webservices.urlconn.AddPostConnection;
import com.brareno.android.tournament.webservices.urlconn.OnFinishedConnectionCallback;
import com.brareno.android.tournament.webservices.urlconn.UploadPhotoTask;
import com.brareno.android.tournament.webservices.urlconn.UploadVideoTask;

import java.io.File;
import java.io.IOException;

// Fragment that handles uploading new posts and content
public class PostNewContentFragment extends SherlockFragment implements OnFinishedConnectionCallback {
	/**
	 * Cast from the attaching activity, so the host must be a MainMenuActivity or onAttach throws
	 * ClassCastException; every later lifecycle step and callback reaches the host through this
	 * field.
	 */
	private MainMenuActivity mMainActivity;
	private View mRootView;
	/**
	 * Content description read from the arguments; its action type steers the title, the
	 * thumbnail, the submit branch and the word put into the success message.
	 */
	private AddContentItem mItem;
	/**
	 * Outcome of the last upload, Consts.NOTIFICATION_SUCCESS or Consts.NOTIFICATION_ERROR, kept
	 * together with mNotificationMessage so that onStart can show it later.
	 */
	private int mNotification;
	private String mNotificationMessage;
	/**
	 * Set when an upload answers while the fragment is stopped; onStart then replays the outcome
	 * once.
	 */
	private boolean mPostFinished;
	/**
	 * True between onStart and onStop; onFinishedConnection reads it to decide whether to close
	 * the screen now or leave that to onStart.
	 */
	private boolean mActivityRunning;
	/**
	 * Set by initViews only when stored auth data holds both a first and a last name; submitPost
	 * then leaves the typed name out of the task parameters.
	 */
	private boolean isLoggedIn = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainMenuActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mMainActivity.toggleNavMenu(true);
		// The temp media files are removed on every detach, whether the upload succeeded, failed
		// or never ran.
		new File(Consts.VIDEO_FILE_PATH).delete();
		new File(Consts.VIDEO_FILE_THUMB_PATH).delete();
		new File(Consts.PHOTO_FILE_PATH).delete();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_post_content, container, false);

		mMainActivity.toggleNavMenu(false);

		try {
			// An IOException from building a thumbnail is only logged, so the inflated view is
			// still returned, just without a preview.
			initViews(getArguments());
		} catch (IOException e) {
			e.printStackTrace();
		}

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		mActivityRunning = true;

		if (mPostFinished) {
			if (mNotification == Consts.NOTIFICATION_SUCCESS) {
				// A deferred success closes this screen; a deferred error leaves it open with the
				// typed text intact.
				mMainActivity.getSupportFragmentManager().popBackStack();
			}
			mMainActivity.showNotification(mNotification, mNotificationMessage);
			// Cleared so that the stored outcome is replayed once, not on every later start.
			mPostFinished = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mActivityRunning = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Forces the soft keyboard open so the user can type at once into whichever field
		// initViews focused.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Any RESULT_OK return from a started activity submits the post again with the current
			// field values.
			submitPost();
		}
	}

	// Wire up any views and event handlers
	private void initViews(Bundle arguments) throws IOException {
		// Get the bundle parameters
		for (String key : getArguments().keySet()) {
			// Every argument value must be an AddContentItem; if the bundle holds several keys,
			// the last one iterated is the one kept.
			mItem = (AddContentItem) arguments.get(key);
		}

		// If photo, set image icon and photo title
		TextView title = (TextView) mRootView.findViewById(R.id.tv_post_title);
		if (mItem.getActionType() == PostMediaFragment.ACTION_PHOTO || mItem.getActionType() == PostMediaFragment.ACTION_GALLERY) {
			setPhotoThumb();
			title.setText(getString(R.string.post_new_post_title));
		}

		// If video, set image icon and video title
		else if (mItem.getActionType() == PostMediaFragment.ACTION_VIDEO || mItem.getActionType() == PostMediaFragment.ACTION_GALLERY_VIDEO) {
			setVideoThumb();
			title.setText(getString(R.string.post_share_photo_title));
		}

		// If text post, set title
		else if (mItem.getActionType() == PostMediaFragment.ACTION_POST) {
			title.setText(getString(R.string.posts_new_post_title));
		}

		EditText caption = (EditText) mRootView.findViewById(R.id.et_caption);
		EditText nameField = (EditText) mRootView.findViewById(R.id.et_post_name);
		final Button postButton = (Button) mRootView.findViewById(R.id.btn_post);

		// Disable post button if user inputs no text
		caption.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the caption gates the button, and the name field is never checked: typing
				// one character enables it, and deleting back to zero characters greys it out
				// again.
				if (s.length() > 0) {
					postButton.setEnabled(true);
					postButton.setBackgroundResource(R.drawable.bg_post_btn);
				} else {
					postButton.setEnabled(false);
					postButton.setBackgroundColor(Color.GRAY);
				}
			}

			@Override
			public void afterTextChanged(Editable text) {
			}
		});

		// Set an event handler that calls the webservice that posts a new post/photo/video
		postButton.setEnabled(false);
		// The button starts disabled because the caption starts empty and the watcher only fires
		// when the text changes.
		postButton.setBackgroundColor(Color.GRAY);
		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading indicator shown here is hidden again in onFinishedConnection.
				mMainActivity.showLoadingIndicator();
				submitPost();
				mMainActivity.hideKeyboard();
			}
		});

		//Is the user logged in?
		AuthenticationItem authItem = TournamentPrefs.getAuthData(mMainActivity);

		//User is not logged in
		nameField.requestFocus();
		// A name is filled in and locked only when both parts are non-empty, joined by one space;
		// otherwise focus stays on the name field so a guest can type a name.
		if (authItem != null && !TextUtils.isEmpty(authItem.getFirstName()) && !TextUtils.isEmpty(authItem.getLastName())) {
			nameField.setText(authItem.getFirstName() + " " + authItem.getLastName());
			nameField.setEnabled(false);

			// User is logged in, bring up the keyboard for the caption
			caption.requestFocus();
			isLoggedIn = true;
		}
	}

	// Call the correct web service task based on whether the user uploads a post or photo/video
	private void submitPost() {
		// Photo and video tasks get the encoded user data, the caption and the media URI; a text
		// post gets the current tournament id and the caption. For guests the typed name is
		// appended as the last element.
		switch (mItem.getActionType()) {
		case PostMediaFragment.ACTION_PHOTO:
		case PostMediaFragment.ACTION_GALLERY:
			if (isLoggedIn) {
				new UploadPhotoTask(mMainActivity, this).execute(new String[] { getEncodedData(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri() });
			} else {
				new UploadPhotoTask(mMainActivity, this).execute(new String[] { getEncodedData(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri(), ((EditText) mRootView.findViewById(R.id.et_post_name)).getText().toString() });
			}
			break;
		case PostMediaFragment.ACTION_VIDEO:
		case PostMediaFragment.ACTION_GALLERY_VIDEO:
			if (isLoggedIn) {
				new UploadVideoTask(mMainActivity, this).execute(new String[] { getEncodedData(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri() });
			} else {
				new UploadVideoTask(mMainActivity, this).execute(new String[] { getEncodedData(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString(), mItem.getUri(), ((EditText) mRootView.findViewById(R.id.et_post_name)).getText().toString() });
			}
			break;
		// Every action type other than the four media ones, ACTION_POST included, is sent as a
		// text post.
		default:
			if (isLoggedIn) {
				new AddPostConnection(this, WebServiceUtils.prepareOauthHeadersAsList())
					.execute(new String[] { TournamentApp.getCurrentlySelectedTournament().getId(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString() });
			} else {
				new AddPostConnection(this, WebServiceUtils.prepareOauthHeadersAsList())
					.execute(new String[] { TournamentApp.getCurrentlySelectedTournament().getId(), ((EditText) mRootView.findViewById(R.id.et_caption)).getText().toString(), ((EditText) mRootView.findViewById(R.id.et_post_name)).getText().toString() });
			}
			break;
		}
	}

	// Add a preview of the video to the view
	private void setVideoThumb() throws IOException {
		ImageView image = (ImageView) mRootView.findViewById(R.id.iv_thumb);
		// The preview is read from the fixed video file path; if no frame can be read, the image
		// view keeps the visibility set in the layout.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Consts.VIDEO_FILE_PATH, MediaStore.Images.Thumbnails.MINI_KIND);
		if (null != bitmap) {
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(bitmap);
		}
	}

	// Add a preview of the photo image to the view
	private void setPhotoThumb() throws IOException {
		ImageView image = (ImageView) mRootView.findViewById(R.id.iv_thumb);
		// Made visible before decoding, so when both lookups fail the preview area stays visible
		// but empty.
		image.setVisibility(View.VISIBLE);

		// Try to get a thumbnail from the path we took with the camera, if not, try the path to the gallery photo
		Bitmap thumnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(Consts.PHOTO_FILE_PATH), convertToPx(70), convertToPx(70));
		if (thumnail == null) {
			Uri imageUri = Uri.parse(mItem.getUri());
			try {
				thumnail = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(mMainActivity.getContentResolver(), imageUri), convertToPx(70), convertToPx(70));
			} catch (IOException e) {
				// A failed gallery read leaves thumnail null, so setImageBitmap below clears the
				// view instead of failing.
				e.printStackTrace();
			}
		}

		image.setImageBitmap(thumnail);
	}

	// Get the right screen density to convert to pixels
	public int convertToPx(float ndp) {
		Resources r = mMainActivity.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to the nearest pixel: 70 dp at density 0.75 gives
		// 52.5, plus 0.5 is 53.0, so 53 rather than the truncated 52.
		return (int) (metrics.density * ndp + 0.5);
	}

	private String getEncodedData() {
		// Stored user data sent as the first parameter of photo and video uploads.
		return TournamentPrefs.getEncodedUserData(mMainActivity);
	}

	@Override
	public void onFinishedConnection(Object response) {
		mMainActivity.hideLoadingIndicator();
		// True only when the fragment is stopped as the answer arrives, which tells onStart to
		// replay the outcome.
		mPostFinished = !mActivityRunning;

		if (response != null) {
			String postType;
			// postType fills the format slot of the success string; every type that is neither a
			// text post nor a photo is called a video.
			if (mItem.getActionType() == PostMediaFragment.ACTION_POST) {
				postType = "post";
			} else if (mItem.getActionType() == PostMediaFragment.ACTION_PHOTO || mItem.getActionType() == PostMediaFragment.ACTION_GALLERY) {
				postType = "photo";
			} else {
				postType = "video";
			}
			mNotification = Consts.NOTIFICATION_SUCCESS;
			mNotificationMessage = String.format(mMainActivity.getString(R.string.success_post_upload), postType);
		} else {
			mNotification = Consts.NOTIFICATION_ERROR;
			mNotificationMessage = mMainActivity.getString(R.string.error_post_upload);
		}

		if (mMainActivity != null) {
			// The back stack is popped only while visible and only on success, so a failed upload
			// keeps the typed fields; otherwise onStart pops it later if the upload succeeded.
			if (mActivityRunning && mNotification == Consts.NOTIFICATION_SUCCESS) {
				mMainActivity.getSupportFragmentManager().popBackStack();
			}
			mMainActivity.showNotification(mNotification, mNotificationMessage);
		}
	}
}
