/*
 * Opens the leaderboard from the main screen's third tab and checks its RecyclerView rows against
 * the seeded members' points. openBoard stores the activity and its controller in fields that rows
 * and both tests read, so it must run first. rows polls until the first visible name matches,
 * because rows load asynchronously and a tab change swaps the content. It then flattens each row
 * into "leader|rank|name;". The tests also cover expanding a row to load that user's bests,
 * rebinding recycled holders, leaving the screen mid-request and a reply cut off partway.
 */
package com.galreria.wodsapp;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import gymbackend.GymBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The leaderboard opened from the PB tab's button. */
public class LeaderBoardTest extends AppTestBase {

    private LeaderBoardActivity board;
    /**
     * The controller is kept so a test can drive the board through pause, stop and destroy.
     */
    private ActivityController<LeaderBoardActivity> boardController;

    private LeaderBoardActivity openBoard() {
        MainActivity main = openMain(GymBackend.MEMBER_EMAIL);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The button sits inside the PB tab's page, which exists only once the selected page is
        // built, so it is awaited rather than looked up straight away.
        waitFor(() -> main.findViewById(R.id.btnGoToLeaderboard) != null);
        main.findViewById(R.id.btnGoToLeaderboard).performClick();
        // The board is built from the intent the main screen started, so it gets whatever extras
        // the button put there.
        boardController = Robolectric.buildActivity(LeaderBoardActivity.class, nextStarted(main)).setup();
        return board = boardController.get();
    }

    /** Waits for the rows of the list shown and returns them as "leader|rank|name". */
    private String rows(String firstName) {
        waitFor(() -> {
            RecyclerView rv = board.findViewById(R.id.recycler_view);
            // Matching the first name keeps a stale list from passing the wait. For example, just
            // after the female tab is selected, the male rows starting with "Tom" are still shown.
            return rv != null && rv.getChildCount() > 0 && text(rv.getChildAt(0), R.id.tvLB_Name).startsWith(firstName);
        });
        RecyclerView rv = board.findViewById(R.id.recycler_view);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Only the top row has leader text; other rows append an empty string, giving segments
            // such as "|2|Sam Member;".
            sb.append(text(row, R.id.tvLB_Leader)).append('|').append(text(row, R.id.tvLB_Rank)).append('|')
                    .append(text(row, R.id.tvLB_Name)).append(';');
        }
        return sb.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void boardRanksMembersAndARowShowsThatUsersBests() {
        openBoard();
        // male points: Tom 10, Sam 7, Liam 2
        assertEquals("LEADER|1|Tom Brown;|2|Sam Member;|3|Liam Limit;", rows("Tom"));

        RecyclerView rv = board.findViewById(R.id.recycler_view);
        // Expanding the second row (Sam) requests his bests. Child 1 of the workouts layout is the
        // Back Squat line, holding its name, "120.0 kg" and "2".
        rv.getChildAt(1).findViewById(R.id.llExpand).performClick();
        LinearLayout workouts = rv.getChildAt(1).findViewById(R.id.llLB_Workouts);
        waitFor(() -> workouts.getChildCount() == 6);
        LinearLayout squat = (LinearLayout) workouts.getChildAt(1);
        assertEquals("Back Squat", ((TextView) squat.getChildAt(0)).getText().toString());
        assertEquals("120.0 kg", ((TextView) squat.getChildAt(1)).getText().toString());
        assertEquals("2", ((TextView) squat.getChildAt(2)).getText().toString());

        // the open row's view reused for a closed row holds nothing, and bound back it loads Sam's again
        RecyclerView.ViewHolder open = rv.getChildViewHolder(rv.getChildAt(1));
        // Binding the closed row at position 2 onto the expanded holder must empty its workouts
        // layout, so a reused view shows no other user's bests.
        rv.getAdapter().bindViewHolder(open, 2);
        assertEquals(0, workouts.getChildCount());
        // Binding position 1 back loads Sam's bests again from the server, hence the second wait.
        rv.getAdapter().bindViewHolder(open, 1);
        waitFor(() -> workouts.getChildCount() == 6);
        assertEquals("120.0 kg", ((TextView) ((LinearLayout) workouts.getChildAt(1)).getChildAt(1)).getText().toString());

        // the screen is left before another row's bests arrive: the late reply is dropped
        rv.getChildAt(0).findViewById(R.id.llExpand).performClick();
        boardController.pause().stop().destroy();
        long left = System.currentTimeMillis();
        // Nothing is asserted after destroy. The one-second wait gives the pending reply time to
        // arrive, so the test passes only if that late reply raises no exception.
        waitFor(() -> System.currentTimeMillis() > left + 1000);
    }

    @Test
    public void femaleTabRecycledLeaderRowAndAFailureWithoutMessage() throws Exception {
        openBoard();
        rows("Tom");
        TabLayout tabs = board.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // female points: Kate 7, Jane 6, Nora 0
        assertEquals("LEADER|1|Kate Smith;|2|Jane Doe;|3|Nora Nocontract;", rows("Kate"));

        // the leader's row bound on the recycled holder that showed rank 3
        RecyclerView rv = board.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder third = rv.getChildViewHolder(rv.getChildAt(2));
        // The holder last showed rank 3, which has empty leader text; binding the leader onto it
        // must set "LEADER" again.
        rv.getAdapter().bindViewHolder(third, 0);
        assertEquals("LEADER|1|Kate Smith", text(third.itemView, R.id.tvLB_Leader) + "|"
                + text(third.itemView, R.id.tvLB_Rank) + "|" + text(third.itemView, R.id.tvLB_Name));

        // a reply cut off mid-body fails with an EOFException that carries no message
        try (ServerSocket server = new ServerSocket(0)) {
            // This thread accepts one connection, reads the request and sends headers announcing a
            // chunked body. It then closes without sending a chunk, so the client reaches end of
            // stream mid-body.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    in.read(new byte[4096]);
                    OutputStream out = s.getOutputStream();
                    out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            }).start();
            // Pointing api_base_url at the local port sends the male tab's next request to this
            // server. commit writes synchronously, so the setting is in place before the tab is
            // selected.
            board.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("api_base_url", "http://127.0.0.1:" + server.getLocalPort() + "/").commit();
            tabs.getTabAt(0).select();
            waitFor(() -> board.findViewById(R.id.fragment_container) != null);
        }
        // After the failure the list view is still on screen, so an exception without a message
        // does not close the activity.
        assertNotNull(board.findViewById(R.id.recycler_view));
    }
}
