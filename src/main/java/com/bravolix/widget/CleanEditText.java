/*
 * An EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text. A tap that ends over that icon empties the field. A text watcher and the focus
 * callback both recompute whether the icon shows, and the watcher also reports each new length to
 * an optional listener.
 */
package com.bravolix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velriro.bravolix.R;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class CleanEditText extends EditText {

	/**
	 * Loaded once, with bounds set to its intrinsic size, because setCompoundDrawables needs
	 * drawables whose bounds are already set.
	 */
	private Drawable mClearDrawable;
	/**
	 * Optional; while null, length changes go unreported.
	 */
	private OnNumeberChange onNumeberChange;

	public CleanEditText(Context context) {
		this(context, null);
	}

	public CleanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.edit_clear);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") from a tap on the icon, so
				// clearing hides the icon and reports a length of 0.
				setClearIconVisible(hasFocus() && s.length() > 0);
				if (onNumeberChange != null) {
					onNumeberChange.onNumeberChange(CleanEditText.this, s.length());
				}
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Losing focus hides the icon even when there is text, so a field without focus cannot be
		// cleared by a tap.
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable. The tap must end between the plain right padding and the
		// total right padding; e.g. width 300, total right padding 60 and right padding 10 give
		// 240 < x < 290.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			setText("");
		}
		// Handed on even after clearing, so the normal touch handling still runs.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	public void setOnNumeberChange(OnNumeberChange onNumeberChange) {
		this.onNumeberChange = onNumeberChange;
	}

	public interface OnNumeberChange {
		void onNumeberChange(View view, int numCount);
	}
}
