package com.fenbelia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * The five tabs. The Inbox tab carries the unread-message badge; the "MessageBadge" extra sets
 * its count and "ID_KEY" picks the tab shown.
 */
public class TabController extends TabActivity {
	/**
	 * Static, so it is reachable without this activity. It is replaced each time the tabs are
	 * created.
	 */
	public static BadgeView badgeTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		addTab(tabHost, "Home", HomePage.class);
		View inboxTab = addTab(tabHost, "Inbox", Inbox.class);
		addTab(tabHost, "Services", EAPServices.class);
		addTab(tabHost, "Self-Help", SelfHelp.class);
		addTab(tabHost, "More", More.class);

		badgeTab = new BadgeView(this, inboxTab);
		int messageBadge = getIntent().getIntExtra("MessageBadge", 0);
		// No extra, 0 or a negative count leaves the badge hidden.
		if (messageBadge > 0) {
			badgeTab.setText(String.valueOf(messageBadge));
			badgeTab.show();
		}
		// Indexes follow the order added: 0 Home, 1 Inbox, 2 Services, 3 Self-Help, 4 More.
		tabHost.setCurrentTab(getIntent().getIntExtra("ID_KEY", 0));
	}

	/** Adds a tab that runs screen, and gives its indicator, a label. */
	private View addTab(TabHost tabHost, String label, Class<?> screen) {
		TextView indicator = new TextView(this);
		indicator.setText(label);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 16, 0, 16);
		// The label doubles as the tab's tag.
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(indicator).setContent(new Intent(this, screen)));
		return indicator;
	}

	/**
	 * Once the app leaves the screen, NotificationService checks for unread messages.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		startService(new Intent(this, NotificationService.class));
	}
}
