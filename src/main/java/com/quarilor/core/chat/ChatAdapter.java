package com.quarilor.core.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.quarilor.core.base.BaseRecyclerAdapter;
import com.quarilor.core.base.SmartViewHolder;
import com.quarilor.core.chat.entity.AudioBodyEntity;
import com.quarilor.core.chat.entity.ImageBodyEntity;
import com.quarilor.core.chat.entity.TextBodyEntity;
import com.quarilor.core.chat.util.DynamicTimeFormat;
import com.quarilor.core.chat.util.MediaManager;
import com.quarilor.core.common.AppliContext;
import com.quarilor.core.entity.ChatDetailMessageEntity;
import com.quarilor.core.utils.DateUtils;
import com.quarilor.core.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter<ChatDetailMessageEntity> {
    DynamicTimeFormat format = new DynamicTimeFormat();
    AdapterView.OnItemClickListener mOnClickListener;
    protected final List<ImageBodyEntity> mImageList = new LinkedList<>();
    String TAG="testD";

    public ChatAdapter(AdapterView.OnItemClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    boolean isMine(ChatDetailMessageEntity messageEntity) {
        return TextUtils.equals(messageEntity.fromUserId, ChatManager.getInstance().getUserId());
    }

    public static final int TYPE_LEFT_TEXT = 120011;
    public static final int TYPE_LEFT_IMG = 120012;
    public static final int TYPE_LEFT_VOICE = 120013;
    public static final int TYPE_RIGHT_TEXT = 120021;
    public static final int TYPE_RIGHT_IMG = 120022;
    public static final int TYPE_RIGHT_VOICE = 120023;

    @Override
    public int getItemViewType(int position) {
        ChatDetailMessageEntity messageEntity = mList.get(position);
        switch (messageEntity.type) {
            case ChatDetailMessageEntity.MESSAGE_TEXT_TYPE:
                return isMine(messageEntity) ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
            case ChatDetailMessageEntity.MESSAGE_IMG_TYPE:
                return isMine(messageEntity) ? TYPE_RIGHT_IMG : TYPE_LEFT_IMG;
            case ChatDetailMessageEntity.MESSAGE_VOICE_TYPE:
                return isMine(messageEntity) ? TYPE_RIGHT_VOICE : TYPE_LEFT_VOICE;
            default:
                break;
        }
        return TYPE_RIGHT_TEXT;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void appendToList(List<ChatDetailMessageEntity> list) {
        super.appendToList(list);
        ImageBodyEntity textEntity;
        for (ChatDetailMessageEntity entity : list) {
            if (entity.type == ChatDetailMessageEntity.MESSAGE_IMG_TYPE) {
                textEntity = new Gson().fromJson(entity.content, ImageBodyEntity.class);
                mImageList.add(textEntity);
            }
        }
    }

    @Override
    public void appendToTop(ChatDetailMessageEntity entity) {
        super.appendToTop(entity);
        ImageBodyEntity textEntity;
        if (entity.type == ChatDetailMessageEntity.MESSAGE_IMG_TYPE) {
            textEntity = new Gson().fromJson(entity.content, ImageBodyEntity.class);
            mImageList.add(0, textEntity);
        }
    }

    @Override
    public void append(ChatDetailMessageEntity entity) {
        super.append(entity);
        ImageBodyEntity textEntity;
        if (entity.type == ChatDetailMessageEntity.MESSAGE_IMG_TYPE) {
            textEntity = new Gson().fromJson(entity.content, ImageBodyEntity.class);
            mImageList.add(textEntity);
        }
    }

    @Override
    public void appendToTopListR(List<ChatDetailMessageEntity> list) {
        super.appendToTopListR(list);
        ImageBodyEntity textEntity;
        int index = 0;
        for (ChatDetailMessageEntity entity : list) {
            if (entity.type == ChatDetailMessageEntity.MESSAGE_IMG_TYPE) {
                textEntity = new Gson().fromJson(entity.content, ImageBodyEntity.class);
                mImageList.add(index++, textEntity);
            }
        }
    }

    public List<ImageBodyEntity> getImageList() {
        return mImageList;
    }

    @Override
    public void clear() {
        super.clear();
        mImageList.clear();
    }

    SmartViewHolder getSmartViewHolder(ViewGroup parent, int rId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(rId, parent, false);
        return new SmartViewHolder(view, null);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LEFT_TEXT:
                return getSmartViewHolder(parent, R.layout.item_text_receive);
            case TYPE_LEFT_IMG:
                return getSmartViewHolder(parent, R.layout.item_image_receive);
            case TYPE_LEFT_VOICE:
                return getSmartViewHolder(parent, R.layout.item_audio_receive);
            case TYPE_RIGHT_TEXT:
                return getSmartViewHolder(parent, R.layout.item_text_send);
            case TYPE_RIGHT_IMG:
                return getSmartViewHolder(parent, R.layout.item_image_send);
            case TYPE_RIGHT_VOICE:
                return getSmartViewHolder(parent, R.layout.item_audio_send);
        }
        return getSmartViewHolder(parent, R.layout.item_text_send);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof SmartViewHolder)) {
            return;
        }
        SmartViewHolder holder = (SmartViewHolder) viewHolder;
        final ChatDetailMessageEntity data = getItem(position);
        onItemBindingTime(holder, data, position);
        if (isMine(data)) {
            onItemBindingMine(holder, data, position);
            sendStatesView(holder, data);
        } else {
            onItemBindingOther(holder, data, position);
        }
    }

    void sendStatesView(SmartViewHolder holder, ChatDetailMessageEntity data) {
        holder.gone(R.id.chat_item_progress)//发送的时候只显示一个好了
                .gone(R.id.chat_item_fail);
        switch (data.sentStatus) {
            case ChatDetailMessageEntity.STATUS_SEND_ING:
                holder.visible(R.id.chat_item_progress)//发送的时候只显示一个好了
                        .gone(R.id.chat_item_fail);
                break;
            case ChatDetailMessageEntity.STATUS_SEND_SUC:
                holder.gone(R.id.chat_item_progress)//发送的时候只显示一个好了
                        .gone(R.id.chat_item_fail);
                break;
            case ChatDetailMessageEntity.STATUS_SEND_FAIL:
                holder.gone(R.id.chat_item_progress)//发送的时候只显示一个好了
                        .visible(R.id.chat_item_fail);
                break;
        }
    }

    //别人发的
    private void onItemBindingOther(SmartViewHolder holder, ChatDetailMessageEntity data, final int position) {
        holder.image(R.id.chat_item_header, ChatManager.getInstance().getToUserHeadImgUrl());
        holder.text(R.id.chat_item_name, ChatManager.getInstance().getToUserHeadName())
                .gone(R.id.chat_item_name);
        if (null == data || TextUtils.isEmpty(data.content)) return;
        AudioBodyEntity audioEntity;
        TextBodyEntity textEntity;
        ImageBodyEntity imageBodyEntity;
        switch (data.type) {
            case ChatDetailMessageEntity.MESSAGE_TEXT_TYPE:
                textEntity = new Gson().fromJson(data.content, TextBodyEntity.class);
                if (!TextUtils.isEmpty(textEntity.message)) {
                    holder.text(R.id.chat_item_content_text, textEntity.message);
                }
                break;
            case ChatDetailMessageEntity.MESSAGE_IMG_TYPE:
                imageBodyEntity = new Gson().fromJson(data.content, ImageBodyEntity.class);
                if (!TextUtils.isEmpty(imageBodyEntity.image_url)) {
                    ImageView imageView = (ImageView) holder.findViewById(R.id.bivPic);
                    imageLoad(imageView, imageBodyEntity.image_url);
                }
                holder.findViewById(R.id.bivPic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnClickListener) {
                            mOnClickListener.onItemClick(null, v, position, getItemId(position));
                        }
                    }
                });
                break;
            case ChatDetailMessageEntity.MESSAGE_VOICE_TYPE:
                audioEntity = new Gson().fromJson(data.content, AudioBodyEntity.class);
                if (audioEntity.audio_second > 0) {
                    holder.text(R.id.tvDuration, audioEntity.audio_second + "\"");
                }
                if (!TextUtils.isEmpty(audioEntity.audio_url)) {
                    playVoice(holder, audioEntity.audio_url, data);
                }
                break;
        }
    }




    //我发的
    private void onItemBindingMine(SmartViewHolder holder, ChatDetailMessageEntity data, final int position) {
        holder.image(R.id.chat_item_header, ChatManager.getInstance().getUserHeadImgUrl());
        holder.text(R.id.chat_item_name, ChatManager.getInstance().getUserName())
                .gone(R.id.chat_item_name);
        ImageBodyEntity imageBodyEntity;
        TextBodyEntity textEntity;
        AudioBodyEntity audioEntity;
        if (TextUtils.isEmpty(data.content)) return;
        switch (data.type) {
            case ChatDetailMessageEntity.MESSAGE_TEXT_TYPE:
                textEntity = new Gson().fromJson(data.content, TextBodyEntity.class);
                if (!TextUtils.isEmpty(textEntity.message)) {
                    holder.text(R.id.chat_item_content_text, textEntity.message);
                }
                break;
            case ChatDetailMessageEntity.MESSAGE_IMG_TYPE:
                imageBodyEntity = new Gson().fromJson(data.content, ImageBodyEntity.class);
                Log.d("tagd", "图片地址：" + imageBodyEntity.image_url);
                if (!TextUtils.isEmpty(imageBodyEntity.image_url)) {
                    ImageView imageView = (ImageView) holder.findViewById(R.id.bivPic);
                    imageLoad(imageView, imageBodyEntity.image_url);
                }

                //这里只是跳转，没有做一些详细的校验了
                holder.findViewById(R.id.bivPic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnClickListener) {
                            mOnClickListener.onItemClick(null, v, position, getItemId(position));
                        }
                    }
                });

                break;
            case ChatDetailMessageEntity.MESSAGE_VOICE_TYPE:
                audioEntity = new Gson().fromJson(data.content, AudioBodyEntity.class);
                if (audioEntity.audio_second > 0) {
                    holder.text(R.id.tvDuration, audioEntity.audio_second + "\"");
                }
                if (!TextUtils.isEmpty(audioEntity.audio_url)) {
                    playVoice(holder, audioEntity.audio_url, data);
                }
                break;
        }
    }

    void imageLoad(ImageView imageView, String url) {
        Glide.with(AppliContext.get())
                .load(url)
                .placeholder(R.drawable.ic_chat_c)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(0.2f)
                .override(Utils.dip2px(180))
                .into(imageView);
    }

    //播放声音
    void playVoice(SmartViewHolder holder, String filePath, ChatDetailMessageEntity data) {

        View view = holder.findViewById(R.id.chat_item_layout_content);
        if (view == null) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MediaManager.isStart()) {
                    MediaManager.release();
                    //如果和当前点击的地址一致，则停止并且修改播放按钮成初始状态
                    if (TextUtils.equals(MediaManager.mMessageEntity.createDatetime, data.createDatetime)) {
                        resetAudioView(data, holder);
                    } else {
                        resetAudioView(MediaManager.mMessageEntity, MediaManager.holderView);
                        play(holder, filePath, data);
                    }
                } else {
                    play(holder, filePath, data);
                }
            }
        });
    }

    void play(SmartViewHolder holder, String filePath, ChatDetailMessageEntity data) {
        View view = holder.findViewById(R.id.chat_item_layout_content);
        starAnimation(holder, data);
        //播放声音
        MediaManager.playSound(view.getContext(), holder, filePath, data, new MediaManager.MediaManagerResultListener() {
            @Override
            public void onCompletion() {
                //调整动画成静态
                resetAudioView(data, holder);
                MediaManager.release();
            }

            @Override
            public void onError() {
                resetAudioView(data, holder);
                MediaManager.release();
            }

            @Override
            public void onReset() {
                resetAudioView(data, holder);
            }
        });
    }

    void starAnimation(SmartViewHolder holder, ChatDetailMessageEntity data) {
        ImageView imageView = (ImageView) holder.findViewById(R.id.ivAudio);
        if (isMine(data)) {
            imageView.setBackgroundResource(R.drawable.audio_animation_right_list);
        } else {
            imageView.setBackgroundResource(R.drawable.audio_animation_left_list);
        }
        holder.imageAnimation(R.id.ivAudio);
    }

    void resetAudioView(ChatDetailMessageEntity data, SmartViewHolder holder) {
        if (isMine(data)) {
            holder.findViewById(R.id.ivAudio).setBackgroundResource(R.drawable.audio_animation_list_right_3);
        } else {
            holder.findViewById(R.id.ivAudio).setBackgroundResource(R.drawable.audio_animation_list_left_3);
        }
    }


    /*************************
     * 其他、系统 消息绑定
     *************************
     */
    private void onItemBindingSystem(SmartViewHolder holder
            , final ChatDetailMessageEntity message) {
        holder.gone(R.id.chatting_left);
        holder.gone(R.id.chatting_right);
        holder.gone(R.id.chatting_tv_sendtime);
        holder.visible(R.id.id_chat_tv_send_sys_msg).text(R.id.id_chat_tv_send_sys_msg, message.content);
    }

    private void onItemBindingTime(SmartViewHolder holder
            , final ChatDetailMessageEntity model, int index) {

        if (index == 0) {
            holder.visible(R.id.item_tv_time);
        }

        //拿当前时间和其他时间对比
        ChatDetailMessageEntity prev = getItem(index - 1);
        if (prev != null) {
            long modelTime = DateUtils.getDateByFormat(model.updateDatetime, DateUtils.dateFormatYMDHMS).getTime();
            long prevTime = DateUtils.getDateByFormat(prev.updateDatetime, DateUtils.dateFormatYMDHMS).getTime();


            Log.d(TAG, index + "----------时间相隔：" + (prevTime - modelTime) + "---------------时间间隔过滤：300000" + "========format.format(modelTime):" + format.format(modelTime));
            if (modelTime - prevTime < 180 * 1000) {   //消息间隔小于  时间戳
                holder.gone(R.id.item_tv_time);
            } else {
                holder.visible(R.id.item_tv_time);
            }

        }

        long modelTime = DateUtils.getDateByFormat(model.updateDatetime, DateUtils.dateFormatYMDHMS).getTime();
        holder.text(R.id.item_tv_time, format.format(modelTime));
    }
}
