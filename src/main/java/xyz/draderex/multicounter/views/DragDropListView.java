package xyz.draderex.multicounter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered while it is sortable: a long press on a row starts a
 * drag of that row, moving over another row asks the listener to move it there, and lifting the
 * finger drops it.
 */
public class DragDropListView extends ListView {
	public interface DragListener {
		void onDragStarted(int position);

		void onDragDropped(int positionFrom, int positionTo);

		/** Returns the dragged row's new position. */
		int onItemMoved(int positionFrom, int positionTo);
	}

	private boolean sortable = false;
	private boolean dragging = false;
	/** The dragged row's current position. */
	private int positionFrom = INVALID_POSITION;
	private DragListener dragListener;

	public DragDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener((parent, view, position, id) -> startDrag(position));
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public int getPositionFrom() {
		return positionFrom;
	}

	private boolean startDrag(int position) {
		if (!sortable || dragListener == null) {
			return false;
		}
		dragging = true;
		positionFrom = position;
		dragListener.onDragStarted(position);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (position != INVALID_POSITION && position != positionFrom) {
					positionFrom = dragListener.onItemMoved(positionFrom, position);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (position == INVALID_POSITION || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					position = positionFrom;
				}
				dragListener.onDragDropped(positionFrom, position);
				break;
		}
		return true;
	}
}
