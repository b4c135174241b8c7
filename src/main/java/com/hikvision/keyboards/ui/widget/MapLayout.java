/*
 * Draws a labelled grid on a LinearLayout by splitting the measured width into column cells and
 * the height into row cells. It strokes the dividers, then writes a centred row-column label in
 * each cell. setGrid only stores new counts, while setGridAndRedraw also calls invalidate.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class MapLayout extends LinearLayout {

    private static String TAG = "MapTableLayout";

    /**
     * Both are divisors of the float cell size in onDraw, so a zero makes that size infinite.
     */
    private int row = 4, column = 4;

    Paint paint = new Paint();// 创建画笔  
    Rect textBound = new Rect();// 取出文字的宽

    public MapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout with no background skips onDraw, which draws the grid.
        setWillNotDraw(false);
    }

    public void setGridAndRedraw(int row, int column) {
        this.row = row;
        this.column = column;
        invalidate();
        Log.d(TAG, "setRowAndColumn");
    }

    /**
     * The new counts appear on whatever draw comes next.
     */
    public void setGrid(int row, int column) {
        this.row = row;
        this.column = column;
        Log.d(TAG, "setRowAndColumn");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getMeasuredWidth();// 拿到控件的宽高
        int height = this.getMeasuredHeight();
        float w = width / (column * 1.0f);// 列宽  
        float h = height / (row * 1.0f);// 行高  
        Log.d(TAG, "Width = " + width + ",Height = " + height + ",row = " + row + ",column = " + column + ",w=" + w + ",h=" + h);

        paint.setStyle(Paint.Style.STROKE);// 这句的意思设置画笔的绘制内容为空心，描边，这个时候横竖线交织会很Nice,如果是实心的话，都是黑疙瘩，很丑  
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#0F1011"));// 设置颜色  

        // Starts at 1, so no line runs along the top edge. The column loop starts at 0 and does
        // draw the left edge, and neither loop draws the bottom or right edge.
        for (int i = 1; i < row; i++) {//画出行  
            canvas.drawLine(0, i * h, width, i * h, paint);
        }
        for (int i = 0; i < column; i++) {//画出列  
            canvas.drawLine(i * w, 0, i * w, height, paint);
        }

        paint.setColor(Color.parseColor("#737373"));// 设置颜色
        paint.setTextSize(16.0f); //设置文字大小  
        // Labels are one-based row-column: the cell at j=1, i=2 shows 2-3.
        for (int i = 0; i < column; i++) {
            for (int j = 0; j < row; j++) {
                //下面是文字的画法  
                String text = (j + 1) + "-" + (i + 1);

                paint.getTextBounds(text, 0, text.length(), textBound);

                float tx, ty; //文字的坐标  
                // With width 400 and 4 columns, w is 100, so a 20-pixel-wide label gets tx = 40 +
                // i*100. ty is a text baseline, so adding the text height before halving lowers
                // the label to sit near the cell's middle.
                tx = (w - textBound.width()) / 2.0f;
                tx += i * w;//移到每一列的开始  
                ty = (h + textBound.height()) / 2.0f;
                ty += j * h;//移到每一行的开始  
                canvas.drawText(text, tx, ty, paint);// 绘制上去  

            }
        }
    }
}
