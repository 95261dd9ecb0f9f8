/*
 * Radio button that paints its own underline and centred label. setChecked forces a redraw, and
 * onDraw reads isChecked() to pick the colour of both the underline and the text.
 */
package com.mimevia.community.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mimevia.community.utils.DeviceInfoUtils;

/**
 * 自定义的单选按钮，选中时在底部画一条线并改变文字颜色
 */
public class MyRadioButton extends RadioButton{

    /**
     * Underline thickness in dp, converted to pixels by DeviceInfoUtils.dpToPx on each draw; 0
     * skips the whole line block.
     */
    private int lineHeight = 3;

    public MyRadioButton(Context context) {
        super(context);
    }

    public MyRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        Log.d(TAG, "setChecked:"+checked);
        // Requests onDraw so the underline and text colour follow the new checked state.
        invalidate();
    }

    public static final String TAG = "MyRadioButton";
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw:" + isChecked());
        if(lineHeight != 0){
            int paintWidth = DeviceInfoUtils.dpToPx(lineHeight);
            //设置画笔
            Paint linePaint = new Paint();
            linePaint.setColor(Color.parseColor("#A9D8EC"));
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setStrokeWidth(paintWidth);
            if(isChecked()){ //选中时才画底部的线
                // The line is centred half a stroke above the bottom edge so the full stroke stays
                // inside the view; e.g. a 6px stroke on a 48px-tall view is drawn at y=45,
                // covering 42 to 48.
                canvas.drawLine(0, getHeight()-paintWidth/2, getWidth(), getHeight()-paintWidth/2, linePaint);
            }
        }
        //计算坐标
        Rect rect = new Rect(0, 0, getWidth(), getHeight());

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(getTextSize());
        String testString = getText().toString();
        if(isChecked()){
            textPaint.setColor(Color.parseColor("#A9D8EC"));
        }else{
            textPaint.setColor(Color.parseColor("#8C8C8C"));
        }
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text box vertically using the font metrics, where top is negative: with
        // height 48, top -30 and bottom 8 the baseline is (48-8-30)/2+30 = 35, so the text spans 5
        // to 43.
        int baseline = rect.top + ((rect.bottom-rect.top ) - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // Centre alignment makes drawText treat rect.centerX() as the middle of the label, not its
        // left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(testString, rect.centerX(), baseline, textPaint);

    }
}
