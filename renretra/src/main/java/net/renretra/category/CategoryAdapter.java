/*
 * Renders each CategoryList as a row with an icon and a name. The activity clears and refills the
 * public items list directly and then calls notifyDataSetChanged. Because items is the same list
 * object the ArrayAdapter was built on, the count and rows follow those edits.
 */
package net.renretra.category;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.renretra.R;
import net.renretra.entities.category.CategoryList;
import net.renretra.entities.category.CategoryViewHolder;
import net.renretra.tools.ImageLoader;

public class CategoryAdapter extends ArrayAdapter<CategoryList>{

	/**
	 * The same list object passed to super, so the activity's changes to it are what the adapter
	 * displays.
	 */
	public ArrayList<CategoryList> items;
	private LayoutInflater mInflater;

	public CategoryAdapter(Context context, int category_row,
			ArrayList<CategoryList> mCategories) {
		super(context,category_row, mCategories);
		this.items = mCategories;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryList o = items.get(position);
		CategoryViewHolder holder=new CategoryViewHolder();

		// A fresh row is inflated on every call. convertView is ignored and the tagged holder is
		// not read back.
		View v = mInflater.inflate(R.layout.category_row, null);

		holder.Image=(ImageView)v.findViewById(R.id.img_category);
		holder.Title=(TextView)v.findViewById(R.id.tv_category_name);
		v.setTag(holder);

		// The icon is loaded only when the item has a file name. Otherwise the image view keeps
		// its layout default.
		if(o.IconFileName != null){
        	ImageLoader.getInstance().load(holder.Image, o.IconFileName, true);
		}
		
		holder.Title.setText(o.CatName);
		holder.Title.setTextColor(Color.BLACK);
		
		return v;
	}
}
