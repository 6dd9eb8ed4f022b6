/*
 * Collects feedback: a star rating, free text and one of four suggestion types.
 * UserinfoService.sendSuggestion sends it, and the screen closes when the response arrives. One
 * click listener handles both the back icon and the submit button, and the views it reads are
 * looked up at click time.
 */
package com.valvalio.tcm.fragment.child.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

public class MyFeedBackActivity extends Activity {
 
  private OnClickListener onClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.go_back:
          finish();
          break;
        case R.id.submitFeedBack:
          RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
          EditText suggetTextView = (EditText) findViewById(R.id.suggestion);
          // Rating is sent as the float's string form, e.g. 3.5 stars gives "3.5" and 4 stars
          // gives "4.0".
          String rating = String.valueOf(ratingBar.getRating());
          // Suggestion text is sent as typed, with no emptiness check.
          String suggestion = suggetTextView.getText().toString();
          String suggestType;
          RadioGroup sugTypeView = (RadioGroup) findViewById(R.id.sugType);
          // Maps the checked radio button to a type code from "1" to "4"; with nothing checked the
          // id is -1, and the default case also gives "1".
          switch (sugTypeView.getCheckedRadioButtonId()) {
            case R.id.type1:
              suggestType = "1";
              break;
            case R.id.type2:
              suggestType = "2";
              break;
            case R.id.type3:
              suggestType = "3";
              break;
            case R.id.type4:
              suggestType = "4";
              break;
            default:
              suggestType = "1";
              break;
          }
          UserinfoService.sendSuggestion(suggestType, suggestion, rating, new OnResponseListener() {

            @Override
            public void onResponse(ResponseObject responseObject) {
              // On success the screen closes only if the response has a message; on failure the
              // message is toasted and the screen closes either way.
              if (responseObject.isSuccess()) {
                if (responseObject.getMessage() != null) {
                  Toast.makeText(getApplicationContext(), responseObject.getMessage(),
                      Toast.LENGTH_SHORT).show();
                  finish();
                }
              } else {
                Toast.makeText(getApplicationContext(), responseObject.getMessage(),
                    Toast.LENGTH_SHORT).show();
                finish();
              }
            }
          });
          // Analytics event is logged when the request is sent, before its response arrives.
          MobclickAgent.onEvent(MyApplication.getInstance(), "event154");
          break;
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    MyApplication.getInstance().onActivityCreate(this);
    setContentView(R.layout.activity_my_feed_back);
    Button submit = (Button) findViewById(R.id.submitFeedBack);
    ImageView goBackView = (ImageView) findViewById(R.id.go_back);
    submit.setOnClickListener(onClickListener);
    goBackView.setOnClickListener(onClickListener);
    // super.onCreate runs last, after the layout and listeners are set.
    super.onCreate(savedInstanceState);
  }

}
