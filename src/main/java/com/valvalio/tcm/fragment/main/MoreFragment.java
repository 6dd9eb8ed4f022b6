package com.valvalio.tcm.fragment.main;

import android.app.Fragment;

/**
 * 第6个选项卡（更多）对应的Fragment。点击该选项卡只弹出“更多”菜单，不会切换到此Fragment
 */
public class MoreFragment extends Fragment {
}
