/*
 * Draws CaloriesRecordMonthView onto a recording Canvas and checks what it painted: bar colours
 * for each third of the scale, the odd day labels, the selection line moved by a drag with its
 * kcal label, and that new data replaces old. Each day's value comes from AllRecordData.steps.
 */
package cn.talrolor.zefit2.mykronoz.UI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import cn.talrolor.zefit2.mykronoz.model.AllRecordData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaloriesRecordMonthViewTest {
	/**
	 * LINE is the colour of the extra rectangle drawn after the day bars.
	 */
	private static final int RED = Color.parseColor("#A83632"), BLUE = Color.parseColor("#2E68FF"),
			GREEN = Color.parseColor("#1B7A43"), LINE = Color.parseColor("#B9BABB");

	/** Keeps what the chart draws: each rectangle's left edge, colour and top, and each text. */
	static class Recorder extends Canvas {
		final List<float[]> rects = new ArrayList<float[]>();
		final List<String> texts = new ArrayList<String>();

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			// Colours are kept as floats; an opaque colour is a negative int above -2^24, which a
			// float holds exactly, so the (int) casts in the checks get it back.
			rects.add(new float[] { left, paint.getColor(), top });
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	}

	/** A month whose day d has first + (d - 1) * step kcal. */
	private static List<AllRecordData> month(int first, int step) {
		List<AllRecordData> month = new ArrayList<AllRecordData>();
		// Always 31 days, whatever the month.
		for (int day = 1; day <= 31; day++) {
			AllRecordData record = new AllRecordData();
			record.steps = first + (day - 1) * step;
			month.add(record);
		}
		return month;
	}

	/** A chart given these months in turn. */
	@SafeVarargs
	private static CaloriesRecordMonthView chart(int standard, List<AllRecordData>... months) {
		CaloriesRecordMonthView view = new CaloriesRecordMonthView(RuntimeEnvironment.getApplication());
		view.setContentSize(310, 200);
		view.setMarginTop(150);
		view.setSpace(2);
		for (List<AllRecordData> month : months) {
			// Each later month replaces the earlier one, as the last check expects; the standard
			// is set only after the data.
			view.setData(month);
		}
		view.setStandard(standard);
		return view;
	}

	private static Recorder draw(CaloriesRecordMonthView view) {
		Recorder canvas = new Recorder();
		view.draw(canvas);
		return canvas;
	}

	/** The colour of day's bar; day 1 has no bar, so day d is the (d - 1)th rectangle. */
	private static int bar(Recorder canvas, int day) {
		return (int) canvas.rects.get(day - 2)[1];
	}

	/** In month(0, 20), day 1 has none and day 31 the highest, 600 kcal. */
	@Test
	public void barsColouredByThirdsDayNumbersAndDraggedSelection() {
		CaloriesRecordMonthView view = chart(300, month(0, 20));
		Recorder canvas = draw(view);
		// 30 bars for days 2 to 31, plus one rectangle in LINE's colour.
		assertEquals(30 + 1, canvas.rects.size());
		// Thirds of 600 are 200 and 400: day 11 at 200 is still red, day 12 at 220 blue, day 21 at
		// 400 blue, and day 22 at 420 green.
		assertEquals(RED, bar(canvas, 11));
		assertEquals(BLUE, bar(canvas, 12));
		assertEquals(BLUE, bar(canvas, 21));
		assertEquals(GREEN, bar(canvas, 22));
		assertEquals(LINE, (int) canvas.rects.get(30)[1]);
		List<String> odd = new ArrayList<String>();
		for (int day = 1; day <= 31; day += 2) {
			odd.add("" + day);
		}
		// Before any touch, the only texts are the 16 odd day numbers.
		assertEquals(odd, canvas.texts);

		// MotionEvent.obtain takes down time, event time, action, x, y and meta state; the drag
		// ends at x 110.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 110, 50, 0));
		canvas = draw(view);
		// The line's left edge lands at 100 and the label shows 200 kcal, day 11's value (0 + 10 ×
		// 20).
		assertEquals(100, canvas.rects.get(30)[0], 0);
		assertTrue(canvas.texts.contains("200 kcal"));

		// A standard above the highest day sets the thirds instead: 500 and 1000.
		canvas = draw(chart(1500, month(0, 20)));
		assertEquals(RED, bar(canvas, 26));
		// An untouched chart shows no kcal label.
		assertFalse(canvas.texts.contains("200 kcal"));

		// Another month given to the same chart draws as it does on a new chart.
		assertArrayEquals(draw(chart(300, month(10, 10))).rects.toArray(),
				draw(chart(300, month(0, 20), month(10, 10))).rects.toArray());
	}
}
