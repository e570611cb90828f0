/*
 * Shows wallet totals and a paged list of transactions. onResume resets to page 1 and sends two
 * POST requests through NetworkUtils, each carrying the saved phone number. One request fills the
 * spend, refund, balance and carpool-coin texts. The other turns each returned item into a
 * RunningwaterBean for WalletAdapter. Pull-to-refresh reloads page 1, and load-more moves index
 * forward and appends that page. Tapping a row opens RunningwaterActivity with the row's details.
 * The recharge button opens RechargeActivity, with a 500 ms guard against repeated taps.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.RunningwaterBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可爱钱包余额详情  拼车币及支出退款流水
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {

  private TextView expenditure_tv;
  private TextView refund_tv;
  /**
   * This field has the same name as the library's RefreshLayout type. In expressions the name
   * resolves to this field, so RefreshLayout.closeHeaderOrFooter() calls the method on this
   * layout.
   */
  private SmartRefreshLayout RefreshLayout;
  private RecyclerView wallet_RecyclerView;
  private TextView text_balance; // 可爱钱包
  private TextView carpool_gold; // 拼车币
  /**
   * The adapter holds this same list object. The list is changed only inside runOnUiThread, and
   * each change is followed by notifyDataSetChanged.
   */
  private List< RunningwaterBean > list = new ArrayList<>();
  private WalletAdapter adapter;
  /**
   * The page number starts at 1. Page 1 replaces the list, and each later page is appended.
   */
  private int index = 1;
  private String phone;

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_wallet );
    initView();
  }


  private void initView() {
    SharedPreferences phone_preferences = getSharedPreferences( "transition", MODE_PRIVATE );
    // The phone number comes from the "transition" preferences and is sent with every request. It
    // is null if nothing was saved.
    phone = phone_preferences.getString( "phone", null );
    ImageView back = findViewById( R.id.back );
    RefreshLayout = findViewById( R.id.refreshLayout );
    expenditure_tv = findViewById( R.id.expenditure_tv );
    refund_tv = findViewById( R.id.refund_tv );
    wallet_RecyclerView = findViewById( R.id.wallet_RecyclerView );
    LinearLayout recharge = findViewById( R.id.recharge );
    text_balance = findViewById( R.id.text_balance );
    carpool_gold = findViewById( R.id.carpool_gold );

    recharge.setOnClickListener( this );
    back.setOnClickListener( this );

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this );
    wallet_RecyclerView.setLayoutManager( linearLayoutManager );
    wallet_RecyclerView.setHasFixedSize( true );
    adapter = new WalletAdapter( this, list );
    wallet_RecyclerView.setAdapter( adapter );

    RefreshLayout.setOnRefreshListener( new OnRefreshListener() {
      @Override
      public void onRefresh( RefreshLayout refreshLayout ) {
        index = 1;
        initNetwork();
        // closeHeaderOrFooter runs as soon as initNetwork returns, without waiting for the
        // response callback.
        RefreshLayout.closeHeaderOrFooter();
      }
    } );

    RefreshLayout.setOnLoadMoreListener( new OnLoadMoreListener() {
      @Override
      public void onLoadMore( RefreshLayout refreshLayout ) {
        // For example, after a refresh index is 1, and two load-mores make it 3, which asks for
        // items 41 to 60 at 20 per page.
        index = index + 1;
        initNetwork();
        RefreshLayout.closeHeaderOrFooter();
      }
    } );

    RefreshLayout.setRefreshHeader( new ClassicsHeader( WalletActivity.this ) );
    RefreshLayout.setRefreshFooter( new ClassicsFooter( WalletActivity.this ) );
  }

  /**
   * 流水列表的加载
   */
  private void initNetwork() {
    final HashMap< String, String > mapParams = new HashMap<>();
    mapParams.put( "phone", phone );
    mapParams.put( "pageNum", String.valueOf( index ) );
    // The page size is fixed at 20, and index counts pages of this size.
    mapParams.put( "pageSize", "20" );

    NetworkUtils.sendPost( "https://api.carpool-backend.example/userCarpool/trans/getTransDetailsV2", mapParams,
        WalletActivity.this,
        new NetworkUtils.HttpCallback() {
          @Override
          public void onSuccess( JSONObject res ) {
            try {
              // The result is compared as the text "true". If the result is anything else or data
              // is null, the list is left unchanged.
              if ( res.getString( "result" ).equals( "true" ) && ! res.isNull( "data" ) ) {
                // Beans are built into this local page first. They join the shared list only
                // inside runOnUiThread, so the adapter's list never changes off the main thread.
                final List< RunningwaterBean > page = new ArrayList<>();
                JSONArray jsonArray = res.getJSONObject( "data" ).getJSONArray( "list" );
                if ( jsonArray.length() > 0 ) {
                  for ( int i = 0; i < jsonArray.length(); i++ ) {
                    RunningwaterBean bean = new RunningwaterBean();
                    JSONObject jsonObject = jsonArray.getJSONObject( i );
                    bean.setListTitle( jsonObject.getString( "listTitle" ) );
                    bean.setListMoney( jsonObject.getString( "listMoney" ) );
                    bean.setPayTime( jsonObject.getString( "payTime" ) );
                    // detailsTitle supplies the header key and value for the detail screen.
                    // customMap is kept as JSON text so it can travel as a String extra, and
                    // RunningwaterActivity parses it again.
                    String key = jsonObject.getJSONObject( "detailsTitle" ).getString( "key" );
                    bean.setKey( key );
                    String value = jsonObject.getJSONObject( "detailsTitle" ).getString( "value" );
                    bean.setValue( value );
                    JSONArray customMap = jsonObject.getJSONArray( "customMap" );
                    String TransDetailCustomMaps = customMap.toString();
                    bean.setCustomMap( TransDetailCustomMaps );
                    page.add( bean );
                  }
                }

                runOnUiThread( new Runnable() {
                  @Override
                  public void run() {
                    // index is read when the Runnable runs, not when the request was sent. The
                    // check is the same as index == 1.
                    if ( String.valueOf( index ).equals( "1" ) ) {
                      // Clearing happens only for page 1, so a refresh replaces the rows. An empty
                      // page 1 leaves the list empty, while an empty later page changes nothing.
                      list.clear();
                    }
                    list.addAll( page );
                    adapter.notifyDataSetChanged();
                  }
                } );
              }

            } catch ( JSONException e ) {
              e.printStackTrace();
            }
          }

          @Override
          public void onError( String msg ) {
            super.onError( msg );
          }
        } );
  }

  @Override
  protected void onResume() {
    // onResume runs on first start and each time the screen returns to the front, for example from
    // recharge or a detail screen. Each time, the list and totals reload from page 1.
    index = 1;
    initNetwork();
    initdata();
    super.onResume();
  }

  private void initdata() {
    final HashMap< String, String > mapParams = new HashMap<>();
    mapParams.put( "phone", phone );
    NetworkUtils.sendPost( "https://api.carpool-backend.example/userCarpool/trans/getTransTotalV2", mapParams,
        WalletActivity.this, new NetworkUtils.HttpCallback() {
          @Override
          public void onSuccess( JSONObject res ) {
            try {
              if ( res.getString( "result" ).equals( "true" ) && ! res.isNull( "data" ) ) {
                // All four values are read on the callback thread and applied to the views only
                // inside runOnUiThread.
                final String totalSpend = res.getJSONObject( "data" ).getString( "totalSpend" );
                final String totalRefund = res.getJSONObject( "data" ).getString( "totalRefund" );
                final String balance = res.getJSONObject( "data" ).getString( "balance" );
                final String cpcoin = res.getJSONObject( "data" ).getString( "cpcoin" );
                runOnUiThread( new Runnable() {
                  @Override
                  public void run() {
                    expenditure_tv.setText( totalSpend );
                    refund_tv.setText( totalRefund );
                    text_balance.setText( balance );
                    carpool_gold.setText( cpcoin );
                  }
                } );
              }
            } catch ( JSONException e ) {
              e.printStackTrace();
            }
          }
        } );
  }

  /**
   * Holds the time in milliseconds of the last accepted recharge tap. It starts at 0, so the first
   * tap always passes the check.
   */
  private long lastClick; //上次点击的时间
  
  @Override
  public void onClick( View view ) {
    int id = view.getId();
    if ( id == R.id.back ) {
      finish();
    } else if ( id == R.id.recharge ) { // 充值
      // For example, a tap at 1000 is accepted, a tap at 1400 is dropped (400 ≤ 500), and a tap at
      // 1600 is accepted, because lastClick changes only on accepted taps.
      if ( System.currentTimeMillis() - lastClick <= 500 ) {
        return;
      }
      lastClick = System.currentTimeMillis();
      Intent intent_recharge = new Intent( this, RechargeActivity.class );
      // RechargeActivity gets 200 as "distinguish" and an empty "balance". Totals refresh through
      // onResume when this screen comes back to the front.
      intent_recharge.putExtra( "distinguish", 200 );
      intent_recharge.putExtra( "balance", "" );
      startActivityForResult( intent_recharge, 200 );
    }
  }

  public class WalletAdapter extends RecyclerView.Adapter< WalletAdapter.ViewHolder > {
    Context context;
    List< RunningwaterBean > list;

    public WalletAdapter( Context context, List< RunningwaterBean > list ) {
      this.context = context;
      this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      View inflate = LayoutInflater.from( context ).inflate( R.layout.wallet_layout, parent, false );
      return new ViewHolder( inflate );
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, final int position ) {
      holder.title.setText( list.get( position ).getListTitle() );
      holder.money.setText( list.get( position ).getListMoney() );
      holder.time.setText( list.get( position ).getPayTime() );

      // A new listener is attached on every bind. It uses the position captured when the row was
      // bound.
      holder.itemView.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
          Intent intent = new Intent( WalletActivity.this, RunningwaterActivity.class );
          intent.putExtra( "key", list.get( position ).getKey() );
          intent.putExtra( "value", list.get( position ).getValue() );
          // The "map" extra is left out when there is no custom map, so RunningwaterActivity then
          // reads a null map.
          if ( list.get( position ).getCustomMap() != null ) {
            intent.putExtra( "map", list.get( position ).getCustomMap() );
          }
          context.startActivity( intent );
        }
      } );
    }

    @Override
    public int getItemCount() {
      // The size comes from the shared list, so it includes every page appended before the last
      // notifyDataSetChanged.
      return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      private TextView title;
      private TextView time;
      private TextView money;

      public ViewHolder( View itemView ) {
        super( itemView );
        title = itemView.findViewById( R.id.title );
        time = itemView.findViewById( R.id.time );
        money = itemView.findViewById( R.id.money );
      }
    }
  }
}
