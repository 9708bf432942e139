/*
 * Drives the VOD main activity under Robolectric against the local catalogue server. Each test
 * clears the app's singletons, points the app at the servers, hands over the data host and marks
 * the licence as acted, then builds the activity and waits for the first page of movies. The tests
 * reach into VodMainFragment's adapters, lists, popups and handler to check kind loading, the page
 * and kind texts, paging by fling and remote keys, focus, the menu and filter popups, the voice
 * button and a title handed over by another app. The EventBusHelper fragment stack tells which
 * page is in front. Time only moves inside TestEnv.pump and waitFor, so every asynchronous step is
 * followed by one of them.
 */
package vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.vod.favhistory.FavHistoryFragment;
import app.vod.favhistory.SearchFragment;
import app.vod.favhistory.VodDetailFragment;
import app.vod.favhistory.VodMainFragment;
import events.EventBusHelper;
import manager.ExActManager;
import speech.TtsInitListener;
import speechdata.JumpApp;
import start.TestEnv;
import voice.SpeechPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VOD screen, started as the home screen starts it, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VodScreenTest {

    /**
     * Set by start for each test. failedLoadToastsAndNextActReloads builds its own activity and
     * leaves the controller unset.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private VodMainFragment main;

    @Before
    public void setUp() {
        // Singletons are cleared first, so the data host and the acted flag written next go into
        // the instances this test's activity will use rather than ones left from an earlier test.
        // Robolectric keeps static fields between tests.
        TestEnv.reset();
        // Servers start only on the first call in the JVM; later tests reuse the same ports and
        // the same hellotv.hosts setting.
        TestEnv.servers();
        TestEnv.dataHost();
        TestEnv.setActed(true);
    }

    private void start(Intent intent) {
        // The controller is kept so tests can later pause, stop, restart and resume the same
        // activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        main = MainActivity.getMainKindFragment(activity);
        // The first page loads in the background, so this waits up to 8 seconds for the grid to
        // hold movies. A timeout fails the test here rather than in a later, less telling
        // assertion.
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount > 0, 8000));
    }

    private static List<String> names(List<VODKind> kinds) {
        List<String> names = new ArrayList<>();
        kinds.forEach(k -> names.add(k.getName()));
        return names;
    }

    private static List<String> titles(List<VODMovie> movies) {
        List<String> titles = new ArrayList<>();
        movies.forEach(m -> titles.add(m.getTitle()));
        return titles;
    }

    /**
     * findViewHolderForAdapterPosition returns null until the list has laid out that row, so this
     * waits up to 2 seconds. A row that never appears ends the test with an exception on the next
     * line.
     */
    private static View row(RecyclerView list, int position) {
        TestEnv.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The entry at count - 1 is the page in front. The main page alone gives count 1.
     */
    private Object top() {
        EventBusHelper stack = EventBusHelper.getInstance();
        return stack.fragments.get(stack.count - 1);
    }

    // Activation listener.
    @Test
    public void actedStartLoadsKindsChildrenAndFirstPageAndRefusalClosesScreen() {
        // A null intent starts the screen with no extras, as a plain launch from home does.
        start(null);
        assertEquals(List.of("Movies", "Series", "Animation"), names(main.leftKindAdapter.items));
        assertEquals(List.of("Chinese films", "Hong Kong films", "Western films"), names(main.rightKindAdapter.items));
        assertEquals("Chinese films", main.currentKind.getName());
        assertEquals(List.of("长河落日", "风起青城", "夜行者之歌", "春江花月", "北方的雪"), titles(main.contentAdapter.movies));
        // Lists already loaded: a later onAct(true) loads nothing again.
        List<VODKind> kinds = main.leftKindAdapter.items;
        // The same list object afterwards proves no second kinds request replaced it.
        ExActManager.getInstance().dispatch(l -> l.onAct(true, ""));
        TestEnv.pump(500);
        assertSame(kinds, main.leftKindAdapter.items);
        // Stopped, the screen hears no answer; started again, it does.
        controller.pause().stop();
        ExActManager.getInstance().dispatch(l -> l.onAct(false, "stopped"));
        TestEnv.pump(200);
        // Stopped and told onAct(false), the activity must still be running.
        assertFalse(activity.isFinishing());
        controller.restart().resume();
        TestEnv.pump(200);

        // The first movie is clicked so a second page is on the stack and the refusal has more
        // than the main page to clear.
        row(main.contentList, 0).performClick();
        TestEnv.pump(200);
        ExActManager.getInstance().dispatch(l -> l.onAct(false, "not activated"));
        TestEnv.pump(200);
        assertTrue(activity.isFinishing());
        // A refusal finishes the activity with RESULT_OK and puts the reason under INFO_KEY, so
        // the caller gets the message text. Count 0 shows every page was taken off the stack.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("not activated", shadowOf(activity).getResultIntent().getStringExtra("INFO_KEY"));
        assertEquals(0, EventBusHelper.getInstance().count);
    }

    // The activation listener's error path: the catalogue does not answer; the next onAct(true)
    // loads again.
    @Test
    public void failedLoadToastsAndNextActReloads() {
        // Reset runs again to drop the data host that setUp gave HostUtil, so the catalogue cannot
        // be reached. The acted flag is set again because reset also dropped ExActManager.
        TestEnv.reset();
        TestEnv.setActed(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = MainActivity.getMainKindFragment(activity);
        // No movies can arrive, so the test waits for the failure toast instead.
        assertTrue(TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
        assertEquals("Loading failed, please try again", lastToast());
        assertEquals(0, main.leftKindAdapter.count);
        // The data host is given only now and onAct(true) is replayed. A failed load must leave
        // the screen able to load again: left kinds go from 0 to 3 and the first page fills with 5
        // movies.
        TestEnv.dataHost();
        ExActManager.getInstance().dispatch(l -> l.onAct(true, ""));
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 5, 5000));
        assertEquals(3, main.leftKindAdapter.count);
    }

    // A page with its kind and page texts; an empty page while the grid has focus.
    @Test
    public void pageShowsKindAndPageTextsAndEmptyPageHandsFocusToRightList() {
        start(null);
        // The kind text joins name and total with '|'. In "Chinese films|Total 5" the bar sits at
        // index 13, so bar is 14: the first size span ends at 14 and the second starts there. The
        // name is set in the larger size.
        Spanned kind = (Spanned) main.kindInfoText.getText();
        assertEquals("Chinese films|Total 5", kind.toString());
        AbsoluteSizeSpan[] spans = kind.getSpans(0, kind.length(), AbsoluteSizeSpan.class);
        int bar = kind.toString().indexOf('|') + 1;
        assertEquals(2, spans.length);
        assertEquals(bar, kind.getSpanEnd(spans[0]));
        assertEquals(bar, kind.getSpanStart(spans[1]));
        assertTrue(spans[0].getSize() > spans[1].getSize());
        // Five movies fit on one page of ten, so the page text reads 1/1.
        assertEquals("1/1", main.pageInfoText.getText().toString());

        // Hong Kong films, then an empty filtered page while the grid has focus.
        row(main.kindRightList, 1).requestFocus();
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 4, 5000));
        row(main.contentList, 0).requestFocus();
        assertTrue(main.contentList.hasFocus());
        main.tipsView.performClick();
        // The filter is only reachable through the menu popup that the tips text opens.
        main.menuPopup.popupWindow.getContentView().findViewById(R.id.menu_filter).performClick();
        assertTrue(TestEnv.waitFor(() -> main.filterPopup.categoryAdapter.count > 0, 5000));
        // The filter popup offers this year first: no movie of this year.
        main.filterPopup.popupWindow.getContentView().findViewById(R.id.filter_ok).performClick();
        // An empty page reads 0/0, with no current page and no total.
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 0, 5000));
        TestEnv.pump(200);
        assertEquals("0/0", main.pageInfoText.getText().toString());
        // Blocking descendants on the grid's container keeps focus out of an empty grid. Focus
        // then sits on the chosen right kind.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, main.contentRoot.getDescendantFocusability());
        // Focus is on the chosen right kind, and the filtered empty page stays.
        assertEquals(1, main.kindRightList.getChildAdapterPosition(main.kindRightList.findFocus()));
        assertEquals("0/0", main.pageInfoText.getText().toString());
        assertNotNull(main.filterPopup);
        // The next page with movies: the remote's RIGHT from the right list reaches the grid again.
        row(main.kindRightList, 2).requestFocus();
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 10, 5000));
        TestEnv.pump(200);
        assertSame(main.contentList, main.kindRightList.findFocus().focusSearch(View.FOCUS_RIGHT).getParent());
    }

    // Left and right lists.
    @Test
    public void otherKindLoadsItsChildrenOrFirstPageAndSameKindDoesNothing() {
        start(null);
        List<VODKind> children = main.rightKindAdapter.items;
        // Clicking the left and right kinds that are already chosen must change nothing.
        row(main.kindLeftList, 0).performClick();
        row(main.kindRightList, 0).performClick();
        // A pending message 5 on messageHandler marks a scheduled page load. Here none is queued,
        // and the right list keeps the same object.
        assertFalse(main.messageHandler.hasMessages(5));
        TestEnv.pump(500);
        assertSame(children, main.rightKindAdapter.items);

        // A different right kind queues message 5 at once. Its page arrives later, with "星际边缘"
        // first among 10.
        row(main.kindRightList, 2).performClick();
        assertTrue(main.messageHandler.hasMessages(5));
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.movies.size() == 10
                && "星际边缘".equals(main.contentAdapter.movies.get(0).getTitle()), 5000));

        // Down the left list from Movies over Series to Animation.
        row(main.kindLeftList, 1).requestFocus();
        // Focus alone, with no click, chooses a left kind. Animation's first child becomes the
        // current kind and its first page loads.
        row(main.kindLeftList, 2).requestFocus();
        assertTrue(TestEnv.waitFor(() -> "御剑少年".equals(titleAt(0)), 5000));
        assertEquals(List.of("Japanese anime", "Chinese animation"), names(main.rightKindAdapter.items));
        assertEquals("Japanese anime", main.currentKind.getName());

        // Only the chosen kind of each list keeps the selected colour once focus moved on.
        row(main.kindRightList, 0).requestFocus();
        row(main.kindRightList, 1).requestFocus();
        assertTrue(TestEnv.waitFor(() -> "Chinese animation".equals(main.currentKind.getName()), 5000));
        row(main.contentList, 0).requestFocus();
        // Rows without focus show white text. Only the chosen row of each list keeps
        // vod_kind_selected_text: Animation on the left, Chinese animation on the right.
        int white = android.graphics.Color.WHITE, mark = activity.getColor(R.color.vod_kind_selected_text);
        assertEquals(List.of(white, white, mark), colours(main.kindLeftList));
        assertEquals(List.of(white, mark), colours(main.kindRightList));
    }

    /**
     * Collects each row's label colour in adapter order. It waits for every row, so it only suits
     * lists whose rows are all laid out.
     */
    private static List<Integer> colours(RecyclerView list) {
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            colours.add(((TextView) row(list, i).findViewById(R.id.vod_kind_item_label)).getCurrentTextColor());
        return colours;
    }

    /**
     * Returns null instead of throwing while the page is missing or shorter, so it can sit inside
     * waitFor conditions.
     */
    private String titleAt(int position) {
        List<VODMovie> movies = main.contentAdapter.movies;
        return movies == null || movies.size() <= position ? null : movies.get(position).getTitle();
    }

    /**
     * A three-event drag at the grid's horizontal middle. From 300 to 20 the finger moves up and
     * turns to the next page; from 20 to 300 it moves down and turns back. The move is placed
     * halfway, at 160 for these values.
     */
    private void fling(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        RecyclerView grid = main.contentList;
        float x = grid.getWidth() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Reads the app's own toast layout through R.id.toast_text, so only toasts built with that
     * view can be read here.
     */
    private static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Down and up are both sent, as one press on the remote gives them.
     */
    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    // Paging by fling and keys, clamped at the first and last pages with a toast.
    @Test
    public void flingAndKeysPageAndClampWithToast() {
        start(null);
        List<VODMovie> page = main.contentAdapter.movies;
        // The first kind has a single page, so both directions hit a limit. Up gives the last-page
        // toast, down the first-page toast, and the movie list stays the same object.
        fling(300, 20);
        TestEnv.pump(500);
        assertEquals("Already on the last page", lastToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        fling(20, 300);
        TestEnv.pump(500);
        assertEquals("Already on the first page", lastToast());
        assertSame(page, main.contentAdapter.movies);
        // A kind of two pages: fling up loads the next page, fling down the previous one.
        row(main.kindRightList, 2).performClick();
        // Eleven movies give two pages: 2/2 holds the single remaining movie, and going back shows
        // 10 again.
        assertTrue(TestEnv.waitFor(() -> "1/2".equals(main.pageInfoText.getText().toString()), 5000));
        fling(300, 20);
        assertTrue(TestEnv.waitFor(() -> "2/2".equals(main.pageInfoText.getText().toString()), 5000));
        assertEquals(1, main.contentAdapter.itemCount);
        fling(20, 300);
        assertTrue(TestEnv.waitFor(() -> "1/2".equals(main.pageInfoText.getText().toString()), 5000));
        assertEquals(10, main.contentAdapter.itemCount);
        // The remote's keys: DOWN on the first row loads nothing, DOWN past it and UP on the
        // first row page.
        row(main.contentList, 0).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(500);
        assertEquals("1/2", main.pageInfoText.getText().toString());
        row(main.contentList, 5).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(TestEnv.waitFor(() -> "2/2".equals(main.pageInfoText.getText().toString()), 5000));
        row(main.contentList, 0).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(TestEnv.waitFor(() -> "1/2".equals(main.pageInfoText.getText().toString()), 5000));

        // Message 6 carries an info text and a three-element toast parameter array of zeros. The
        // test requires that no toast is shown for it: the shown count stays unchanged.
        int shown = ShadowToast.shownToastCount();
        Bundle bad = new Bundle();
        bad.putString(activity.getString(R.string.info_key), "three");
        bad.putIntArray(activity.getString(R.string.toast_params_key), new int[]{0, 0, 0});
        Utils.sendMsg(main.messageHandler, bad, 6);
        TestEnv.pump(100);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    // A movie's detail page on this screen; Back pops it.
    @Test
    public void movieClickOpensDetailAndBackPopsIt() {
        start(null);
        // Series, its kind "Taiwan series", then its second movie.
        row(main.kindLeftList, 1).requestFocus();
        // Focusing Series first makes its first child, Mainland series, current; the second child
        // is then focused to load Taiwan series.
        assertTrue(TestEnv.waitFor(() -> "Mainland series".equals(main.currentKind.getName()), 5000));
        row(main.kindRightList, 1).requestFocus();
        assertTrue(TestEnv.waitFor(() -> "台北晴天".equals(titleAt(0)), 5000));
        View cell = row(main.contentList, 1);
        cell.requestFocus();
        cell.performClick();
        TestEnv.pump(300);
        // The clicked cell, position 1, opens a detail page in front that holds the same movie as
        // the grid's second entry.
        assertTrue(top() instanceof VodDetailFragment);
        assertEquals("巷口的咖啡店", ((VodDetailFragment) top()).movie.getTitle());
        // Only ACTION_DOWN of Back is sent; the test requires that alone to take the detail page
        // off the stack.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(500);
        assertSame(main, top());
        assertFalse(activity.isFinishing());
        assertNotNull(main.getView());
        // Focus is back on the movie, and both kind lists are as they were.
        assertEquals(1, main.contentList.getChildAdapterPosition(main.contentList.findFocus()));
        assertEquals("巷口的咖啡店", titleAt(1));
        assertEquals(1, main.leftKindAdapter.selected);
        assertEquals(List.of("Mainland series", "Taiwan series"), names(main.rightKindAdapter.items));
        assertEquals("Taiwan series", main.currentKind.getName());
        // The grid pages once per fling after the page came back: its listener is added once.
        assertEquals(1, TestEnv.touchListeners(main.contentList));
        int shown = ShadowToast.shownToastCount();
        fling(300, 20);
        TestEnv.pump(500);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
    }

    // The menu popup from the tips text and from a tap on the grid.
    @Test
    public void menuOpensSearchFavHistoryAndFilter() {
        start(null);
        View cell = row(main.contentList, 0);
        long t = SystemClock.uptimeMillis();
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A tap with down and up at the same point in the centre of the first cell, 50 ms apart,
        // must open the menu popup.
        main.contentList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        main.contentList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(main.menuPopup.popupWindow.isShowing());
        View menu = main.menuPopup.popupWindow.getContentView();
        menu.findViewById(R.id.menu_search).performClick();
        TestEnv.pump(300);
        // Choosing an entry closes the menu, and the chosen page is pushed in front.
        assertFalse(main.menuPopup.popupWindow.isShowing());
        assertTrue(top() instanceof SearchFragment);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(300);

        main.tipsView.performClick();
        assertTrue(main.menuPopup.popupWindow.isShowing());
        // The content view saved from the first opening is clicked again, so the test relies on
        // the popup keeping one content view across openings.
        menu.findViewById(R.id.menu_fav_history).performClick();
        TestEnv.pump(300);
        assertTrue(top() instanceof FavHistoryFragment);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(300);

        main.tipsView.performClick();
        menu.findViewById(R.id.menu_filter).performClick();
        assertTrue(main.filterPopup.popupWindow.isShowing());
    }

    // The filter popup's lists, a filtered first page, and another right kind dropping it.
    @Test
    public void filterLoadsFilteredFirstPageAndRightKindDropsIt() {
        start(null);
        main.tipsView.performClick();
        main.menuPopup.popupWindow.getContentView().findViewById(R.id.menu_filter).performClick();
        // The filter's categories load from the server, so the test waits before reading them.
        assertTrue(TestEnv.waitFor(() -> main.filterPopup.categoryAdapter.count > 0, 5000));
        TestEnv.pump(200);
        assertEquals(List.of("Drama", "Action", "Thriller", "Romance"), names(main.filterPopup.categoryAdapter.items));
        // Forty-one years are offered, with the current year at index 0. The test takes position
        // year - 2021 as the row for 2021, each row being one year before the one above it.
        assertEquals(41, main.filterPopup.yearAdapter.count);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        assertEquals(year, main.filterPopup.yearAdapter.getYear(0));

        View popup = main.filterPopup.popupWindow.getContentView();
        row(popup.findViewById(R.id.filter_category_list), 1).performClick();
        RecyclerView years = popup.findViewById(R.id.filter_year_list);
        // The row is scrolled into view first, because row() only finds rows the list has laid
        // out.
        years.scrollToPosition(year - 2021);
        row(years, year - 2021).performClick();
        popup.findViewById(R.id.filter_ok).performClick();
        // Action in 2021 leaves a single movie, and the current kind then shows the category name
        // Action.
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 1, 5000));
        assertEquals("风起青城", titleAt(0));
        assertEquals("Action", main.currentKind.getName());

        // Choosing another right kind sets the filter popup field to null and shows that kind's 4
        // unfiltered movies.
        row(main.kindRightList, 1).performClick();
        assertNull(main.filterPopup);
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 4, 5000));
        assertEquals("Hong Kong films", main.currentKind.getName());

        // Another left kind drops the filter too: its first child's page is shown.
        main.tipsView.performClick();
        main.menuPopup.popupWindow.getContentView().findViewById(R.id.menu_filter).performClick();
        assertTrue(TestEnv.waitFor(() -> main.filterPopup.categoryAdapter.count > 0, 5000));
        main.filterPopup.popupWindow.getContentView().findViewById(R.id.filter_ok).performClick();
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 0, 5000));
        // Focusing another left kind also drops the filter and shows the first child's 5 movies.
        row(main.kindLeftList, 1).requestFocus();
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter.itemCount == 5, 5000));
        assertEquals("Mainland series", main.currentKind.getName());
        assertNull(main.filterPopup);
    }

    // The voice button.
    @Test
    public void voiceButtonSpeaksNotReadyThenStartsRecognition() {
        start(null);
        SpeechPlayer player = SpeechPlayer.getInstance();
        // A TextToSpeech is set into the player by hand, and its init listener is called with
        // SUCCESS, because Robolectric's engine does not call back on its own.
        player.tts = new TextToSpeech(activity.getApplicationContext(), new TtsInitListener(player));
        shadowOf(player.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The engine is ready but no title data is loaded, so the button only speaks the not-ready
        // line and starts no recognizer.
        main.voiceButton.performClick();
        assertEquals(activity.getString(R.string.speech_not_work_no_init_over), shadowOf(player.tts).getLastSpokenText());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // run() is called directly, so the title data loads on the test thread. After it, the same
        // button starts a speech recognition request for a result.
        new SpeechPlayer.InitDatasTask(player, activity, null).run();
        main.voiceButton.performClick();
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
    }

    // Another app's title is opened once after the left kinds load.
    @Test
    public void otherAppTitleOpensOnceAfterKindsLoad() {
        // The title and a MeanParser over it go into the intent under the app's own keys, as
        // another app would send them. start still waits for the first page.
        TitleData title = new TitleData("星际边缘", "m10", "/img/m10.png");
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra(ctx.getString(R.string.speech_mean_parser),
                new MeanParser(ctx, JumpApp.VOD, "星际边缘", Collections.singletonList(title)));
        intent.putExtra(ctx.getString(R.string.speech_oth_app_submit_titledata), title);
        start(intent);
        TestEnv.pump(300);
        assertTrue(top() instanceof VodDetailFragment);
        assertEquals("m10", ((VodDetailFragment) top()).movie.getMid());
        // Once the title is opened, the handed-over bundle is cleared. Message 42 sent afterwards
        // must not open it again: the stack stays at 2 pages, main and detail.
        assertNull(MainActivity.getOthAppBundle(activity));
        Utils.sendMsg(activity.getHandler(), 42);
        TestEnv.pump(300);
        assertEquals(2, EventBusHelper.getInstance().count);
    }
}
