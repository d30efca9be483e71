/*
 * Selection dialog whose list the caller fills through the public list field, attaching its own
 * adapter and item handling; the dialog itself only sets the title and makes the cancel button
 * cancel it.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import xyz.draderex.multicounter.R;

public class ListDialog extends BaseDialog {

	public View     cancelButton;
	public ListView list;

	public ListDialog( Context context )
	{
		super( context );

		setContentView( R.layout.dialog_list );

		setTitle( R.string.select );

		cancelButton = findViewById( R.id.btnCancel );

		cancelButton.setOnClickListener( v -> onCancelButtonClick( v ) );

		list = (ListView) findViewById( R.id.listView );
	}

	private void onCancelClick( View v )
	{
		cancel();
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
