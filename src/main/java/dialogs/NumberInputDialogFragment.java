/*
 * Asks for a number in a NumberInputDialog and returns it as a string fragment result keyed by
 * this fragment's tag. newInstance packs the starting value, the number of decimal places and
 * whether a minus sign is allowed into the arguments Bundle. onCreate copies them into fields
 * before onCreateDialog uses them to build and prefill the dialog. Pressing OK reads the dialog's
 * current value, sends it, then dismisses.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.dialogs.NumberInputDialog;

public class NumberInputDialogFragment extends DialogFragment
{
	/**
	 * When getArguments() returns null in onCreate these keep their Java defaults: null, 0 and false.
	 */
	private String defaultValue;
	private int decimalPlaces;
	private boolean allowMinusSign;

	private void onOkClicked(View v)
	{
		// requireDialog() returns the NumberInputDialog built in onCreateDialog, so the cast holds
		// while that dialog exists.
		sendValue(((NumberInputDialog) requireDialog()).getValue());
		onDismiss(requireDialog());
	}
	/**
	 * These keys must match between newInstance and onCreate.
	 */
	private static final String ArgDefaultValue = "ArgDefaultValue";
	private static final String ArgDecimalplaces = "ArgDecimalplaces";
	private static final String ArgMinusSign = "ArgMinusSign";

	public NumberInputDialogFragment()
	{
		// Required empty public constructor
	}

	public static NumberInputDialogFragment newInstance(String defaultValue, int decimalPlaces, boolean allowMinusSign)
	{
		NumberInputDialogFragment fragment = new NumberInputDialogFragment();
		Bundle args = new Bundle();
		args.putString(ArgDefaultValue, defaultValue);
		args.putInt(ArgDecimalplaces, decimalPlaces);
		args.putBoolean(ArgMinusSign, allowMinusSign);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		NumberInputDialog dialog = new NumberInputDialog(requireContext(), decimalPlaces, allowMinusSign);
		dialog.setValue(defaultValue);

		dialog.okButton.setOnClickListener(v -> onOkClicked(v));

		return dialog;
	}

	public void sendValue(String value)
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		// The value is sent as text without parsing, so the receiver gets exactly what getValue
		// returned.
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
			defaultValue = getArguments().getString(ArgDefaultValue);
			// If a key is absent, getInt and getBoolean fall back to 0 and false.
			decimalPlaces = getArguments().getInt(ArgDecimalplaces);
			allowMinusSign = getArguments().getBoolean(ArgMinusSign);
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
