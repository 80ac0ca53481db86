/*
 * Loads data page by page as the list scrolls. onScroll calls onLoadMore once the end is visible.
 * isLoading then blocks further requests until the caller answers with onLoadMoreComplete or
 * setCanLoadMore. canLoadMore starts false, so nothing is requested before setCanLoadMore(true).
 */
package com.rallemex.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.rallemex.weight.R;

/**
 * ListView that asks its OnLoadMoreListener for the next page once its last row comes into view,
 * while loading more is allowed. The footer shows the progress bar while more can come and the
 * "no more" text once setCanLoadMore(false) is called.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private View progressBar;
	private View noMoreText;
	/**
	 * false until setCanLoadMore(true), so the footer first shows the no-more text.
	 */
	private boolean canLoadMore;
	/**
	 * Set just before onLoadMore is called and cleared only by onLoadMoreComplete or
	 * setCanLoadMore.
	 */
	private boolean isLoading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footer = View.inflate(context, R.layout.load_more_footer, null);
		progressBar = footer.findViewById(R.id.load_more_progressBar);
		noMoreText = footer.findViewById(R.id.no_more_textView);
		// Not selectable and carries no data; it counts in totalItemCount, which is why onScroll
		// subtracts footers.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
		// Makes the footer match the initial canLoadMore of false before any caller changes it.
		updateFooter();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/** Also ends any load in progress, so a failed page does not leave the list waiting. */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		isLoading = false;
		updateFooter();
	}

	/** The requested page has arrived; the next one may be asked for. */
	public void onLoadMoreComplete() {
		isLoading = false;
		updateFooter();
	}

	private void updateFooter() {
		progressBar.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
		noMoreText.setVisibility(canLoadMore ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Rows of data only: an empty list waits for its first page instead of asking for more.
		int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		// Fires when the last visible position reaches the end, footer included; e.g. 20 rows plus
		// a footer is 21 items, and firstVisibleItem 14 with 7 visible triggers a load.
		if (canLoadMore && !isLoading && onLoadMoreListener != null && rows > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before the callback, so the many onScroll calls of one fling ask for a single
			// page.
			isLoading = true;
			onLoadMoreListener.onLoadMore();
		}
	}
}
