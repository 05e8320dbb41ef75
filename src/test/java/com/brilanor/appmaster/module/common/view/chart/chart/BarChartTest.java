/*
 * Checks the bar chart by laying it out at a fixed size, feeding it 24 hourly entries and drawing
 * it onto a Canvas that records where text and highlight circles land. The assertions then read
 * the chart's computed bar geometry, colors and viewport. dayChart builds each chart and fills the
 * shared texts and markedX records as it draws, so a test reads those only after calling it. A
 * separate test drives the animator on Robolectric's main looper.
 */
package com.brilanor.appmaster.module.common.view.chart.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.chart.a.BarDataSet;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.common.view.chart.components.BarComponent;
import com.brilanor.appmaster.module.common.view.chart.components.ChartAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarChartTest {
    private final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Each label's x position, keyed by its text; a text drawn twice keeps only its last x.
     */
    private final Map<String, Float> texts = new HashMap<>();
    /**
     * The x of every circle drawn in the x axis highlight color, so a count of one means exactly
     * one hour was marked.
     */
    private final List<Float> markedX = new ArrayList<>();

    /** A day by hour (mode 4), laid out on a 720 x 400 view showing the current hour 0. */
    private BarChart<BarDataSet> dayChart(int mode) {
        BarChart<BarDataSet> chart = new BarChart<>(activity);
        chart.getLegend().setLabels(new String[]{"Wi-Fi", "Mobile"});
        chart.getLegend().setColors(new int[]{1, 2});
        chart.getXAxis().setPosition(com.brilanor.appmaster.module.common.view.chart.components.XAxis.XAxisPosition.BOTTOM);
        // The recording canvas below tells marked circles apart by this exact color value.
        chart.getXAxis().setHighlightColor(0xff00ff00);
        chart.setChartPadding(20, 10, 20, 10);
        chart.setVisiableWidth(720);
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 400);
        List<BarEntry> hours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            // The second value grows as 100 * hour and the third stays at 300, so hour 23 carries
            // 2300 and 300, 2600 in all.
            hours.add(new BarEntry(hour, 100 * hour, 300));
        }
        BarDataSet data = new BarDataSet(hours);
        data.setMode(mode);
        chart.setData(data);
        chart.getXAxis().setHighlightIndex(0);
        // onDraw is called directly with a recording Canvas; only drawText and drawCircle are
        // captured, and every other drawing call goes to Canvas as usual.
        chart.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, x);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                if (paint.getColor() == 0xff00ff00) {
                    markedX.add(cx);
                }
            }
        });
        return chart;
    }

    @Test
    public void aDayLaysOutOneLabelledBarAnHourAndMarksHourZero() {
        BarChart<BarDataSet> chart = dayChart(4);
        assertEquals(24, chart.getBarComponent().barInfos.size());
        for (int hour = 0; hour < 24; hour++) {
            assertTrue(hour + ":00", texts.containsKey(hour + ":00"));
        }
        assertEquals(1, markedX.size());
        // Hour 0 is the first bar, so its marker sits on the content's left edge.
        assertEquals(chart.viewPortHandler.getContentLeft(), markedX.get(0), 0.01f);
        // the labels and the legend fit below the bars, and the legend is on screen
        assertTrue(chart.viewPortHandler.getBottomSpace() >= chart.getLegend().getLegendHeight() + chart.getXAxis().labelHeight);
        assertTrue(texts.get("Wi-Fi") > 0 && texts.get("Mobile") < 720);
    }

    @Test
    public void wifiAndMobileSharesStackAsTheModeSays() {
        BarComponent bars = dayChart(4).getBarComponent();
        BarComponent.BarInfo last = bars.barInfos.get(23);
        assertTrue(bars.isDoubleBars());
        assertEquals(activity.getResources().getColor(R.color.barchart_wifi_bar_color), bars.getBarColor());
        assertEquals(activity.getResources().getColor(R.color.barchart_mobile_bar_color), bars.getExtraBarColor());
        // Hour 23 gives 2300 of its 2600 to the extra bar, so that bar is 23/26 of the full bar
        // height.
        assertEquals(last.barHeight * 2300 / 2600, last.extraBarHeight, 0.01f);

        BarComponent mobileOnly = dayChart(1).getBarComponent();
        assertFalse(mobileOnly.isDoubleBars());
        assertEquals(activity.getResources().getColor(R.color.barchart_mobile_bar_color), mobileOnly.getBarColor());
        // Mode 1 draws a single bar, and hour 0's second value is 0, so its bar has no height.
        assertEquals(0f, mobileOnly.barInfos.get(0).barHeight, 0.01f);
    }

    @Test
    public void anAnimatorWithoutAListenerRunsToTheFullPhase() {
        ChartAnimator animator = new ChartAnimator();
        animator.animateY(100);
        // animateY(100) asks for a 100 ms animation; idling the looper for a whole second lets
        // every frame run, leaving the phase at its final 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, animator.getPhaseY(), 0.01f);
    }
}
