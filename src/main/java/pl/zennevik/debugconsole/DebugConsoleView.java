/*
 * RelativeLayout that inflates debug_console_view into itself from every constructor, so it can be
 * placed directly in XML; DebugConsole later looks up its debugConsoleButton and debugConsoleText
 * children.
 */
package pl.zennevik.debugconsole;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import pl.zennevik.util.R;

public class DebugConsoleView extends RelativeLayout {

	LayoutInflater mInflater;

	public DebugConsoleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	public DebugConsoleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	public DebugConsoleView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	/**
	 * Calling this again attaches a second copy of the layout.
	 */
	public void initView() {
			mInflater.inflate(R.layout.debug_console_view, this, true);
	}

}
