/*
 * Robolectric test of the end user's home after signIn: the news strip loads and opens an item,
 * each service tile starts its screen, and fillNewsRecycler caps the strip. The tiles are clicked
 * in turn on the same home activity, and next() returns the activity that each click started.
 */
package com.obrelia.ekshefly.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obrelia.ekshefly.R;
import com.obrelia.ekshefly.entities.News;
import com.obrelia.ekshefly.utilities.ActivitiesUtilities;
import com.obrelia.ekshefly.view.activity.user.hospital.HospitalsActivity;
import com.obrelia.ekshefly.view.activity.user.lab.LabsActivity;
import com.obrelia.ekshefly.view.activity.user.main.MainActivity;
import com.obrelia.ekshefly.view.activity.user.medicine.MedicineRequestActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewActivity;
import com.obrelia.ekshefly.view.activity.user.news.UserNewsActivity;
import com.obrelia.ekshefly.view.activity.user.nurse.NurseRequestActivity;
import com.obrelia.ekshefly.view.activity.user.request.RequestsActivity;
import com.obrelia.ekshefly.view.activity.user.reservation.DepartmentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.obrelia.ekshefly.AppRun.fresh;
import static com.obrelia.ekshefly.AppRun.next;
import static com.obrelia.ekshefly.AppRun.signIn;
import static com.obrelia.ekshefly.AppRun.texts;
import static com.obrelia.ekshefly.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The end user's home. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeTest {

    @Before
    public void setUp() {
        fresh();
    }

    @Test
    public void homeShowsCurrentNewsAndOpensEachService() {
        MainActivity home = signIn("user");
        RecyclerView news = home.findViewById(R.id.main_news_recycler);
        // The strip's adapter appears once the news answer arrives; three current news are
        // expected.
        waitUntil(() -> news.getAdapter() != null && news.getAdapter().getItemCount() == 3);
        // A bound holder at position 0 is needed before its card can be clicked.
        waitUntil(() -> news.findViewHolderForAdapterPosition(0) != null);
        assertTrue(texts(home).contains("عروض المستلزمات الطبية"));
        // This title must not appear on the home.
        assertFalse(texts(home).contains("عرض الشتاء"));

        news.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.news_main_card).performClick();
        UserNewActivity item = next();
        assertTrue(texts(item).contains("أجهزة قياس الضغط"));

        // Tiles and the screens they must open, paired by index; the labs and X-ray tiles both
        // open LabsActivity.
        int[] tiles = {R.id.main_all_news, R.id.main_doctor_reservation, R.id.main_hospitals, R.id.main_labs,
                R.id.main_x_ray_centers, R.id.main_medicine_request, R.id.main_nurse_request, R.id.main_my_requests};
        Class<?>[] screens = {UserNewsActivity.class, DepartmentsActivity.class, HospitalsActivity.class, LabsActivity.class,
                LabsActivity.class, MedicineRequestActivity.class, NurseRequestActivity.class, RequestsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Activity screen = next();
            Intent opened = screen.getIntent();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (screens[i] == LabsActivity.class) {
                // The xRayCenter extra tells the two apart: true only for the X-ray tile, false
                // for the labs tile.
                assertEquals(tiles[i] == R.id.main_x_ray_centers, opened.getBooleanExtra("xRayCenter", false));
            }
            // Its governorates' answer starts a search needing this session: let it come in this test.
            RecyclerView found = screen.findViewById(R.id.doctor_activity_doctor_recycler);
            // Screens without that recycler give null and are not waited on.
            if (found != null) waitUntil(() -> found.getAdapter() != null);
        }

        // More than five current news: the home shows five.
        List<News> many = new ArrayList<>();
        for (int i = 0; i < 3; i++) many.addAll(ActivitiesUtilities.newsList);
        // Called directly with the longer list; the adapter must hold exactly five items.
        home.fillNewsRecycler(many);
        assertEquals(5, news.getAdapter().getItemCount());
    }
}
