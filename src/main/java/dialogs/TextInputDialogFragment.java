package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialogs.TextInputDialog;

public class TextInputDialogFragment extends DialogFragment {

	private void onOkClicked(View v)
	{
		String s = ((TextInputDialog) requireDialog()).input.getText().toString();
		// An empty entry is ignored: nothing is sent and the dialog stays open.
		if (s.length() > 0)
		{
			sendValue(s);
			onDismiss(requireDialog());
		}
	}
	private String title;
	/**
	 * Each key must match between newInstance and onCreate.
	 */
	private static final String ARG_PARAM1 = "Param1";
	/**
	 * Defaults hold only when getArguments() returns null in onCreate; otherwise onCreate replaces them.
	 */
	private int maxLength = 0;
	private static final String ARG_PARAM2 = "Param2";
	private String text = "";
	private static final String ARG_PARAM3 = "Param3";

	public TextInputDialogFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title The dialog's title.
	 * @return A new instance of TextInputDialogFragment.
	 */
	public static TextInputDialogFragment newInstance(String title, int maxLength, String text)
	{
		TextInputDialogFragment fragment = new TextInputDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, title);
		args.putInt(ARG_PARAM2, maxLength);
		args.putString(ARG_PARAM3, text);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		TextInputDialog dialog = new TextInputDialog(requireContext());
		dialog.setTitle(title);

		// Set up the input
		dialog.input.setSingleLine(true);
		// With maxLength 0 no characters can be entered.
		dialog.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

		// Set after the filter, so an initial text longer than maxLength is cut to it.
		dialog.input.setText(text);
		dialog.okButton.setOnClickListener((v) -> onOkClicked(v));
		return dialog;
	}

	public void sendValue(String value)
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		bundle.putString("value", value);
		// Deliver the result, keyed by this fragment's tag
		getParentFragmentManager().setFragmentResult(getTag(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			title = getArguments().getString(ARG_PARAM1);
			maxLength = getArguments().getInt(ARG_PARAM2);
			text = getArguments().getString(ARG_PARAM3);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

}
