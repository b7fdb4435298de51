/*
 * Narrows the download callback so it delivers a whole list of items.
 */
package com.qualevio.hempelcd.server.listener;

import java.util.List;

public interface OnDataListDownloadedListener<T> extends OnDataDownloadedListener<List<T>> {
}
