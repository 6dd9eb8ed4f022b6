/*
 * A base activity for a tab bar whose tabs switch fragments in one content area. Subclasses supply
 * parallel arrays of fragment classes, normal icons and focused icons, and createMenu builds one
 * equal-width tab per icon. A tap turns the tab's view id back into an index and calls selectMenu,
 * which asks onMenuSelected to switch content, then swaps the icons and records selectedMenu. Two
 * switching paths exist. The no-refresh path keeps fragments added, toggles hide and show, and
 * calls their pause, stop, start and resume methods itself, while the refresh path replaces the
 * container's fragment. Each tab also carries a badge that starts hidden.
 */
package com.valvalio.tcm.hffw.android.common.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.utils.UnitUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TabMenuActivity extends Activity {
  /**
   * Indexed by tab; an entry stays null until its tab is first selected and the fragment is
   * created by newInstance.
   */
  protected Fragment[] menuFragments;
  protected View[] menuViews;
  /**
   * -1 means no tab has been selected yet, so the first selectMenu call has no old icon to
   * restore.
   */
  private int selectedMenu = -1;
  protected FragmentManager fragManager;
  protected FrameLayout contentContainer;
  protected ViewGroup menuContainer;
  private List<TextView> msgAlertViews = new ArrayList<TextView>();
  /**
   * Fragments placed into content_container by addFragment or replaceFragment;
   * switch2FragmentNoRefresh walks this list to hide the others. Entries are only ever added,
   * never removed.
   */
  private List<Fragment> addedFragments = new ArrayList<Fragment>();
  private ImageView[] menuImageViews;
  private TextView[] menuTextViews;
  private View.OnClickListener onMenuClickListener = new View.OnClickListener() {
	  public void onClick(View v) {
			// Tab ids are index + 1 (set in createMenu), so the tab with id 1 selects index 0.
			TabMenuActivity.this.selectMenu(v.getId() - 1);
			MobclickAgent.onEvent(MyApplication.getInstance(), "event110");
		}
  };

  /**
   * All three arrays are read by the same tab index, and createMenu sizes everything from the
   * length of getMenuImageResources, so the other two must be at least that long.
   */
  protected abstract Class<? extends Fragment>[] getMenuFragmentClasses();

  protected abstract int[] getMenuFocusImageResources();

  protected abstract int[] getMenuImageResources();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    fragManager = getFragmentManager();
    setContentView(R.layout.activity_tabmenu);
    contentContainer = (FrameLayout) findViewById(R.id.content_container);
    menuContainer = (ViewGroup) findViewById(R.id.menu_container);
    createMenu();
    super.onCreate(savedInstanceState);
  }

  protected boolean onMenuSelected(int oldMenuIndex, int newMenuIndex) {
    @SuppressWarnings("unused")
    Class<? extends Fragment>[] menuFragmentClasses = this.getMenuFragmentClasses();
    // The default path keeps fragments alive and only toggles them; returning true lets selectMenu
    // update the icons.
    switchFragmentNoRefresh(oldMenuIndex, newMenuIndex);
    return true;
  }

  protected boolean onMenuSelected(int oldMenuIndex, int newMenuIndex, Bundle fragArgs) {
    @SuppressWarnings("unused")
    Class<? extends Fragment>[] menuFragmentClasses = this.getMenuFragmentClasses();
    switchFragmentRefresh(oldMenuIndex, newMenuIndex, fragArgs);
    return true;
  }
  
  /*
   * 另一种切换机制 1 已加入的FRAGMENT只做隐藏操作暂停操作 2 未添加的FRAGMENT才做添加操作（添加后暂停后隐藏）
   * 3 新FRAGMENT做隐藏状态恢复操作 4新FRAMENT只有在未添加时刷新卡顿
   */
  protected void switchFragmentNoRefresh(int oldMenuIndex, int newMenuIndex) {
    Class<? extends Fragment>[] menuFragmentClasses = this.getMenuFragmentClasses();
    // Creates the fragment on first use, which needs a public no-argument constructor; a
    // reflection failure is rethrown unchecked.
    if (menuFragments[newMenuIndex] == null) {
      try {
        menuFragments[newMenuIndex] = menuFragmentClasses[newMenuIndex].newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    switch2FragmentNoRefresh(menuFragments[newMenuIndex]);
  }

  protected void switch2FragmentNoRefresh(Fragment targetFragment) {
    // 暂停其他可见的FRAGMENT（判断目标是否存在）
    Fragment oldFragment = null;
    if (targetFragment != null) {
      FragmentTransaction ft = fragManager.beginTransaction();
      Iterator<Fragment> iterator = addedFragments.iterator();
      while (iterator.hasNext()) {
        oldFragment = iterator.next();
        // Only visible fragments other than the target are hidden. hide() changes visibility but
        // not lifecycle state, so onPause and onStop are called directly first.
        if ((oldFragment != targetFragment) && !oldFragment.isHidden()) {
          oldFragment.onPause();
          oldFragment.onStop();
          try {
            ft.hide(oldFragment);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      // A fragment not yet added is added in its own committed transaction; one already added only
      // gets onStart and onResume called.
      if (!targetFragment.isAdded()) {
        addFragment(targetFragment);
      } else {
        // 已添加的FRAGMENT只恢复状态
        targetFragment.onStart();
        targetFragment.onResume();
      }
      // 执行切换操作
      ft.show(targetFragment);
      ft.commit();
    }
  }

  protected void switchFragmentRefresh(int oldMenuIndex, int newMenuIndex) {
    Class<? extends Fragment>[] menuFragmentClasses = this.getMenuFragmentClasses();
    if (menuFragments[newMenuIndex] == null) {
      try {
        menuFragments[newMenuIndex] = menuFragmentClasses[newMenuIndex].newInstance();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    switch2FragmentRefresh(menuFragments[newMenuIndex]);
  }

  protected void switchFragmentRefresh(int oldMenuIndex, int newMenuIndex, Bundle fragArgs) {
    Class<? extends Fragment>[] menuFragmentClasses = this.getMenuFragmentClasses();
    try {
      // This overload always creates a new instance and replaces any cached fragment for the tab;
      // fragArgs are set only when that new fragment has no arguments of its own.
      menuFragments[newMenuIndex] = menuFragmentClasses[newMenuIndex].newInstance();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    if (menuFragments[newMenuIndex].getArguments() == null) {
      menuFragments[newMenuIndex].setArguments(fragArgs);
    }
    switch2FragmentRefresh(menuFragments[newMenuIndex]);
  }

  protected void switch2FragmentRefresh(Fragment targetFragment) {
    if (null != targetFragment) {
      // replace removes whatever fragment was in content_container, unlike the hide and show path,
      // which keeps it.
      replaceFragment(targetFragment);
    }
  }

  protected void selectMenu(int index) {
    // Reselecting the current tab still runs onMenuSelected but leaves the icons as they are.
    // Example: with tab 0 selected, tapping tab 2 resets icon 0 to normal, sets icon 2 to focused
    // and sets selectedMenu to 2.
    if (onMenuSelected(selectedMenu, index)) {
      if (index != selectedMenu) {
        if (selectedMenu >= 0) {
          menuImageViews[selectedMenu].setImageResource(getMenuImageResources()[selectedMenu]);
        }
        int[] menuFocusImages = getMenuFocusImageResources();
        menuImageViews[index].setImageResource(menuFocusImages[index]);
        selectedMenu = index;
      }
    }
  }

  protected void selectMenu(int index, Bundle fragArgs) {
    // Same icon handling as selectMenu(int), but the switch goes through the refresh path with
    // fragment arguments.
    if (onMenuSelected(selectedMenu, index, fragArgs)) {
      if (index != selectedMenu) {
        if (selectedMenu >= 0) {
          menuImageViews[selectedMenu].setImageResource(getMenuImageResources()[selectedMenu]);
        }
        int[] menuFocusImages = getMenuFocusImageResources();
        menuImageViews[index].setImageResource(menuFocusImages[index]);
        selectedMenu = index;
      }
    }
  }

  public int getSelectedMenu() {
    return selectedMenu;
  }

  private void addFragment(Fragment fragment) {
    fragManager.beginTransaction()
      .add(R.id.content_container, fragment)
      .commit();
    addedFragments.add(fragment);
  }

  private void replaceFragment(Fragment fragment) {
    fragManager.beginTransaction()
      .replace(R.id.content_container, fragment)
      .commit();
    // Stops the list from getting a duplicate entry when the same fragment is replaced in again.
    if (!addedFragments.contains(fragment)) {
      addedFragments.add(fragment);
    }
  }

  private void createMenu() {
    int[] menuImageResources = getMenuImageResources();
    menuImageViews = new ImageView[menuImageResources.length];
    menuFragments = new Fragment[menuImageViews.length];
    menuViews = new View[menuImageViews.length];
    int padding = UnitUtil.dip2px(2);
    for (int i = 0; i < menuImageViews.length; i++) {
      LinearLayout menuBody = new LinearLayout(this);
      menuBody.setOrientation(LinearLayout.VERTICAL);
      menuBody.setGravity(Gravity.CENTER);
      // A zero width with weight 1 gives every tab an equal share of the width when menuContainer
      // is a horizontal LinearLayout; four tabs each get a quarter.
      LayoutParams menuLp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
      menuLp.weight = 1;
      menuBody.setLayoutParams(menuLp);
      menuBody.setPadding(padding, padding, padding, padding);
      FrameLayout imageContainer = new FrameLayout(this);
      menuImageViews[i] = new ImageView(this);
      menuImageViews[i].setScaleType(ScaleType.FIT_CENTER);
      menuImageViews[i].setImageResource(menuImageResources[i]);
      imageContainer.addView(menuImageViews[i], LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      TextView msgAlertView = new TextView(this);
      msgAlertView.setBackgroundResource(R.drawable.msg_alert_background);
      msgAlertView.setTextColor(Color.WHITE);
      msgAlertView.setTextSize(9);
      msgAlertView.setGravity(Gravity.CENTER);
      msgAlertView.setVisibility(View.GONE);
      // The badge starts at 0×0, pinned top-right over the icon; setMsgAlert gives it a real size.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.RIGHT);
      imageContainer.addView(msgAlertView, lp);
      msgAlertViews.add(msgAlertView);
      // Weight 1 with zero height lets the icon container take the tab's full height inside its
      // padding.
      LayoutParams imageContainerLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0);
      imageContainerLp.weight = 1;
      menuBody.addView(imageContainer, imageContainerLp);
      // 菜单项的ID为下标加1，点击时据此换算回下标
      menuBody.setId(i + 1);
      menuBody.setOnClickListener(onMenuClickListener);
      menuViews[i] = menuBody;
      menuContainer.addView(menuBody);
    }
  }

  public void setMsgAlert(int index, CharSequence msg) {
    // index must be a valid tab index, since List.get throws for any other value.
    TextView msgAlertView = msgAlertViews.get(index);
    // The badge is a square at 40% of the bar height: a bar 120 px high gives 48 px. Before layout
    // the measured height is 0, so 20 dp is used instead.
    int size = (int) (menuContainer.getMeasuredHeight() * 0.4);
    if (size == 0) {
      size = UnitUtil.dip2px(20);
    }
    // Changes the badge's existing layout params in place rather than setting new ones.
    msgAlertView.getLayoutParams().width = size;
    msgAlertView.getLayoutParams().height = size;
    msgAlertView.setText(msg);
  }

  public void setMsgAlertVisiable(int index, boolean visiable) {
    TextView msgAlertView = msgAlertViews.get(index);
    // Hiding uses GONE, the same state the badge has when createMenu builds it.
    msgAlertView.setVisibility(visiable ? View.VISIBLE : View.GONE);
  }
}
