package com.galraria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();
    private static List<String> s_calls = new ArrayList<>();
    private Activity m_activity = Robolectric.setupActivity(Activity.class);

    public static class HookActivity extends AbsShcActivity {
        protected void initialActivity() {
            s_calls.add("initial");
        }

        protected void restoreData() {
            s_calls.add("restore");
        }

        protected void saveData() {
            s_calls.add("save");
        }

        protected void destoryActivity() {
            s_calls.add("destroy");
        }
    }

    /** Logs its calls into s_calls under its name; its view is a TextView showing the name. */
    class Item extends ViewItem {
        private String m_name;

        Item(String name) {
            m_name = name;
        }

        protected void onCreate() {
            TextView v = new TextView(m_context);
            v.setText(m_name);
            setContentView(v);
        }

        protected void onStart() {
            s_calls.add(m_name + " start");
        }

        protected void onStop() {
            s_calls.add(m_name + " stop");
        }

        protected void onDestory() {
            s_calls.add(m_name + " destroy");
        }

        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            s_calls.add(m_name + " result " + requestCode);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(FrameLayout content) {
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static AlertDialog click(int button) {
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(button).performClick();
        idle();
        return dlg;
    }

    @Test
    public void activityHooksAndViewState() {
        s_calls.clear();
        ActivityController<HookActivity> first = Robolectric.buildActivity(HookActivity.class).setup();
        first.get().viewState.set("page", 3);
        first.pause().stop().destroy();
        assertEquals("[initial, restore, save, destroy]", s_calls.toString());
        HookActivity second = Robolectric.setupActivity(HookActivity.class);
        assertEquals(Integer.valueOf(3), second.viewState.get("page", 0));
        second.finish();
        assertEquals(Integer.valueOf(0), Robolectric.setupActivity(HookActivity.class).viewState.get("page", 0));
    }

    @Test
    public void messageBoxes() {
        MessageBox.alert(m_activity, "Title", "Text");
        AlertDialog dlg = click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Title", shadowOf(dlg).getTitle());
        assertEquals("Text", shadowOf(dlg).getMessage());
        assertEquals("OK", dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertFalse(dlg.isShowing());

        MessageBox.exception(m_activity, "Error", "boom");
        assertEquals("boom", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        List<Integer> answers = new ArrayList<>();
        MessageBox.question(m_activity, "Q", "Sure?", (d, which) -> answers.add(which));
        assertEquals("Cancel", click(AlertDialog.BUTTON_NEGATIVE).getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        MessageBox.question(m_activity, "Q", "Sure?", (d, which) -> answers.add(which));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[" + AlertDialog.BUTTON_POSITIVE + "]", answers.toString());

        List<String> typed = new ArrayList<>();
        MessageBox.prompt(m_activity, "Name", "old", "Your name", (ok, value) -> typed.add(ok + " " + value));
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("old", input.getText().toString());
        input.setText("Ann");
        click(AlertDialog.BUTTON_POSITIVE);
        MessageBox.prompt(m_activity, "Name", "Your name", (ok, value) -> typed.add(ok + " " + value));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("[true Ann, false ]", typed.toString());
    }

    @Test
    public void navbarPushPop() {
        s_calls.clear();
        FrameLayout content = new FrameLayout(m_activity);
        NavbarCtrl nav = new NavbarCtrl(m_activity, content);
        nav.setListener((isPush, cur, dest) -> s_calls.add("show " + isPush + " " + ((Item) dest).m_name));
        Item a = new Item("a");
        nav.pushItem(a, null);
        nav.pushItem(new Item("b"), null, item -> s_calls.add("popped " + ((Item) item).m_name));
        idle();
        assertEquals("b", shown(content));
        nav.popItem();
        idle();
        assertEquals("a", shown(content));
        assertSame(a, nav.topItem());
        nav.sendActivityResult(5, ViewItem.RESULT_OK, null);
        assertEquals("[show true a, show true b, a start, b start, show false a, popped b, b stop, b destroy, a start, a result 5]",
                s_calls.toString());
    }

    @Test
    public void tabbarShowsClickedTab() {
        s_calls.clear();
        FrameLayout content = new FrameLayout(m_activity);
        TabbarCtrl tabs = new TabbarCtrl(m_activity, content);
        TextView tabA = new TextView(m_activity), tabB = new TextView(m_activity);
        tabs.addItem(new Item("a"), tabA, null);
        tabs.addItem(new Item("b"), tabB, null);
        tabA.performClick();
        idle();
        assertEquals("a", shown(content));
        tabB.performClick();
        idle();
        assertEquals("b", shown(content));
        assertEquals("[a start, a stop, b start]", s_calls.toString());
    }

    @Test
    public void progressDialogFollowsUpdates() {
        ProgressUpdater updater = new ProgressUpdater(m_activity, "Copying");
        updater.Show();
        updater.onStart(200);
        updater.onUpdate(50, 200);
        updater.UpdateVal();
        assertEquals(25, updater.getDlg().getProgress());
        updater.getDlg().cancel();
        idle();
        assertTrue(updater.isCancel());
        updater.onStop(true);
        assertTrue(updater.CheckAndStop());
        assertFalse(updater.getDlg().isShowing());
    }

    @Test
    public void wakeLockHeldUntilRelease() {
        ScreenWaker waker = ScreenWaker.LockWake(m_activity);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        waker.release();
        assertFalse(lock.isHeld());
        waker.release();
    }

    @Test
    public void scrollPaging() {
        ListView list = new ListView(m_activity);
        List<Object> pages = new ArrayList<>();
        ScrollPagingMgr pager = new ScrollPagingMgr(m_activity, list, 10, new ScrollPagingMgr.OnUpdateHandler() {
            public Object getPagingData(ScrollPagingMgr p) {
                return p.curPage;
            }

            public void onUIUpdate(Object data, ScrollPagingMgr p) {
                pages.add(data);
            }
        });
        pager.reset(45, 2);
        pager.reset(45, 9);
        assertFalse(pager.goPage(6));
        assertTrue(pager.prevPage());
        assertTrue(pager.nextPage());
        assertFalse(pager.nextPage());
        pager.reset(0, 1);
        assertEquals("[2, 5, 4, 5, null]", pages.toString());

        pager.reset(30, 1);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 300, 0));
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScroll(list, 0, 10, 10);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Integer.valueOf(2), pager.curPage);
    }

    @Test
    public void thumbnails() throws Exception {
        String path = m_tmp.getRoot() + "/img.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.Options opts = ThumbFetcher.getImageOpts(path);
        assertEquals(400, opts.outWidth);
        assertEquals(200, opts.outHeight);
        assertEquals(Bitmap.CompressFormat.PNG, ThumbFetcher.getImageFormat("a.PNG"));
        assertEquals(Bitmap.CompressFormat.JPEG, ThumbFetcher.getImageFormat("a.jpg"));
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ThumbFetcher.getThumb(path, 80, 100, thumb);
        Bitmap small = BitmapFactory.decodeByteArray(thumb.toByteArray(), 0, thumb.size());
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
    }
}
