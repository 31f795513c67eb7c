/*
 * Data holder for a page's offsets, content and title, kept in public mutable fields.
 */
package oyz.com.base.core;

public class PageRecord {
    public int[] offsets;
    public String content;
    public String title;
}
