package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialogs.MessageDialog;

import xyz.draderex.multicounter.R;

public class LinksDialogFragment extends DialogFragment
{
	private String title;
	private String message;

	// Turns the first match of each key in the text into a link opening the mapped URL
	private SpannableString linkify(String text, Map<String, String> links)
	{
		final SpannableString spanString = new SpannableString(text);
		int start;
		int end;

		for (Map.Entry<String, String> entry : links.entrySet())
		{
			start = 0;
			end = 0;
			// Each key is compiled as a regular expression, so characters such as dots or brackets
			// in the link text act as pattern syntax, not literally.
			Pattern pattern = Pattern.compile(entry.getKey());
			Matcher matcher = pattern.matcher(text);
			// Without a match, start and end stay 0, giving a zero-length span at the start that
			// covers no text.
			if (matcher.find())
			{
				start = matcher.start();
				end = matcher.end();
			}
			spanString.setSpan(new ClickableSpan()
			{

				@Override
				public void onClick(View widget)
				{
					// The URL is parsed only on click, and ACTION_VIEW lets the system choose the
					// app that opens it.
					Uri uri = Uri.parse(entry.getValue());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}

			}, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spanString;
	}
	/**
	 * Both keys must match between newInstance and onCreate.
	 */
	private static final String ARG_PARAM1 = "Param1";
	private static final String ARG_PARAM2 = "Param2";

	public LinksDialogFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title The dialog's title.
	 * @param message The dialog's message.
	 * @return A new instance of LinksDialogFragment.
	 */
	public static LinksDialogFragment newInstance(String title, String message)
	{
		LinksDialogFragment fragment = new LinksDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, title);
		args.putString(ARG_PARAM2, message);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		MessageDialog dialog = new MessageDialog(requireContext());
		dialog.setTitle(title);
		Map<String, String> links = new HashMap<String, String>();
		// HashMap order is unspecified, so where two link texts overlap, their spans are added in
		// no fixed order.
		links.put(getResources().getString(R.string.privacy_policy_text), getResources().getString(R.string.privacy_policy_url));
		links.put(getResources().getString(R.string.googleplaystore_text), getResources().getString(R.string.googleplaystore_url));
		SpannableString spannableString = linkify(message, links);
		dialog.message.setText(spannableString);
		// Without LinkMovementMethod the ClickableSpans do not receive taps.
		dialog.message.setMovementMethod(LinkMovementMethod.getInstance());
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			title = getArguments().getString(ARG_PARAM1);
			message = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
