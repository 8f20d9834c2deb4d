/*
 * Robolectric test for ActivityMedal: it sets one medal score, opens the activity, and checks the
 * eight rows, the level derived from that score and the step thresholds one row shows.
 */
package com.ralmeto.timtomtiagooblyne;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmeto.timtomtiagooblyne.adapter.MedalItem;
import com.ralmeto.timtomtiagooblyne.util.LocalizedText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMedalTest {

    @Before
    public void freshProgress() {
        GameScreen.freshPlayer();
    }

    @Test
    public void listsEightMedalsWithTheLevelOfTheirScoresAndTheSteps() {
        // Medal 3 steps: 0, 10, 50, 100, 500, 2000; a score of 75 reaches step 2.
        ApplicationGooblyne.getData().medalScores[3] = 75;
        // Built after the score is set, so the list reads the score of 75.
        ActivityMedal medals = Robolectric.buildActivity(ActivityMedal.class).setup().get();
        ListView list = medals.findViewById(R.id.lvList);
        assertEquals(8, list.getAdapter().getCount());

        MedalItem item = (MedalItem) list.getAdapter().getItem(3);
        assertEquals(2, item.level);
        assertEquals(75, item.count);
        // Medal 0, left as freshPlayer set it, is at level 0.
        assertEquals(0, ((MedalItem) list.getAdapter().getItem(0)).level);

        View row = list.getAdapter().getView(3, null, list);
        assertEquals(LocalizedText.getStatisticName(3) + ": 75", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("10", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        // Thresholds are printed with grouping separators, so 2000 shows as "2,000" under the
        // test's default locale.
        assertEquals("2,000", ((TextView) row.findViewById(R.id.tv5)).getText().toString());
    }
}
