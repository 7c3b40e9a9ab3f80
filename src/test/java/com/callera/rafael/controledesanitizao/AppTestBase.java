/*
 * Base for the Robolectric tests: each test gets a fresh SanitizationServer with the JVM's HTTP
 * proxy pointed at it, seeds records, starts MainActivity, then drives the grid with real touch
 * events and reads cells back by grid position. Results of background requests are brought in by
 * waitFor.
 */
package com.callera.rafael.controledesanitizao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.SanitizationServer;

/** Starts the stand-in server and MainActivity, and taps the screen as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    SanitizationServer stub;
    MainActivity activity;
    GridView grid;

    @Before
    public void startStub() throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address on the next
        // lines.
        stub = new SanitizationServer(0);
        // Set before startApp, so the app's plain HTTP requests go to this server whatever host
        // they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
    }

    /** Starts the app as its launcher does; the spinner's first line, S01, is selected. */
    void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = activity.findViewById(R.id.cal_grid_view);
        idle();
    }

    @After
    public void stopStub() {
        stub.server.stop(0);
    }

    /** Lets the app's requests reach the stand-in and their results reach the screen. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        idle();
        // Real sleeps let the app's background requests complete, and each idle runs the callbacks
        // they posted to the main looper; after 100 rounds, about 2 s of real time, the assertion
        // fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Advances the paused main looper's clock by 500 ms, running every task due in that span,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A day of the month that is shown first, or of a month after it. */
    static Calendar day(int dayOfMonth, int monthsAhead) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Calendar.add clamps the day: day(31, 1) taken in January gives the last day of February.
        day.add(Calendar.MONTH, monthsAhead);
        return day;
    }

    void seed(String line, Calendar day, int turno, int type, String time, String observation) {
        Map<String, String> s = new HashMap<>();
        s.put("line", line);
        s.put("message", "Enchedora");
        // Calendar.MONTH is 0-based, so the 5th of month index 2 is stored as 05-03- followed by
        // the year.
        s.put("date", String.format("%02d-%02d-%d", day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR)));
        s.put("month", String.valueOf(day.get(Calendar.MONTH) + 1));
        s.put("turno", String.valueOf(turno));
        s.put("sanitizationType", String.valueOf(type));
        s.put("time", time);
        s.put("observation", observation);
        // Added straight to the list, so these records skip the number checks that registration
        // applies.
        stub.sanitizations.add(s);
    }

    /** The grid position of a day of the month shown, which starts on the Sunday before the 1st. */
    static int position(Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday in every locale; if the 1st is a Tuesday (3) the offset is 2
        // and the 15th sits at position 16.
        return first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
    }

    View cell(int position) {
        // A GridView has children only for visible positions, so the index is relative to the
        // first visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    String cellText(int position) {
        return ((TextView) cell(position).findViewById(R.id.text_view_item_name)).getText().toString();
    }

    boolean marked(int position) {
        // setBackgroundColor leaves a ColorDrawable and Color.TRANSPARENT is 0, so any other
        // colour counts as marked.
        return ((ColorDrawable) cell(position).getBackground()).getColor() != 0;
    }

    void touch(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The move and an up 50 ms after the down let the GestureDetector measure distance and
        // velocity.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 25, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Taps a calendar cell with a touch down and up on its centre. */
    void tap(int position) {
        View c = cell(position);
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        touch(grid, x, y, x, y);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
