/*
 * Plain holder for one row of the reading table. ReadingDao builds it through the five-argument
 * constructor or the setters, and reads it back through the getters.
 */
package org.telsafen.telsafen.model.dao;

import java.util.Date;

/**
 * Mass reading entity, one per date; content is the server's reading JSON. Version and group are
 * set separately after construction.
 */
public class Reading {

    private Long id;

    private Date readingDate;

    private String content;

    /**
     * A null group is stored as NULL in the feast_group column.
     */
    private Integer group;

    /**
     * A primitive, so it defaults to 0 and is always written by ReadingDao.
     */
    private int version;

    /**
     * Leaves id null, so an insert gets a new row id; group stays null and version stays 0 until
     * set.
     */
    public Reading(Date readingDate, String content) {
        this.readingDate = readingDate;
        this.content = content;
    }

    /**
     * Field-for-field constructor used when loading.
     */
    public Reading(Long id, Date readingDate, String content, Integer group, int version) {
        this.id = id;
        this.readingDate = readingDate;
        this.content = content;
        this.group = group;
        this.version = version;
    }

    public Reading() {
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Returns the same field as getReadingDate.
     */
    public Date getDate() {
        return this.readingDate;
    }

    public Integer getGroup() {
        return this.group;
    }

    public Long getId() {
        return this.id;
    }

    public Date getReadingDate() {
        return this.readingDate;
    }

    public int getVersion() {
        return this.version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setReadingDate(Date readingDate) {
        this.readingDate = readingDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

}
