/*
 * Loads the image named by the activity's "PATH" intent extra on a background thread and shows it
 * in the activity's image view. doInBackground returns a status string: "OK" on success, otherwise
 * a message that onPostExecute shows as a toast on the UI thread. The decoded bitmap is stored on
 * the activity, which releases it through recycleBitmap.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.Toast;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {
    final InnEpubViewer_Image_Activity activity;
    /**
     * Weak, so a running task does not keep the context alive; onCancelled clears it.
     */
    private WeakReference contextRef;

    public ImageLoadTask(final InnEpubViewer_Image_Activity activity, final Context context) {
        this.activity = activity;
        contextRef = new WeakReference(context);
    }

    protected final Object doInBackground(final Object... paramArrayOfObject) {
        return loadImage();
    }

    protected final void onCancelled() {
        super.onCancelled();

        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }

    }

    protected final void onPostExecute(final Object result) {
        super.onPostExecute((String) result);

        // Every path of loadImage returns a non-null string, so equals cannot throw here.
        if (((String) result).equals("OK")) {
            try {
                this.activity.imageView.setImageBitmap(this.activity.bitmap);
                activity.imageView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity.getApplicationContext(), (String) result, Toast.LENGTH_LONG).show();
        }

        this.cancel(true);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * 이미지를 로딩한다.
     * 
     */
    private String loadImage() {
        String ret = null;

        try {
            contextRef.get();

            final Intent intent = activity.getIntent();
            if (intent == null) {
                ret = "경로 정보가 올바르지 않습니다.";
            } else {
                try {
                    final String path = intent.getStringExtra("PATH");

                    // Decoding comes first; only after it succeeds is the previous bitmap recycled
                    // and replaced and the drawable now in the view released.
                    final Bitmap bitmap = InnEpubViewer_Image_Activity.decodeBitmap(path);
                    this.activity.recycleBitmap();
                    this.activity.bitmap = bitmap;
                    InnEpubViewer_Image_Activity.recycleImageView((BitmapDrawable) this.activity.imageView.getDrawable());
                    ret = "OK";
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    activity.recycleBitmap();
                    ret = "메모리가 부족합니다.";
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.recycleBitmap();
                    ret = "이미지 로딩에 실패하였습니다.";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = "이미지 초기화에 실패하였습니다.";
        }

        return ret;
    }

    public final void cancelLoad() {
        this.cancel(true);

    }

}
