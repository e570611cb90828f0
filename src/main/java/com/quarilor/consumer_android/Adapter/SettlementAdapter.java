/*
 * Binds a list of Settlement rows on an order-confirmation screen. Each row shows one shop group's
 * address, shop name, pickup time, phone and remark fields, and up to three item previews with
 * original and discount prices. Phone and remark edits, and a pickup time picked in a wheel
 * dialog, are written straight back into the Settlement at that row's position, so the caller's
 * list ends up carrying the user's input. Rows with more than three items get a toggle that swaps
 * the preview for a full ScrollListView backed by SubSettlementAdapter. The time dialog offers
 * quarter-hour slots from the row's current pickup time up to the time held in businessEndTime.
 */
package com.quarilor.consumer_android.Adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Activity.ConfirmOrderActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Custom.ScrollListView;
import com.quarilor.consumer_android.Custom.WheelDialog.WheelDialogFragment;
import com.quarilor.consumer_android.Entity.Settlement;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row n is bound from the Settlement at index n of the list passed in. The constructor stores that
 * list reference as it is, so writes into its elements from this adapter are seen by whoever else
 * holds the same list.
 */
public class SettlementAdapter extends RecyclerView.Adapter<SettlementAdapter.ViewHolder> {

    /**
     * The activity serves three purposes: it is the Glide host for item images, it supplies the
     * support FragmentManager that shows the time dialog, and it is the context handed to
     * SubSettlementAdapter.
     */
    private ConfirmOrderActivity context;
    /**
     * The item count and all bound data come from this list. The phone watcher, the remark watcher
     * and the dialog's confirm button all change its elements in place.
     */
    private ArrayList<Settlement> settlement;
    /**
     * Rebuilt from an empty list on every showdialog call, so slots from an earlier dialog never
     * carry over into the next one.
     */
    private List<String> strings;
    /**
     * Array form of strings handed to the dialog. The confirm callback reads the chosen entry from
     * here by wheel index, so the index only lines up while this array is still the one that
     * dialog was opened with.
     */
    private String[] myString;
    /**
     * Read by showdialog as hour and minute split around ":". The hour sets how many whole hours
     * are offered, and the minute sets how many quarter slots the final hour gets.
     */
    private String businessEndTime;//店铺结束营业时间

    /**
     * Keeps the three references as given. businessEndTime is only parsed when the time row is
     * tapped, so a malformed value fails on that tap rather than here.
     */
    public SettlementAdapter(ConfirmOrderActivity confirmOrderActivity, ArrayList<Settlement> settlements, String businessEndTime) {
        this.context = confirmOrderActivity;
        this.settlement = settlements;
        this.businessEndTime = businessEndTime;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. Passing parent
        // still lets the root's layout params from settlement_item apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settlement_item, parent, false);
        // Every child view lookup happens once, in the ViewHolder constructor, and the holder is
        // then reused across many binds.
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    /**
     * Builds the pickup times offered for one item in quarter-hour steps, from its predicted time
     * up to businessEndTime, shows them in a wheel dialog and writes the choice into the item's
     * time label and its Settlement. businessEndTime must be non-null and split on ":" into at
     * least two numeric parts, or this throws.
     */
    private void showdialog(final ViewHolder holder, final ConfirmOrderActivity context, final int position) {
        String[] zoneTime;
        // A predicted time of at most 8 characters (a picked "今天 H:mm" or "今天 HH:mm") loses its
        // first 3, any longer one loses its first 10; the rest is split on ":" and only the first
        // two parts are used as hour and minute. Fewer than two parts throws
        // ArrayIndexOutOfBoundsException.
        if (settlement.get(position).getZtPredictTime().length() <= 8) {
            String time = settlement.get(position).getZtPredictTime().substring(3);
            zoneTime = time.split(":");
        } else {
            String time = settlement.get(position).getZtPredictTime().substring(10);
            zoneTime = time.split(":");
        }
        // Only endTimes[0] and endTimes[1] are read below, as end hour and end minute. For
        // example, "21:30" gives 21 and 30.
        String[] endTimes = businessEndTime.split(":");//获取店铺结束营业时间
        strings = new ArrayList<>();
        String time = "";
        // Prefixing "今天" and then cutting those two characters off again leaves hour and minute
        // rejoined by ":", with whitespace trimmed from both ends. zoneTimes therefore holds the
        // same two parts, e.g. "10" and "20".
        time = "今天" + zoneTime[0] + ":" + zoneTime[1];
        time = time.substring(2).trim();//去掉最前面的"今天"
        String[] zoneTimes = time.split(":");//自提时间

        // The first slot is the current pickup time unchanged, e.g. "10:20", so the wheel's first
        // entry is the time already shown in the row.
        strings.add(zoneTimes[0] + ":" + zoneTimes[1]);

        // Only hours are compared. Pickup 10:50 with an end of 11:10 gives count 1, and a pickup
        // hour at or past the end hour gives 0 or less.
        int count = Integer.parseInt(endTimes[0]) - Integer.parseInt(zoneTimes[0]);//相差营业时间

        // Flag read by the loop below: 0 normally, and 4 once the 45 to 59 branch has already
        // added the next hour's :00 slot.
        int startMin = 0;

        // Minutes 1 to 14 add the remaining quarters of the same hour. For example, 10:05 yields
        // 10:05, 10:15, 10:30 and 10:45.
        if (Integer.parseInt(zoneTimes[1]) < 15 && Integer.parseInt(zoneTimes[1]) > 0) {
            strings.add(zoneTimes[0] + ":" + 15);
            strings.add(zoneTimes[0] + ":" + 30);
            strings.add(zoneTimes[0] + ":" + 45);
        } else if (Integer.parseInt(zoneTimes[1]) < 30 && Integer.parseInt(zoneTimes[1]) >= 15) {
            // Minutes 15 to 29: an exact 10:15 is already the first slot, so only 10:30 and 10:45
            // follow and nothing is listed twice.
            strings.add(zoneTimes[0] + ":" + 30);
            strings.add(zoneTimes[0] + ":" + 45);
        } else if (Integer.parseInt(zoneTimes[1]) < 45 && Integer.parseInt(zoneTimes[1]) >= 30) {
            // Minutes 30 to 44 add only the :45 of the same hour. For example, 10:40 is followed
            // by 10:45.
            strings.add(zoneTimes[0] + ":" + 45);
        } else if (Integer.parseInt(zoneTimes[1]) <= 59 && Integer.parseInt(zoneTimes[1]) >= 45) {
            // Minutes 45 to 59 have no quarter left in the hour, so the next slot is the following
            // hour's :00. For example, 10:50 is followed by 11:00, and the hour is built from the
            // parsed number plus one.
            String str = zoneTimes[0];
            int zoneMin = Integer.parseInt(str) + 1;
            strings.add(zoneMin + ":00");
            startMin = 4;//下一个小时的整点已加入，后续从15分开始
        } else if (Integer.parseInt(zoneTimes[1]) == 0) {
            // A time on the hour, such as 10:00, keeps itself as the first slot and adds the three
            // quarters after it. A minute outside 0 to 59 matches no branch and adds nothing here.
            strings.add(zoneTimes[0] + ":" + 15);
            strings.add(zoneTimes[0] + ":" + 30);
            strings.add(zoneTimes[0] + ":" + 45);
        }

        // Pass 0 adds no hour of its own because the pickup hour's slots were added above; passes
        // 1 to count-1 add the hours in between, and the last pass adds the closing hour. For
        // 10:20 to 14:30 the list becomes 10:20, 10:30, 10:45, 11:00 to 13:45 in quarters, then
        // 14:00, 14:15, 14:30. With count of 0 or less the loop adds nothing.
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                // When startMin is 4, pass 1 adds only the :15, :30 and :45 slots; the :00 of the
                // first following hour came from the branch above.
                if (startMin == 4 && i == 1) {
                    // Trace for 10:50 to 13:00 (count 3). The minute branch gives 10:50 and 11:00,
                    // pass 1 adds 11:15 to 11:45, pass 2 adds 12:00 to 12:45, and the closing
                    // block then adds 13:00.
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 15);
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 30);
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 45);
                } else {
                    // Hours come from Integer.parseInt plus i, so they carry no zero padding. Hour
                    // 9 gives "9:00", not "09:00".
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":00");
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 15);
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 30);
                    strings.add((Integer.parseInt(zoneTimes[0]) + i) + ":" + 45);
                }
            }

                //判断如果已经赋值到最后一个小时了
                if (i == count - 1) {
                    // Pickup hour plus i plus 1 on the last pass equals pickup hour plus count,
                    // which is the hour from endTimes[0].
                    int hour = Integer.parseInt(zoneTimes[0]) + i + 1;
                    if (Integer.parseInt(endTimes[1]) == 0) {
                        // The contains check matters when count is 1 after the 45 to 59 branch.
                        // Pickup 10:50 with end 11:30 already holds "11:00", so only 11:15 and
                        // 11:30 are added. An end minute other than 0, 15, 30 or 45 adds no
                        // final-hour slots at all.
                        if (!strings.contains(hour + ":00")) strings.add(hour + ":00");
                    } else if (Integer.parseInt(endTimes[1]) == 15) {
                        if (!strings.contains(hour + ":00")) strings.add(hour + ":00");
                        strings.add(hour + ":" + 15);
                    } else if (Integer.parseInt(endTimes[1]) == 30) {
                        if (!strings.contains(hour + ":00")) strings.add(hour + ":00");
                        strings.add(hour + ":" + 15);
                        strings.add(hour + ":" + 30);
                    } else if (Integer.parseInt(endTimes[1]) == 45) {
                        if (!strings.contains(hour + ":00")) strings.add(hour + ":00");
                        strings.add(hour + ":" + 15);
                        strings.add(hour + ":" + 30);
                        strings.add(hour + ":" + 45);
                    }
                }
        }

        // Bundle.putStringArray needs an array, so the list is copied in order. Wheel index n
        // therefore refers to strings entry n.
        myString = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            myString[i] = strings.get(i);
        }

        // Configuration handed to WheelDialogFragment.newInstance. The keys below set back, cancel
        // and outside-touch handling, the button texts, the title, and the wheel entries.
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialog_back", false);//是否处理Back按钮
        bundle.putBoolean("dialog_cancelable", false);//是否可取消
        bundle.putBoolean("dialog_cancelable_touch_out_side", false);//是否处理点击外部区域
        bundle.putString("dialog_left", "取消");//Dialog左侧按钮文本
        bundle.putString("dialog_right", "确定");//Dialog右侧按钮文本
        bundle.putString("dialog_title", "选择自提时间");
        // The wheel receives the slots in the order built above, which is what lets onClickRight
        // map its index straight back into myString.
        bundle.putStringArray("dialog_wheel", myString);

        final WheelDialogFragment dialogFragment = WheelDialogFragment.newInstance(WheelDialogFragment.class, bundle);
        // The listener is set before show, so both buttons are wired when the dialog appears.
        dialogFragment.setWheelDialogListener(new WheelDialogFragment.OnWheelDialogListener() {
            @Override
            public void onClickLeft(WheelDialogFragment wheelDialogFragment, String buttonLeft) {
                // Cancel only dismisses. The label and the Settlement keep whatever time they had
                // before the dialog opened.
                wheelDialogFragment.dismiss();
            }

            @Override
            public void onClickRight(WheelDialogFragment wheelDialogFragment, int indexWheel) {
                // indexWheel is a position in myString exactly as it was passed in "dialog_wheel".
                String time = myString[indexWheel];
                // The choice is written into the time label and stored on the Settlement, so a
                // rebind shows it and the order is placed with it.
                holder.settlement_item_time.setText("今天 " + time);
                // "今天 10:30" is 8 characters long, so a later bind or reopen parses it through the
                // short branch, and substring(3) gives back "10:30".
                settlement.get(position).setZtPredictTime("今天 " + time);
                wheelDialogFragment.dismiss();
            }

            // Scrolling the wheel commits nothing; only the confirm button changes the row's time.
            @Override
            public void onValueChanged(WheelDialogFragment wheelDialogFragment, String indexWheelChanged) {
            }
        });
        // Shown through the activity's support FragmentManager with an empty tag. The method then
        // returns at once, and the choice arrives later through the listener.
        dialogFragment.show(context.getSupportFragmentManager(), "");


    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The StoreShop items of this row's group. The size of this list picks the preview layout
        // branch further down.
        ArrayList<StoreShop> entities = settlement.get(position).getList();
        // The top label shows the shop address. The store's name goes to settlement_item_shopName
        // in each size branch below.
        holder.settlement_item_name.setText(settlement.get(position).getShopAddress());
        // Holders are recycled, so strike-through left on a view by a discounted item from an
        // earlier binding is cleared here. All six original-price views are reset before the
        // discount checks add it back where needed.
        holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_tv_second.setPaintFlags(holder.settlement_item_Price_tv_second.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_second.setPaintFlags(holder.settlement_item_Price_second.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_tv_third.setPaintFlags(holder.settlement_item_Price_tv_third.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_third.setPaintFlags(holder.settlement_item_Price_third.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

        String[] times;
        // Same parse as in showdialog. A stored "今天 10:30" gives "10" and "30", and a longer
        // stored value is read from index 10 on.
        if (settlement.get(position).getZtPredictTime().length() <= 8) {
            String time = settlement.get(position).getZtPredictTime().substring(3);
            times = time.split(":");
        } else {
            String time = settlement.get(position).getZtPredictTime().substring(10);
            times = time.split(":");
        }

        // The label shows "今天" directly followed by the time, e.g. "今天10:30", without the space
        // that the dialog's confirm button writes.
        holder.settlement_item_time.setText("今天" + times[0] + ":" + times[1]);
        // The old watcher is detached before setText. Otherwise setText on a recycled holder would
        // fire the previous binding's watcher and copy this row's phone into that other row's
        // Settlement.
        holder.settlement_item_phone.removeTextChangedListener(holder.phoneWatcher);
        holder.settlement_item_phone.setText(settlement.get(position).getPhone());
        // The new watcher captures this bind's position and holder, so typing writes into the
        // Settlement at that position.
        holder.phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the trimmed field text on the Settlement, which replaces what
                // was there before.
                settlement.get(position).setPhone(holder.settlement_item_phone.getText().toString().trim());
            }
        };
        // Attached only after setText, so filling in the stored phone does not itself trigger a
        // write.
        holder.settlement_item_phone.addTextChangedListener(holder.phoneWatcher);

        //用户备注
        holder.settlement_item_remark_et.removeTextChangedListener(holder.remarkWatcher);
        // Created fresh on each bind and attached after the earlier one is removed, so each edit
        // goes only to the Settlement at this bind's position.
        holder.remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (holder.settlement_item_remark_et.getText().toString().trim() != null && holder.settlement_item_remark_et.getText().toString().trim().length() >= 0) {
                    // Stores the trimmed remark on the Settlement on every edit.
                    settlement.get(position).setUserRemarks(holder.settlement_item_remark_et.getText().toString().trim());
                } else {
                    settlement.get(position).setUserRemarks("");
                }
            }
        };
        holder.settlement_item_remark_et.addTextChangedListener(holder.remarkWatcher);


        // The toggle has no state field of its own. It tells expanded from collapsed by the label
        // text, so the texts set on expand, on collapse and in the reset below must stay in step.
        holder.settlement_item_more_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed label text. A label holding neither string makes the click do nothing.
                String str = holder.settlement_item_more.getText().toString().trim();

                if (str.contains("展开更多")) {
                    //展开
                    holder.settlement_item_more.setText("点击收起");
                    // Expanding swaps the three-item preview for the full list and hides the
                    // preview total and the shop-name row.
                    holder.settlement_item_list.setVisibility(View.VISIBLE);
                    holder.settlement_item_ll.setVisibility(View.GONE);
                    holder.settlement_total_third.setVisibility(View.GONE);
                    holder.settlement_item_shopName_ll.setVisibility(View.GONE);
                } else if (str.contains("点击收起")) {
                    // Collapsing restores the preview and its shop-name row, rewrites the total
                    // from the Settlement, and puts the expand label back.
                    holder.settlement_item_list.setVisibility(View.GONE);
                    holder.settlement_item_ll.setVisibility(View.VISIBLE);
                    holder.settlement_total_third.setVisibility(View.VISIBLE);
                    holder.settlement_total_third.setText("合计: ¥" + settlement.get(position).getShopPriceCount());
                    holder.settlement_item_more.setText("展开更多");
                    holder.settlement_item_shopName_ll.setVisibility(View.VISIBLE);
                }
            }
        });


        // Tapping the time row opens the slot picker for this row.
        holder.settlement_item_time_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is passed along so the dialog's confirm button can update this row's
                // label directly without a rebind.
                showdialog(holder, context, position);
            }
        });
        // Every bind starts in the collapsed state, so a recycled holder that was expanded for
        // another row shows the preview again.
        holder.settlement_item_list.setVisibility(View.GONE);
        holder.settlement_item_ll.setVisibility(View.VISIBLE);
        holder.settlement_item_shopName_ll.setVisibility(View.VISIBLE);
        holder.settlement_item_more.setText("展开更多");
        // More than three items: the first three fill the fixed preview rows, the toggle is shown,
        // and the whole list goes to SubSettlementAdapter. For example, five items preview indexes
        // 0 to 2 and the expanded list shows all five.
        if (entities.size() > 3) {
            // A flag of 1 shows the discount price views and strikes through both the _tv view and
            // the price view. Any other value hides the discount views and leaves only the plain
            // price.
            if (entities.get(0).getIsDiscount() == 1) {

                holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);

                holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                holder.settlement_item_discountPrice_first.setText("" + entities.get(0).getDiscountPrice());
                // The strike flag is added to the view's existing paint flags.
                holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
            } else {
                holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);

                holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
            }
            if (entities.get(1).getIsDiscount() == 1) {

                holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);

                holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
                holder.settlement_item_discountPrice_second.setText("" + entities.get(1).getDiscountPrice());
                holder.settlement_item_Price_tv_second.setPaintFlags(holder.settlement_item_Price_tv_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                holder.settlement_item_Price_second.setPaintFlags(holder.settlement_item_Price_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
            } else {
                holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);

                holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
            }
            if (entities.get(2).getIsDiscount() == 1) {

                holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_third.setVisibility(View.VISIBLE);

                holder.settlement_item_Price_third.setText("" + entities.get(2).getPrice());
                holder.settlement_item_discountPrice_third.setText("" + entities.get(2).getDiscountPrice());
                holder.settlement_item_Price_tv_third.setPaintFlags(holder.settlement_item_Price_tv_third.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                holder.settlement_item_Price_third.setPaintFlags(holder.settlement_item_Price_third.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
            } else {
                holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_third.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_third.setVisibility(View.GONE);

                holder.settlement_item_Price_third.setText("" + entities.get(2).getPrice());
            }


            // With more than three items, all three preview rows and settlement_total_third are
            // made visible, so the total sits under the third row.
            holder.settlement_item_more_ll.setVisibility(View.VISIBLE);
            holder.settlement_item_first.setVisibility(View.VISIBLE);
            holder.settlement_item_second.setVisibility(View.VISIBLE);
            holder.settlement_item_third.setVisibility(View.VISIBLE);
            holder.settlement_total_third.setVisibility(View.VISIBLE);

            holder.settlement_item_name_first.setText(entities.get(0).getName());
            holder.settlement_item_name_second.setText(entities.get(1).getName());
            holder.settlement_item_name_third.setText(entities.get(2).getName());
            // Glide loads each item image asynchronously into the rounded view, using the activity
            // as its host.
            Glide.with(context).load(entities.get(0).getImage()).into(holder.settlement_item_img_first);
            Glide.with(context).load(entities.get(1).getImage()).into(holder.settlement_item_img_second);
            Glide.with(context).load(entities.get(2).getImage()).into(holder.settlement_item_img_third);
            holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
            holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
            holder.settlement_item_Price_third.setText("" + entities.get(2).getPrice());
            holder.settlement_item_num_first.setText("" + entities.get(0).getNum());
            holder.settlement_item_num_second.setText("" + entities.get(1).getNum());
            holder.settlement_item_num_third.setText("" + entities.get(2).getNum());

            // Row total from getShopPriceCount, shown after the "合计: ¥" prefix. The same text is
            // rewritten when the list is collapsed.
            holder.settlement_total_third.setText("合计: ¥" + settlement.get(position).getShopPriceCount());

            holder.settlement_item_shopName.setText(settlement.get(position).getStore().getShopName());


            // A new SubSettlementAdapter is built on every bind from the whole entities list,
            // together with the row total and the store name.
            SubSettlementAdapter subSettlementAdapter = new SubSettlementAdapter(entities, context, settlement.get(position).getShopPriceCount(), settlement.get(position).getStore().getShopName());

            holder.settlement_item_list.setAdapter(subSettlementAdapter);


        } else {
            // Three or fewer items fit in the preview rows, so the expand toggle is hidden. The
            // item count picks which one of the three total views is shown.
            holder.settlement_item_more_ll.setVisibility(View.GONE);
            holder.settlement_item_shopName.setText(settlement.get(position).getStore().getShopName());
            // An empty item list matches none of the size branches, so the preview rows and totals
            // stay as the previous binding left them.
            if (entities.size() == 1) {
                //判断是否有限时抢购
                if (entities.get(0).getIsDiscount() != null && entities.get(0).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText("" + entities.get(0).getDiscountPrice());
                    holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                }


                // One item: only the first preview row and settlement_total_first are visible, and
                // the other two rows and totals are hidden.
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.GONE);
                holder.settlement_item_third.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.GONE);
                holder.settlement_total_first.setVisibility(View.VISIBLE);
                holder.settlement_total_third.setVisibility(View.GONE);

                holder.settlement_item_name_first.setText(entities.get(0).getName());
                holder.settlement_item_num_first.setText("" + entities.get(0).getNum());
                Glide.with(context).load(entities.get(0).getImage()).into(holder.settlement_item_img_first);

                holder.settlement_total_first.setText("合计: ¥" + settlement.get(position).getShopPriceCount());


            } else if (entities.size() == 2) {
                //判断是否有限时抢购
                if (entities.get(0).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText("" + entities.get(0).getDiscountPrice());
                    holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                }

                if (entities.get(1).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
                    holder.settlement_item_discountPrice_second.setText("" + entities.get(1).getDiscountPrice());
                    holder.settlement_item_Price_tv_second.setPaintFlags(holder.settlement_item_Price_tv_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_second.setPaintFlags(holder.settlement_item_Price_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);

                    holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
                }
                // Two items: the first two rows and settlement_total_second are visible, and the
                // third row and the other totals are hidden.
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.VISIBLE);
                holder.settlement_item_third.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.VISIBLE);
                holder.settlement_total_first.setVisibility(View.GONE);
                holder.settlement_total_third.setVisibility(View.GONE);

                holder.settlement_item_name_first.setText(entities.get(0).getName());
                holder.settlement_item_num_first.setText("" + entities.get(0).getNum());
                Glide.with(context).load(entities.get(0).getImage()).into(holder.settlement_item_img_first);
                holder.settlement_item_name_second.setText(entities.get(1).getName());
                holder.settlement_item_num_second.setText("" + entities.get(1).getNum());
                Glide.with(context).load(entities.get(1).getImage()).into(holder.settlement_item_img_second);

                holder.settlement_total_second.setText("合计: ¥" + settlement.get(position).getShopPriceCount());

            } else if (entities.size() == 3) {
                //判断是否有限时抢购
                if (entities.get(0).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText("" + entities.get(0).getDiscountPrice());
                    holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);

                    holder.settlement_item_Price_first.setText("" + entities.get(0).getPrice());
                }

                if (entities.get(1).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
                    holder.settlement_item_discountPrice_second.setText("" + entities.get(1).getDiscountPrice());
                    holder.settlement_item_Price_tv_second.setPaintFlags(holder.settlement_item_Price_tv_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_second.setPaintFlags(holder.settlement_item_Price_second.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);

                    holder.settlement_item_Price_second.setText("" + entities.get(1).getPrice());
                }

                if (entities.get(2).getIsDiscount() == 1) {

                    holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_third.setVisibility(View.VISIBLE);

                    holder.settlement_item_Price_third.setText("" + entities.get(2).getPrice());
                    holder.settlement_item_discountPrice_third.setText("" + entities.get(2).getDiscountPrice());
                    holder.settlement_item_Price_tv_third.setPaintFlags(holder.settlement_item_Price_tv_third.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                    holder.settlement_item_Price_third.setPaintFlags(holder.settlement_item_Price_third.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//贯穿线
                } else {
                    holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_third.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_third.setVisibility(View.GONE);

                    holder.settlement_item_Price_third.setText("" + entities.get(2).getPrice());
                }
                // Three items use the same rows and total view as the more-than-three branch, but
                // without the toggle or the expanded list.
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.VISIBLE);
                holder.settlement_item_third.setVisibility(View.VISIBLE);
                holder.settlement_total_third.setVisibility(View.VISIBLE);
                holder.settlement_total_first.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.GONE);
                holder.settlement_item_name_first.setText(entities.get(0).getName());
                holder.settlement_item_num_first.setText("" + entities.get(0).getNum());
                Glide.with(context).load(entities.get(0).getImage()).into(holder.settlement_item_img_first);
                holder.settlement_item_name_second.setText(entities.get(1).getName());
                holder.settlement_item_num_second.setText("" + entities.get(1).getNum());
                Glide.with(context).load(entities.get(1).getImage()).into(holder.settlement_item_img_second);
                holder.settlement_item_name_third.setText(entities.get(2).getName());
                holder.settlement_item_num_third.setText("" + entities.get(2).getNum());
                Glide.with(context).load(entities.get(2).getImage()).into(holder.settlement_item_img_third);

                holder.settlement_total_third.setText("合计: ¥" + settlement.get(position).getShopPriceCount());
            }


        }
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so the list passed to the constructor must not be null.
        return settlement.size();
    }

    /**
     * Holds the views of one settlement_item row, looked up once. The adapter rebinds them for
     * whichever position the holder is reused at.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView settlement_total_first, settlement_total_second, settlement_total_third, settlement_item_name, settlement_item_time;
        public ScrollListView settlement_item_list;
        public RoundImgView settlement_item_img_first, settlement_item_img_second, settlement_item_img_third;
        public TextView settlement_item_name_first, settlement_item_name_second, settlement_item_name_third, settlement_item_Price_first, settlement_item_Price_second, settlement_item_Price_third, settlement_item_num_first, settlement_item_num_second, settlement_item_num_third;
        public LinearLayout settlement_item_first, settlement_item_second, settlement_item_third, settlement_item_ll, settlement_item_more_ll, settlement_item_shopName_ll, settlement_item_time_ll;
        public TextView settlement_item_more;
        public View item_line;
        public TextView item_text;
        public TextView settlement_item_shopName;
        public EditText settlement_item_remark_et;
        public TextView settlement_item_Price_tv_third;
        public TextView settlement_item_discountPrice_third;
        public TextView settlement_item_discountPrice_tv_third;
        public TextView settlement_item_discountPrice_tv_second;
        public TextView settlement_item_discountPrice_second;
        public TextView settlement_item_Price_tv_second;
        public TextView settlement_item_discountPrice_tv_first;
        public TextView settlement_item_discountPrice_first;
        public TextView settlement_item_Price_tv_first;
        public EditText settlement_item_phone;
        /**
         * Kept on the holder so that the next bind can remove exactly the watcher it attached last
         * time.
         */
        public TextWatcher phoneWatcher, remarkWatcher;

        /**
         * Each lookup finds an id in settlement_item and casts it. The cast types must match that
         * layout, or this constructor throws ClassCastException.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            settlement_total_first = (TextView) itemView.findViewById(R.id.settlement_total_first);
            settlement_total_second = (TextView) itemView.findViewById(R.id.settlement_total_second);
            settlement_total_third = (TextView) itemView.findViewById(R.id.settlement_total_third);
            settlement_item_name = (TextView) itemView.findViewById(R.id.settlement_item_name);
            settlement_item_time = (TextView) itemView.findViewById(R.id.settlement_item_time);
            // Hosts the expanded full item list. It gets an adapter only in the more-than-three
            // branch.
            settlement_item_list = (ScrollListView) itemView.findViewById(R.id.settlement_item_list);

            settlement_item_img_first = (RoundImgView) itemView.findViewById(R.id.settlement_item_img_first);
            settlement_item_name_first = (TextView) itemView.findViewById(R.id.settlement_item_name_first);
            settlement_item_Price_first = (TextView) itemView.findViewById(R.id.settlement_item_Price_first);
            settlement_item_num_first = (TextView) itemView.findViewById(R.id.settlement_item_num_first);
            settlement_item_first = (LinearLayout) itemView.findViewById(R.id.settlement_item_first);

            settlement_item_img_second = (RoundImgView) itemView.findViewById(R.id.settlement_item_img_second);
            settlement_item_name_second = (TextView) itemView.findViewById(R.id.settlement_item_name_second);
            settlement_item_Price_second = (TextView) itemView.findViewById(R.id.settlement_item_Price_second);
            settlement_item_num_second = (TextView) itemView.findViewById(R.id.settlement_item_num_second);
            settlement_item_second = (LinearLayout) itemView.findViewById(R.id.settlement_item_second);

            settlement_item_img_third = (RoundImgView) itemView.findViewById(R.id.settlement_item_img_third);
            settlement_item_name_third = (TextView) itemView.findViewById(R.id.settlement_item_name_third);
            settlement_item_Price_third = (TextView) itemView.findViewById(R.id.settlement_item_Price_third);
            settlement_item_num_third = (TextView) itemView.findViewById(R.id.settlement_item_num_third);
            settlement_item_third = (LinearLayout) itemView.findViewById(R.id.settlement_item_third);
            settlement_item_ll = (LinearLayout) itemView.findViewById(R.id.settlement_item_ll);
            settlement_item_more = (TextView) itemView.findViewById(R.id.settlement_item_more);
            settlement_item_more_ll = (LinearLayout) itemView.findViewById(R.id.settlement_item_more_ll);
            item_line = itemView.findViewById(R.id.item_line);
            item_text = (TextView) itemView.findViewById(R.id.item_text);
            settlement_item_shopName = (TextView) itemView.findViewById(R.id.settlement_item_shopName);
            settlement_item_remark_et = (EditText) itemView.findViewById(R.id.settlement_item_remark_et);
            settlement_item_shopName_ll = (LinearLayout) itemView.findViewById(R.id.settlement_item_shopName_ll);
            settlement_item_time_ll = (LinearLayout) itemView.findViewById(R.id.settlement_item_time_ll);

            settlement_item_Price_tv_third = (TextView) itemView.findViewById(R.id.settlement_item_Price_tv_third);
            settlement_item_discountPrice_third = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_third);
            settlement_item_discountPrice_tv_third = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_tv_third);

            settlement_item_discountPrice_tv_second = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_tv_second);
            settlement_item_discountPrice_second = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_second);
            settlement_item_Price_tv_second = (TextView) itemView.findViewById(R.id.settlement_item_Price_tv_second);

            settlement_item_discountPrice_tv_first = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_tv_first);
            settlement_item_discountPrice_first = (TextView) itemView.findViewById(R.id.settlement_item_discountPrice_first);
            settlement_item_Price_tv_first = (TextView) itemView.findViewById(R.id.settlement_item_Price_tv_first);

            // The phone field, which receives the Settlement's phone on bind and writes edits back
            // through phoneWatcher.
            settlement_item_phone = (EditText) itemView.findViewById(R.id.settlement_item_phone);
        }
    }
}
