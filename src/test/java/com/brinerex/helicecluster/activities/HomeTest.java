/*
 * Drives the home screen against the fake portal server that the Portal rule provides. Each test
 * opens MainActivity through StartTest's helpers, changes the server's data beforehand when it
 * needs to, and then works the screen the way a user would. That means tapping calendar cells
 * through the grid's adapter, paging months with the calendar header's arrows, pressing back, and
 * tapping list rows. openFromList checks the NewEventsActivity that a row starts. tapDay and
 * firstPosition turn a day of the month into a grid position. dayList reaches the fragment that
 * lists a day's entries.
 */
package com.brinerex.helicecluster.activities;

import static com.brinerex.helicecluster.Portal.text;
import static com.brinerex.helicecluster.activities.StartTest.agendaDays;
import static com.brinerex.helicecluster.activities.StartTest.calendarGrid;
import static com.brinerex.helicecluster.activities.StartTest.markedDays;
import static com.brinerex.helicecluster.activities.StartTest.newsList;
import static com.brinerex.helicecluster.activities.StartTest.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.brinerex.helicecluster.Portal;
import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.fragments.EventsListFragment;
import com.brinerex.helicecluster.model.ClusterEntry;
import com.tyczj.extendedcalendarview.Day;
import com.tyczj.extendedcalendarview.ExtendedCalendarView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.TreeSet;

/** The home screen's calendar, day list, news and their detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public Portal portal = new Portal();

    @Test
    public void aMarkedDayListsItsEntriesWhichOpenTheirDetailAndBackClosesTheList() throws Exception {
        synchronized (portal.server) { // an entry without a publish date
            portal.server.find("agenda", "nid", "102").put("publish-date", "");
        }
        MainActivity main = openHome();
        // markedDays is a TreeSet, so first() is the smallest marked day of the month.
        int day = markedDays(main).first();

        tapDay(main, day);
        ListView list = dayList(main).getListView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.eventsListFragment).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.LinearLayoutCalendar).getVisibility());
        ClusterEntry entry = (ClusterEntry) list.getAdapter().getItem(0);
        // The marked day must list exactly one entry, so row 0 is the only one the test has to
        // check.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Aerospace innovation day", entry.getEntryTitle());
        // The header is built as weekday name, day, " of ", month name, so day 5 of a Monday entry
        // in March reads "Monday 5 of March".
        assertEquals(entry.getEntryDayOfWeekName() + " " + day + " of " + entry.getEntryMonthName(),
                text(main, R.id.eventsHeaderText));

        // openFromList only peeks at the started intent, so the intent stays queued.
        ClusterEntry opened = openFromList(main, list, 0);
        assertEquals("Aerospace innovation day", opened.getEntryTitle());
        assertEquals("", opened.getEntryPublishedDate());

        // Back closes the day list; a day without entries shows none.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.eventsListFragment).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayoutCalendar).getVisibility());
        // Finds the smallest day that has no mark. For example, with marks {1, 2, 5} the loop
        // stops at 3.
        int empty = 1;
        while (markedDays(main).contains(empty)) {
            empty++;
        }
        tapDay(main, empty);
        assertEquals(View.GONE, main.findViewById(R.id.eventsListFragment).getVisibility());
        // Tapping an unmarked day keeps the list hidden and leaves the fragment with zero entries.
        assertEquals(0, dayList(main).getCountEntries());

        // Back twice leaves.
        main.onBackPressed();
        // The first back press only shows the double-back toast, and the activity stays open. The
        // second press finishes it.
        assertEquals(main.getString(R.string.activity_main_double_back_pressed_notification_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theNextMonthLoadsItsOwnEntries() throws Exception {
        MainActivity main = openHome();
        TreeSet<Integer> thisMonth = markedDays(main);
        // Child 0 of the calendar is its header row. Child 2 of that row is the forward arrow and
        // child 0 is the back arrow.
        ExtendedCalendarView calendar = (ExtendedCalendarView) main.findViewById(R.id.calendar);
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick(); // ">"

        // The expected month is derived from the current month, as the calendar's is. agendaDays
        // gives the days the server has entries for, and the wait lasts until the marks equal
        // exactly those days.
        YearMonth next = YearMonth.now().plusMonths(1);
        TreeSet<Integer> nextDays = agendaDays(portal, next);
        Portal.waitUntil(() -> markedDays(main).equals(nextDays));
        // The Day at the first cell numbered 1 belongs to the shown month. Its month is
        // zero-based: for April, getMonthValue gives 4, so the Day must report 3.
        Day first = (Day) calendarGrid(main).getAdapter().getItem(firstPosition(main, 1));
        assertEquals(next.getMonthValue() - 1, first.getMonth());
        assertEquals(next.getYear(), first.getYear());

        tapDay(main, nextDays.first());
        ClusterEntry entry = (ClusterEntry) dayList(main).getListView().getAdapter().getItem(0);
        assertEquals("International helicopter fair", entry.getEntryTitle());

        // Back to this month: its own marks again, and its days list its own entries.
        main.onBackPressed();
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick(); // "<"
        Portal.waitUntil(() -> markedDays(main).equals(thisMonth));
        // The same day number tapped in this month lists nothing, so each month lists only its own
        // entries.
        tapDay(main, nextDays.first());
        assertEquals(0, dayList(main).getCountEntries());
    }

    @Test
    public void aNewsItemOpensItsDetailWithTheServersImagesAndTheButtonsFoldTheCalendar() throws Exception {
        MainActivity main = openHome();
        ListView news = newsList(main).getListView();

        ClusterEntry opened = openFromList(main, news, 0);
        assertEquals("Three new companies join the cluster", opened.getEntryTitle());
        // This takes the intent that openFromList left queued and builds a second detail screen
        // from it, so the test can read its WebView.
        NewEventsActivity detail = Robolectric.buildActivity(NewEventsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        String html = shadowOf((WebView) detail.findViewById(R.id.bodyText)).getLastLoadDataWithBaseURL().data;
        // The image's src must be absolute and start with the fake server's URL.
        assertTrue(html, html.contains(" src=\"" + portal.server.getUrl() + "/sites/portal.example/files/news/news-green.png\""));

        View calendar = main.findViewById(R.id.LinearLayoutCalendar);
        // buttonNews toggles the calendar: the first click hides it and the second click shows it
        // again.
        main.findViewById(R.id.buttonNews).performClick();
        assertEquals(View.GONE, calendar.getVisibility());
        main.findViewById(R.id.buttonNews).performClick();
        assertEquals(View.VISIBLE, calendar.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a list row, checks the detail screen it opens shows the row's entry, and returns that entry. */
    private static ClusterEntry openFromList(MainActivity main, ListView list, int position) {
        Portal.click(list, position);
        // Peeking leaves the intent queued for callers, which may still take it with
        // getNextStartedActivity.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(NewEventsActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the row's entry as the "cluster_entry" parcelable extra.
        // Every check below compares the screen with that entry.
        ClusterEntry entry = intent.getParcelableExtra("cluster_entry");
        NewEventsActivity detail = Robolectric.buildActivity(NewEventsActivity.class, intent).setup().get();
        assertEquals(entry.getEntryTitle(), text(detail, R.id.titleEvents));
        assertEquals(String.valueOf(entry.getEntryDayOfMonth()), text(detail, R.id.eventMonthDay));
        // The view called eventWeekDay holds the month name.
        assertEquals(entry.getEntryMonthName(), text(detail, R.id.eventWeekDay));
        assertEquals(String.valueOf(entry.getEntryYear()), text(detail, R.id.eventYear));
        assertEquals("Published: " + entry.getEntryPublishedDate(), text(detail, R.id.eventPublicationDate));
        return entry;
    }

    @Test
    public void newsCutOffByARotationAreFetchedAgain() throws Exception {
        // Builds the home from the intent that the splash starts, as it is built in use.
        Intent home = Portal.started(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        ActivityController<MainActivity> main;
        synchronized (portal.server) { // the server answers only after the rotation
            main = Robolectric.buildActivity(MainActivity.class, home).setup();
            main.recreate();
        }
        // After recreate, main.get() returns the new instance, so the wait watches its news list.
        Portal.waitUntil(() -> newsList(main.get()).getListAdapter() != null);
        assertEquals(3, newsList(main.get()).getListAdapter().getCount());
    }

    private static void tapDay(MainActivity main, int day) {
        int position = firstPosition(main, day);
        // The row view is null. The position is passed as both the position and the id.
        calendarGrid(main).performItemClick(null, position, position);
    }

    private static int firstPosition(MainActivity main, int dayOfMonth) {
        GridView grid = calendarGrid(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Day day = (Day) grid.getAdapter().getItem(i);
            // Null cells are skipped. The first match is returned, which is the shown month's day
            // even if the grid also shows the same number for a neighbouring month.
            if (day != null && day.getDay() == dayOfMonth) {
                return i;
            }
        }
        // Throws AssertionError so that a missing day fails the test with the day's number.
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static EventsListFragment dayList(MainActivity main) {
        // The fragment is looked up through the framework FragmentManager by its container id, the
        // same id whose visibility the tests check.
        return (EventsListFragment) main.getFragmentManager().findFragmentById(R.id.eventsListFragment);
    }
}
