/*
 * Backs a sliding menu list of categories with a live, case-insensitive prefix filter and one
 * highlighted selection. getView binds each row's title and id tag, paints the selected category's
 * row, and installs a click handler. When the network is up, that handler records the new
 * selection, starts fetching the first page of the category's posts and updates the hosting
 * activity. The filter replaces the shown list in publishResults, and resetData puts back the list
 * given to the constructor. Clicks cast the context to MainActivity, so the adapter must be built
 * with one.
 */
package com.valneren.jang.ennasb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneren.jang.ennasb.MainActivity;
import com.valneren.jang.ennasb.R;
import com.valneren.jang.ennasb.cmn.Category;
import com.valneren.jang.ennasb.network.NetworkManager;
import com.valneren.jang.ennasb.offline.ManagerOffline;
import com.valneren.jang.ennasb.wordpress.FetchRecentPostsByCategory;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private List<Category> mCategories;
    private List<Category> mCategoriesOriginal;
    /**
     * Id of the highlighted category; any row whose category id equals it gets the selected
     * background.
     */
    private int mSelectedCategoryId;
    private EditText mSearchText;

    public int getSelectedCategoryId() {
        return mSelectedCategoryId;
    }

    public void setSelectedCategoryId(int selectedCategoryId) {
        this.mSelectedCategoryId = selectedCategoryId;
    }

    public SlidingMenuAdapter (Context context, ArrayList<Category> categories, EditText searchText) {
        this.mContext = context;
        mCategories = categories;
        // Both fields start as the same list; filtering assigns a new list to mCategories only, so
        // mCategoriesOriginal keeps the constructor's list for resetData.
        mCategoriesOriginal = categories;
        this.mSearchText = searchText;
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Swaps in the result list and redraws, and getCount and getView then read it, so
                // "sp" over Sports, News and Spain leaves two rows.
                mCategories = (List<Category>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns the current list unchanged, so clearing the
                // search does not by itself bring back rows filtered out earlier.
                if ((constraint != null && constraint.length() != 0)) {
                    List<Category> filteredCategories = new ArrayList<Category>();

                    // Matching runs over the list currently shown, not over the constructor's
                    // list.
                    for (Category c : mCategories) {
                        // Both sides are upper-cased, so "sp" matches "Sports" and "SPAIN" but not
                        // "eSports".
                        if (c.getTitle().toUpperCase()
                                .startsWith(constraint.toString().toUpperCase())) {
                            filteredCategories.add(c);
                        }
                    }

                    results.values = filteredCategories;
                    results.count = filteredCategories.size();

                } else {
                    results.values = mCategories;
                    results.count = mCategories.size();
                }
                return results;
            }
        };
    }

    public LayoutInflater getInflater() {
        return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current list, so the same category can get a different id after
        // filtering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            convertView = getInflater().inflate(R.layout.sliding_menu_cell, null);
        }
        TextView tv = (TextView)convertView.findViewById(R.id.category_text);
        tv.setText(mCategories.get(position).getTitle());
        // The category id rides on the text view's tag and is read back on click to rebuild the
        // Category.
        tv.setTag(mCategories.get(position).getId());
        tv.setSelected(true);
        // A new listener is set on every bind so it captures this row's position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only when the clicked view is a RelativeLayout, the view the handler
                // then searches for category_text.
                if(v instanceof RelativeLayout) {
                    if(NetworkManager.isNetworkConnected(mContext)) {
                        TextView tv = (TextView) v.findViewById(R.id.category_text);
                        Category selectedCategory = new Category((Integer) tv.getTag(), tv.getText().toString());
                        // The selection is recorded before notifyDataSetChanged so the redraw
                        // moves the highlight to this row.
                        setSelectedCategoryId(mCategories.get(position).getId());
                        notifyDataSetChanged();
                        // Starts loading page 1 of the chosen category; the activity's page number
                        // is then reset to 1 to match.
                        new FetchRecentPostsByCategory((MainActivity) mContext, selectedCategory, 1).execute();
                        ((MainActivity) mContext).closeLeftMenu();
                        ((MainActivity) mContext).setPageNumber(1);
                        ((MainActivity) mContext).setCategory(selectedCategory);
                        // Clears the search field once a category has been chosen.
                        mSearchText.setText("");
                    } else {
                        // Without a connection nothing is selected or fetched; an error screen is
                        // opened instead.
                        ManagerOffline.loadErrorActivity(mContext);
                    }
                }


            }
        });
        // The background is set in both branches because a recycled row may still carry the
        // highlight from another position.
        if (getSelectedCategoryId() == mCategories.get(position).getId()) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.slider_menu_selected));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged itself, so the restored list shows only after a later
     * redraw.
     */
    public void resetData() {
        mCategories = mCategoriesOriginal;
    }
}
