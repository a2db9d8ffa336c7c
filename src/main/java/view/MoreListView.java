/*
 * Adds a text header and a text footer and runs two separate loads from them. A pull past the
 * header fires OnRefreshListener, and reaching the footer while scrolling fires
 * OnLoadMoreListener. Each load sets a busy flag and changes its text, and the flag blocks repeats
 * until the caller reports back through onRefreshComplete or onLoadMoreComplete. Load-more is also
 * held back while a refresh is running.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.R;

/**
 * 下拉刷新、上拉加载更多的ListView。第一行是刷新头，最后一行是加载更多。
 */
public class MoreListView extends ListView implements AbsListView.OnScrollListener
{
	private TextView mHeader;
	private TextView mFooter;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean isRefreshing;
	private boolean isLoadingMore;
	/**
	 * True by default. dismissLoadMore turns automatic loading off.
	 */
	private boolean isLoadMoreShown = true;
	/**
	 * -1 means the current touch did not start with the first row visible.
	 */
	private float mDownY = -1;

	public interface OnRefreshListener
	{
		void onRefresh();
	}

	public interface OnLoadMoreListener
	{
		void onLoadMoreListener();
	}

	public MoreListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, padding, 0, padding);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		// Header and footer are added as unselectable rows, and both count in onScroll's
		// totalItemCount.
		addHeaderView(mHeader, null, false);

		// The footer text sits inside a wrapper, so hiding the text leaves a zero-height row
		// instead of removing the footer.
		LinearLayout footer = new LinearLayout(context);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, padding, 0, padding);
		mFooter.setText(R.string.load_more);
		footer.addView(mFooter, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		// The list listens to its own scrolling. A later setOnScrollListener call would replace
		// this listener and stop load-more.
		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener)
	{
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener)
	{
		mLoadMoreListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts while the first row is visible can count as a pull.
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				// 在顶部向下拉过刷新头的高度就刷新
				if (mDownY >= 0 && getFirstVisiblePosition() == 0
						&& ev.getY() - mDownY > mHeader.getHeight()
						&& !isRefreshing && mRefreshListener != null)
				{
					// Example: header 40 px tall and down at y=100. Releasing at y=150 is 50 > 40
					// and refreshes, while releasing at 130 does not. The flag blocks a second
					// refresh until onRefreshComplete.
					isRefreshing = true;
					mHeader.setText(R.string.pull_to_refresh_refreshing_label);
					mRefreshListener.onRefresh();
				}
				mDownY = -1;
				break;
		}
		// The event is always passed on, so normal scrolling still works.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// 滚到最后一行（加载更多）时加载下一页
		if (isLoadMoreShown && !isLoadingMore && !isRefreshing
				&& mLoadMoreListener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount)
		{
			// onScroll runs on every scroll step and after layouts, so the flag stops repeated
			// calls. The count test keeps a list holding only header and footer from loading on
			// its own. Example: 10 data rows give total 12, and first 5 plus 7 visible reaches 12,
			// so loading starts.
			isLoadingMore = true;
			mFooter.setText(R.string.load_ing);
			mLoadMoreListener.onLoadMoreListener();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	public void onRefreshComplete()
	{
		isRefreshing = false;
		mHeader.setText(R.string.pull_to_refresh_pull_label);
	}

	public void onLoadMoreComplete()
	{
		isLoadingMore = false;
		mFooter.setText(R.string.load_more);
	}

	public void showLoadMore()
	{
		isLoadMoreShown = true;
		mFooter.setVisibility(View.VISIBLE);
	}

	public void dismissLoadMore()
	{
		isLoadMoreShown = false;
		// The busy flag is cleared too, so showLoadMore can later start a fresh load.
		isLoadingMore = false;
		mFooter.setVisibility(View.GONE);
	}
}
