/*
 * Keypad dialog for entering a number. Each key press edits the raw digit string input and
 * re-renders it into the display with US grouping, holding input to nine characters. getValue
 * parses whatever the display shows and reformats it with the fixed number of decimals. setValue
 * does the reverse for a given string but writes only the display, not input. All three share one
 * NumberFormat, and each render changes its fraction-digit settings.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

import app.color.NumberUtils;
import xyz.draderex.multicounter.R;

public class NumberInputDialog extends BaseDialog {

	private final int             rows    = 4;
	private final int             columns = 3;
	private final TextView        display;
	private final View[][]        padButtons  = new View[ rows ][ columns ];
	private final NumberFormat    formatter;
	/**
	 * Labels of the 4×3 pad by row and column; the middle key of the last row is replaced in
	 * initPad.
	 */
	private final String[][]      keys        = new String[][]{ { "7", "8", "9" }, { "4", "5", "6" }, { "1", "2", "3" }, { "0", "", "B" } };
	private final int             decimals;
	private final boolean         negative;
	private final String          decimalSeparator;

	public View      okButton;
	public View      cancelButton;

	private String input = "";

	public NumberInputDialog( Context context, int decimals, boolean withNegatives )
	{
		super( context );

		setContentView( R.layout.dialog_input_number );

		this.decimals = decimals;
		this.negative = withNegatives;
		decimalSeparator = ".";

		formatter = NumberFormat.getInstance( Locale.US );

		if ( decimals > 0 )
		{
			formatter.setMaximumFractionDigits( this.decimals );
			formatter.setMinimumFractionDigits( this.decimals );
		} else
		{
			formatter.setMaximumFractionDigits( 0 );
			formatter.setMinimumFractionDigits( 0 );
		}

		setTitle( R.string.input );

		okButton = findViewById( R.id.btnOK );

		okButton.setOnClickListener( v -> onOkButtonClick( v ) );

		cancelButton = findViewById( R.id.btnCancel );

		cancelButton.setOnClickListener( v -> onCancelButtonClick( v ) );

		display = (TextView) findViewById( R.id.txtInput );

		initPad();

	}

	private void onCancelClick( View v )
	{
		cancel();
	}

	private void onOkClick( View v )
	{
		dismiss();
	}

	private void initPad()
	{
		padButtons[ 0 ][ 0 ] = findViewById( R.id.btnPad00 );
		padButtons[ 0 ][ 1 ] = findViewById( R.id.btnPad01 );
		padButtons[ 0 ][ 2 ] = findViewById( R.id.btnPad02 );

		padButtons[ 1 ][ 0 ] = findViewById( R.id.btnPad10 );
		padButtons[ 1 ][ 1 ] = findViewById( R.id.btnPad11 );
		padButtons[ 1 ][ 2 ] = findViewById( R.id.btnPad12 );

		padButtons[ 2 ][ 0 ] = findViewById( R.id.btnPad20 );
		padButtons[ 2 ][ 1 ] = findViewById( R.id.btnPad21 );
		padButtons[ 2 ][ 2 ] = findViewById( R.id.btnPad22 );

		padButtons[ 3 ][ 0 ] = findViewById( R.id.btnPad30 );
		padButtons[ 3 ][ 1 ] = findViewById( R.id.btnPad31 );
		padButtons[ 3 ][ 2 ] = findViewById( R.id.btnPad32 );

		// The key between "0" and backspace is the decimal separator, or unused without decimals
		if ( decimals > 0 )
		{
			keys[ 3 ][ 1 ] = decimalSeparator;
		} else
		{
			keys[ 3 ][ 1 ] = "";
		}

		( (Button) padButtons[ 3 ][ 1 ] ).setText( keys[ 3 ][ 1 ] );

		for ( int i = 0; i < rows; i++ )
		{
			for ( int j = 0; j < columns; j++ )
			{
				// Only keys with a label get a click handler; an empty key, such as the middle key
				// when decimals is zero, is disabled.
				if ( keys[ i ][ j ].length() > 0 )
				{
					padButtons[ i ][ j ].setOnClickListener( v -> onPadClick( v ) );
				} else
				{
					padButtons[ i ][ j ].setEnabled( false );
				}
			}
		}
	}

	private void onPadClick( View v )
	{
		onKeyPressed( v );
	}

	private void onOkButtonClick( View v )
	{
		onOkClick( v );
	}

	private void onCancelButtonClick( View v )
	{
		onCancelClick( v );
	}

	public String getValue()
	{
		double d;

		try
		{
			// Parsing the display accepts the grouping commas and a leading minus, so "-1,234.5"
			// with two decimals comes back as "-1,234.50"; text that fails to parse yields zero.
			d = formatter.parse( display.getText().toString() ).doubleValue();
		} catch ( Exception ex )
		{
			d = 0;
		}

		// The fraction digits are reset here because each key press leaves the shared formatter
		// set to whatever it last rendered.
		formatter.setMaximumFractionDigits( decimals );
		formatter.setMinimumFractionDigits( decimals );

		return formatter.format( d );
	}

	public void onKeyPressed( View v )
	{
		String key = "";

		switch ( v.getId() )
		{
			case R.id.btnPad00:
				key = keys[ 0 ][ 0 ];
				break;
			case R.id.btnPad01:
				key = keys[ 0 ][ 1 ];
				break;
			case R.id.btnPad02:
				key = keys[ 0 ][ 2 ];
				break;
			case R.id.btnPad10:
				key = keys[ 1 ][ 0 ];
				break;
			case R.id.btnPad11:
				key = keys[ 1 ][ 1 ];
				break;
			case R.id.btnPad12:
				key = keys[ 1 ][ 2 ];
				break;
			case R.id.btnPad20:
				key = keys[ 2 ][ 0 ];
				break;
			case R.id.btnPad21:
				key = keys[ 2 ][ 1 ];
				break;
			case R.id.btnPad22:
				key = keys[ 2 ][ 2 ];
				break;
			case R.id.btnPad30:
				key = keys[ 3 ][ 0 ];
				break;
			case R.id.btnPad31:
				key = keys[ 3 ][ 1 ];
				break;
			case R.id.btnPad32:
				key = keys[ 3 ][ 2 ];
				break;
		}
		// "B" is backspace
		if ( "B".equals( key ) )
		{
			if ( input.length() <= 1 )
			{
				input = "";
			} else
			{
				input = input.substring( 0, input.length() - 1 );
			}
		} else
		{
			if ( key.equals( "0" ) )
			{
				// A zero is ignored while input is empty, so no leading zero is typed.
				if ( input.length() != 0 )
				{
					input = input + key;
				}
			} else if ( key.equals( this.decimalSeparator ) )
			{
				// A second separator is ignored; a separator typed first is preceded by whatever
				// NumberUtils.formatValue returns for "0".
				if ( !( input.contains( this.decimalSeparator ) ) )
				{
					if ( input.length() == 0 )
					{
						input = NumberUtils.formatValue( "0", 0L );
					}
					input = input + decimalSeparator;
				}
			} else
			{
				input = input + key;
			}

			// Input is cut to nine characters, which fit within a long; otherwise the fraction is
			// held to decimals digits: with two decimals, "12.345" has ".345", longer than three,
			// so it becomes "12.34".
			if ( input.length() > 9 )
			{
				input = input.substring( 0, 9 );
			} else if ( input.contains( decimalSeparator ) && input.substring( input.indexOf( decimalSeparator ) ).length() > decimals + 1 )
			{
				input = input.substring( 0, input.length() - 1 );
			}
		}

		// After backspace empties input, it becomes the "0" label, so the display reads 0 and a
		// following 5 makes "05", which Long parsing renders as "5".
		if ( input.length() == 0 )
		{
			display.setText( keys[ 3 ][ 0 ] );
			input = keys[ 3 ][ 0 ];
		} else
		{
			String temp;

			int decPos = input.indexOf( decimalSeparator );

			// A trailing separator would be dropped by number formatting, so the integer part is
			// formatted alone and the separator appended: "1234." shows as "1,234.".
			if ( decPos != -1 && decPos == input.length() - 1 )
			{
				temp = input.substring( 0, decPos );
				formatter.setMaximumFractionDigits( 0 );
				formatter.setMinimumFractionDigits( 0 );
				temp = formatter.format( Long.parseLong( temp ) ) + decimalSeparator;
			} else if ( decPos != -1 )
			{
				temp = input.substring( decPos );
				// The fraction digits follow what was typed, so "1234.50" keeps its trailing zero
				// and shows "1,234.50".
				formatter.setMaximumFractionDigits( temp.length() - 1 );
				formatter.setMinimumFractionDigits( temp.length() - 1 );
				temp = formatter.format( Double.parseDouble( input ) );
			} else
			{
				temp = input;
				formatter.setMaximumFractionDigits( 0 );
				formatter.setMinimumFractionDigits( 0 );
				temp = formatter.format( Long.parseLong( temp ) );
			}

			// With withNegatives set, the sign is added on every render and never stored in input,
			// so the display shows a minus for any entered value.
			if ( negative )
			{
				temp = "-" + temp;
			}

			display.setText( temp );
		}

	}

	public void setValue( String s )
	{
		double d;

		try
		{
			d = formatter.parse( s ).doubleValue();
		} catch ( Exception ex )
		{
			d = 0;
		}

		formatter.setMaximumFractionDigits( decimals );
		formatter.setMinimumFractionDigits( decimals );

		s = formatter.format( d );

		// input is left unchanged, so the next key press renders from the digits typed earlier
		// rather than from this value.
		display.setText( s );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

}
