/*
 * Shrinks an image file in place. A bounds-only decode gives its size, and a sample factor is
 * chosen against a 480 by 800 target. The file is then decoded again at that factor and written
 * back over the same path as JPEG.
 */
package com.dorvozo.freight.logistics.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 调节图片质量
 */
@SuppressWarnings("deprecation")
public class CompressImageUtils {
    public static void compressImage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 目标尺寸为800*480
        int hh = 800;// 这里设置高度为800
        int ww = 480;// 这里设置宽度为480
        int be = 1;// be=1表示不缩放
        // Example: a 1920 by 1080 image is wider than tall and wider than 480, so be = 1920 / 480
        // + 1 = 5, which the decoder rounds down to the power of two 4.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = w / ww + 1;
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = h / hh + 1;
        } else {
            Log.e("CompressImageUtils", "error: CompressImageUtils(30)");
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;// 设置1/be
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 按缩放比例重新读入图片
        if (bitmap == null) return;// Not decodable: the file is left as it is.

        /** 质量压缩 **/
        // 以JPEG格式写回原文件
        OutputStream os = null;
        try {
            // Opening the stream truncates the source file, so the sampled decode above must
            // finish before this point.
            os = new FileOutputStream(srcPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
