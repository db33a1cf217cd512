/*
 * Draws a month of daily calorie values as a bar chart with one column per day, plus a draggable
 * vertical cursor that shows the value of the day under it. Callers set it up in order:
 * setContentSize, then setSpace, which derives column width and offsets from the content size,
 * then setMarginTop, then setData, which precomputes bar heights from marginTop and the maximum,
 * then setStandard. onDraw reads the data list and those heights, and onTouchEvent moves the
 * cursor, picks the selected day and asks for a redraw.
 */
package cn.talrolor.zefit2.mykronoz.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.talrolor.zefit2.mykronoz.R;
import cn.talrolor.zefit2.mykronoz.activity.TabSportsNewCaloriesMonthActivity;
import cn.talrolor.zefit2.mykronoz.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

public class CaloriesRecordMonthView extends View {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int average;
	private int standard;
	private int standardHeight;
	private int textHeight;
	private int mDrawOffset;
	private int topOffset;
	private int leftOffset;
	private int rightOffset;
	private int textOffsetY;
	private int selectIndex;

	private int mZWidth;
	private int mZHeight;
	private int mContentWidth;
	private int mContentHeight;
	private int mSpace;
	private List<AllRecordData> data;
	private String[] mColor = { "#A83632", "#2E68FF", "#1B7A43", "#242424",
			"#000000", "#B9BABB" };
	private int maxData;
	private int lineSize;
	private int pageCount;

	private int moveX;

	private Context context;

	private ArrayList<Integer> stepHeight = new ArrayList<Integer>();
	private int marginTop;
	/**
	 * Only this constructor sets up the paint and stores context, which onDraw needs for the unit
	 * string.
	 */
	public CaloriesRecordMonthView(Context context) {
		super(context);
		mPaint.setTextSize(12 * TabSportsNewCaloriesMonthActivity.scale);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setStyle(Style.FILL);
		this.context = context;
	}

	public CaloriesRecordMonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaloriesRecordMonthView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContentSize(int width, int height) {
		mContentWidth = width;
		mContentHeight = height;
	}
	public void setMarginTop(int value) {
		marginTop =value;
	}
	public void setSpace(int space) {
		// Fits 31 columns and 30 gaps; for example, width 640 and space 4 give (640-120)/31 = 16
		// per column, leftOffset 8 and rightOffset 640-16-4 = 620.
		mSpace = space;
		mZWidth = (mContentWidth - mSpace * 30) / 31;
		mZHeight = mContentHeight;
		leftOffset = mZWidth / 2;
		rightOffset = mContentWidth - mZWidth - mSpace;
		topOffset = mZHeight / 10;
		textOffsetY = (int) (10 * TabSportsNewCaloriesMonthActivity.scale);
		lineSize = (int) (1 * TabSportsNewCaloriesMonthActivity.scale);
	}

	public void setData(List<AllRecordData> data) {
		this.data = data;
		// An empty list reaches sum / 0 when computing the average and throws ArithmeticException,
		// so at least one entry is required.
		pageCount = data.size() / 31;
		maxData = 0;
		stepHeight.clear();
		int sum = 0;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).steps> maxData) {
				maxData = data.get(i).steps;
			}
			sum += data.get(i).steps;
		}
		average = sum / data.size();
		int height =0;
		// With a small maximum, height is the bar's rise from marginTop: 25 steps with marginTop
		// 200 gives 0.5*200 = 100. Otherwise it is the gap above the bar: maxData 400, steps 100
		// and a usable height of 300 give 0.75*300 = 225.
		if (maxData<=50) {
			for (int i = 0; i < data.size(); i++) {
				float percent = data.get(i).steps / 50.0f;
				height = (int) (percent*marginTop);
				stepHeight.add(height);
			}
		}else{
			for (int i = 0; i < data.size(); i++) {
				float percent = 1f;
				if (maxData != 0) {
					percent = (float) (maxData-data.get(i).steps) / maxData;
				}
				height = (int) ((mZHeight - textHeight)*percent);
				stepHeight.add(height);
			}
		}
	}

	public void setStandard(int standard) {
		this.standard = standard;
		// A fraction of 0.5 is used when maxData is 0, and 0 when the standard meets or exceeds
		// the maximum.
		float percent = 0.5f;
		if (maxData != 0) {
			if(maxData-standard>0){
				percent =(float)(maxData-standard)/maxData;
			}else{
				percent =0 ;
			}
		}
		int height = (int) ((mZHeight - textHeight) * percent);
		standardHeight = height;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int left = 0;
		for (int i = 0; i < data.size(); i++) {
			int curStepNum = data.get(i).steps;
			// Colors split at thirds of the larger of maxData and standard; for a standard of 300
			// and a maximum of 200, values up to 100, up to 200, and above 200 get the three
			// colors.
			int mStandard = maxData > standard ? maxData : standard;
			if (curStepNum <= mStandard * 0.33333334f) {
				mPaint.setColor(Color.parseColor(mColor[0]));
			} else if (curStepNum > mStandard * 0.33333334f && curStepNum <= mStandard * 0.6666667f) {
				mPaint.setColor(Color.parseColor(mColor[1]));
			} else
				mPaint.setColor(Color.parseColor(mColor[2]));
			left = (mZWidth + mSpace) * i;
			int top = 0;
			if (maxData>50) 
				top =topOffset*2+stepHeight.get(i);
			else 
				top = marginTop-stepHeight.get(i);
			// Zero days draw no bar; a top pushed below the baseline is lifted so a nonzero bar
			// stays at least 3 pixels tall.
			if (curStepNum> 0) {
				if(top>marginTop){
					top = marginTop-3;//该柱状图至少3像素，点数不能为0
				}
				canvas.drawRect(left, top, left + mZWidth, marginTop, mPaint);
			}
			mPaint.setTextAlign(Align.CENTER);
			mPaint.setColor(Color.parseColor(mColor[4]));
			mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
			// Labels only odd-numbered days (1, 3, 5 …) so the numbers do not crowd.
			if ((i+1) % 2 == 1) {
				canvas.drawText("" + (i + 1), mZWidth / 2 + left, marginTop+1*textOffsetY, mPaint);
			}
		}

		mPaint.setColor(Color.parseColor(mColor[5]));
		canvas.drawRect(mDrawOffset, 0, mDrawOffset + lineSize, marginTop, mPaint);

		mPaint.setTextSize(10 * TabSportsNewCaloriesMonthActivity.scale);
		int textX = 0;
		// The value text sits right of the cursor for the first 15 days and left of it after that,
		// which keeps it inside the view.
		if (selectIndex < 15) {
			mPaint.setTextAlign(Align.LEFT);
			textX = mDrawOffset + leftOffset + 1 * textOffsetY;
		} else {
			mPaint.setTextAlign(Align.RIGHT);
			textX = mDrawOffset + leftOffset - 1 * textOffsetY;
		}
		if (data.size() > 0 && data.size()>selectIndex) {
			int curStepNum = data.get(selectIndex).steps;
			if (curStepNum> 0) {
				mPaint.setColor(Color.parseColor("#000000"));
				canvas.drawText(curStepNum + " " + context.getString(R.string.kcal),
						textX, 2 * textOffsetY, mPaint);
			}
		}

	}

	private int downX;
	private int downY;
	private int mSaveOffset;
	private int distance;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			mSaveOffset = mDrawOffset;
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = (int) ev.getX();
			distance = moveX - downX;
			mDrawOffset = mSaveOffset + distance;
			// Offsets below leftOffset snap to 0; then the selected day follows: with columns of
			// 16, gaps of 4 and an offset of 52, (52+8)/20 = 3, which is day 4.
			if (mDrawOffset < leftOffset) {
				mDrawOffset = 0;
			}
			if (mDrawOffset > rightOffset) {
				mDrawOffset = rightOffset;
			}
			selectIndex = (mDrawOffset + leftOffset) / (mZWidth + mSpace);
			if (selectIndex >= data.size()) {
				selectIndex = data.size() - 1;
			}
			postInvalidate();
			break;
		default:
			break;
		}
		super.onTouchEvent(ev);
		// Returning true keeps the view receiving the move events that follow the down event.
		return true;
	}

	private LoadCallBack loadCallBack;

	public void setLoadCallBack(LoadCallBack loadCallBack) {
		this.loadCallBack = loadCallBack;
	}

	public interface LoadCallBack {
		public void load();
	}

}
