/*
 * A tree of download entries, stored in the downloadList table. Each node has a title, an optional
 * link and child nodes, and is built from a DownloadListBuilder.
 */
package com.qualevio.hempelcd.framework;

import com.google.gson.JsonObject;
import com.qualevio.hempelcd.data.IdModelImpl;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@DatabaseTable(tableName = "downloadList")
public class DownloadList extends IdModelImpl {

    private String link;
    private String title;
    private List<DownloadList> list = new ArrayList<>();

    public DownloadList(){}

    public DownloadList(DownloadListBuilder builder) {
        this();
        this.link = builder.link;
        this.title = builder.title;
        // The builder's list is taken as is. If the builder left it null, the child accessors and
        // getSize throw.
        this.list = builder.list;
    }

    public DownloadList getDownloadListAt(int x) {
        return this.list.get(x);
    }

    public String getTitle(int x) {
        return this.list.get(x).getTitle();
    }

    public String getTitle() {
        return this.title;
    }

    public String getLink() {
        return this.link;
    }

    public boolean hasLink() {
        return this.link != null;
    }

    public List getDownloadListAt(int from, int to) {
        // The range is inclusive, and to = -1 means the last index; to is clamped to the last
        // index. Example: with 5 children, from 2 and to -1 or 10 give indices 2 to 4; from 5
        // gives an empty list.
        int _toId = Math.min(to == -1 ? this.list.size() - 1 : to, this.list.size() - 1);
        List xs = new ArrayList();
        for (int i = from; i <= _toId; i++) {
            xs.add(this.list.get(i));
        }
        return xs;
    }

    public int getSize() {
        return this.list.size();
    }

    @Override
    public void toServerJsonAbstract(JsonObject root) throws JSONException {
    }

    public static class DownloadListBuilder {
        public String title;
        public String link;
        public List<DownloadList> list;
    }
}
