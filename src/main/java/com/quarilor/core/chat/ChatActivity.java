/*
 * Chat screen for one conversation with the user whose id ChatManager holds: it shows history in a
 * RecyclerView, sends text, audio and images through InstantControl, and applies live message
 * events. init binds the views and listeners. data creates the presenter, asks it for the other
 * user's name and avatar, and marks the session read; onGetUserInfo then starts the first history
 * load. Pages arrive in onSessionSuc, and pull-to-refresh asks for older pages using messageId as
 * the cursor. Sent and received messages arrive as EventBus events and are appended, or matched by
 * sendId and replaced.
 */
package com.quarilor.core.chat;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.quarilor.core.base.BaseRxActivity;
import com.quarilor.core.chat.entity.BindServerEntity;
import com.quarilor.core.chat.entity.ImageBodyEntity;
import com.quarilor.core.chat.listener.OnAdapterItemClickListener;
import com.quarilor.core.chat.util.ChatUiHelper;
import com.quarilor.core.chat.util.PictureFileUtil;
import com.quarilor.core.chat.weight.MessageListView;
import com.quarilor.core.chat.weight.RecordButton;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.utils.LogUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ChatActivity extends BaseRxActivity implements View.OnClickListener, ChatContract.View, AdapterView.OnItemClickListener, OnAdapterItemClickListener<String> {
    TextView mTitleText;
    SmartRefreshLayout refreshLayout;
    RecyclerView mRecyclerView;

    LinearLayoutManager linearLayoutManager;
    ChatAdapter mChatAdapter;
    //活动相关
    LinearLayout contentLayout;
    ImageView voiceImgView, addImgView, messageImgView;
    LinearLayout addImgBottomLayout;
    MessageListView addMessageBottomLayout;
    RelativeLayout bottomLayout;
    EditText inputEdit;
    TextView sendBtn;
    RecordButton mBtnAudio;

    ChatContract.Presenter mChatPresenter;
    public static final int REQUEST_CODE_IMAGE = 1100;//图片
    public static final int REQUEST_CODE_PHOTO = 1200;//照片
    public static final int REQUEST_CODE_VIDEO = 1111;//视频
    public static final int REQUEST_CODE_FILE = 2222;//文件

    //获取音频权限
    public static final int RECORD_AUDIO_CODE = 11002;
    /**
     * Both permissions are checked and requested together as one array before recording.
     */
    String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};

    /**
     * Paging cursor: the id of the first message in the most recent page, or null before any page
     * arrives; sessionDetail sends it as an empty string in that case.
     */
    String messageId;

    @Override
    public int layoutID() {
        return R.layout.activity_chat;
    }

    public void init() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
                .statusBarColor(R.color.picture_color_white)//状态栏颜色，不写默认透明色
                .init();
        initView();
    }

    void initView() {
        mTitleText = findViewById(R.id.id_chat_list_title);
        findViewById(R.id.id_chat_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing; if the window has no decor view yet,
                // the keyboard step is skipped.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                finish();
            }
        });

        contentLayout = findViewById(R.id.id_chat_layout);
        voiceImgView = findViewById(R.id.id_voice_image);
        addImgView = findViewById(R.id.more);
        addImgBottomLayout = findViewById(R.id.id_bottom_add_layout);

        addMessageBottomLayout = findViewById(R.id.id_bottom_message_layout);
        addMessageBottomLayout.setOnAdapterItemClickListener(this);
        messageImgView = findViewById(R.id.id_message);
        bottomLayout = findViewById(R.id.bottom_layout);
        mBtnAudio = findViewById(R.id.btnAudio);

        initRefreshLayout();
        initRecyclerView();
        initListener();
        initChatUi();
    }

    void initRefreshLayout() {
        refreshLayout = findViewById(R.id.id_chat_list_refresh_layout);
        // Pull-to-refresh passes isRefresh false, so onSessionSuc adds the older page without
        // clearing the list or scrolling.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            sessionDetail(false);
        });
        refreshLayout.setEnableScrollContentWhenRefreshed(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
    }

    void initRecyclerView() {
        mChatAdapter = new ChatAdapter(this);
        mRecyclerView = findViewById(R.id.id_chat_list_recyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mChatAdapter);
        //列表键盘监听
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Items stack from the bottom only while the content is taller than the visible
                // list, so a short chat stays top-aligned and a long one stays pinned to its end
                // after any layout change, such as the keyboard opening.
                boolean needScroll = mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent()
                        ? true : false;
                if (needScroll && !linearLayoutManager.getStackFromEnd()) {
                    linearLayoutManager.setStackFromEnd(true);
                } else if (!needScroll && linearLayoutManager.getStackFromEnd()) {
                    linearLayoutManager.setStackFromEnd(false);
                }
            }
        });
    }

    void initListener() {
        inputEdit = findViewById(R.id.input);
        sendBtn = findViewById(R.id.send);
        View rlPhotoA = findViewById(R.id.rlPhoto_album);
        View rlPhotoG = findViewById(R.id.rlPhoto_graph);

        sendBtn.setOnClickListener(this);
        rlPhotoA.setOnClickListener(this);
        rlPhotoG.setOnClickListener(this);

        // The keyboard's Send action does the same as the send button; other actions return false
        // so default handling still runs.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendText();
                    return true;
                }
                return false;
            }
        });
    }

    public void data() {
        super.data();
        initData();
        // The check stops a second register call, which EventBus rejects with an exception, if
        // data runs again.
        if (!EventBus.getDefault().isRegistered(this)) { //加上判断
            EventBus.getDefault().register(this); // 订阅消息
        }
    }

    void initData() {
        // The presenter must exist before sessionDetail, onPause or the refresh listener use it.
        mChatPresenter = new ChatPresenter(this);
        //获取发送用户信息
        mChatPresenter.findUserImgAndName(ChatManager.getInstance().getToUserId());

        //读取消息
        mChatPresenter.sessionRead();
    }

    void sessionDetail(boolean isRefresh) {
        Intent intent = getIntent();
        if (intent != null) {
            // A request is made only when the activity has an intent; before the first page loads,
            // the cursor is sent as an empty string.
            mChatPresenter.sessionDetail(messageId == null ? "" : messageId, isRefresh);
        }
    }

    private void initChatUi() {
        ChatUiHelper mUiHelper = ChatUiHelper.with(this);
        // The click listener given to ChatUiHelper runs methodRequiresTwoPermission to request the
        // recording permissions.
        mUiHelper.bindContentLayout(contentLayout)
                .bindttToSendButton(sendBtn)
                .bindEditText(inputEdit)
                .bindBottomLayout(bottomLayout)
                .bindAddLayout(addImgBottomLayout)
                .bindMessageLayout(addMessageBottomLayout)
                .bindMessageButton(messageImgView)
                .bindToAddButton(addImgView)
                .bindAudioBtn(mBtnAudio)
                .bindAudioIv(voiceImgView)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        methodRequiresTwoPermission();
                    }
                });

        // Touching the list collapses the bottom panels and the keyboard; returning false lets the
        // RecyclerView still handle the touch and scroll.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mUiHelper.hideBottomLayout(false);
                mUiHelper.hideSoftInput();
                inputEdit.clearFocus();
                return false;
            }
        });

        mBtnAudio.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, int time) {
                LogUtils.d("录音结束回调");
                File file = new File(audioPath);
                // An audio message is sent only if the recorder left a file at the path; the
                // duration is passed through unchanged.
                if (file.exists()) {
                    InstantControl.getInstance().sendAudioMessage(audioPath, time);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.send) {
            sendText();
        } else if (id == R.id.rlPhoto_album) {
            PictureFileUtil.openGalleryPic(this, REQUEST_CODE_IMAGE);
        } else if (id == R.id.rlPhoto_graph) {
            PictureFileUtil.openCamera(this, REQUEST_CODE_PHOTO);
        } else if (id == R.id.rlVideo) {
            PictureFileUtil.openGalleryAudio(this, REQUEST_CODE_VIDEO);
        } else if (id == R.id.rlFile) {
            PictureFileUtil.openFile(this, REQUEST_CODE_FILE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id parameter is overwritten with the clicked view's id, so only taps on an image
        // bubble open the viewer; that message's content is parsed as ImageBodyEntity JSON.
        id = view.getId();
        if (id == R.id.bivPic) {
            ChatDetailMessageEntity data = mChatAdapter.getItem(position);
            ImageBodyEntity imageEntity = new Gson().fromJson(data.content, ImageBodyEntity.class);
            showBigImg(imageEntity);
        }
    }

    @Override
    public void onItemClickCallback(View view, int position, String data) {
        // Items from the quick-message panel are sent straight away as text; empty strings are
        // ignored.
        if (!TextUtils.isEmpty(data)) {
            InstantControl.getInstance().sendTextMessage(data);
        }
    }

    void sendText() {
        //获取文本内容
        String text = inputEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            //发送消息
            InstantControl.getInstance().sendTextMessage(text);
        }
    }

    @AfterPermissionGranted(RECORD_AUDIO_CODE)
    private void methodRequiresTwoPermission() {
        // If both permissions are already held, nothing happens; the annotation makes
        // EasyPermissions call this method again once RECORD_AUDIO_CODE is granted.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RECORD_AUDIO_CODE, perms)
                    .setRationale("四邻便利请求手机录音权限，是否允许？")
                    .setPositiveButtonText("确定")
                    .setNegativeButtonText("取消")
                    .setTheme(R.style.Theme_AppCompat_Dialog)
                    .build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing results on lets EasyPermissions run the AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onGetUserInfo(String imgUrl, String userName) {
        // The title and ChatManager's stored avatar and name change only when both values are
        // non-empty, but the history load starts either way.
        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(userName)) {
            mTitleText.setText(userName);
            ChatManager.getInstance().setToUserHeadImgUrl(imgUrl);
            ChatManager.getInstance().setToUserHeadName(userName);
        }
        sessionDetail(true);
    }

    @Override
    public void onSessionSuc(List<ChatDetailMessageEntity> result, boolean isRefresh) {
        refreshLayout.finishRefresh();
        // An empty result only stops the refresh indicator; a refresh clears the list before the
        // new page is added.
        if (mChatAdapter != null && result.size() > 0) {
            if (isRefresh) {
                mChatAdapter.clear();
            }
            // The first element of the incoming page becomes the cursor for the next
            // pull-to-refresh request.
            messageId = result.get(0).id;
            int listSize = mChatAdapter.getList().size();
            mChatAdapter.appendToTopListR(result);

        }

        // Only after a refresh does the list smooth-scroll to its last item; with 20 items that is
        // position 19. Older pages loaded by pulling leave the scroll position alone.
        if (isRefresh) {
            if (mChatAdapter.getList().size() > 0) {
                int endCount = mChatAdapter.getList().size();
                //平滑滚动到底部
                mRecyclerView.smoothScrollToPosition(endCount - 1);
            }
        }
    }

    @Override
    public void onSessionFail() {
        refreshLayout.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(ChatDetailMessageEntity message) {
        LogUtils.d("Chat:onGetMessage" + new Gson().toJson(message));
        // Received messages from anyone other than the current chat partner are dropped; every
        // other event is handled by its status.
        if (!(message.sentStatus == ChatDetailMessageEntity.STATUS_RECEIVE && !TextUtils.equals(message.fromUserId, ChatManager.getInstance().getToUserId()))) {
            // Incoming and in-progress outgoing messages are appended. Failure and success events
            // replace the matching pending item, and success also clears the input field.
            if (message.sentStatus == ChatDetailMessageEntity.STATUS_RECEIVE) {
                addMessage(message);
            } else if (message.sentStatus == ChatDetailMessageEntity.STATUS_SEND_ING) {
                addMessage(message);
            } else if (message.sentStatus == ChatDetailMessageEntity.STATUS_SEND_FAIL) {
                updateMessage(message);
            } else if (message.sentStatus == ChatDetailMessageEntity.STATUS_SEND_SUC) {
                updateMessage(message);
                clearInputEdit();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BindServerEntity message) {

    }

    void addMessage(ChatDetailMessageEntity message) {
        if (mChatAdapter != null && message != null) {
            LogUtils.d("Chat: addMessage:" + new Gson().toJson(message));
            // The whole list is redrawn, then it jumps without animation to the last index, for
            // example 10 when there are 11 items.
            mChatAdapter.append(message);
            mChatAdapter.notifyDataSetChanged();
            if (mChatAdapter.getList().size() > 0) {
                int endCount = mChatAdapter.getList().size();
                //无动画滚动到底部
                mRecyclerView.scrollToPosition(endCount - 1);
            }
        }
    }

    void updateMessage(ChatDetailMessageEntity entity) {
        List<ChatDetailMessageEntity> list = mChatAdapter.getList();
        // Only the first item with the same sendId is replaced in place; if no item matches, the
        // event is ignored.
        for (ChatDetailMessageEntity data : list) {
            if (TextUtils.equals(data.sendId, entity.sendId)) {
                int position = list.indexOf(data);
                mChatAdapter.replaceItem(position, entity);
                mChatAdapter.notifyItemChanged(position);
                break;
            }
        }
    }

    void clearInputEdit() {
        inputEdit.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen marks the session read again, covering messages that arrived while it
        // was open.
        if (mChatPresenter != null) {
            mChatPresenter.sessionRead();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to the
        // finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and camera results both go to imageResult; video and file request codes are not
        // handled here, and results that are not OK are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_IMAGE:
                    imageResult(data);
                    break;
                case REQUEST_CODE_PHOTO:
                    imageResult(data);
                    break;
            }
        }
    }

    void imageResult(Intent data) {
        List<LocalMedia> selectListPic = PictureSelector.obtainMultipleResult(data);
        // Each selected image is sent as its own message, using the media's real file path.
        for (LocalMedia media : selectListPic) {
            LogUtils.d("获取图片:" + new Gson().toJson(media));
            InstantControl.getInstance().sendImageMessage(media.getRealPath());
        }
    }

    void showBigImg(ImageBodyEntity entity) {
        // The viewer opens at the index of the first image whose URL equals the tapped one, or at
        // 0 if none matches.
        int position = 0;
        List<ImageBodyEntity> mImgs = mChatAdapter.getImageList();
        for (ImageBodyEntity data : mImgs) {
            if (TextUtils.equals(data.image_url, entity.image_url)) {
                position = mImgs.indexOf(data);
                break;
            }
        }

        ImageViewPagerActivity.newIntent(this, mImgs, position);

    }
}
