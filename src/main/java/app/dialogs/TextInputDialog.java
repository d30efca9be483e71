/*
 * Text entry dialog: OK closes it with dismiss while the cancel button uses cancel, so callers can
 * tell the two apart by which listener fires, and the entered text is read from the public input
 * field.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import xyz.draderex.multicounter.R;

public class TextInputDialog extends BaseDialog {

	public View     okButton;
	public View     cancelButton;
	public EditText input;

	public TextInputDialog( Context context )
	{
		super( context );

		setContentView( R.layout.dialog_input_text );

		setTitle( R.string.input );

		okButton = findViewById( R.id.btnOK );

		okButton.setOnClickListener( v -> onOkButtonClick( v ) );

		cancelButton = findViewById( R.id.btnCancel );

		cancelButton.setOnClickListener( v -> onCancelButtonClick( v ) );

		input = findViewById( R.id.editText );
	}

	private void onCancelClick( View v )
	{
		cancel();
	}

	private void onOkClick( View v )
	{
		// An empty field keeps the dialog open; OK does nothing until at least one character is
		// typed.
		if ( input.getText().length() == 0 )
		{
			return;
		}

		dismiss();
	}

	private void onOkButtonClick( View v )
	{
		onOkClick( v );
	}

	private void onCancelButtonClick( View v )
	{
		onCancelClick( v );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

}
