/*
 * Stand-in for the PullToRefreshListView library, which no package registry serves: a ListView
 * that calls its OnRefreshListener when the list is pulled down from its top past a threshold.
 */
package eu.erikw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PullToRefreshListView extends ListView {

	/** How far, in dp, the list must be pulled down from its top to refresh. */
	private static final int PULL_THRESHOLD_DP = 80;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float pullStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setRefreshing() {
		refreshing = true;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStartY = isAtTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			float pulled = event.getY() - pullStartY;
			if (pullStartY >= 0 && !refreshing && onRefreshListener != null
					&& pulled > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
				setRefreshing();
				onRefreshListener.onRefresh();
			}
			pullStartY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullStartY = -1;
			break;
		}
		return super.dispatchTouchEvent(event);
	}
}
