/*
 * Renders each file row as a TextView cell with an icon and loads image thumbnails in the
 * background. A ThreadWorker produces them through processObject, and an LRUManager keyed by path,
 * which sizes entries through getSize, caches them. Within one grid row every cell gets the same
 * line count, taken from the longest name and capped by the dialog's maxLines. handleResult sets a
 * finished thumbnail only if the view's tag still names that path.
 */
package pl.zennevik.fileselector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.zennevik.interfaces.LRUManager;
import pl.zennevik.interfaces.LRUSizeDescriptor;
import pl.zennevik.interfaces.ThreadWorker;
import pl.zennevik.interfaces.ThreadWorkerProvider;
import pl.zennevik.lrumanager.LRUManagerBuilder;
import pl.zennevik.threadworker.ThreadWorkerBuilder;
import pl.zennevik.util.R;
import pl.zennevik.util.util.Util;

/**
 * Classes that creates item views for dialog.
 * For all {@link FileSelectDialogBuilder.FileRow} elements creates their view, using {@link ThreadWorker} also handles loading thumbnails for images from memory or storage, using
 * {@link LRUManager}.
 */
public class FileSelectListAdapter extends ArrayAdapter<FileSelectDialogBuilder.FileRow> implements ThreadWorkerProvider<TextView, String, Drawable>, LRUSizeDescriptor<Drawable> {

	Activity ctx;	
	FileSelectDialogBuilder dialog;
	
	ThreadWorker<TextView, String> threadWorker;
	LRUManager<String, Drawable> lru;
	
	/**
	 * The adapter serves as its own worker provider and cache size descriptor; the worker is given
	 * the cache to look results up in.
	 */
	public FileSelectListAdapter(FileSelectDialogBuilder dialog, Activity ctx) {
		super(dialog.ctx, 0);
		this.dialog = dialog;
		this.ctx = dialog.ctx;
		lru = new LRUManagerBuilder<>(this);
		threadWorker = new ThreadWorkerBuilder<>(this, lru);
	}
	
	public FileSelectListAdapter(Activity context, int textViewResourceId) {
		super(context, 0);
		this.ctx = context;
	}
	
	/**
	 * Copies the rows into the adapter's own list; the caller still notifies the change.
	 */
	public void setData(List<FileSelectDialogBuilder.FileRow> data) {
		clear();
		for (FileSelectDialogBuilder.FileRow row : data) {
			add(row);
		}
	}
	
	static class ViewHolder {
		TextView tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		// Background and text size are set only when a cell is inflated, so recycled cells keep
		// the styling they were created with.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.file_select_dialog_element, null);

			holder = new ViewHolder();
			holder.tv = (TextView) row.findViewById(R.id.file_select_element_text);
			holder.tv.setBackground(dialog.getColorSelector());
			holder.tv.setTextAppearance(ctx, dialog.isLargeText() ? 
					android.R.style.TextAppearance_Medium : android.R.style.TextAppearance_Small);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		fillHolder(row, holder, position);
		return row;
	}
	
	/**
	 * Finds the grid row that holds this position and takes the largest line count among its
	 * cells, at least 1. For example, with 3 columns, position 7 starts the scan at 6 and stops at
	 * 8, or earlier at the last item.
	 */
	private int getMaxLinesFor(float textSize, int position, String filename) {
		int pos = position - (position % dialog.actualNumOfColumns);
		int maxPos = pos + dialog.actualNumOfColumns;
		int max = Math.min(maxPos - 1, getCount() - 1);
		int result = 1;
		while (pos <= max) {
			String name = getItem(pos++).name;
			result = Math.max(result, getTextWidth(textSize, name));
		}
		return Math.min(result, dialog.maxLines);
	}
	
	/**
	 * Returns how many column widths the text needs, rounded up: 250 pixels in a 100 pixel column
	 * give (250+99)/100 = 3 lines. Before layout the column width is 0, so it is estimated from
	 * the dialog width.
	 */
	private int getTextWidth(float textSize, String text) {
		Rect bounds = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), bounds);
		int columnWidth = dialog.gridView.getColumnWidth();
		if (columnWidth == 0) {
			columnWidth = (int)(((float)dialog.getDialogWidth() / (float)dialog.actualNumOfColumns) + 1);
		}
		return (bounds.width() + columnWidth - 1) / columnWidth;
	}
	
	private void fillHolder(View row, ViewHolder holder, int position) {
		FileSelectDialogBuilder.FileRow item = getItem(position);
		// The back row shows only its icon when one is set.
		if (item.type == FileSelectDialogBuilder.FileRow.BACK && item.iconId > 0) {
			holder.tv.setText("");
		}
		else {
			holder.tv.setText(item.getNameToShow());
		}
		holder.tv.setTextColor(item.textColor);
		holder.tv.setSelected(item.selection);
		int maxLines = getMaxLinesFor(holder.tv.getTextSize(), position, item.name);
		holder.tv.setLines(maxLines);
		Drawable drawable = item.iconId == -1 ? null : ctx.getResources().getDrawable(item.iconId);
		setDrawableForTextView(drawable, holder.tv);
		// Only image rows queue a thumbnail. The generic icon set just before stays until
		// handleResult replaces it; the tag names the path the view shows now.
		holder.tv.setTag(item.isImage ? item.getFullPath() : null);
		if (item.isImage) {
			threadWorker.addToQueue(holder.tv, item.getFullPath());
		}
	}
	
	/**
	 * Several columns put the icon above the text; a single column puts it on the left. The bounds
	 * come from getThumbSize.
	 */
	private void setDrawableForTextView(Drawable drawable, TextView tv) {
		if (drawable != null) {
			int size = dialog.getThumbSize();
			drawable.setBounds(0, 0, size, size);
			if (dialog.actualNumOfColumns > 1) {
				tv.setCompoundDrawables(null, drawable, null, null);
				tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			}
			else {
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tv.setCompoundDrawables(drawable, null, null, null);
			}
		}
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		ctx.runOnUiThread(runnable);
	}

	@Override
	public Drawable processObject(String path) {
		// Builds the thumbnail for a path through the content resolver.
		return new BitmapDrawable(ctx.getResources(), Util.getThumbnail(path, ctx.getContentResolver()));
	}

	@Override
	public void handleResult(TextView view, String object, Drawable result) {
		// A view reused for another row in the meantime keeps its own icon.
		if (object.equals(view.getTag())) setDrawableForTextView(result, view);
	}

	@Override
	public long getSize(Drawable object) {
		// Estimated memory use at four bytes per pixel: a 96 by 96 thumbnail counts as 36864.
		return object.getIntrinsicHeight() * object.getIntrinsicWidth() * 4;
	}
	
	public void removeFromMemory(String path) {
		lru.removeFromCache(path);
	}

	@Override
	public boolean isStillNeeded(String object) {
		// Every queued path is treated as still wanted.
		return true;
	}
}
