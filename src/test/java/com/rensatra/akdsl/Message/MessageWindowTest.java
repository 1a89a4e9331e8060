/*
 * Checks the Messages tab. After sign-in, messages the Broker posts reach Logs.messageMap through
 * the ping-pong poll, and the list shows them newest first, with the background and text colours
 * of their type. A message that arrives after the list is shown stays out of it until Refresh is
 * clicked.
 */
package com.rensatra.akdsl.Message;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.rensatra.akdsl.AppTest;
import com.rensatra.akdsl.Component.MainTabActivity;
import com.rensatra.akdsl.Indices.IndicesTest;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.AppConfig;
import com.rensatra.akdsl.Util.Logs;

import org.junit.Test;

import broker.Broker;

public class MessageWindowTest extends AppTest {

    @Test
    public void listsThePingPongMessagesColouredByTypeAndRefreshes() {
        MainTabActivity main = signIn();
        // The stand-in greets each login (WELCOME); pingPong brings that and this one.
        Broker.get().message(USER, "CXL", "Order 5001 cancelled");
        IndicesTest.pollUntil(AppConfig.pingPongMaximumTimer, () -> Logs.messageMap.size() == 2);
        MessageWindowActivity messages = showTab(main, "Messages");
        ListView list = messages.findViewById(R.id.listView);
        IndicesTest.pollUntil(10, () -> list.getChildCount() == 2);
        assertRow(list.getChildAt(0), "Order 5001 cancelled", R.color.CXL_background, R.color.CXL_foreground);
        assertRow(list.getChildAt(1), "Welcome Demo Trader, you are connected", R.color.WELCOME_background, R.color.WELCOME_foreground);

        Broker.get().message(USER, "FIL", "Order 5002 filled");
        IndicesTest.pollUntil(AppConfig.pingPongMaximumTimer, () -> Logs.messageMap.size() == 3);
        // The adapter still holds two rows while the map holds three, so the list only catches up
        // when Refresh is clicked.
        assertEquals(2, list.getAdapter().getCount());
        messages.findViewById(R.id.refresh).performClick();
        IndicesTest.pollUntil(10, () -> list.getChildCount() == 3);
        assertRow(list.getChildAt(0), "Order 5002 filled", R.color.FIL_background, R.color.FIL_foreground);
    }

    private static void assertRow(View row, String message, int background, int foreground) {
        android.widget.TextView cell = row.findViewById(R.id.txtMessage);
        // The leading space, one word and dash before the text are stripped, so only the message
        // body is compared.
        assertEquals(message, cell.getText().toString().replaceFirst("^ \\S+ - ", ""));
        assertEquals(row.getResources().getColor(background), ((ColorDrawable) cell.getBackground()).getColor());
        assertEquals(row.getResources().getColor(foreground), cell.getCurrentTextColor());
    }
}
