/*
 * One-button message dialog: the caller fills the message view and the title, which starts empty,
 * and OK closes it with dismiss rather than cancel, so only dismiss listeners fire.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import xyz.draderex.multicounter.R;

public class MessageDialog extends BaseDialog {

	public View     okButton;
	public TextView message;

	public MessageDialog( Context context ) 
	{
		super( context );

		setContentView( R.layout.dialog_message );

		setTitle( "" );

		okButton = findViewById( R.id.btnOK );

		okButton.setOnClickListener( v -> onOkButtonClick( v ) );

		message = (TextView) findViewById( R.id.textView );
	}

	private void onDismissClick( View v ) 
	{
		dismiss();
	}

	private void onOkButtonClick( View v )
	{
		onDismissClick( v );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

}
