/*
 * Vertical index strip that draws its section labels evenly down its height. Touching or dragging
 * picks the label under the finger, shows it in an optional header TextView, and scrolls the
 * attached ListView to that section through its CountryListAdapter. A pressed background is
 * applied on touch down and cleared when the gesture ends. Callers supply the sections, header and
 * list; refresh redraws.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.resources.StyleManager;
import app.resources.style.StyleItem;
import account.ui.res.ColorRes;
import account.ui.res.CountryListAdapter;
import account.ui.res.DrawableIds;
import ui.skin.SkinUtils;

public class Sidebar extends View {

	private List<String> sections = new ArrayList<String>();
	private Paint textPaint;
	/**
	 * Half the sum of the font's top and bottom: the offset from the baseline to the text's
	 * vertical centre. onDraw subtracts it to centre each label in its slot.
	 */
	private float textBaseline;
	/**
	 * Computed only in onDraw, so it is 0 until the first draw.
	 */
	private float sectionHeight;

	private TextView headerView;
	private ListView listView;

	private Context context;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	/**
	 * Integer-divides y by the slot height and clamps the result to [0, size-1]. With 10px slots
	 * and 26 sections, y=35 gives 3, y=-5 gives 0 and y=300 gives 30, clamped to 25.
	 */
	private int indexForY(float pos) {
		int index = (int) (pos / sectionHeight);
		if (index < 0) {
			index = 0;
		}
		if (index > sections.size() - 1) {
			index = sections.size() - 1;
		}
		return index;
	}

	private void showHeaderText(String letter) {
		if (headerView != null) {
			headerView.setText(letter);
			headerView.setVisibility(VISIBLE);
		}
	}

	private void hideHeaderText() {
		if (headerView != null) {
			headerView.setVisibility(INVISIBLE);
		}
	}

	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(SkinUtils.getColor(getContext(), ColorRes.qihoo_accounts_country_slide_bar_txt_color));
		textPaint.setTextAlign(Paint.Align.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		// A 10dp size rounded to whole pixels: density 3 gives 30.5, truncated to 30.
		textPaint.setTextSize((int) (10 * density + 0.5f));
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		textBaseline = (fm.bottom + fm.top) / 2.0f;
	}

	private void setHeaderTextAndscroll(MotionEvent event) {
		if (listView == null) {
			return;
		}
		// Without this guard, an empty list would make indexForY return -1 and get() would throw.
		if ((sections == null) || (sections.size() <= 0)) {
			return;
		}
		String letter = sections.get(indexForY(event.getY()));

		showHeaderText(letter);

		CountryListAdapter adapter = (CountryListAdapter) listView.getAdapter();
		String[] items = (String[]) adapter.getSections();
		try {
			// Scans the adapter's sections from the end and scrolls to the first match found. Any
			// exception during the lookup is swallowed, leaving the list where it was.
			for (int i = items.length - 1; i > -1; i--) {
				if (items[i].equals(letter)) {
					int position = adapter.getPositionForSection(i);
					listView.setSelection(position);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/* Public Methods */

	public void refresh() {
		// postInvalidate queues a redraw and can be called from a non-UI thread.
		this.postInvalidate();
	}

	/* Override Methods */

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw section text
		if ((sections != null) && (sections.size() > 0)) {
			int x = this.getWidth() / 2;
			// The height is divided as ints before it becomes a float. A 250px strip with 26
			// sections gets 9px slots, leaving 16px unused at the bottom.
			sectionHeight = this.getHeight() / sections.size();

			for (int i = sections.size() - 1; i > -1; i--) {
				String section = sections.get(i);
				// Centre of slot i, shifted by the baseline offset so the glyphs sit vertically
				// centred.
				float y = sectionHeight * i + sectionHeight / 2 - textBaseline;
				canvas.drawText(section, x, y, textPaint);
			}

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setHeaderTextAndscroll(event);
			// Uses the skin's pressed background when the style manager has one, otherwise the
			// built-in drawable.
			StyleItem style = StyleManager.getInstance().getStyle(context, DrawableIds.qihoo_accounts_sidebar_background_pressed);
			if (style == null || style.isEmpty()) {
				setBackgroundResource(DrawableIds.qihoo_accounts_sidebar_background_pressed);
			} else {
				SkinUtils.applyBackground(getContext(), this, style.getId());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderTextAndscroll(event);
			return true;
		case MotionEvent.ACTION_CANCEL:
		// Returning true for down, move, up and cancel keeps the whole gesture coming to this
		// view.
		case MotionEvent.ACTION_UP:
			hideHeaderText();
			setBackgroundColor(Color.TRANSPARENT);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public void setHeader(TextView header) {
		this.headerView = header;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setSections(List<String> sections) {
		// The list is stored as given and no redraw is triggered; call refresh after changing it.
		this.sections = sections;
	}

}
