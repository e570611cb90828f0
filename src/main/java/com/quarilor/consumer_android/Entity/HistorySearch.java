package com.quarilor.consumer_android.Entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One goods search term of the search history (greenDAO entity).
 */
@Entity
public class HistorySearch {
    @Id(autoincrement = true)
    private Long id;
    private String name;

    @Generated
    public HistorySearch(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Generated
    public HistorySearch() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
