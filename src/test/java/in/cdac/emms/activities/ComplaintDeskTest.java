package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.choose;
import static testing.Screens.waitFor;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ComplaintDeskTest extends ScreenTest {

    @Test
    public void serviceDeskListsTheStoresComplaintsFromTheService() throws Exception {
        HSA home = Screens.login("desk", "Desk@123").get();
        choose(home.findViewById(R.id.dist), 3, 1);
        choose(home.findViewById(R.id.hospital_type), 3, 1);
        choose(home.findViewById(R.id.hospital), 2, 1);
        choose(home.findViewById(R.id.store), 3, 1);                   // Main Store, 1001
        Screens.settle();
        home.findViewById(R.id.service_engg_layout).performClick();
        Intent desk = shadowOf(home).getNextStartedActivity();
        GLA gla = Robolectric.buildActivity(GLA.class, desk).setup().get();

        int inStore = 0;
        for (JsonElement c : StubServer.ensureStarted().data.table("complaints")) {
            inStore += c.getAsJsonObject().get("store").getAsInt() == 1001 ? 1 : 0;
        }
        int expected = inStore;
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        assertEquals(String.format(gla.getString(R.string.total_record_complaint), expected),
                ((TextView) gla.findViewById(R.id.total_records)).getText().toString());
    }
}
