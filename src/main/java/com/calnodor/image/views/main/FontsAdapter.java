/*
 * Fills a list with font names, one per built-in single-text row, with each name shown in the
 * typeface that the FontProvider returns for it. Rows are reused through a holder stored in each
 * view's tag.
 */
package com.calnodor.image.views.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnodor.image.uptechteam.utils.FontProvider;

import java.util.List;

public class FontsAdapter extends ArrayAdapter<String> {

	private final LayoutInflater inflater;

	private final FontProvider fontProvider;

	public FontsAdapter(Context context, List<String> items, FontProvider fontProvider) {
		super(context, 0, items);

		inflater = LayoutInflater.from(context);
		this.fontProvider = fontProvider;
	}

	@NonNull
	@Override public View getView(int i, View view, @NonNull ViewGroup viewGroup) {
		ViewHolder holder;

		// A new row is inflated and tagged with its holder only when the list offers no recycled
		// view; a recycled view already carries its holder.
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String font = getItem(i);
		// The typeface is set on every bind, because a recycled row may still show the previous
		// font.
		holder.textView.setTypeface(fontProvider.getTypeface(font));
		holder.textView.setText(font);

		return view;
	}

	private static class ViewHolder {

		TextView textView;

		ViewHolder(View view) {
			textView = view.findViewById(android.R.id.text1);
		}
	}
}
