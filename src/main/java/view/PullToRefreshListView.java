/*
 * Runs pull-to-refresh as a four-state machine in onTouchEvent, using the header's top padding. A
 * negative padding equal to the header height hides it. While the list is at its first row, each
 * move sets the padding to distance minus that height. States move from DONE to PULL_TO_REFRESH
 * and then to RELEASE_TO_REFRESH as the header becomes fully exposed, and back again when it is
 * not. changeHeaderViewByState is the one place that maps a state onto the arrow, progress bar,
 * text and, for REFRESHING and DONE, the padding. onScroll feeds firstItemIndex, which decides
 * when a pull may begin.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytano.MyApplication;
import com.cytano.R;

/**
 * 下拉刷新的ListView。The constructor adds exactly one header (the pull header), so adapter row i
 * is list position i + 1. Pulling the header fully into view and releasing calls
 * OnRefreshListener.onRefresh; onRefreshComplete hides the header again. A caller that installs
 * its own OnScrollListener forwards the events to onScrollStateChanged/onScroll.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * The states only need to be distinct values.
	 */
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	/** 手指移动距离与头部露出距离之比 */
	private final static int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;

	/**
	 * Measured once in init. Later changes to the header's layout do not update it.
	 */
	private int headContentHeight;
	/**
	 * Position 0 is the header row, so 0 means the header is at least partly on screen.
	 */
	private int firstItemIndex;
	private int startY;
	/** 本次触摸是否已记下起点 */
	private boolean isRecorded;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The header is inflated with no parent, so its root layout params are not applied and
		// measureView falls back to defaults.
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		MyApplication.changFonts(headView, context);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding of the full height pushes the content out of the row, hiding the
		// header.
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		addHeaderView(headView, null, false);

		setOnScrollListener(this);
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the width is left free. Only the
		// measured height is used here.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed height is used exactly. Otherwise the content height is measured without a
		// bound.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the pull logic is skipped entirely.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only at the top. If the list is scrolled down, the
				// MOVE branch records it once the top is reached, so the pull counts from there.
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded) {
					// Finger travel is divided by RATIO. For example, a 100 px header needs a 200
					// px drag to reach RELEASE_TO_REFRESH.
					int distance = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned at the header while pulling, so the rows do not
						// scroll along.
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance < headContentHeight) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (distance >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// From DONE, only a downward move starts a pull.
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Example: height 100 and a drag of 120 give distance 60 and padding -40,
						// so 60 px show. A drag of 240 gives padding +20, which is the whole
						// header plus extra space.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the header is fully exposed cancels the pull. ACTION_CANCEL is
				// handled the same as a release, so a cancel in RELEASE_TO_REFRESH also starts a
				// refresh.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				// Clears the start point so the next gesture records a new one.
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		case REFRESHING:
			// The header is shown at its natural height while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			// Hides the header again. onRefreshComplete collapses it this way.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成，并显示最近更新时间
	 */
	public void onRefreshComplete(String update) {
		lastUpdatedTextView.setText(update);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		onRefreshComplete();
	}

	/**
	 * Safe to call without a refresh in progress, since it only returns to DONE.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
}
