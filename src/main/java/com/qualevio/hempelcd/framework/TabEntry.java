/*
 * Holds four int ids for a tab: its title, its content, and the text and image used when it is
 * empty. Lombok's @Builder builds it through the four-argument constructor, and the no-argument
 * constructor leaves all four at zero.
 */
package com.qualevio.hempelcd.framework;

import lombok.Builder;

@Builder
public class TabEntry {

    private int title;

    private int contentId;

    private int emptyTextId;

    private int emptyImageId;

    public TabEntry(int title, int contentId, int emptyTextId, int emptyImageId) {
        this.title = title;
        this.contentId = contentId;
        this.emptyTextId = emptyTextId;
        this.emptyImageId = emptyImageId;
    }

    public TabEntry() {
    }

    public int getContentId() {
        return contentId;
    }

    public int getEmptyImageId() {
        return emptyImageId;
    }

    public int getEmptyTextId() {
        return emptyTextId;
    }

    public int getTitle() {
        return title;
    }
}
