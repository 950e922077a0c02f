/*
 * Builds list rows directly from each adapter with getView(position, null, null), with no ListView
 * and no recycled view. It reads the row's TextViews to check which data field each adapter puts
 * where. Each test fills data objects through their setters, wraps them in an ArrayList and
 * inflates one row. One test also checks the font family that Robolectric's typeface shadow
 * reports for a notification title.
 */
package com.valrovex.spinwheel.playquiz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterCoins;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterNotification;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterReferral;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterScoreBoard;
import com.valrovex.spinwheel.playquiz.adapters.MyCustomBaseAdapterTransaction;
import com.valrovex.spinwheel.playquiz.utils.DataCoins;
import com.valrovex.spinwheel.playquiz.utils.DataNotification;
import com.valrovex.spinwheel.playquiz.utils.DataReferral;
import com.valrovex.spinwheel.playquiz.utils.DataScoreBoard;
import com.valrovex.spinwheel.playquiz.utils.DataTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RowsAndFontsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null convertView makes the adapter inflate a fresh row, and there is no parent to attach
     * it to.
     */
    private View row(BaseAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    @Test
    public void rowTextViewTakesTheFontItsLayoutNames() {
        DataNotification n = new DataNotification();
        n.setTitle("Hello");
        n.setDttime("01/01/2020");
        ArrayList<DataNotification> list = new ArrayList<>();
        list.add(n);
        View row = row(new MyCustomBaseAdapterNotification(context, list), 0);
        TextView title = row.findViewById(R.id.title);
        // The family name the shadow reports is the asset path of the font file the row's layout
        // names.
        assertEquals("fonts/DejaVuSans.ttf",
                shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void coinAndReferralRowsShowTitleCoinsAndDate() {
        DataCoins c = new DataCoins();
        c.setId("1");
        c.setTitle("Spin Reward");
        c.setCoins("20");
        c.setDttime("02/03/2020 10:00:00");
        ArrayList<DataCoins> coins = new ArrayList<>();
        coins.add(c);
        // Coin and referral rows share the same view ids (title, totalcoin, ddtime), so the same
        // checks apply to both.
        View row = row(new MyCustomBaseAdapterCoins(context, coins), 0);
        assertEquals("Spin Reward", text(row, R.id.title));
        assertEquals("20", text(row, R.id.totalcoin));
        assertEquals("02/03/2020 10:00:00", text(row, R.id.ddtime));

        DataReferral r = new DataReferral();
        r.setId("7");
        r.setTitle("Used By ann");
        r.setCoins("50");
        r.setDttime("04/05/2020");
        ArrayList<DataReferral> refs = new ArrayList<>();
        refs.add(r);
        row = row(new MyCustomBaseAdapterReferral(context, refs), 0);
        assertEquals("Used By ann", text(row, R.id.title));
        assertEquals("50", text(row, R.id.totalcoin));
        assertEquals("04/05/2020", text(row, R.id.ddtime));
    }

    @Test
    public void scoreboardRowsShowRankNameAndCoinsInOrder() {
        ArrayList<DataScoreBoard> list = new ArrayList<>();
        String[] names = {"ann", "bob"};
        // Row index 1 gets id "2", title "bob" and coins 100−1=99. Its counter reads "2", which
        // matches both the id and position+1, so the test does not tell them apart.
        for (int i = 0; i < names.length; i++) {
            DataScoreBoard s = new DataScoreBoard();
            s.setId(String.valueOf(i + 1));
            s.setTitle(names[i]);
            s.setCoins(100 - i);
            list.add(s);
        }
        MyCustomBaseAdapterScoreBoard adapter = new MyCustomBaseAdapterScoreBoard(context, list);
        assertEquals(2, adapter.getCount());
        View second = row(adapter, 1);
        assertEquals("2", text(second, R.id.counter));
        assertEquals("bob", text(second, R.id.title));
        assertEquals("99", text(second, R.id.totalcoin));
    }

    @Test
    public void transactionRowsShowApprovalStatusInTheCoinsSlot() {
        DataTransaction t = new DataTransaction();
        t.setId("3");
        t.setTitle("Withdrawal Request For 100");
        t.setApprove("Pending");
        t.setDttime("06/07/2020");
        ArrayList<DataTransaction> list = new ArrayList<>();
        list.add(t);
        // A transaction has no coin amount; its approval status fills the totalcoin view instead.
        View row = row(new MyCustomBaseAdapterTransaction(context, list), 0);
        assertEquals("Withdrawal Request For 100", text(row, R.id.title));
        assertEquals("Pending", text(row, R.id.totalcoin));
        assertEquals("06/07/2020", text(row, R.id.ddtime));
    }

    @Test
    public void notificationRowsShowMessageAndDate() {
        DataNotification n = new DataNotification();
        n.setId("9");
        n.setTitle("New quiz today");
        n.setDttime("08/09/2020");
        ArrayList<DataNotification> list = new ArrayList<>();
        list.add(n);
        View row = row(new MyCustomBaseAdapterNotification(context, list), 0);
        assertEquals("New quiz today", text(row, R.id.title));
        // The notification row's date view is dttime, not the ddtime used by the coin, referral
        // and transaction rows.
        assertEquals("08/09/2020", text(row, R.id.dttime));
    }
}
