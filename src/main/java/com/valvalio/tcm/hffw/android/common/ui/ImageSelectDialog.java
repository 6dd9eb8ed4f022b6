/*
 * Lets the user take an image from the gallery or the camera, optionally crops it, and hands the
 * result to a listener as an ImagePackage. onCreateDialog either shows two buttons (mode
 * CAMERA_AND_PHOTO) or an invisible zero-size dialog that opens the gallery or camera at once.
 * Results come back through onActivityResult, which reads the image bytes. If a crop intent was
 * set, it starts the crop activity and waits for that second result before notifying. ImagePackage
 * converts lazily between bitmap and bytes and resolves a file path from its uri.
 */
package com.valvalio.tcm.hffw.android.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.UriUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageSelectDialog extends DialogFragment implements View.OnClickListener {

    /**
     * CAMERA and PHOTO skip the chooser and open one source directly; CAMERA_AND_PHOTO shows both
     * buttons.
     */
    public static enum Mode {
        CAMERA, PHOTO, CAMERA_AND_PHOTO;
    }

    /**
     * Request codes passed to startActivityForResult and copied into ImagePackage.type, so
     * listeners can tell which step produced the image.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_IMAGE = 0;
    public static final int REQUEST_CROP = 2;

    private OnImageSelectedListener imageSelectedListener;
    /**
     * File uri the camera is told to write into; it is read back when the REQUEST_CAMERA result
     * arrives.
     */
    private Uri cameraImageUri;
    /**
     * When non-null, a gallery or camera result with a uri goes to a crop activity before the
     * listener is called. It is cleared once the crop result arrives.
     */
    private Intent cropIntent;

    /**
     * Read once in onCreateDialog, so setMode has to be called before the dialog is created.
     */
    private Mode mode = Mode.CAMERA_AND_PHOTO;

    public ImageSelectDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = new CharSequence[]{"相册", "拍照"};
        Activity activity = getActivity();
        Dialog dialog;
        if (mode == Mode.CAMERA_AND_PHOTO) {
            dialog = new Dialog(activity);
            LinearLayout buttonPanel = new LinearLayout(activity);
            buttonPanel.setGravity(Gravity.CENTER);
            buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
            buttonPanel.setPadding(5, 5, 5, 5);
            buttonPanel.setMinimumHeight(150);
            LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            weightParams.weight = 1f;
            {
                Button buttonToPhoto = new Button(activity);
                buttonToPhoto.setText(items[0]);
                // Tags 0 and 1 match the indexes into items; onClick uses them to choose the
                // gallery or the camera.
                buttonToPhoto.setTag(0);
                buttonToPhoto.setOnClickListener(this);
                buttonToPhoto.setPadding(5, 5, 5, 5);
                buttonPanel.addView(buttonToPhoto, weightParams);
                Button buttonToCamera = new Button(activity);
                buttonToCamera.setText(items[1]);
                buttonToCamera.setTag(1);
                buttonToCamera.setOnClickListener(this);
                buttonToCamera.setPadding(5, 5, 5, 5);
                buttonPanel.addView(buttonToCamera, weightParams);
            }
            dialog.setContentView(buttonPanel);
            dialog.setTitle("选择图片");
        } else {
            // In single-source modes the dialog only keeps the fragment alive to receive the
            // activity result, so its window is shrunk to zero size.
            dialog = new Dialog(activity, R.style.Dialog_Translucent_NoTitle);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = 0;
            params.height = 0;
            dialog.getWindow().setAttributes(params);
        }

        if (mode == Mode.PHOTO) {
            gotoPhoto();
        } else if (mode == Mode.CAMERA) {
            gotoCamera();
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        if ((Integer) v.getTag() == 0) {
            gotoPhoto();
        } else {
            gotoCamera();
        }
    }

    private void gotoPhoto() {
        Intent getImage = new Intent(Intent.ACTION_PICK);
        getImage.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImage.setType("image/*");
        startActivityForResult(getImage, REQUEST_IMAGE);
    }

    private void gotoCamera() {
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File fTempIamge = createTempFile();
        cameraImageUri = Uri.fromFile(fTempIamge);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(getImageByCamera, REQUEST_CAMERA);
    }

    /**
     * Always uses the same file name in DOWNLOAD_IMAGES_STORE_PATH and deletes any existing copy
     * first, so each capture or crop overwrites the previous image.
     */
    private File createTempFile() {
        File fTempIamge = new File(MyApplication.getInstance().DOWNLOAD_IMAGES_STORE_PATH, "1.jpg");
        if (fTempIamge.exists()) {
            fTempIamge.delete();
        }
        return fTempIamge;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a crop step the dialog closes on the first result; with one it stays open until
        // the REQUEST_CROP result.
        if (cropIntent == null) {
            dismiss();
        }
        ImagePackage imagePackage;
        ContentResolver contentResolver = getActivity().getContentResolver();
        imagePackage = new ImagePackage();
        imagePackage.type = requestCode;
        // In the gallery and camera branches, any failure while reading is printed and leaves
        // status false, and the package still reaches the code below.
        if (requestCode == REQUEST_IMAGE) {
            try {
                Uri originalUri = data.getData();
                imagePackage.uri = originalUri;
                imagePackage.byteArray = readStream(contentResolver.openInputStream(Uri.parse(originalUri.toString())));
                imagePackage.status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            try {
                super.onActivityResult(requestCode, resultCode, data);
                imagePackage.byteArray = readStream(contentResolver.openInputStream(Uri.parse(cameraImageUri.toString())));
                imagePackage.uri = cameraImageUri;
                imagePackage.status = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CROP) {
            cropIntent = null;
            dismiss();
            imagePackage = new ImagePackage();
            imagePackage.type = requestCode;
            if (data != null) {
                imagePackage.status = true;
                // The cropped bitmap arrives in the "data" extra because return-data is requested
                // below. It is re-encoded as quality-100 JPEG and written over the temp file, so
                // the package also gets a file uri.
                imagePackage.bitmap = data.getParcelableExtra("data");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                imagePackage.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                File fTempIamge = createTempFile();
                try {
                    fTempIamge.createNewFile();
                    FileOutputStream fos = new FileOutputStream(fTempIamge);
                    fos.write(bitmapdata);
                    fos.close();
                    imagePackage.uri = Uri.fromFile(fTempIamge);
                } catch (FileNotFoundException e) {
                    imagePackage.status = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    imagePackage.status = false;
                    e.printStackTrace();
                }
            }
        }
        // After a gallery or camera result that has both a uri and a crop intent, the crop
        // activity starts instead of the listener being notified. After the crop result cropIntent
        // is null, so the listener receives the cropped package.
        if (cropIntent != null && imagePackage.getUri() != null) {
            cropIntent.setAction("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imagePackage.getUri(), "image/*");
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("crop", "true");
            startActivityForResult(cropIntent, REQUEST_CROP);
        } else if (imageSelectedListener != null) {
            imageSelectedListener.onImageSelected(imagePackage);
        }
    }

    public void setOnImageSelectedListener(OnImageSelectedListener imageSelectedListener) {
        this.imageSelectedListener = imageSelectedListener;
    }

    public static interface OnImageSelectedListener {
        public abstract void onImageSelected(ImagePackage imagePackage);
    }

    public void setCropIntent(Intent cropIntent) {
        this.cropIntent = cropIntent;
    }

    /**
     * 读取输入流中的数据写入到字节数组
     */
    private byte[] readStream(InputStream inStream) throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams;
        // the caller's input stream is closed here.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Non-static inner class, so getPath can resolve non-file uris through the owning dialog's
     * activity.
     */
    public class ImagePackage {
        private int type;
        private boolean status = false;
        private Uri uri;
        private Bitmap bitmap;
        private byte[] byteArray;

        public boolean status() {
            return status;
        }

        public int getType() {
            return type;
        }

        public Uri getUri() {
            return uri;
        }

        /**
         * Decodes once at reduced size and caches the result. The first decode reads only the
         * dimensions, then the longer side divided by 256 becomes inSampleSize. For 1024x768, be =
         * 1024/256 = 4, giving about 256x192. Square images, and images whose longer side is at
         * most 256, keep be = 1.
         */
        public Bitmap getBitmap() {
            if (bitmap == null && byteArray != null) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
                opts.inJustDecodeBounds = false;
                int w = opts.outWidth;
                int h = opts.outHeight;
                int sampleSize = 256;
                int be = 1;
                if (w > h && w > sampleSize) {
                    be = (int) (opts.outWidth / sampleSize);
                } else if (w < h && h > sampleSize) {
                    be = (int) (opts.outHeight / sampleSize);
                }
                if (be <= 0) {
                    be = 1;
                }
                opts.inSampleSize = be;
                bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
            }
            return bitmap;
        }


        /**
         * When only a bitmap is held, as for crop results, encodes it once as quality-100 JPEG and
         * caches the bytes.
         */
        public byte[] getByteArray() {
            if (byteArray == null && bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byteArray = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return byteArray;
        }

        /**
         * A file uri returns its path directly, other schemes go through UriUtil, and a null uri
         * gives null.
         */
        public String getPath() {
            return uri != null ? ("file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath()
                    : UriUtil.uri2Path(getActivity(), uri)) : null;
        }

        /**
         * Releases the bitmap's pixel memory and drops the uri and bytes; afterwards only type and
         * status still hold values.
         */
        public void recycle() {
            uri = null;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            byteArray = null;
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
