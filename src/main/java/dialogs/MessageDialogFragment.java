package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialogs.YesNoDialog;

public class MessageDialogFragment extends DialogFragment {

	/**
	 * Only OK sends a result; onCancel here sends nothing.
	 */
	private void onOkClicked(View v)
	{
		sendResult();

		onDismiss(requireDialog());
	}
	private String title;
	/**
	 * Both keys must match between newInstance and onCreate.
	 */
	private static final String ParamTitle = "ParamTitle";
	private String message;
	private static final String ParamMessage = "ParamMessage";

	public MessageDialogFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title The dialog's title.
	 * @param message The dialog's message.
	 * @return A new instance of MessageDialogFragment.
	 */
	public static MessageDialogFragment newInstance(String title, String message)
	{
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(ParamTitle, title);
		args.putString(ParamMessage, message);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Only okButton gets a listener here.
		YesNoDialog dialog = new YesNoDialog(requireContext());
		dialog.setTitle(title);
		dialog.message.setText(message);

		dialog.okButton.setOnClickListener(v -> onOkClicked(v));

		return dialog;
	}

	/**
	 * The bundle is always empty; its delivery alone signals that OK was pressed.
	 */
	public void sendResult()
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		// Deliver the result, keyed by this fragment's tag
		getParentFragmentManager().setFragmentResult(getTag(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			title = getArguments().getString(ParamTitle);
			message = getArguments().getString(ParamMessage);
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
