/*
 * Retrofit service for the ride-hailing driver flow. It covers listing online types, going online
 * and offline, fetching, accepting and updating orders, calling and complaining about an order,
 * uploading a driver photo, saving the push address, and polling the order count and freeze
 * status. Every method posts a form-encoded body and emits a single result wrapped in the
 * project's Response type. Ids, coordinates and type codes are all sent as strings, so callers
 * format them before the call. Paths under both taxiApp and taxiApp2 resolve against the client's
 * base URL.
 */
package com.quarilor.core.net.api;

import com.quarilor.core.entity.CallPhoneEntity;
import com.quarilor.core.entity.DriverOnlineEntity;
import com.quarilor.core.entity.DrivingEntity;
import com.quarilor.core.entity.OnlineTypeEntity;
import com.quarilor.core.entity.OrderDetailedInfoEntity;
import com.quarilor.core.entity.OrderInProgressEntity;
import com.quarilor.core.entity.ReceivingOrderEntity;
import com.quarilor.core.entity.UpdateDdOrderStatusEntity;
import com.quarilor.core.entity.UpdateOrderPhoneStatusEntity;
import com.quarilor.core.entity.UpdateOrderStatusEntity;
import com.quarilor.core.net.Response;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * selectOrderInProgress and selectOrderHead wrap the body in retrofit2.Response, so callers can
 * read the HTTP status and headers. With the RxJava 2 adapter, a non-2xx status then arrives as a
 * value rather than an error, and the body may be null. receivingOrder sends its first argument
 * under the key driverId and its last under phone. driverOnline sends lat and lng as driverLat and
 * driverLng. For these, the signature's argument order decides which key each value gets, not the
 * parameter names. The FieldMap methods send every map entry as a form field, and Retrofit throws
 * on a null key or value.
 */
public interface ITravelApi {

    /**
     * 获取网约车用户在线类型列表
     *
     * @param phone
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/getOnlineTypeList")
    Observable<Response<List<OnlineTypeEntity>>> getOnlineTypeList(@Field("phone") String phone,
                                                                   @Field("userId") String userId);

    /**
     * 网约车离线
     *
     * @param userId
     * @param phone
     * @param types
     * @param districtId
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/driverOffline")
    Observable<Response<Object>> driverOffline(@Field("userId") String userId,
                                               @Field("phone") String phone,
                                               @Field("types") String types,
                                               @Field("districtId") String districtId);

    /**
     * @param userId
     * @param phone
     * @param types
     * @param lat
     * @param lng
     * @param angle
     * @param districtId
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/driverOnline")
    Observable<Response<DriverOnlineEntity>> driverOnline(@Field("userId") String userId,
                                                          @Field("phone") String phone,
                                                          @Field("types") String types,
                                                          @Field("driverLat") String lat,
                                                          @Field("driverLng") String lng,
                                                          @Field("angle") String angle,
                                                          @Field("districtId") String districtId);

    /**
     * 获取网约车行程详情
     *
     * @param source
     * @param orderId
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderDd/getOneOrderDd")
    Observable<Response<DrivingEntity>> getOneOrderDd(@Field("source") String source,
                                                      @Field("orderId") String orderId,
                                                      @Field("phone") String phone);

    /**
     * 网约车选择接单状态
     *
     * @param phone
     * @param orderId
     * @param initiativeDriverId
     * @param passivityDriverId
     * @param jingDu
     * @param weiDu
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderPhone/askForTheOrderPhone")
    Observable<Response<Object>> askForTheOrderPhone(@Field("phone") String phone,
                                                     @Field("orderId") String orderId,
                                                     @Field("initiativeDriverId") String initiativeDriverId,
                                                     @Field("passivityDriverId") String passivityDriverId,
                                                     @Field("jingDu") String jingDu,
                                                     @Field("weiDu") String weiDu);

    /**
     * 获取网约车添加备注电话
     *
     * @param orderId
     * @param callPhone
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderPhone/callPhone")
    Observable<Response<CallPhoneEntity>> callPhone(@Field("orderId") String orderId,
                                                    @Field("callPhone") String callPhone,
                                                    @Field("phone") String phone);

    /**
     * 更新网约车单个订单状态
     *
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderDd/updateDdOrderStatus")
    Observable<Response<UpdateDdOrderStatusEntity>> updateDdOrderStatus(@Field("phone") String phone,
                                                                        @Field("type") String type,
                                                                        @Field("driverId") String driverId,
                                                                        @Field("jingDu") String jingDu,
                                                                        @Field("weiDu") String weiDu,
                                                                        @Field("orderId") String orderId);

    /**
     * 查询网约车当前进行中的订单
     *
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxUser/selectOrderInProgress")
    Observable<retrofit2.Response<Response<OrderInProgressEntity>>> selectOrderInProgress(@Field("phone") String phone,
                                                                                           @Field("driverId") String driverId);

    /**
     * 查询网约车当前订单详细信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp2/driver/selectOrderDetailedInformation")
    Observable<Response<OrderDetailedInfoEntity>> selectOrderDetailedInformation(@Field("phone") String phone,
                                                                                 @Field("driverId") String driverId,
                                                                                 @Field("orderId") String orderId,
                                                                                 @Field("jingDu") String jingDu,
                                                                                 @Field("weiDu") String weiDu);

    /**
     * 获取网约车投诉
     *
     * @param driverId
     * @param orderId
     * @param phone
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderPhone/complaints")
    Observable<Response<Object>> complaints(@Field("driverId") String driverId,
                                            @Field("orderId") String orderId,
                                            @Field("phone") String phone,
                                            @Field("type") String type);

    /**
     * 获取网约车订单详情
     *
     * @param phone
     * @param driverId
     * @param jingDu
     * @param weiDu
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp2/driver/selectOrderHead")
    Observable<retrofit2.Response<Response<OrderDetailedInfoEntity>>> selectOrderHead(@Field("phone") String phone,
                                                                                       @Field("driverId") String driverId,
                                                                                       @Field("jingDu") String jingDu,
                                                                                       @Field("weiDu") String weiDu);

    /**
     * 更新网约车订单状态
     *
     * @param userId
     * @param driverId
     * @param orderId
     * @param type
     * @param jingDu
     * @param weiDu
     * @param phone
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/TxOrderController/updateOrderStatus")
    Observable<Response<UpdateOrderStatusEntity>> updateOrderStatus(@Field("userId") String userId,
                                                                     @Field("driverId") String driverId,
                                                                     @Field("orderId") String orderId,
                                                                     @Field("type") String type,
                                                                     @Field("jingDu") String jingDu,
                                                                     @Field("weiDu") String weiDu,
                                                                     @Field("phone") String phone);

    /**
     * 上传网约车图片
     *
     * @param driverId
     * @param phone
     * @param photoUrl
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/uploadDriverPhoto")
    Observable<Response<Object>> uploadDriverPhoto(@Field("driverId") String driverId,
                                                   @Field("phone") String phone,
                                                   @Field("photoUrl") String photoUrl);

    /**
     * 更新司机推送地址
     *
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/saveDriverAddress")
    Observable<Response<Object>> saveDriverAddress(@FieldMap HashMap<String, Object> fieldMap);

    /**
     * 网约车获取抢单甩单
     *
     * @param phone
     * @param orderId
     * @param jingDu
     * @param weiDu
     * @param mobile
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp2/driver/receivingOrder")
    Observable<Response<ReceivingOrderEntity>> receivingOrder(@Field("driverId") String phone,
                                                              @Field("orderId") String orderId,
                                                              @Field("jingDu") String jingDu,
                                                              @Field("weiDu") String weiDu,
                                                              @Field("phone") String mobile);

    /**
     * 网约车(监测接单接口)
     *
     * @param driverId
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp2/driver/selectOrderSize")
    Observable<Response<Integer>> selectOrderSize(@Field("driverId") String driverId);

    /**
     * 网约车冻结通过网络判断收
     *
     * @param fieldMap
     * @return
     */
    @FormUrlEncoded
    @POST("taxiApp/Driver/checkIsFreezeOnline")
    Observable<Response<Boolean>> checkIsFreezeOnline(@FieldMap HashMap<String, Object> fieldMap);
}
