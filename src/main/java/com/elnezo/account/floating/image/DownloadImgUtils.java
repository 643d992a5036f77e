/*
 * Downloads an image over HTTP, either straight into a file or into a Bitmap scaled to an
 * ImageView. The Bitmap path reads the stream twice. First it decodes only the bounds to learn the
 * image size, then it rewinds and decodes fully with a sample size from ImageSizeUtil. Both
 * methods catch errors and report failure as false or null.
 */
package com.elnezo.account.floating.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {

    /**
     * Returns true only after every byte has been copied and flushed. On any error it returns
     * false, and a partly written file may remain.
     */
    public static boolean downloadImgByUrl(String urlStr, File file) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies in 512-byte chunks until read returns -1 at the end of the stream.
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so an error closing one does not stop the
            // other from closing.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return false;
    }

    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageView) {
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            // reset() needs the mark to still be valid after the bounds pass, so the mark covers
            // the whole image and not just the bytes already buffered.
            is.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // In bounds-only mode the first decode fills outWidth and outHeight and returns no
            // bitmap, but it still consumes the stream, which is why the reset below is needed.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // 得到ImageView最合适的宽和高
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageView);
            // 计算inSamplesize
            options.inSampleSize = ImageSizeUtil.caculateInSampleSize(options, imageViewSize.width, imageViewSize.height);
            // This flag must be cleared before the second decode, or that decode would also return
            // no pixels.
            options.inJustDecodeBounds = false;
            // Rewinds to the mark so the full decode starts again from the first byte.
            is.reset();

            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            // The connection is disconnected only on success, while the finally block closes the
            // stream on every path.
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
        return null;
    }
}
