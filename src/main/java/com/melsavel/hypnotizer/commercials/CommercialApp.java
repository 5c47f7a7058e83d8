/*
 * Shows one randomly chosen banner image of an advertised app in a given ImageView, and opens the
 * app's link when the banner is tapped. show picks an image index, stores it through Settings so
 * the next call avoids repeating it, and starts a DownLoadImage task. That task fetches and
 * decodes the image off the main thread, then in onPostExecute either fills and reveals the view
 * or hides it. hide clears and hides the view and drops the imageView reference, which both the
 * outer object and the task check before using it.
 */
package com.melsavel.hypnotizer.commercials;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melsavel.hypnotizer.analytics.Analytics;
import com.melsavel.hypnotizer.data.Constants;
import com.melsavel.hypnotizer.data.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CommercialApp {
    /**
     * Image choices for this app; when empty, show does nothing and leaves the view as it was.
     */
    List<CommercialImage> images;
    private String appUrl;
    String name;
    Context context;
    /**
     * Set by show and cleared by hide; null means no view is owned, which both onPostExecute and
     * hide check.
     */
    ImageView imageView;

    public CommercialApp(String name, String link, ArrayList<CommercialImage> images, Context context) {
        this.context = context;
        appUrl = link;
        this.images = images;
        this.name = name;
    }

    /**
     * Settings.setContext must have run first, since the last-shown index is read and written
     * through its preferences. All commercials share one stored image index, so the avoided index
     * may come from another app's images.
     */
    public void show(ImageView holder) {
        if (images.size() > 0) {
            imageView = holder;
            int size = images.size();
            int index = 0;
            if (size > 1) {
                Random random = new Random();
                index = random.nextInt(size);
                // Redraws until the index differs from the last one shown; with size 3 and last
                // index 1, draws of 1 are rejected until 0 or 2 comes up. A stored -1, or an index
                // at or past size, never matches, so the first draw stands.
                while (index == Settings.getInstance().getLastShownImage()) {
                    index = random.nextInt(size);
                }
            }
            Settings.getInstance().setLastShownImage(index);
            new DownLoadImage().execute(images.get(index));
        }
    }

    public void hide() {
        if(imageView != null) {
            // Resource id 0 clears the drawable so the old bitmap is no longer shown.
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
            // A download still running then finds no view to show its banner in
            imageView = null;
            System.gc();
        }
    }

    /**
     * Takes the CommercialImage as params[0] and yields a Bitmap, or null when the image could not
     * be fetched or decoded.
     */
    public class DownLoadImage extends AsyncTask<Object, CommercialImage, Object> {

        @Override
        protected void onPostExecute(Object result) {
            // A null result comes from a non-200 response, an exception or an undecodable stream;
            // the else branch then hides the view.
            if(imageView != null && result != null) {
                imageView.setImageBitmap((Bitmap) result);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tap under the ads statistic with this app's name before
                        // opening its link.
                        Analytics.sendStatistic(context, Constants.ADS_STATISTICS, name, 0L);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(appUrl));
                        context.startActivity(intent);
                    }
                });
            }
            else {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(((CommercialImage) params[0]).imageUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Only a 200 response is decoded; any other code leaves bitmap null.
                if(responseCode == 200){
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                }
                }catch(Exception ex) {
                    Log.e("Exception",ex.toString());
                } finally {
                    // Runs after success and failure alike, so the connection is released either
                    // way.
                    if (connection != null) connection.disconnect();
                }

            return bitmap;
        }
    }
}
