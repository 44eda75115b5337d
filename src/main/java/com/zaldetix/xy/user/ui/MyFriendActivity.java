/*
 * Contact friend list. After READ_CONTACTS is granted, a background task turns each phone contact
 * into a FriendModel with pinyin and an initial letter, then sorts the friends by pinyin and the
 * distinct letters alphabetically. uploadContacts sends all numbers in one ContactsRequest. The
 * response's data array is merged into the friends by position, and on success the list and side
 * bar are filled. The friends and letters lists are shared: built in the background, then read by
 * the upload, the side-bar jump and the search filter, which filters in memory.
 */
package com.zaldetix.xy.user.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.BackgroundTask;
import com.zaldetix.xy.base.model.ContractInfo;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.ui.BaseTitleBar;
import com.zaldetix.xy.base.widget.SideBar;
import com.zaldetix.xy.base.widget.ToastHelper;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.user.model.FriendModel;
import com.zaldetix.xy.user.request.ContactsRequest;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.ContactsUtils;
import com.zaldetix.xy.utils.CryptoUtils;
import com.zaldetix.xy.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends BaseActivity implements
		SideBar.OnTouchingLetterChangedListener, View.OnClickListener {

	/**
	 * Passed to requestPermissions and matched in onPermissionResult to recognise the contacts
	 * request.
	 */
	private static int contactsPermissionRequestCode = 0;

	private ContactAdapter friendAdapter;
	private PullRefreshLayout listView;
	private SideBar sideBar;
	private EditText searchEdit;
	private View clearButton;

	/**
	 * Sorted by pinyin before the upload. The server's data array is matched to it by index, so
	 * its order must not change between upload and parse.
	 */
	ArrayList<FriendModel> friends = new ArrayList<FriendModel>();
	/**
	 * Distinct initial letters, sorted, handed to the side bar.
	 */
	ArrayList<String> letters = new ArrayList<String>();

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		onPermissionResult(requestCode, grantResults);
	}

	private void onPermissionResult(int requestCode, @NonNull int[] grantResults) {

		if (requestCode == contactsPermissionRequestCode) {
			// grantResults may be empty when the request is interrupted, so its length is checked
			// before index 0. A denial leaves the list empty and shows a toast.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loadContacts();
			} else {
				ToastHelper.getInstance().setText("请您开启通讯录权限").show();
			}
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_myfriend);

		BaseTitleBar titleBar = findViewById(R.id.title_bar);
		titleBar.bindActivity(this);
		titleBar.setTitle("通讯录好友");

		sideBar = findViewById(R.id.user_listview_sidebar);
		sideBar.setOnTouchingLetterChangedListener(this);
		listView = findViewById(R.id.user_listview);
		listView.setOnVerticalRefreshListener(new IVerticalRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh only stops the spinner; contacts are not reloaded.
				listView.setRefreshing(false);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			}

			@Override
			public void onLoadComplete(boolean hasMore) {

			}

			@Override
			public void onLoadMore() {

			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyBoard(searchEdit);
				// Returning false lets the list still handle the touch and scroll after the
				// keyboard is hidden.
				return false;
			}
		});
		titleBar.setGotoTop(listView);

		friendAdapter = new ContactAdapter(this);
		listView.setAdapter(friendAdapter);

		searchEdit = findViewById(R.id.search_search_text);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty query shows the clear button and hides the side bar; clearing the
				// text reverses both.
				clearButton.setVisibility(s.length() == 0 ? View.GONE
						: View.VISIBLE);
				sideBar.setVisibility(s.length() > 0 ? View.GONE : View.VISIBLE);
				filterFriends(s.toString());
			}
		});
		// Assigned after the watcher is added, but the watcher only runs on a text change, by
		// which point this is set.
		clearButton = findViewById(R.id.search_clear_btn);
		clearButton.setOnClickListener(this);

		checkContactsPermission();
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Scans the adapter's current items and scrolls to the first whose letter equals the
		// touched one. With letters A, A, B, touching B scrolls to position 2; a letter with no
		// friend does nothing.
		int itemCount = friendAdapter.getItemCount();
		for (int i = 0; i < itemCount; i++) {
			FriendModel friend = (FriendModel) friendAdapter.getItem(i);
			if (s.equals(friend.letter)) {
				listView.scrollToOffset(i, 0);
				return;
			}
		}
	}

	private void filterFriends(String s) {
		if (TextUtils.isEmpty(s)) {
			// An empty query restores the full list; Integer.MAX_VALUE as the count keeps every
			// friend in one load.
			friendAdapter.loadData(true, Integer.MAX_VALUE, listView, friends);
		} else {
			ArrayList<FriendModel> filterFriends = new ArrayList<>();
			for (FriendModel friend : friends) {
				// Plain case-sensitive substring matching on the name, the full pinyin or the
				// pinyin. An entry matches if any one of the three contains the query.
				if (friend.name.contains(s) || friend.pinyinFull.contains(s)
						|| friend.pinyin.contains(s)) {
					filterFriends.add(friend);
				}
			}
			friendAdapter.loadData(true, Integer.MAX_VALUE, listView,
					filterFriends);
		}
	}

	public void checkContactsPermission() {
		// When the permission is already held, loading starts at once; otherwise the result comes
		// back through onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_CONTACTS },
					contactsPermissionRequestCode);
		} else {
			loadContacts();
		}
	}

	private void loadContacts() {
		showLoading("读取通讯录中");
		// Contacts are read and sorted off the main thread; onResult then starts the upload.
		new BackgroundTask<Integer>(apiClient.getHandler()) {

			@Override
			protected void onResult(Integer result) {
				uploadContacts();
			}

			@Override
			protected Integer doInBackground() {
				ArrayList<ContractInfo> contacts = ContactsUtils.getContacts();
				int size = contacts.size();

				for (int i = 0; i < size; i++) {
					FriendModel friend = new FriendModel();
					friend.phone = contacts.get(i).phone;
					friend.name = contacts.get(i).name;
					friend.pinyin = PinyinUtils.getInstance().toPinyin(
							friend.name);
					// The letter is the first character of the upper-cased pinyin, so pinyin
					// starting with "zhang" gives "Z".
					friend.letter = friend.pinyin.toUpperCase().substring(0, 1);
					friend.pinyinFull = PinyinUtils
							.toFullPinyin(friend.name);
					// The contains check keeps each letter once, however many friends share it.
					if (!letters.contains(friend.letter))
						letters.add(friend.letter);
					friends.add(friend);
				}

				// String.compareTo orders by character code, so the sort is case-sensitive.
				Collections.sort(friends, new Comparator<FriendModel>() {

					@Override
					public int compare(FriendModel friend1, FriendModel friend2) {
						return friend1.pinyin.compareTo(friend2.pinyin);
					}
				});
				Collections.sort(letters, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});

				// onResult ignores this value; only the filled lists matter.
				return 0;
			}
		}.execute();
	}

	private void uploadContacts() {
		final int size = friends.size();

		// With no contacts, no request is sent and the loading overlay is simply closed.
		if (size == 0) {
			hideLoading();
			return;
		}

		StringBuilder phones = new StringBuilder();

		// Joins the numbers with commas and no trailing separator; two contacts give "111,222".
		for (int i = 0; i < size; i++) {
			phones.append(friends.get(i).phone);
			if (i + 1 != size)
				phones.append(",");
		}
		ContactsRequest contactsRequest = new ContactsRequest();
		String encryptPhones = CryptoUtils.encrypt(phones.toString());
		if (TextUtils.isEmpty(encryptPhones)) {
			contactsRequest.addParam("phone", phones.toString());
		} else {
			contactsRequest.addParam("phone", encryptPhones);
		}

		apiClient.send(contactsRequest, new ApiCallback() {
			@Override
			public void onError(VolleyError e) {
				super.onError(e);
				hideLoading();
				ToastHelper.getInstance().setText("读取通讯录失败,请重新打开")
						.show();
				finish();
			}

			@Override
			public void onSuccess(String rawString, boolean isCache) {
				super.onSuccess(rawString, isCache);

				// errNo 0 shows the full list and the letters. Any other value shows the same
				// toast and closes the screen.
				if (errNo == 0) {
					friendAdapter.loadData(true, Integer.MAX_VALUE, listView,
							friends);
					sideBar.setStrings(letters);
				} else {
					ToastHelper.getInstance().setText("读取通讯录失败,请重新打开")
							.show();
					finish();
				}

				hideLoading();
			}

			@Override
			public void parseData(JSONObject jsonObject, boolean isCache)
					throws JSONException {
				super.parseData(jsonObject, isCache);

				JSONArray jData = jsonObject.optJSONArray("data");
				// The data array is merged only if present and exactly as long as friends. With
				// three contacts and two entries, nothing is parsed and the friends keep only
				// local fields.
				if (jData == null)
					return;

				if (jData.length() != friends.size())
					return;

				for (int i = 0; i < jData.length(); i++) {
					(friends.get(i)).parseJson(jData.optJSONObject(i));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (ClickUtils.isFastClick())
			return;

		if (v == clearButton) {
			// Emptying the field fires the search watcher, which restores the full list and the
			// side bar.
			searchEdit.setText("");
		}
	}
}
