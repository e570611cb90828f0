/*
 * Shows one product's detail page for a shop and lets the user change that product's cart
 * quantity, with a bottom dialog for editing the shop's whole cart. initdata reads the product id
 * and shop context from the launching Intent and sends two POSTs: one for the product and one for
 * the cart. Their callbacks fill the views on the UI thread. The page plus/minus buttons, the
 * dialog's adapter callbacks and clearshop each post a cart edit, then rewrite the shared counters
 * from the server totals or from the numbers already shown. Shared state (shopList, delete,
 * mydelete, clearn, lastClick, dialog) is returned to the caller on back with result code 100. An
 * image pager auto-advances every 3 seconds through mHandler and runnable, and a tap on it opens
 * ImageViewActivity.
 */
package com.quarilor.consumer_android.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quarilor.consumer_android.Adapter.GoodsAdapter;
import com.quarilor.consumer_android.Adapter.ShopAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.BizierEvaluator2;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for views on the page and for views inside the dialog
 * built by shop(), so onClick switches over ids from both layouts. It is also the pager's touch
 * listener, which tells a tap from a swipe.
 */
public class GoodsActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener {

    private ImageView back;
    private ViewPager goods_vp;
    private TextView goods_vp_tv;
    private TextView goods_item_price_money;
    private TextView goods_item_name;
    private LinearLayout goods_item_details;
    private TextView goods_item_price;
    private TextView goods_item_residue_num;
    private ImageView goods_item_add;
    /**
     * Its text is the shown quantity of this product in the cart, and the plus/minus handlers
     * parse and rewrite it directly, so it must always hold a plain integer.
     */
    private TextView goods_item_num;
    /**
     * Shown and hidden together with goods_item_subtract, so both are visible only while the shown
     * quantity is above zero.
     */
    private RelativeLayout rl;
    private ImageView goods_item_subtract;
    private ImageView goods_shop_car;
    /**
     * Badge with the cart's total item count. Several handlers test it for empty and then call
     * Integer.parseInt on it, so it must hold either nothing or digits.
     */
    private TextView goods_Shopping_num;
    private RelativeLayout goods_Shopping_Tv;
    /**
     * Holds either "共: ¥" followed by the server's total, or the empty-cart text. shop() copies it
     * into the dialog as it stands.
     */
    private TextView settle_price;
    private LinearLayout goods_Shopping;
    private TextView settle_Btn;
    /**
     * Image URLs from the product response, used by the pager adapter, the "n/N" counter, the
     * auto-advance runnable and the image viewer. Null until the product request succeeds.
     */
    private ArrayList<String> list;
    /**
     * Product name from the response. It is sent with the page's plus/minus cart edits.
     */
    private String name;
    /**
     * The "id" field of the product response, not the Intent extra. It is sent as the commodity
     * parameter and matched against entries of delete.
     */
    private int goodid;
    /**
     * Cart snapshot rebuilt from the server's shoppingList. It stays null until a non-empty list
     * arrives, and it is shared by the dialog adapter, the dialog callbacks and the back result.
     */
    private ArrayList<StoreShop> shopList;
    private ShopAdapter shopAdapter;
    /**
     * The most recently built cart dialog. The close, settle and clear handlers act on whatever
     * this field holds at that moment.
     */
    private Dialog dialog;
    /**
     * Badge inside the cart dialog. It is assigned only when shop() runs, and the dialog callbacks
     * and clearshop write to it.
     */
    private TextView dialog_shopping_num;
    /**
     * Product id from the Intent. It defaults to -1 when the extra is absent and is sent as the id
     * parameter of the product request.
     */
    private int id;
    private String shopId;
    /**
     * When this value is 1, initdata hides the quantity controls and the details block.
     */
    private int shopStatus;
    /**
     * Commodity id of this page's product. Dialog edits compare each cart item against it to keep
     * the page's quantity in step.
     */
    private String commodity;
    /**
     * Passed through unchanged to ConfirmOrderActivity.
     */
    private String businessEndTime;
    private TextView goods_item_brand;
    private TextView goods_item_weight;
    private TextView goods_item_specificat;
    private TextView goods_item_unit;
    private TextView goods_item_discountPrice_money;
    private TextView goods_item_discountPrice;
    private LinearLayout goods_item_discount_ll;
    /**
     * An entry is added each time a product's count drops to zero here, and a successful page plus
     * removes every entry equal to goodid. One subtract response can add the same id twice.
     */
    private ArrayList<String> delete = new ArrayList<>();//本界面删除的商品
    /**
     * Appended to by every cart fetch in initdata and never cleared, so repeated calls to initdata
     * can repeat ids. clearshop copies it into delete.
     */
    private ArrayList<String> mydelete = new ArrayList<>();//购物车中已有的商品
    /**
     * Set to true by clearshop and back to false by a successful page plus. It is put into every
     * back result.
     */
    private boolean clearn=false;//是否执行了清除购物车操作
    /**
     * Read from the "transition" preferences in initdata. It is null when no phone is stored, and
     * it is then left out of the product request only.
     */
    private String phone;//手机号
    private TextView goods_item_monthly_num;
    /**
     * Used as the request code when starting ConfirmOrderActivity for a result, and also as the
     * result code this activity returns on back.
     */
    private final int REQUEST_CODE_100=100;
    /**
     * Result code from ConfirmOrderActivity that onActivityResult passes on to this activity's
     * caller before finishing.
     */
    private final int REQUEST_CODE_200=200;
    /**
     * A second forwarded result code, handled the same way as REQUEST_CODE_200.
     */
    private final int REQUEST_CODE_101=101;
    /**
     * Captured once per initdata call. It changes only when initdata runs again, which happens on
     * create and after subtractions in the dialog.
     */
    private boolean islogin;//是否登录



    /**
     * initView ends by calling initdata, so both network requests are already sent before onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);

        initView();


    }


    /**
     * Binds the page views and registers this activity as their click listener. initdata is called
     * last because its callbacks write into these fields.
     */
    private void initView() {


        back = findViewById(R.id.back);
        goods_vp = findViewById(R.id.goods_vp);
        // The pager gets a click listener and a touch listener. onTouch returns false, so the
        // pager's own swipe handling still runs.
        goods_vp.setOnClickListener(this);
        goods_vp.setOnTouchListener(this);


        goods_vp_tv = findViewById(R.id.goods_vp_tv);
        back.setOnClickListener(this);
        goods_item_name = findViewById(R.id.goods_item_name);
        goods_item_name.setOnClickListener(this);
        goods_item_price_money = findViewById(R.id.goods_item_price_money);
        goods_item_details=findViewById(R.id.goods_item_details);
        goods_item_price_money.setOnClickListener(this);
        goods_item_price = findViewById(R.id.goods_item_price);
        goods_item_price.setOnClickListener(this);
        goods_item_residue_num = findViewById(R.id.goods_item_residue_num);
        goods_item_residue_num.setOnClickListener(this);
        goods_item_add = findViewById(R.id.goods_item_add);
        goods_item_add.setOnClickListener(this);
        goods_item_num = findViewById(R.id.goods_item_num);
        goods_item_num.setOnClickListener(this);
        rl = findViewById(R.id.rl);
        rl.setOnClickListener(this);
        goods_item_subtract = findViewById(R.id.goods_item_subtract);
        goods_item_subtract.setOnClickListener(this);
        goods_shop_car = findViewById(R.id.goods_shop_car);
        goods_shop_car.setOnClickListener(this);
        goods_Shopping_num = findViewById(R.id.goods_Shopping_num);
        goods_Shopping_num.setOnClickListener(this);
        goods_Shopping_Tv = findViewById(R.id.goods_Shopping_Tv);
        goods_Shopping_Tv.setOnClickListener(this);
        settle_price = findViewById(R.id.settle_price);
        settle_price.setOnClickListener(this);
        goods_Shopping = findViewById(R.id.goods_Shopping);
        goods_Shopping.setOnClickListener(this);
        settle_Btn = findViewById(R.id.settle_Btn);
        settle_Btn.setOnClickListener(this);
        goods_item_brand = findViewById(R.id.goods_item_brand);
        goods_item_brand.setOnClickListener(this);
        goods_item_weight = findViewById(R.id.goods_item_weight);
        goods_item_weight.setOnClickListener(this);
        goods_item_specificat = findViewById(R.id.goods_item_specificat);
        goods_item_specificat.setOnClickListener(this);
        goods_item_unit = findViewById(R.id.goods_item_unit);
        goods_item_unit.setOnClickListener(this);
        //商品原价
        goods_item_discountPrice_money = findViewById(R.id.goods_item_discountPrice_money);
        //商品原价数字
        goods_item_discountPrice = findViewById(R.id.goods_item_discountPrice);
        //原价ll
        goods_item_discount_ll = findViewById(R.id.goods_item_discount_ll);
        //月销量
        goods_item_monthly_num = findViewById(R.id.goods_item_monthly_num);

        // Must follow the findViewById calls above, since the response callbacks assume every view
        // field is set.
        initdata();



    }



    /**
     * Reads the Intent extras, applies the shop status, then sends two independent POSTs: the
     * product details and this user's cart for the shop. Their responses can arrive in either
     * order. The dialog's subtract callback calls this method again. Each call re-sends both
     * requests and registers one more page-change listener and auto-advance post once the product
     * loads.
     */
    private void initdata() {
        // Login state means only that a phone string is stored in preferences.
        islogin=islogin();
        Intent intent = getIntent();

        id = intent.getIntExtra("id", -1);

        shopId = intent.getStringExtra("shopId");
        businessEndTime = intent.getStringExtra("businessEndTime");

        // A missing extra gives 0, which keeps all controls visible. Only the value 1 hides them.
        shopStatus = intent.getIntExtra("shopStatus", 0);
        commodity = intent.getStringExtra("commodity");//商品详情id


        //门店是否营业
        if (shopStatus==1){

            goods_item_details.setVisibility(View.GONE);
            //商品加号
            goods_item_add.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);

            //商品减号
            goods_item_subtract.setVisibility(View.GONE);
        }




        // The product request includes phone only when one is stored, so it also works for guests.
        // The id is always sent.
        HashMap<String, String> params = new HashMap<>();
        // Same preferences file and key that islogin() reads.
        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
         phone = sharedPreferences.getString("phone", null);
        if (phone != null) {
            params.put("phone", phone);
        }

        params.put("id",String.valueOf(id));

        // Product request. The reply's data object must hold every field read below, or a
        // JSONException is printed and no view is updated.
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Commodity/findOneById", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response is ignored without any message to the user.
                if(res!=null){
                    try {
                        // The code is read on the callback thread, but the views are only touched
                        // inside runOnUiThread, and only when the code is 1.
                        int code = res.getInt("code");
                        JSONObject data = res.getJSONObject("data");
                        JSONArray imageList = data.getJSONArray("imageList");
                        name = data.getString("name");
                        String unit = data.getString("unit");
                        String brand = data.getString("brand");
                        String specification = data.getString("specification");
                        double price = data.getDouble("price");
                        int isDiscount = data.getInt("isDiscount");
                        double weight = data.getDouble("weight");
                        int num = data.getInt("num");
                        int inventory = data.getInt("inventory");
                        String weightUnit = data.getString("weightUnit");
                        int monthlySales = data.getInt("monthlySales");
                        // goodid comes from the response, so later cart edits use the server's id
                        // even though the request used the Intent's id.
                        goodid = data.getInt("id");

                        // A new list is built for each response, so an earlier adapter keeps its
                        // own list.
                        list = new ArrayList<>();
                        list.clear();
                        for (int i = 0; i < imageList.length(); i++) {
                            list.add(imageList.getString(i));
                        }

                        // Every view write in this callback is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (code == 1) {
                                    goods_item_name.setText(name);

                                    // Writes "剩余" + inventory + unit. The plus handler parses this
                                    // exact text back into the inventory count, so the format must
                                    // not change.
                                    goods_item_residue_num.setText("剩余" + inventory + unit);
                                    //月销量
                                    goods_item_monthly_num.setText("月销"+monthlySales);
                                    // num is this product's current quantity in the cart. Zero
                                    // hides the quantity box and the minus button.
                                    goods_item_num.setText(num + "");
                                    if (num == 0) {
                                        rl.setVisibility(View.GONE);
                                        goods_item_subtract.setVisibility(View.GONE);
                                    }
                                    goods_item_brand.setText(brand);
                                    goods_item_weight.setText(weight+weightUnit);
                                    goods_item_unit.setText(unit);


                                    goods_item_specificat.setText(specification);


                                    // For a discounted item the original price is shown struck
                                    // through in the discount row, and discountPrice goes into the
                                    // main price field.
                                    if (isDiscount==1){
                                        goods_item_discount_ll.setVisibility(View.VISIBLE);
                                        goods_item_discountPrice.setText(price+"");
                                        // run() cannot throw JSONException, so discountPrice is
                                        // read in its own try. If it is missing, the main price
                                        // keeps its previous text.
                                        try {
                                            goods_item_price.setText(data.getDouble("discountPrice")+"");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // setFlags replaces every paint flag with strike-through
                                        // alone, which drops anti-aliasing. That is why
                                        // setAntiAlias(true) is called right after it.
                                        goods_item_discountPrice_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
                                        //抗锯齿显示
                                        goods_item_discountPrice_money.getPaint().setAntiAlias(true);
                                        goods_item_discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰

                                        goods_item_discountPrice.getPaint().setAntiAlias(true);

                                    }else {
                                        goods_item_discount_ll.setVisibility(View.GONE);
                                        goods_item_price.setText(price+"");
                                    }
                                    // GoodsAdapter receives the fresh list of image URLs and
                                    // drives the pager pages.
                                    GoodsAdapter goodsAdapter = new GoodsAdapter(list,GoodsActivity.this);
                                    goods_vp.setAdapter(goodsAdapter);

                                    // The counter is 1-based ("1/N"). The runnable later parses
                                    // the number before "/" to find the current page.
                                    goods_vp_tv.setText("1" + "/" + list.size());
                                    // Starts the 3-second auto-advance once the images are known.
                                    mHandler.postDelayed(runnable, 3000);
                                    goods_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                        @Override
                                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                        }

                                        @Override
                                        public void onPageSelected(int position) {
                                            // Any page change, by hand or by the runnable, cancels
                                            // the pending advance and schedules a new one. A
                                            // manual swipe therefore waits a full 3 seconds.
                                            mHandler.removeCallbacks(runnable);
                                            mHandler.postDelayed(runnable, 3000);
                                            // position is 0-based. For example, position 2 of 5
                                            // shows "3/5".
                                            goods_vp_tv.setText(position + 1 + "/" + list.size());
                                        }

                                        @Override
                                        public void onPageScrollStateChanged(int state) {

                                        }
                                    });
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
                super.onError(error);
                // Failures are only logged, and the page keeps its layout defaults.
                Log.e("TAG", "onError: "+error);
            }
        });


        // Cart request for this shop. Unlike the product request, phone is put even when it is
        // null.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phone );
        parms.put("shopId",String.valueOf(shopId));
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/findShoppingDetail", parms, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if(res!=null){
                    try {
                        int code = res.getInt("code");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Both the parsing and the view updates happen inside the UI
                                // runnable, so any JSONException here is caught by the inner try.
                                if (code==1){
                                    try {
                                        JSONObject data = res.getJSONObject("data");
                                        int shopCount = data.getInt("shopCount");
                                        double shopPriceCount = data.getDouble("shopPriceCount");
                                        JSONArray shoppingList = data.getJSONArray("shoppingList");

                                        // shopList is replaced only for a non-empty list. An empty
                                        // cart leaves it as it was, which is null on first load.
                                        if (shoppingList.length()>0){

                                            shopList = new ArrayList<StoreShop>();
                                            shopList.clear();
                                            for (int i=0;i<shoppingList.length();i++){
                                                StoreShop storeShop = new StoreShop();

                                                storeShop.setName(shoppingList.getJSONObject(i).getString("name"));
                                                storeShop.setPrice(shoppingList.getJSONObject(i).getDouble("price"));
                                                storeShop.setCommodity(shoppingList.getJSONObject(i).getString("commodity"));
                                                storeShop.setImage(shoppingList.getJSONObject(i).getString("image"));
                                                storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                                                storeShop.setIsDiscount(shoppingList.getJSONObject(i).getInt("isDiscount"));
                                                storeShop.setShopId(shoppingList.getJSONObject(i).getString("shopId"));
                                                storeShop.setInventory(shoppingList.getJSONObject(i).getInt("inventory"));
                                                storeShop.setUnit(shoppingList.getJSONObject(i).getString("unit"));
                                                // discountPrice is read as a string and parsed only
                                                // for items whose isDiscount is 1.
                                                if (shoppingList.getJSONObject(i).getInt("isDiscount")==1){
                                                    storeShop.setDiscountPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("discountPrice")));

                                                }


                                                // Records every commodity in the cart at load time.
                                                // clearshop later copies these into delete.
                                                mydelete.add(shoppingList.getJSONObject(i).getString("commodity"));
                                                shopList.add(storeShop);

                                            }


                                        }

                                        // With a zero count, the badge and the total keep their
                                        // layout defaults.
                                        if (shopCount!=0){
                                            // Shows the server's total in the settle text, for
                                            // example "共: ¥25.5".
                                            settle_price.setText("共: ¥" + shopPriceCount);
                                            goods_Shopping_num.setVisibility(View.VISIBLE);
                                            goods_Shopping_num.setText(shopCount+"");

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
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
                super.onError(error);
                Log.e("TAG", "onError: "+error);
            }
        });



    }




    /**
     * 动画点

     */
    public void playAnimation(final int[] position) {
        // Flies a 40x40 red dot from the given window coordinates along a curve to the cart icon,
        // then pulses the icon's scale. The dot is added to the window's decor view and removed
        // when the path animation ends.
        final ImageView mImg=new ImageView(this);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(40,40);
        mImg.setImageResource(R.drawable.red_dot);
        mImg.setLayoutParams(params);
        // Adding the dot to the decor view lets it cross the whole window. Its coordinates come
        // from getLocationInWindow, so they match this parent.
        ViewGroup rootView= (ViewGroup) getWindow().getDecorView();
        rootView.addView(mImg);
        final int[] des=new int[2];
        // des receives the cart icon's top-left corner in window coordinates, which is the end
        // point of the flight.
        goods_shop_car.getLocationInWindow(des);

        Point startPosition = new Point(position[0], position[1]);
        //根据左上角坐标获取终点坐标
        Point endPosition = new Point(des[0], des[1]);
        //设置一个控制点坐标,用于构造贝赛尔曲线
        int pointX = (startPosition.x + endPosition.x) / 2 -100;
        // The control point sits at the horizontal midpoint shifted 100 px left, and 200 px above
        // the start. For a start of (600,1200) and an end of (80,1800) it is ((600+80)/2-100,
        // 1000) = (240, 1000), which bends the path upward.
        int pointY = startPosition.y -200;
        final Point controllPoint = new Point(pointX, pointY);
        // The evaluator, built with the control point, produces each intermediate Point between
        // start and end. The update listener below casts every value to Point.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BizierEvaluator2(controllPoint),new Object[]{startPosition,endPosition});
        //为动画设置加速器
        ObjectAnimator objectAnimatorX=new ObjectAnimator();
        // The cart icon grows from 60% to full size on both axes, and the AccelerateInterpolator
        // makes the growth speed up toward the end.
        objectAnimatorX=ObjectAnimator.ofFloat(goods_shop_car,"scaleX",new float[]{0.6f,1f});
        ObjectAnimator objectAnimatorY=new ObjectAnimator();
        objectAnimatorY=ObjectAnimator.ofFloat(goods_shop_car,"scaleY",new float[]{0.6f,1f});
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet mAnim=new AnimatorSet();
        // The set plays the two scale animators together, after the path animator.
        // setDuration(500) gives every child, including the path, 500 ms.
        mAnim.play(objectAnimatorX).with(objectAnimatorY).after(valueAnimator);
        mAnim.setDuration(500);
        mAnim.start();
        //开始进行动画
        valueAnimator.start();
        //监听动画的每个阶段，改变浏览的坐标
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Moves the dot to each Point on the curve.
                Point point = (Point) animation.getAnimatedValue();
                mImg.setX(point.x);
                mImg.setY(point.y);

            }
        });
        // Removing the dot on end keeps repeated taps from leaving dots behind in the decor view.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ViewGroup rootView= (ViewGroup) getWindow().getDecorView();
                rootView.removeView(mImg);
            }
        });

    }

    /**
     * One debounce timestamp shared by the page plus/minus and the dialog plus/minus. A click
     * within 300 ms of any earlier accepted click is dropped, even if it is on a different button.
     */
    private long lastClick = 0;

    //在onClick中取消连续点击效果 //判断登录
    @Override
    public void onClick(View v) {
        // Handles clicks from the page and from the cart dialog, because shop() registers this
        // activity on the dialog's views as well.
        switch (v.getId()) {
            // Builds the same result as the hardware back key in onKeyDown and finishes with
            // REQUEST_CODE_100.
            case R.id.back:


                    // With a non-empty cart snapshot, the caller receives the cart as Gson JSON
                    // plus the delete list and the clearn flag. Otherwise it receives only clearn.
                    if (shopList != null&&shopList.size()>0) {

                        Gson gson = new Gson();
                        String toJson = gson.toJson(shopList);

                        Intent intent = new Intent();

                        intent.putExtra("shopList", toJson);
                         Log.e("TAG", "onKeyDown1: " + delete.toString()+"------------"+clearn);

                        // Both branches put the same two extras.
                        if (clearn == true) {
                            intent.putExtra("delete", delete);

                            intent.putExtra("clearn",clearn);
                        } else {
                            intent.putExtra("delete", delete);
                            intent.putExtra("clearn",clearn);
                        }
                        setResult(REQUEST_CODE_100, intent);

                        finish();
                    }else{

                        Intent intent = new Intent();
                        Log.e("TAG", "onKeyDown2: "+clearn);
                        intent.putExtra("clearn",clearn);
                        setResult(REQUEST_CODE_100, intent);
                        finish();

                    }

                break;


            case R.id.goods_item_add:
            // A dropped click returns before the login check, so it shows no dialog either.
            if (System.currentTimeMillis() - lastClick <= 300) {
                return;
            }
            lastClick = System.currentTimeMillis();
                // Guests get the login dialog instead of a request.
                if (islogin){

                    // Recovers the inventory from text like "剩余12袋". Stripping "剩余" gives "12袋",
                    // and removing the leading digits gives "袋". Removing "袋" from "12袋" then
                    // leaves "12" for parseLong.
                    String substring = goods_item_residue_num.getText().toString().trim().replace("剩余", "").replaceAll("^\\d+", "");
                    long inventory = Long.parseLong(goods_item_residue_num.getText().toString().trim().replace("剩余", "").replace(substring, ""));



                    // The quantity is read from the shown text, not from the cart snapshot.
                    long num = Long.parseLong(goods_item_num.getText().toString());

                    // The 999 cap is checked before inventory, so at 999 only the "maximum
                    // reached" dialog is shown.
                    if (num==999){

                        MyDialog.dialog_one(this,"已经达到最大值").show();
                        return;
                    }

                    // Refuses the add once the shown quantity reaches the parsed inventory. For
                    // example, quantity 12 with inventory 12 shows "库存不足".
                    if (num >= inventory) {
                        MyDialog.dialog_one(this, "库存不足").show();

                    } else {

                        // Sends the quantity shown before this click, with type 1 for an add. name
                        // and goodid come from the product response.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", name);
                        params.put("commodity", String.valueOf(goodid));
                        params.put("shopId", String.valueOf(shopId));
                        params.put("phone", String.valueOf(phone));
                        params.put("num", goods_item_num.getText().toString().trim());
                        params.put("type", String.valueOf(1));
                        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/ShoppingEdit", params, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if(res!=null){
                                    try {
                                        int code = res.getInt("code");
                                        // data is read before the code is checked. A reply without
                                        // data or shoppingList throws, the exception is printed,
                                        // and nothing is updated.
                                        JSONObject data = res.getJSONObject("data");
                                        String shopPriceCount = data.getString("shopPriceCount");


                                        JSONArray shoppingList = data.getJSONArray("shoppingList");


                                        // Replaces shopList on the callback thread when the
                                        // returned list is non-empty, before the UI runnable runs.
                                        initshoppingList(shoppingList);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (code == 1) {
                                                    // A successful add cancels the cleared state
                                                    // reported to the caller.
                                                    clearn=false;

                                                    // The button's window position is the start point of
                                                    // the flying dot.
                                                    int[] position=new int[2];
                                                    //获取点击按钮的坐标
                                                    v.getLocationInWindow(position);
                                                    playAnimation(position);
                                                    goods_Shopping_num.setVisibility(View.VISIBLE);

                                                    // The counters are increased locally rather than set
                                                    // from the server. A badge of "3" with a quantity of
                                                    // "2" becomes "4" and "3". An empty badge means the
                                                    // first item, so both are set to "1".
                                                    if (!goods_Shopping_num.getText().toString().trim().equals("")) {
                                                        goods_Shopping_num.setText((Integer.parseInt(goods_Shopping_num.getText().toString().trim()) + 1) + "");
                                                        int i = Integer.parseInt(goods_item_num.getText().toString().trim()) + 1;
                                                        goods_item_num.setText(i + "");
                                                    } else {
                                                        goods_Shopping_num.setText("1");
                                                        goods_item_num.setText("1");
                                                    }
                                                     rl.setVisibility(View.VISIBLE);
                                                    goods_item_subtract.setVisibility(View.VISIBLE);
                                                    // The total comes from the server's shopPriceCount
                                                    // string.
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    // Iterates backward so removing an element does not
                                                    // skip the next one. Every entry equal to goodid
                                                    // goes, since the product is back in the cart.
                                                    for (int x = delete.size() - 1; x >= 0; x--) {
                                                        if (String.valueOf(goodid).equals(delete.get(x))) {
                                                            delete.remove(x);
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
                                super.onError(error);
                                Log.e("TAG", "onError: "+error);
                            }
                        });


                    }
                } else {
                   // Offers LoginActivity. islogin stays false on this page until initdata runs
                   // again.
                   dialog_log(this,"当前未登录，请立即登录").show();
                }


                break;

            // Unlike plus, there is no login check, but the button is shown only while the
            // quantity is above zero.
            case R.id.goods_item_subtract:


            if (System.currentTimeMillis() - lastClick <= 300) {
                return;
            }
            lastClick = System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("commodity", String.valueOf(goodid));
                params.put("shopId", String.valueOf(shopId));
                params.put("phone", String.valueOf(phone));
                params.put("num", goods_item_num.getText().toString().trim());
                // type 0 marks a removal. The quantity shown before the click is sent.
                params.put("type", String.valueOf(0));

                NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/ShoppingEdit", params, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if(res!=null){
                            try {
                                int code = res.getInt("code");
                                JSONObject data = res.getJSONObject("data");
                                // shopCount is the server's total item count after the edit, and
                                // it is used for the badge instead of counting locally.
                                int shopCount = data.getInt("shopCount");
                                String shopPriceCount = data.getString("shopPriceCount");
                                JSONArray shoppingList =data.getJSONArray("shoppingList");

                                // Same refresh of the cart snapshot as in the plus handler, done
                                // off the UI thread.
                                initshoppingList(shoppingList);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (code == 1) {

                                            // Nothing on the page changes if the badge is empty,
                                            // even when the server accepted the edit.
                                            if (!goods_Shopping_num.getText().toString().trim().isEmpty()) {

                                                // A quantity above 1 simply decreases. At exactly 1
                                                // it drops to 0, the product is recorded in delete,
                                                // and the quantity box and minus button are hidden.
                                                if (Integer.parseInt(goods_item_num.getText().toString().trim()) > 1) {
                                                    goods_item_num.setText((Integer.parseInt(goods_item_num.getText().toString().trim()) - 1) + "");
                                                    goods_Shopping_num.setText(String.valueOf(shopCount));
                                                    settle_price.setText("共: ¥" + shopPriceCount);

                                                } else if (Integer.parseInt(goods_item_num.getText().toString().trim()) == 1) {
                                                    goods_item_num.setText((Integer.parseInt(goods_item_num.getText().toString().trim()) - 1) + "");
                                                    goods_Shopping_num.setText(String.valueOf(shopCount));
                                                    settle_price.setText("共: ¥" + shopPriceCount);
                                                    delete.add(String.valueOf(goodid));
                                                    rl.setVisibility(View.GONE);
                                                    goods_item_subtract.setVisibility(View.GONE);

                                                }
                                                // When the server's total reaches 0, the badge is
                                                // hidden and goodid is added to delete a second
                                                // time.
                                                if (Integer.parseInt(goods_Shopping_num.getText().toString().trim()) == 0) {
                                                    goods_Shopping_num.setVisibility(View.GONE);
                                                    settle_price.setText("暂未选购商品");
                                                    delete.add(String.valueOf(goodid));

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
                        super.onError(error);
                        Log.e("TAG", "onError: "+error);
                    }
                });

                break;

            // Each of the four bottom-bar targets opens the cart dialog, but only when the badge
            // parses to at least 1.
            case R.id.goods_shop_car:


                if (!goods_Shopping_num.getText().toString().trim().isEmpty() && Integer.parseInt(goods_Shopping_num.getText().toString().trim()) >= 1) {
                    // shop() returns null when the cart snapshot is empty, so the null check keeps
                    // a stale badge from crashing the show call.
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;

            case R.id.goods_Shopping:

                if (!goods_Shopping_num.getText().toString().trim().isEmpty() && Integer.parseInt(goods_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            case R.id.goods_Shopping_Tv:
                if (!goods_Shopping_num.getText().toString().trim().isEmpty() && Integer.parseInt(goods_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);

                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;

            case R.id.settle_price:
                if (!goods_Shopping_num.getText().toString().trim().isEmpty() && Integer.parseInt(goods_Shopping_num.getText().toString().trim()) >= 1) {
                    dialog = shop(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
            // Refuses to check out when the badge is empty or reads 0, and shows "请先添加商品".
            case R.id.settle_Btn:
                if(goods_Shopping_num!=null){
                    if (goods_Shopping_num.getText().toString().trim().equals("")||goods_Shopping_num.getText().toString().trim()==null){
                        MyDialog.dialog_one(this,"请先添加商品").show();
                        return;
                    }else if (Integer.parseInt(goods_Shopping_num.getText().toString().trim())==0){
                        MyDialog.dialog_one(this,"请先添加商品").show();
                        return;
                    }
                }

                    // Started for a result with REQUEST_CODE_100, so onActivityResult can pass the
                    // 200 and 101 results on.
                    Intent intent = new Intent(this, ConfirmOrderActivity.class);

                    intent.putExtra("phone",phone);
                    intent.putExtra("shopId", shopId);

                    intent.putExtra("businessEndTime", businessEndTime);
                startActivityForResult(intent,REQUEST_CODE_100);
                break;
            // Dialog views send their clicks here as well. Each close case dismisses whatever
            // dialog the field currently holds.
            case R.id.dialog_Shopping:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                break;
            case R.id.dialog_Shopping_Tv:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }

                break;

            case R.id.dialog_shop_dismiss:
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }

                break;
            // Same checks as settle_Btn, but it uses startActivity, so ConfirmOrderActivity
            // results from this path do not reach onActivityResult.
            case R.id.dialog_settle_Btn:
                if(goods_Shopping_num!=null){
                    if (goods_Shopping_num.getText().toString().trim().equals("")||goods_Shopping_num.getText().toString().trim()==null){
                        MyDialog.dialog_one(this,"请先添加商品").show();
                        return;
                    }else if (Integer.parseInt(goods_Shopping_num.getText().toString().trim())==0){
                        MyDialog.dialog_one(this,"请先添加商品").show();
                        return;
                    }
                }

                Intent intent1 = new Intent(this, ConfirmOrderActivity.class);
                intent1.putExtra("phone",phone);
                intent1.putExtra("shopId", shopId);
                intent1.putExtra("businessEndTime", businessEndTime);
                startActivity(intent1);
                break;

            // Both the clear text and the clear icon exist only in the cart dialog, so clearshop
            // runs only after shop() has set dialog_shopping_num.
            case R.id.clearn_Shop:
                clearshop();


                break;

            case R.id.clearn_Shop_img:
                clearshop();

                break;


        }
    }



    /**
     * Builds a full-screen, untitled dialog whose background is the line_font color at alpha 200
     * of 255 and whose text is the given message. Confirm opens LoginActivity without waiting for
     * a result, and both buttons close the dialog.
     */
    public Dialog dialog_log(Context context, String string) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //设置alpha
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(GoodsActivity.this, LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
                dialog.cancel();
            }
        });

        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(string);
        return dialog;
    }


    /**
     * Intercepts the back key to return the cart snapshot, the delete list and clearn with result
     * code 100 before finishing. It returns false for every key without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (shopList != null&&shopList.size()>0) {


                Gson gson = new Gson();
                String toJson = gson.toJson(shopList);
                Intent intent = new Intent();
                intent.putExtra("shopList", toJson);
                // delete is an ArrayList, so it travels as a Serializable extra.
                intent.putExtra("delete", delete);
                intent.putExtra("clearn",clearn);

                Log.e("TAG", "onKeyDown1: " + delete.toString()+"--------"+toJson);

                setResult(REQUEST_CODE_100, intent);
                finish();
            }else {
                Intent intent = new Intent();
                Log.e("TAG", "onKeyDown2: "+clearn);
                intent.putExtra("clearn",clearn);
                setResult(REQUEST_CODE_100, intent);
                finish();

            }




        }
        return false;

    }

    /**
     * 获取购物车列表数据存到list里面
     *
     * @param shoppingList
     */
    private void initshoppingList(JSONArray shoppingList) {
        // Rebuilds shopList from a server shoppingList. An empty array leaves the current snapshot
        // untouched. Prices are parsed from strings, and mydelete is not updated here. A
        // JSONException part-way keeps the items added before it.
        if (shoppingList.length() > 0) {
            shopList = new ArrayList<StoreShop>();
            shopList.clear();
            try {
                for (int i = 0; i < shoppingList.length(); i++) {
                    StoreShop storeShop = new StoreShop();
                    storeShop.setName(shoppingList.getJSONObject(i).getString("name"));
                    storeShop.setPrice(Double.valueOf(shoppingList.getJSONObject(i).getString("price")));
                    storeShop.setCommodity(shoppingList.getJSONObject(i).getString("commodity"));
                    storeShop.setImage(shoppingList.getJSONObject(i).getString("image"));
                    storeShop.setNum(shoppingList.getJSONObject(i).getInt("num"));
                    storeShop.setIsDiscount(shoppingList.getJSONObject(i).getInt("isDiscount"));
                    storeShop.setShopId(shoppingList.getJSONObject(i).getString("shopId"));
                    storeShop.setInventory(shoppingList.getJSONObject(i).getInt("inventory"));
                    storeShop.setUnit(shoppingList.getJSONObject(i).getString("unit"));
                    if (shoppingList.getJSONObject(i).getInt("isDiscount")==1){
                        storeShop.setDiscountPrice((Double.valueOf(shoppingList.getJSONObject(i).getString("discountPrice"))));
                    }
                    shopList.add(storeShop);
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //购物车dialog
    public Dialog shop(final Context context) {
        // Builds the bottom cart dialog over shopList, copying the page's badge and total into it,
        // and wires plus/minus through ShopAdapter callbacks. It returns null when the snapshot
        // has no items. The dialog is also stored in the dialog field that the close handlers use.
        Log.e("TAG", "shop: "+shopList.toString());

        if (shopList != null&&shopList.size() > 0) {
            dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog_shop);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            //获取屏幕的高
            int screenHeight = dm.heightPixels;
            double v = (double) screenHeight;
            // Fewer than 7 items wrap the content. From 7 items on, the height is 60% of the
            // screen, so 2000 px gives 1200 px.
            if (shopList.size()<7){
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }else {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (v * 0.60));
            }




        dialog.getWindow().setBackgroundDrawable(drawable);
        // A touch outside closes the dialog, and BOTTOM gravity pins it to the screen's lower
        // edge.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        TextView clearn_shop = dialog.findViewById(R.id.clearn_Shop);
            TextView clearn_num = dialog.findViewById(R.id.clearn_num);
            // clearn_num keeps its layout text when the badge is 0. The badge must be numeric here
            // or parseInt throws.
            if (Integer.parseInt(goods_Shopping_num.getText().toString().trim())>0){
                clearn_num.setText(goods_Shopping_num.getText().toString().trim());
            }


         ImageView clearn_Shop_img= dialog.findViewById(R.id.clearn_Shop_img);
        //底部tv
         LinearLayout dialog_Shopping_Tv = dialog.findViewById(R.id.dialog_Shopping_Tv);
        //dialog  结算tv
         TextView dialog_settle_Price = dialog.findViewById(R.id.dialog_settle_Price);
        //购物车数量

        dialog_shopping_num = dialog.findViewById(R.id.dialog_Shopping_num);
        //购物车
        RelativeLayout dialog_Shopping = dialog.findViewById(R.id.dialog_Shopping);
        //结算
        TextView dialog_settle_Btn = dialog.findViewById(R.id.dialog_settle_Btn);
        //购物车列表
        ListView list  = dialog.findViewById(R.id.dialog_Shop_List);
        //关闭dialog点击三角形
        RelativeLayout dialog_shop_dismiss = dialog.findViewById(R.id.dialog_shop_dismiss);

        // These dialog views route to onClick, whose dialog_* and clearn_* cases handle them.
        dialog_shop_dismiss.setOnClickListener(this);
        dialog_Shopping.setOnClickListener(this);
        dialog_settle_Btn.setOnClickListener(this);
        clearn_shop.setOnClickListener(this);
        clearn_Shop_img.setOnClickListener(this);
        dialog_Shopping_Tv.setOnClickListener(this);

        dialog_shopping_num.setVisibility(View.VISIBLE);
        // The dialog's badge and total start as copies of the page's current texts.
        dialog_shopping_num.setText(goods_Shopping_num.getText().toString().trim());

        dialog_settle_Price.setText(settle_price.getText().toString().trim());



            // The adapter is given the shared shopList, so changes made to that list below are
            // seen on notifyDataSetChanged.
            shopAdapter = new ShopAdapter(shopList,context);
        list.setAdapter(shopAdapter);
            shopAdapter.notifyDataSetChanged();
        // ShopAdapter calls two setShopInfo overloads: one with an int[] button position for an
        // add, and one with an int for a removal. Each reports back through the AddCallback it is
        // handed.
        shopAdapter.setOnClicks(new ShopAdapter.OnClicks() {
                @Override
                public void setShopInfo(int[] position,int index, StoreShop shop, long size, StoreDetailsActivity.AddCallback addCallback) {//加


                    // Shares lastClick with the page buttons, so a dialog tap within 300 ms of a
                    // page tap is dropped without calling addCallback.
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", shop.getName());
                    params.put("commodity", String.valueOf(shop.getCommodity()));
                    params.put("shopId", String.valueOf(shopId));
                    params.put("phone",String.valueOf(phone));
                    // size is the count the adapter passes in, sent with type 1 for an add.
                    params.put("num",String.valueOf(size));
                    params.put("type", String.valueOf(1));
                    NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/ShoppingEdit", params, GoodsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if(res!=null){
                                try {
                                    int code = res.getInt("code");

                                    // shoppingList, shopCount and shopPriceCount are required. A
                                    // missing one lands in the catch below, which reports the
                                    // reply's msg.
                                    JSONObject data = res.getJSONObject("data");
                                    JSONArray shoppingList = data.getJSONArray("shoppingList");
                                    int shopCount = data.getInt("shopCount");
                                    String  shopPriceCount = data.getString("shopPriceCount");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 1) {

                                                // Starts the flying dot from the tapped row's button
                                                // position.
                                                playAnimation(position);

                                                // The first branch hides both badges and shows the
                                                // empty-cart text. The second mirrors the server's
                                                // count and total into the page and the dialog, then
                                                // bumps the tapped row's local count.
                                                if (shoppingList.length()<=0&&shopPriceCount==null){

                                                    dialog_shopping_num.setVisibility(View.GONE);
                                                    dialog_shopping_num.setText(String.valueOf(shopCount));
                                                    goods_Shopping_num.setVisibility(View.INVISIBLE);
                                                    settle_price.setText("暂未选购商品");
                                                    dialog_settle_Price.setText("暂未选购商品");
                                                    clearn_num.setText(String.valueOf(shopCount));

                                                } else {

                                                goods_Shopping_num.setVisibility(View.VISIBLE);
                                                goods_Shopping_num.setText(String.valueOf(shopCount));
                                                dialog_shopping_num.setVisibility(View.VISIBLE);
                                                clearn_num.setText(String.valueOf(shopCount));
                                                dialog_shopping_num.setText(goods_Shopping_num.getText().toString().trim());
                                                settle_price.setText("共: ¥"+shopPriceCount);
                                                dialog_settle_Price.setText("共: ¥"+shopPriceCount);

                                                // The row's count is increased locally by one rather
                                                // than taken from the response.
                                                shopList.get(index).setNum(shopList.get(index).getNum()+1);
                                                // When the tapped row is this page's product, the
                                                // page quantity and the minus controls are brought
                                                // in line with it.
                                                if (shopList.get(index).getCommodity().equals(commodity)){
                                                    rl.setVisibility(View.VISIBLE);
                                                    goods_item_subtract.setVisibility(View.VISIBLE);
                                                    goods_item_num.setText(shopList.get(index).getNum()+"");

                                                }
                                                }
                                                // The adapter learns the outcome only through
                                                // addCallback, once on success and once on a non-1
                                                // code.
                                                addCallback.onSuccess("成功");
                                            }else {
                                                // A non-1 code passes the server's msg to the
                                                // adapter. If msg is missing, the adapter hears
                                                // nothing.
                                                try {
                                                    addCallback.onError(res.getString("msg"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                        }
                                    });



                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A parsing failure also forwards msg, when present, so the
                                    // adapter is not left waiting.
                                    try {
                                        addCallback.onError(res.getString("msg"));
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }

                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            super.onError(error);
                            Log.e("TAG", "onError: "+error);
                            // A network failure reports "请求失败" to the adapter.
                            addCallback.onError("请求失败");
                        }
                    });

                    return;

                }

                // Removal overload: it posts type 0 with the adapter's num, then handles three
                // cases from the server total. If items remain and this row had 1, the row is
                // removed. If items remain otherwise, the row is decremented. If the total is 0,
                // the dialog closes. This overload never calls addCallback.
                @Override
                public void setShopInfo(int size, int index, StoreShop shop, long num, StoreDetailsActivity.AddCallback addCallback) {//减

                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", shop.getName());
                    params.put("commodity", String.valueOf(shop.getCommodity()));
                    params.put("shopId", String.valueOf(shopId));
                    params.put("phone",String.valueOf(phone));
                    params.put("num",String.valueOf(num));
                    params.put("type", String.valueOf(0));

                    NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/ShoppingEdit", params, GoodsActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if(res!=null){
                                try {
                                    int code = res.getInt("code");
                                    JSONObject data = res.getJSONObject("data");
                                    int shopCount = data.getInt("shopCount");
                                    Log.e("TAG", "shopCount: "+shopCount);
                                    // The total is read as a number here, so "共: ¥" is followed by
                                    // Double's text form, for example "25.5".
                                    Double shopPriceCount = data.getDouble("shopPriceCount");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code==1){
                                                if (shopCount>0){
                                                    // The row's count of 1 is checked before any change,
                                                    // so this branch removes the row entirely.
                                                    if (shop.getNum()==1){

                                                        clearn_num.setText(String.valueOf(shopCount));
                                                        dialog_shopping_num.setText(String.valueOf(shopCount));
                                                        dialog_settle_Price.setText("共: ¥"+String.valueOf(shopPriceCount));
                                                        settle_price.setText("共: ¥"+String.valueOf(shopPriceCount));
                                                        goods_Shopping_num.setText(String.valueOf(shopCount));
                                                        // The commodity is recorded in delete before the row
                                                        // is removed, while index still points at it.
                                                        delete.add(shopList.get(index).getCommodity());
                                                        shopAdapter = new ShopAdapter(shopList,context);
                                                        list.setAdapter(shopAdapter);
                                                        shopAdapter.notifyDataSetChanged();
                                                        // Re-sends the product and cart requests so the page
                                                        // fields follow the server once they return.
                                                        initdata();
                                                        if (shopList.get(index).getCommodity().equals(commodity)){
                                                            goods_item_num.setText("0");
                                                            rl.setVisibility(View.GONE);
                                                            goods_item_subtract.setVisibility(View.GONE);

                                                        }
                                                        // The row is removed last, because the checks above
                                                        // still read shopList.get(index).
                                                        shopList.remove(index);
                                                        shopAdapter.notifyDataSetChanged();
                                                        Log.e("TAG", "run1: ");
                                                        return;
                                                    }

                                                    clearn_num.setText(String.valueOf(shopCount));
                                                    dialog_shopping_num.setText(String.valueOf(shopCount));
                                                    goods_Shopping_num.setText(String.valueOf(shopCount));
                                                    dialog_settle_Price.setText("共: ¥"+String.valueOf(shopPriceCount));
                                                    settle_price.setText("共: ¥"+String.valueOf(shopPriceCount));
                                                    // The row's count is lowered locally by one. The
                                                    // badges and totals above come from the server
                                                    // instead.
                                                    shop.setNum(shop.getNum()-1);
                                                    if (shopList.get(index).getCommodity().equals(commodity)){

                                                        goods_item_num.setText(shopList.get(index).getNum()+"");

                                                    }
                                                    // Again re-fetches both product and cart data to
                                                    // refresh the page.
                                                    initdata();
                                                    shopAdapter.notifyDataSetChanged();
                                                    Log.e("TAG", "run2: ");

                                                }else if (shopCount==0){

                                                    // The cart is now empty on the server. The row is
                                                    // recorded in delete and every badge and total shows
                                                    // the empty state.
                                                    delete.add(shopList.get(index).getCommodity());
                                                    initdata();
                                                    clearn_num.setText(String.valueOf(shopCount));
                                                  dialog_shopping_num.setText("0");
                                dialog_shopping_num.setVisibility(View.GONE);
                                         dialog_settle_Price.setText("暂未选购商品");
                                                    settle_price.setText("暂未选购商品");
                                                    goods_Shopping_num.setText("0");
                                                    goods_item_subtract.setVisibility(View.GONE);
                                                    goods_Shopping_num.setVisibility(View.GONE);
                                                    if (shopList.get(index).getCommodity().equals(commodity)){
                                                        rl.setVisibility(View.GONE);
                                                        goods_item_subtract.setVisibility(View.GONE);


                                                    }

                                                    // The row stays in shopList with a count of 0 and is
                                                    // not removed.
                                                    shopList.get(index).setNum(0);
                                                    // The dialog closes because nothing is left to edit.
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                    Log.e("TAG", "run3: ");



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
                            super.onError(error);
                            Log.e("TAG", "onError: "+error);
                        }
                    });


                    return;


                }

            });

        return dialog;

        }else {
            return null;
        }
    }
    //清空购物车
    private void clearshop(){

        // delete becomes exactly the commodities seen in the cart at load time, and clearn is set.
        // Both happen before the request, so they hold even if it fails.
        if (delete!=null){
            delete.clear();
            delete.addAll(mydelete);
        }
        clearn=true;
        Log.e("TAG", "clearshop: "+delete);

        HashMap<String, String> parms = new HashMap<>();
        parms.put("phone", phone);
        parms.put("shopId", String.valueOf(shopId));
        // Deletes the whole cart for this phone and shop on the server.
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/Shopping/ShoppingDel", parms, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if(res!=null){
                    try {
                        int code = res.getInt("code");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only a code of 1 resets the counters, hides the quantity
                                // controls and closes the dialog.
                                if (code==1){
                                    MyDialog.dialog_one(GoodsActivity.this,"清空成功").show();
                                    dialog_shopping_num.setText("0");
                                    dialog_shopping_num.setVisibility(View.GONE);
                                    settle_price.setText("暂未选购商品");
                                    goods_Shopping_num.setText("0");
                                    goods_Shopping_num.setVisibility(View.GONE);
                                    goods_item_num.setText("0");
                                    rl.setVisibility(View.GONE);
                                    goods_item_subtract.setVisibility(View.GONE);
                                    // shopList is cleared in place, so the adapter that shares it
                                    // becomes empty too.
                                    if (shopList!=null){
                                        shopList.clear();

                                    }
                                    if (dialog!=null){
                                        dialog.dismiss();
                                        dialog.cancel();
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
                super.onError(error);
                Log.e("TAG", "onError: "+error);
            }
        });

    }

    /**
     * Created with the thread that constructs the activity, so the auto-advance runnable runs
     * there, on the UI thread.
     */
    private Handler mHandler = new Handler();



    /**
     * Set to 0 on ACTION_DOWN and to 1 on any ACTION_MOVE, so ACTION_UP can tell a tap from a
     * swipe.
     */
    int tag=0;
    /**
     * A tap on the pager, meaning DOWN then UP with no MOVE between them, opens ImageViewActivity
     * at the current page.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.e("TAG", "ACTION_DOWN: ");
                tag = 0;

                break;
            case MotionEvent.ACTION_UP:
                Log.e("TAG", "ACTION_UP: ");
                if (tag == 0) {
                    int currentItem = goods_vp.getCurrentItem();
                    Intent intent = new Intent(this, ImageViewActivity.class);
                    // Passes the image list and the 0-based current item so the viewer opens at
                    // the same image.
                    intent.putExtra("list", list);
                    intent.putExtra("index", currentItem);
                    startActivity(intent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("TAG", "ACTION_MOVE: ");
                tag = 1;
                break;

        }
        // Returning false leaves the event to the pager, so swiping still works.
        return false;
    }
    /**
     * Passes ConfirmOrderActivity's 200 or 101 result on to this activity's caller, without
     * extras, and finishes. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_CODE_100&&resultCode==REQUEST_CODE_200){
            setResult(REQUEST_CODE_200);
            finish();
        }

        if (requestCode==REQUEST_CODE_100&&resultCode==REQUEST_CODE_101){
            setResult(REQUEST_CODE_101);
            finish();
        }

    }

    // 图片轮播：每3秒切到下一页
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {


            // Reads the 1-based current page from the counter text. With 3 images, "3/3" wraps to
            // item 0 and shows "1/3". "1/3" moves to item 1 and shows "2/3". Each run posts itself
            // again 3 seconds later.
            if (list != null && list.size() > 0) {
                String substring = goods_vp_tv.getText().toString().trim().split("/")[0];

                int i = Integer.parseInt(substring);
                if (i == list.size()) {
                    goods_vp.setCurrentItem(0);
                    goods_vp_tv.setText(1 + "/" + list.size());
                    mHandler.postDelayed(runnable, 3000);

                } else {
                    goods_vp.setCurrentItem(i);
                    goods_vp_tv.setText(i + 1 + "/" + list.size());
                    mHandler.postDelayed(runnable, 3000);

                }

            }


        }
    };

    /**
     * Removing pending callbacks stops the runnable from firing after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Any non-null phone under "transition" counts as logged in, including an empty string.
     */
    public boolean islogin() {

        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = sharedPreferences.getString("phone", null);
        if (phone != null) {
            return true;
        } else {
            return false;
        }



    }
}
