/*
 * Stores an ArrayList of strings in one greenDAO string column by joining the items with
 * semicolons, and splits that string back into a list when the entity is loaded.
 */
package com.models.vod.datas.db.converters;

import android.text.TextUtils;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;

/**
 * 类描述: ArrayList&lt;String&gt;与String数据库属性类型互转器
 */
public class List2StrConverter implements PropertyConverter<ArrayList<String>, String> {
    // 属性值分隔符
    private static final String tokens = ";";

    /**
     * Converts the entity property value into the database value.
     */
    @Override
    public String convertToDatabaseValue(ArrayList<String> list) {
        StringBuilder sb = new StringBuilder();
        int count = (null == list ? 0 : list.size());
        int endI = count - 1;
        // The loop stops one item short so no separator trails the last item; for example [a, b,
        // c] gives "a;b;c", and a null or empty list gives "".
        for (int i = 0; i < endI; i++) {
            sb.append(list.get(i));
            sb.append(tokens);
        }
        if (count > 0)
            sb.append(list.get(endI));
        return sb.toString();
    }

    /**
     * Converts the database value into the entity property value.
     */
    @Override
    public ArrayList<String> convertToEntityProperty(String string) {
        ArrayList<String> list = new ArrayList<String>();
        // Null or empty input gives an empty list, never null; split also drops trailing empty
        // pieces, so "a;;" reads back as [a].
        String[] items = (TextUtils.isEmpty(string) ? null : string.split(tokens));
        int count = (null == items ? 0 : items.length);
        for (int i = 0; i < count; i++)
            list.add(items[i]);
        return list;
    }

}
