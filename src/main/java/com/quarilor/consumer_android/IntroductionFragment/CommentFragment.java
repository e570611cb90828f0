/*
 * Shows a shop's average rating and its customer comments in a pull-to-refresh list inside a
 * fragment. The caller passes the first batch of comments as JSON, along with the shop's average
 * mark, name, id, a phone value and the total comment count. These values are also copied into the
 * arguments bundle, so an instance the system rebuilds can restore them in onCreateView. initView
 * turns the JSON into Comment objects in a list whose slot 0 holds null for a header, and
 * CommentAdapter draws that slot as the rating header and every later slot as a comment row.
 * Refresh resets to page 1 and load-more moves to the next page; both go through initData, which
 * posts a paged request and appends the parsed results on the UI thread.
 */
package com.quarilor.consumer_android.IntroductionFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Activity.ImageViewActivity;
import com.quarilor.consumer_android.Custom.TagAdapter;
import com.quarilor.consumer_android.Custom.FlowLayout;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Custom.TagFlowLayout;
import com.quarilor.consumer_android.Entity.Comment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyLog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentFragment extends ImmersionFragment {
    private SmartRefreshLayout home_RefreshLayout;
    private RecyclerView comment_list;
    /**
     * Shared by reference with CommentAdapter, so entries appended here appear in the list once
     * the adapter is notified. Index 0 holds null as the header slot, and real comments start at
     * index 1.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * First page of comments, as given to the constructor or restored from the arguments. Only
     * initView reads it; pages fetched by initData are parsed from their own local array and are
     * not stored here.
     */
    private JSONArray orderCommentList;
    /**
     * Page number sent by initData, counted from 1. Refresh resets it to 1 and each load-more
     * raises it by one.
     */
    private int pageNum = 1;
    private CommentAdapter commentAdapter;
    /**
     * Shop's average mark, shown in the header both as text and as partial stars, e.g. 4.3.
     */
    private double giveMark;
    private String shopName;
    private String shopId;
    private String phone;
    private ImageView placeholder_network;
    /**
     * Total number of comments from the caller. Zero makes initView show the placeholder image
     * instead of the list.
     */
    private long commentCount;

    /**
     * Used by the system when it rebuilds the fragment; the values then come from the arguments.
     */
    public CommentFragment() {
    }

    /**
     * Precondition: orderCommentList must be non-null, because its toString() result is stored.
     * Each value is kept both in a field, for immediate use, and in the arguments bundle, so an
     * instance rebuilt through the empty constructor can read them back.
     */
    public CommentFragment(JSONArray orderCommentList, double giveMark, String shopName, String shopId, String phone, long commentCount) {
        this.orderCommentList = orderCommentList;
        this.giveMark = giveMark;
        this.shopName = shopName;
        this.shopId = shopId;
        this.phone = phone;
        this.commentCount = commentCount;
        Bundle args = new Bundle();
        args.putString("orderCommentList", orderCommentList.toString());
        args.putDouble("giveMark", giveMark);
        args.putString("shopName", shopName);
        args.putString("shopId", shopId);
        args.putString("phone", phone);
        args.putLong("commentCount", commentCount);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null list means the empty constructor was used, so every field is reloaded from the
        // arguments. If the stored JSON string does not parse, the error is only printed and the
        // list stays null.
        if (orderCommentList == null) {
            Bundle args = getArguments();
            try {
                orderCommentList = new JSONArray(args.getString("orderCommentList"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            giveMark = args.getDouble("giveMark");
            shopName = args.getString("shopName");
            shopId = args.getString("shopId");
            phone = args.getString("phone");
            commentCount = args.getLong("commentCount");
        }
        View inflate = inflater.inflate(R.layout.fragment_comment, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * Wires the refresh controls, chooses between the placeholder and the list, parses the initial
     * JSON page into comments and attaches the adapter. The null header slot must be added before
     * the parsed comments.
     */
    private void initView(View inflate) {
        home_RefreshLayout = (SmartRefreshLayout) inflate.findViewById(R.id.home_RefreshLayout);
        comment_list = (RecyclerView) inflate.findViewById(R.id.comment_list);
        placeholder_network = (ImageView) inflate.findViewById(R.id.placeholder_network);
        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                MyLog.e("刷新");
                // Refresh rebuilds from page 1. The shared list is emptied and its null header
                // slot re-added before initData appends the fresh page, so the header stays at
                // index 0.
                pageNum = 1;
                comments.clear();
                // keep the header row at position 0
                comments.add(0,null);
                if(commentAdapter!=null){
                    commentAdapter.notifyDataSetChanged();
                }
                initData();
                // Closes the refresh header at once; the request started by initData finishes
                // later and updates the list by itself.
                home_RefreshLayout.closeHeaderOrFooter();
            }
        });

        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                MyLog.e("加载");
                // Moves to the next page, e.g. from 1 to 2. initData then appends that page after
                // the rows already shown.
                pageNum = ++pageNum;
                initData();
                home_RefreshLayout.closeHeaderOrFooter();
            }
        });

        // Sets the header and footer views the refresh layout shows while pulling down and pulling
        // up.
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // placeholder for the header row
        comments.add(0,null);

        // A zero total hides the list and shows the placeholder image. The JSON is still parsed
        // and the adapter is still attached.
        if (commentCount==0){
            placeholder_network.setVisibility(View.VISIBLE);
            comment_list.setVisibility(View.GONE);
        }else {
            placeholder_network.setVisibility(View.GONE);
            comment_list.setVisibility(View.VISIBLE);
        }

        try {
            // Each entry must provide comment, an int giveMark, a long createTime, the arrays
            // imageList and shopCommentList, commodityName, commentImage and commentName. A
            // missing key or a wrong type throws JSONException, which ends the whole loop.
            for (int i = 0; i < orderCommentList.length(); i++) {
                Comment comment = new Comment();
                comment.setComment(orderCommentList.getJSONObject(i).getString("comment"));
                comment.setGiveMark(orderCommentList.getJSONObject(i).getInt("giveMark"));
                comment.setTime(orderCommentList.getJSONObject(i).getLong("createTime"));
                ArrayList<String> imageList = new ArrayList<>();
                for (int j = 0; j < orderCommentList.getJSONObject(i).getJSONArray("imageList").length(); j++) {
                    imageList.add(orderCommentList.getJSONObject(i).getJSONArray("imageList").getString(j));
                }
                ArrayList<String> shopComment = new ArrayList<>();

                // Only the comment string of each shop reply object is kept; an empty reply array
                // leaves shopComment empty.
                if (orderCommentList.getJSONObject(i).getJSONArray("shopCommentList").length() > 0) {
                    for (int j = 0; j < orderCommentList.getJSONObject(i).getJSONArray("shopCommentList").length(); j++) {
                        shopComment.add(orderCommentList.getJSONObject(i).getJSONArray("shopCommentList").getJSONObject(j).getString("comment"));
                    }
                }
                // commodityName is split on commas into tags, e.g. "Tea,Cake" gives two tags, Tea
                // and Cake. A name without commas gives a single tag.
                String[] split = orderCommentList.getJSONObject(i).getString("commodityName").split(",");
                comment.setImageList(imageList);
                comment.setShopComment(shopComment);
                comment.setName(split);
                comment.setImage(orderCommentList.getJSONObject(i).getString("commentImage"));
                comment.setCommentName(orderCommentList.getJSONObject(i).getString("commentName"));
                comments.add(comment);
            }

            // Reached only if every entry parsed. Otherwise the catch leaves commentAdapter null,
            // which the refresh handler and initData check before notifying it.
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
            comment_list.setLayoutManager(linearLayoutManager);
            // The adapter receives the same list object, not a copy, so later appends by initData
            // are what it displays.
            commentAdapter = new CommentAdapter(getActivity(), comments,shopName,giveMark);
            comment_list.setAdapter(commentAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of comments for this shop and appends them to the shared list. It never
     * clears the list, so a caller that needs a fresh list must clear it first, as onRefresh does.
     */
    private void initData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("id", shopId);
        hashMap.put("pageNum", String.valueOf(pageNum));
        // The page size is fixed at five; pageNum selects which page is requested.
        hashMap.put("pageSize", "5");
        NetworkUtils.sendPost("https://api.shop-service.example/taxiApp/store/getEvaluateShop", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    try {
                        // The code and data.orderCommentList are both read before the UI step. A
                        // response missing either one throws here, is caught below, and adds
                        // nothing.
                        int code = data.getInt("code");
                        JSONArray orderCommentList = data.getJSONObject("data").getJSONArray("orderCommentList");
                        // A fragment that is no longer attached has no activity, so the response
                        // is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // The shared list and the adapter are changed only inside this runnable,
                        // which runs on the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a response code of 1 adds comments; any other code leaves
                                // the list unchanged.
                                if (code == 1) {
                                    for (int i = 0; i < orderCommentList.length(); i++) {
                                        // The try is inside the loop, so a malformed entry is
                                        // skipped while the rest of the page is still added. In
                                        // initView, by contrast, one bad entry stops all parsing.
                                        try {
                                            Comment comment = new Comment();
                                            comment.setComment(orderCommentList.getJSONObject(i).getString("comment"));
                                            comment.setGiveMark(orderCommentList.getJSONObject(i).getInt("giveMark"));
                                            comment.setTime(orderCommentList.getJSONObject(i).getLong("createTime"));
                                            ArrayList<String> imageList = new ArrayList<>();
                                            for (int j = 0; j < orderCommentList.getJSONObject(i).getJSONArray("imageList").length(); j++) {
                                                imageList.add(orderCommentList.getJSONObject(i).getJSONArray("imageList").getString(j));
                                            }
                                            ArrayList<String> shopComment = new ArrayList<>();

                                            for (int j = 0; j < orderCommentList.getJSONObject(i).getJSONArray("shopCommentList").length(); j++) {
                                                shopComment.add(orderCommentList.getJSONObject(i).getJSONArray("shopCommentList").getJSONObject(j).getString("comment"));
                                            }

                                            String[] split = orderCommentList.getJSONObject(i).getString("commodityName").split(",");
                                            comment.setImageList(imageList);
                                            comment.setShopComment(shopComment);
                                            comment.setName(split);
                                            comment.setImage(orderCommentList.getJSONObject(i).getString("commentImage"));
                                            comment.setCommentName(orderCommentList.getJSONObject(i).getString("commentName"));
                                            comments.add(comment);
                                            // notifyDataSetChanged runs after each appended entry.
                                            // commentAdapter is null if initView never attached
                                            // one.
                                            if(commentAdapter!=null){
                                                commentAdapter.notifyDataSetChanged();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The failure is only logged; pageNum keeps its raised value, and the list is left
                // as it was.
                super.onError(error);
                Log.e("TAG", "onError: " + error);
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // Sets dark status-bar text over a white status bar for this fragment.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ImmersionBar state that initImmersionBar set up for this fragment.
        ImmersionBar.with(this).destroy();
    }

    /**
     * Two kinds of row: position 0 is the rating header, built from shopName and giveMark, and
     * every other position is the comment at that index of the shared list.
     */
    public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
        public Context context;
        public ArrayList<Comment> comments;
        /**
         * View type codes returned by getItemViewType; RecyclerView passes them back to
         * onCreateViewHolder.
         */
        private int VIEW_HEADER = 0;
        private int VIEW_ITEM = -1;
        private String shopName;
        /**
         * Replaced on every bind of a comment row, so it holds only the tag adapter of the most
         * recently bound row.
         */
        private TagAdapter<String> tagAdapter;
        private double giveMark;

        public CommentAdapter(FragmentActivity activity, ArrayList<Comment> comments,String shopName,double giveMark) {
            this.context = activity;
            this.comments = comments;
            this.shopName = shopName;
            this.giveMark = giveMark;
        }


        @Override
        public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The second argument is the view type, not a position. Passing it back through
            // getItemViewType still maps 0 to the header layout and -1 to the item layout, because
            // only the value 0 yields VIEW_HEADER.
            if (getItemViewType(i) == VIEW_HEADER) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_list_head, viewGroup, false);
                ViewHolder vh = new ViewHolder(view);
                return vh;
            } else if (getItemViewType(i) == VIEW_ITEM) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false);
                ViewHolder vh = new ViewHolder(view);
                return vh;
            }
            // Not reached with the two view types that getItemViewType returns.
            return null;
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_HEADER;
            return VIEW_ITEM;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            if (getItemViewType(i) == VIEW_ITEM) {
                // createTime is read as epoch milliseconds and formatted in the device's default
                // time zone, e.g. 0 prints as 1970-01-01 00:00:00 under UTC.
                Date date = new Date(comments.get(i).getTime());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                viewHolder.comment_item_time.setText(simpleDateFormat.format(date));
                viewHolder.comment_user_comment.setText(comments.get(i).getComment());
                Glide.with(context).load(comments.get(i).getImage()).into(viewHolder.comment_item_circle);
                viewHolder.comment_item_username.setText(comments.get(i).getCommentName());

                // The comment's whole-number mark decides how many small stars are filled.
                int giveMark = comments.get(i).getGiveMark();
                initsmallstar(viewHolder, giveMark);
                viewHolder.comment_item_imgs.setVisibility(View.VISIBLE);

                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                viewHolder.comment_item_imgs.setLayoutManager(linearLayoutManager);

                // New nested adapters are built on every bind: one for the horizontal row of image
                // URLs, and one for the vertical list of shop replies.
                CommentItemAdapter commentItemAdapter = new CommentItemAdapter(comments.get(i).getImageList(),context);
                viewHolder.comment_item_imgs.setAdapter(commentItemAdapter);

                LinearLayoutManager linearLayoutManager2=new LinearLayoutManager(getActivity());
                viewHolder.comment_item_comments.setLayoutManager(linearLayoutManager2);
                CommentItemComment commentItemComment = new CommentItemComment(comments.get(i).getShopComment(),context,shopName);
                viewHolder.comment_item_comments.setAdapter(commentItemComment);
                LayoutInflater mInflater = LayoutInflater.from(context);
                String[] name = comments.get(i).getName();

                // Each product name becomes a tag view inflated from comment_tv into the row's
                // flow layout, using the same array the adapter was built with.
                tagAdapter = new TagAdapter<String>(name) {
                    private TextView search_tv;

                    @Override
                    public View getView(FlowLayout parent, int position, String historySearch) {
                        search_tv = (TextView) mInflater.inflate(R.layout.comment_tv, viewHolder.comment_item_Tagflowlayout, false);
                        search_tv.setText(name[position]);
                        return search_tv;
                    }
                };

                viewHolder.comment_item_Tagflowlayout.setAdapter(tagAdapter);

            } else if (getItemViewType(i) == VIEW_HEADER) {
                // The header shows the average as Java prints a double, e.g. 4.5 as "4.5" and 4 as
                // "4.0".
                viewHolder.comment_grade.setText(String.valueOf(giveMark));
                initstar(viewHolder, String.valueOf(giveMark));
            }
        }

        /**
         * Marks 1 to 5 fill that many stars and blank the rest, e.g. 3 fills the first three and
         * blanks the fourth and fifth. Any other value sets none of the five images.
         */
        private void initsmallstar(ViewHolder viewHolder, int giveMark) {
            if (giveMark == 1) {
                viewHolder.comment_item_first.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_second.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_third.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_fourth.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_fifth.setImageResource(R.drawable.hint_grade_img);
            } else if (giveMark == 2) {
                viewHolder.comment_item_first.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_second.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_third.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_fourth.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_fifth.setImageResource(R.drawable.hint_grade_img);
            } else if (giveMark == 3) {
                viewHolder.comment_item_first.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_second.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_third.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_fourth.setImageResource(R.drawable.hint_grade_img);
                viewHolder.comment_item_fifth.setImageResource(R.drawable.hint_grade_img);

            } else if (giveMark == 4) {
                viewHolder.comment_item_first.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_second.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_third.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_fourth.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_fifth.setImageResource(R.drawable.hint_grade_img);

            } else if (giveMark == 5) {
                viewHolder.comment_item_first.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_second.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_third.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_fourth.setImageResource(R.drawable.grade_img);
                viewHolder.comment_item_fifth.setImageResource(R.drawable.grade_img);
            }
        }

        /**
         * Splits the decimal text of the average at the dot. The whole part decides how many big
         * stars are full, the fraction picks the image of the next star, and the stars after it
         * are blank. Example: 3.7 gives "3.7", which splits to "3" and "7", so stars one to three
         * are full, the fourth gets star_tenth_seven and the fifth is blank.
         */
        private void initstar(ViewHolder viewHolder, String giveMark) {
            Log.e("TAG", "initstar: " + giveMark);
            String[] split = giveMark.split("\\.");
            // A whole part outside 1 to 5 changes no star. A fraction with more than one digit,
            // e.g. "25" from 4.25, matches none of the 0 to 9 branches, so that partial star keeps
            // its previous image.
            if (split[0].equals("1")) {
                Log.e("TAG", "initstar2: " + split[0]);
                viewHolder.comment_grade_first.setImageResource(R.drawable.big_grade_img);
                if (Integer.parseInt(split[1]) == 0) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.hint_grade_img_big);
                } else if (Integer.parseInt(split[1]) == 1) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth);
                } else if (Integer.parseInt(split[1]) == 2) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_two);
                } else if (Integer.parseInt(split[1]) == 3) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_three);
                } else if (Integer.parseInt(split[1]) == 4) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_four);
                } else if (Integer.parseInt(split[1]) == 5) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.half_big_grade_img);
                } else if (Integer.parseInt(split[1]) == 6) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_six);
                } else if (Integer.parseInt(split[1]) == 7) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_seven);
                } else if (Integer.parseInt(split[1]) == 8) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_eight);
                } else if (Integer.parseInt(split[1]) == 9) {
                    viewHolder.comment_grade_second.setImageResource(R.drawable.star_tenth_night);
                }
                viewHolder.comment_grade_third.setImageResource(R.drawable.hint_grade_img_big);
                viewHolder.comment_grade_fourth.setImageResource(R.drawable.hint_grade_img_big);
                viewHolder.comment_grade_fifth.setImageResource(R.drawable.hint_grade_img_big);

            } else if (split[0].equals("2")) {
                viewHolder.comment_grade_first.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_second.setImageResource(R.drawable.big_grade_img);
                if (Integer.parseInt(split[1]) == 0) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.hint_grade_img_big);
                } else if (Integer.parseInt(split[1]) == 1) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth);
                } else if (Integer.parseInt(split[1]) == 2) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_two);
                } else if (Integer.parseInt(split[1]) == 3) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_three);
                } else if (Integer.parseInt(split[1]) == 4) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_four);
                } else if (Integer.parseInt(split[1]) == 5) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.half_big_grade_img);
                } else if (Integer.parseInt(split[1]) == 6) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_six);
                } else if (Integer.parseInt(split[1]) == 7) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_seven);
                } else if (Integer.parseInt(split[1]) == 8) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_eight);
                } else if (Integer.parseInt(split[1]) == 9) {
                    viewHolder.comment_grade_third.setImageResource(R.drawable.star_tenth_night);
                }
                viewHolder.comment_grade_fourth.setImageResource(R.drawable.hint_grade_img_big);
                viewHolder.comment_grade_fifth.setImageResource(R.drawable.hint_grade_img_big);

            } else if (split[0].equals("3")) {
                viewHolder.comment_grade_first.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_second.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_third.setImageResource(R.drawable.big_grade_img);

                if (Integer.parseInt(split[1]) == 0) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.hint_grade_img_big);
                } else if (Integer.parseInt(split[1]) == 1) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth);
                } else if (Integer.parseInt(split[1]) == 2) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_two);
                } else if (Integer.parseInt(split[1]) == 3) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_three);
                } else if (Integer.parseInt(split[1]) == 4) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_four);
                } else if (Integer.parseInt(split[1]) == 5) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.half_big_grade_img);
                } else if (Integer.parseInt(split[1]) == 6) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_six);
                } else if (Integer.parseInt(split[1]) == 7) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_seven);
                } else if (Integer.parseInt(split[1]) == 8) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_eight);
                } else if (Integer.parseInt(split[1]) == 9) {
                    viewHolder.comment_grade_fourth.setImageResource(R.drawable.star_tenth_night);
                }

                viewHolder.comment_grade_fifth.setImageResource(R.drawable.hint_grade_img_big);

            } else if (split[0].equals("4")) {
                viewHolder.comment_grade_first.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_second.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_third.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_fourth.setImageResource(R.drawable.big_grade_img);

                if (Integer.parseInt(split[1]) == 0) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.hint_grade_img_big);
                } else if (Integer.parseInt(split[1]) == 1) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth);
                } else if (Integer.parseInt(split[1]) == 2) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_two);
                } else if (Integer.parseInt(split[1]) == 3) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_three);
                } else if (Integer.parseInt(split[1]) == 4) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_four);
                } else if (Integer.parseInt(split[1]) == 5) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.half_big_grade_img);
                } else if (Integer.parseInt(split[1]) == 6) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_six);
                } else if (Integer.parseInt(split[1]) == 7) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_seven);
                } else if (Integer.parseInt(split[1]) == 8) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_eight);
                } else if (Integer.parseInt(split[1]) == 9) {
                    viewHolder.comment_grade_fifth.setImageResource(R.drawable.star_tenth_night);
                }

            } else if (split[0].equals("5")) {
                viewHolder.comment_grade_first.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_second.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_third.setImageResource(R.drawable.big_grade_img);

                viewHolder.comment_grade_fourth.setImageResource(R.drawable.big_grade_img);
                viewHolder.comment_grade_fifth.setImageResource(R.drawable.big_grade_img);
            }

        }


        @Override
        public int getItemCount() {
            // Includes the header slot, so a shop with no comments still yields one row.
            return comments.size();
        }

        /**
         * One holder type serves both layouts. findViewById returns null for ids that are absent
         * from the inflated layout, so header holders have null item fields and item holders have
         * null grade fields. onBindViewHolder uses only the fields that match the row's type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView comment_item_username;
            public TextView comment_user_comment;
            public TextView comment_item_time;
            public CircleImageView comment_item_circle;
            public ImageView comment_item_first;
            public ImageView comment_item_second;
            public ImageView comment_item_third;
            public ImageView comment_item_fourth;
            public ImageView comment_item_fifth;
            public TagFlowLayout comment_item_Tagflowlayout;
            public RecyclerView comment_item_imgs;
            public RecyclerView comment_item_comments;
            public TextView comment_grade;
            public ImageView comment_grade_first;
            public ImageView comment_grade_second;
            public ImageView comment_grade_third;
            public ImageView comment_grade_fourth;
            public ImageView comment_grade_fifth;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                comment_item_username = (TextView) itemView.findViewById(R.id.comment_item_username);
                comment_user_comment = (TextView) itemView.findViewById(R.id.comment_user_comment);
                comment_item_time = (TextView) itemView.findViewById(R.id.comment_item_time);
                comment_item_circle = (CircleImageView) itemView.findViewById(R.id.comment_item_circle);
                comment_item_first = (ImageView) itemView.findViewById(R.id.comment_item_first);
                comment_item_second = (ImageView) itemView.findViewById(R.id.comment_item_second);
                comment_item_third = (ImageView) itemView.findViewById(R.id.comment_item_third);
                comment_item_fourth = (ImageView) itemView.findViewById(R.id.comment_item_fourth);
                comment_item_fifth = (ImageView) itemView.findViewById(R.id.comment_item_fifth);
                comment_item_Tagflowlayout = (TagFlowLayout) itemView.findViewById(R.id.comment_item_Tagflowlayout);
                comment_item_imgs = (RecyclerView) itemView.findViewById(R.id.comment_item_imgs);
                comment_item_comments = (RecyclerView) itemView.findViewById(R.id.comment_item_comments);
                comment_grade = (TextView) itemView.findViewById(R.id.comment_grade);
                comment_grade_first = (ImageView) itemView.findViewById(R.id.comment_grade_first);
                comment_grade_second = (ImageView) itemView.findViewById(R.id.comment_grade_second);
                comment_grade_third = (ImageView) itemView.findViewById(R.id.comment_grade_third);
                comment_grade_fourth = (ImageView) itemView.findViewById(R.id.comment_grade_fourth);
                comment_grade_fifth = (ImageView) itemView.findViewById(R.id.comment_grade_fifth);
            }
        }

    }

    /**
     * Shows a comment's image URLs in a horizontal row, with each image opening a full viewer when
     * tapped.
     */
    public class CommentItemAdapter extends RecyclerView.Adapter<CommentItemAdapter.ViewHolder>{
        public ArrayList<String> list;
        public Context context;

        public CommentItemAdapter(ArrayList<String> list, Context context) {
            this.list=list;
            this.context=context;
        }

        @Override
        public CommentItemAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_img_item,viewGroup,false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Glide loads each URL asynchronously into the rounded image view.
            Glide.with(context).load(list.get(i)).into(viewHolder.comment_img_item_img);
            viewHolder.comment_img_item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(CommentItemAdapter.this.context, ImageViewActivity.class);
                    intent1.putExtra("list", list);
                    // i is the bound position, e.g. tapping the third image sends index 2 along
                    // with the whole URL list.
                    intent1.putExtra("index", i);
                    // Calls the enclosing fragment's startActivity, since this adapter is an inner
                    // class.
                    startActivity(intent1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
        public class ViewHolder extends RecyclerView.ViewHolder{
            public RoundImgView comment_img_item_img;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                comment_img_item_img = (RoundImgView) itemView.findViewById(R.id.comment_img_item_img);

            }
        }
    }

    /**
     * Lists the shop's replies to one comment, with each row pairing the shop name and one reply
     * text.
     */
    public class CommentItemComment extends RecyclerView.Adapter<CommentItemComment.ViewHolder>{

        public ArrayList<String> list;
        public Context context;
        private String shopName;

        public CommentItemComment(ArrayList<String> shopComment, Context context, String shopName) {
            this.list=shopComment;
            this.context=context;
            this.shopName = shopName;
        }
        @Override
        public CommentItemComment.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_tv_item,viewGroup,false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {

            // The same shop name labels every reply row; the list holds only the reply texts.
            viewHolder.comment_tv_item_name.setText(shopName);
            viewHolder.comment_tv_item_content.setText(list.get(i));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView comment_tv_item_name;
            public LinearLayout comment_tv_item_ll;
            public TextView comment_tv_item_content;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                comment_tv_item_name = (TextView) itemView.findViewById(R.id.comment_tv_item_name);
                comment_tv_item_content = (TextView) itemView.findViewById(R.id.comment_tv_item_content);
                comment_tv_item_ll = (LinearLayout) itemView.findViewById(R.id.comment_tv_item_ll);

            }
        }
    }
}
