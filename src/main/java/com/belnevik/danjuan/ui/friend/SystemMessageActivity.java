/*
 * Lists the current account's system messages in pages of 20, with pull-to-refresh and load-more,
 * and marks all of them read both on open and on close. A refresh resets pageIndex to 0 and, when
 * the network is up, first fetches unread messages before querying; load-more only queries the
 * next page. Query results are appended to the shared messages list that MessageAdapter reads, and
 * pageIndex advances only past non-empty pages. An event-bus listener reloads from page 0 when
 * system messages change. ItemViewHolder binds each row: pending AUTH_COMMON_REQ and
 * AUTH_ADMIN_REQ requests get an assist button, while other messages are shown as plain text.
 */
package com.belnevik.danjuan.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.message.MessageRepository;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.db.entity.SystemMessage;
import com.belnevik.danjuan.model.enumtype.AuthMessageSubtype;
import com.belnevik.danjuan.model.enumtype.AuthStatus;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.network.NetworkUtil;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息Activity
 */
public class SystemMessageActivity extends BaseAppbarTitleCenterActivity {

	/**
	 * 系统消息列表
	 */
	private List<SystemMessage> messages = new ArrayList<>();
	/**
	 * 消息适配器
	 */
	private MessageAdapter adapter;
	/**
	 * 系统消息列表
	 */
	private ListView listView;
	/**
	 * 刷新布局
	 */
	private RefreshLayout refreshLayout;
	/**
	 * 消息列表当前分页
	 */
	private int pageIndex;
	/**
	 * 事件监听器
	 */
	private EventListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);

		//初始化视图
		initViews();
		//更新所有系统消息状态为已读
		Long uid = AccountFacade.getUid();
		// Messages are marked read both here and in onDestroy, so messages that arrive while the
		// page is open also end up read.
		if (uid != null) {
			MessageRepository.markSystemMessagesRead(uid);
		}

		//监听数据库消息列表变化
		listener = new EventListener() {
			@Override
			public void onEvent(String event, String action, Bundle extras) {
				if ("system_message_changed".equals(event)) {
					// Resetting to page 0 makes loadMessages clear the list and reload from the
					// first page instead of appending.
					pageIndex = 0;
					loadMessages();
				}
			}
		};
		EventBus.register(listener, "system_message_changed");
	}

	@Override
	protected void onDestroy() {
		// The listener is unregistered first, so it no longer fires while the activity tears down.
		EventBus.unregister(listener);
		//更新所有系统消息状态为已读
		Long uid = AccountFacade.getUid();
		if (uid != null) {
			MessageRepository.markSystemMessagesRead(uid);
		}
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		setTitle(R.string.system_message);
		showBackButton();

		listView = (ListView) findViewById(R.id.refresh_content_view);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);

		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 0, which also makes fetchMessages pull unread
				// messages first.
				pageIndex = 0;
				fetchMessages();
			}
		});
		refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more keeps the current pageIndex, so fetchMessages skips the network fetch
				// and only queries the next page.
				fetchMessages();
			}
		});

		refreshLayout.autoRefresh();
	}

	/**
	 * 获取未读消息
	 */
	private void fetchMessages() {
		//仅当刷新第一页时主动拉取未读消息
		if (pageIndex == 0 && NetworkUtil.isNetworkAvailable(this)) {
			// Only a page-0 refresh with network available pulls unread messages. Both success and
			// error then query the list, so stored messages still show when the fetch fails.
			MessageRepository.fetchUnreadMessages(AccountFacade.getUid(), MessageType.ALL, new Callback<Void>() {
				@Override
				public void onSuccess(Void result) {
					loadMessages();
				}

				@Override
				public void onError(int code, String msg) {
					loadMessages();
				}
			});
		} else {
			loadMessages();
		}
	}

	/**
	 * 加载系统消息列表
	 */
	private void loadMessages() {
		// Pages hold 20 messages and are numbered by pageIndex. Both indicators are finished
		// because either a refresh or a load-more may have started this query.
		MessageRepository.querySystemMessages(AccountFacade.getUid(), pageIndex,
				20, new Callback<List<SystemMessage>>() {
					@Override
					public void onSuccess(List<SystemMessage> result) {
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						// On page 0 the old list is cleared before appending, so a refresh
						// replaces the rows instead of duplicating them.
						if (pageIndex == 0) {
							messages.clear();
						}
						if (result != null && result.size() > 0) {
							//对过期的好友请求更新状态
							for (SystemMessage message : result) {
								// Pending requests past their deadline are marked expired and
								// saved before display. This applies to an AUTH message with
								// subtype AUTH_COMMON_REQ or AUTH_ADMIN_REQ, status null or NONE,
								// and a non-null expiredTime that the current time has reached.
								// For example, expiredTime 1000 with a current time of 1500 gives
								// EXPIRED, so the row's button is shown disabled.
								if (message.getType() == MessageType.AUTH.getCode()) {
									if (message.getSubType() == AuthMessageSubtype.AUTH_COMMON_REQ.getCode() ||
											message.getSubType() == AuthMessageSubtype.AUTH_ADMIN_REQ.getCode()) {
										if (message.getStatus() == null || message.getStatus() == AuthStatus.NONE.getCode()) {
											if (message.getExpiredTime() != null &&
													System.currentTimeMillis() >= message.getExpiredTime()) {
												message.setStatus(AuthStatus.EXPIRED.getCode());
												MessageRepository.updateSystemMessage(message);
											}
										}
									}
								}
							}
							messages.addAll(result);
							// pageIndex only moves past non-empty pages. With 45 messages, pages
							// 0, 1 and 2 return 20, 20 and 5, leaving pageIndex at 3; a later
							// load-more gets an empty page and pageIndex stays at 3.
							pageIndex++;
						}
						// Called even for an empty result, so a cleared page-0 list is redrawn.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onError(int code, String msg) {
						// On error only the indicators stop; messages and pageIndex keep their
						// values.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
					}
				});
	}

	/**
	 * 打开消息详情
	 *
	 * @param message
	 */
	private void openMessageDetail(SystemMessage message) {
		// Only AUTH_COMMON_REQ and AUTH_ADMIN_REQ auth messages that have a userId open the person
		// detail page, with the message passed along; any other row tap does nothing.
		if (message != null && MessageType.byCode(message.getType()) == MessageType.AUTH) {
			AuthMessageSubtype type = AuthMessageSubtype.byCode(message.getSubType());
			if (type == AuthMessageSubtype.AUTH_COMMON_REQ ||
					type == AuthMessageSubtype.AUTH_ADMIN_REQ) {
				if (message.getUserId() != null) {
					new PersonDetailActivity.IntentBuilder(this)
							.setUserId(message.getUserId())
							.setAuthMessage(message)
							.start(this);
				}
			}
		}
	}

	/**
	 * 消息适配器
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public Object getItem(int position) {
			return getMessage(position);
		}

		@Override
		public int getCount() {
			return messages == null ? 0 : messages.size();
		}

		public SystemMessage getMessage(int position) {
			// A null list or an out-of-range position yields null, which bind draws as an empty
			// row.
			return (messages != null && position >= 0 && position < messages.size()) ? messages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			// A recycled view is reused only when its tag holds an ItemViewHolder; otherwise a new
			// row is inflated and tagged.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ItemViewHolder)) {
				convertView = View.inflate(SystemMessageActivity.this, R.layout.item_auth_message, null);
				viewHolder = new ItemViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}
			viewHolder.bind(getMessage(position));
			return convertView;
		}
	}

	/**
	 * 列表项视图
	 */
	private class ItemViewHolder implements View.OnClickListener {
		/**
		 * 列表项视图
		 */
		private View itemView;
		/**
		 * 用户图标
		 */
		private ImageView iconView;
		/**
		 * 用户昵称
		 */
		private TextView nameView;
		/**
		 * 扩展信息（如校友认证的申请说明）
		 */
		private TextView extView;
		/**
		 * 协助认证按钮
		 */
		private Button assistButton;
		/**
		 * 分割线
		 */
		private View dividerView;

		/**
		 * 系统消息
		 */
		private SystemMessage message;

		private ItemViewHolder(View itemView) {
			this.itemView = itemView;
			iconView = (ImageView) itemView.findViewById(R.id.img_icon);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			extView = (TextView) itemView.findViewById(R.id.tv_ext);
			assistButton = (Button) itemView.findViewById(R.id.btn_assist);
			dividerView = itemView.findViewById(R.id.divider_line);

			// The holder listens to both the row and the button, and onClick tells them apart by
			// identity.
			itemView.setOnClickListener(this);
			assistButton.setOnClickListener(this);
		}

		/**
		 * 绑定数据
		 *
		 * @param message
		 */
		private void bind(SystemMessage message) {
			// The message is stored so that clicks act on whatever this recycled holder currently
			// shows.
			this.message = message;
			if (message != null) {
				// AUTH messages with a request subtype get the avatar, name, text and
				// assist-button layout; all other messages use the system layout.
				if (message.getType() == MessageType.AUTH.getCode()) {
					AuthMessageSubtype type = AuthMessageSubtype.byCode(message.getSubType());
					if (type == AuthMessageSubtype.AUTH_COMMON_REQ ||
							type == AuthMessageSubtype.AUTH_ADMIN_REQ) {
						bindAuthMessage();
					} else {
						bindSystemMessage();
					}
				} else {
					bindSystemMessage();
				}
			} else {
				// A null message shows the default icon, an empty name and extra text, and a
				// hidden button.
				iconView.setImageResource(R.mipmap.user_icon_default);
				nameView.setText(null);
				extView.setText(null);
				assistButton.setVisibility(View.GONE);
			}
		}

		/**
		 * 绑定认证消息
		 */
		private void bindAuthMessage() {
			//头像
			if (!StringUtil.isBlank(message.getAvatar())) {
				ImageLoader.load(SystemMessageActivity.this, message.getAvatar(), iconView, R.mipmap.user_icon_default);
			} else {
				iconView.setImageResource(R.mipmap.user_icon_default);
			}
			//名字
			nameView.setText(message.getNikename());
			nameView.setTextColor(getResources().getColor(R.color.second_title_text_color));
			//说明
			extView.setText(message.getContent());
			extView.setVisibility(View.VISIBLE);
			//按钮
			assistButton.setVisibility(View.VISIBLE);
			// A null or NONE status enables the button with the pass label. PASS, NOPASS and
			// EXPIRED each disable it with their own label. Any other status code leaves the
			// enabled state and label as they were.
			if (message.getStatus() != null && message.getStatus() != AuthStatus.NONE.getCode()) {
				if (message.getStatus() == AuthStatus.PASS.getCode()) {
					assistButton.setEnabled(false);
					assistButton.setText(R.string.auth_assist_passed);
				} else if (message.getStatus() == AuthStatus.NOPASS.getCode()) {
					assistButton.setEnabled(false);
					assistButton.setText(R.string.auth_assist_reject);
				} else if (message.getStatus() == AuthStatus.EXPIRED.getCode()) {
					assistButton.setEnabled(false);
					assistButton.setText(R.string.auth_assist_expired);
				}
			} else {
				assistButton.setEnabled(true);
				assistButton.setText(R.string.auth_assist_pass);
			}
		}

		/**
		 * 绑定系统消息
		 */
		private void bindSystemMessage() {
			//头像
			iconView.setImageResource(R.mipmap.system_message);
			//按钮
			assistButton.setVisibility(View.GONE);
			//消息描述
			if (MessageType.byCode(message.getType()) == MessageType.AUTH &&
					message.getStatus() != null && AuthStatus.PASS.getCode() == message.getStatus()) {
				nameView.setText(message.getContent());
			} else {
				nameView.setText(message.getContent());
			}
			// System rows use the system icon, hide the button and the extra text, and put the
			// message content in the name view with its own text color.
			nameView.setTextColor(getResources().getColor(R.color.system_message_info_text_color));
			//隐藏扩展信息
			extView.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			// A row tap goes to openMessageDetail; a button tap opens the assist page for the
			// bound message.
			if (v == itemView) {
				//点击列表项打开消息详情
				openMessageDetail(message);
			} else if (v == assistButton) {
				//点击协助按钮
				Intent intent = new AssistAuthActivity.AssistAuthIntentBuilder(SystemMessageActivity.this)
						.withMessage(message)
						.build();
				startActivity(intent);
			}
		}
	}
}
