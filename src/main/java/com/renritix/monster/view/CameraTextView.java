/*
 * Draws its text turned a quarter-turn counterclockwise: draw makes the height match the width,
 * rotates the canvas -90 degrees and shifts it so the text stays inside the view.
 */
package com.renritix.monster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class CameraTextView extends TextView {

    public CameraTextView(Context context) {
        super(context);
    }

    public CameraTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /*
     * draw是截取view中的图形,当这儿将次view旋转后,真机上显示,将view都编程-90度.
     * 所以其高度决定了其宽度,当然其宽度看起来是其高度来表示的
     * (non-Javadoc)
     * @see android.widget.TextView#draw(android.graphics.Canvas)
     */
    public void draw(Canvas canvas) {
        super.setHeight(getWidth());
        canvas.rotate(-90);
        // Without this shift the rotated text would fall above the view.
        canvas.translate(-getWidth(),0f);
        super.draw(canvas);
    };

}
