/*
 * Holds a user's profile: IDs, company and district, account and payment settings, balance and QR
 * code URLs; yes/no style flags are split between strings and ints.
 */
package com.quarilor.core.entity;

import java.math.BigDecimal;

public class UserInfoEntity {

    public String qrCodeUrl;
    public String driverId;
    public String companyId;
    public String companyName;
    public String districtId;
    public String addressName;
    public String userId;
    public String password;
    public String referralCode;
    public String status;
    public String createTime;
    public String updateTime;
    public String phone;
    public String newPhone;
    public String wxOpenId;
    public String wxNikeName;
    public String paymentCode;
    public String isSetBankCard;
    public String isSetPayCode;
    public String ddProhibitStatus;
    /**
     * BigDecimal keeps the money amount exact, avoiding the rounding errors of double.
     */
    public BigDecimal money;
    public String userName;
    public String userPhone;
    public String aliUserId;
    public String carNo;
    public int isDisableDd;
    public int isDisableCarpool;
    public int txStatus;
    public int isFreezeOnline;
    /**
     * A boxed Long, so unlike the int flags, which default to 0, it can be null.
     */
    public Long isTypeOfficial;
    public String aliNickName;
    public String aliNiceName;
    public String imageUrl;

    public String qrCodeWxUrl;
    public String qrCodeAliUrl;
}
