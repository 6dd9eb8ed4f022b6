/*
 * Resolves a content Uri to a file-system path, and picks app data and cache directories depending
 * on whether external storage is mounted. uri2Path chooses its lookup by platform level. Below 19
 * it queries the Uri's DATA column. From 19 on, a document Uri's id is looked up in MediaStore
 * images, and any other Uri is queried directly.
 */
package com.valvalio.tcm.hffw.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {
	/**
	 * NewApi is suppressed because the DocumentsContract calls run only in the branch where the
	 * level is 19 or higher.
	 */
	@SuppressLint("NewApi") 
	public static String uri2Path(Context con,Uri originalUri) {  
		      String  filepath = null;//图像的真实路径  
		      if (getAndroidSDKVersion() < 19) {  
		        String[] medData = { MediaStore.Images.Media.DATA };  
		        Cursor picCursor = con.getContentResolver().query(originalUri, medData,  
		            null, null, null);  
		        // A null cursor falls back to the Uri's own path component.
		        if (picCursor != null) {  
		          final int index = picCursor  
		              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		          picCursor.moveToFirst();  
		          filepath = picCursor.getString(index);// 图片的真实路径  
		        } else {  
		          filepath = originalUri.getPath(); // 图片的真实路径  
		        }
		      } else {  
		        if (DocumentsContract.isDocumentUri(con, originalUri)) {  
		          String wholeID = DocumentsContract.getDocumentId(originalUri);  
		          // Document ids look like type:id; an id without a colon (e.g. a downloads id) is not
		          // a MediaStore id, so the URI itself is returned and read through the ContentResolver.
		          if (!wholeID.contains(":")) {
		            return originalUri.toString();
		          }
		          // The part after the first colon becomes the MediaStore _ID. For example,
		          // "image:42" yields "42", which fills the "_ID=?" selection below.
		          String id = wholeID.split(":")[1];  
		            
		          String[] column = { MediaStore.Images.Media.DATA };  
		          String sel = MediaStore.Images.Media._ID + "=?";  
		  
		          Cursor cursor = con.getContentResolver().query(  
		              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,  
		              new String[] { id }, null);  
		  
		          int columnIndex = cursor.getColumnIndex(column[0]);  
		  
		          // If no image row matches, filepath stays null and null is returned.
		          if (cursor.moveToFirst()) {  
		            filepath = cursor.getString(columnIndex); //图片的真实路径  
		          }  
		          cursor.close();  
		        } else {  
		          String[] projection = { MediaStore.Images.Media.DATA };  
		          Cursor cursor = con.getContentResolver().query(originalUri, projection,  
		              null, null, null);  
		          int column_index = cursor  
		              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
		          cursor.moveToFirst();  
		          filepath = cursor.getString(column_index);  //图片的真实路径
		        }  
		      }  
		      return filepath;  
	}
	/**
	 * Returns Build.VERSION.SDK_INT; the catch would leave the initial 0.
	 */
	private static int getAndroidSDKVersion() {  
	      int version = 0;  
	      try {  
	        version = Integer.valueOf(Build.VERSION.SDK_INT);  
	      } catch (Exception e) {  
	        
	      }  
	      return version;  
	    }
	public static String getDataPath(Context context){
        // Uses app-specific external storage when it is mounted, otherwise internal storage.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return context.getExternalFilesDir(null).getAbsolutePath();
        }else{
            return context.getFilesDir().getAbsolutePath();
        }
    }
    
    public static String getCachePath(Context context){
        // Cache-directory version of getDataPath, chosen by the same mounted-state check.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return context.getExternalCacheDir().getAbsolutePath();
        }else{
            return context.getCacheDir().getAbsolutePath();
        }
    }
}
