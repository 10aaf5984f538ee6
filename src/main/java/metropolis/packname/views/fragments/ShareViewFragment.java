/*
 * Lets the user edit and send the current share message to one network, chosen through setShare
 * with a KEY_ constant. onResume fills the title with that network's name and the text box with
 * DataModelProxy's share message, trimming it for Twitter. It then focuses the box, whose focus
 * listener asks MenuActivity to show the keyboard. The send icon posts the edited text through the
 * DataModelProxy method that matches share, then hides the keyboard.
 */
package metropolis.packname.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import metropolis.packname.MenuActivity;
import metropolis.packname.R;
import metropolis.packname.proxy.DataModelProxy;

public class ShareViewFragment extends BaseFragment 
{
	/**
	 * Values compared against share. Any other value leaves the network name empty and makes send
	 * post nothing.
	 */
	public static final int KEY_FACEBOOK = 0;
	public static final int KEY_TWITTER = 1;
	public static final int KEY_VKONTAKTE = 2;

	protected TextView title;
	private EditText msgEditText;

	// ===============
	// == Variables ==
	// ===============
	protected int share;

	// ============
	// == Method ==
	// ============

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Call super class
		super.onCreateView(inflater, container, savedInstanceState);
		KEY = "KEY_LAYOUT_SHARE_FACEBOOK";

		// ----------------------
		// -- main content view --
		// ----------------------

		final View view = inflater.inflate(R.layout.content_view_share,
				container, false);
		initContent(view);

		return view;
	}

	/**
	 * Runs on every resume, so a non-empty stored message replaces whatever the user had typed
	 * before leaving.
	 */
	public void onResume() {
		super.onResume();

		String nameShare = "";
		if (share == KEY_FACEBOOK)
			nameShare = getResources().getString(R.string.share_facebook);
		else if (share == KEY_VKONTAKTE)
			nameShare = getResources().getString(R.string.share_vkontakte);
		else if (share == KEY_TWITTER)
			nameShare = getResources().getString(R.string.share_twitter);

		title.setText(String.format(getResources().getString(
				R.string.share_text_message_in), nameShare));

		String message = DataModelProxy.instance().getShareMessage();

		// The Twitter text keeps at most the first 136 characters, cut back to the last space, and
		// "..." is always added because the result is under 138. For example, a 150-character
		// message whose last space within 136 characters sits at index 130 becomes 130 characters
		// plus "...", 133 in all.
		if (share == KEY_TWITTER) {
			// Cut the message to the tweet length at a word boundary
			if (message.length() > 140) 
			{
				String newText = message.substring(0, 136);
				int lastSpace = newText.lastIndexOf(" ");
				message = newText.substring(0, lastSpace >= 0 ? lastSpace : newText.length());
				if (message.length() < 138)
					message += "...";
			}

			// Title and message
			msgEditText.setText(message);
		} else if (message.length() > 0) 
		{
			// Title and message
			msgEditText.setText(message);
			// Puts the cursor at the start. An empty non-Twitter message leaves the box unchanged.
			msgEditText.setSelection(0);
		}

		// Posting defers the focus request until after the current work on this thread; gaining
		// focus then triggers the listener that shows the keyboard.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				msgEditText.requestFocus();
			}
		});
	}

	/**
	 * Should be called before the fragment resumes. If it never is, share stays 0, which is
	 * KEY_FACEBOOK.
	 */
	public void setShare(int share) {
		this.share = share;
	}

	/**
	 * Общее
	 * 
	 * @param v
	 */
	private void initContent(final View v) {
		// Found
		ImageView send = (ImageView) v.findViewById(R.id.sendMessage);
		title = (TextView) v.findViewById(R.id.title);

		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuActivity.instance().hideKeyboard();

				if (share == KEY_FACEBOOK)
					DataModelProxy.instance().postMessageFacebook(getActivity(),
							msgEditText.getText().toString());
				else if (share == KEY_VKONTAKTE)
					DataModelProxy.instance().postMessageVkontakte(
							getActivity(), msgEditText.getText().toString());
				else if (share == KEY_TWITTER)
					DataModelProxy.instance().postMessageTwitter(getActivity(),
							msgEditText.getText().toString());

				// Hides the keyboard a second time directly through InputMethodManager, using the
				// edit box's window token.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
			}
		});

		msgEditText = (EditText) v.findViewById(R.id.message);
		msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					MenuActivity.instance().showKeyboard();
			}
		});

	}

	public void onDetach() {
		super.onDetach();
	}

}
