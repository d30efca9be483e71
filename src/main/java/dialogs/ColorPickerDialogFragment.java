package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.dialogs.ColorPickerDialog;

public class ColorPickerDialogFragment extends DialogFragment
{
	/**
	 * Stays null when getArguments() returns null in onCreate.
	 */
	private String title;

	/**
	 * Only the color reaches the result bundle; id is passed on but sendColor does not store it.
	 * The result is sent before dismissing.
	 */
	private void onColorPicked(int id, int c)
	{
		sendColor(id, c);
		onDismiss(requireDialog());
	}
	/**
	 * The same key must be used in newInstance and onCreate.
	 */
	private static final String ArgTitle = "ArgTitle";

	public ColorPickerDialogFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param title The dialog's title.
	 * @return A new instance of ColorPickerDialogFragment.
	 */
	public static ColorPickerDialogFragment newInstance(String title)
	{
		ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
		Bundle args = new Bundle();
		args.putString(ArgTitle, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ColorPickerDialog dialog = new ColorPickerDialog(requireContext());
		dialog.setTitle(title);

		dialog.setOnColorSelectedListener((i, c) -> onColorPicked(i, c));
		return dialog;
	}

	public void sendColor(int id, int c)
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		bundle.putInt("color", c);
		// Deliver the result, keyed by this fragment's tag
		getParentFragmentManager().setFragmentResult(getTag(), bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			title = getArguments().getString(ArgTitle);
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
}
