/*
 * Shows the ColorUtils palette as a four-column grid of swatches and reports the one picked. A tap
 * on a swatch goes from the adapter's per-cell click listener to onColorClicked. That method reads
 * the color back from the tapped view's background and passes it, with the adapter position, to
 * the listener given through setOnColorSelectedListener. The cancel button cancels the dialog.
 */
package app.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.color.ColorUtils;
import xyz.draderex.multicounter.R;

public class ColorPickerDialog extends BaseDialog {

	public RecyclerView            colorList;
	public ColorAdapter            colorAdapter;
	public GridLayoutManager       layoutManager;
	public View                    cancelButton;

	private OnColorSelectedListener colorListener;

	public ColorPickerDialog( Context context )
	{
		super( context );

		setContentView( R.layout.dialog_color );

		setTitle( R.string.select );

		colorList = (RecyclerView) findViewById( R.id.gridView );

		colorAdapter = new ColorAdapter( context, ColorUtils.ColorPalette.getPaletteColors() );

		layoutManager = new GridLayoutManager( context, 4 );

		colorList.addItemDecoration( new DividerItemDecoration( context ) );
		colorList.setLayoutManager( layoutManager );
		colorList.setHasFixedSize( true );
		colorList.setAdapter( colorAdapter );

		// The OnColorSelectedListener is called directly on each tap, so callers register it
		// before the dialog is shown.
		colorAdapter.setItemClickListener( this::onColorClicked );

		cancelButton = findViewById( R.id.btnCancel );
		cancelButton.setOnClickListener( v -> onCancelButtonClick( v ) );
	}

	private void onCancelClick( View v )
	{
		cancel();
	}

	private void onColorClicked( int position, View v )
	{
		// The cast holds because bindColor gives each cell a plain background through
		// setBackgroundColor, so the color reported is the one bound at that position.
		final ColorDrawable background = (ColorDrawable) v.getBackground();

		colorListener.onColorSelected( position, background.getColor() );
	}

	private void onCancelButtonClick( View v )
	{
		onCancelClick( v );
	}

	public void setOnColorSelectedListener( OnColorSelectedListener listener )
	{
		colorListener = listener;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}

	public interface OnColorSelectedListener
	{
		void onColorSelected( int position, int color );
	}

	public interface OnColorClickListener
	{
		void onColorClick( int position, View view );

	}

	/**
	 * The inflated item view is itself the TextView, so it is both the holder's root and the
	 * swatch that gets colored.
	 */
	public class ColorViewHolder extends RecyclerView.ViewHolder
	{
		public TextView text;

		public ColorViewHolder( TextView v )
		{
			super( v );

			text = v;
		}
	}

	// Spaces the grid cells by twice the theme's list divider size
	public static class DividerItemDecoration extends RecyclerView.ItemDecoration
	{

		private final int[]    ATTRS = new int[]{android.R.attr.listDivider};
		private final Drawable divider;

		public DividerItemDecoration( Context context )
		{
			final TypedArray styledAttributes = context.obtainStyledAttributes( ATTRS );

			divider = styledAttributes.getDrawable( 0 );

			// Only the attribute array is recycled; the drawable read from it stays in use for the
			// offsets.
			styledAttributes.recycle();
		}

		@Override
		public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state )
		{
			// Each side gets twice the divider's intrinsic size: a divider 1 px wide and 1 px high
			// yields 2 px on every side, so neighbouring cells sit 4 px apart.
			outRect.set( divider.getIntrinsicWidth() * 2, divider.getIntrinsicHeight() * 2, divider.getIntrinsicWidth() * 2, divider.getIntrinsicHeight() * 2 );
		}
	}

	public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder>
	{
		public Context      context;
		public ArrayList<Integer> colors;
		private OnColorClickListener clickListener;

		public ColorAdapter( Context context, ArrayList<Integer> colors )
		{
			this.context = context;
			this.colors = colors;
		}

		private void onItemClick( ColorViewHolder holder, View v )
		{
			// The position is read at click time rather than captured at bind time, so it stays
			// current if items move.
			clickListener.onColorClick( holder.getAdapterPosition(), v );
		}

		@Override
		public ColorViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
		{
			TextView v = (TextView) LayoutInflater.from( context ).inflate( R.layout.listitem_simple, parent, false );

			return new ColorViewHolder( v );
		}

		public void setItemClickListener( final OnColorClickListener listener )
		{
			clickListener = listener;
		}


		@Override
		public int getItemCount()
		{
			return colors.size();
		}

		@Override
		public void onBindViewHolder( ColorViewHolder holder, int position )
		{
			bindColor( holder, position );
		}

		public void bindColor( ColorViewHolder holder, int position )
		{
			int color = colors.get( position );

			holder.text.setBackgroundColor( color );
			// The placeholder text is drawn in a color that contrasts with the swatch; the click
			// listener is set again on every bind because holders are reused for other positions.
			holder.text.setTextColor( ColorUtils.ColorPalette.getContrastingTextColor( color ) );
			holder.text.setText( "###" );

			holder.text.setOnClickListener( v -> onItemClick( holder, v ) );
		}
	}

}
