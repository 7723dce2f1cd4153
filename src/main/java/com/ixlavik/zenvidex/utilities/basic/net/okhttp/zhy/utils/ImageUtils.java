/*
 * Computes image dimensions and a downsampling factor for bitmap decoding. getImageSize reads only
 * the bounds of an encoded stream into an ImageSize, and calculateInSampleSize compares such a
 * size with a target size to pick a sample factor. A private reflective helper reads an integer
 * field declared on ImageView and falls back to 0.
 */
package com.ixlavik.zenvidex.utilities.basic.net.okhttp.zhy.utils;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ImageUtils
{


    /**
     * Plain width and height pair in pixels; the no-argument constructor leaves both at 0.
     */
    public static class ImageSize
    {
        int width;
        int height;

        public ImageSize()
        {
        }

        public ImageSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString()
        {
            return "ImageSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    /**
     * 根据需求的宽和高以及图片的实际的宽和高计算SampleSize
     *
     * @param srcSize 图片实际的宽和高
     * @param targetSize 需求的宽和高
     * @return SampleSize
     */
    public static int calculateInSampleSize(ImageSize srcSize, ImageSize targetSize)
    {
        // 源图片的宽度
        int width = srcSize.width;
        int height = srcSize.height;
        int inSampleSize = 1;

        int reqWidth = targetSize.width;
        int reqHeight = targetSize.height;
        // Downsampling happens only when both dimensions exceed the target. For 1000x800 against
        // 200x300, widthRatio is round(5.0) = 5 and heightRatio is round(2.67) = 3, so the result
        // is 5. If either dimension already fits, the factor stays 1.
        if (width > reqWidth && height > reqHeight)
        {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    public static ImageSize getImageSize(InputStream is)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        /**
         * 如果设置为true，不获取图片，不分配内存，但会返回图片的高宽度信息。
         */
        options.inJustDecodeBounds = true;

        // 把图片读到内存中
        BitmapFactory.decodeStream(is, null, options);

        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * 利用反射，获取ImageView中某个属性字段的值
     * 如果这个属性字段没有找到，或者值 <= 0 or 值 >= Integer.MAX_VALUE，则返回0
     */
    private static int getImageViewFieldValue(Object object, String fieldName)
    {
        try
        {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            // Values of 0, negatives and Integer.MAX_VALUE are treated as unset and become 0. A
            // missing field or any reflection error caught below also gives 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE)
            {
                return fieldValue;
            }
        }
        catch (Exception e)
        {
         
        }
        return 0;
    }

}
