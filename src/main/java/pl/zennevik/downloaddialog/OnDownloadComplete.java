/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package pl.zennevik.downloaddialog;

public interface OnDownloadComplete {
}
