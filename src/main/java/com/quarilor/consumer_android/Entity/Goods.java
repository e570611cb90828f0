/*
 * Mutable state for one category of the left list. It holds the id and name, the RightVo rows
 * loaded for it, and flags and counts that callers set while building the list.
 */
package com.quarilor.consumer_android.Entity;

import java.util.List;

/**
 * One category of the store page's left list, with the goods rows loaded for it.
 */
public class Goods {
    private int id;
    private String name;
    /**
     * The getter and setter pass this list reference straight through, so edits made through
     * getRightData change this object's rows; it is null until set.
     */
    private List<RightVo> rightData;
    /**
     * false until set, and read only through isInit.
     */
    private boolean init;
    /**
     * clicks, startPosition and endPosition have setters only; this class never reads them.
     */
    private boolean clicks;
    /**
     * 0 when unset; it is not derived from rightData here.
     */
    private int typeCount;
    private int startPosition;
    private int endPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RightVo> getRightData() {
        return rightData;
    }

    public void setRightData(List<RightVo> rightData) {
        this.rightData = rightData;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setClicks(boolean clicks) {
        this.clicks = clicks;
    }

    public int getTypeCount() {
        return typeCount;
    }

    public void setTypeCount(int typeCount) {
        this.typeCount = typeCount;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }
}
