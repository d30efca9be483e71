/*
 * Shows a titled list of strings in a ListDialog and reports the tapped row to the parent fragment
 * manager. newInstance stores the title and list in the arguments Bundle, and onCreate reads them
 * back into fields. onCreateDialog, which the fragment framework calls after onCreate, then binds
 * the list to an ArrayAdapter. A tap sends the position and item text as a fragment result keyed
 * by this fragment's tag, then dismisses the dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import app.dialogs.ListDialog;

import xyz.draderex.multicounter.R;

public class ListDialogFragment extends DialogFragment {

	private void onItemSelected(AdapterView<?> parent, View view, int position, long rowId)
	{
		// The adapter was built over this same list, so position indexes it directly: tapping the
		// third row sends position 2 and items.get(2).
		sendSelection(position, items.get(position));
		// The result is set before dismissal, so it is already delivered when the dialog closes.
		onDismiss(requireDialog());
	}
	private static final String ArgTitle = "ArgTitle";
	private String title;
	/**
	 * Both keys must match between newInstance and onCreate.
	 */
	private static final String ArgList = "ArgList";
	/**
	 * Null when getArguments() returns null in onCreate.
	 */
	private ArrayList<String> items;

	public ListDialogFragment()
	{
		// Required empty public constructor
	}

	public static ListDialogFragment newInstance(String title, ArrayList<String> items)
	{
		ListDialogFragment fragment = new ListDialogFragment();
		Bundle args = new Bundle();
		args.putString(ArgTitle, title);
		args.putStringArrayList(ArgList, items);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ListDialog dialog = new ListDialog(requireContext());
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(), R.layout.listitem_simple, items);

		dialog.setTitle(title);

		dialog.list.setAdapter(adapter);
		dialog.list.setOnItemClickListener((parent, view, position, rowId) -> onItemSelected(parent, view, position, rowId));

		return dialog;
	}

	public void sendSelection(int position, String value)
	{
		// Store the results in a bundle
		Bundle bundle = new Bundle();
		// Receivers must read the same "position" and "value" keys written here.
		bundle.putInt("position", position);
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
			title = getArguments().getString(ArgTitle);
			items = getArguments().getStringArrayList(ArgList);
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
