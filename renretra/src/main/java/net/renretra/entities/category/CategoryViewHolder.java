/*
 * Holds references to one category row's image view and title view.
 */
package net.renretra.entities.category;

import android.widget.ImageView;
import android.widget.TextView;

public class CategoryViewHolder {
    public ImageView Image;
    public TextView Title;
}
