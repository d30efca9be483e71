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
	 * When p() returns null in o0 these keep their Java defaults: null, 0 and false.
	 */
	private String defaultValue;
	private int decimalPlaces;
	private boolean allowMinusSign;

	/**
	 * Any value, including an empty string, is sent before dismissing; nothing here checks it.
	 */
	private void onOkClicked(View v)
	{
		sendValue(((NumberInputDialog) K1()).getValue());
		onDismiss(K1());
	}
	/**
	 * These keys must match between newInstance and o0.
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

		fragment.v1(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		NumberInputDialog dialog = new NumberInputDialog(k(), decimalPlaces, allowMinusSign);
		dialog.setValue(defaultValue);

		dialog.okButton.setOnClickListener(v -> onOkClicked(v));

		return dialog;
	}

	public void sendValue(String value)
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		bundle.putString("value", value);
		// Deliver the result, keyed by this fragment's tag
		G().m1(getTag(), bundle);
	}

	@Override
	public void o0(Bundle savedInstanceState)
	{
		super.o0(savedInstanceState);
		if (p() != null)
		{
			defaultValue = p().getString(ArgDefaultValue);
			// getInt yields 0 when the key is missing.
			decimalPlaces = p().getInt(ArgDecimalplaces);
			allowMinusSign = p().getBoolean(ArgMinusSign);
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
