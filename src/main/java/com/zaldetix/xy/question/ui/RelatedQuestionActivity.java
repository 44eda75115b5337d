/*
 * Shows a pull-to-refresh list of questions loaded in pages of 15 from the favorite-list request,
 * and keeps the shown items in step with reply events on the EventBus. initViews wires the adapter
 * and refresh listener, then requests the first page. A refresh asks for offset 0 again, while
 * load-more uses the adapter's current item count as the offset. Each request parses the
 * "favolist" array into its own list, which onSuccess hands to the adapter. Reply events change
 * the matching question in place and repost it as a QuestionUpdateEvent, which this same
 * subscriber turns into an item replacement.
 */
package com.zaldetix.xy.question.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiCallback;
import com.zaldetix.xy.base.ui.BaseFragment;
import com.zaldetix.xy.base.widget.refreshlayout.IVerticalRefreshListener;
import com.zaldetix.xy.base.widget.refreshlayout.PullRefreshLayout;
import com.zaldetix.xy.base.widget.refreshlayout.RefreshAdapter;
import com.zaldetix.xy.question.event.QuestionUpdateEvent;
import com.zaldetix.xy.question.event.ReplyEvent;
import com.zaldetix.xy.question.event.ReplyUpdateEvent;
import com.zaldetix.xy.question.model.QuestionModel;
import com.zaldetix.xy.question.request.QuestionFavoriteListRequest;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedQuestionActivity extends BaseFragment
		{

	private PullRefreshLayout refreshLayout;
	private QuestionAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_question_related;
	}

	@Override
	protected void initViews() {

		refreshLayout = findView(R.id.listview);

		adapter = new QuestionAdapter(getBaseActivity());
		refreshLayout.setAdapter(adapter);
		refreshLayout.setOnVerticalRefreshListener(refreshListener);
		loadQuestions(15, 0);
		getBaseActivity().showLoading();
	}

	private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {

		@Override
		public void onRefresh() {
			loadQuestions(15, 0);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

		}


		@Override
		public void onLoadComplete(boolean finished) {

		}

		@Override
		public void onLoadMore() {
			// The offset equals the rows already held; for example, after two full pages of 15 the
			// next request starts at 30.
			loadQuestions(15, adapter.getItemCount());
		}
	};

	private void loadQuestions(final int count, final int offset) {
		QuestionFavoriteListRequest request = new QuestionFavoriteListRequest(
				count, offset);
		getBaseActivity().apiClient.send(request,
				new ApiCallback() {

					// Filled by parseData and read by onSuccess. Each loadQuestions call builds a
					// new callback and so a new list, which keeps one page's items from mixing
					// with another's.
					ArrayList<QuestionModel> questions = new ArrayList<>();

					@Override
					public void onError(VolleyError err) {
						super.onError(err);
						// The refresh indicator is reset only for first-page loads (offset 0); the
						// loading overlay is hidden for any offset.
						if (offset == 0)
							refreshLayout.setRefreshing(false);
						getBaseActivity().hideLoading();
					}

					@Override
					public void onSuccess(String msg, boolean fromCache) {
						// offset == 0 is passed as the first argument to mark a first-page load,
						// together with the page size and the layout.
						adapter.loadData(offset == 0, count, refreshLayout,
								questions);
						getBaseActivity().hideLoading();
					}

					@Override
					public void parseData(JSONObject json, boolean fromCache)
							throws JSONException
							 {
						super.parseData(json, fromCache);
						JSONArray jsonArr = json.optJSONArray("favolist");
						// A missing array leaves the list empty, so the adapter still receives a
						// call with zero items.
						if (jsonArr != null) {
							for (int i = 0; i < jsonArr.length(); ++i) {
								QuestionModel question = new QuestionModel(
										(JSONObject) jsonArr.get(i));
									questions.add(question);
							}
						}
					}

				});
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy bound the window in which the three
		// subscriber methods receive events.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe
	public void onSubmitReply(ReplyEvent event) {
		final ReplyEvent revent = event;
		Object obj = adapter.findItem(new RefreshAdapter.ItemMatcher<QuestionModel>() {
			@Override
			public boolean matches(int position, QuestionModel item) {
				return item instanceof QuestionModel && item.qid == revent.reply.qid;
			}
		});

		if (obj != null) {
			final QuestionModel q = (QuestionModel) obj;
			// A submitted reply clears canReply and attaches the reply. The change is then posted,
			// so this fragment's own updateQuestionModel and any other subscribers refresh the
			// item.
			q.canReply = false;
			q.myReply = event.reply;
			EventBus.getDefault().post(new QuestionUpdateEvent(q));
		}
	}


	@Subscribe
	public void onSubmitUpdateReply(ReplyUpdateEvent event) {
		final ReplyUpdateEvent revent = event;
		Object obj = adapter.findItem(new RefreshAdapter.ItemMatcher<QuestionModel>() {
			@Override
			public boolean matches(int position, QuestionModel item) {
				return item instanceof QuestionModel && item.qid == revent.reply.qid;
			}
		});

		if (obj != null) {
			QuestionModel q = (QuestionModel) obj;
			// An edited reply replaces myReply but leaves canReply as it is.
			q.myReply = event.reply;
			EventBus.getDefault().post(new QuestionUpdateEvent(q));
		}
	}

	@Subscribe
	public void updateQuestionModel(QuestionUpdateEvent event) {
		// Receives the events posted by the two handlers above as well as those posted from
		// elsewhere; replaceItem swaps in the given question.
		adapter.replaceItem(event.question);
	}
}
