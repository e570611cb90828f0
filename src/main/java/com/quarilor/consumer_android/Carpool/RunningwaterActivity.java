/*
 * Shows the detail of one transaction. The "key" and "value" extras fill the two header texts. The
 * "map" extra is a JSON array of objects, each with "key" and "value", and it is parsed into two
 * matching lists that RunningAdapter shows as label and value rows. Parsing runs in onCreate
 * before initView, so the adapter gets filled lists.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流水详情
 */
public class RunningwaterActivity extends BaseActivity {

  private ImageView back;
  private String key;
  private String value;
  private String mapx;
  private TextView tv_statisticRecordType;
  private TextView tv_money;
  private RecyclerView wallet_RecyclerView;
  private List< String > list_key = new ArrayList<>();
  private List< String > list_value = new ArrayList<>();

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_runningwater );

    Intent intent = getIntent();
    // With no intent, key, value and mapx stay null, and the header texts are set to null.
    if ( intent != null ) {
      key = intent.getStringExtra( "key" );
      value = intent.getStringExtra( "value" );
      mapx = intent.getStringExtra( "map" );
    }

    // A JSON failure is caught and logged. Any entries added before the failing element stay in
    // the lists.
    try {
      JSONArray customMap = new JSONArray( mapx );
      for ( int i = 0; i < customMap.length(); i++ ) {
        JSONObject jsonObject = customMap.getJSONObject( i );
        // This local key hides the key field, so the header text set from the extra is not
        // changed.
        String key = jsonObject.getString( "key" );
        list_key.add( key );
        String value = jsonObject.getString( "value" );
        list_value.add( value );
      }
    } catch ( JSONException e ) {
      e.printStackTrace();
    }

    initView();
  }

  private void initView() {
    back = findViewById( R.id.back );
    tv_money = findViewById( R.id.money );
    wallet_RecyclerView = findViewById( R.id.wallet_RecyclerView );

    tv_statisticRecordType = findViewById( R.id.tv_statisticRecordType );
    tv_statisticRecordType.setText( key );
    tv_money.setText( value );

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager( this );
    wallet_RecyclerView.setLayoutManager( linearLayoutManager );
    // Row changes never change the RecyclerView's own size, which lets it skip relayout of its
    // parent.
    wallet_RecyclerView.setHasFixedSize( true );
    RunningAdapter adapter = new RunningAdapter( this, list_key, list_value );
    wallet_RecyclerView.setAdapter( adapter );

    back.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        finish();
      }
    } );
  }

  /**
   * This is an inner class tied to the activity. It reads the same two list objects the activity
   * filled.
   */
  public class RunningAdapter extends RecyclerView.Adapter< RunningAdapter.ViewHolder > {
    Context context;
    List< String > list_key;
    List< String > list_value;

    public RunningAdapter( Context context, List< String > list_key, List< String > list_value ) {
      this.context = context;
      this.list_key = list_key;
      this.list_value = list_value;
    }

    @Override
    public RunningAdapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      View inflate = LayoutInflater.from( context ).inflate( R.layout.tab_custom, parent, false );
      return new RunningAdapter.ViewHolder( inflate );
    }

    @Override
    public void onBindViewHolder( RunningAdapter.ViewHolder holder, final int position ) {
      // Adds a full-width colon after the label, so a label "Order" shows as "Order：".
      holder.mTv_Title.setText( list_key.get( position ) + "：" );
      holder.mTv_value.setText( list_value.get( position ) );
    }

    @Override
    public int getItemCount() {
      // The row count comes from the value list, and each row reads both lists at the same
      // position, so the lists must be the same length.
      return list_value.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
      private TextView mTv_Title;
      private TextView mTv_value;

      public ViewHolder( View itemView ) {
        super( itemView );

        mTv_Title = itemView.findViewById( R.id.mTv_Title );
        mTv_value = itemView.findViewById( R.id.mTv_value );
      }
    }
  }
}
