/*
 * Draws a horizontally scrollable half-hour time scale for one room's day. It shades booked slots,
 * labels each booking with an enterprise name and icon, and lets the user place, move and resize a
 * selection block. setParameter supplies the room data: getList turns it into one Meetings entry
 * per slot and one MeetingInfo per booking, and init picks an initial scroll shift. Every x
 * position comes from a shared set of float offsets that onDraw, getAreaRect and the touch
 * handlers read and update. Each tap, move or resize ends in alignTimeLine or alignTimeLine2,
 * which snap and clamp the selection and notify the OnSelectListener; the host then reads getTime,
 * getNewTime and canSubmit.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.MeetingListEntity;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.WidgetHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 时间刻度控件
 */
public class TimePickerView extends View {

    /**
     * Pixel width of one half-hour slot. Slot positions, scroll limits and the selection width are
     * all built from it, so changing the dimen rescales the whole scale.
     */
    private final int HALF_HOUR_WIDTH;// 每半个小时宽度
    /**
     * Height of one row: time labels sit in the first row, and the grid lines reach down to twice
     * this value.
     */
    private final int HALF_HOUR_HIGHT; //每半个小时高度
    /**
     * Half the width of the touch zone around the selection's right edge; a touch down inside it
     * starts a resize instead of a move.
     */
    private final int DRAG_WIDTH;// 调整区域宽度

    /**
     * Must be set before the first tap or release on the selection, because alignTimeLine,
     * alignTimeLine2 and the tap path call it without a null check.
     */
    private OnSelectListener mListener;
    /**
     * Slot i is drawn at the combined offsets plus HALF_HOUR_WIDTH * i; its name holds the
     * half-hour unit number (hour times two), e.g. "19" for 9:30.
     */
    private List<Meetings> mList = new ArrayList<Meetings>();// 存布局绘制所用的时间刻度信息
    /**
     * One entry per booking of the first date; init clears it before getList appends, so repeated
     * setParameter calls do not duplicate bookings.
     */
    private List<MeetingInfo> meetingInfoList = new ArrayList<>();// 存已预定的会议信息

    /**
     * paint1 draws grid lines, paint2 fills booked slots, paint3 the selection, paint4 time
     * labels, paint5 enterprise names and icons.
     */
    protected Paint paint1 = new Paint();
    protected Paint paint2 = new Paint();
    protected Paint paint3 = new Paint();
    protected Paint paint4 = new Paint();
    protected Paint paint5 = new Paint();

    protected int screenWidth;
    protected int screenHeight;

    /**
     * Selection length in slots. Most paths recompute mAreaWidth as HALF_HOUR_WIDTH * max, while
     * unitHalfHour writes mAreaWidth directly.
     */
    private int max = 1;
    private int mAreaWidth;// 初始绘制时所选择的可用预定时间长
    /**
     * Shared by every getAreaRect call, so a Rect returned earlier changes on the next call; the
     * touch-down code edits it only before asking again.
     */
    private Rect mTempRect;
    /**
     * mOffsetX is the committed scroll, also saved into listMeeting. mOffsetX2 is the selection's
     * left edge measured from the timeline start, and mOffsetX3 the automatic start shift from
     * init. mDetalX is the live scroll delta of the current gesture, and mScrollX the live move or
     * resize delta of the selection.
     */
    private float mOffsetX = 0, mOffsetX2 = 0, mOffsetX3 = 0, mDetalX = 0,
            mScrollX = 0;

    /**
     * Full timeline width (slot count times slot width); scrolling stops once this minus the view
     * width has been scrolled.
     */
    private float mMaxX;// 滑动最远距离
    /**
     * Set on touch down when the finger lands near the selection's right edge; getAreaRect then
     * applies mScrollX to the right edge only.
     */
    private boolean mIsBeingDragged;// 是否拖拽
    private boolean mTouchEventInArea;// 是否在绘制的选择区域
    private float initTouchX;
    private float mTouchSlop;// 最小滑动阈值
    /**
     * Only assigned here, so it stays 1.0 and leaves the scroll bound in the move handlers
     * unchanged.
     */
    private float mScaleFactor = 1.0f;// 缩放比例

    /**
     * CLICK while the finger has stayed within the touch slop, MOVING once it has left it, NORMAL
     * after release.
     */
    private State mState = State.NORMAL;// 区别Drag Scroll滑动和单击事件
    private boolean has_select;// 是否选择区域
    private float textSize;
    private float nameSize;
    private static final int DEFAULT_SIZE = 22;
    private static final int NAME_SIZE = 18;
    /**
     * Source of start, end, useDur (hours), dateList and the saved mOffsetX. Touch release paths
     * read and write it, so setParameter must be called before the user can touch.
     */
    private MeetingListEntity.ListMeeting listMeeting;// 服务器请求到当前会议室的会议信息
    private Context mContext;
    private boolean mEnterprisArea;
    /**
     * Save location handed to WidgetHelper.saveBitmap when ImageTask fetches an icon.
     */
    private String path_prefix;

    public TimePickerView(Context context) {
        super(context);
        HALF_HOUR_WIDTH = getResources().getDimensionPixelSize(
                R.dimen.half_hour_width);
        HALF_HOUR_HIGHT = getResources().getDimensionPixelSize(R.dimen.half_hour_hight);
        DRAG_WIDTH = getResources().getDimensionPixelSize(R.dimen.drag_width);
        mContext = context;
        textSize = DEFAULT_SIZE;
        nameSize = NAME_SIZE;
        path_prefix = ViewHelper.getFileSavePath(context);
        init();
    }

    /**
     * Text sizes come from the meeting_view styleable, falling back to 22 and 18 px. As in the
     * other constructor, init runs with no listMeeting yet and so starts with an empty scale.
     */
    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HALF_HOUR_WIDTH = getResources().getDimensionPixelSize(
                R.dimen.half_hour_width);
        HALF_HOUR_HIGHT = getResources().getDimensionPixelSize(R.dimen.half_hour_hight);
        DRAG_WIDTH = getResources().getDimensionPixelSize(R.dimen.drag_width);
        mContext = context;

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.meeting_view);
        textSize = a.getDimensionPixelSize(
                R.styleable.meeting_view_meeting_item_text_size, DEFAULT_SIZE);
        nameSize = a.getDimensionPixelSize(
                R.styleable.meeting_view_name_text_size, NAME_SIZE);
        a.recycle();
        path_prefix = ViewHelper.getFileSavePath(context);
        init();
    }

    private void init() {

        // Resets the automatic shift, then rebuilds both lists from listMeeting. getList returns
        // an empty list when listMeeting is null, so mList is never null afterwards.
        mOffsetX3 = 0;
        if (mList != null) {
            mList.clear();
            meetingInfoList.clear();
        }
        mList = getList(listMeeting);
        if (mList != null && !mList.isEmpty()) {
            List<MeetingListEntity.DateList> dateLists = listMeeting.dateList;
            if (dateLists != null && !dateLists.isEmpty()) {
                // Only when the first date is today does the view shift past the leading booked
                // slots. The shift is one slot width per consecutive booked slot from the start.
                if (TextUtils.equals(dateLists.get(0).date, ViewHelper.getCurrentDate())) {
                    mOffsetX3 = 0;
                    for (int i = 0; i < mList.size(); i++) {
                        if (TextUtils.equals(mList.get(i).status, "1")) {
                            mOffsetX3 = mOffsetX3 - HALF_HOUR_WIDTH;
                        } else {
                            break;
                        }
                    }
                    // A leading booked run narrower than the screen causes no shift. screenWidth
                    // here is the value left by the previous init call; the constructor's call
                    // never reaches this line because its list is empty.
                    if (Math.abs(mOffsetX3) < screenWidth) {
                        mOffsetX3 = 0;
                    }

                    // Keeps the shifted timeline from ending before the right screen edge. E.g.
                    // width 100, screen 1080, 15 booked leading slots of 20: the shift is -1500,
                    // and 2000 < 2580 makes it -(2000 - 1080) = -920.
                    if (mList.size() * HALF_HOUR_WIDTH < (screenWidth + Math.abs(mOffsetX3))) {
                        mOffsetX3 = -(mList.size() * HALF_HOUR_WIDTH - screenWidth);
                    }
                } else {
                    mOffsetX3 = 0;
                }
            } else {
                mOffsetX3 = 0;
            }
        } else {
            mOffsetX3 = 0;
        }

        mTouchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
        // Timeline width used as the scroll limit in the move handlers.
        mMaxX = mList.size() * HALF_HOUR_WIDTH;
        screenHeight = getResources().getDisplayMetrics().heightPixels - 40;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Resets the selection width to max slots; max is 1 unless a tap or alignment has changed
        // it.
        mAreaWidth = HALF_HOUR_WIDTH * max;
        mTempRect = new Rect();
        paint1.setColor(getResources().getColor(R.color.list_line));
        paint1.setStrokeWidth(1);
        paint1.setStyle(Paint.Style.FILL);
        paint2.setColor(getResources().getColor(R.color.text_eee));
        paint2.setStrokeWidth(1);
        paint2.setStyle(Paint.Style.FILL);
        paint3.setColor(getResources().getColor(R.color.main_btn_nor));
        paint3.setStrokeWidth(1);
        paint3.setStyle(Paint.Style.FILL);
        paint4.setColor(getResources().getColor(R.color.text_666));
        paint4.setTextSize(textSize);
        paint4.setStrokeWidth(1);
        paint4.setStyle(Paint.Style.FILL);
        paint5.setColor(getResources().getColor(R.color.text_666));
        paint5.setTextSize(nameSize);
        paint5.setStrokeWidth(1);
        paint5.setStyle(Paint.Style.FILL);
    }

    // 绘制时间刻度
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The save/restore pair keeps the canvas state as it was for the caller.
        canvas.save();
        // Computed once before drawing, so the selection drawn at the end reflects the offsets at
        // the start of this pass.
        final Rect r = getAreaRect();// 选择区域
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.me_meeting_ico_more);
        final Bitmap bitmap = bitmapDrawable.getBitmap();
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(mList.get(i).status, "1")) {
                // Booked slots ("1") are filled in the lower half of the view only.
                canvas.drawRect(getColorRect(i), paint2);
            }
            // Every line of slot i starts at committed scroll + automatic shift + live scroll
            // delta + i slot widths, so a drag moves the whole grid without committing.
            canvas.drawLine(
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    0,
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT, paint1);// 绘制竖线
            canvas.drawLine(
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT,
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT * 2, paint1);// 绘制竖线
            // Horizontal divider between the label row and the booking row, spanning this slot.
            canvas.drawLine(
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT,
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH
                            + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT, paint1);// 绘制横线
            // Bottom border, one pixel below twice the row height.
            canvas.drawLine(
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT * 2 + 1,
                    (mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH
                            * (i + 1), HALF_HOUR_HIGHT * 2 + 1, paint1);
            // Labels sit 10 px right of the slot line at half the row height, e.g. name "19" draws
            // "9:30".
            canvas.drawText(
                    getShowTime(mList.get(i).name),
                    mOffsetX + mOffsetX3 + mDetalX + 10 + HALF_HOUR_WIDTH * i,
                    HALF_HOUR_HIGHT / 2, paint4);// 绘制刻度文字
            if (StringUtil.isNotEmpty(mList.get(i).enterprise_name)) {
                if (i >= 1) {
                    if (TextUtils.equals(mList.get(i).enterprise_name, mList.get(i - 1).enterprise_name)) {

                    }
                }
            }
        }

        if (meetingInfoList != null && !meetingInfoList.isEmpty()) {
            for (int i = 0; i < meetingInfoList.size(); i++) {
                String enterprise_name = meetingInfoList.get(i).enterprise_name;
                String enterprise_icon = meetingInfoList.get(i).enterprise_icon;
                if (StringUtil.isNotEmpty(enterprise_name)) {
                    // Converts booking bounds into slot indices relative to the first slot. E.g.
                    // first slot "18" and a 10:00-11:30 booking stored as "20.0"/"23.0" give
                    // start_count 2, end_count 5, and a three-slot max_width.
                    int start_count = (int) Double.parseDouble(meetingInfoList.get(i).start) - (int) Double.parseDouble(mList.get(0).name);
                    int end_count = (int) Double.parseDouble(meetingInfoList.get(i).end) - (int) Double.parseDouble(mList.get(0).name);
                    int max_width = HALF_HOUR_WIDTH * (end_count - start_count);
                    // The extra 40 px reserves room for the 40 px icon drawn left of the name.
                    int text_width = (int) paint5.measureText(enterprise_name) + 40;
                    // Started on every draw for every labelled booking; it only fetches an icon
                    // missing from disk and redraws when done.
                    new ImageTask(enterprise_name, enterprise_icon, canvas, start_count, max_width, text_width).execute();

                    if (max_width >= text_width) {
                        // Centres the icon-plus-name block inside the booking, e.g. max_width 300
                        // and text_width 140 start it 80 px in.
                        float targetX = mOffsetX + mOffsetX3 + mDetalX + 10 + HALF_HOUR_WIDTH * start_count + (max_width - text_width) / 2;// 预定区域居中显示
                        // Half a row below the divider: the vertical middle of the booking row.
                        float targetY = HALF_HOUR_HIGHT / 2 + HALF_HOUR_HIGHT;
                        canvas.drawText(enterprise_name, targetX + 42, targetY + 10, paint5);// 绘制企业名称
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        File dirFile = new File(sdpath + "/Download/EnterpriseIcon");
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        String fileName = "enterprise_" + enterprise_name + ".jpg";
                        // Names that could alter the file path never reach the disk lookup; those
                        // bookings, and ones whose icon is not yet on disk, get the bundled
                        // launcher icon.
                        Bitmap bitmap1 = isIconName(enterprise_name)
                                ? WidgetHelper.getDiskBitmap(dirFile.getAbsolutePath() + "/" + fileName) : null;
                        Bitmap bitmapr = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher2);
                        RectF rectF = new RectF(targetX, targetY - 20, targetX + 40, targetY + 20);
                        if (bitmap1 != null) {
                            canvas.drawBitmap(bitmap1, null, rectF, paint5);
                        } else {
                            canvas.drawBitmap(bitmapr, null, rectF, paint5);
                        }
                    } else {
                        // breakText counts how many characters fit in the booking width; the last
                        // two of them are replaced by "..." so the shortened name stays inside.
                        int index = paint5.breakText(enterprise_name, 0, enterprise_name.length(), true, max_width, null);
                        String mytext = enterprise_name.substring(0, index - 2) + "...";
                        float targetX = mOffsetX + mOffsetX3 + mDetalX + 10 + HALF_HOUR_WIDTH * start_count;
                        float targetY = HALF_HOUR_HIGHT / 2 + HALF_HOUR_HIGHT;
                        canvas.drawText(mytext, targetX + 42, targetY + 10, paint5);// 绘制截断的企业名称
                        String sdpath = Environment.getExternalStorageDirectory().toString();
                        File dirFile = new File(sdpath + "/Download/EnterpriseIcon");
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                        String fileName = "enterprise_" + enterprise_name + ".jpg";
                        Bitmap bitmap1 = isIconName(enterprise_name)
                                ? WidgetHelper.getDiskBitmap(dirFile.getAbsolutePath() + "/" + fileName) : null;
                        Bitmap bitmapr = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher2);
                        RectF rectF = new RectF(targetX, targetY - 20, targetX + 40, targetY + 20);
                        if (bitmap1 != null) {
                            canvas.drawBitmap(bitmap1, null, rectF, paint5);
                        } else {
                            canvas.drawBitmap(bitmapr, null, rectF, paint5);
                        }
                    }

                }
            }
        }

        // The selection and its handle icon are drawn last, over grid and bookings.
        if (has_select) {
            canvas.drawRect(r, paint3);// 绘制选择区域
            // Centres the handle icon horizontally on the selection's right edge and vertically at
            // 1.5 row heights.
            canvas.drawBitmap(bitmap, r.right - bitmap.getWidth() / 2, 2 * HALF_HOUR_HIGHT - 2 * HALF_HOUR_HIGHT / 4 - bitmap.getHeight() / 2, paint3);
        }
        canvas.restore();

    }

    /**
     * Accepts only names with no path separator that are not "." or "..", so "enterprise_" + name
     * + ".jpg" stays a single file name inside the icon folder.
     */
    private static boolean isIconName(String name) {
        return name.indexOf(File.separatorChar) < 0 && name.indexOf('/') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Selection bounds in view coordinates, from the timeline-relative left edge plus the
     * committed and automatic offsets. During a move the live selection and scroll deltas shift
     * both edges; during a resize they are added to the right edge only.
     */
    private Rect getAreaRect() {
        mTempRect
                .left = (int) ((mOffsetX2 + mOffsetX + mOffsetX3)
                + (mIsBeingDragged ? 0 : mScrollX + mDetalX));
        mTempRect.top = getHeight() / 2;
        mTempRect.right = mTempRect.left + mAreaWidth
                + (int) (mIsBeingDragged ? mScrollX + mDetalX : 0);
        mTempRect.bottom = getBottom();
        return mTempRect;
    }

    /**
     * Lower-half rectangle of slot i at the current scroll position, allocated anew each call.
     */
    private Rect getColorRect(int i) {
        Rect mRect = new Rect();
        mRect.left = (int) ((mOffsetX + mOffsetX3 + mDetalX) + HALF_HOUR_WIDTH * i);
        mRect.top = getHeight() / 2;
        mRect.right = mRect.left + HALF_HOUR_WIDTH;
        mRect.bottom = getBottom();
        return mRect;
    }

    /**
     * Touch handling for the enabled-by-default case. Touch down decides whether the gesture
     * targets the selection (inside it, or near its right edge) or the scale. Scale gestures
     * either scroll or, if they stay within the touch slop, place a one-tap selection. Selection
     * gestures move or resize it, then snap through alignTimeLine on release.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 判断是否点在选择区域
            if (has_select) {
                Rect r = getAreaRect();
                // getAreaRect has no view scroll in it, so the rect is shifted by getScrollX to
                // compare with event coordinates.
                r.offset(-getScrollX(), 0);
                mTouchEventInArea = r.contains((int) event.getX(),
                        (int) event.getY());
                // Turns the same Rect into a strip DRAG_WIDTH wide on each side of the right edge
                // to test for a resize grab.
                r.left = r.right - DRAG_WIDTH;
                r.right = r.right + DRAG_WIDTH;
                mIsBeingDragged = r.contains((int) event.getX(),
                        (int) event.getY());
            } else {
                mTouchEventInArea = false;
                mIsBeingDragged = false;
            }
        }
        if (!mTouchEventInArea && !mIsBeingDragged) {// 点击区域不在选择区域
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Keeps a scrolling parent from stealing horizontal moves while the scale is
                    // being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    initTouchX = (int) event.getX();
                    mState = State.CLICK;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // A release still in CLICK state is a tap: the selection jumps to the tapped
                    // slot.
                    if (mState == State.CLICK) {// 单击选择区域
                        // Converts the tap's view x into a timeline x by removing the committed
                        // and automatic offsets.
                        mOffsetX2 = initTouchX - mOffsetX - mOffsetX3;
                        mIsBeingDragged = false;
                        mState = State.NORMAL;
                        // Recounts slots for the current width at the new left edge, so the
                        // selection keeps its length in slots.
                        max = getTime2();
                        mAreaWidth = HALF_HOUR_WIDTH * max;
                        // Floors the left edge to the tapped slot before is_enterprise reads which
                        // slot that is.
                        alignTimeLine2();
                        // A tap on a booking with an enterprise name opens its details, and
                        // is_enterprise has already hidden the selection; any other slot shows the
                        // selection and reports onClick.
                        if (is_enterprise()) {
                            showReserveInfo();
                        } else {
                            mListener.onClick();
                            has_select = true;
                            invalidate();
                        }

                    } else {// 滑动时间刻度
                        // Ends a scroll by folding the live delta into the committed offset and
                        // saving it into listMeeting so it survives setParameter.
                        mOffsetX = mOffsetX + mDetalX;
                        listMeeting.mOffsetX = mOffsetX;
                        mScrollX = mDetalX;
                    }
                    mState = State.NORMAL;
                    // Clearing the live deltas after committing keeps the next draw from applying
                    // them twice.
                    mDetalX = 0;
                    mScrollX = 0;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Measured from the touch-down x, so the delta is the total since the finger
                    // went down, not a per-event step.
                    float deltaX = event.getX() - initTouchX;
                    if (Math.abs(deltaX) > mTouchSlop) {
                        mState = State.MOVING;
                        boolean validate2 = false;
                        int width = getWidth();
                        // Accepts the delta only if the timeline stays left of its start and
                        // scrolls no further than its width minus the view width. E.g. offset
                        // -300, delta -200, width 2000, view 1080: -500 passes and 500 ≤ 920;
                        // delta -700 gives 1000 and is rejected, keeping the last accepted
                        // mDetalX.
                        if ((mOffsetX + mOffsetX3 + deltaX <= 0)
                                && (Math.abs((mOffsetX + mOffsetX3 + deltaX))
                                / mScaleFactor <= mMaxX * mScaleFactor
                                - width)) {
                            mDetalX = (int) deltaX;
                            validate2 = true;
                        }

                        if (validate2) {
                            invalidate();
                        }


                    } else {
                        // Drifting back inside the slop turns the gesture into a tap again.
                        mState = State.CLICK;
                    }
                    break;
                }
            }
        } else {// 点击区域在选择区域
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    initTouchX = (int) event.getX();
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    break;
                }
                // No break, so ACTION_UP falls through to the ACTION_CANCEL handling.
                case MotionEvent.ACTION_UP: {
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A resize rounds the dragged width to whole slots; a move folds the live
                    // delta into the selection's left edge.
                    if (mIsBeingDragged) {
                        unitHalfHour();
                    } else if (!mTouchEventInArea && !mIsBeingDragged) {
                        unitHalfHour();
                    } else {// 滑动选择区域
                        mOffsetX2 = mOffsetX2 + mScrollX;
                    }
                    mScrollX = 0;
                    mIsBeingDragged = false;
                    // Snaps and clamps after either kind of drag and notifies onSelect.
                    alignTimeLine();
                    mState = State.NORMAL;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float deltaX = event.getX() - initTouchX;
                    mState = State.MOVING;
                    // The selection follows the finger directly, with no touch slop and no bounds;
                    // alignTimeLine corrects the position on release.
                    mScrollX = (int) deltaX;
                    invalidate();

                }
            }
        }
        return true;
    }

    private void alignTimeLine() {

        // Rounds the left edge to the nearest slot boundary, ties going down. E.g. width 100: 260
        // becomes 300, 250 becomes 200, and -30 (remainder -30) becomes 0.
        int temp = (int) (mOffsetX2 % HALF_HOUR_WIDTH);
        if (temp > HALF_HOUR_WIDTH / 2) {
            mOffsetX2 = mOffsetX2 + (HALF_HOUR_WIDTH - temp);
        } else {
            mOffsetX2 = mOffsetX2 - temp;
        }
        // If the right edge passes the last slot, the whole selection shifts left by the overflow.
        if (getAreaRect().right - mOffsetX - mOffsetX3 -
                HALF_HOUR_WIDTH * mList.size() > 0) {
            mOffsetX2 = mOffsetX2 - (getAreaRect().right - mOffsetX - mOffsetX3 -
                    HALF_HOUR_WIDTH * mList.size());
        }

        // If the left edge is before the first slot, it shifts right so it starts at the first
        // slot.
        if (getAreaRect().left < mOffsetX + mOffsetX3) {
            mOffsetX2 = mOffsetX2 - (getAreaRect().left - mOffsetX - mOffsetX3);
        }
        max = getTime2();
        // Caps the length at useDur hours as slots, e.g. useDur "2" allows at most 4 slots.
        if (max > (int) (Double.parseDouble(listMeeting.useDur) * 2)) {
            max = (int) (Double.parseDouble(listMeeting.useDur) * 2);
        }
        mAreaWidth = HALF_HOUR_WIDTH * max;
        invalidate();
        mListener.onSelect();
    }

    private void alignTimeLine2() {

        // Floors the left edge to the slot it lies in, unlike alignTimeLine's rounding, so a tap
        // anywhere in a slot selects that slot. It also leaves the length and useDur limit
        // unchanged.
        int temp = (int) (mOffsetX2 % HALF_HOUR_WIDTH);
        mOffsetX2 = mOffsetX2 - temp;


        if (getAreaRect().right - mOffsetX - mOffsetX3 -
                HALF_HOUR_WIDTH * mList.size() > 0) {
            mOffsetX2 = mOffsetX2 - (getAreaRect().right - mOffsetX - mOffsetX3 -
                    HALF_HOUR_WIDTH * mList.size());
        }

        if (getAreaRect().left < mOffsetX + mOffsetX3) {
            mOffsetX2 = mOffsetX2 - (getAreaRect().left - mOffsetX - mOffsetX3);
        }
        invalidate();
        mListener.onSelect();
    }

    /**
     * Rounds the resized width to the nearest whole number of slots with a minimum of one. E.g.
     * width 100 and area 200: a drag of +170 gives 370, rounded to 400; a drag of -260 gives -60,
     * rounded to 0, raised to 100.
     */
    private void unitHalfHour() {
        int preValue = (int) (mAreaWidth + mScrollX);
        int temp = preValue % HALF_HOUR_WIDTH;
        if (temp > HALF_HOUR_WIDTH / 2) {
            preValue = preValue + (HALF_HOUR_WIDTH - temp);
        } else {
            preValue = preValue - temp;
            if (preValue <= 0) {
                preValue = HALF_HOUR_WIDTH;
            }
        }
        mAreaWidth = preValue;

    }

    public void setParameter(MeetingListEntity.ListMeeting t) {

        // The saved scroll offset from the entity is restored before init, which adds the
        // automatic shift on top of it.
        mOffsetX = t.mOffsetX;
        listMeeting = t;
        if (mList != null) {
            mList.clear();
        }
        mList = getList(listMeeting);
        init();
        invalidate();
    }

    /**
     * Hides the selection and resets it to one slot; its left position is kept for the next time
     * it is shown.
     */
    public void cleanSelect() {
        has_select = false;
        max = 1;
        mAreaWidth = HALF_HOUR_WIDTH * max;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    /**
     * onSelect follows every snap of the selection; onClick follows a tap that shows a selection
     * on a slot without an enterprise booking.
     */
    public interface OnSelectListener {

        public void onSelect();

        public void onClick();
    }

    /**
     * Builds one slot per half-hour from start to end of the room's day, using only the first
     * date's time list. It also appends that date's bookings to meetingInfoList. Returns an empty
     * list for a null entity.
     */
    private List<Meetings> getList(MeetingListEntity.ListMeeting listMeeting) {

        List<Meetings> list = new ArrayList<Meetings>();
        if (listMeeting != null) {
            if (mList != null) {
                mList.clear();
            }
            Double start = Double.parseDouble(listMeeting.start);
            Double end = Double.parseDouble(listMeeting.end);
            // Works in half-hour units: start "8.5" and end "18" give units 17 to 35, so 19 slots
            // with the first named "17".
            for (int i = (int) (start * 2); i < (int) (end * 2); i++) {
                Meetings m = new Meetings();
                m.name = "" + i;
                List<MeetingListEntity.DateList> dateLists = listMeeting.dateList;
                if (dateLists != null && !dateLists.isEmpty()) {
                    List<MeetingListEntity.TimeList> timeList = dateLists.get(0).timeList;
                    if (timeList != null && !timeList.isEmpty()) {
                        // Scans bookings from the last to the first and stops at the first match,
                        // so a later booking's details win where two overlap. A booking covers
                        // units from start*2 up to, but not including, end*2.
                        for (int j = timeList.size() - 1; j >= 0; j--) {
                            int start_list = (int) (Double.parseDouble(timeList.get(j).start) * 2);
                            int end_list = (int) (Double.parseDouble(timeList.get(j).end) * 2);
                            if (i >= start_list && i < end_list) {
                                m.status = "1";
                                m.enterprise_icon = timeList.get(j).enterprise_icon;
                                m.enterprise_name = timeList.get(j).enterprise_name;
                                m.member_id = timeList.get(j).member_id;
                                m.member_icon = timeList.get(j).member_icon;
                                m.member_name = timeList.get(j).member_name;
                                break;
                            } else {
                                // Set on each non-matching booking; a match later in the scan
                                // overwrites it, so it only sticks when no booking covers the
                                // slot.
                                m.status = "0";
                            }
                        }
                    } else {
                        // With no time list every slot is free and gets empty details. With no
                        // date list, status stays null, which the "1" checks treat as free.
                        m.status = "0";
                        m.enterprise_icon = "";
                        m.enterprise_name = "";
                        m.member_id = "";
                        m.member_name = "";
                        m.member_icon = "";
                    }
                }

                list.add(m);
            }

            List<MeetingListEntity.DateList> dateLists = listMeeting.dateList;
            if (dateLists != null && !dateLists.isEmpty()) {
                List<MeetingListEntity.TimeList> timeList = dateLists.get(0).timeList;
                if (timeList != null && !timeList.isEmpty()) {
                    for (int k = 0; k < timeList.size(); k++) {
                        MeetingInfo meetingInfo = new MeetingInfo();
                        meetingInfo.enterprise_icon = timeList.get(k).enterprise_icon;
                        meetingInfo.enterprise_name = timeList.get(k).enterprise_name;
                        meetingInfo.member_id = timeList.get(k).member_id;
                        meetingInfo.member_name = timeList.get(k).member_name;
                        meetingInfo.member_icon = timeList.get(k).member_icon;
                        // Stored doubled as decimal text, e.g. "9.5" becomes "19.0", which onDraw
                        // parses back to an int.
                        meetingInfo.start = String.valueOf(Double.parseDouble(timeList.get(k).start) * 2);
                        meetingInfo.end = String.valueOf(Double.parseDouble(timeList.get(k).end) * 2);
                        meetingInfoList.add(meetingInfo);
                    }
                }
            }

        }
        return list;
    }

    /**
     * Per-slot record: name is the half-hour unit number and status "1" marks a booked slot, with
     * the covering booking's details copied in.
     */
    public class Meetings {
        public String name;
        public String status;
        public String enterprise_icon;
        public String enterprise_name;
        public String member_id;
        public String member_name;
        public String member_icon;
        public String hx_username;
        public String start;
        public String end;
    }

    /**
     * Per-booking record with start and end in half-hour units, used by onDraw to place enterprise
     * labels and icons.
     */
    public class MeetingInfo {
        public String enterprise_icon;
        public String enterprise_name;
        public String member_id;
        public String member_name;
        public String member_icon;
        public String hx_username;
        public String start;
        public String end;
    }

    /**
     * Returns the selection as clock text, using slot names so the end is exclusive. E.g. first
     * slot "18", selection from slot 2 to 5: "10:00" plus slot 4's "22" + 1 = 23 gives
     * "10:00-11:30". An empty scale gives "".
     */
    public String getTime() {
        String showTime = "";
        if (mList != null && !mList.isEmpty()) {
            int size = mList.size();
            // Float division cast to int turns the selection edges into slot indices.
            int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            int j = (int) ((getAreaRect().right - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            try {
                String time = getShowTime(mList.get(i).name) + "-" + getShowTime((String.valueOf(Integer.parseInt(mList.get(j - 1).name) + 1)));
            } catch (Exception e) {
            }
            showTime = getShowTime(mList.get(i).name) + "-" + getShowTime((String.valueOf(Integer.parseInt(mList.get(j - 1).name) + 1)));
        }
        return showTime;

    }

    /**
     * Converts a half-hour unit number to clock text with no zero padding: 18 gives "9:00", 19
     * gives "9:30".
     */
    private String getShowTime(String time) {
        String showTime = "";
        if (Integer.parseInt(time) % 2 == 0) {
            showTime = Integer.parseInt(time) / 2 + ":00";
        } else {
            showTime = Integer.parseInt(time) / 2 + ":30";
        }
        return showTime;
    }

    /**
     * Selection length in slots, as the difference of the slot indices of its edges; 0 for an
     * empty scale.
     */
    public int getTime2() {
        int onRight = 0;
        if (mList != null && !mList.isEmpty()) {
            int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            int j = (int) ((getAreaRect().right - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            onRight = j - i;
        }

        return onRight;
    }

    /**
     * 单击会议预定消息
     */
    public void showReserveInfo() {
        // Uses the slot under the selection's left edge; the dialog appears only if that slot is
        // booked and has an enterprise name. show() runs before setReserveInfo fills the dialog.
        if (mList != null && !mList.isEmpty()) {
            int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            if (TextUtils.equals(mList.get(i).status, "1")) {
                if (StringUtil.isNotEmpty(mList.get(i).enterprise_name)) {
                    ReserveInfoDialog dialog = new ReserveInfoDialog(mContext);
                    dialog.show();
                    dialog.setReserveInfo(mList.get(i).enterprise_icon,
                            mList.get(i).enterprise_name,
                            mList.get(i).member_icon,
                            mList.get(i).member_name);
                }

            }

        }
    }

    /**
     * 判断单击的是否是会议预定信息
     */
    public boolean is_enterprise() {
        // Also decides visibility as a side effect: the selection is hidden for an enterprise
        // booking and shown in every other case, including an empty scale.
        boolean is_enterprise = false;
        if (mList != null && !mList.isEmpty()) {
            int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            if (TextUtils.equals(mList.get(i).status, "1")) {
                if (StringUtil.isNotEmpty(mList.get(i).enterprise_name)) {
                    is_enterprise = true;
                    has_select = false;
                } else {
                    has_select = true;
                }
            } else {
                has_select = true;
            }
        } else {
            has_select = true;
        }
        return is_enterprise;
    }

    /**
     * Selection length in hours as text, e.g. 4 slots give "2" and 3 slots give "1.5".
     */
    public String getNewTime() {
        String onRight = "";
        if (mList != null && !mList.isEmpty()) {
            int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            int j = (int) ((getAreaRect().right - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            if ((j - i) % 2 == 0) {
                onRight = (j - i) / 2 + "";
            } else {
                onRight = (j - i) / 2 + ".5";
            }

        }
        return onRight;
    }

    /**
     * Type 0 adds one slot and type 1 removes one; other values just recount. The result is at
     * least one slot and at most the smaller of the slots left to the end of the day and useDur*2.
     * E.g. 20 slots, left edge at slot 16 and useDur "3": 5 is capped to the remaining 4.
     */
    public void refresh(int type) {

        max = getTime2();
        switch (type) {
            case 0:
                max = max + 1;
                break;
            case 1:
                max = max - 1;
                break;
        }
        if (max <= 0) {
            max = 1;
        }
        if (max >= mList.size() - (getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH || max > (int) (Double.parseDouble(listMeeting.useDur) * 2)) {
            if (mList.size() - (getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH > (int) (Double.parseDouble(listMeeting.useDur) * 2)) {
                max = (int) (Double.parseDouble(listMeeting.useDur) * 2);
            } else {
                max = (int) (mList.size() - (getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
            }
        }
        mAreaWidth = HALF_HOUR_WIDTH * max;
        invalidate();
        return;
    }

    /**
     * True when no slot from the left edge up to, not including, the right edge is booked. A
     * zero-length selection yields true; an empty scale with a non-zero selection yields false.
     */
    public boolean canSubmit() {

        int i = (int) ((getAreaRect().left - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
        int j = (int) ((getAreaRect().right - mOffsetX - mOffsetX3) / HALF_HOUR_WIDTH);
        boolean canSubmit = true;
        for (int k = i; k < j; k++) {
            if (mList != null && !mList.isEmpty()) {
                if (TextUtils.equals(mList.get(k).status, "1")) {
                    canSubmit = false;
                    break;
                }
            } else {
                canSubmit = false;
                break;
            }

        }
        return canSubmit;
    }

    /**
     * true installs a touch listener that repeats onTouchEvent's logic and returns true, so
     * onTouchEvent no longer receives those events. Its tap path always shows the selection and
     * reports onClick, with no booking-detail dialog. false installs a listener that only manages
     * parent interception.
     */
    public void setIsEnable(boolean isEnable) {
        if (isEnable) {
            setOnTouchListener(new OnTouchListener() {
                @SuppressLint("NewApi")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {// 判断是否点在选择区域
                        if (has_select) {
                            Rect r = getAreaRect();
                            r.offset(-getScrollX(), 0);
                            mTouchEventInArea = r.contains((int) event.getX(),
                                    (int) event.getY());
                            r.left = r.right - DRAG_WIDTH;
                            r.right = r.right + DRAG_WIDTH;
                            mIsBeingDragged = r.contains((int) event.getX(),
                                    (int) event.getY());
                        } else {
                            mTouchEventInArea = false;
                            mIsBeingDragged = false;
                        }
                    }
                    if (!mTouchEventInArea && !mIsBeingDragged) {// 点击区域不在选择区域
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN: {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                initTouchX = (int) event.getX();
                                mState = State.CLICK;
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN: {
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_UP: {
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL: {
                                getParent().requestDisallowInterceptTouchEvent(false);
                                if (mState == State.CLICK) {// 单击选择区域
                                    // Here the selection is shown and snapped first, then its
                                    // length is recounted at the snapped position.
                                    has_select = true;
                                    mOffsetX2 = initTouchX - mOffsetX - mOffsetX3;
                                    mIsBeingDragged = false;
                                    alignTimeLine2();
                                    mListener.onClick();
                                    mState = State.NORMAL;
                                    max = getTime2();
                                    mAreaWidth = HALF_HOUR_WIDTH * max;
                                    invalidate();
                                } else {// 滑动时间刻度
                                    mOffsetX = mOffsetX + mDetalX;
                                    listMeeting.mOffsetX = mOffsetX;
                                    mScrollX = mDetalX;
                                }
                                mState = State.NORMAL;
                                mDetalX = 0;
                                mScrollX = 0;
                                break;
                            }

                            case MotionEvent.ACTION_MOVE: {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                float deltaX = event.getX() - initTouchX;
                                if (Math.abs(deltaX) > mTouchSlop) {
                                    mState = State.MOVING;
                                    boolean validate2 = false;
                                    int width = getWidth();
                                    if ((mOffsetX + mOffsetX3 + deltaX <= 0)
                                            && (Math.abs((mOffsetX + mOffsetX3 + deltaX))
                                            / mScaleFactor <= mMaxX * mScaleFactor
                                            - width)) {
                                        mDetalX = (int) deltaX;
                                        validate2 = true;
                                    }

                                    if (validate2) {
                                        invalidate();
                                    }


                                } else {
                                    mState = State.CLICK;
                                }
                                break;
                            }
                        }
                    } else {// 点击区域在选择区域
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN: {
                                // This copy also blocks parent interception while the selection is
                                // dragged and releases it on lift.
                                getParent().requestDisallowInterceptTouchEvent(true);
                                initTouchX = (int) event.getX();
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_DOWN: {
                                break;
                            }
                            case MotionEvent.ACTION_POINTER_UP: {
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                getParent().requestDisallowInterceptTouchEvent(false);
                                if (mIsBeingDragged) {
                                    unitHalfHour();
                                } else if (!mTouchEventInArea && !mIsBeingDragged) {
                                    unitHalfHour();
                                } else {// 滑动选择区域
                                    mOffsetX2 = mOffsetX2 + mScrollX;
                                }
                                mScrollX = 0;
                                mIsBeingDragged = false;
                                alignTimeLine();
                                mState = State.NORMAL;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                float deltaX = event.getX() - initTouchX;
                                mState = State.MOVING;
                                mScrollX = (int) deltaX;
                                invalidate();

                            }
                        }
                    }
                    return true;
                }
            });
        } else {
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN: {
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_UP: {
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        }
                    }
                    // Returning false lets the view's own onTouchEvent receive each event after
                    // parent interception is updated.
                    return false;
                }
            });
        }
    }

    /**
     * 控制事件
     *
     */
    private enum State {
        /**
         * The touch code shown uses CLICK, MOVING and NORMAL.
         */
        CLICK, MOVING2, MOVING, NORMAL, ENTERPRISE;
    }

    /**
     * Fetches a booking's enterprise icon off the UI thread and redraws when the task finishes, so
     * onDraw can pick up the saved file.
     */
    class ImageTask extends AsyncTask<Void, Void, Void> {
        String name;
        String path;
        Canvas canvas;
        int start_count;
        int max_width;
        int text_width;

        /**
         * Holds the booking's name and the icon path from the server entity, plus layout values
         * from onDraw.
         */
        public ImageTask(String name, String path, Canvas canvas, int start_count, int max_width, int text_width) {
            super();
            this.name = name;
            this.path = path;
            this.canvas = canvas;
            this.start_count = start_count;
            this.max_width = max_width;
            this.text_width = text_width;

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Skips bookings without a name or icon path, and names that fail isIconName, so none
            // of them reaches a file path.
            if (StringUtil.isNotEmpty(name) && StringUtil.isNotEmpty(path) && isIconName(name)) {
                String sdpath = Environment.getExternalStorageDirectory().toString();
                File dirFile = new File(sdpath + "/Download/EnterpriseIcon");
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                String fileName = "enterprise_" + name + ".jpg";
                File file = new File(dirFile.getAbsolutePath() + "/" + fileName);
                // Downloads only when the icon file is not yet in the Download/EnterpriseIcon
                // folder, the same path onDraw reads.
                if (!file.exists()) {
                    // The download runs on its own thread, so doInBackground returns at once and
                    // onPostExecute can redraw before the file exists.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WidgetHelper.saveBitmap(Config.IMG_URL_PRE + path, "file://" + path_prefix, name);
                        }
                    }).start();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, where invalidate triggers another onDraw pass.
            invalidate();
        }
    }

}
