/*
 * Browses the external storage tree from a start directory and reports one path to the listener: a
 * chosen file, the current directory, or a new file name joined to the current directory. The
 * fluent setters configure the dialog before it is shown. One of setSelectFile, setSelectDirectory
 * or setCreateNewFile must be called before the view is built, because several methods switch on
 * dialogType. prepareToShow resets the current directory, and initView wires the views and builds
 * the first listing. Each tap on a row changes currentDirectory or the selection, then
 * addContentForPath rebuilds the sorted rows and pushes them into the adapter.
 */
package pl.zennevik.fileselector;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.zennevik.dialogblocks.DialogBlock;
import pl.zennevik.interfaces.FileSelectDialog;
import pl.zennevik.interfaces.OnFileSelectedListener;
import pl.zennevik.util.R;
import pl.zennevik.util.util.CustomDialog;
import pl.zennevik.util.util.Toaster;
import pl.zennevik.util.util.Util;

/**
 * Dialog for choosing a file, a directory or a name for a new file.
 */
public class FileSelectDialogBuilder extends CustomDialog implements FileSelectDialog {
	
	OnFileSelectedListener fileListener;
	/**
	 * Opaque code that is passed back unchanged with every onFileSelected call.
	 */
	int action;
	
	/**
	 * Only stored and read back by its accessors in the code here.
	 */
	boolean isSecuredEnabled;
	boolean showIcons = true;
	IconSize iconSize = IconSize.MEDIUM;
	/**
	 * When false, tapping a file in select-file mode reports it and closes at once, without using
	 * the select button.
	 */
	boolean needConfirmationForFile = true;
	boolean largeText = false;
	boolean needUniqueFile = false;
	/**
	 * Copied into currentDirectory on every show, so browsing always restarts here rather than
	 * where the last session ended.
	 */
	String startDirectory;
	/**
	 * Appended to the typed name in create mode; setCreateNewFile turns null into "".
	 */
	String extension;
	
	/**
	 * Upper bound for navigation: the back row is omitted and backAction does nothing while
	 * currentDirectory equals it.
	 */
	File rootDirectory;
	File currentDirectory;
	
	/**
	 * Rows of the current directory; indices match grid positions and selectedPosition.
	 */
	List<FileRow> files = new ArrayList<FileRow>();
	
	MimeFilter mimeFilter = new MimeFilter();
	
	EditText fileNameText;
	View selectButton;
	/**
	 * -1 means no file is selected; otherwise it is an index into files whose row has selection
	 * set.
	 */
	int selectedPosition = -1;
	
	int landscapeNumOfColumns = 2;
	int portraitNumOfColumns = 2;
	/**
	 * Column count for the current orientation, copied from one of the two fields above by
	 * setNumOfColumns.
	 */
	int actualNumOfColumns = 2;
	/**
	 * Upper limit on text lines per cell, applied by the adapter.
	 */
	int maxLines = 2;
	
	FileSelectListAdapter listAdapter;
	DialogType dialogType;
	GridView gridView;

	public FileSelectDialogBuilder(Activity ctx, OnFileSelectedListener fileListener) {
		super(ctx);
		this.ctx = ctx;
		this.fileListener = fileListener;
		setDirectories();
	}
	
	private void setDirectories() {
		// Root and current directory both start at external storage until setRootDirectory or
		// setStartDirectory change them.
		this.rootDirectory = Environment.getExternalStorageDirectory();
		this.currentDirectory = Environment.getExternalStorageDirectory();
		startDirectory = currentDirectory.getAbsolutePath();
	}

	@Override
	public int getLayoutId() {
		return R.layout.file_select_dialog_layout;
	}

	@Override
	public void prepareToShow() {
		currentDirectory = new File(startDirectory);
	}
	
	/**
	 * Asks a yes/no question and reports the file only on a positive YES_NO answer. On a negative
	 * answer the file dialog stays open.
	 */
	protected void showOverwriteDialog(final File file) {
		DialogBlock.DialogBlockListener listener = new DialogBlock.DialogBlockListener() {
			@Override
			public int onValueReturned(boolean result, String stringValue, DialogBlock.BlockAction action, int id) {
				// The chain's closing BLOCKS_FINISHED call also comes with true, after either answer.
				if (result && action == DialogBlock.BlockAction.YES_NO) {
					fileListener.onFileSelected(file.getAbsolutePath(), FileSelectDialogBuilder.this.action, false);
					FileSelectDialogBuilder.this.dismiss();
				}
				return 0;
			}
		};
		
		new DialogBlock.Builder(ctx).addBlock(
				new DialogBlock(listener, DialogBlock.BlockAction.YES_NO, 0, false).setCustomTitle(ctx, R.string.fileSelectDialog_overwrite)).start();
	}
	
	private void prepareButtons() {
		Util.setBackgroundDrawable(ctx, colorBase.getSelector(true), selectButton);
		Util.setBackgroundDrawable(ctx, colorBase.getSelector(true), cancelButton);
	}
	
	/**
	 * Both orientations reuse setNumOfColumns, which picks the count from isLandscape.
	 */
	@Override
	protected void setLandscape() { 
		setNumOfColumns();
	}

	@Override
	protected void setPortrait() {
		setNumOfColumns();
	}

	@Override
	protected void initView() {
		// Buttons are found before manageSelectButton touches them. The adapter exists before
		// addContentForPath fills it, and gridView is still null during that first fill, so no
		// scroll reset happens then.
		initSelectButton();
		initCancelButton();
		manageSelectButton();
		setFileNameView();

		initTitle();
		setTitle();
		listAdapter = new FileSelectListAdapter(this, ctx);
		addContentForPath();
		
		gridView = (GridView) findViewById(R.id.file_select_grid);
		gridView.setAdapter(listAdapter);
		gridView.setNumColumns(actualNumOfColumns);
		gridView.setOnItemClickListener(listListener);
		prepareButtons();
	}
	
	private void initTitle() {
		titleText = (TextView) findViewById(R.id.file_select_title);
		titleText.setTextColor(colorBase.getText());
		Util.setBackgroundDrawable(ctx, colorBase.getSelector(true), titleText);	
	}
	
	private void initSelectButton() {
		selectButton = findViewById(R.id.file_select_select);
		selectButton.setOnClickListener(selectListener);
		((TextView) selectButton).setTextColor(colorBase.getText());
	}
	
	private void setFileNameView() {
		fileNameText = (EditText) findViewById(R.id.file_select_fileName);
		fileNameText.setVisibility(dialogType == DialogType.CREATE_NEW_FILE ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Select-file mode enables the button only while a file is selected. Create mode always
	 * enables it, and select-directory mode leaves it as it is.
	 */
	private void manageSelectButton() {
		switch (dialogType) {
		case SELECT_FILE:
			if (selectedPosition < 0) {
				disableSelectButton();
			}
			else {
				enableSelectButton();
			}
			break;
		case CREATE_NEW_FILE:
			enableSelectButton();
		default:
			break;
		}
	}
	
	public void setTitle() { 
		int title = 0;
		switch (dialogType) {
		case SELECT_FILE: title = R.string.fileSelectDialog_chooseFile; break;
		case CREATE_NEW_FILE: title = R.string.fileSelectDialog_createNewFile; break;
		case SELECT_DIRECTORY: title = R.string.fileSelectDialog_chooseDirectory; break;
		}
		titleText.setText(title);
	}
	
	/**
	 * Select-file mode relies on selectedPosition being valid, which holds because the button is
	 * disabled while it is -1. In create mode the name "notes" with extension ".txt" gives
	 * currentDirectory/notes.txt. An existing file is either refused with a toast or sent to the
	 * overwrite question, and both paths return without dismissing. For a new file only the parent
	 * directories are created, not the file itself.
	 */
	private View.OnClickListener selectListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (dialogType) {
			case SELECT_FILE:
				fileListener.onFileSelected(files.get(selectedPosition).getFullPath(), action, false); break;
			case SELECT_DIRECTORY: 
				// The trailing true marks the result as a directory; both file paths pass false.
				fileListener.onFileSelected(currentDirectory.getAbsolutePath(), action, true); break;
			case CREATE_NEW_FILE: 
				String filename = fileNameText.getText().toString();
				if (filename.length() == 0) {
					Toaster.toast(ctx, R.string.fileSelectDialogError_insertName);
					return;
				}
				File file = new File(currentDirectory, filename + extension);
				if (file.exists()) {
					if (needUniqueFile) {
						Toaster.toast(ctx, R.string.fileSelectDialogError_alreadyExists);
					}
					else {
						showOverwriteDialog(file);
					}
					return;
				}
				else {
					file.getParentFile().mkdirs();
					fileListener.onFileSelected(file.getAbsolutePath(), action, false);
				}
			}
			dismiss();
		}
	};
	
	/**
	 * Rebuilds files for currentDirectory. A back row is added when a parent exists, the directory
	 * passes the mode's access check, and it is not the root.
	 */
	private void addContentForPath() {
		files.clear();
		manageSelectButton();
		if (currentDirectory.getParentFile() != null && isParentEnabled()) {
			if (isBackPossible()) {
				files.add(new FileRow(ctx.getString(R.string.fileSelectDialog_back), FileRow.BACK));
			}
		}
		
		// listFiles returns null when the directory cannot be listed. It is tried twice, and a
		// second null ends the rebuild before the adapter is updated.
		File[] temp = currentDirectory.listFiles();
		if (temp == null) {
			temp = currentDirectory.listFiles();
			if (temp == null) {
				return;
			}
		}
		for (File file : temp) {
			// Hidden and unreadable entries are skipped; the mime filter applies to plain files
			// only, never to directories.
			if (file.isHidden() || !file.canRead()) {
				continue;
			}
			if (file.isDirectory()) {
				files.add(new FileRow(file.getName(), FileRow.DIRECTORY));
			}
			else {
				if (mimeFilter.hasProperMimeType(file)) {
					files.add(new FileRow(file.getName(), FileRow.FILE));
				}
			}
		}
		// Sorting puts the back row first, then directories, then files, each group ordered by
		// name without case.
		Collections.sort(files, fileComparator);
		listAdapter.setData(files);
		listAdapter.notifyDataSetChanged();
		if (gridView != null) {
			gridView.scrollTo(0, 0);
		}
	}
	
	private void enableSelectButton() {
		selectButton.setClickable(true);
		selectButton.setEnabled(true);
	}
	
	private void disableSelectButton() {
		selectButton.setClickable(false);
		selectButton.setEnabled(false);
	}
	
	/**
	 * Select-file mode needs a readable directory; directory and create modes need a writable one.
	 */
	private boolean isParentEnabled() {
		if (dialogType == DialogType.SELECT_FILE) {
			return currentDirectory.canRead();
		}
		else {
			return currentDirectory.canWrite();
		}
	}
	
	/**
	 * Rows are looked up by position in files, which matches the adapter data set by the last
	 * addContentForPath.
	 */
	final AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			switch (files.get(position).type) {
			// backAction already clears the selection and moves up; the list is rebuilt afterwards
			// so that it shows the parent directory.
			case FileRow.BACK: 
				backAction();
				selectedPosition = -1;
				addContentForPath();
				if (dialogType == DialogType.SELECT_FILE) {
					unselect();
				}
				restoreScroll();
				break;
			case FileRow.DIRECTORY: 
				// The new path is built from the row's plain name, not from the bold text shown
				// for directories.
				currentDirectory = new File(currentDirectory, files.get(position).name);
				selectedPosition = -1;
				addContentForPath();
				if (dialogType == DialogType.SELECT_FILE) {
					disableSelectButton();
				}
				break;
			case FileRow.FILE:
				if (dialogType == DialogType.SELECT_FILE) {
					// Tapping the selected file clears it; tapping another file moves the
					// selection there.
					if (selectedPosition == position) {
						unselect();
					}
					else if (selectedPosition >= 0){
						unselect();
						select(position);
					}
					else {
						select(position);
					}
				}
				else {
					// Fills the name field with the text before the first dot: "report.final.pdf"
					// becomes "report", while ".profile" has the dot at index 0 and stays whole.
					String text = files.get(position).name;
					int index = text.indexOf(".");
					if (index > 0) {
						text = text.substring(0, index);
					}
					fileNameText.setText(text);
				}
			}
		}
	};

	/**
	 * Does nothing when nothing is selected. Otherwise it clears the row flag, disables the
	 * button, redraws and resets the index.
	 */
	protected void unselect() {
		if (selectedPosition < 0) {
			return;
		}
		files.get(selectedPosition).setSelection(false);
		disableSelectButton();
		listAdapter.notifyDataSetChanged();
		selectedPosition = -1;
	}
	
	@Override
	public void dismiss() {
		selectedPosition = -1;
		super.dismiss();
	}
	
	/**
	 * Depending on needConfirmationForFile, this either reports the file and closes, or marks the
	 * row and waits for the select button.
	 */
	protected void select(int position) {
		if (!needConfirmationForFile()) {
			fileListener.onFileSelected(files.get(position).getFullPath(), action, false);
			dismiss();
		}
		else {
			selectedPosition = position;
			files.get(selectedPosition).setSelection(true);
			listAdapter.notifyDataSetChanged();
			enableSelectButton();
		}
	}
	
	/**
	 * Called after going back; empty here.
	 */
	protected void restoreScroll() {
	}
	
	/**
	 * Does nothing at the root. In select-file mode the selection is cleared before the directory
	 * changes, because the row indices will no longer apply.
	 */
	protected void backAction() {
		if (!isBackPossible()) {
			return;
		}
		if (dialogType == DialogType.SELECT_FILE) {
			unselect();
		}
		currentDirectory = currentDirectory.getParentFile();
		gridView.invalidate();
	}
	
	private boolean isBackPossible() {
		// File.equals compares pathnames, so a root given in another form of the same path does
		// not match.
		return !currentDirectory.equals(rootDirectory);
	}
	
	public boolean isSecuredEnabled() {
		return isSecuredEnabled;
	}
	
	@Override
	public FileSelectDialog setSecuredEnabled(boolean isSecuredEnabled) {
		this.isSecuredEnabled = isSecuredEnabled;
		return this;
	}
	
	public boolean isShowIcons() {
		return showIcons;
	}
	
	@Override
	public FileSelectDialog showIcons(boolean value) {
		this.showIcons = value;
		return this;
	}

	@Override
	public FileSelectDialog setIconSize(IconSize size) {
		this.iconSize = size;
		return this;
	}
	
	/**
	 * Returns currently selected number of columns (for actual orientation)
	 */
	public int getNumOfColumns() {
		return actualNumOfColumns;
	}
	
	/**
	 * Sets number of columns for currently selected orientation
	 */
	public FileSelectDialog setNumOfColumns() {
		// isLandscape comes from the base dialog. The grid is updated only once it exists, so
		// calls before initView just store the count.
		if (isLandscape) {
			actualNumOfColumns = landscapeNumOfColumns;
		}
		else {
			actualNumOfColumns = portraitNumOfColumns;	
		}
		if (gridView != null) {
			gridView.setNumColumns(actualNumOfColumns);
		}
		return this;
	}

	@Override
	public FileSelectDialog setNumOfColumns(int portrait, int landscape) {
		this.landscapeNumOfColumns = landscape;
		this.portraitNumOfColumns = portrait;
		setNumOfColumns();
		return this;
	}

	public boolean isSelectFile() {
		return dialogType == DialogType.SELECT_FILE;
	}
	
	@Override
	public FileSelectDialog setSelectFile() {
		this.dialogType = DialogType.SELECT_FILE;
		return this;
	}
	
	@Override
	public FileSelectDialog setSelectDirectory() {
		this.dialogType = DialogType.SELECT_DIRECTORY;
		return this;
	}

	@Override
	public FileSelectDialog setCreateNewFile(String extension) {
		this.dialogType = DialogType.CREATE_NEW_FILE;
		this.extension = extension == null ? "" : extension;
		return this;
	}
	
	public File getRootDirectory() {
		return rootDirectory;
	}
	
	@Override
	public FileSelectDialog setRootDirectory(String path) {
		this.rootDirectory = new File(path);
		return this;
	}
	
	public String getStartDirectory() {
		return startDirectory;
	}

	@Override
	public FileSelectDialog setStartDirectory(String startDirectory) {
		this.startDirectory = startDirectory;
		return this;
	}
	
	public boolean needConfirmationForFile() {
		return needConfirmationForFile;
	}
	
	@Override
	public FileSelectDialog needConfirmationForFile(boolean value) {
		this.needConfirmationForFile = value;
		return this;
	}
	
	public boolean isCloseOnOutside() {
		return isCloseOnOutside;
	}

	public int getThumbSize() {
		// With one column the width is split by three, as it is for three columns. For example, a
		// width of 900 gives 300 per cell for 1 or 3 columns and 450 for 2; iconSize.multiplier
		// then scales that value.
		int size = getDialogWidth() / (actualNumOfColumns == 1 ? 3 : actualNumOfColumns);
		return (int)(iconSize.multiplier * size);
	}
	
	public boolean isLargeText() {
		return largeText;
	}

	@Override
	public FileSelectDialog setLargeText(boolean value) {
		this.largeText = value;
		return this;
	}

	@Override
	public FileSelectDialog addAcceptedMimeType(String mimeType) {
		mimeFilter.add(mimeType);
		return this;
	}
	
	@Override
	public FileSelectDialog setColorBase(int color) {
		colorBase.setColorBase(color);
		return this;
	}

	@Override
	public FileSelectDialog setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		return this;
	}

	@Override
	public FileSelectDialog setAction(int action) {
		this.action = action;
		return this;
	}

	@Override
	public FileSelectDialog needUniqueFile(boolean unique) {
		this.needUniqueFile = unique;
		return this;
	}
	
	public StateListDrawable getColorSelector() {
		return colorBase.getSelector(false);
	}
	
	/**
	 * A row reads showIcons, ctx and currentDirectory from the enclosing dialog. Icons are fixed
	 * when the row is built, while the full path is computed on each call.
	 */
	class FileRow {
		/**
		 * The values also give the sort order used by fileComparator: back, then directory, then
		 * file.
		 */
		static final int BACK = 1;
		static final int DIRECTORY = 2;
		static final int FILE = 4;

		String name;
		Spanned nameToShow = null;
		int type;
		/**
		 * -1 means no icon; the adapter then sets no drawable.
		 */
		int iconId = -1;
		int textColor = Color.BLACK;
		boolean selection;
		boolean isImage;
		
		FileRow(String name, int type) {
			this.name = name;
			this.type = type;
			switch (type) {
			case BACK: 
				if (showIcons) {
					iconId = R.drawable.file_select_back;
				}
				break;
			case DIRECTORY:
				if (showIcons) {
					iconId = R.drawable.file_select_directory;
				}
				// Directory names are shown in bold through HTML markup.
				nameToShow = Html.fromHtml("<b>" + name + "</b>");
				break;
			case FILE:
				if (showIcons) {
					iconId = getIconForType();
				}
				textColor = Util.getColor(ctx, R.color.file_select_file_color);
				break;
			}
		}
		
		/**
		 * Marks image files through isImage, which makes the adapter queue a thumbnail load for
		 * them.
		 */
		private int getIconForType() {
			String mime = Util.getMimeType(name);
			if (mime != null && mime.contains(Util.IMAGE_MIME)) {
				isImage = true;
				return R.drawable.file_select_image;
			}
			else {
				return R.drawable.file_select_file;
			}
		}
		
		public CharSequence getNameToShow() {
			return nameToShow == null ? name : nameToShow;
		}
		
		/**
		 * Resolved against the current directory at call time, so it is correct only while the row
		 * belongs to the listing being shown.
		 */
		public String getFullPath() {
			return new File(currentDirectory, name).getAbsolutePath();
		}
		
		public boolean getSelection() {
			return selection;
		}
		
		public void setSelection(boolean value) {
			this.selection = value;
		}
	}
	
	enum DialogType {
		SELECT_FILE, SELECT_DIRECTORY, CREATE_NEW_FILE
	}
	
	/**
	 * Class that is used for filtering permitted mime types.
	 */
	public static class MimeFilter {
		static String IMAGE = "image";
		static String AUDIO = "audio";
		static String JPEG = "jpeg";
		
		List<String> mimeTypes = new ArrayList<String>();
		
		public MimeFilter() {
		}

		public void add(String mimeType) {
			mimeTypes.add(mimeType);
		}
		
		boolean hasProperMimeType(File file) {
			if (mimeTypes.size() == 0) {
				return true;
			}
			String mimeType = Util.getMimeType(file.getAbsolutePath());
			if (mimeType == null) {
				return false;
			}
			for (String mime : mimeTypes) {
				if (mimeType.contains(mime)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Orders first by type value, then by name without case; equal types never reach the later
	 * branches.
	 */
	static final Comparator<FileRow> fileComparator = new Comparator<FileRow>() {
		public int compare(FileRow one, FileRow two) {
			if (one.type == two.type ) {
				return one.name.compareToIgnoreCase(two.name);
			}
			else if (one.type < two.type) {
				 return -1;
			}
			else if (one.type > two.type) {
				return +1;
			}
			return 0;
		}
	};
}
