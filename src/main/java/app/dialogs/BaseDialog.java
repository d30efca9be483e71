/*
 * Base for the app's dialogs: it hides the window's system title, which must be requested before
 * any content is added, and sends setTitle into the layout's own title view, so subclasses set
 * their content view before a title.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import xyz.draderex.multicounter.R;

public abstract class BaseDialog extends Dialog {
	public BaseDialog( Context context )
	{
		super( context );

		getWindow().requestFeature( Window.FEATURE_NO_TITLE );
	}

	// Titles are shown in the layout's own title view
	@Override
	public void setTitle( int titleId )
	{
		TextView tv = findViewById( R.id.title );

		tv.setText( titleId );
	}

	@Override
	public void setTitle( CharSequence title )
	{
		TextView tv = findViewById( R.id.title );

		tv.setText( title );
	}
}
