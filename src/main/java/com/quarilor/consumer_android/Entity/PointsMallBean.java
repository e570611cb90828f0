/*
 * Paged Response whose data holds a list of entries, each wrapping one CouponBean, plus count,
 * pageNum and pageSize.
 */
package com.quarilor.consumer_android.Entity;

import java.util.List;

public class PointsMallBean extends Response {
    public PointsMall data;

    public class PointsMall {
        public List<Bean> list;
        public int count;
        public int pageNum;
        public int pageSize;
    }

    public class Bean {
        public CouponBean coupon;
    }
}
