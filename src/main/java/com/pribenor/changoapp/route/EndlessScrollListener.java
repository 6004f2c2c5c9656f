/*
 * All paging runs in onScroll. Each call saves the list state and resets paging when the list
 * shrinks. It treats any growth as the end of a pending load, and asks for the next page once the
 * last visible row comes within the threshold. Subclasses implement onLoadMore to fetch and append
 * that page.
 */
package com.pribenor.changoapp.route;

import android.os.Parcelable;
import android.widget.AbsListView;

/**
 * Asks for the next page through onLoadMore when the list is scrolled near its end, once per page:
 * the next request waits until the list has grown. It also keeps the list's state of the last
 * scroll, so a list given a new adapter can get back its scroll position.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	// Rows left below the visible ones when the next page is asked for.
	private static final int VISIBLE_THRESHOLD = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	/**
	 * Starts true, so the first growth from 0 rows to the first page counts as page 1 loaded
	 * rather than sending a request.
	 */
	private boolean loading = true;
	private Parcelable onSaveInstanceState;

	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onSaveInstanceState = view.onSaveInstanceState();
		if (totalItemCount < previousTotalItemCount) {
			// The list was emptied or replaced by a shorter one: start again from its first page.
			currentPage = 0;
			previousTotalItemCount = totalItemCount;
			// An empty list stays loading, so its first rows count as a loaded page. A shorter
			// non-empty list is treated as complete and can ask for page 1 on the same call.
			loading = totalItemCount == 0;
		}
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		// Example: 20 rows, with 8 visible starting at row 8, gives 8 + 8 + 5 = 21 >= 20.
		// onLoadMore(currentPage + 1, 20) then runs once, and later scrolls skip it until the
		// total goes past 20.
		if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
			loading = true;
			onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public Parcelable getOnSaveInstanceState() {
		return onSaveInstanceState;
	}
}
