package com.fenbelia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestCase {
    @Test
    public void registers() throws Exception {
        Intent tabs = register("ACME100");
        assertEquals(TabController.class.getName(), tabs.getComponent().getClassName());
        TabController tc = Robolectric.buildActivity(TabController.class, tabs).setup().get();
        TabHost host = tc.getTabHost();
        System.out.println("spec " + shadowOf(host).getSpecByTag("Inbox"));
        Inbox inbox = withRows(Robolectric.buildActivity(Inbox.class), R.id.messageList, 4);
        assertEquals(4, inbox.inboxList.getAdapter().getCount());
        System.out.println("badge " + TabController.badgeTab.getText() + " " + TabController.badgeTab.getVisibility());
    }
}
