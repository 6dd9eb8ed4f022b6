/*
 * Renders one list row per medical record, showing its date, its text and attachment views built
 * on the fly into two containers. getView sorts each record's attachments by media type: "2" goes
 * to images and "4" goes to audio, and any other type is skipped. Each image view stores its index
 * and the row's shared URL list as tags, and the shared image listener reads them to open a dialog
 * at that picture. Each audio view stores its full URL as its tag. The voice listener plays it
 * through the single MediaPlayer the adapter owns, so starting a clip resets whichever one was
 * loaded.
 */
package com.valvalio.tcm.adapter.patientcontrol;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.entity.meta.TcmMedicalRecord;
import com.valvalio.tcm.entity.meta.TcmMedicalRecordAttachment;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.ui.DWAdapter;
import com.valvalio.tcm.hffw.android.common.ui.ImagesViewDialog;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IllnessRecordAdapter extends DWAdapter<TcmMedicalRecord> {
    private Context             context;
    private List<TcmMedicalRecord> records;
    /**
     * Pixel sizes are converted once in the constructor so each getView reuses them.
     */
    private int                 imagePadding;
    private int                 imageSize;
    /**
     * Reads the Integer index from tag_first and the URL list from tag_second, both set in
     * getView, so the dialog opens on the tapped picture within all of that record's pictures.
     */
    private View.OnClickListener onImageClickListener = new View.OnClickListener() {

                                                          @Override
                                                          public void onClick(View v) {
                                                              int imageIndex = (Integer) v
                                                                      .getTag(R.id.tag_first);
                                                              @SuppressWarnings("unchecked")
                                                              List<String> imageUrls = (List<String>) v
                                                                      .getTag(R.id.tag_second);

                                                              new ImagesViewDialog(context,
                                                                      imageUrls, imageIndex).show();
                                                          }
                                                      };
    /**
     * One player is shared by every row, so a new click replaces the clip that was playing.
     */
    private MediaPlayer         mplayer               = new MediaPlayer();
    private View.OnClickListener onVoiceClickListener = new View.OnClickListener() {
        // This is the icon animated by the previous click. It is set back to the static frame
        // before the next clip starts, so only one row animates at a time.
        private ImageView playingIcon;

        @Override
        public void onClick(View v) {
            if (playingIcon != null) {
                playingIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
            }

            String url = (String) v.getTag();
            // The icon must be the first child of the item_audio layout, since the click arrives
            // on the whole audio view.
            final ImageView voiceIcon = (ImageView) ((ViewGroup) v).getChildAt(0);
            AnimationDrawable voidAd = (AnimationDrawable) context.getResources().getDrawable(
                    R.drawable.play_audio);
            voiceIcon.setImageDrawable(voidAd);
            // The animation starts right away, before the clip has loaded, and it runs until
            // completion or an error resets the icon.
            voidAd.start();
            playingIcon = voiceIcon;
            try {
                // reset returns the player to idle, so setDataSource is allowed whether it was
                // playing, had finished or was never used.
                mplayer.reset();
                mplayer.setDataSource(url);
                // prepareAsync returns at once, and the prepared listener set below starts
                // playback when loading ends.
                mplayer.prepareAsync();
                mplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }

                });
                mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // voiceIcon is captured per click, so completion restores the icon of the
                        // clip that actually played.
                        voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
                    }

                });
            } catch (IllegalStateException e) {
                // A player state error only stops the animation. Only an I/O failure also shows
                // the toast.
                voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
                e.printStackTrace();
            } catch (IOException e) {
                voiceIcon.setImageResource(R.drawable.chatto_voice_playing_f3);
                Toast.makeText(MyApplication.getInstance(), "播放声音失败，请稍后重试", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    public IllnessRecordAdapter(Context context, List<TcmMedicalRecord> mtcmMedicalRecord) {
        super(context, 0, mtcmMedicalRecord);
        this.context = context;
        this.records = mtcmMedicalRecord;
        imagePadding = UnitUtil.dip2px(4);
        imageSize = UnitUtil.dip2px(80);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_illness_record, null);
            // The holder is created once per inflated row and kept as its tag, so recycled rows
            // skip the findViewById lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        @SuppressWarnings("static-access")
        ViewHolder vh = (ViewHolder) convertView.getTag();
        TcmMedicalRecord record = getItem(position);
        vh.dateView.setText(record.getRecordDate());
        vh.contentView.setText(record.getContent());
        // A reused row is emptied first, so it shows only this record's attachments.
        vh.audioContainer.removeAllViews();
        vh.imageContainer.removeAllViews();
        // Records without attachments return early, with empty containers.
        if (record.getAttachment() == null || record.getAttachment().isEmpty()) {
            return convertView;
        } else {
            // The containers were emptied above, so a reused row is filled anew below.
            if (vh.audioContainer.getChildCount() != 0 || vh.imageContainer.getChildCount() != 0) {
                return convertView;
            }
        }
        List<TcmMedicalRecordAttachment> images = new ArrayList<TcmMedicalRecordAttachment>();
        List<TcmMedicalRecordAttachment> audios = new ArrayList<TcmMedicalRecordAttachment>();
        // One URL list is shared by all image views of this row, so the dialog can page through
        // every picture of the record.
        List<String> imageUrls = new ArrayList<String>();
        for (TcmMedicalRecordAttachment attachment : record.getAttachment()) {
            if ("2".equals(attachment.getMediaType())) {
                images.add(attachment);
                // For example, content "a.jpg" becomes BASE_URL + "/a.jpg".
                String originalImageUrl = MyApplication.BASE_URL + "/" + attachment.getContent();
                imageUrls.add(originalImageUrl);
            } else if ("4".equals(attachment.getMediaType())) {
                audios.add(attachment);
            }
        }
        if (!images.isEmpty()) {
            // The index matches the position in imageUrls because both lists are filled in the
            // same loop order, so the third image gets index 2.
            int imageIndex = 0;
            for (TcmMedicalRecordAttachment image : images) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                iv.setTag(R.id.tag_first, imageIndex);
                iv.setTag(R.id.tag_second, imageUrls);
                iv.setOnClickListener(onImageClickListener);
                // Width and height are both imageSize, giving an 80dp square thumbnail.
                vh.imageContainer.addView(iv, imageSize, imageSize);
                // Loading goes through the shared application image loader, keyed to this view.
                MyApplication.imageLoader.display(iv, MyApplication.BASE_URL + "/"
                        + image.getContent());
                imageIndex++;
            }
        }
        if (!audios.isEmpty()) {
            for (TcmMedicalRecordAttachment audio : audios) {
                View audioView = View.inflate(context, R.layout.item_audio, null);
                TextView secondsView = (TextView) audioView.findViewById(R.id.seconds);
                // The attribute is shown with two apostrophes after it, so 12 is displayed as
                // 12''.
                secondsView.setText(audio.getAttr() + "''");
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The margin reuses the image padding value on all four sides.
                lp.setMargins(imagePadding, imagePadding, imagePadding, imagePadding);
                // The full URL is stored as a plain tag, and onVoiceClickListener reads it back as
                // a String.
                audioView.setTag(MyApplication.BASE_URL + "/" + audio.getContent());
                audioView.setOnClickListener(onVoiceClickListener);
                vh.audioContainer.addView(audioView, lp);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView     dateView;
        private TextView     contentView;
        private LinearLayout audioContainer;
        private LinearLayout imageContainer;

        @SuppressWarnings("unused")
        private ViewHolder(View v) {
            dateView = (TextView) v.findViewById(R.id.date);
            contentView = (TextView) v.findViewById(R.id.content);
            audioContainer = (LinearLayout) v.findViewById(R.id.audio_container);
            imageContainer = (LinearLayout) v.findViewById(R.id.image_container);
        }
    }
}
