/*
 * Slides a tab indicator ImageView horizontally between equal-width slots. init measures the
 * indicator drawable and the display width less DisplayUtils.dip2px(at, 20). It divides that width
 * into num slots and places the indicator centered in slot 0 through the image matrix, which takes
 * effect only when the view's scale type is matrix. move2tag, move3tag and move4tag animate from
 * the stored current slot to the requested one and then record it. The three methods share
 * current, so callers should use only the one matching num.
 */
package com.galrazo.library.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class CursorAnimation {

    private ImageView  cursor;
    private Activity at;
    /**
     * Slot the indicator was last moved to; every move method overwrites it with p even when
     * nothing animates.
     */
    private int current = 0;

    private float offset;
    private float bmpW;
    private float screenW;

    public CursorAnimation(Activity at, int id , int drawableID,int num) {
        this.at = at;
        init(id, drawableID, num);
    }


    private void init(int id,int drawableID,int num) {
        this.cursor = (ImageView) at.findViewById(id);
        bmpW = BitmapFactory.decodeResource(at.getResources(), drawableID).getWidth();// 获取图片宽度
        screenW = at.getWindowManager().getDefaultDisplay().getWidth()-DisplayUtils.dip2px(at,20);// 获取分辨率宽度
        // Centers the drawable in its slot. Example: screenW 1020 and num 3 give a 340 slot; bmpW
        // 100 then gives offset 120.
        offset = (screenW / num - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 2个tag的动画
     */
    public void move2tag(int p) {
        Animation animation = null;
        // One slot's width, since bmpW + 2 * offset equals screenW / num. In the example above
        // that is 100 + 240 = 340.
        float one = bmpW + 2 * offset;// 一页的偏移量
        float zero = 0f;
        // TranslateAnimation values are offsets from the view's laid-out position, so each slot k
        // sits at k * one. setFillAfter keeps the view at the end offset, and the next move starts
        // from there.
        switch (p) {
            case 0:
                if (current == 1) {
                    animation = new TranslateAnimation(one, zero, 0f, 0f);
                }
                break;
            case 1:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, one, 0f, 0f);
                }
                break;
        }
        // Moving to the current slot builds no animation and returns. A p outside 0 to 1 is still
        // stored, and the next move from it matches no case and does not animate.
        current = p;
        if (animation == null) {
            return;
        }
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursor.startAnimation(animation);
    }


    /**
     * 3个tag的动画
     */
    public void move3tag(int p) {
        Animation animation = null;
        float one = bmpW + 2 * offset;// 一页的偏移量
        float two = one * 2;// 两页的偏移量
        float zero = 0f;
        // Same scheme over three slots: the start offset comes from current, the end offset from
        // p, and every ordered pair of distinct slots has its own case.
        switch (p) {
            case 0:
                if (current == 1) {
                    animation = new TranslateAnimation(one, zero, 0f, 0f);
                } else if (current == 2) {
                    animation = new TranslateAnimation(two, zero, 0f, 0f);
                }
                break;
            case 1:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, one, 0f, 0f);
                } else if (current == 2) {
                    animation = new TranslateAnimation(two, one, 0f, 0f);
                }
                break;
            case 2:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, two, 0f, 0f);
                } else if (current == 1) {
                    animation = new TranslateAnimation(one, two, 0f, 0f);
                }
                break;
        }
        current = p;
        if (animation == null) {
            return;
        }
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursor.startAnimation(animation);
    }


    /**
     * 4个tag的动画
     */
    public void move4tag(int p) {
        Animation animation = null;
        float one = bmpW + 2 * offset;// 一页的偏移量
        float two = one * 2;// 两页的偏移量
        float three = one * 3;// 三页的位移量
        float zero = 0f;
        // Four slots. For example, moving from slot 3 to 1 translates from three * one back to one
        // * one over 200 ms.
        switch (p) {
            case 0:
                if (current == 1) {
                    animation = new TranslateAnimation(one, zero, 0f, 0f);
                } else if (current == 2) {
                    animation = new TranslateAnimation(two, zero, 0f, 0f);
                } else if (current == 3) {
                    animation = new TranslateAnimation(three, zero, 0f, 0f);
                }
                break;
            case 1:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, one, 0f, 0f);
                } else if (current == 2) {
                    animation = new TranslateAnimation(two, one, 0f, 0f);
                } else if (current == 3) {
                    animation = new TranslateAnimation(three, one, 0f, 0f);
                }
                break;
            case 2:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, two, 0f, 0f);
                } else if (current == 1) {
                    animation = new TranslateAnimation(one, two, 0f, 0f);
                } else if (current == 3) {
                    animation = new TranslateAnimation(three, two, 0f, 0f);
                }
                break;
            case 3:
                if (current == 0) {
                    animation = new TranslateAnimation(zero, three, 0f, 0f);
                } else if (current == 1) {
                    animation = new TranslateAnimation(one, three, 0f, 0f);
                } else if (current == 2) {
                    animation = new TranslateAnimation(two, three, 0f, 0f);
                }
                break;
        }
        current = p;
        if (animation == null) {
            return;
        }
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursor.startAnimation(animation);
    }
}
