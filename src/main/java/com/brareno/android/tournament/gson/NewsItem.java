package com.brareno.android.tournament.gson;

import com.google.gson.annotations.SerializedName;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.webservices.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * News article from the API; the constructor parameters use the JSON names while the fields use
 * camel case with SerializedName.
 */
public class NewsItem implements Response {

    private static final long serialVersionUID = -7745025691309012170L;

    private int id;

    private String title;

    private String author;

    @SerializedName("news_date")
    private String newsDate;

    private String status;

    private String teaser;

    private Thumbnails thumbnails;

    @SerializedName("sanitized_content")
    private String sanitizedContent;

    private String url;

    public NewsItem(int id, String title, String author, String news_date, String status,
                    String teaser, Thumbnails thumbnails, String sanitized_content, String url) {
        this.id = id;
        this.title = title;
        this.author = author;
        this.newsDate = news_date;
        this.status = status;
        this.teaser = teaser;
        this.thumbnails = thumbnails;
        this.sanitizedContent = sanitized_content;
        this.url = url;
    }

    /**
     * @return the id
     */
    public int getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the author
     */
    public String getAuthor() {
        return author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(String author) {
        this.author = author;
    }


    /**
     * @return the newsDate
     */
    public String getNewsDate() {
        return newsDate;
    }

    /**
     * @param news_date
     *            the newsDate to set
     */
    public void setNewsDate(String news_date) {
        this.newsDate = news_date;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the teaser
     */
    public String getTeaser() {
        return this.teaser;
    }

    /**
     * @param teaser the teaser to set
     */
    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    /**
     * @return the thumbnails
     */
    public Thumbnails getThumbnails() {
        return this.thumbnails;
    }

    /**
     * @param thumbnails the thumbnails to set
     */
    public void setThumbnails(Thumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * @return the sanitizedContent
     */
    public String getSanitizedContent() {
        return this.sanitizedContent;
    }

    /**
     * @param sanitized_content the sanitized_content to set
     */
    public void setSanitized_content(String sanitized_content) {
        this.sanitizedContent = sanitized_content;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parses newsDate with the device default time zone and throws ParseException on a bad format;
     * a null newsDate fails here.
     */
    public Calendar getCalendar() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(Consts.DATE_FORMAT, Consts.LOCALE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(this.newsDate));
        return calendar;
    }

    /**
     * Reformats the parsed date for display, so it fails whenever getCalendar fails.
     */
    public String getFormattedNewsDate() throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(Consts.FORMAT_MONTH_DATE_AT_TIME, Consts.LOCALE);
        return format.format(getCalendar().getTime());
    }



}
