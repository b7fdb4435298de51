/*
 * Fills a list page by page from a subclass's addPage and keeps two lists: elements, the rows
 * shown, which may include non-data rows, and orgElements, only the data items added in bulk.
 * getView asks for the next page once a row within five of the next page boundary is drawn.
 * prepareCurrentPage advances currentPage and hands addPage that page's index range, and the list
 * is then redrawn on the UI thread through orgNotifyDataSetChanged. Subclasses supply addPage and
 * getCustomView.
 */
package com.qualevio.hempelcd.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.DatabaseModel;
import com.qualevio.hempelcd.framework.Cont;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class PaginatedAdapter<T extends DatabaseModel> extends ArrayAdapter<T> {
	private static final String TAG = "PaginatedAdapter";
	private static final int LOADER_THRESHOLD = 5;
	protected int currentPage;
	private List<Object> elements=new ArrayList<Object>();
	private List<T> orgElements = new ArrayList<T>();
	protected boolean isExtendable=true;
	protected boolean useLoadingThread=false;
	protected int maxFirstLoad=20;
	protected int maxExtendedLoad=20;
	protected Cont<Long> lastQuerySize;
	private View lastView;
	private MainFragmentActivity ctx;
	private AdapterView adapterView;
	Class<T> clazz;
	private static final int LOADER_ELEMENT = 0;
	private static final int DEFAULT_ELEMENT = 1;
	private static final int TYPES_COUNT = 2;
	
	public PaginatedAdapter(MainFragmentActivity ctx, int resource, AdapterView listView, Class<T> clazz) {
		super(ctx, resource);
		this.ctx=ctx;
		this.clazz=clazz;
		this.adapterView=listView;
	}
	
	public List<Object> getElements() {
		return elements;
	}
	
	public List<T> getOrgElements() {
		return orgElements;
	}
	
	public MainFragmentActivity getCtx(){
		return ctx;
	}
	
	public AdapterView getAdapterView() {
		return adapterView;
	}

	public void enableProductListener() {
		adapterView.setOnItemClickListener(productClickListener);
	}

	protected int size() {
		return elements.size();
	}
	
	/**
	 * Both branches load at once; prepareCurrentPage raises currentPage first, so with the default
	 * 20 rows per page the first addPage sees page 2 (rows 20..39) when extendable and page 1
	 * (rows 0..19) otherwise.
	 */
	protected void initElements() {
		elements = new ArrayList<Object>();
		if(isExtendable){
			currentPage=1;
			onLastElementLoad();
		}else{
			currentPage=0;
			onLastElementLoad();
		}
	}
    
	protected Object getElement(int position) {
		// Out-of-range positions, such as the loader row, give null instead of throwing.
		return position>=elements.size()?null:elements.get(position);
	}
	
	@Override
	public T getItem(int position) {
		return (T) getElement(position);
	}
	
	protected void addElements(Object org) {
		elements.add(org);
	}
	
	protected void addAllElements(List l) {
		if(l==null)
			return;
		Log.d("ListAdapter", "Adding "+l.size());
		elements.addAll(l);
		orgElements.addAll(l);
	}
	
    protected void prepareCurrentPage() {
    	currentPage++;
        int theStart = getPageStart();
        int end = getPageEnd();
        addPage(currentPage, theStart, end);
    }
    
    @Override
    public void notifyDataSetChanged() {
    	Log.d(TAG, "notifyDataSetChanged");
    	elements.clear();
    	orgElements.clear();
    	currentPage=1;
    	// Calling run() rather than start() executes the load on the calling thread, so elements
    	// are refilled before this method returns; only the redraw is posted to the UI thread.
    	new Thread(){
    		public void run() {
    			prepareCurrentPage();
    			ctx.runOnUiThread(new Runnable() {
					public void run() {
						orgNotifyDataSetChanged();
					}
				});
    		}
    	}.run();
    }

	public void orgNotifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		// Position elements.size() is the loader row, which only comes up when a subclass reports
		// a count beyond the held elements.
		if(position==elements.size()){
			return LOADER_ELEMENT;
		}else{
			return DEFAULT_ELEMENT;
		}
	}
	
	private int numberOfPageThatCanBeDownloaded(int position){
		// With 20-row pages, position 15 gives 20/20+2 = 3, above page 2, so the next page is
		// fetched; position 14 gives 2 and does not.
		return (position+LOADER_THRESHOLD)/maxFirstLoad+2;
	}

	protected int getPageEnd() {
		return currentPage*maxExtendedLoad-1;
	}

	protected int getPageStart() {
		return (currentPage-1)*maxExtendedLoad;
	}
	
	@Override
	public int getCount() {
		return elements.size();
	}

	public AdapterView.OnItemClickListener productClickListener=new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	if(isClickableList()){
        		Utils.startProductCardFragmentFor(elements.get(position), ctx);
        	}
		}
	};
	
	@Override
	public View getView(int position, View u, ViewGroup parent) {
		if(numberOfPageThatCanBeDownloaded(position)>currentPage){
			if(!isDownloadingNow()){
				onLastElementLoad();
			}
		}
		// A recycled view equal to getLastView() is not reused, and getCustomView gets null.
		return getCustomView(position, u==getLastView()?null:u);
	}
	
	protected void onLastElementLoad() {
		Thread thread = new Thread(){
			public void run() {
				prepareCurrentPage();
				Log.d(TAG, "Loaded elements from "+currentPage);
				ctx.runOnUiThread(new Runnable() {
					public void run() {
						orgNotifyDataSetChanged();
					}
				});
				adapterView.postInvalidate();
			}
		};
		// With useLoadingThread off, the default, the page loads synchronously on the caller.
		if(useLoadingThread){
			thread.start();
		}else{
			thread.run();
		}
	}
	
	protected View getLastView() {
		return lastView;
	};
	
	public int getViewTypeCount() {
		return TYPES_COUNT;
	}


	protected abstract void addPage(int currentPage, int theStart, int end);
	
	protected boolean isClickableList() {
		return true;
	}
	
	protected boolean isDownloadingNow() {
		return false;
	}
	
	protected abstract View getCustomView(int position, View u);
}
