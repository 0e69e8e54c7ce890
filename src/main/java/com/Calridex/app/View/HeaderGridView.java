/*
 * Shows header rows before the adapter's items by wrapping the adapter. When headers exist,
 * setAdapter places a HeaderAdapter in front of the caller's adapter. That adapter counts
 * numColumns cells per header and returns the HeaderRow in each header's first cell and
 * FillerViews in the rest. It then shifts all later positions into the caller's adapter. Every
 * position calculation depends on getColumns, which reads the column count kept by setNumColumns.
 */
package com.Calridex.app.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView with header views above the items. Each header takes a whole row: it sits in the
 * row's first cell, drawn across the grid's width, and the other cells of that row are empty.
 * Item positions therefore start after numColumns cells per header; header cells are not
 * enabled, so they never reach the item click listener.
 */
public class HeaderGridView extends GridView {
	/**
	 * Header rows in the order added; header i holds cells i*columns up to i*columns+columns-1.
	 */
	private ArrayList<HeaderRow> headers = new ArrayList<HeaderRow>();
	/**
	 * Columns asked for (android:numColumns or setNumColumns). No initializer: GridView's
	 * constructor already sets it through setNumColumns.
	 */
	private int requestedColumns;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds a header row. Call before setAdapter.
	 */
	public void addHeaderView(View v) {
		HeaderRow row = new HeaderRow(getContext());
		row.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		headers.add(row);
	}

	/**
	 * Sets the adapter, wrapped so that the header rows come first.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter != null && headers.size() > 0) {
			super.setAdapter(new HeaderAdapter(adapter));
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Kept here because the header cell arithmetic needs the requested count.
		requestedColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	private int getColumns() {
		// Values below 1, such as AUTO_FIT, are counted as one column, so each header then takes a
		// single cell and gets no fillers.
		return requestedColumns > 0 ? requestedColumns : 1;
	}

	/**
	 * Holds a header; measures itself at the grid's full inner width instead of one column.
	 */
	private class HeaderRow extends FrameLayout {
		public HeaderRow(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Inner width is the grid's measured width less its side padding. Before the grid has
			// a size this is 0 or less, and the row then measures with the spec it was given.
			int width = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
			if (width > 0) {
				// EXACTLY makes the header span every column instead of one cell.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Empty cell beside a header, as tall as the header so the row keeps the header's height.
	 */
	private class FillerView extends View {
		private HeaderRow row;

		public FillerView(Context context, HeaderRow row) {
			super(context);
			this.row = row;
			// Invisible still takes its space, so the cell stays blank while the row keeps its
			// layout.
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Width comes from the cell; height copies the header's, so a 120 px header makes its
			// fillers 120 px tall.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), row.getMeasuredHeight());
		}
	}

	private class HeaderAdapter implements ListAdapter {
		private ListAdapter adapter;

		public HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		private int getHeaderCells() {
			// For example, 2 headers in a 3-column grid take 6 cells.
			return headers.size() * getColumns();
		}

		@Override
		public int getCount() {
			// With 2 headers, 3 columns and 10 items the grid has 6 + 10 = 16 cells.
			return getHeaderCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int cells = getHeaderCells();
			// Header cells carry no item; item 0 sits at position cells.
			return position < cells ? null : adapter.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = getHeaderCells();
			return position < cells ? -1 : adapter.getItemId(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = getHeaderCells();
			if (position < cells) {
				// Position 4 with 3 columns: row 4 / 3 = 1, and 4 % 3 = 1 is not 0, so header 1
				// gets a filler.
				HeaderRow row = headers.get(position / getColumns());
				if (position % getColumns() == 0) {
					return row;
				}
				return new FillerView(parent.getContext(), row);
			}
			// Item positions shift back: position 7 with 6 header cells asks the adapter for item
			// 1.
			return adapter.getView(position - cells, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			int cells = getHeaderCells();
			// header and filler cells are never recycled into item cells
			return position < cells ? AdapterView.ITEM_VIEW_TYPE_IGNORE
					: adapter.getItemViewType(position - cells);
		}

		@Override
		public int getViewTypeCount() {
			// IGNORE is not counted as a view type, so the wrapped adapter's count stands.
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			// Header cells count too, so a grid with headers is never empty, even with no items.
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False makes the grid ask isEnabled per position, which keeps header cells from being
			// clicked.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = getHeaderCells();
			return position >= cells && adapter.isEnabled(position - cells);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its change notices refresh the grid
			// and the offsets are computed again on the next call.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
