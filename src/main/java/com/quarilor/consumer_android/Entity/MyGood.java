/*
 * Represents one good as a line item: identity, quantity, regular and VIP prices, a selection
 * flag, display data, shop id, and integer discount, status and inventory values. It is a plain
 * mutable bean with no validation or arithmetic. Callers fill it through one of the constructors
 * or the setters and read it back, and toString prints every field.
 */
package com.quarilor.consumer_android.Entity;

public class MyGood {
    private  String  goodId;
    private  String  goodName;
    private  int  goodNum;
    /**
     * Prices are boxed Doubles, so either can be null, and unboxing a null one in arithmetic
     * throws NullPointerException.
     */
    private  Double  goodPrice;
    private Double vipPrice;
    /**
     * Exposed as isChecked() and setChecked(boolean), following bean naming for booleans instead
     * of getIsChecked.
     */
    private  boolean isChecked;
    private  String  img;
    private  String  commodity;
    private  String   ShopId;
    /**
     * isDiscount, status and inventory are ints that default to 0 when unset; no constructor
     * assigns status or inventory.
     */
    private  int  isDiscount;
    private  int  status;
    private  int  inventory;

    @Override
    public String toString() {
        return "MyGood{" +
                "goodId='" + goodId + '\'' +
                ", goodName='" + goodName + '\'' +
                ", goodNum=" + goodNum +
                ", goodPrice=" + goodPrice +
                ", vipPrice=" + vipPrice +
                ", isChecked=" + isChecked +
                ", img='" + img + '\'' +
                ", commodity='" + commodity + '\'' +
                ", ShopId='" + ShopId + '\'' +
                ", isDiscount=" + isDiscount +
                ", status=" + status +
                ", inventory=" + inventory +
                '}';
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    /**
     * Ten-argument form and the only constructor that sets isDiscount; status and inventory keep
     * their default of 0.
     */
    public MyGood(String goodId, String goodName, int goodNum, Double goodPrice, Double vipPrice, boolean isChecked, String img, String commodity, String shopId, int isDiscount) {
        this.goodId = goodId;
        this.goodName = goodName;
        this.goodNum = goodNum;
        this.goodPrice = goodPrice;
        this.vipPrice = vipPrice;
        this.isChecked = isChecked;
        this.img = img;
        this.commodity = commodity;
        // Assigns the field ShopId from the parameter shopId; the names differ in case, so no
        // this. prefix is needed.
        ShopId = shopId;
        this.isDiscount = isDiscount;
    }

    /**
     * With this constructor, reference fields start null, the int fields 0 and isChecked false.
     */
    public MyGood() {
    }

    public String getGoodId() {
        return goodId;
    }

    public void setGoodId(String goodId) {
        this.goodId = goodId;
    }

    public String getGoodName() {
        return goodName;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public Double getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(Double goodPrice) {
        this.goodPrice = goodPrice;
    }

    public Double getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(Double vipPrice) {
        this.vipPrice = vipPrice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public String getShopId() {
        return ShopId;
    }

    public void setShopId(String shopId) {
        ShopId = shopId;
    }

    /**
     * Same as the ten-argument form except that isDiscount is omitted, so it stays 0 with this
     * constructor.
     */
    public MyGood(String goodId, String goodName, int goodNum, Double goodPrice, Double vipPrice, boolean isChecked, String img, String commodity, String shopId) {
        this.goodId = goodId;
        this.goodName = goodName;
        this.goodNum = goodNum;
        this.goodPrice = goodPrice;
        this.vipPrice = vipPrice;
        this.isChecked = isChecked;
        this.img = img;
        this.commodity = commodity;
        ShopId = shopId;
    }
}
