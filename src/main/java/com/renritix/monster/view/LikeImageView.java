/*
 * Floats one randomly chosen heart bitmap up the view, then hides it. A Handler message repeats
 * every 80 ms for 60 ticks, each moving cy up 10 pixels and swinging cx around the center before
 * invalidating, and onDraw paints the bitmap at cx, cy. onMeasure sets the 600-pixel path and the
 * bottom-center start once.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renritix.monster.R;

import java.util.Random;

public class LikeImageView extends ImageView {

    private Random random;

    private Bitmap bitmap;

    private Paint mPaint;

    private int mViewHeight;

    private int mViewWidth;

    private boolean isMeasured = false;

    public static final float SPEED = 2F;

    float cx = 100;
    float cy = 500;
    /**
     * Each handled message queues the next one 80 ms later while counter is below 60, so the loop
     * runs about 4.8 seconds and stops on its own.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(counter<60) {
                updateHandler.sendEmptyMessageDelayed(0, 80);
                random = new Random();
                int index = random.nextInt(10);
                if(counter<=10){
                    // The offset rises and falls by 5 pixels per tick in 10-tick legs, so cx
                    // swings between the center and 50 pixels left of it, plus 0 to 9 pixels of
                    // jitter; for example width 200, counter 15 and index 3 give 100 + 3 - 25 =
                    // 78.
                    cx = mViewWidth/2 + index - counter * 5;
                }else if(counter<=20){
                    cx = mViewWidth/2 + index - (20 - counter) * 5;
                }else if(counter<=30){
                    cx = mViewWidth/2 + index - (counter-20) * 5;
                }else if(counter<=40){
                    cx = mViewWidth/2 + index - ( 40 - counter) * 5;
                }else if(counter<=50){
                    cx = mViewWidth/2 + index - (counter-40) * 5;
                }else if(counter<60){
                    cx = mViewWidth/2 + index - (60 - counter) * 5;
                }
                cy = mViewHeight - counter * 10;
                invalidate();
            }

            counter++;

        }
    };

    int counter;
    int addViewIndex;

    public LikeImageView(Context context,int index){
        super(context);
        addViewIndex = index;
        init();
    }

    public LikeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        random = new Random();
        int index = random.nextInt(8);
        int[] heartIds = new int[]{R.drawable.heart0,R.drawable.heart1,R.drawable.heart2,R.drawable.heart3,R.drawable.heart4,R.drawable.heart5,R.drawable.heart6,R.drawable.heart7,R.drawable.heart8};
        bitmap = BitmapFactory.decodeResource(getResources(),heartIds[index]);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.BLUE);
        updateHandler.sendEmptyMessage(0);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the first measure sets the path, so later layouts do not move the heart back to the
        // start.
        if(!isMeasured) {
            isMeasured = true;
            mViewHeight = 600;
            mViewWidth = getMeasuredWidth();
            cx = mViewWidth/2;
            cy = mViewHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, cx, cy, null);
        // The last invalidate, issued at counter 59, draws after counter has reached 60, so this
        // hides the view once the path is done.
        if(counter>=60){
            setVisibility(View.GONE);
            destroyDrawingCache();
        }
    }
}
