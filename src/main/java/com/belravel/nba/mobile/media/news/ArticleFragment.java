/*
 * A mutable static shared across the whole process, so a changed value lasts until the process
 * ends.
 */
package com.belravel.nba.mobile.media.news;

/** What the settings cards set of the article screen: the text size articles are shown in (sp). */
public class ArticleFragment
{
    public static int ARTICLE_TEXT_SIZE = 16;
}
