package com.quarilor.core.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quarilor.core.base.BaseRecyclerAdapter;
import com.quarilor.core.base.SmartViewHolder;
import com.quarilor.core.entity.ActivityMessageEntity;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.entity.ChatMessageEntity;
import com.quarilor.core.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ChatListAdapter extends BaseRecyclerAdapter<ChatMessageEntity> {

    private AdapterView.OnItemClickListener mListener;

    public ChatListAdapter(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setTopActivityMessage(ActivityMessageEntity entity) {
        ChatMessageEntity mChatMessageEntity = new ChatMessageEntity();
        mChatMessageEntity.fromUserName = "活动中心";
        mChatMessageEntity.toUserName = "活动中心";
        mChatMessageEntity.updateDatetime = entity.time;
        mChatMessageEntity.toUnreadCount = entity.unreadNum;
        ChatDetailMessageEntity mChatDetailMessageEntity = new ChatDetailMessageEntity();
        mChatDetailMessageEntity.type = ChatDetailMessageEntity.MESSAGE_TEXT_TYPE;
        mChatDetailMessageEntity.content = getMessage(entity.name);
        mChatMessageEntity.lastMessage = mChatDetailMessageEntity;
        appendToTop(mChatMessageEntity);
        notifyDataSetChanged();

    }

    String getMessage(String data) {
        try {
            return new JSONObject()
                    .put("message", data)
                    .toString();
        } catch (Exception e) {
            return "";
        }
    }

    public void clearUnMessage() {
        for (ChatMessageEntity mChatMessageEntity : mList) {
            mChatMessageEntity.toUnreadCount = 0;
            mChatMessageEntity.fromUnreadCount = 0;
        }
        notifyDataSetChanged();
    }

    public void updateView(ChatMessageEntity data) {
        for (ChatMessageEntity t : mList) {
            if (TextUtils.equals(t.getToUserId(), data.getFromUserId())) {
                if (!isMine(data)) {
                    int index = mList.indexOf(t);
                    t.lastMessage = data.lastMessage;
                    t.fromUnreadCount = t.fromUnreadCount + 1;
                    replaceItem(index, t);
                    notifyItemChanged(index);
                }
                break;
            } else if (TextUtils.equals(t.getFromUserId(), data.getFromUserId())) {
                if (!isMine(data)) {
                    int index = mList.indexOf(t);
                    t.lastMessage = data.lastMessage;
                    t.toUnreadCount = t.toUnreadCount + 1;
                    replaceItem(index, t);
                    notifyItemChanged(index);
                }
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new SmartViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_list_view, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (!(viewHolder instanceof SmartViewHolder))
            return;
        SmartViewHolder holder = (SmartViewHolder) viewHolder;
        ChatMessageEntity data = getItem(position);


        Log.e("TAG", "onBindViewHolder: ----" + new Gson().toJson(data));

        if (data != null) {

            if (position == 0 || position == 1) {
                holder.visible(R.id.top_view);
            } else {
                holder.gone(R.id.top_view);
            }

            holder.text(R.id.id_chat_list_head_name, isMine(data) ? data.getToUserName() : data.getFromUserName());
            if (!TextUtils.isEmpty(data.updateDatetime)) {
                Date date = DateUtils.getDateByFormat(data.updateDatetime, DateUtils.dateFormatYMDHMS);
                if (null != date) {

                    long modelTime = date.getTime();
                    holder.text(R.id.id_chat_list_head_time, getDateString(modelTime));

                }
            } else {
                Log.d("tag", "data.updateDatetime:" + data.updateDatetime);
            }

            int count = (isMine(data) ? data.fromUnreadCount : data.toUnreadCount);

            if (count > 0) {
                if (count > 99) {
                    holder.text(R.id.id_chat_list_head_count_text, "99+");
                } else {
                    holder.text(R.id.id_chat_list_head_count_text, count + "");
                }

                holder.visible(R.id.id_chat_list_head_count_text);
            } else {
                holder.gone(R.id.id_chat_list_head_count_text);

            }
            // 没有 id 时显示默认头像
            if (TextUtils.isEmpty(data.id)) {
                holder.image(R.id.id_chat_list_head_img, R.drawable.ic_chat_list_top_icon_img);
            } else
                holder.image(R.id.id_chat_list_head_img, isMine(data) ? data.getToUserImg() : data.getFromUserImg());
            ChatDetailMessageEntity entity = data.lastMessage;

            if (entity.type == ChatDetailMessageEntity.MESSAGE_TEXT_TYPE) {
                String message = "";
                try {
                    message = new JSONObject(data.lastMessage.content).getString("message");
                } catch (Exception e) {
                }
                holder.text(R.id.id_chat_list_head_msg, message);
            } else if (entity.type == ChatDetailMessageEntity.MESSAGE_IMG_TYPE) {
                holder.text(R.id.id_chat_list_head_msg, "[图片]");
            } else if (entity.type == ChatDetailMessageEntity.MESSAGE_VOICE_TYPE) {
                holder.text(R.id.id_chat_list_head_msg, "[语音]");
            }

        }
    }


    String getDateString(long modelTime) {
        String dataString;
        if (DateUtils.getOffectDay(modelTime, Calendar.getInstance().getTimeInMillis()) == 0) {
            dataString = DateUtils.getStringByFormat(modelTime, DateUtils.dateFormatHM);
        } else {
            dataString = DateUtils.getStringByFormat(modelTime, DateUtils.dateFormatYMD);
        }
        return dataString;
    }

    //判断消息是不是我发的
    boolean isMine(final ChatMessageEntity data) {
        return TextUtils.equals(data.getFromUserId(), ChatManager.getInstance().getUserId());
    }

}
