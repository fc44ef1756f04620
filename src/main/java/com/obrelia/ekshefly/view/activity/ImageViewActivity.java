/*
 * Shows one image full-screen in a zoomable PhotoView, taken from the imageUrl extra when present
 * and otherwise from imagePath. Remote images are fetched and decoded off the main thread, and
 * very large ones are cut down to their top part before display. Local files are decoded directly
 * on the main thread. Failures are only printed, leaving the view empty.
 */
package com.obrelia.ekshefly.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.obrelia.ekshefly.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageViewActivity extends AppCompatActivity {
    PhotoView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_activity);
        imageView = (PhotoView) findViewById(R.id.image_view);
        Intent intent = getIntent();

        String imageUrl = intent.getStringExtra("imageUrl");
        String imagePath = intent.getStringExtra("imagePath");
        // imageUrl wins when both extras are set, and with neither extra nothing is loaded.
        if (imageUrl != null) {
            // Downloads on a background thread; the bitmap is set on the UI thread.
            new Thread(() -> {
                try {
                    URL url = new URL(imageUrl);
                    InputStream stream = url.openConnection().getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();

                    // Content that is not an image decodes to null, and the view is left empty.
                    if (bitmap != null && (bitmap.getHeight() > 4096 || bitmap.getWidth() > 4096)) {
                        // Keeps the full width and derives the kept height from it. For example,
                        // width 5000 gives ratio 25 and 3379/25 = 135 rows, while width 1000 with
                        // height 5000 gives ratio 5 and 675 rows.
                        float ratio = bitmap.getWidth()/(float) 200;
                        int desiredHeightSize = (int) (3379/ratio);


                        Bitmap newBitmap = Bitmap.createBitmap(bitmap,
                                // Starting X coordinate
                                0,
                                // Starting Y coordinate
                                0,
                                // The width of the cut area
                                bitmap.getWidth(),
                                // The height of the cut area
                                desiredHeightSize);
                        // setImageBitmap touches the view, so the worker thread posts it to the UI
                        // thread.
                        runOnUiThread(() -> imageView.setImageBitmap(newBitmap));
                    } else {
                        runOnUiThread(() -> imageView.setImageBitmap(bitmap));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();


        } else if (imagePath != null) {
            try {
                File file = new File(imagePath);
                Uri uri = Uri.fromFile(file);
                // Runs on the main thread, so a large local file holds up the UI while it decodes.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                imageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
