/*
 * Holds a category row's label and icon views, tied to the category selector activity.
 */
package nl.bririlio.android.viva;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder {
   final CategorySelectorActivity activity;
   TextView label;
   ImageView icon;

   CategoryViewHolder(CategorySelectorActivity activity) {
      this.activity = activity;
   }
}
