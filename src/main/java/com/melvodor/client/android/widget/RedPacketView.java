/*
 * Draws falling red-packet bitmaps on a canvas and lets the user tap one. startRain clears the
 * list, adds a packet and runs a 1500 ms ValueAnimator. Each frame moves the packets down and
 * redraws. A tap that hits a packet sends it back above the top, and it reports to the listener
 * only if the tap also lands in a fixed central box. When the animator ends, the listener's end()
 * is called.
 */
package com.melvodor.client.android.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

import java.util.ArrayList;

public class RedPacketView extends View {


    /**
     * Read once in init from DensityUtil.parserInfo (index 0 is w, index 1 is h); they drive the
     * drop limit, the drawing x and the tap box.
     */
    int w,h;
    private  int count; //红包个数
    private  int speed; //下落时间
    private float maxSize; //最大的红包
    private float minSize;// 最小的红包

    private Paint paint;
    private int[] mImgIds = {R.drawable.red_bg_1};
    private long prevTime;
    private ArrayList<RedPacket> redpacketlist = new ArrayList<>();

    private ValueAnimator animator;
    private OnRedPacketClickListener onRedPacketClickListener;

    private int mWidth;

    public RedPacketView(Context context) {
        super(context);
        init();
    }

    /**
     * Only this constructor reads the styled attributes; the other two leave count, speed and the
     * sizes at zero.
     */
    public RedPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RedPacketStyle);
        count = ta.getInt(R.styleable.RedPacketStyle_redPacketCount, 20);//红包个数
        speed = ta.getInt(R.styleable.RedPacketStyle_redPacketFallSpeed, 20); //下落速度
        minSize = ta.getFloat(R.styleable.RedPacketStyle_redPacketMinSize, 0.5f); //最小红包
        maxSize = ta.getFloat(R.styleable.RedPacketStyle_redPacketMaxSize, 1.2f); //最大红包
        ta.recycle();
        init();
    }

    public RedPacketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    private void init(){
        h = DensityUtil.parserInfo(getContext())[1]; //屏幕高度
        w = DensityUtil.parserInfo(getContext())[0]; //屏幕宽度
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
        animator = ValueAnimator.ofFloat(0,1);
        // A hardware layer keeps redrawing the bitmap each frame cheaper.
        setLayerType(View.LAYER_TYPE_HARDWARE,null); //开启硬件加速
        initAnimator();
    }

    private void initAnimator(){

        animator.setTarget(this);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.d("initAnimator","onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.d("initAnimator","onAnimationEnd");
                Log.e("OnDraw","end=========");
                // Animator.cancel also ends a running animation, so pauseRain and stopRainNow
                // reach end() here as well.
                if(onRedPacketClickListener != null)
                    onRedPacketClickListener.end();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.d("initAnimator","onAnimationCancel");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.d("initAnimator","onAnimationRepeat");
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                long nowTime = System.currentTimeMillis();
                float dt = (float)(nowTime - prevTime)/1000;
                prevTime = nowTime;
                    for (int i = 0; i < redpacketlist.size(); i++) {
                        RedPacket redpacket = redpacketlist.get(i);
                        // The step is a fixed 90 px per frame and ignores dt, so the fall speed
                        // depends on the frame rate.
                        redpacket.y += 90;
                        // This is the resting line: with h = 1920 and 50 dp = 150 px it is 810,
                        // and a packet that passes it snaps back to 810 and gets a new real or
                        // fake roll.
                        int temp = h /2- DensityUtil.dip2px(getContext(),50);
                        if (redpacket.y > temp) {
                            redpacket.isRealRed = redpacket.isRealRedPacket();
                            redpacket.y = temp;
                        }
                    }
                invalidate();
            }
        });
        animator.setDuration(1500);
    }

    /**
     * Clearing before cancel means the redraw and end() both see an empty list.
     */
    public void stopRainNow(){
        clear();
        invalidate();
        animator.cancel();
    }

    public void startRain(){
        clear();
        // Only one packet is added whatever count is; the count argument is not read.
        setRedpacketCount(count);
        prevTime =System.currentTimeMillis();
        animator.start();
    }

    public void setRedpacketCount(int count){
        if(mImgIds == null || mImgIds.length == 0)return;
        Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), mImgIds[0]);
        // mWidth is zero until the first measure pass, so packets created earlier get width 0.
        RedPacket redPacket = new RedPacket(getContext(), originalBitmap, speed, maxSize, minSize,mWidth);
        redpacketlist.add(redPacket);
    }

    public void pauseRain(){
        animator.cancel();
    }

    /**
     * Restarts the animator from its beginning with the current packets kept; prevTime is not
     * reset.
     */
    public void restartRain(){
        animator.start();
    }


    private void clear(){

        for(RedPacket redpacket: redpacketlist){
            // Releases each packet's bitmap before the list is emptied, so a cleared packet must
            // not be drawn again.
            redpacket.recycle();
        }
        redpacketlist.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i= 0;i < redpacketlist.size(); i++){
            RedPacket redpacket = redpacketlist.get(i);

            Matrix m = new Matrix();
            m.setTranslate(0,-redpacket.height/2);
            // Every packet is drawn at the same x, 80 dp left of centre; the first translate
            // centres the bitmap vertically on y.
            m.postTranslate(w / 2 - DensityUtil.dip2px(getContext(), 80),redpacket.y);

            canvas.drawBitmap(redpacket.bitmap, m, paint);
        }
    }
    /**
     * @param x
     * @param y
     * @return x,y是否在矩形内
     */
    public  boolean isContains(int x, int y) {
        // The box runs from 35 dp left to 25 dp right of centre and from 40 dp above to 15 dp
        // below it.
        Rect r = new Rect(w / 2 - DensityUtil.dip2px(getContext(), 35), h / 2 - DensityUtil.dip2px(getContext(), 40)
                , w / 2 + DensityUtil.dip2px(getContext(), 25), h / 2 + DensityUtil.dip2px(getContext(), 15));

        return r.contains(x , y); //左闭右开
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN is handled, yet true is returned for every event so the view
                // keeps the whole gesture.
                RedPacket redPacket = isRedPacketClick(event.getX() ,event.getY());
                if (redPacket != null ) {
                    // Moving the packet to minus its height puts it just above the top edge, with
                    // a new real or fake roll.
                    redPacket.y = 0 - redPacket.height;
                    redPacket.isRealRed = redPacket.isRealRedPacket();
                    int x = (int) event.getX();
                    int y =(int) event.getY();
                    if(onRedPacketClickListener!=null){
                        Log.e("OnTouch","----2222---");
                        // A hit on a packet outside the central box still resets the packet but
                        // tells the listener nothing.
                        if(isContains(x,y)) {
                            onRedPacketClickListener.onRedPacketClickListener(redPacket);
                            Log.e("OnTouch","----111---");
                        }
                    }
                }
                break;
        }
        return true;
    }

    private RedPacket isRedPacketClick(float x, float  y){
        // Checks from the end of the list so that the most recently added packet, which is drawn
        // on top, wins an overlap.
        for(int i = redpacketlist.size() - 1; i >= 0; i--){
            if(redpacketlist.get(i).isContains(x,y)){
                return redpacketlist.get(i);
            }
        }

        return null;
    }
    public void setOnRedPacketClickListener(OnRedPacketClickListener onRedPacketClickListener){
        this.onRedPacketClickListener = onRedPacketClickListener;
    }

    public interface OnRedPacketClickListener{
        void onRedPacketClickListener(RedPacket redPacket);
        void end();
    }

}
