/*
 * Three-level picker for province, city and county, built from a JSON text argument. initWheels
 * parses the text into a tree of Area nodes, adds three wheels and fills each from the current
 * selection of the wheel above. A change on any wheel refills the wheels below it and reports the
 * deepest selected name. The cities, counties and selected helpers read the current wheel values
 * on each call rather than caching them. The right button reports the chosen name with the
 * province, city and county codes.
 */
package com.quarilor.consumer_android.Custom.WheelDialog;

import android.os.Bundle;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 省、市、区县三级滚轮弹框。参数 dialog_text 是地区 JSON 文本：省的数组，
 * 每项有 name、code（或 adcode）和下一级的数组（市，市下面是区县）。
 */
public class CityDialogFragment extends BaseWheelDialogFragment {

    /**
     * Filled once in initWheels. A JSONException leaves it empty, and then all three wheels show a
     * lone 0.
     */
    private final List<Area> provinces = new ArrayList<>();
    private NumberPicker provinceWheel, cityWheel, countyWheel;
    private OnWheelDialogListener onWheelDialogListener;

    public void setWheelDialogListener(OnWheelDialogListener onWheelDialogListener) {
        this.onWheelDialogListener = onWheelDialogListener;
    }

    @Override
    protected void initWheels(Bundle args) {
        try {
            // A missing argument is read as an empty array. The top level may be the province
            // array itself, or an object whose first array field holds the provinces.
            Object json = new JSONTokener(args.getString("dialog_text", "[]")).nextValue();
            JSONArray array = json instanceof JSONArray ? (JSONArray) json : childArray((JSONObject) json);
            provinces.addAll(parse(array));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        provinceWheel = addWheel();
        cityWheel = addWheel();
        countyWheel = addWheel();
        setValues(provinceWheel, names(provinces));
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A province change refills the cities, and both province and city changes refill
                // the counties. The city wheel is refilled first, so the counties come from the
                // new province's first city.
                if (picker == provinceWheel) {
                    setValues(cityWheel, names(cities()));
                }
                if (picker != countyWheel) {
                    setValues(countyWheel, names(counties()));
                }
                if (onWheelDialogListener != null) {
                    // The reported value is the county name, or the city name when that city has
                    // no counties.
                    onWheelDialogListener.onValueChanged(CityDialogFragment.this, selected() == null ? null : selected().name);
                }
            }
        };
        provinceWheel.setOnValueChangedListener(listener);
        cityWheel.setOnValueChangedListener(listener);
        countyWheel.setOnValueChangedListener(listener);
        // The initial fill cascades from province index 0: its cities, then the counties of its
        // first city.
        setValues(cityWheel, names(cities()));
        setValues(countyWheel, names(counties()));
    }

    private static Area at(List<Area> list, NumberPicker wheel) {
        // Indexes by the wheel's value, which setValues keeps inside the bounds of the list the
        // wheel was filled from. An empty list gives null.
        return list.isEmpty() ? null : list.get(wheel.getValue());
    }

    private List<Area> cities() {
        Area province = at(provinces, provinceWheel);
        // With no province the city list is empty, which empties both lower wheels.
        return province == null ? new ArrayList<Area>() : province.children;
    }

    private List<Area> counties() {
        Area city = at(cities(), cityWheel);
        return city == null ? new ArrayList<Area>() : city.children;
    }

    //选中的最小一级：有区县取区县，否则取市
    private Area selected() {
        Area county = at(counties(), countyWheel);
        // For a city with counties A and B and the county wheel at 1, B is returned. For a city
        // with no counties, the city itself is returned.
        return county != null ? county : at(cities(), cityWheel);
    }

    @Override
    protected void onClickLeft() {
        if (onWheelDialogListener != null) {
            onWheelDialogListener.onClickLeft(this, selected() == null ? null : selected().name);
        }
    }

    @Override
    protected void onClickRight() {
        Area province = at(provinces, provinceWheel);
        Area city = at(cities(), cityWheel);
        // A non-null result means every level above it exists, so province and city are non-null
        // here. A city with no counties sends its own name, and its code serves as both the city
        // code and the county code.
        Area county = selected();
        if (onWheelDialogListener != null && county != null) {
            onWheelDialogListener.onClickRight(this, county.name, province.code, city.code, county.code);
        }
    }

    private static String[] names(List<Area> list) {
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).name;
        }
        return names;
    }

    /**
     * Recurses through childArray until a level has no array field. A null array gives an empty
     * list, and entries that are not objects are skipped.
     */
    private static List<Area> parse(JSONArray array) {
        List<Area> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null) {
                continue;
            }
            Area area = new Area();
            area.name = object.optString("name");
            // The code field is used when present; adcode is used only when it is missing.
            area.code = object.optString("code", object.optString("adcode"));
            area.children = parse(childArray(object));
            list.add(area);
        }
        return list;
    }

    //下一级：对象里第一个数组字段
    private static JSONArray childArray(JSONObject object) {
        // Field names are not checked: the children are whichever array field comes first in key
        // iteration. A node with no array field ends the tree.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            Object value = object.opt(keys.next());
            if (value instanceof JSONArray) {
                return (JSONArray) value;
            }
        }
        return null;
    }

    private static class Area {
        String name;
        String code;
        List<Area> children;
    }

    public interface OnWheelDialogListener {
        void onClickLeft(CityDialogFragment dialog, String value);

        void onClickRight(CityDialogFragment dialog, String county, String provinceCode, String cityCode, String countyCode);

        void onValueChanged(CityDialogFragment dialog, String value);
    }
}
