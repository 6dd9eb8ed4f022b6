/*
 * Shows the signed-in doctor's account: a greeting and phone number from UserCache.me, the current
 * balance, the withdrawal bank cards, recent account transactions, and a popup for requesting a
 * withdrawal. onCreateView wires the views and starts three requests in a chain. setAmount fetches
 * the balance, its callback calls initBankCardInfoView, that callback calls initDeailInfo, and
 * that callback hides the wait dialog. Each step runs even when the one before it fails. The
 * balance string amountStr, the bankCards list and selectedBankCard are shared by that chain, the
 * withdrawal popup and the card row click handling.
 */
package com.valvalio.tcm.fragment.child.my;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.tcm.R;
import com.valvalio.tcm.activity.my.MyDealDetailActivity;
import com.valvalio.tcm.cache.UserCache;
import com.valvalio.tcm.entity.meta.TcmAcctDrawApply;
import com.valvalio.tcm.entity.meta.TcmAcctLog;
import com.valvalio.tcm.entity.meta.TcmRegDoctor;
import com.valvalio.tcm.entity.vo.HisDrawAcct;
import com.valvalio.tcm.hffw.android.common.MyApplication;
import com.valvalio.tcm.hffw.android.common.network.OnResponseListener;
import com.valvalio.tcm.hffw.android.common.network.ResponseObject;
import com.valvalio.tcm.hffw.android.utils.DialogUtil;
import com.valvalio.tcm.services.UserinfoService;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyAccountFragment extends Fragment {
  private View contentView;
  private TextView nameView;
  private TextView mobileView;
  private TextView balanceIntView;
  private TextView balanceDecView;
  private ListView bankCardsView;
  private TextView bankCardNumView;
  private ListView dealInfoView;
  private TextView queryDealInfoView;
  private TextView drawMoneyView;
  /**
   * Adapter of the popup's card list, not of the page's card list; the row click handler calls
   * notifyDataSetChanged on it to redraw the check boxes.
   */
  private BankCardAdapter bankCardAdapter;
  /**
   * Card chosen in the withdrawal popup; it is reset to the first card each time the popup opens
   * and replaced when a card row is clicked.
   */
  private HisDrawAcct selectedBankCard;
  /**
   * Balance with exactly two decimals set by setAmount, e.g. "1234.50"; it stays null until the
   * balance request succeeds, and openPopupWin refuses to open while it is null.
   */
  private String amountStr;
  private Dialog wait;

  /**
   * Filled by initBankCardInfoView and read by both the page's card list and the popup's card
   * list.
   */
  private List<HisDrawAcct> bankCards = new ArrayList<HisDrawAcct>();
  private List<TcmAcctLog> dealInfos = new ArrayList<TcmAcctLog>();

  private OnClickListener onClickListener = new OnClickListener() {

    @Override
    public void onClick(View v) {
      Intent intent = null;
      switch (v.getId()) {
        case R.id.query_deal_info:
          intent = new Intent(getActivity(), MyDealDetailActivity.class);
          startActivity(intent);
          MobclickAgent.onEvent(MyApplication.getInstance(), "event151");
          break;
        case R.id.drawMoney:
          openPopupWin();
          MobclickAgent.onEvent(MyApplication.getInstance(), "event152");
          break;
        case R.id.itemBankCard:
          // Rows from BankCardAdapter carry their card under this tag, and getView refreshes it on
          // every call, so the click reads the card the row currently shows.
          selectedBankCard = (HisDrawAcct) v.getTag(R.id.bank_card_item_data_holder);

          // Redraws the popup rows so that only the row whose cardId matches the new selection is
          // checked.
          bankCardAdapter.notifyDataSetChanged();
          break;
        default:
          break;
      }

    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_my_account, null);
    TcmRegDoctor me = UserCache.me;
    nameView = (TextView) contentView.findViewById(R.id.name);
    mobileView = (TextView) contentView.findViewById(R.id.mobile);
    balanceIntView = (TextView) contentView.findViewById(R.id.balanceInt);
    balanceDecView = (TextView) contentView.findViewById(R.id.balanceDec);
    bankCardsView = (ListView) contentView.findViewById(R.id.bank_cards);
    bankCardNumView = (TextView) contentView.findViewById(R.id.bank_card_num);
    dealInfoView = (ListView) contentView.findViewById(R.id.deal_list);
    queryDealInfoView = (TextView) contentView.findViewById(R.id.query_deal_info);
    drawMoneyView = (TextView) contentView.findViewById(R.id.drawMoney);

    // Assumes UserCache.me is already set when the view is created.
    nameView.setText("您好，" + me.getName());
    mobileView.setText("手机号：" + me.getMobile());
    // Starts the balance, card and transaction requests in sequence; the withdrawal click listener
    // is attached next, but openPopupWin returns early until amountStr is set.
    setAmount();
    queryDealInfoView.setOnClickListener(onClickListener);
    drawMoneyView.setOnClickListener(onClickListener);
    return contentView;
  }

  /**
   * Opens the full-screen withdrawal popup over this fragment. It reuses amountStr from setAmount,
   * so it does nothing until the balance request has succeeded.
   */
  private void openPopupWin() {
    if (amountStr == null) {
      return;
    }
    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_my_draw_money,
        null);
    final PopupWindow popWin = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, false);
    // semi-transparent black backdrop
    popWin.setBackgroundDrawable(new ColorDrawable(0x80000000));
    popWin.setOutsideTouchable(true);
    // Focusable so the amount and password fields in the popup can take keyboard input.
    popWin.setFocusable(true);
    popWin.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // amountStr always has two decimals, so splitting on the dot yields two parts, e.g. "1234.50"
    // gives "1234" and "50".
    String[] amount = amountStr.split("\\.");
    TextView balanceIntView = (TextView) popView.findViewById(R.id.balanceInt);
    TextView balanceDecView = (TextView) popView.findViewById(R.id.balanceDec);
    final EditText amountText = (EditText) popView.findViewById(R.id.amount);
    final EditText passWDText = (EditText) popView.findViewById(R.id.passWD);
    balanceIntView.setText(Html.fromHtml("<font color=\"#fcb110\">" + amount[0] + "</font>"));
    balanceDecView.setText(Html.fromHtml("<font color=\"#fcb110\">." + amount[1]
        + "</font><font color=\"#666666\">元</font>"));

    Button submitBtn = (Button) popView.findViewById(R.id.submitBtn);

    ListView bankCardsView = (ListView) popView.findViewById(R.id.bankCards);
    // With no cards the popup list stays empty and the submit button gets no listener, so nothing
    // can be submitted.
    if (bankCards.size() != 0) {
      // Preselects the first card, so a selection exists before any row is tapped; getView relies
      // on this when it compares ids.
      selectedBankCard = bankCards.get(0);
      // true shows the check boxes and makes the rows clickable for selection.
      bankCardAdapter = new BankCardAdapter(getActivity(), bankCards, true);
      bankCardsView.setAdapter(bankCardAdapter);
      submitBtn.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {

          // Amount is checked before password, so only the first empty field is reported.
          if ("".equals(amountText.getText().toString()) || amountText.getText().toString() == null) {
            Toast.makeText(getActivity(), "请输入提现金额", Toast.LENGTH_SHORT).show();
          } else if ("".equals(passWDText.getText().toString())
              || passWDText.getText().toString() == null) {
            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
          } else {
            // Amount is parsed from the field text as a Double; the client does not compare it
            // with the shown balance.
            Double amountValue = Double.valueOf(amountText.getText().toString());
            TcmAcctDrawApply drawApply = new TcmAcctDrawApply();
            drawApply.setAcctId(UserCache.me.getDoctorId());
            // Bank name, card id and card holder are taken from whichever card is selected when
            // submit is pressed.
            drawApply.setBankName(selectedBankCard.getBankName());
            drawApply.setCardId(selectedBankCard.getCardId());
            drawApply.setCardUser(selectedBankCard.getCardUser());
            drawApply.setAmount(amountValue);
            drawApply.setPasswd(passWDText.getText().toString());
            UserinfoService.drawApply(drawApply, new OnResponseListener() {

              @Override
              public void onResponse(ResponseObject responseObject) {
                // On success the popup closes; on failure it stays open with the entered values,
                // and a toast appears only when the response carries a message.
                if (responseObject.isSuccess()) {
                  Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT)
                      .show();
                  popWin.dismiss();
                } else {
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
    }
  }

  private void setAmount() {
    // The wait dialog shown here is hidden only at the end of initDeailInfo's callback, after all
    // three requests have answered.
    wait = DialogUtil.createWaitDialog(getActivity());
    wait.show();
    UserinfoService.getAmount(new OnResponseListener() {

      @Override
      public void onResponse(ResponseObject responseObject) {
        if (responseObject.isSuccess()) {
          // Rounding mode 5 is BigDecimal's half-down mode: 12.345 becomes 12.34, 12.346 becomes
          // 12.35, and 7 becomes 7.00. Scale 2 always produces a dot followed by two digits, which
          // the split below needs.
          amountStr = responseObject.getData().getBigDecimal("amount").setScale(2, 5).toString();
          String[] amount = amountStr.split("\\.");
          balanceIntView.setText(amount[0]);
          balanceDecView.setText("." + amount[1] + " 元");
        }
        // Called whether or not the balance request succeeded, so the card and transaction lists
        // still load.
        initBankCardInfoView();
      }

    });
  }

  private void initBankCardInfoView() {
    UserinfoService.getBankCard(new OnResponseListener() {

      @Override
      public void onResponse(ResponseObject responseObject) {
        if (responseObject.isSuccess()) {
          // Cards are appended to the shared list rather than replacing its contents.
          bankCards.addAll(responseObject.getArrayData(HisDrawAcct.class));
          bankCardNumView
              .setText(Html
                  .fromHtml("<font color=\"#666666\">银行卡：</font><font color=\"#61d6c4\">"
                      + bankCards.size() + "</font><font color=\"#666666\"> 张</font>"));
          // Local adapter without check boxes for the page list; the field bankCardAdapter is left
          // for the popup.
          BankCardAdapter bankCardAdapter = new BankCardAdapter(getActivity(), bankCards, false);
          bankCardsView.setAdapter(bankCardAdapter);

        } else {
          // getActivity is checked because the fragment may be detached by the time the response
          // arrives.
          if (responseObject.getMessage() != null && getActivity() != null) {
            Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
          }
        }
        // Runs after the card response, whatever its outcome.
        initDeailInfo();
      }

    });

  }

  private void initDeailInfo() {
    UserinfoService.getDealInfo(new OnResponseListener() {

      @Override
      public void onResponse(ResponseObject responseObject) {

        if (responseObject.isSuccess()) {
          dealInfos.addAll(responseObject.getArrayData(TcmAcctLog.class));
          DealAdapter dealAdapter = new DealAdapter(getActivity(), dealInfos);
          dealInfoView.setAdapter(dealAdapter);
        } else {
          if (responseObject.getMessage() != null && getActivity() != null) {
            Toast.makeText(getActivity(), responseObject.getMessage(), Toast.LENGTH_SHORT).show();
          }
        }
        // Last step of the chain, so the wait dialog covers all three requests.
        wait.hide();
      }

    });

  }

  /**
   * Plain holder for a bank name, a card holder and a card id.
   */
  class BankCard {
    private String bankName;
    private String cardUser;
    private String cardId;

    public BankCard(String bankName, String cardUser, String cardId) {
      this.bankName = bankName;
      this.cardUser = cardUser;
      this.cardId = cardId;
    }

    public String getBankName() {
      return bankName;
    }

    public void setBankName(String bankName) {
      this.bankName = bankName;
    }

    public String getCardUser() {
      return cardUser;
    }

    public void setCardUser(String cardUser) {
      this.cardUser = cardUser;
    }

    public String getCardId() {
      return cardId;
    }

    public void setCardId(String cardId) {
      this.cardId = cardId;
    }

  }

  /**
   * Renders HisDrawAcct rows for both the page card list and the popup. checkBoxVisible selects
   * popup mode, which adds larger text and a check box and routes row clicks to the fragment's
   * onClickListener.
   */
  class BankCardAdapter extends BaseAdapter {
    private List<HisDrawAcct> bankCards;
    private Context context;
    private boolean checkBoxVisible;

    public BankCardAdapter(Context context, List<HisDrawAcct> bankCards, boolean checkBoxVisible) {
      this.bankCards = bankCards;
      this.context = context;
      this.checkBoxVisible = checkBoxVisible;
    }

    @Override
    public int getCount() {
      return bankCards.size();
    }

    @Override
    public HisDrawAcct getItem(int position) {
      return bankCards.get(position);
    }

    @Override
    public long getItemId(int position) {

      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      HisDrawAcct bankCard = bankCards.get(position);
      String cardId = bankCard.getCardId();
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card, null);
        // The view holder is created only for freshly inflated rows and reused on recycled ones,
        // while the data tag below is reset on every call.
        convertView.setTag(R.id.bank_card_item_view_holder, new BankCardHolder(convertView));
      }
      convertView.setTag(R.id.bank_card_item_data_holder, bankCard);
      BankCardHolder holder = (BankCardHolder) convertView.getTag(R.id.bank_card_item_view_holder);
      holder.bankNameView.setText(bankCard.getBankName());
      holder.tailNumView.setText("尾号"
          + bankCard.getCardId().substring(cardId.length() - 4, cardId.length()));
      if (checkBoxVisible) {
        holder.selectView.setVisibility(View.VISIBLE);
        holder.bankNameView.setTextSize(16);
        holder.tailNumView.setTextSize(16);
        convertView.setOnClickListener(onClickListener);
        // Checked state compares card ids, so a row is checked when its id equals the selected
        // card's id; this needs selectedBankCard set, which openPopupWin does before attaching the
        // adapter.
        holder.selectView.setChecked(bankCard.getCardId().equals(selectedBankCard.getCardId()));
      }
      return convertView;
    }

  }

  /**
   * Caches the three row views so recycled rows skip findViewById.
   */
  private class BankCardHolder {
    final TextView bankNameView;
    final TextView tailNumView;
    final CheckBox selectView;

    public BankCardHolder(View v) {
      bankNameView = (TextView) v.findViewById(R.id.bankName);
      tailNumView = (TextView) v.findViewById(R.id.tailNum);
      selectView = (CheckBox) v.findViewById(R.id.selectedBank);
    }
  }

  /**
   * Renders one account log entry per row: its type, its date, the remaining balance and the
   * signed amount.
   */
  class DealAdapter extends BaseAdapter {
    private List<TcmAcctLog> deals;
    private Context context;

    public DealAdapter(Context context, List<TcmAcctLog> deals) {
      this.deals = deals;
      this.context = context;
    }

    @Override
    public int getCount() {
      return deals.size();
    }

    @Override
    public TcmAcctLog getItem(int position) {
      return deals.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TcmAcctLog dealInfo = deals.get(position);
      String dealTypeText;
      String dealFlag;
      String dealFlagColor;
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      // A new row is inflated on every call, and convertView is not reused.
      View view = LayoutInflater.from(context).inflate(R.layout.item_my_deals, null);
      TextView dealTypeView = (TextView) view.findViewById(R.id.dealType);
      TextView dealDate = (TextView) view.findViewById(R.id.dealDate);
      TextView balanceView = (TextView) view.findViewById(R.id.balance);
      TextView dealMoneyView = (TextView) view.findViewById(R.id.dealMoney);
      // Type "1" marks an expense, shown in red with a minus sign; any other type is treated as
      // income, shown in green with a plus sign.
      if (dealInfo.getType().equals("1")) {
        dealFlag = "-";
        dealFlagColor = "#ed5564";
      }
      else {
        dealFlag = "+";
        dealFlagColor = "#61d6c4";
      }
      dealTypeText = dealInfo.getType().equals("1") ? "支出" : "收入";
      // Mode 4 is BigDecimal's half-up mode, and valueOf goes through the double's decimal string,
      // so 12.345 becomes 12.35 and 3 becomes 3.00.
      String amount = BigDecimal.valueOf(dealInfo.getAmount().doubleValue()).setScale(2, 4).toString();
      String remainAmount = BigDecimal.valueOf(dealInfo.getRemainAmount().doubleValue()).setScale(2, 4).toString();
      dealTypeView.setText(dealTypeText);
      dealDate.setText(sdf.format(dealInfo.getOptDate()));
      balanceView.setText("余额:" + remainAmount);
      dealMoneyView.setText(Html.fromHtml("<font color=\"" + dealFlagColor + "\" >" + dealFlag
          + amount + "</font>"));
      return view;
    }

  }
}
