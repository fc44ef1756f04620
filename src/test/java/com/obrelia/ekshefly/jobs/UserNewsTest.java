/*
 * Robolectric tests for the all-news grid and a single news item screen, including the case where
 * the home's shared news list is null. homeWithNews signs in and waits for the home strip's
 * adapter; the tests then tap the all-news tile. Some tests build the next activity themselves
 * with Robolectric.buildActivity from nextIntent, so that they control its lifecycle. titles and
 * item lay the grid out at a fixed size so that view holders exist, and timers counts Timer-
 * threads so the slider's timer can be seen to end.
 */
package com.obrelia.ekshefly.jobs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.Attachment;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.nextIntent;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All current news, and one news item. */
@RunWith(RobolectricTestRunner.class)
public class UserNewsTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void allNewsOpenOneWithSliderTextPosterAndCall() {
        MainActivity home = homeWithNews();
        home.findViewById(R.id.main_all_news).performClick();
        UserNewsActivity news = next();
        RecyclerView grid = news.findViewById(R.id.all_news_recycler);
        // The grid must list exactly these three titles, in this order.
        assertEquals(Arrays.asList("عروض المستلزمات الطبية", "افتتاح قسم الطوارئ الجديد", "خصم 20% على تحاليل الدم"), titles(grid));

        // The click leaves the chosen item in ActivitiesUtilities.SelectedNews, which the next
        // line extends before the item screen is built.
        item(grid, 1).performClick();
        // A third attachment that the server no longer has: the two that arrive are still shown.
        ActivitiesUtilities.SelectedNews.getAttachments().add(new Gson().fromJson("{\"imageUrl\": \"/gone.png\"}", Attachment.class));
        // The number of timer threads before the screen exists; after destroy, the count must drop
        // back to this.
        long timers = timers();
        // Built by hand from the started intent, rather than through next(), so that the test can
        // later pause, stop and destroy it.
        ActivityController<UserNewActivity> screen = Robolectric.buildActivity(UserNewActivity.class, nextIntent()).setup();
        UserNewActivity item = screen.get();
        String shown = texts(item);
        assertTrue(shown, shown.contains("افتتاح قسم الطوارئ الجديد") && shown.contains("يعلن مستشفى السلام الدولي عن افتتاح قسم الطوارئ الجديد على مدار 24 ساعة.")
                && shown.contains("hospital"));
        ViewPager slider = item.findViewById(R.id.news_pager);
        waitUntil(() -> slider.getAdapter() != null);
        // Two pages, although SelectedNews now lists three attachments.
        assertEquals(2, slider.getAdapter().getCount());

        // Call permission refused for good: the system answers the request at once, and the
        // screen does not ask again.
        item.findViewById(R.id.phone_img).performClick();
        // The request the shadow recorded when the phone icon was tapped without CALL_PHONE.
        ShadowActivity.PermissionsRequest asked = shadowOf(item).getLastRequestedPermission();
        // Delivers a denial, as the system would.
        item.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object is still the last one, so the denial triggered no new request.
        assertSame(asked, shadowOf(item).getLastRequestedPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With the permission granted, the tap must place the call directly with ACTION_CALL.
        item.findViewById(R.id.phone_img).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the tel: URI, which carries the number in international
        // form.
        assertEquals("+201055555555", call.getData().getSchemeSpecificPart());
        // Closing the screen ends its slider's timer thread.
        screen.pause().stop().destroy();
        // Polls until the Timer- thread count is back at its level from before the screen.
        waitUntil(() -> timers() <= timers);
    }

    @Test
    public void listOpenedBeforeTheHomeNewsArriveShowsTheServersNews() {
        homeWithNews().findViewById(R.id.main_all_news).performClick();
        // Cleared after the tap but before next() builds the list screen, so the screen finds no
        // home news and must fetch its own.
        ActivitiesUtilities.newsList = null;
        RecyclerView grid = next().findViewById(R.id.all_news_recycler);
        waitUntil(() -> titles(grid).size() == 3);
    }

    @Test
    public void pullToRefreshShowsTheNewsTheServerAnswers() throws ReflectiveOperationException {
        MainActivity home = homeWithNews();
        // The list opens before the home's news have arrived, and is pulled before its own first
        // answer has arrived (the main looper has not run since the screen was created).
        ActivitiesUtilities.newsList = null;
        home.findViewById(R.id.main_all_news).performClick();
        // Resumed but not yet made visible, so the test can start the refresh before any answer is
        // handled.
        ActivityController<UserNewsActivity> screen = Robolectric.buildActivity(UserNewsActivity.class, nextIntent()).create().start().resume();
        RecyclerView grid = screen.get().findViewById(R.id.all_news_recycler);
        // Nothing is shown yet.
        assertEquals(0, titles(grid).size());
        // Pull to refresh: the layout calls its listener once the spinner's animation ends, and
        // Robolectric runs no view animation; so the test calls the listener as the layout does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.get().findViewById(R.id.refereshLayout))).onRefresh();
        // visible() completes the lifecycle only after the refresh has started.
        screen.visible();
        waitUntil(() -> titles(grid).size() == 3);
    }

    private static MainActivity homeWithNews() {
        MainActivity home = signIn("user");
        RecyclerView homeNews = home.findViewById(R.id.main_news_recycler);
        // The adapter being set shows that the home's news have been filled in before the caller
        // goes on.
        waitUntil(() -> homeNews.getAdapter() != null);
        return home;
    }

    private static long timers() {
        // java.util.Timer names its threads Timer- followed by a number, so this counts the live
        // timers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static View item(RecyclerView grid, int i) {
        // Same fixed-size layout pass as the list tests, so that the holder at position i is
        // bound.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Returns the card inside the holder, the view that takes the click and holds the title.
        return grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.news_main_card);
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Empty while no adapter is set, so the pull-to-refresh test can check for zero before any
        // answer.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getItemCount(); i++)
            titles.add(((TextView) item(grid, i).findViewById(R.id.news_main_name)).getText().toString());
        return titles;
    }
}
