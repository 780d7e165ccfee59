/*
 * Builds the rows of the category list from activity.categories, each with a title and an icon. An
 * image value starting with http is loaded in one of two ways. If the image loader's disc cache
 * already holds the file, it is decoded at a third of the screen size and stored in
 * activity.cache. Otherwise it goes to the image loader, with a CategoryImageListener that adds
 * the loaded bitmap to that cache. Any other image value is opened as an asset path. Rows are
 * reused through a CategoryViewHolder kept in the view's tag.
 */
package nl.bririlio.android.viva;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;

import nl.bririlio.android.viva.category.Category;
import nl.bririlio.android.viva.common.DisplayUtils;

class CategoryAdapter extends BaseAdapter {
    final CategorySelectorActivity activity;

    CategoryAdapter(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the categories list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only freshly inflated views get a holder. A recycled view already carries one in its
        // tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.category_item, parent, false);

            // The row height is forced from the category_list_item_height dimension, replacing the
            // layout params set by inflation.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, activity.getResources()
                            .getDimensionPixelSize(
                                    R.dimen.category_list_item_height));
            convertView.setLayoutParams(params);

            CategoryViewHolder vh = new CategoryViewHolder(activity);
            vh.icon = (ImageView) convertView.findViewById(
                    R.id.category_image);
            vh.label = (TextView) convertView.findViewById(
                    R.id.category_title);
            convertView.setTag(vh);
        }
        CategoryViewHolder vh = (CategoryViewHolder) convertView.getTag();

        Category category = activity.categories.get(position);
        // A recycled row is cleared and its pending load is cancelled before binding. This keeps
        // an image started for an earlier position from landing in this row.
        vh.icon.setImageResource(android.R.color.transparent);
        activity.imageLoader.cancelDisplayTask(vh.icon);
        // A category without an image keeps the transparent placeholder.
        if (category.image != null) {
            String imageUrl = category.image;
            if (imageUrl.startsWith("http")) {
                File imageAsFile = activity.imageLoader.getDiscCache().get(
                        imageUrl);
                // A file already in the disc cache is decoded synchronously on this thread. For
                // example, a 1080 by 1920 screen gives a target of 360 by 640.
                if (imageAsFile.exists()) {
                    int[] dim = DisplayUtils.getScreenSize(activity
                            .getApplicationContext());

                    int thw = dim[0] / 3;
                    int thh = dim[1] / 3;
                    Bitmap bitmap = DisplayUtils.decodeSampledBitmap(
                            activity.getApplicationContext(), imageAsFile,
                            thw, thh);

                    activity.cache.put(imageUrl, bitmap);
                    vh.icon.setImageBitmap(activity.cache.get(imageUrl));
                } else {
                    // When the file is not downloaded yet, the loader displays it asynchronously
                    // and the listener caches the result.
                    activity.imageLoader.displayImage(imageUrl, vh.icon, null,
                            new CategoryImageListener(this));
                }
            } else {
                // Load the image from the assets
                try {
                    // Values not starting with http are treated as asset paths. Any failure to
                    // open or decode leaves the row without an icon.
                    AssetManager assets = activity.getAssets();
                    InputStream stream = assets.open(
                            imageUrl);
                    Drawable drawable = Drawable.createFromStream(
                            stream, "src");
                    stream.close();
                    vh.icon.setImageDrawable(drawable);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
        vh.label.setText(category.name);

        return convertView;
    }
}
