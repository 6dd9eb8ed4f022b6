/*
 * Builds the rows of a message session list with two layouts: an entry whose opposite id is
 * "SYSTEM" uses the system layout, and every other entry uses the consult layout. getItemViewType
 * picks the type, and getView inflates the matching layout on first use and caches its views in a
 * holder, which looks up the consult-only views just for the normal type. Every row shows the
 * unread count that LocalMessageOperater reports for its session id, plus the formatted
 * last-modified time. Normal rows then fill in patient data from the TcmConsult, and system rows
 * fill in the sender name and message text. The avatar comes from age and gender through
 * getHeaderIcoByAge.
 */
package com.valvalio.tcm.adapter.patientcontrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.cache.message.LocalMessageOperater;
import com.valvalio.tcm.cache.message.LocalMsgList;
import com.valvalio.tcm.entity.meta.TcmConsult;
import com.valvalio.tcm.entity.vo.Message;
import com.valvalio.tcm.hffw.android.common.ui.DWAdapter;
import com.valvalio.tcm.hffw.android.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 消息页面Adapter
 */
public class PatientMsgViewAdapter extends DWAdapter<LocalMsgList> {
    private static final String  TAG                  = PatientMsgViewAdapter.class.getSimpleName();
    /**
     * The constructor replaces this initial list with the caller's list reference, and count and
     * items are read from that list.
     */
    private List<LocalMsgList>     localMsgList         = new ArrayList<LocalMsgList>();
    private LayoutInflater       mInflater;
    /**
     * This must cover both IMsgViewType values, because list recycling requires each type to be
     * below this count.
     */
    private static final int     TYPE_MAX_COUNT       = 2;

    /*
     * 初始化消息列
     */
    public PatientMsgViewAdapter(Context context, List<LocalMsgList> coll) {
        super(context, 0, coll);
        localMsgList = coll;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return localMsgList.size();
    }

    @Override
    public LocalMsgList getItem(int position) {
        return localMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return "SYSTEM".equals(localMsgList.get(position).getOppositeId()) ? IMsgViewType.IMVT_SYSTEM_MSG
                : IMsgViewType.IMVT_NORMAL_MSG;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocalMsgList msgList = localMsgList.get(position);
        // getItemViewType is overridden, so a recycled convertView always comes from a row of the
        // same type, and its holder matches the layout.
        int msgType = getItemViewType(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // 不同消息类型使用不同布局
            switch (msgType) {
                case IMsgViewType.IMVT_NORMAL_MSG:
                    convertView = mInflater.inflate(R.layout.patient_control_message_item, null);
                    break;
                case IMsgViewType.IMVT_SYSTEM_MSG:
                    convertView = mInflater.inflate(R.layout.patient_control_system_message_item,
                            null);
                    break;
            }
            // Passing msgType lets the holder fetch the consult-only views only when the layout
            // has them. For system rows those fields stay null.
            viewHolder = new ViewHolder(convertView, msgType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 未读消息量的显示/隐藏
        int msgCount = LocalMessageOperater.getUnReadMsgCount(msgList.getSessionId());
        if (msgCount > 0) {
            viewHolder.topAppactivityCount.setText(msgCount + "");
            viewHolder.topAppactivityCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topAppactivityCount.setVisibility(View.GONE);
        }
        // 消息时间
        viewHolder.txtMessageTime.setText(StringUtil.getDate(msgList.getLastModifyTime()));

        if (msgType == IMsgViewType.IMVT_NORMAL_MSG) {
            TcmConsult entity = msgList.getTcmConsult();
            if (entity != null) {
                // Gender "1" shows the man icon. Any other value, including null, shows the woman
                // icon.
                viewHolder.ivGenderIcon.setBackgroundResource("1".equals(entity.getGender()) ? R.drawable.gender_man
                        : R.drawable.gender_woman);
                // The birthday field is shown as it stands in the age view.
                viewHolder.tvPatientAge.setText(entity.getUserBirthday());
                String gender = entity == null ? "1" : entity.getGender();
                // The birthday string is read as a whole number of years, and a null value gives
                // 30. For example, "42" gives 42, which selects the middle-aged avatar.
                int age = entity == null || entity.getUserBirthday() == null ? 30 : Integer
                        .parseInt(entity.getUserBirthday());
                viewHolder.rightImage.setImageResource(getHeaderIcoByAge(age, gender));
                // 是否收藏
                viewHolder.ivCollectIcon.setVisibility(entity.isInterest() ? View.VISIBLE
                        : View.GONE);
                // 是否在线
                viewHolder.ivOnlineIcon
                        .setVisibility(entity.getConsultPms() == null
                                || entity.getConsultPms().intValue() != 1 ? View.GONE
                                : View.VISIBLE);
                // 询诊人姓名
                viewHolder.txtMessageTypeName.setText(entity.getUserName());
                // 症状描述
                viewHolder.txtMessageDetails_1.setText(entity.getSymptomDesc());
                // 自我诊断
                viewHolder.txtMessageDetails_2.setText(entity.getSelfCheck());
            }
        } else {
            // 系统消息
            Message entity = msgList.getLocalMessage();
            if (entity != null) {
                // System rows use the session's opposite name as the title and the message text as
                // the detail. They touch only the views that every layout has.
                viewHolder.txtMessageTypeName.setText(msgList.getOppositeName());
                viewHolder.txtMessageDetails_1.setText(entity.getMessage());
            }
        }

        return convertView;
    }

    /*
     * 消息类型(正常消息，即与询诊人交流消息，系统消息）　
     */
    public interface IMsgViewType {
        /**
         * Normal and system use 0 and 1, both below TYPE_MAX_COUNT.
         */
        int IMVT_NORMAL_MSG = 0;
        int IMVT_SYSTEM_MSG = 1;
    }

    class ViewHolder {
        public ImageView rightImage;
        public TextView  txtMessageTime;                // 消息时间
        public TextView  txtMessageTypeName;            // 消息类型
        public TextView  txtMessageDetails_1;           // 消息详情—1
        public TextView  topAppactivityCount;           // 未读数量标记
        public ImageView ivGenderIcon;                  // 性别图标
        public ImageView ivCollectIcon;                 // 是否收藏
        public ImageView ivOnlineIcon;                  // 是否在线
        public TextView  tvPatientAge;                  // 患者年龄
        public TextView  txtMessageDetails_2;           // 消息详情－2

        public ViewHolder(View convertView, int msgType) {
            rightImage = (ImageView) convertView.findViewById(R.id.right_image);
            txtMessageTime = (TextView) convertView.findViewById(R.id.txt_message_time);
            txtMessageTypeName = (TextView) convertView.findViewById(R.id.txt_message_type_name);
            txtMessageDetails_1 = (TextView) convertView.findViewById(R.id.txt_message_details_1);
            topAppactivityCount = (TextView) convertView.findViewById(R.id.top_appactivity_count);
            if (msgType == IMsgViewType.IMVT_NORMAL_MSG) {
                ivGenderIcon = (ImageView) convertView.findViewById(R.id.iv_gender_icon);
                ivCollectIcon = (ImageView) convertView.findViewById(R.id.iv_collect_icon);
                ivOnlineIcon = (ImageView) convertView.findViewById(R.id.iv_online_icon);
                tvPatientAge = (TextView) convertView.findViewById(R.id.tv_patient_age);
                txtMessageDetails_2 = (TextView) convertView.findViewById(R.id.txt_message_details_2);
            }
        }
    }

    /*
     * 将患者的年龄转为对应的头像资源
     * @param patientAge 患者年龄
     * @return int 头像资源ID
     */
    private int getHeaderIcoByAge(Integer patientAge, String gender) {
        // The launcher icon stays as the result when no age band matches, for example a negative
        // age.
        int imgResource = R.drawable.ic_launcher;
        // The bands are: over 60 is old, 36 to 60 is middle-aged, 16 to 35 is young, 4 to 15 is
        // juvenile and 0 to 3 is baby. So 15 gives juvenile and 16 gives young. Within each band,
        // gender "1" picks the male image and anything else the female image.
        if (patientAge > 60) {
            // 老年人
            if ("1".equals(gender)) {
                imgResource = R.drawable.old_male;
            } else {
                imgResource = R.drawable.old_female;
            }
        } else if (patientAge <= 60
                && patientAge > 35) {
            // 中年人
            if ("1".equals(gender)) {
                imgResource = R.drawable.mid_life_male;
            } else {
                imgResource = R.drawable.mid_life_female;
            }
        } else if (patientAge <= 35 && patientAge > 15
                || patientAge == null) {
            // 青壮年
            if ("1".equals(gender)) {
                imgResource = R.drawable.young_male;
            } else {
                imgResource = R.drawable.young_female;
            }
        } else if (patientAge <= 15 && patientAge > 3) {
            // 少年
            if ("1".equals(gender)) {
                imgResource = R.drawable.juvenile_male;
            } else {
                imgResource = R.drawable.juvenile_female;
            }
        } else if (patientAge <= 3 && patientAge >= 0) {
            // 婴幼儿
            if ("1".equals(gender)) {
                imgResource = R.drawable.baby_male;
            } else {
                imgResource = R.drawable.baby_female;
            }
        }
        return imgResource;
    }
}
