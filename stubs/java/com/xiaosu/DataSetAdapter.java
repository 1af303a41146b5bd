// Stand-in replacement for the rolling-text library's data adapter: the items a
// VerticalRollingTextView shows, each turned into text by text(item).
package com.xiaosu;

import java.util.List;

public abstract class DataSetAdapter<T> {
    private final List<T> data;

    public DataSetAdapter(List<T> data) {
        this.data = data;
    }

    protected abstract CharSequence text(T obj);

    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public CharSequence getText(int index) {
        return text(data.get(index));
    }
}
