/*
 * Confirmation dialog with a caller-filled message: OK closes it with dismiss, while the cancel
 * button calls cancel, which fires the cancel listener before dismissing, letting the caller tell
 * yes from no.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xyz.draderex.multicounter.R;

public class YesNoDialog extends BaseDialog {

	public View     okButton;
	public View     cancelButton;
	public TextView message;

	public YesNoDialog( Context context ) 
	{
		super( context );

		setContentView( R.layout.dialog_yesno );

		// The title starts empty; callers set it through BaseDialog's setTitle, which writes into
		// the layout's title view.
		setTitle( "" );

		okButton = findViewById( R.id.btnOK );

		okButton.setOnClickListener( v -> onOkButtonClick( v ) );

		cancelButton = findViewById( R.id.btnCancel );

		cancelButton.setOnClickListener( v -> onCancelButtonClick( v ) );

		message = (TextView) findViewById( R.id.textView );
	}

	private void onCancelClick( View v ) 
	{
		cancel();
	}

	private void onOkClick( View v ) 
	{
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
