/*
 * Binds the activity's article list to list rows of two types. Type 0 is an article row; type 1 is
 * a trailing loader row that asks the store for more data whenever it is shown. Article rows are
 * recycled through a ViewHolder kept in the view's tag and reset before binding. A featured image
 * is decoded from the image loader's disc cache into the activity's pageCache when the file
 * exists; otherwise it is loaded asynchronously.
 */
package nl.bririlio.android.viva;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import nl.bririlio.android.viva.category.Article;
import nl.bririlio.android.viva.common.DisplayUtils;

class ArticleListAdapter extends BaseAdapter {
   final MainActivity activity;

   ArticleListAdapter(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public int getCount() {
      // Example: 20 articles with more data available give 21 rows, with the loader at index 20.
      // An empty list gives 0 rows, so no loader appears and no load is triggered from here.
      int size = this.activity.articles.size();
      int count = size;
      if(size != 0) {
         if(!this.activity.articleStore.isNoMoreDataAvailable) {
            count = size + 1;
         }
      }

      return count;
   }

   @Override
   public Object getItem(int position) {
      return this.activity.articles.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public int getItemViewType(int position) {
      int viewType;
      // The loader type is chosen by comparing with the store's article count. It only lines up
      // with the extra row from getCount while that count equals the activity's articles size.
      if(position == this.activity.articleStore.getArticleCount()) {
         viewType = 1;
      } else {
         viewType = 0;
      }

      return viewType;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      LayoutInflater inflater = this.activity.getLayoutInflater();
      if(this.getItemViewType(position) == 0) {
         ViewHolder holder;
         if(convertView == null) {
            convertView = inflater.inflate(R.layout.article_list_item, parent, false);
            holder = new ViewHolder(this);
            holder.category = (TextView)convertView.findViewById(R.id.tvCategory);
            holder.middleDot = (TextView)convertView.findViewById(R.id.tvMiddleDot);
            holder.title = (TextView)convertView.findViewById(R.id.tvTitle);
            holder.time = (TextView)convertView.findViewById(R.id.tvTime);
            holder.author = (TextView)convertView.findViewById(R.id.tvAuthor);
            holder.avatar = (ImageView)convertView.findViewById(R.id.ivAvatar);
            holder.avatarOverlay = (ImageView)convertView.findViewById(R.id.ivAvatarOverlay);
            holder.background = (ImageView)convertView.findViewById(R.id.ivArticleBackground);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder)convertView.getTag();
            // A recycled view without a holder is returned as it is, without binding.
            if(holder == null) {
               return convertView;
            }

            // Recycled rows may still hold another article's images, a hidden category or an
            // opened article's dimming, so they are reset before binding.
            holder.avatar.setImageResource(android.R.color.transparent);
            holder.avatarOverlay.setImageResource(android.R.color.transparent);
            holder.background.setImageResource(android.R.color.transparent);
            holder.category.setVisibility(View.VISIBLE);
            holder.middleDot.setVisibility(View.VISIBLE);
            holder.title.setAlpha(1F);
            holder.author.setAlpha(1F);
            holder.middleDot.setAlpha(1F);
            holder.time.setAlpha(1F);
         }

         // Guards the loader index and any position past the current list.
         if(position < this.activity.articles.size()) {
            Article article = this.activity.articles.get(position);
            if(article != null) {
               if(article.categories != null) {
                  holder.category.setText(Html.fromHtml(article.categories));
               } else {
                  holder.category.setVisibility(View.GONE);
                  holder.middleDot.setVisibility(View.GONE);
               }

               holder.title.setText(Html.fromHtml(article.title));
               holder.author.setText(article.authors);
               ImageLoader imageLoader = ((VivaApp)this.activity.getApplication()).getImageLoader();
               holder.time.setText(article.getDateString());
               if(article.featuredImageUrl != null) {
                  File cachedFile = imageLoader.getDiscCache().get(article.featuredImageUrl);
                  // Only an existing cached file is decoded synchronously.
                  if(cachedFile.exists()) {
                     // Decode the cached image at a third of the screen size
                     int[] screenSize = DisplayUtils.getScreenSize(this.activity.getApplicationContext());
                     // The target is a third of each screen dimension, so a 1080x1920 screen
                     // decodes to about 360x640. The bitmap is stored in pageCache under the image
                     // URL and read back from there.
                     this.activity.pageCache.put(article.featuredImageUrl, DisplayUtils.decodeSampledBitmap(this.activity.getApplicationContext(), cachedFile, screenSize[0] / 3, screenSize[1] / 3));
                     holder.background.setImageBitmap(this.activity.pageCache.get(article.featuredImageUrl));
                  } else {
                     // The image goes to the row's background view; ImageCacheListener receives
                     // the load callbacks.
                     imageLoader.displayImage(article.featuredImageUrl, (ImageView)convertView.findViewById(R.id.ivArticleBackground), null, new ImageCacheListener(this));
                  }
               }

               // Opened articles are shown at half opacity. The earlier reset restores full
               // opacity for rows that are reused.
               if(article.getAlreadyOpened()) {
                  holder.title.setAlpha(0.5F);
                  holder.author.setAlpha(0.5F);
                  holder.middleDot.setAlpha(0.5F);
                  holder.time.setAlpha(0.5F);
               }
            }
         }
      } else {
         if(convertView == null) {
            convertView = inflater.inflate(R.layout.article_list_item_loader, parent, false);
         }

         // Runs on every bind of the loader row, so scrolling back to it can request more data
         // again.
         this.activity.articleStore.loadMoreData();
      }

      return convertView;
   }

   @Override
   public int getViewTypeCount() {
      // Must match the values returned by getItemViewType, 0 and 1, or view recycling would mix
      // row layouts.
      return 2;
   }
}
