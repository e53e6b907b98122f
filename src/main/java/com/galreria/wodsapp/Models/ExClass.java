/*
 * Groups one day's schedule items under a display label and splits that label back into weekday
 * and date. Because the class is Serializable, an instance can be serialized only if every
 * ScheduleItem in it is serializable too.
 */
package com.galreria.wodsapp.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ExClass implements Serializable {

    // Day label in the form "Fri 06 May"
    private String niceDate;

    private ArrayList<ScheduleItem> classes;

    public ExClass(ArrayList<ScheduleItem> classes, String niceDate) {
        this.classes = classes;
        this.niceDate = niceDate;
    }

    public ExClass(String niceDate) {
        this.classes = new ArrayList<>();
        this.niceDate = niceDate;
    }

    /**
     * Leaves classes null, so addClass throws NullPointerException until setClasses supplies a
     * list.
     */
    public ExClass() {
    }

    public ArrayList<ScheduleItem> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<ScheduleItem> classes) {
        this.classes = classes;
    }

    public String getNiceDate() {
        return niceDate;
    }

    public void setNiceDate(String niceDate) {
        this.niceDate = niceDate;
    }

    public void addClass(ScheduleItem item){
        this.classes.add(item);
    }

    @Override
    public String toString() {
        return "ExClass{" +
                "niceDate='" + niceDate + '\'' +
                "classes=" + classes +
                '}';
    }

    /**
     * Splits the label on single spaces, so "Fri 06 May" gives "Fri"; a null label throws
     * NullPointerException.
     */
    public String getDayOfWeek(){
        String[] temp = niceDate.split(" ");
        return temp[0];
    }

    /**
     * Joins the second and third tokens, so "Fri 06 May" gives "06 May"; a label with fewer than
     * three tokens throws ArrayIndexOutOfBoundsException.
     */
    public String getDate(){
        String[] temp = niceDate.split(" ");
        return temp[1]+" "+temp[2];
    }
}
