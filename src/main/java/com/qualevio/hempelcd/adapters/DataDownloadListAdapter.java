/*
 * Paginated adapter base that picks where pages come from through isDownloadEnabled. NONE fills
 * through the parent's initElements; PAGINATED asks the server page by page until totalPage is
 * reached. ALL fetches by request until wasDownloadRun is set, and after that adds pages with no
 * request. Subclasses that download must override downloadListWithCallback, whose default throws.
 * Each successful page advances currentPage and clears downloadInProgress.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.DataDownloader;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.server.JsonUtils;
import com.qualevio.hempelcd.server.Services;
import com.qualevio.hempelcd.server.listener.OnDataListDownloadedListener;
import com.qualevio.hempelcd.ui.DoubleProgressDialog;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.List;

public abstract class DataDownloadListAdapter<T extends DatabaseModel> extends PaginatedAdapter<T> {

	public DataDownloadListAdapter(MainFragmentActivity ctx, int layoutId, AdapterView listView, Class<T> clazz) {
		super(ctx, layoutId, listView, clazz);
	}

	private static final String TAG = "DataDownloadListAdapter";
	/**
	 * Once true, downloadCurrentPage starts nothing more.
	 */
	private boolean downloadFinshed;
	private boolean downloadInProgress;
	private boolean wasDownloadRun;

	protected void onDownloadStarted() {

	}

	protected abstract DownloadType isDownloadEnabled();

	public void setDownloadFinshed(boolean downloadFinshed) {
		this.downloadFinshed = downloadFinshed;
	}

	public void setDownloadInProgress(boolean downloadInProgress) {
		this.downloadInProgress = downloadInProgress;
	}

	public void setWasDownloadRun(boolean wasDownloadRun) {
		this.wasDownloadRun = wasDownloadRun;
	}

	@Override
	public void initElements() {
		// PAGINATED has no break: it resets currentPage to 1, then falls through to ALL's
		// download.
		switch (isDownloadEnabled()) {
			case NONE:
				super.initElements();
				break;
			case PAGINATED:
				currentPage = 1;
			case ALL:
				downloadCurrentPage();
		}
	}

	public void downloadCurrentPage() {
		// Skipped while a download is running or after the last page.
		if (!downloadInProgress && !downloadFinshed)
			downloadPage(currentPage);
	}

	@Override
	protected void prepareCurrentPage() {
		// In PAGINATED mode the next page is requested from the server. Otherwise the local range
		// is added and the page moves on at once.
		if (isDownloadEnabled() == DownloadType.PAGINATED)
			downloadCurrentPage();
		else {
			addPage(currentPage, getPageStart(), getPageEnd());
			moveToNextPageIfSuccess(true);
		}
	}

	@Override
	protected boolean isDownloadingNow() {
		return downloadInProgress;
	}

	/**
	 * A failure keeps currentPage, so the same page is asked for again next time.
	 */
	private void moveToNextPageIfSuccess(boolean success) {
		if (success) {
			currentPage++;
			Log.d(TAG, "CurrentPage: " + currentPage);
		}
		downloadInProgress = false;
	}

	public synchronized void downloadPage(int pageNumber) {
		onDownloadStarted();
		// In ALL mode, once wasDownloadRun is set, pages are added from local data without a
		// request.
		if (isDownloadEnabled() == DownloadType.ALL && wasDownloadRun) {
			wasDownloadRun = true;
			addPage(currentPage, getPageStart(), getPageEnd());
			onDownloadFinished(true);
			orgNotifyDataSetChanged();
		} else {
			downloadListWithCallback(pageNumber, new OnDataListDownloadedListener<T>() {
				@Override
				public void onDataDownloadedSuccess(List<T> models, JsonObject jsonObject) {
					// Checked before onDownloadFinished increments currentPage. With totalPage 3,
					// page 3 gives 3 <= 3 and ends downloading, while page 2 lets it continue.
					if (isDownloadEnabled() == DownloadType.PAGINATED // checking total page size
							&& JsonUtils.optInt(jsonObject, Strings.totalPage) <= currentPage)
						downloadFinshed = true;

					addPage(currentPage, getPageStart(), getPageEnd());
					onDownloadFinished(true);
					orgNotifyDataSetChanged();
				}

				@Override
				public void onDataDownloadedRaw(JsonObject rawData, int status, boolean success) {
					// Only a non-success status on a response flagged as successful ends as a
					// failure, which clears the in-progress flag without advancing.
					if (!Services.isSuccess(status) && success)
						onDownloadFinished(false);
				}
			});
		}
	}

	protected void downloadListWithCallback(int pageNumber, OnDataListDownloadedListener<T> listener) {
		throw new RuntimeException("You should specify download method!");
	}

	protected void onDownloadFinished(boolean success) {
		moveToNextPageIfSuccess(success);
	}

	/**
	 * Empty hook; subclasses with a refresh indicator override it.
	 */
	public void setRefreshing(boolean refreshing) {

	}

	public void onRefresh() {
		// After data for clazz is refreshed, the list is redrawn and the indicator stopped.
		DataDownloader.getInstance().refreshData(new DoubleProgressDialog(), getCtx(), new Runnable() {
			@Override
			public void run() {
				orgNotifyDataSetChanged();
				setRefreshing(false);
			}
		}, false, clazz);
	}

	public enum DownloadType {
		NONE, PAGINATED, ALL
	}

}
