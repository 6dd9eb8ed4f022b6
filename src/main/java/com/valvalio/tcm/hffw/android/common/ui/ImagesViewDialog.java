/*
 * Shows a list of images full screen, one page per image, in a swipeable pager with a page
 * indicator and a back button that dismisses the dialog. The list may mix Bitmap, Drawable,
 * Integer resource ids and String paths or URLs. onCreate builds one empty zoomable view per
 * entry, and the inner adapter fills a view only when the pager instantiates that page. A local
 * path is decoded on the spot, while any other string goes through the application's shared image
 * loader with a placeholder. The back button also logs an analytics event.
 */
package com.valvalio.tcm.hffw.android.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.ui.widget.touchgally.GalleryWidget.GalleryViewPager;
import com.valvalio.tcm.hffw.android.common.ui.widget.touchgally.TouchView.TouchImageView;
import com.valvalio.tcm.hffw.android.utils.BitmapUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 需要查看的大图模态对话框
 */
public class ImagesViewDialog extends Dialog {
  /**
   * One of three prefixes that isLocalFile treats as a local file rather than a remote URL.
   */
  public final static String FILE_SCHEME_FILE = "file://";

  /**
   * 本地图片加载文件路径/content/...
   */
  public final static String FILE_SCHEME = "content://";

  /**
   * 本地图片加载文件路径///sdcard...
   */
  public final static String FILE_SCHEME_SDCARD = "/";
  /**
   * Holds one view per entry of imagesOrUrls, at the same index; the adapter reuses these views,
   * so a page keeps its view when it is destroyed and instantiated again.
   */
  private List<TouchImageView> views = new ArrayList<TouchImageView>();
  /**
   * instantiateItem picks the loading method by runtime type; an entry of any other type leaves
   * its view without an image.
   */
  private List<? extends Object> imagesOrUrls;
  /**
   * Index of the page shown first; a value outside 0 to size-1 is ignored.
   */
  private int defaultItem;
  private GalleryViewPager vp;
  private Context context;
  /**
   * Decoded once here and used as both the loading and the failure image for remote URLs.
   */
  private Bitmap defaultImg;
  private View.OnClickListener backListener = new View.OnClickListener() {
	  public void onClick(View v) {
			dismiss();
			MobclickAgent.onEvent(MyApplication.getInstance(), "event53");
		}
  };

  /**
   * 图片浏览
   * 
   * @param context
   *          上下文
   * @param imagesOrUrls
   *          图片列表 *
   * @param defaultItem
   *          默认显示 *
   */
  public ImagesViewDialog(Context context, List<? extends Object> imagesOrUrls, int defaultItem) {
    super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    this.imagesOrUrls = imagesOrUrls;
    this.defaultItem = defaultItem;
    this.context = context;
    defaultImg = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_img);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.dialog_view_images);
    vp = (GalleryViewPager) findViewById(R.id.vPager);
    // The views start empty and get their image only in instantiateItem, so images are not loaded
    // for pages the pager has not created.
    for (Object img : imagesOrUrls) {
      TouchImageView iv = new TouchImageView(context);
      views.add(iv);
    }
    ImagePageAdapter ipa = new ImagePageAdapter();
    vp.setAdapter(ipa);
    // With 5 entries, defaultItem 5 or -1 fails this check and the pager stays on its first page.
    if ((defaultItem >= 0) && (defaultItem < imagesOrUrls.size())) {
      vp.setCurrentItem(defaultItem);
    }
    PageIndicator vpi = (PageIndicator) findViewById(R.id.vpi);
    vpi.setViewPager(vp); // 绑定
    View back = findViewById(R.id.back);
    back.setOnClickListener(backListener);
    super.onCreate(savedInstanceState);
  }

  public static boolean isLocalFile(String fileName) {
    return !TextUtils.isEmpty(fileName)
           && (fileName.startsWith(FILE_SCHEME) || fileName.startsWith(FILE_SCHEME_SDCARD) || fileName.startsWith(FILE_SCHEME_FILE));
  }

  private class ImagePageAdapter extends PagerAdapter {
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      super.setPrimaryItem(container, position, object);
      // Each time the primary page changes, the pager's mCurrentView field is set to the
      // TouchImageView now on screen.
      GalleryViewPager viewPager = (GalleryViewPager) container;
      View mCurrentView = (View) object;
      viewPager.mCurrentView = (TouchImageView) mCurrentView;
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      // instantiateItem returns the view itself as the page key, so identity comparison is enough.
      return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Only detaches the view from the pager; it stays in views and is re-added on the next
      // instantiateItem for this position.
      container.removeView(views.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Titles are 1-based: position 0 gives "图片1".
      return "图片" + (position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      TouchImageView v = views.get(position);
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      container.addView(v);
      Object imageOrUrl = imagesOrUrls.get(position);
      if (imageOrUrl instanceof Bitmap) {
        v.setImageBitmap((Bitmap) imageOrUrl);
      } else if (imageOrUrl instanceof Drawable) {
        v.setImageDrawable((Drawable) imageOrUrl);
      } else if (imageOrUrl instanceof Integer) {
        // Any exception from setting the resource is printed, and the page keeps whatever image
        // the view already held.
        try {
          v.setImageResource((Integer) imageOrUrl);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (imageOrUrl instanceof String) {
        if (isLocalFile(imagesOrUrls.get(position).toString())) {
          // Local files are decoded on the calling thread, with 800 and 800 passed to
          // BitmapUtil.compressImageByResize.
          v.setImageBitmap(BitmapUtil.compressImageByResize(imagesOrUrls.get(position)
            .toString(), 800, 800));
        } else {
          // Remote strings use the shared loader with no animation and with defaultImg shown while
          // loading and on failure.
          MyApplication.imageLoader.display(v, imagesOrUrls.get(position)
            .toString(), new BitmapDisplayConfig() {
            @Override
            public int getAnimationType() {
              return 0;
            }

            @Override
            public Animation getAnimation() {
              return null;
            }

            @Override
            public Bitmap getLoadingBitmap() {
              return defaultImg;
            }

            @Override
            public Bitmap getLoadfailBitmap() {
              return defaultImg;
            }
          });
        }
      }
      return v;
    }
  }
}
