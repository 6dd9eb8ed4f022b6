/*
 * Shows doctor–patient remark entries as chat rows. Media type 1 is text in the left layout, and
 * any other type is a voice bubble in the right layout with its duration. Tapping a type-4 entry
 * plays its audio through one shared MediaPlayer and starts a 500 ms handler loop that cycles the
 * bubble through three frames until isPlayFinlish turns true. The flag and frame index are shared
 * by all rows and are written by the click, the completion listener and the load-failure path.
 * release cancels pending frames and frees the player.
 */
package com.valvalio.tcm.adapter.patientcontrol;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmDocPatientRemark;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 备忘消息
 */
public class RemarkMsgViewAdapter extends BaseAdapter {

    private static final String TAG            = RemarkMsgViewAdapter.class.getSimpleName();

    private List<TcmDocPatientRemark> coll;
    private LayoutInflater            mInflater;

    /**
     * The Handler is bound to the looper of the thread that creates the adapter, so frame updates
     * run on that thread.
     */
    private Handler                   mHandler = new Handler();

    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * It turns true when playback completes or loading throws. showRecord polls it to decide
     * whether to keep animating.
     */
    private boolean isPlayFinlish = false;
    /**
     * This is the next frame (1 to 3) that showDisplay will draw.
     */
    private int playVoiceIndex = 1;
    /**
     * 消息呈现类型
     */
    public interface IMsgViewType {
        /**
         * 图片消息
         */
        int IMVT_PIC_MSG = 0;
        /**
         * 文字消息
         */
        int IMVT_INF_MSG = 1;
    }

    public RemarkMsgViewAdapter(Context context, List<TcmDocPatientRemark> coll) {
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in the new list and asks the list view to rebind every visible row.
     */
    public void setDate(List<TcmDocPatientRemark> coll) {
        this.coll = coll;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        TcmDocPatientRemark entity = coll.get(position);
        // Type 1 is text and every other type maps to the constant named for pictures, which here
        // selects the voice layout.
        return entity.getMediaType() != 1 ? IMsgViewType.IMVT_PIC_MSG : IMsgViewType.IMVT_INF_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TcmDocPatientRemark entity = coll.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The layout choice mirrors getItemViewType, so a recycled view always has the layout
            // its entry needs.
            if (entity.getMediaType() == 1) {
                convertView = mInflater.inflate(R.layout.memorandum_item_msg_text_left, null);
            } else {
                convertView = mInflater.inflate(R.layout.memorandum_item_msg_text_right, null);
            }
            viewHolder = new ViewHolder();
            viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvSendTime.setText(getDate(entity.getCreateTime()));

        // Each branch sets text, icon and duration, so nothing from a recycled row's previous
        // entry remains.
        if (entity.getMediaType() == 1) {
            viewHolder.tvContent.setText(entity.getContent());
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvTime.setText("");
        } else {
            viewHolder.tvContent.setText("");
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing, 0, 0, 0);
            // The attribute is followed by a double quote, so 8 shows as 8".
            viewHolder.tvTime.setText(entity.getMediaAttr() + "\"");
        }
        // A new listener is attached on each bind and captures this position's entity. The
        // analytics event is sent on every tap, whether or not audio plays.
        viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only media type 4 plays. Other non-text types still show the voice bubble but do
                // nothing on tap.
                if (entity.getMediaType() == 4) {
                    // The flag and frame are reset before playMusic, so a load failure can mark
                    // playback as finished.
                    isPlayFinlish = false;
                    playVoiceIndex = 1;
                    playMusic(MyApplication.BASE_URL + "/" + entity.getContent());
                    // prepare runs synchronously inside playMusic, so a load failure has already
                    // set the flag. The first showRecord call then just restores the static icon.
                    showRecord(v);
                }
                MobclickAgent.onEvent(MyApplication.getInstance(), "event600");
            }
        });
        return convertView;
    }

    /**
     * While the flag is false, each run draws a frame and posts itself again 500 ms later. Once
     * the flag is true, the next call sets the static icon and stops posting. A 2 s clip gives
     * about four frame changes.
     */
    private void showRecord(final View view) {
        if (!isPlayFinlish) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (!isPlayFinlish) {
                        showDisplay((TextView)view);
                    }
                    showRecord(view);
                }
            }, 500);
        }else {
            ((TextView)view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing, 0, 0, 0);
        }
    }

    public void showDisplay(TextView view) {
        // The post-increment draws the frame for the current value and then advances, and the
        // check below wraps 4 back to 1. The sequence is 1, 2, 3, 1 and so on.
        switch (playVoiceIndex++) {
            case 1:
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f1, 0, 0, 0);
                break;
            case 2:
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f2, 0, 0, 0);
                break;
            case 3:
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatto_voice_playing_f3, 0, 0, 0);
                break;
        }
        if (playVoiceIndex > 3) {
            playVoiceIndex = 1;
        }
    }

    private void playMusic(String name) {
        try
        {
            // A playing clip is stopped before reset so the new source replaces it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(name);
            // prepare loads synchronously, so start runs only after loading returns or throws.
            mMediaPlayer.prepare();// 预装载
            mMediaPlayer.start();

            // The completion listener sets the flag that ends the frame loop.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlayFinlish = true;

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception marks playback as finished, so the animation loop stops on its next
            // check.
            isPlayFinlish = true;
        }
    }

    /**
     * Stops the playing animation and frees the player; the screen calls it when it is destroyed.
     */
    public void release() {
        // A null token removes every pending callback on this handler, including the frame loop.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
    }

    static class ViewHolder {

        public boolean isComMsg = true;
        public TextView tvSendTime, tvTime;
        public TextView tvContent;
    }

    private String getDate(Date date) {
        // A null date returns null, and setText then shows an empty label.
        if (date == null) {

            return null;
        }
        // A new formatter is built on each call, using a 24-hour pattern in the default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }

}
