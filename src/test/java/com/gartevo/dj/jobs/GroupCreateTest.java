package com.gartevo.dj.jobs;

import static com.gartevo.dj.jobs.ContactsTest.back;
import static com.gartevo.dj.jobs.ContactsTest.group;
import static com.gartevo.dj.jobs.ContactsTest.login;
import static com.gartevo.dj.jobs.ContactsTest.openContactsTab;
import static com.gartevo.dj.jobs.ContactsTest.pull;
import static com.gartevo.dj.jobs.ContactsTest.rest;
import static com.gartevo.dj.jobs.ContactsTest.tap;
import static com.gartevo.dj.jobs.ContactsTest.tapGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenGroupCreate;
import com.gartevo.dj.app.ScreenGroupDetail2;
import com.gartevo.dj.app.ScreenGroupEnterpriseMemberPicker;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenGroupMemberPick;
import com.gartevo.dj.app.ScreenGroupMemberPicker;
import com.gartevo.dj.app.ScreenGroupOrgPicker;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.SearchActivity;
import com.gartevo.dj.app.common.CommonEnterpriseMemberPickerListView;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J33-J35: group and discussion lists, a new group, a new discussion from picked members. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

	@After
	public void leave() {
		Host.leave();
	}

	/** The contacts tab's "Groups" row. */
	static ScreenGroupMain openGroups() throws Exception {
		login("alice", "alice123");
		openContactsTab();
		assertTrue(Host.waitFor(() -> MyApp.root_org != null, 30000));
		tap(Host.app().getString(R.string.group));
		assertTrue(Host.waitForScreen(ScreenGroupMain.class, 5000));
		return (ScreenGroupMain) Host.top();
	}

	/** Whether the app has shown a toast of its own layout with this text. */
	static boolean toasted(String text) {
		for (Toast t : shadowOf(Host.app()).getShownToasts())
			if (t.getView() != null && text.equals(((TextView) t.getView().findViewById(R.id.tv_text)).getText().toString()))
				return true;
		return false;
	}

	/** An entry of the pop-up menu the app shows last. */
	static void popMenu(int position) {
		ListView menu = (ListView) shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow);
		menu.performItemClick(null, position, 0);
		Host.pump();
	}

	static List<String> picked() {
		List<String> uids = new ArrayList<>();
		for (GroupMember m : GroupMembersFactory.getGroupMemberList())
			uids.add(m.getUid());
		return uids;
	}

	/** J33: the group and discussion lists, the latter refreshed from the server by a pull. */
	@Test
	public void groupLists() throws Exception {
		ScreenGroupMain main = openGroups();
		assertTrue(Host.waitFor(() -> Host.screen().contains("Project team"), 10000));
		// Bob opens a discussion with Alice.
		JSONObject bob = rest("auth.gettoken", "username=bob&password=bob123", null).getJSONObject("result");
		String token = "auth_token=" + bob.getString("auth_token");
		String gid = rest("group.create", token + "&name=Lunch talk&description=Lunch talk&type=3", null)
				.getJSONObject("result").getString("guid");
		rest("group.invite", token + "&gid=" + gid + "&members=1001@100&need_confirm=1", null);

		Host.click(R.id.discussion_group_text);
		View page = ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter())
				.getFragmentsList().get(1).getView();
		View pulled = null;
		for (int id : new int[] { R.id.group_list, R.id.none_group_layout, R.id.null_group_layout })
			if (page.findViewById(id).getVisibility() == View.VISIBLE) {
				pull(pulled = page.findViewById(id));
				break;
			}
		assertTrue(Host.waitFor(() -> Host.screen().contains("Lunch talk"), 10000));
		// the pull's own refresh ends too (the tab's fetch may have shown the discussion first)
		View shown = pulled;
		assertTrue(Host.waitFor(() -> !((PullToRefreshBase<?>) shown).isRefreshing(), 10000));
		assertTrue(DatabaseControler.getInstance().getGroup(gid, "1001@100") != null);
	}

	/** J34: a new group; a name already taken is refused. */
	@Test
	public void createGroup() throws Exception {
		openGroups();
		Host.click(R.id.more_button);
		popMenu(0);
		assertTrue(Host.waitForScreen(ScreenGroupCreate.class, 5000));
		Host.type(R.id.group_name, "Project team");
		Host.type(R.id.group_des, "Ours");
		Host.click(R.id.check);
		Host.click(R.id.submit);
		String taken = Host.app().getString(R.string.group_create_failed_dulpname);
		assertTrue(Host.waitFor(() -> toasted(taken), 10000));
		assertTrue(Host.top() instanceof ScreenGroupCreate);

		Host.type(R.id.group_name, "Book club");
		Host.click(R.id.submit);
		assertTrue(Host.waitForScreen(ScreenGroupDetail2.class, 10000));
		Group g = Host.top().getIntent().getParcelableExtra("group");
		assertEquals("Book club", g.getName());
		JSONObject alice = rest("auth.gettoken", "username=alice&password=alice123", null).getJSONObject("result");
		JSONArray groups = rest("group.get.list", "auth_token=" + alice.getString("auth_token") + "&type=2", null)
				.getJSONArray("result");
		assertTrue(groups.toString().contains("\"guid\":\"" + g.getId() + "\"") && groups.toString().contains("Book club"));
	}

	/** J35: a discussion from members picked in every picker; its chat opens. */
	@Test
	public void createDiscussion() throws Exception {
		ScreenGroupMain main = openGroups();
		// Bob was starred as a frequent contact.
		assertTrue(Host.waitFor(() -> GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, "1002@100").getMobileNum() != null, 20000));
		DatabaseControler.getInstance().saveFContact(GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, "1002@100"), "1001@100");
		Host.app().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_F_CONTACTS));
		assertTrue(Host.waitFor(() -> MyApp.fContacts != null && MyApp.fContacts.size() == 1, 5000));

		Host.click(R.id.more_button);
		popMenu(1);
		assertTrue(Host.waitForScreen(ScreenGroupMemberPicker.class, 5000));
		ScreenGroupMemberPicker picker = (ScreenGroupMemberPicker) Host.top();
		assertEquals(List.of("1001@100"), picked());

		// Frequent contacts: Bob.
		((ListView) picker.findViewById(R.id.f_contacts)).performItemClick(null, 1, 0);
		Host.pump();
		assertEquals(List.of("1001@100", "1002@100"), picked());

		// The whole organisation: Dave, in Sales.
		tap(Host.app().getString(R.string.organization));
		assertTrue(Host.waitForScreen(ScreenGroupEnterpriseMemberPicker.class, 5000));
		ExpandableListView lv = ((CommonEnterpriseMemberPickerListView) Host.top().findViewById(R.id.contact_grouplist)).getGroupList();
		tapGroup(lv, "Sales");
		lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group(lv, "Sales"), 0)), 0);
		Host.pump();
		back();
		assertTrue(Host.top() == picker);
		assertEquals(List.of("1001@100", "1002@100", "1004@100"), picked());

		// My organisations: Carol, in Research; chosen, then let go again.
		tap("Example Corp");
		assertTrue(Host.waitForScreen(ScreenGroupOrgPicker.class, 5000));
		lv = ((CommonEnterpriseMemberPickerListView) Host.top().findViewById(R.id.m_org)).getGroupList();
		tapGroup(lv, "Research");
		ExpandableListView org = lv;
		assertTrue(Host.waitFor(() -> org.getExpandableListAdapter().getGroupCount() == 3, 5000));
		tapGroup(lv, "Carol Wang");
		assertTrue(picked().contains("1003@100"));
		tapGroup(lv, "Carol Wang");
		back();
		assertEquals(List.of("1001@100", "1002@100", "1004@100"), picked());

		// Groups: the project team's member list, where Bob is already chosen.
		tap(Host.app().getString(R.string.group));
		assertTrue(Host.waitForScreen(ScreenGroupMain.class, 5000));
		assertTrue(Host.top() != main);
		ListView groups = (ListView) Host.top().findViewById(android.R.id.list);
		assertTrue(Host.waitFor(() -> groups.getAdapter().getCount() == 2, 10000));
		assertTrue(Host.screen().contains("Project team"));
		groups.performItemClick(null, 1, 0);
		Host.pump();
		assertTrue(Host.waitForScreen(ScreenGroupMemberPick.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Carol Wang"), 10000));
		back();
		back();
		assertTrue(Host.top() == picker);
		// The summary shows a picture per chosen member and the count on its button.
		assertEquals(3, ((android.widget.LinearLayout) picker.findViewById(R.id.selected_img_layout)).getChildCount());
		assertTrue(((TextView) picker.findViewById(R.id.ok_button)).getText().toString().endsWith("3"));

		// Search: Carol; its OK goes straight on to create the discussion.
		Host.click(R.id.search);
		assertTrue(Host.waitForScreen(SearchActivity.class, 5000));
		assertEquals(List.of("Carol Wang"), ContactsTest.search("carol"));
		ContactsTest.openResult(0);
		Host.click(R.id.ok_button);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 15000));
		Group g = Host.top().getIntent().getParcelableExtra("group");
		assertEquals(3, g.getGroupType());
		JSONObject alice = rest("auth.gettoken", "username=alice&password=alice123", null).getJSONObject("result");
		assertTrue(Host.waitFor(() -> {
			try {
				String members = rest("group.get.info", "auth_token=" + alice.getString("auth_token") + "&gid=" + g.getId(), null).toString();
				return members.contains("1002@100") && members.contains("1003@100") && members.contains("1004@100");
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}
}
