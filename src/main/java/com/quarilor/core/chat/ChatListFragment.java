/*
 * Shows the conversation list: a top activity-message row followed by paged chat sessions, in a
 * swipe-to-delete SwipeRecyclerView inside a SmartRefreshLayout. Each resume and each
 * pull-to-refresh runs getActivityMessageList, which clears the adapter, sets the activity row and
 * then chains into getListData for page 1. Load-more goes straight to getListData with the next
 * page, tracked in mPage. MessageCount events from EventBus patch the matching row in place. The
 * mark-all-read and swipe-delete actions call InstantPresenter and update the adapter when the
 * server answers.
 */
package com.quarilor.core.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.quarilor.core.base.BaseFragment;
import com.quarilor.core.chat.entity.MessageCount;
import com.quarilor.core.entity.ActivityMessageEntity;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.entity.ChatMessageEntity;
import com.quarilor.core.net.BaseObserver;
import com.quarilor.core.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Argument key read by upDateView; true shows the back button, and false hides it.
     */
    public static final String IS_SHOW_BACK_VIEW_KEY = "isShowBackViewKey";
    SwipeRecyclerView mRecyclerView;
    ChatListAdapter mChatAdapter;
    InstantPresenter mInstantPresenter;
    SmartRefreshLayout smartRefreshLayout;
    View emptyView;
    /**
     * Last session page merged into the list. It advances only after a page request succeeds with
     * a non-null result, so a failed load-more asks for the same page number again.
     */
    int mPage = 1;

    public static ChatListFragment newIntent() {
        return newIntent(false);
    }

    /**
     * Stores the flag in the arguments bundle, so it is kept when the fragment is re-created;
     * newIntent() passes false, which hides the back button.
     */
    public static ChatListFragment newIntent(boolean isShowBackView) {
        ChatListFragment mChatListFragment = new ChatListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_SHOW_BACK_VIEW_KEY, isShowBackView);
        mChatListFragment.setArguments(bundle);
        return mChatListFragment;
    }

    /**
     * Builds the right-hand swipe menu for each row: a single delete button 90dp wide that fills
     * the row height.
     */
    final SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The first adapter row gets no menu, so it can't be swiped open or deleted.
            if (position == 0) {
                return;
            }
            int width = Utils.dip2px(90);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundColorResource(R.color.color_fd493a)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextAppearance(1)
                    .setTextSize(18)
                    .setWidth(width)
                    .setHeight(height);
            rightMenu.addMenuItem(deleteItem);
        }
    };

    @Override
    public int layoutID() {
        return R.layout.fragment_chat_list;
    }


    /**
     * Wires the views in order: list and refresh layout first, then the empty view, the buttons,
     * EventBus registration and back-button visibility. No request is made here; loading starts
     * from onResume.
     */
    @Override
    public void init(View view) {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.colorBackgroundDark)
                .init();
        initRecyclerView(view);
        initRefreshLayout(view);
        emptyView = view.findViewById(R.id.id_item_chat_list_empty);
        view.findViewById(R.id.id_chat_list_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allRead();
            }
        });
        view.findViewById(R.id.id_chat_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        initRegister();
        upDateView(view);
    }

    @Override
    public void data() {
        super.data();
        mInstantPresenter = new InstantPresenter();
    }

    /**
     * Shows the back button only when the arguments flag is true; with no arguments bundle the
     * layout's own visibility is kept.
     */
    void upDateView(View view) {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            boolean isShow = mBundle.getBoolean(IS_SHOW_BACK_VIEW_KEY, false);
            View backView = view.findViewById(R.id.id_chat_list_back);
            if (isShow) {
                backView.setVisibility(View.VISIBLE);
            } else {
                backView.setVisibility(View.GONE);
            }
        }

    }

    void initData() {
        getActivityMessageList(true);
    }

    /**
     * Reloads on every resume, so the list is rebuilt from page 1 each time the fragment comes
     * back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    void initRefreshLayout(View view) {
        smartRefreshLayout = view.findViewById(R.id.id_chat_list_refreshLayout);
        // Lets the footer show its no-more-data state under the last row, and turns off load-more
        // while the rows don't fill the screen.
        smartRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads the activity row first, which then requests session page
                // 1.
                getActivityMessageList(true);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more skips the activity row and asks only for the next session page.
                getListData(false);
            }
        });
    }

    void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.id_chat_list_recyclerView);
        // The library refuses a menu creator or item-menu listener once an adapter is set, so any
        // existing adapter is detached first.
        if (mRecyclerView.getOriginAdapter() != null) {
            mRecyclerView.setAdapter(null);
        }
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);
        mRecyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
                menuBridge.closeMenu();
                Log.e("TAG", "onItemClick: -----" + mChatAdapter.getList().size());
                // Direction -1 is the right-side menu, the only side mSwipeMenuCreator fills, so
                // this is the delete button.
                if (menuBridge.getDirection() == -1) {
                    deleteItemView(adapterPosition);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mChatAdapter = new ChatListAdapter(this);
        mRecyclerView.setAdapter(mChatAdapter);
    }

    /**
     * Looks up the row at the adapter position and deletes that session on the server.
     */
    void deleteItemView(int position) {
        ChatMessageEntity item = mChatAdapter.getList().get(position);
        deleteItem(item, position);
    }

    /**
     * Rows with an empty id open the activity detail page. Other rows open a chat with whichever
     * party of the session isn't the current user.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mChatAdapter != null) {
            ChatMessageEntity data = mChatAdapter.getItem(position);
            if (TextUtils.isEmpty(data.id)) {
                jumpActivityDetailPage();//跳转活动详情
            } else {
                String toUserId;
                // Example: with current user "u1", a row from "u2" to "u1" gives toUserId "u2",
                // and a row from "u1" to "u2" also gives "u2".
                if (!TextUtils.equals(data.getFromUserId(), ChatManager.getInstance().getUserId())) {
                    toUserId = data.getFromUserId();
                } else {
                    toUserId = data.getToUserId();
                }
                ChatManager.getInstance().newChatActivity(toUserId);
            }
        }
    }

    /**
     * Opens the detail screen through an implicit action string; any failure to start it, such as
     * no matching activity, is swallowed.
     */
    void jumpActivityDetailPage() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.quarilor.core.chat.ActivityDetailPageActivity");
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Requests one page of sessions and appends it to the adapter; for a refresh, clearing is done
     * beforehand by getActivityMessageList. Does nothing while mInstantPresenter is null.
     */
    void getListData(final boolean isRefresh) {
        if (mInstantPresenter == null) {
            return;
        }
        // The page is 1 for refresh, and for load more the page after the last one loaded.
        int page = 1;
        if (!isRefresh) {
            page = mPage + 1;
        }
        // Captured so the callback stores the page that was actually requested. With mPage 3, a
        // load-more requests "4" and on success sets mPage to 4, while a refresh requests "1" and
        // resets mPage to 1.
        final int requestPage = page;
        mInstantPresenter.sessionList("" + page, new BaseObserver<List<ChatMessageEntity>>() {
            @Override
            public void onSuccess(List<ChatMessageEntity> result) {
                // An empty page marks no more data; a null result counts as a normal finish.
                upDateRefresh(isRefresh, result != null && result.size() == 0);
                if (result != null && mChatAdapter != null) {
                    mChatAdapter.appendToList(result);
                    mPage = requestPage;
                }
                // Recomputed after each page, so the empty view appears only while the adapter
                // list is still empty.
                upDateEmptyView(mChatAdapter.getList().size() == 0);
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                upDateRefresh(isRefresh, false);
            }
        });

    }

    void upDateEmptyView(boolean isEmptyData) {
        if (isEmptyData) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a refresh that returned an empty page, load-more is also finished with no more data, so
     * the footer shows its end state right away.
     */
    void upDateRefresh(boolean isRefresh, boolean isLast) {
        if (isRefresh) {
            if (isLast) {
                smartRefreshLayout.finishRefreshWithNoMoreData();
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                smartRefreshLayout.finishRefresh();
            }
        } else {
            if (isLast) {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                smartRefreshLayout.finishLoadMore();
            }
        }
    }


    /**
     * The session is keyed on the other party: the recipient when the current user sent the
     * message, otherwise the sender.
     */
    void deleteItem(final ChatMessageEntity item, final int position) {
        String anotherUserId;
        if (TextUtils.equals(ChatManager.getInstance().getUserId(), item.fromUserId)) {
            anotherUserId = item.getToUserId();
        } else {
            anotherUserId = item.getFromUserId();
        }
        mInstantPresenter.sessionDelete(anotherUserId, new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The row is removed only on a non-null response, using the position captured at
                // swipe time; a failure leaves the list unchanged.
                if (result != null) {
                    mChatAdapter.removieByIndex(position);
                    mChatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }

    /**
     * Sends two independent requests: one clears chat sessions by phone and user id, the other
     * clears activity messages by phone. Each success clears the adapter's unread badges and posts
     * a clearing MessageCount.
     */
    void allRead() {
        mInstantPresenter.allRead(ChatManager.getInstance().getPhone(), ChatManager.getInstance().getUserId(), new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                mChatAdapter.clearUnMessage();
                MessageCount messageCount = new MessageCount("");
                messageCount.isClear = true;
                // The event carries an empty message, so this fragment's own onGetMessage skips
                // it.
                EventBus.getDefault().post(messageCount);
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                Log.e("TAG", "onFailure: ---" + errorMsg);
            }
        });

        mInstantPresenter.allActivityRead(ChatManager.getInstance().getPhone(), new BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                mChatAdapter.clearUnMessage();
                MessageCount messageCount = new MessageCount("");
                messageCount.isClear = true;
                EventBus.getDefault().post(messageCount);
            }

            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {

            }
        });
    }


    /**
     * Loads the activity message for the current phone, then calls getListData once on every path:
     * null result, parsed result, caught exception or failure. A refresh clears the adapter before
     * the session page is requested.
     */
    void getActivityMessageList(final boolean isRefresh) {
        String phone = ChatManager.getInstance().getPhone();
        mInstantPresenter.getListByUserId(phone, new com.quarilor.core.chat.net.BaseObserver<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    Log.e("onSuccess", new Gson().toJson(result));
                    // With a null result the rows are cleared for a refresh, and only the session
                    // page is requested.
                    if (result == null) {
                        if (isRefresh) {
                            mChatAdapter.clear();
                        }
                        getListData(isRefresh);
                        return;
                    }
                    if (isRefresh) {
                        mChatAdapter.clear();
                    }

                    // The result arrives as an untyped object, so it is serialized back to JSON
                    // and parsed into ActivityMessageEntity.
                    ActivityMessageEntity entity = new Gson().fromJson(new Gson().toJson(result), ActivityMessageEntity.class);
                    if (entity != null)
                        mChatAdapter.setTopActivityMessage(entity);
                    upDateEmptyView(mChatAdapter.getList().size() == 0);
                } catch (Exception e) {
                    Log.e("onFailure", e.getMessage());
                }
                // Reached after both the parsed path and a caught exception, so a parse error
                // still loads the sessions.
                getListData(isRefresh);
            }

            // On failure the activity row is left out, but the sessions still load.
            @Override
            public void onFailure(Throwable e, String code, String errorMsg) {
                if (isRefresh) {
                    mChatAdapter.clear();
                }
                getListData(isRefresh);
            }
        });

    }

    /**
     * Receives MessageCount events on the main thread, where adapter changes are allowed; the
     * payload is JSON text with an integer "type".
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    public void onGetMessage(MessageCount message) {
        Log.d("tagd", "MessageCount:=========================" + new Gson().toJson(message));
        // Empty messages, such as the clear events posted by allRead, are skipped.
        if (!TextUtils.isEmpty(message.message)) {
            try {
                JSONObject jsonObject = new JSONObject(message.message);
                int type = jsonObject.getInt("type");
                // Text, image and voice messages refresh the sender's row. Any parse error or
                // missing key is swallowed and the list stays as it is.
                switch (type) {
                    case ChatDetailMessageEntity.MESSAGE_TEXT_TYPE:
                    case ChatDetailMessageEntity.MESSAGE_IMG_TYPE:
                    case ChatDetailMessageEntity.MESSAGE_VOICE_TYPE:
                        updateView(type, jsonObject);
                        break;
                    case ChatDetailMessageEntity.MESSAGE_BIND_TYPE:
                        jsonObject.getJSONObject("data").getString("client_id");
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a partial entity holding only the sender id and the last message (the type plus the
     * "content" object as JSON text). The adapter merges it into the matching row; a missing
     * "content" or "from_user_id" drops the update.
     */
    void updateView(int messageType, JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.getJSONObject("content");
            ChatMessageEntity mChatMessageEntity = new ChatMessageEntity();
            mChatMessageEntity.setFromUserId(jsonObject.getString("from_user_id"));
            ChatDetailMessageEntity mChatDetailMessageEntity = new ChatDetailMessageEntity();
            mChatDetailMessageEntity.type = messageType;
            mChatDetailMessageEntity.content = data.toString();
            mChatMessageEntity.lastMessage = mChatDetailMessageEntity;
            mChatAdapter.updateView(mChatMessageEntity);
        } catch (Exception e) {
        }
    }


    /**
     * EventBus throws if the same subscriber registers twice, so registration is checked first.
     */
    void initRegister() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The check makes repeated calls, including the one from onDestroy, do nothing.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Same sender comparison that onItemClick uses; true when the current user sent the row's
     * message.
     */
    boolean isMine(ChatMessageEntity data) {
        boolean is = TextUtils.equals(data.getFromUserId(), ChatManager.getInstance().getUserId());
        return is;
    }


    /**
     * Unregisters once the fragment is destroyed, so EventBus stops holding and calling it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregister();
    }

}
