/*
 * Image view that draws its picture as a circle on a white disc. The image setters only store a
 * Bitmap and invalidate; onDraw then paints the disc and a freshly masked circular copy of that
 * bitmap, inset by 1dp.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.mimevia.community.utils.DeviceInfoUtils;

/**
 * 圆形头像
 */
public class RoundImageView extends ImageView {
    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Log.d(TAG, "setImageResource");
        // Passes the drawable the superclass just loaded to the override below, so resource images
        // also end up in the bitmap field.
        setImageDrawable(getDrawable());
    }

    boolean flag;
    Bitmap bitmap;

    @Override
    public void setImageDrawable(Drawable drawable) {
        Log.d(TAG, "setImageDrawable");
        // Only a BitmapDrawable supplies a bitmap; null or any other Drawable type clears it.
        bitmap = drawable instanceof BitmapDrawable
                ? ((BitmapDrawable) drawable).getBitmap() : null;   //把drawable转化为bitmap
        // Set on every new image and reset in onDraw; otherwise it is only logged.
        this.flag = true;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Log.d(TAG, "setImageBitmap");
        bitmap = bm;
        flag = true;
        invalidate();
    }

    public static final String TAG = "MyRoundImage";
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw"+flag);
        Paint p= new Paint();
        p.setColor(Color.WHITE);
        // The disc radius is half the height, so on a square view it touches all four edges; the
        // width only places its centre.
        canvas.drawCircle(getWidth()/2, getHeight()/2, getHeight()/2, p);
        if(bitmap!=null){
            flag = false; //重置
            int wPadding = DeviceInfoUtils.dpToPx(1);
            // Insets the circle by 1dp per side so a white ring shows around it; e.g. height 100px
            // at 2px per dp gives a 96px circle drawn at (2,2). The height must exceed 2dp or
            // createBitmap gets a size of zero or less.
            canvas.drawBitmap(createCircleImage(bitmap, getHeight()-wPadding*2), wPadding, wPadding, null);
        }
    }

    private Bitmap createCircleImage(Bitmap source, int min) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A new ARGB_8888 target is allocated on every call, so each draw builds a fresh square
        // bitmap.
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        //用上面的BMP对象创建一个画布，图片会画在这个位图上
        Canvas canvas = new Canvas(target);
        canvas.drawCircle(min / 2, min / 2, min / 2, paint);
        //先画圆，再用SRC_IN只保留图片落在圆内的部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is stretched to fill the min by min square, so a non-square image is
        // distorted rather than cropped.
        canvas.drawBitmap(source, null, new Rect(0,0,min,min), paint);
        return target;
    }

}
