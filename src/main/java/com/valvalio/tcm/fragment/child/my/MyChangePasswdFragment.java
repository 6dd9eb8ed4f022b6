/*
 * Lets the user change the login password. The submit handler validates the three fields on the
 * device and only then calls UserinfoService.changePassword. The server's reply message is shown
 * as a toast.
 */
package com.valvalio.tcm.fragment.child.my;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

public class MyChangePasswdFragment extends Fragment {
  private View contentView;
  private EditText oldPasswordView;
  private EditText newPasswordView;
  private EditText confirmPasswordView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_my_changepasswd, null);
    oldPasswordView = (EditText) contentView.findViewById(R.id.oldPasswd);
    newPasswordView = (EditText) contentView.findViewById(R.id.newPasswd);
    confirmPasswordView = (EditText) contentView.findViewById(R.id.confirmNewPasswd);
    contentView.findViewById(R.id.submitBtn).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        String oldPassword = oldPasswordView.getText().toString();
        String newPassword = newPasswordView.getText().toString();
        String confirmPassword = confirmPasswordView.getText().toString();
        // Checks run in order and stop at the first failure: old password present, new password
        // present, new password at least six characters, confirmation equal to it. For example
        // "abc12" is rejected for length even when the confirmation matches.
        if (oldPassword == null || "".equals(oldPassword)) {
          Toast.makeText(getActivity(), "请输入旧密码", Toast.LENGTH_SHORT).show();
        } else if (newPassword == null || "".equals(newPassword)) {
          Toast.makeText(getActivity(), "请输入新密码", Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 6) {
          Toast.makeText(getActivity(), "密码长度不能小于6位", Toast.LENGTH_SHORT).show();
        } else if (!(newPassword.equals(confirmPassword))) {
          Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else {
          // The fields keep their text after the request, whatever its result.
          UserinfoService.changePassword(oldPassword, newPassword, new OnResponseListener() {

            @Override
            public void onResponse(ResponseObject responseObject) {
              // Skips the toast when the fragment is no longer attached by the time the response
              // arrives.
              if (getActivity() == null) {
                return;
              }
              if (responseObject.isSuccess()) {
                Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT)
                    .show();
              } else {
                // A failure without a message shows nothing.
                if (responseObject.getMessage() != null) {

                  Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT)
                      .show();
                }
              }
            }

          });
        }
      }

    });
    // Analytics event is recorded each time the view is created, not when the form is submitted.
    MobclickAgent.onEvent(MyApplication.getInstance(), "event153");
    return contentView;
  }
}
