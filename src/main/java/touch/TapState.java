package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Holding an attached view repeats its click until the finger is lifted. state.running tells
 * that a repeat is under way, so callers can keep quiet while it runs.
 */
public class TapState {
	public static class State {
		public boolean running = false;
	}

	/** Time between two repeated clicks. */
	private static final long REPEAT_MILLIS = 100;

	public final State state = new State();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View heldView;

	private final Runnable repeat = new Runnable() {
		@Override
		public void run() {
			state.running = true;
			heldView.callOnClick();
			handler.postDelayed(this, REPEAT_MILLIS);
		}
	};

	public void attach(View view) {
		view.setOnTouchListener(this::onTouch);
	}

	private boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				heldView = view;
				handler.postDelayed(repeat, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(repeat);
				// After a repeat the release is consumed, so it adds no extra click.
				if (state.running) {
					state.running = false;
					view.setPressed(false);
					return true;
				}
				break;
		}
		return false;
	}
}
